package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2's SoapPrimitive (not served by any registry): the text of a reply element that has
 * no child elements.
 */
public class SoapPrimitive {
    private final String value;

    /**
     * ksoap2's constructor also takes namespace and name.
     */
    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
