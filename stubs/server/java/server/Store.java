// Backend stand-in: the server's in-memory tables, loaded from the JSON seed files (one table a file).
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    private final Map<String, Object> tables = new HashMap<>();
    private long nextId = 1000;

    public Store(File dir) throws IOException {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IOException("no seed data in " + dir.getAbsolutePath());
        for (File f : files) {
            tables.put(f.getName().replace(".json", ""), Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        }
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String table) {
        return (List<Map<String, Object>>) tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> object(String table) {
        return (Map<String, Object>) tables.computeIfAbsent(table, k -> new HashMap<>());
    }

    /** The first row whose field equals the value (compared as text), or null. */
    public Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : list(table)) {
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) return row;
        }
        return null;
    }

    public List<Map<String, Object>> where(String table, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : list(table)) {
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) out.add(row);
        }
        return out;
    }

    /** Opens a session for the user and gives its id; the user's older sessions end as replaced (signed in elsewhere). */
    public String openSession(Map<String, Object> user) {
        String sessId = "s" + newId() + Long.toHexString(System.nanoTime());
        Map<String, Object> sessions = object("sessions");
        for (String old : new ArrayList<>(sessions.keySet())) {
            if (String.valueOf(sessions.get(old)).equals(String.valueOf(user.get("userid")))) object("replaced").put(old, sessions.remove(old));
        }
        sessions.put(sessId, user.get("userid"));
        return sessId;
    }

    /** The signed-in user of a session id, or null. */
    public Map<String, Object> userOf(String sessId) {
        Object userid = object("sessions").get(sessId);
        return userid == null ? null : find("users", "userid", userid);
    }

    public String newId() {
        return String.valueOf(++nextId);
    }
}
