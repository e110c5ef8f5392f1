// Part of the server stand-in: the in-memory data (entity tables of JSON rows, sessions, pictures),
// seeded from the JSON files listed in stubs/server/seeds.txt on the class path.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class Store {

    static final long SESSION_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Which entity a nested {"id":…} object points at, by "Entity.field" or by "field". A field not
     * listed here that ends in "Id" points at the entity of that name ("societyId" → Society).
     */
    static final Map<String, String> REFS = new ConcurrentHashMap<>();

    static {
        for (String userField : new String[]{"userId", "addUser", "editUser", "storerCode", "purchaserCode",
                "replyUser"}) {
            REFS.put(userField, "SchoolBaseUser");
        }
        REFS.put("type", "DictItem");
        REFS.put("categoryFirst", "DictItem");
        REFS.put("categorySecond", "DictItem");
    }

    static final class Picture {
        final String contentType;
        final byte[] data;

        Picture(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final Store INSTANCE = new Store();

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Picture> pictures = new HashMap<>();
    /** accessToken → {"userId","accessToken","refreshToken","expire"}. */
    private final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    private long uploadCounter;

    private Store() {
    }

    static Store get() {
        return INSTANCE;
    }

    // ---- seed ----

    /** Drops everything and loads the seed files again. */
    synchronized void reload() {
        tables.clear();
        pictures.clear();
        sessions.clear();
        uploadCounter = 0;
        String list = readText("stubs/server/seeds.txt");
        if (list == null) {
            System.err.println("[stub-server] no stubs/server/seeds.txt on the class path");
            return;
        }
        for (String line : list.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            loadSeedFile(line);
        }
    }

    private void loadSeedFile(String name) {
        String text = readText("stubs/server/" + name);
        if (text == null) {
            System.err.println("[stub-server] seed file missing: " + name);
            return;
        }
        JsonElement root = Req.parseJson(text);
        if (root == null || !root.isJsonObject()) {
            System.err.println("[stub-server] seed file is not a JSON object: " + name);
            return;
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
            if ("pictures".equals(e.getKey())) {
                for (Map.Entry<String, JsonElement> pic : e.getValue().getAsJsonObject().entrySet()) {
                    byte[] data = readBytes("stubs/server/" + pic.getValue().getAsString());
                    if (data == null) {
                        System.err.println("[stub-server] seed picture missing: " + pic.getValue());
                    } else {
                        pictures.put(pic.getKey(), new Picture(contentTypeOf(pic.getKey()), data));
                    }
                }
            } else if (e.getKey().startsWith("_")) {
                continue; // comments
            } else {
                List<JsonObject> table = table(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    table.add(row.getAsJsonObject());
                }
            }
        }
    }

    // ---- rows ----

    /** The live table of an entity (created empty on first use). */
    synchronized List<JsonObject> table(String entity) {
        List<JsonObject> table = tables.get(entity);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(entity, table);
        }
        return table;
    }

    /** A copy of the table's rows, as stored (references not expanded). */
    synchronized List<JsonObject> rows(String entity) {
        return new ArrayList<>(table(entity));
    }

    synchronized JsonObject find(String entity, JsonElement id) {
        String want = key(id);
        if (want == null) {
            return null;
        }
        for (JsonObject row : table(entity)) {
            if (want.equals(key(row.get("id")))) {
                return row;
            }
        }
        return null;
    }

    /** Rows whose field equals the value (compared as {@link #key} does). */
    synchronized List<JsonObject> findBy(String entity, String field, Object value) {
        String want = key(toJson(value));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(entity)) {
            if (want != null && want.equals(key(valueAt(entity, row, field)))) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * Stores a new row: a fresh id, nested references reduced to {"id":…}, addTime set when absent.
     * Returns the stored row.
     */
    synchronized JsonObject insert(String entity, JsonObject row) {
        List<JsonObject> table = table(entity);
        JsonObject stored = normalize(entity, row);
        stored.add("id", nextId(table));
        if (!stored.has("addTime") || stored.get("addTime").isJsonNull()) {
            stored.addProperty("addTime", now());
        }
        table.add(stored);
        return stored;
    }

    /** Merges the given fields into the row with the same id; null when there is none. */
    synchronized JsonObject update(String entity, JsonObject changes) {
        JsonObject row = find(entity, changes.get("id"));
        if (row == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : normalize(entity, changes).entrySet()) {
            if (!"id".equals(e.getKey())) {
                row.add(e.getKey(), e.getValue());
            }
        }
        return row;
    }

    /** Removes the rows with these ids; returns how many went. */
    synchronized int delete(String entity, Collection<String> ids) {
        int n = 0;
        for (String id : ids) {
            JsonObject row = find(entity, new JsonPrimitive(id.trim()));
            if (row != null && table(entity).remove(row)) {
                n++;
            }
        }
        return n;
    }

    private JsonObject normalize(String entity, JsonObject row) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject() && v.getAsJsonObject().has("id")) {
                String target = refTarget(entity, e.getKey());
                JsonElement id = v.getAsJsonObject().get("id");
                if (target != null && find(target, id) != null) {
                    JsonObject ref = new JsonObject();
                    ref.add("id", id.deepCopy());
                    out.add(e.getKey(), ref);
                    continue;
                }
            }
            out.add(e.getKey(), v.deepCopy());
        }
        return out;
    }

    private static JsonPrimitive nextId(List<JsonObject> table) {
        long max = 0;
        boolean strings = false;
        for (JsonObject row : table) {
            JsonElement id = row.get("id");
            if (id == null || !id.isJsonPrimitive()) {
                continue;
            }
            strings |= id.getAsJsonPrimitive().isString();
            BigDecimal n = number(id.getAsString());
            if (n != null && n.longValue() > max) {
                max = n.longValue();
            }
        }
        return strings ? new JsonPrimitive(String.valueOf(max + 1)) : new JsonPrimitive(max + 1);
    }

    // ---- references ----

    /** Entity that field of entity points at, or null. */
    static String refTarget(String entity, String field) {
        String t = REFS.get(entity + "." + field);
        if (t == null) {
            t = REFS.get(field);
        }
        if (t == null && field.length() > 2 && field.endsWith("Id")) {
            t = Character.toUpperCase(field.charAt(0)) + field.substring(1, field.length() - 2);
        }
        return t;
    }

    /** A copy of the row with each nested {"id":…} reference replaced by the full referenced row. */
    synchronized JsonObject expand(String entity, JsonObject row) {
        return expand(entity, row, 3);
    }

    private JsonObject expand(String entity, JsonObject row, int depth) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            JsonElement v = e.getValue();
            if (depth > 0 && v.isJsonObject() && v.getAsJsonObject().has("id")) {
                String target = refTarget(entity, e.getKey());
                JsonObject full = target == null ? null : find(target, v.getAsJsonObject().get("id"));
                if (full != null) {
                    out.add(e.getKey(), expand(target, full, depth - 1));
                    continue;
                }
            }
            out.add(e.getKey(), v.deepCopy());
        }
        return out;
    }

    synchronized JsonArray expandAll(String entity, List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            out.add(expand(entity, row));
        }
        return out;
    }

    /**
     * The value at a dotted path ("societyId.schoolId.id"), following references through their
     * rows; a reference at the end gives its id. Null when absent.
     */
    synchronized JsonElement valueAt(String entity, JsonObject row, String path) {
        String[] segs = path.split("\\.");
        String ent = entity;
        JsonElement cur = row;
        for (int i = 0; i < segs.length; i++) {
            if (cur == null || !cur.isJsonObject()) {
                return null;
            }
            JsonElement v = cur.getAsJsonObject().get(segs[i]);
            if (v == null || v.isJsonNull()) {
                return null;
            }
            if (i < segs.length - 1 && v.isJsonObject() && v.getAsJsonObject().has("id")) {
                String target = ent == null ? null : refTarget(ent, segs[i]);
                JsonObject full = target == null ? null : find(target, v.getAsJsonObject().get("id"));
                if (full != null) {
                    v = full;
                }
                ent = full != null ? target : null;
            }
            cur = v;
        }
        if (cur != null && cur.isJsonObject() && cur.getAsJsonObject().has("id")) {
            return cur.getAsJsonObject().get("id");
        }
        return cur;
    }

    // ---- sessions ----

    synchronized JsonObject newSession(String userId) {
        JsonObject s = new JsonObject();
        s.addProperty("userId", userId);
        s.addProperty("accessToken", UUID.randomUUID().toString().replace("-", ""));
        s.addProperty("refreshToken", UUID.randomUUID().toString().replace("-", ""));
        s.addProperty("expire", System.currentTimeMillis() + SESSION_MILLIS);
        sessions.put(s.get("accessToken").getAsString(), s);
        return s;
    }

    /** The live session of this access token, or null (unknown or expired). */
    synchronized JsonObject session(String accessToken) {
        JsonObject s = accessToken == null ? null : sessions.get(accessToken);
        if (s == null || s.get("expire").getAsLong() < System.currentTimeMillis()) {
            return null;
        }
        return s;
    }

    synchronized JsonObject sessionByRefreshToken(String refreshToken) {
        for (JsonObject s : sessions.values()) {
            if (s.get("refreshToken").getAsString().equals(refreshToken)) {
                return s;
            }
        }
        return null;
    }

    synchronized void endSession(String accessToken) {
        sessions.remove(accessToken);
    }

    synchronized List<String> liveTokens() {
        List<String> tokens = new ArrayList<>();
        for (JsonObject s : sessions.values()) {
            if (s.get("expire").getAsLong() >= System.currentTimeMillis()) {
                tokens.add(s.get("accessToken").getAsString());
            }
        }
        return tokens;
    }

    // ---- pictures ----

    /** Stores an uploaded file under a new path below dir; returns that path. */
    synchronized String putUpload(String dir, String filename, byte[] data) {
        String safe = filename == null ? "file" : filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = dir + "/" + (++uploadCounter) + "_" + safe;
        pictures.put(path, new Picture(contentTypeOf(safe), data));
        return path;
    }

    synchronized Picture picture(String path) {
        return pictures.get(path);
    }

    // ---- values ----

    /** Comparable text of a value: numbers normalised ("1", 1 and 1.0 give "1"), a reference its id. */
    static String key(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject() && e.getAsJsonObject().has("id")) {
            return key(e.getAsJsonObject().get("id"));
        }
        if (!e.isJsonPrimitive()) {
            return e.toString();
        }
        String s = e.getAsString();
        if (e.getAsJsonPrimitive().isBoolean()) {
            return s;
        }
        BigDecimal n = number(s);
        return n != null ? n.stripTrailingZeros().toPlainString() : s;
    }

    /** Orders two values (null first): as numbers when both are numbers, else as text. */
    static int compare(JsonElement a, JsonElement b) {
        String ka = key(a);
        String kb = key(b);
        if (ka == null || kb == null) {
            return ka == null ? (kb == null ? 0 : -1) : 1;
        }
        BigDecimal na = number(ka);
        BigDecimal nb = number(kb);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        return ka.compareTo(kb);
    }

    static BigDecimal number(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        if (!t.matches("-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) {
            return null;
        }
        return new BigDecimal(t);
    }

    static JsonElement toJson(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return new JsonPrimitive(value.toString());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String contentTypeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".webp")) {
            return "image/webp";
        }
        if (n.endsWith(".html") || n.endsWith("/")) {
            return "text/html;charset=UTF-8";
        }
        return "application/octet-stream";
    }

    private static String readText(String resource) {
        byte[] data = readBytes(resource);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(String resource) {
        ClassLoader loader = Store.class.getClassLoader();
        InputStream in = loader != null ? loader.getResourceAsStream(resource) : null;
        if (in == null) {
            in = ClassLoader.getSystemResourceAsStream(resource);
        }
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
