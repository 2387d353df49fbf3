/* Part of the backend stand-in (package backend): the server's user store (in memory). */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Users {

    private static final SecureRandom RANDOM = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final BackendServer server;
    private long nextId = 10001;

    Users(BackendServer server) {
        this.server = server;
    }

    public synchronized User create(String phone, String password) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.phone = phone;
        u.password = password;
        u.nickname = "粉象用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.avatar = server.baseUrl() + "/files/avatar.png";
        u.createTime = BackendServer.now();
        u.grade = new LinkedHashMap<>(BackendServer.<Map<String, Object>>cast(server.data().get("grade")));
        do {
            u.recommendCode = randomCode(6);
        } while (byRecommendCode(u.recommendCode) != null);
        users.add(u);
        return u;
    }

    public synchronized User byPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User byToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User byRecommendCode(String code) {
        for (User u : users) {
            if (u.recommendCode.equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<User> all() {
        return new ArrayList<>(users);
    }

    /** 新的登录令牌 */
    static String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return sb.toString();
    }

    static String randomCode(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String randomDigits(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
