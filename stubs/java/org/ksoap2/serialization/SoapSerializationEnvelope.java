/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served by Maven Central): writes
 * the request object as a SOAP 1.1 envelope and reads the answer into SoapObject / SoapPrimitive
 * trees, an element with child elements becoming a SoapObject and one with only text a
 * SoapPrimitive.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Properties are written in the method's namespace, as .NET services expect. */
    public boolean dotNet;

    private SoapObject bodyOut;
    private SoapObject bodyIn;

    /**
     * The version is ignored in this stub, which always writes a SOAP 1.1 envelope; ksoap2 uses it
     * to choose the envelope namespace.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The first child of the method's response element. */
    public Object getResponse() {
        return bodyIn != null && bodyIn.getPropertyCount() > 0 ? bodyIn.getProperty(0) : null;
    }

    public String write() throws IOException {
        try {
            StringWriter out = new StringWriter();
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            xml.writeStartDocument("utf-8", "1.0");
            xml.writeStartElement("soap", "Envelope", ENV);
            xml.writeNamespace("soap", ENV);
            xml.writeStartElement("soap", "Body", ENV);
            xml.writeStartElement(bodyOut.name);
            xml.writeDefaultNamespace(bodyOut.namespace);
            for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
                xml.writeStartElement(bodyOut.names.get(i));
                if (!dotNet) {
                    xml.writeDefaultNamespace("");
                }
                xml.writeCharacters(String.valueOf(bodyOut.getProperty(i)));
                xml.writeEndElement();
            }
            xml.writeEndDocument();
            xml.close();
            return out.toString();
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    public void parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(in)
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            Element response = firstElement(body);
            if (response == null) {
                throw new IOException("SOAP answer without a body");
            }
            // Here a fault makes parse throw a plain IOException carrying the fault text, while
            // ksoap2 reports a fault as its own SoapFault.
            if ("Fault".equals(response.getLocalName())) {
                throw new IOException("SOAP fault: " + response.getTextContent().trim());
            }
            bodyIn = (SoapObject) read(response, true);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Element firstElement(Node node) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    private static Object read(Element element, boolean object) {
        SoapObject result = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                result.addProperty(child.getLocalName(), read((Element) child, false));
            }
        }
        return object || result.getPropertyCount() > 0 ? result : new SoapPrimitive(element.getTextContent());
    }
}
