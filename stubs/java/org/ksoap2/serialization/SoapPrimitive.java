/*
 * Stand-in for ksoap2's SoapPrimitive (ksoap2 is not served by Maven Central): an element of a
 * SOAP answer that holds only text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
