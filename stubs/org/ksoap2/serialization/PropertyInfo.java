package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2's PropertyInfo (not served by any registry): one named value of a SoapObject.
 */
public class PropertyInfo {
    private String name;
    private Object value;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /** The .NET-style envelope carries no type attributes: every value is written as its text. */
    public void setType(Object type) {
    }
}
