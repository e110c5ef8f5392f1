// Part of the server stand-in: the generic `core/{Entity}/{op}/…` endpoints of both back ends, which
// really store, filter, order and page the rows held in the Store.
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Forms served (as the app's calls write them):
 * <ul>
 * <li>{@code core/E/list/all[/orderBy/{order}]} and {@code core/E/list} → JSON array of rows</li>
 * <li>{@code core/E/list/SelfDefinedSearch/{filter}[/orderBy/{order}]} → JSON array</li>
 * <li>{@code core/E/list/{"field":value,…}/} (plain equality) → JSON array</li>
 * <li>{@code core/E/page/SelfDefinedSearch/{filter}[/orderBy/{order}]} with startIndex (row offset)
 * and pageSize → {"draw":0,"total":n,"pageData":[…]}</li>
 * <li>{@code core/E/create} (the row as JSON body, else in params) → {"success":true,"msg":…,"data":"id"}</li>
 * <li>{@code core/E/update} (row with its id, same places) → {"success":true,…}</li>
 * <li>{@code core/E/delete?ids=1,2} → {"success":true,"msg":…,"data":"n"}</li>
 * </ul>
 * Filter keys: {@code and_OP_field} / {@code or_OP_field} with OP one of = <> < > <= >= like in
 * ("in" takes "a-b-c" or "a,b,c"); field may be a dotted path through references.
 */
final class CoreHandler implements Handler {

    private static final int DEFAULT_PAGE_SIZE = 10;

    @Override
    public Reply handle(Req req) {
        // endpoint: core/{Entity}/{op}{rest}
        String[] head = req.endpoint.split("/", 4);
        if (head.length < 3 || head[1].isEmpty()) {
            return null;
        }
        String entity = head[1];
        String op = head[2];
        String rest = head.length > 3 ? head[3] : "";
        switch (op) {
            case "list":
                return list(req, entity, rest, false);
            case "page":
                return list(req, entity, rest, true);
            case "create":
                return create(req, entity);
            case "update":
                return update(req, entity);
            case "delete":
                return delete(req, entity);
            default:
                return null;
        }
    }

    private Reply list(Req req, String entity, String rest, boolean page) {
        JsonObject filter = null;
        boolean selfDefined = false;
        JsonObject order = null;
        String r = trimSlashes(rest);
        if (r.startsWith("all")) {
            r = trimSlashes(r.substring(3));
        } else if (r.startsWith("SelfDefinedSearch")) {
            selfDefined = true;
            r = trimSlashes(r.substring("SelfDefinedSearch".length()));
            if (r.startsWith("{")) {
                int end = objectEnd(r);
                filter = parseObject(r.substring(0, end));
                if (filter == null) {
                    return badFilter(req, r.substring(0, end));
                }
                r = trimSlashes(r.substring(end));
            }
        } else if (r.startsWith("{")) {
            int end = objectEnd(r);
            filter = parseObject(r.substring(0, end));
            if (filter == null) {
                return badFilter(req, r.substring(0, end));
            }
            r = trimSlashes(r.substring(end));
        }
        if (r.startsWith("orderBy")) {
            r = trimSlashes(r.substring("orderBy".length()));
            if (r.startsWith("{")) {
                int end = objectEnd(r);
                order = parseObject(r.substring(0, end));
                if (order == null) {
                    return badFilter(req, r.substring(0, end));
                }
                r = trimSlashes(r.substring(end));
            }
        }
        if (!r.isEmpty()) {
            return null;
        }

        Store store = Store.get();
        List<JsonObject> rows;
        synchronized (store) {
            rows = new ArrayList<>();
            for (JsonObject row : store.rows(entity)) {
                if (filter == null || (selfDefined ? matchesSelfDefined(store, entity, row, filter)
                        : matchesPlain(store, entity, row, filter))) {
                    rows.add(row);
                }
            }
            if (order != null) {
                sort(store, entity, rows, order);
            }
            if (!page) {
                return Reply.json(store.expandAll(entity, rows));
            }
            int start = Math.max(0, req.intParam("startIndex", 0));
            int size = req.intParam("pageSize", DEFAULT_PAGE_SIZE);
            if (size <= 0) {
                size = DEFAULT_PAGE_SIZE;
            }
            List<JsonObject> slice = start >= rows.size() ? Collections.<JsonObject>emptyList()
                    : rows.subList(start, Math.min(rows.size(), start + size));
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("draw", 0);
            wrapper.addProperty("total", rows.size());
            wrapper.add("pageData", store.expandAll(entity, slice));
            return Reply.json(wrapper);
        }
    }

    private Reply create(Req req, String entity) {
        JsonObject row = rowOf(req);
        if (row == null) {
            return Reply.fail("no data");
        }
        JsonObject stored = Store.get().insert(entity, row);
        return Reply.ok("保存成功", new JsonPrimitive(stored.get("id").getAsString()));
    }

    private Reply update(Req req, String entity) {
        JsonObject row = rowOf(req);
        if (row == null || !row.has("id")) {
            return Reply.fail("no data");
        }
        JsonObject stored = Store.get().update(entity, row);
        if (stored == null) {
            return Reply.fail("not found");
        }
        return Reply.ok("修改成功", new JsonPrimitive(stored.get("id").getAsString()));
    }

    private Reply delete(Req req, String entity) {
        String ids = req.param("ids");
        if (ids == null && req.params() != null && req.params().has("ids")) {
            ids = req.params().get("ids").getAsString();
        }
        if (ids == null || ids.trim().isEmpty()) {
            return Reply.fail("no ids");
        }
        int n = Store.get().delete(entity, Arrays.asList(ids.split(",")));
        if (n == 0) {
            return Reply.fail("not found");
        }
        return Reply.ok("删除成功", new JsonPrimitive(String.valueOf(n)));
    }

    /** The row sent: a JSON body, else the (decrypted) params. */
    private static JsonObject rowOf(Req req) {
        JsonObject row = req.bodyJson();
        return row != null ? row : req.params();
    }

    // ---- filtering ----

    private static boolean matchesPlain(Store store, String entity, JsonObject row, JsonObject filter) {
        for (Map.Entry<String, JsonElement> e : filter.entrySet()) {
            if (!test(store.valueAt(entity, row, e.getKey()), "=", e.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesSelfDefined(Store store, String entity, JsonObject row, JsonObject filter) {
        boolean anyOr = false;
        boolean orHit = false;
        for (Map.Entry<String, JsonElement> e : filter.entrySet()) {
            String key = e.getKey();
            int a = key.indexOf('_');
            int b = a < 0 ? -1 : key.indexOf('_', a + 1);
            String conj;
            String op;
            String field;
            if (a < 0 || b < 0) {
                conj = "and";
                op = "=";
                field = key;
            } else {
                conj = key.substring(0, a).toLowerCase(Locale.ROOT);
                op = key.substring(a + 1, b).toLowerCase(Locale.ROOT);
                field = key.substring(b + 1);
            }
            boolean hit = test(store.valueAt(entity, row, field), op, e.getValue());
            if ("or".equals(conj)) {
                anyOr = true;
                orHit |= hit;
            } else if (!hit) {
                return false;
            }
        }
        return !anyOr || orHit;
    }

    private static boolean test(JsonElement value, String op, JsonElement want) {
        if (value == null || value.isJsonNull()) {
            return false;
        }
        switch (op) {
            case "=":
            case "eq":
                return eq(value, want);
            case "<>":
            case "!=":
            case "ne":
                return !eq(value, want);
            case "<":
            case "lt":
                return Store.compare(value, want) < 0;
            case ">":
            case "gt":
                return Store.compare(value, want) > 0;
            case "<=":
            case "le":
                return Store.compare(value, want) <= 0;
            case ">=":
            case "ge":
                return Store.compare(value, want) >= 0;
            case "like": {
                String w = Store.key(want);
                String v = Store.key(value);
                if (w == null || v == null) {
                    return false;
                }
                w = w.replace("%", "").toLowerCase(Locale.ROOT);
                return v.toLowerCase(Locale.ROOT).contains(w);
            }
            case "in": {
                List<JsonElement> options = new ArrayList<>();
                if (want != null && want.isJsonArray()) {
                    for (JsonElement o : want.getAsJsonArray()) {
                        options.add(o);
                    }
                } else if (want != null && !want.isJsonNull()) {
                    for (String o : want.getAsString().split("[-,]")) {
                        if (!o.trim().isEmpty()) {
                            options.add(new JsonPrimitive(o.trim()));
                        }
                    }
                }
                for (JsonElement o : options) {
                    if (eq(value, o)) {
                        return true;
                    }
                }
                return false;
            }
            default:
                System.err.println("[stub-server] unknown filter operator: " + op);
                return false;
        }
    }

    private static boolean eq(JsonElement value, JsonElement want) {
        String v = Store.key(value);
        String w = Store.key(want);
        return v != null && v.equals(w);
    }

    private static void sort(final Store store, final String entity, List<JsonObject> rows, final JsonObject order) {
        Collections.sort(rows, (x, y) -> {
            for (Map.Entry<String, JsonElement> e : order.entrySet()) {
                int c = Store.compare(store.valueAt(entity, x, e.getKey()), store.valueAt(entity, y, e.getKey()));
                if (c != 0) {
                    boolean desc = "desc".equalsIgnoreCase(e.getValue().getAsString());
                    return desc ? -c : c;
                }
            }
            return 0;
        });
    }

    // ---- path text ----

    private static Reply badFilter(Req req, String text) {
        System.err.println("[stub-server] unreadable filter in " + req.path + ": " + text);
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("msg", "bad filter: " + text);
        return Reply.json(400, o);
    }

    private static JsonObject parseObject(String text) {
        JsonElement e = Req.parseJson(text);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** Index just past the JSON object that starts at 0 (strings may hold braces and slashes). */
    private static int objectEnd(String s) {
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) {
                    return i + 1;
                }
            }
        }
        return s.length();
    }

    private static String trimSlashes(String s) {
        int a = 0;
        int b = s.length();
        while (a < b && s.charAt(a) == '/') {
            a++;
        }
        while (b > a && s.charAt(b - 1) == '/') {
            b--;
        }
        return s.substring(a, b);
    }
}
