/* Part of the backend stand-in (package backend): the home area's routes — the user's scripts
   (api/text/addText, updateMyText, deleteMyText/{id}, selectMyText; kept in memory under data()
   "myTexts"; updating a text package's text saves it as a new script of the user's) and the
   banners (api/user/getBannerList/{type}, from data.json "banners"). */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TextApi {

    /** 口播约每秒 3 个字 */
    private static final int WORDS_PER_SECOND = 3;

    public static void register(BackendServer s) {
        List<Map<String, Object>> texts = new ArrayList<>();
        s.data().put("myTexts", texts);
        AtomicInteger nextId = new AtomicInteger(1);

        s.get("/jeecg-boot/api/user/getBannerList/{type}", req -> {
            Map<String, Object> banners = BackendServer.cast(s.data().get("banners"));
            Object list = banners.get(req.param("type"));
            return list != null ? list : new ArrayList<>();
        });
        BackendServer.Handler addText = req -> {
            User user = req.requireUser();
            Map<String, Object> text = new LinkedHashMap<>();
            text.put("id", String.valueOf(nextId.getAndIncrement()));
            text.put("userId", user.id);
            fill(text, req.json());
            text.put("createTime", BackendServer.now());
            synchronized (texts) {
                texts.add(text);
            }
            return BackendServer.ok("添加成功", null);
        };
        s.post("/jeecg-boot/api/text/addText", addText);
        s.post("/jeecg-boot/api/text/updateMyText", req -> {
            User user = req.requireUser();
            Map<String, Object> body = req.json();
            if (inPackage(s, String.valueOf(body.get("id")))) {
                return addText.handle(req); // 文案包里的文案：存为用户自己的新台本
            }
            synchronized (texts) {
                fill(find(texts, user, String.valueOf(body.get("id"))), body);
            }
            return BackendServer.ok("编辑成功", null);
        });
        s.post("/jeecg-boot/api/text/deleteMyText/{id}", req -> {
            User user = req.requireUser();
            synchronized (texts) {
                texts.remove(find(texts, user, req.param("id")));
            }
            return BackendServer.ok("删除成功", null);
        });
        s.post("/jeecg-boot/api/text/selectMyText", req -> {
            User user = req.requireUser();
            List<Map<String, Object>> mine = new ArrayList<>();
            synchronized (texts) {
                for (int i = texts.size() - 1; i >= 0; i--) {
                    if (user.id.equals(texts.get(i).get("userId"))) {
                        mine.add(texts.get(i));
                    }
                }
            }
            return mine;
        });
    }

    /** 标题、内容，并由内容算出字数（不计空白）和约需秒数 */
    private static void fill(Map<String, Object> text, Map<String, Object> body) {
        String content = String.valueOf(body.get("content"));
        int wordNum = content.replaceAll("\\s", "").length();
        text.put("title", body.get("title"));
        text.put("content", content);
        text.put("status", body.get("status"));
        text.put("wordNum", wordNum);
        text.put("seconds", (wordNum + WORDS_PER_SECOND - 1) / WORDS_PER_SECOND);
    }

    /** data.json 文案包（"textGoods"）里是否有这个 id 的文案 */
    private static boolean inPackage(BackendServer s, String id) {
        for (Map<String, Object> goods : BackendServer.<List<Map<String, Object>>>cast(s.data().get("textGoods"))) {
            for (Map<String, Object> text : BackendServer.<List<Map<String, Object>>>cast(goods.get("texts"))) {
                if (text.get("id").equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, Object> find(List<Map<String, Object>> texts, User user, String id) {
        for (Map<String, Object> text : texts) {
            if (text.get("id").equals(id) && user.id.equals(text.get("userId"))) {
                return text;
            }
        }
        throw new ApiError(500, "台本不存在");
    }
}
