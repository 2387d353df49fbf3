/* Part of the backend stand-in (package backend): the update check — latest APK version and hot patch,
   from the data file's "update" section (the files it names are served from files/). */
package backend;

public class UpdateApi {

    static void register(BackendServer s) {
        s.post("/jeecg-boot/user/login/update/inspection", req -> s.data().get("update"));
    }
}
