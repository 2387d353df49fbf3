/* Part of the backend stand-in (package backend): content of the dynamic and assistant tabs (text
   packages, video categories and their videos, the video lake, live rooms, views and likes), read
   from data.json; likes are kept per user in memory. */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ContentApi {

    public static void register(BackendServer s) {
        // 点赞记录："用户id/from/视频id"
        Set<String> likes = ConcurrentHashMap.newKeySet();

        // 创作助手首页：文案包（不带文案）和视频分类
        s.get("/jeecg-boot/api/text/getShowPage", req -> {
            List<Object> goods = new ArrayList<>();
            for (Map<String, Object> g : list(s, "textGoods")) {
                Map<String, Object> copy = new LinkedHashMap<>(g);
                copy.remove("texts");
                goods.add(copy);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("textGoods", goods);
            result.put("videoTypes", s.data().get("videoTypes"));
            return result;
        });
        s.post("/jeecg-boot/api/text/selectGoodsMessage/{id}", req -> {
            Map<String, Object> goods = byId(list(s, "textGoods"), req.param("id"));
            goods.put("views", num(goods.get("views")) + 1);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("texts", goods.get("texts"));
            return result;
        });
        s.post("/jeecg-boot/api/text/selectVideo/{page}/{size}/{typeId}", req -> {
            List<Map<String, Object>> videos = new ArrayList<>();
            for (Map<String, Object> v : list(s, "videos")) {
                if (req.param("typeId").equals(v.get("typeId"))) {
                    videos.add(v);
                }
            }
            return page(videos, Integer.parseInt(req.param("page")), Integer.parseInt(req.param("size")));
        });
        s.post("/jeecg-boot/api/text/getVideoLakeList", req ->
                page(list(s, "videoLake"), (int) num(req.json().get("pageNum")), (int) num(req.json().get("pageSize"))));
        s.post("/jeecg-boot/api/text/getLiveRoomList", req ->
                page(list(s, "liveRooms"), (int) num(req.json().get("pageNum")), (int) num(req.json().get("pageSize"))));
        // 观看：记一次观看，回答当前用户是否已点赞（未登录为 false）
        s.post("/jeecg-boot/api/text/addLook/{id}", req -> look(list(s, "videos"), req, likes, 0));
        s.get("/jeecg-boot/api/text/seeVideoLakeById/{id}", req -> look(list(s, "videoLake"), req, likes, 1));
        // 点赞：type 0 点赞、1 取消；from 0 分类视频、1 江湖诸葛
        s.post("/jeecg-boot/api/text/videoGive/{id}/{type}/{from}", req -> {
            User user = req.requireUser();
            int from = Integer.parseInt(req.param("from"));
            Map<String, Object> video = byId(list(s, from == 0 ? "videos" : "videoLake"), req.param("id"));
            boolean like = "0".equals(req.param("type"));
            String key = user.id + "/" + from + "/" + req.param("id");
            if (like ? !likes.add(key) : !likes.remove(key)) {
                throw new ApiError(500, like ? "已经点过赞了" : "还没有点赞");
            }
            video.put("likeNum", num(video.get("likeNum")) + (like ? 1 : -1));
            return null;
        });
    }

    private static Object look(List<Map<String, Object>> videos, Request req, Set<String> likes, int from) {
        Map<String, Object> video = byId(videos, req.param("id"));
        video.put("watchNum", num(video.get("watchNum")) + 1);
        User user = req.user();
        return user != null && likes.contains(user.id + "/" + from + "/" + req.param("id"));
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("records", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        result.put("total", all.size());
        return result;
    }

    private static List<Map<String, Object>> list(BackendServer s, String key) {
        Object o = s.data().get(key);
        return o == null ? new ArrayList<>() : BackendServer.cast(o);
    }

    private static Map<String, Object> byId(List<Map<String, Object>> items, String id) {
        for (Map<String, Object> item : items) {
            if (String.valueOf(item.get("id")).equals(id)) {
                return item;
            }
        }
        throw new ApiError(500, "未找到对应数据");
    }

    private static long num(Object o) {
        return o == null ? 0 : ((Number) o).longValue();
    }
}
