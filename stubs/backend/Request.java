/* Part of the backend stand-in (package backend): one request as a route handler sees it. */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Request {

    private final BackendServer server;
    private final HttpExchange exchange;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();
    private Map<String, Object> json = Collections.emptyMap();

    Request(BackendServer server, HttpExchange exchange, Map<String, String> pathVars) throws IOException {
        this.server = server;
        this.exchange = exchange;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query);
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String rawType = exchange.getRequestHeaders().getFirst("Content-Type");
        String type = rawType == null ? "" : rawType.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, rawType.substring(type.indexOf("boundary=") + 9));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            Object parsed = BackendServer.GSON.fromJson(new String(body, StandardCharsets.UTF_8), Object.class);
            if (parsed instanceof Map) {
                json = BackendServer.cast(parsed);
            }
        }
        params.putAll(pathVars);
    }

    /** 路径变量、查询参数或表单字段 */
    public String param(String name) {
        return params.get(name);
    }

    /** JSON 请求体（整数为 Long，小数为 Double）；没有则为空 Map */
    public Map<String, Object> json() {
        return json;
    }

    /** multipart 上传的文件，没有则为 null */
    public File file(String name) {
        return files.get(name);
    }

    /** X-Access-Token 对应的用户，没有则为 null */
    public User user() {
        return server.users().byToken(exchange.getRequestHeaders().getFirst("X-Access-Token"));
    }

    /** 当前用户；未登录时回答应用认作“已退出登录”的空响应 */
    public User requireUser() {
        User u = user();
        if (u == null) {
            throw ApiError.loggedOut();
        }
        return u;
    }

    private void parseForm(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) throws IOException {
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    File dir = Files.createTempDirectory(server.uploadDir().toPath(), "part").toFile();
                    File f = new File(dir, new File(fileName).getName());
                    Files.write(f.toPath(), java.util.Arrays.copyOfRange(body, dataStart, dataEnd));
                    files.put(name, f);
                } else {
                    params.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int s = i + marker.length();
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
