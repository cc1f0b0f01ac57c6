package com.bellebex.ultimatefram.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns server JSON into Map/List and back. Values keep their org.json types (Integer, Long,
 * Double, String, Boolean, JSONObject.NULL; nested JSONObject/JSONArray), and a missing key gives
 * null.
 */
@SuppressWarnings("unused")
public class JsonFormat {

    /**
     * Parses the envelope {"code":..,"msg":..,"data":..}; data comes back as its JSON text (a
     * string stays as it is), or null. When isToast is true, a message sent with a code other than
     * 200 is toasted.
     */
    public static Map<String, Object> simpleFormat(Object response, boolean isToast) {
        Map<String, Object> map = formatJson(response, "code", "msg", "data");
        Object data = map.get("data");
        // An object or array becomes compact JSON text and a number its digits. JSON null or a
        // missing key becomes null.
        map.put("data", isNull(data) ? null : data.toString());
        Object code = map.get("code");
        Object msg = map.get("msg");
        // No toast when code is missing or msg is empty; isMessage200 accepts code of any type.
        if (isToast && code != null && !UltimateUtils.isMessage200(code) && !UltimateUtils.isEmpty(msg)) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, msg, null),
                    MessageHandler.WHAT_TOAST);
        }
        return map;
    }

    /**
     * With no keys, every key of the object is read. Input that is not a JSON object gives the
     * keys mapped to null.
     */
    public static Map<String, Object> formatJson(Object json, String... keys) {
        Map<String, Object> map = new LinkedHashMap<>();
        Object parsed = parse(json);
        // An array or scalar input is treated like invalid input, and no keys are read from it.
        JSONObject obj = parsed instanceof JSONObject ? (JSONObject) parsed : null;
        if (keys == null || keys.length == 0) {
            if (obj != null) {
                for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // opt keeps nested JSONObject/JSONArray values, and JSON null stays
                    // JSONObject.NULL here.
                    map.put(key, obj.opt(key));
                }
            }
            return map;
        }
        for (String key : keys) {
            // Every requested key is present, in the given order, even when the object lacks it or
            // did not parse.
            map.put(key, obj == null ? null : obj.opt(key));
        }
        return map;
    }

    /**
     * Each element as text (a JSON string as it is, a nested value as JSON); not an array gives
     * an empty list.
     */
    public static List<String> formatArray(Object jsonArray) {
        List<String> list = new ArrayList<>();
        Object parsed = parse(jsonArray);
        if (parsed instanceof JSONArray) {
            JSONArray array = (JSONArray) parsed;
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                list.add(isNull(item) ? null : item.toString());
            }
        }
        return list;
    }

    /**
     * Each element is read as by {@link #formatJson(Object, String...)}.
     */
    public static List<Map<String, Object>> formatArray(Object jsonArray, String... keys) {
        List<Map<String, Object>> list = new ArrayList<>();
        Object parsed = parse(jsonArray);
        if (parsed instanceof JSONArray) {
            JSONArray array = (JSONArray) parsed;
            for (int i = 0; i < array.length(); i++) {
                // A non-object element gives its keys mapped to null, or an empty map when no keys
                // are given.
                list.add(formatJson(array.opt(i), keys));
            }
        }
        return list;
    }

    public static JSONObject getJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            return (JSONObject) json;
        }
        if (json instanceof Map) {
            return new JSONObject((Map) json);
        }
        // Anything else must parse as an object. A null json becomes the text "null", which throws
        // JSONException.
        return new JSONObject(String.valueOf(json));
    }

    /**
     * Pairs keys[i] with values[i]; a Map, Collection or array value becomes nested JSON, a
     * string stays a string.
     */
    public static JSONObject getJson(String[] keys, Object[] values) {
        JSONObject obj = new JSONObject();
        // values must be at least as long as keys, and extra values are ignored. A repeated key
        // keeps its last value.
        for (int i = 0; i < keys.length; i++) {
            try {
                obj.put(keys[i], toJsonValue(values[i]));
            } catch (JSONException e) {
                // put fails on, for example, a NaN or infinite double; the checked exception is
                // rethrown unchecked.
                throw new IllegalArgumentException(e);
            }
        }
        return obj;
    }

    public static JSONArray getJsonArray(JSONObject json) {
        return new JSONArray().put(json);
    }

    /**
     * Encodes a Collection, an array, or the values of a Map as a JSON array.
     */
    public static JSONArray decodeJsonArray(Object datum) {
        if (datum instanceof Map) {
            datum = ((Map<?, ?>) datum).values();
        }
        Object value = toJsonValue(datum);
        // A single value that is not a collection becomes a one-element array.
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
    }

    public static JSONObject decodeJsonObject(Map<String, Object> map) {
        return new JSONObject(map);
    }

    private static Object toJsonValue(Object value) {
        Object wrapped = JSONObject.wrap(value);
        // A null value wraps to JSONObject.NULL. A type wrap cannot convert is stored as its
        // toString text.
        return wrapped != null ? wrapped : String.valueOf(value);
    }

    private static boolean isNull(Object value) {
        // Java null and JSON null are treated alike.
        return value == null || JSONObject.NULL.equals(value);
    }

    /**
     * A JSONObject or JSONArray as it is, a Map or Collection wrapped, anything else parsed from
     * its text; null when that fails.
     */
    private static Object parse(Object json) {
        if (isNull(json)) {
            return null;
        }
        if (json instanceof JSONObject || json instanceof JSONArray) {
            return json;
        }
        try {
            if (json instanceof Map) {
                return new JSONObject((Map) json);
            }
            if (json instanceof Collection) {
                return new JSONArray((Collection) json);
            }
            // A scalar text such as "42" parses to a number, which callers then treat as neither
            // object nor array.
            return new JSONTokener(json.toString().trim()).nextValue();
        } catch (Exception e) {
            return null;
        }
    }
}
