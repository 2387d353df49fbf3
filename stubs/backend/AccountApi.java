/* Part of the backend stand-in (package backend): accounts — SMS codes, register, login, password reset,
   the user's record and settings, the share poster, file upload, service centre, about us, redeem codes. */
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class AccountApi {

    static void register(BackendServer s) {
        // 短信验证码：01 注册，03 重置密码
        s.post("/jeecg-boot/user/sms/send", req -> {
            String phone = str(req.json(), "account");
            String type = str(req.json(), "type");
            if (!phone.matches("1\\d{10}")) {
                throw new ApiError(500, "请输入正确的手机号");
            }
            if (type.equals("01") && s.users().byPhone(phone) != null) {
                throw new ApiError(500, "该手机号已注册");
            }
            if (type.equals("03") && s.users().byPhone(phone) == null) {
                throw new ApiError(500, "该手机号未注册");
            }
            s.newSmsCode(phone, type);
            return BackendServer.ok("验证码发送成功", null);
        });

        s.post("/jeecg-boot/user/login/register", req -> {
            Map<String, Object> j = req.json();
            String phone = str(j, "account");
            String password = str(j, "password");
            String parent = str(j, "parentRecommendCode");
            checkSms(s, phone, "01", str(j, "code"));
            if (s.users().byPhone(phone) != null) {
                throw new ApiError(500, "该手机号已注册");
            }
            if (password.isEmpty()) {
                throw new ApiError(500, "密码不能为空");
            }
            if (!parent.isEmpty() && s.users().byRecommendCode(parent) == null) {
                throw new ApiError(500, "邀请码不存在");
            }
            s.removeSmsCode(phone, "01");
            User u = s.users().create(phone, password);
            if (!parent.isEmpty()) {
                u.parentRecommendCode = s.users().byRecommendCode(parent).recommendCode;
            }
            u.token = Users.newToken();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("userId", u.id);
            r.put("token", u.token);
            return BackendServer.ok("注册成功", r);
        });

        s.post("/jeecg-boot/user/login/loginP", req -> {
            User u = s.users().byPhone(str(req.json(), "account"));
            if (u == null || !u.password.equals(str(req.json(), "password"))) {
                throw new ApiError(500, "用户名或密码错误");
            }
            u.token = Users.newToken();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", u.id);
            m.put("account", u.phone);
            m.put("nickname", u.nickname);
            m.put("merchantId", null);
            m.put("avatar", u.avatar);
            m.put("goldIntegral", 0);
            m.put("silverIntegral", 0);
            m.put("balance", u.balance);
            m.put("balancePassword", u.payPassword == null ? "" : u.payPassword);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("token", u.token);
            r.put("userMessage", m);
            return BackendServer.ok("登录成功", r);
        });

        // 重置密码第一步：核对验证码，发回这次重置的唯一标识
        s.post("/jeecg-boot/user/login/resetPasswordVerifyCode", req -> {
            String phone = str(req.json(), "account");
            checkSms(s, phone, "03", str(req.json(), "code"));
            String idCode = Users.newToken();
            IDCODES.put(phone, idCode);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("idCode", idCode);
            return r;
        });

        s.post("/jeecg-boot/user/login/resetPassword", req -> {
            Map<String, Object> j = req.json();
            String phone = str(j, "account");
            checkSms(s, phone, "03", str(j, "code"));
            if (!str(j, "uniqueIdentificationCode").equals(IDCODES.get(phone))) {
                throw new ApiError(500, "请先校验验证码");
            }
            if (str(j, "password").isEmpty()) {
                throw new ApiError(500, "密码不能为空");
            }
            User u = s.users().byPhone(phone);
            u.password = str(j, "password");
            u.token = null;
            s.removeSmsCode(phone, "03");
            IDCODES.remove(phone);
            return BackendServer.ok("密码重置成功", null);
        });

        s.get("/jeecg-boot/api/user/refreshUserMessage", req -> {
            User u = req.requireUser();
            User parent = u.parentRecommendCode == null ? null : s.users().byRecommendCode(u.parentRecommendCode);
            Map<String, Object> share = BackendServer.cast(s.data().get("share"));
            Map<String, Object> meal = BackendServer.cast(s.data().get("memberSetMeal"));
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("recommendId", u.recommendCode);
            r.put("prCodeUrl", share.get("poster") + "?recommendCode=" + u.recommendCode);
            r.put("avatar", u.avatar);
            r.put("nickname", u.nickname);
            r.put("role", u.role);
            r.put("isMember", u.isMember);
            r.put("expirationTime", u.expirationTime);
            r.put("balancePassword", u.payPassword);
            r.put("upUserNickName", parent == null ? null : parent.nickname);
            r.put("withdrawMoney", u.balance);
            r.put("isOrderAddress", meal.get("isOrderAddress"));
            r.putAll(MoneyApi.earnings(s, u));
            r.putAll(MoneyApi.team(s, u));
            r.putAll(u.grade);
            return r;
        });

        s.get("/jeecg-boot/api/user/modifyNickName/{name}", req -> {
            User u = req.requireUser();
            String name = req.param("name").trim();
            if (name.isEmpty()) {
                throw new ApiError(500, "昵称不能为空");
            }
            u.nickname = name;
            return BackendServer.ok("修改成功", null);
        });

        s.post("/jeecg-boot/api/user/modifyAvatar", req -> {
            User u = req.requireUser();
            String avatar = str(req.json(), "avatar");
            if (avatar.isEmpty()) {
                throw new ApiError(500, "头像不能为空");
            }
            u.avatar = avatar;
            return BackendServer.ok("修改成功", null);
        });

        s.post("/jeecg-boot/api/user/setUserBalancePassword", req -> {
            User u = req.requireUser();
            String pw = str(req.json(), "balancePassword");
            if (pw.isEmpty()) {
                throw new ApiError(500, "支付密码不能为空");
            }
            u.payPassword = pw;
            return BackendServer.ok("设置成功", null);
        });

        s.post("/jeecg-boot/api/user/addUserFeedback", req -> {
            User u = req.requireUser();
            String content = str(req.json(), "content");
            if (content.isEmpty()) {
                throw new ApiError(500, "请填写反馈内容");
            }
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("content", content);
            f.put("pic", str(req.json(), "pic"));
            f.put("createTime", BackendServer.now());
            u.feedback.add(f);
            return BackendServer.ok("反馈成功", null);
        });

        // 上传文件，回答本服务器提供它的地址
        s.post("/jeecg-boot/api/file/upload", req -> {
            req.requireUser();
            File f = req.file("file");
            if (f == null) {
                throw new ApiError(500, "未上传文件");
            }
            return BackendServer.ok("上传成功", s.saveFile(f, f.getName()));
        });

        s.post("/jeecg-boot/api/user/service", req -> s.data().get("service"));

        s.post("/jeecg-boot/api/user/aboutUs", req -> s.data().get("aboutUs"));

        // 兑换码：服务端不接受任何兑换码
        s.get("/jeecg-boot/api/user/inputFunction/{code}", req -> {
            req.requireUser();
            throw new ApiError(500, "兑换码无效");
        });
    }

    /** 分享海报（prCodeUrl 带 recommendCode）：原图中央画上邀请码的二维码 */
    static byte[] poster(byte[] plain, String code) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(plain));
        int size = img.getWidth() * 2 / 3, left = (img.getWidth() - size) / 2, top = (img.getHeight() - size) / 2;
        BitMatrix qr;
        try {
            qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                img.setRGB(left + x, top + y, qr.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static final Map<String, String> IDCODES = new java.util.concurrent.ConcurrentHashMap<>();

    private static void checkSms(BackendServer s, String phone, String type, String code) {
        String sent = s.smsCode(phone, type);
        if (sent == null || !sent.equals(code)) {
            throw new ApiError(500, "验证码错误");
        }
    }

    static String str(Map<String, Object> json, String key) {
        Object v = json.get(key);
        return v == null ? "" : String.valueOf(v).trim();
    }
}
