/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served by Maven Central): a small working
 * replacement written for this app's PackageDownloader, holding only what it uses.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
