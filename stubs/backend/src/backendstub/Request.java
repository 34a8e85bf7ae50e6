// Part of the backend stand-in (stubs/backend): one parsed request (form, JSON or multipart body).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parameters the app sent, whatever the body: a form (ApiUtil.makeRequest), JSON
 * (makeRequestJSON) or multipart (makeRequestMultipart). A trailing "[]" in a name is dropped, so
 * get("x"), all("x") and all("x[]") all see a repeated key x[].
 */
final class Request {
    final String path;
    final Store store;
    private final String baseUrl;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, Upload> files = new LinkedHashMap<>();
    private JsonObject json;

    /** A file part of a multipart body. fileName may be null. */
    static final class Upload {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Upload(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    Request(String path, Store store, String baseUrl, String query, String contentType, byte[] body) {
        this.path = path;
        this.store = store;
        this.baseUrl = baseUrl;
        if (query != null) parseForm(query);
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("application/json")) {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                json = e.getAsJsonObject();
                for (String k : json.keySet()) addJson(k, json.get(k));
            }
        } else if (type.startsWith("multipart/")) {
            parseMultipart(contentType, body);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    // ---- parameters -------------------------------------------------------------------------

    /** The first value of a parameter, or null. */
    String get(String name) {
        List<String> v = params.get(key(name));
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** The first value, or def when the parameter is missing or empty. */
    String get(String name, String def) {
        String v = get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** The value as an int, or def when missing, empty or not a number. */
    int getInt(String name, int def) {
        String v = get(name);
        try {
            return v == null || v.isBlank() ? def : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Every value of a repeated parameter (x[]=1&x[]=2, or a JSON array of plain values). */
    List<String> all(String name) {
        List<String> v = params.get(key(name));
        return v == null ? Collections.emptyList() : v;
    }

    boolean has(String name) {
        return params.containsKey(key(name));
    }

    /** The JSON body as sent (for nested arrays and objects); for other bodies, the parameters as an object of strings. */
    JsonObject json() {
        if (json != null) return json;
        JsonObject o = new JsonObject();
        params.forEach((k, v) -> o.addProperty(k, v.isEmpty() ? null : v.get(0)));
        return o;
    }

    Upload file(String name) {
        return files.get(name);
    }

    /** "https://host:port" as the app addressed this server; used to build download URLs. */
    String baseUrl() {
        return baseUrl;
    }

    /** The login behind token_uid; throws HTTP 401 {status_code 90} when there is none. */
    Session session() {
        Session s = store.session(get("token_uid"));
        if (s == null) throw Reply.fail(401, 90, "token_uid not valid");
        return s;
    }

    // ---- parsing ----------------------------------------------------------------------------

    private static String key(String name) {
        return name.endsWith("[]") ? name.substring(0, name.length() - 2) : name;
    }

    private void add(String name, String value) {
        params.computeIfAbsent(key(name), k -> new ArrayList<>()).add(value);
    }

    private void addJson(String name, JsonElement value) {
        if (value.isJsonPrimitive()) {
            add(name, value.getAsString());
        } else if (value.isJsonArray()) {
            params.computeIfAbsent(key(name), k -> new ArrayList<>());
            for (JsonElement item : (JsonArray) value) {
                if (item.isJsonPrimitive()) add(name, item.getAsString());
            }
        }
    }

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** A part with a filename or its own Content-Type is a file; any other part is a parameter. */
    private void parseMultipart(String contentType, byte[] body) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) return;
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILENAME.matcher(headers);
            String partType = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) partType = line.substring(13).trim();
            }
            if (name.find()) {
                boolean hasFileName = fileName.find();
                if (hasFileName || partType != null) {
                    files.put(name.group(1), new Upload(name.group(1), hasFileName ? fileName.group(1) : null,
                            partType == null ? "application/octet-stream" : partType, content));
                } else {
                    add(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
