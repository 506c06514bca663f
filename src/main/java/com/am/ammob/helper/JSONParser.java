/*
 * Base for parsers of server JSON: subclasses implement parse and read fields through type-checked
 * getters that never throw.
 */
package com.am.ammob.helper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each getter gives its default when the container is null or the value is missing or of
 * another type.
 */
public abstract class JSONParser {

    /**
     * Throws whatever parsing throws; each subclass decides what the returned boolean means.
     */
    public abstract boolean parse(String data) throws Exception;

    private static Object get(JSONObject object, String key) {
        // opt returns null for a missing key, and a JSON null comes back as JSONObject.NULL. That
        // matches none of the instanceof checks below, so both cases give the default.
        return object == null ? null : object.opt(key);
    }

    protected boolean getBoolean(JSONObject object, String key, boolean defaultValue) {
        Object value = get(object, key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    protected int getInt(JSONObject object, String key) {
        return getInt(object, key, 0);
    }

    protected int getInt(JSONObject object, String key, int defaultValue) {
        Object value = get(object, key);
        // Any Number is accepted and truncated: 2.9 gives 2, while the string "5" is not a Number
        // and gives the default.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    protected double getDouble(JSONObject object, String key, double defaultValue) {
        Object value = get(object, key);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    protected String getString(JSONObject object, String key) {
        return getString(object, key, null);
    }

    protected String getString(JSONObject object, String key, String defaultValue) {
        Object value = get(object, key);
        return value instanceof String ? (String) value : defaultValue;
    }

    protected JSONObject getJSONObject(JSONObject object, String key) {
        Object value = get(object, key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    protected JSONObject getJSONObject(JSONArray array, int index) {
        // An index outside the array makes opt return null, so null is returned.
        Object value = array == null ? null : array.opt(index);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    protected JSONArray getJSONArray(JSONObject object, String key) {
        Object value = get(object, key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }
}
