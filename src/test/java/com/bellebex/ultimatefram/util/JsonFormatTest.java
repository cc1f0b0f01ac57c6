/*
 * Checks how JsonFormat reads a server envelope. simpleFormat keeps the code and hands on data as
 * JSON text; formatJson picks named keys; formatArray turns arrays into lists; decodeJsonObject
 * writes a map back as JSON.
 */
package com.bellebex.ultimatefram.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import org.junit.Test;

public class JsonFormatTest {

    /**
     * Covers a string id, an int, a double, a nested object, a string array and an array of
     * objects.
     */
    private static final String ENVELOPE = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"id\":\"7\",\"num\":3,"
            + "\"price\":2.5,\"shop\":{\"name\":\"超市\"},\"imgs\":[\"a.png\",\"b.png\"],"
            + "\"items\":[{\"id\":1,\"title\":\"苹果\"},{\"id\":2,\"title\":\"梨\"}]}}";

    @Test
    public void envelopeKeepsCodeAndHandsDataOnAsJsonText() {
        Map<String, Object> env = JsonFormat.simpleFormat(ENVELOPE, false);
        // A numeric code comes back as Integer 200, while a quoted "600" stays a string.
        assertEquals(200, env.get("code"));
        assertTrue(UltimateUtils.isMessage200(env.get("code")));
        // Only the named keys are read from data.
        Map<String, Object> data = JsonFormat.formatJson((String) env.get("data"), "id", "num");
        assertEquals("7", data.get("id"));
        // Unquoted JSON integers come back as Integer and quoted ones as String.
        assertEquals(3, data.get("num"));
        assertEquals("600", JsonFormat.simpleFormat("{\"code\":\"600\",\"data\":\"x\"}", false).get("code"));
    }

    @Test
    public void nestedValuesNumbersAndMissingKeys() {
        String data = (String) JsonFormat.simpleFormat(ENVELOPE, false).get("data");
        Map<String, Object> map = JsonFormat.formatJson(data, "price", "shop", "imgs", "items", "none");
        assertEquals(2.5, map.get("price"));
        // A key absent from the JSON maps to null.
        assertNull(map.get("none"));
        // A nested object value can be passed straight back to formatJson.
        assertEquals("超市", JsonFormat.formatJson(map.get("shop"), "name").get("name"));
        // Without key names, an array comes back as a list of its plain values.
        List<String> imgs = JsonFormat.formatArray(map.get("imgs"));
        assertEquals("b.png", imgs.get(1));
        List<Map<String, Object>> items = JsonFormat.formatArray(map.get("items"), "id", "title");
        assertEquals(2, items.size());
        // Each object in the array becomes a map limited to the named keys.
        assertEquals(2, items.get(1).get("id"));
        assertEquals("梨", items.get(1).get("title"));
        // a map written back to JSON reads the same again
        Map<String, Object> again = JsonFormat.formatJson(JsonFormat.decodeJsonObject(items.get(0)).toString(), "title");
        assertEquals("苹果", again.get("title"));
    }
}
