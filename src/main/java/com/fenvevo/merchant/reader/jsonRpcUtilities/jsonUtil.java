package com.fenvevo.merchant.reader.jsonRpcUtilities;

import org.json.JSONObject;

/**
 * Reads of JSON-RPC response fields.
 */
public final class jsonUtil {

    private jsonUtil() {
    }

    /** The field as text (an object or array as its JSON), or null when it is absent. */
    public static String getString(JSONObject json, String name) {
        Object value = json.opt(name);
        return value == null ? null : value.toString();
    }

    /** The boolean field, or the default when it is absent or null; a field of another type throws ClassCastException. */
    public static Boolean getBool(JSONObject json, String name, Boolean defaultValue) {
        Object value = json.opt(name);
        return value == null || value == JSONObject.NULL ? defaultValue : (Boolean) value;
    }
}
