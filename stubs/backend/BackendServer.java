/* Stand-in for the app's backend (the /jeecg-boot/... server): a small HTTP server on 127.0.0.1 built on
   the JDK's com.sun.net.httpserver and Gson. Content comes from one data file (stubs/backend/data.json),
   the files it names from files/ beside it; users, codes and uploads live in
   memory. Each area adds its routes in its own XxxApi.register(s). */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer {

    /** 路由处理：返回信封里的 result；失败时抛出 ApiError */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** 成功时带自定义 message 的回答，见 ok(message, result) */
    static final class Reply {
        final String message;
        final Object result;

        Reply(String message, Object result) {
            this.message = message;
            this.result = result;
        }
    }

    static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls()
            .disableHtmlEscaping()
            .create();

    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    private final Users users = new Users(this);
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final File filesDir;
    private final File uploadDir;
    private Map<String, Object> data;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::dispatch);
        File dataFile = new File("stubs/backend/data.json");
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        uploadDir = Files.createTempDirectory("backend-uploads").toFile();
        uploadDir.deleteOnExit();
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        // 数据文件里以 /files/ 开头的地址指向本服务器
        text = text.replace("\"/files/", "\"" + baseUrl() + "/files/");
        data = cast(GSON.fromJson(text, Object.class));
    }

    /** 在 127.0.0.1 上启动；port 为 0 时使用空闲端口 */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            // ---- 各区域的路由（每个区域一行） ----
            AccountApi.register(s);
            UpdateApi.register(s);
            TextApi.register(s);
            ContentApi.register(s);
            MoneyApi.register(s);
            MediaApi.register(s);
            // ---- 各区域的路由结束 ----
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 启动命令：java ... backend.BackendServer [port]（默认 8080） */
    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend] listening on " + s.baseUrl() + "  (start the app with -Dpinkelephant.server=" + s.baseUrl() + ")");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void get(String path, Handler handler) {
        routes.add(new Object[]{"GET", path.split("/"), handler});
    }

    public void post(String path, Handler handler) {
        routes.add(new Object[]{"POST", path.split("/"), handler});
    }

    /** 成功回答，带自定义 message */
    public static Object ok(String message, Object result) {
        return new Reply(message, result);
    }

    /** 数据文件的内容（Map/List/String/Long/Double/Boolean），在内存中可改 */
    public Map<String, Object> data() {
        return data;
    }

    public Users users() {
        return users;
    }

    /** 保存文件，返回本服务器提供它的地址 */
    public String saveFile(byte[] bytes, String name) {
        String stored = Users.randomDigits(10) + "-" + new File(name).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        try {
            Files.write(new File(uploadDir, stored).toPath(), bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return baseUrl() + "/files/" + stored;
    }

    public String saveFile(File file, String name) {
        try {
            return saveFile(Files.readAllBytes(file.toPath()), name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 短信验证码（代替短信服务：也打印在日志里） */
    public String smsCode(String phone, String type) {
        return smsCodes.get(phone + "/" + type);
    }

    String newSmsCode(String phone, String type) {
        String code = Users.randomDigits(6);
        smsCodes.put(phone + "/" + type, code);
        System.out.println("[backend] SMS to " + phone + " (type " + type + "): code " + code);
        return code;
    }

    void removeSmsCode(String phone, String type) {
        smsCodes.remove(phone + "/" + type);
    }

    File uploadDir() {
        return uploadDir;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) {
        return (T) o;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String[] segs = ex.getRequestURI().getRawPath().split("/");
            if (segs.length == 3 && segs[1].equals("files") && ex.getRequestMethod().equals("GET")) {
                serveFile(ex, URLDecoder.decode(segs[2], StandardCharsets.UTF_8));
                return;
            }
            boolean pathKnown = false;
            for (Object[] route : routes) {
                Map<String, String> vars = match((String[]) route[1], segs);
                if (vars == null) {
                    continue;
                }
                pathKnown = true;
                if (route[0].equals(ex.getRequestMethod())) {
                    answer(ex, (Handler) route[2], vars);
                    return;
                }
            }
            System.out.println("[backend] no route for " + ex.getRequestMethod() + " " + ex.getRequestURI());
            send(ex, pathKnown ? 405 : 404, envelope(false, pathKnown ? "Request method not supported" : "Not Found",
                    pathKnown ? 405 : 404, null));
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, Handler handler, Map<String, String> vars) throws IOException {
        Object result;
        String message = "操作成功";
        try {
            Request req = new Request(this, ex, vars);
            synchronized (this) {
                result = handler.handle(req);
            }
            if (result instanceof Reply) {
                message = ((Reply) result).message;
                result = ((Reply) result).result;
            }
        } catch (ApiError e) {
            System.out.println("[backend] " + ex.getRequestURI().getPath() + " -> " + e.code + " " + e.getMessage());
            if (e.noBody) {
                ex.sendResponseHeaders(e.code, -1);
            } else {
                send(ex, 200, envelope(false, e.getMessage(), e.code, null));
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, envelope(false, e.toString(), 500, null));
            return;
        }
        send(ex, 200, envelope(true, message, 200, result));
    }

    private static Map<String, String> match(String[] pattern, String[] segs) {
        if (pattern.length != segs.length) {
            return null;
        }
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String p = pattern[i];
            String s = URLDecoder.decode(segs[i].replace("+", "%2B"), StandardCharsets.UTF_8);
            if (p.startsWith("{") && p.endsWith("}")) {
                vars.put(p.substring(1, p.length() - 1), s);
            } else if (!p.equals(s)) {
                return null;
            }
        }
        return vars;
    }

    private static String envelope(boolean success, String message, int code, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("message", message);
        m.put("code", code);
        m.put("result", result);
        return GSON.toJson(m);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(uploadDir, name);
        if (!f.isFile()) {
            f = new File(filesDir, name);
        }
        if (name.contains("..") || !f.isFile()) {
            send(ex, 404, envelope(false, "Not Found", 404, null));
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        String query = ex.getRequestURI().getQuery();
        if (query != null && query.startsWith("recommendCode=")) { // 分享海报（refreshUserMessage 的 prCodeUrl）
            bytes = AccountApi.poster(bytes, query.substring("recommendCode=".length()));
        }
        String type = URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
