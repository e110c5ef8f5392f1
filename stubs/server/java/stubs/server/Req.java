// Part of the server stand-in: one incoming request, with its query, form, body, multipart parts
// and the protocol's decrypted params / accessToken.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;

/**
 * Reads the whole exchange in the constructor and keeps the results. It takes the method; the host
 * from the URI, else from the Host header without its port, else "localhost"; and the
 * percent-decoded path, split into its first segment and the rest. It also reads the query and the
 * full body. A urlencoded body fills form, while a multipart body fills parts, and form too for
 * parts without a file name. Both maps keep the first value of a repeated name, and param looks in
 * query before form. params() decrypts through Crypto unless the text starts with "{", and caches
 * its result after the first call. parseJson parses leniently and, on failure, tries again with
 * commas before a closing bracket removed.
 */
final class Req {

    /** One part of a multipart/form-data body. */
    static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final String method;
    final URI uri;
    /** Host the app addressed (from the absolute URI, else the Host header). */
    final String host;
    /** Decoded path, starting with "/". */
    final String path;
    /** First path segment, e.g. "wds-zhxy-appServer". */
    final String backend;
    /** Rest of the decoded path after the back end, without a leading "/". */
    final String endpoint;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> form = new LinkedHashMap<>();
    final List<Part> parts = new ArrayList<>();
    final byte[] body;
    final String contentType;

    private JsonObject params;
    private boolean paramsRead;

    Req(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        uri = exchange.getRequestURI();
        String h = uri.getHost();
        if (h == null) {
            h = exchange.getRequestHeaders().getFirst("Host");
            if (h != null && h.indexOf(':') > 0) {
                h = h.substring(0, h.indexOf(':'));
            }
        }
        host = h != null ? h : "localhost";
        // repeated slashes count as one, as the back ends' servlet containers take them
        path = percentDecode(uri.getRawPath() == null ? "/" : uri.getRawPath()).replaceAll("/{2,}", "/");
        String p = path.startsWith("/") ? path.substring(1) : path;
        int slash = p.indexOf('/');
        backend = slash < 0 ? p : p.substring(0, slash);
        endpoint = slash < 0 ? "" : p.substring(slash + 1);
        parseUrlEncoded(uri.getRawQuery(), query);

        body = readAll(exchange.getRequestBody());
        String ct = exchange.getRequestHeaders().getFirst("Content-Type");
        contentType = ct == null ? "" : ct;
        String lower = contentType.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        } else if (lower.startsWith("multipart/")) {
            parseMultipart();
        }
    }

    /** A query parameter, else a form field. */
    String param(String name) {
        String v = query.get(name);
        return v != null ? v : form.get(name);
    }

    int intParam(String name, int def) {
        String v = param(name);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object, or null. */
    JsonObject bodyJson() {
        JsonElement e = parseJson(bodyText());
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The `params` value, decrypted per the protocol (plain JSON is taken as it is); null if none. */
    JsonObject params() {
        if (!paramsRead) {
            paramsRead = true;
            String raw = param("params");
            if (raw != null) {
                String text = raw.trim().startsWith("{") ? raw : Crypto.decrypt(raw);
                JsonElement e = parseJson(text);
                if (e != null && e.isJsonObject()) {
                    params = e.getAsJsonObject();
                }
            }
        }
        return params;
    }

    /** The plain accessToken, decrypted; null when none was sent. */
    String token() {
        String raw = param("accessToken");
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        String plain = Crypto.decrypt(raw);
        return plain != null ? plain : raw;
    }

    /** The uploaded files (parts with a file name). */
    List<Part> files() {
        List<Part> files = new ArrayList<>();
        for (Part part : parts) {
            if (part.filename != null) {
                files.add(part);
            }
        }
        return files;
    }

    static JsonElement parseJson(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(true);
            return JsonParser.parseReader(reader);
        } catch (RuntimeException e) {
            // the back ends' JSON parser also takes a comma before "}" or "]", which some callers send
            String cleaned = withoutTrailingCommas(text);
            if (cleaned.equals(text)) {
                return null;
            }
            return parseJson(cleaned);
        }
    }

    /** The text with each comma that only whitespace separates from a closing "}" or "]" removed (strings kept). */
    static String withoutTrailingCommas(String text) {
        StringBuilder out = new StringBuilder(text.length());
        boolean inString = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                out.append(c);
                if (c == '\\' && i + 1 < text.length()) {
                    out.append(text.charAt(++i));
                } else if (c == '"') {
                    inString = false;
                }
                continue;
            }
            if (c == '"') {
                inString = true;
            } else if (c == ',') {
                int j = i + 1;
                while (j < text.length() && Character.isWhitespace(text.charAt(j))) {
                    j++;
                }
                if (j < text.length() && (text.charAt(j) == '}' || text.charAt(j) == ']')) {
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    /** %XX decoding of a path (a "+" stays a "+"). */
    static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseUrlEncoded(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            k = formDecode(k);
            if (!into.containsKey(k)) {
                into.put(k, formDecode(v));
            }
        }
    }

    private static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return percentDecode(s);
        }
    }

    private void parseMultipart() {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            // Content-Type given without a boundary: take it from the body's first line.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int eol = text.indexOf("\r\n");
            if (text.startsWith("--") && eol > 2) {
                boundary = text.substring(2, eol);
            } else {
                return;
            }
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                pos = next;
                continue;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, end - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = null;
            String filename = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String l = line.toLowerCase(Locale.ROOT);
                if (l.startsWith("content-disposition:")) {
                    name = headerAttr(line, "name");
                    filename = headerAttr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            parts.add(new Part(name, filename, type, data));
            if (filename == null && name != null && !form.containsKey(name)) {
                form.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String line, String attr) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(attr + "=")) {
                String v = piece.substring(attr.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
