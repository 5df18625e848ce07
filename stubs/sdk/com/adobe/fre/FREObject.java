// Stand-in for com.adobe.fre.FREObject of Adobe AIR's FlashRuntimeExtensions.jar: an ActionScript value
// handed to a native function. This one holds a Java value and reads it back as int or String.
package com.adobe.fre;

public class FREObject {
    private final Object value;

    public FREObject(Object value) {
        this.value = value;
    }

    public int getAsInt() {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        throw new IllegalStateException("not an int: " + value);
    }

    public String getAsString() {
        if (value instanceof String) {
            return (String) value;
        }
        throw new IllegalStateException("not a String: " + value);
    }
}
