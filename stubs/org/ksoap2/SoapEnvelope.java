package org.ksoap2;

/**
 * Stand-in for ksoap2's SoapEnvelope (ksoap2-android is served by no registry here): the request body
 * to send (bodyOut) and the reply body that HttpTransportSE parsed (bodyIn).
 */
public class SoapEnvelope {
    /** SOAP 1.1, the only version the callers ask for and the only one written. */
    public static final int VER11 = 110;

    public Object bodyOut;
    public Object bodyIn;

    /**
     * ksoap2 keeps version; this drops it.
     */
    public SoapEnvelope(int version) {
    }
}
