package com.garvovex.intellicenter2.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts between org.json trees and plain Java collections. The collections it builds hold only
 * Serializable values (HashMap, ArrayList, String, numbers, booleans, null), so they can be stored
 * as a blob.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    public static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static ArrayList<Object> toList(JSONArray array) throws JSONException {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }

    /**
     * Maps become JSONObjects and lists become JSONArrays, recursively; other values are returned
     * as they are.
     */
    public static Object toJSON(Object object) throws JSONException {
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                json.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
            }
            return json;
        } else if (object instanceof List) {
            JSONArray json = new JSONArray();
            for (Object value : (List<?>) object) {
                json.put(toJSON(value));
            }
            return json;
        } else if (object == null) {
            return JSONObject.NULL;
        }
        return object;
    }
}
