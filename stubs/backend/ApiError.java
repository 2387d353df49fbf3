/* Part of the backend stand-in (package backend): an error answer of the app's server. */
package backend;

/** 抛出后服务端回答 {"success":false,"message":message,"code":code,"result":null} */
public class ApiError extends RuntimeException {

    public final int code;
    /** 未登录：服务端回答 401 且没有响应体（应用据此退出登录） */
    final boolean noBody;

    public ApiError(int code, String message) {
        this(code, message, false);
    }

    private ApiError(int code, String message, boolean noBody) {
        super(message);
        this.code = code;
        this.noBody = noBody;
    }

    static ApiError loggedOut() {
        return new ApiError(401, "Token失效，请重新登录", true);
    }
}
