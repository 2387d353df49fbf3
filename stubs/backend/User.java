/* Part of the backend stand-in (package backend): one user record of the app's server. */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class User {
    public String id;
    public String phone;
    public String password;
    public String nickname;
    public String avatar;
    /** 本人的邀请码（应用里显示为“粉象id”） */
    public String recommendCode;
    /** 邀请人的邀请码 */
    public String parentRecommendCode;
    public double balance;
    /** 余额支付密码 */
    public String payPassword;
    public String token;
    public String createTime;
    /** 0 普通 1 终身会员 2 播主 3 超级播主 4 超级渠道 */
    public int role;
    /** 0 否 1 是 */
    public int isMember;
    public String expirationTime;
    /** 等级 memberRank、权重 epWeight、成长值 growthValue 及其上限 fullValue（新用户取 data.json "grade"） */
    public Map<String, Object> grade;
    /** 意见反馈 {content, pic, createTime} */
    public final List<Map<String, Object>> feedback = new ArrayList<>();
}
