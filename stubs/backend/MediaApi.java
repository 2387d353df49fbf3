/* Part of the backend stand-in (package backend): the media area's route — api/file/uploadOssByLJ
   fetches the media at the link the app found in a pasted text, stores what it got and answers its
   URL on this server (the app reads `result`). */
package backend;

import java.io.InputStream;
import java.net.URL;

public class MediaApi {

    static void register(BackendServer s) {
        s.post("/jeecg-boot/api/file/uploadOssByLJ", req -> {
            req.requireUser();
            Object link = req.json().get("urlStr");
            if (link == null || link.toString().isEmpty()) {
                throw new ApiError(500, "链接不能为空");
            }
            byte[] bytes;
            try (InputStream in = new URL(link.toString()).openStream()) {
                bytes = in.readAllBytes();
            } catch (Exception e) {
                throw new ApiError(500, "链接解析失败");
            }
            String name = new URL(link.toString()).getPath();
            name = name.substring(name.lastIndexOf('/') + 1);
            return s.saveFile(bytes, name.isEmpty() ? "media" : name);
        });
    }
}
