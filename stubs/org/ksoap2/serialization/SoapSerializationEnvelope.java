package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope (not served by any registry): holds the SoapObject
 * to send and gives the first value of the reply's body element as the response.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the method's children are written in the method's namespace, with no prefix. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first child of the reply's body element: a SoapPrimitive for text, a SoapObject for a structure.
     */
    public Object getResponse() {
        // A body with no child throws here, where ksoap2 returns null.
        return ((SoapObject) bodyIn).getProperty(0);
    }
}
