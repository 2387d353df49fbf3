/* Part of the backend stand-in (package backend): routes of the money screens - member plans,
   orders and their payment, promotion figures and team list, withdrawal applications, transfers
   and the balance detail list. No order is ever marked paid (the payment SDK stand-in answers
   unpaid); a balance payment checks the pay password, then is refused without moving money.
   Every balance movement is recorded for getBalanceDetailList. */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MoneyApi {

    static final String TYPE_COMMISSION = "推广佣金";

    private MoneyApi() {
    }

    /** 会员订单 */
    static final class Order {
        String number;
        User user;
        int mealType;
        double price;
    }

    /** 一笔余额变动 */
    static final class Movement {
        User user;
        double money;
        String detailType;
        long time;
        String source;
    }

    // 路由处理由 BackendServer 逐个执行（synchronized），这里不再加锁
    static void register(BackendServer s) {
        Map<String, Order> orders = new HashMap<>();
        List<Movement> ledger = new ArrayList<>();
        s.data().put("ledger", ledger); // refreshUserMessage reads the figures from it too

        s.get("/jeecg-boot/api/user/getMemberSetMeal", req -> s.data().get("memberSetMeal"));

        s.post("/jeecg-boot/api/user/memberPrepaymentShow", req -> {
            User u = req.requireUser();
            Order o = new Order();
            o.user = u;
            o.mealType = (int) num(req.json().get("mealType"));
            o.price = price(s, o.mealType); // 按套餐定价，不用客户端传来的 payMoney
            o.number = "PE" + System.currentTimeMillis() + orders.size();
            orders.put(o.number, o);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("orderNumber", o.number);
            return r;
        });

        // 给支付宝替身的订单串；订单保持未支付
        s.post("/jeecg-boot/api/user/partyPay/{payType}/{orderNumber}/{name}/{phone}/{address}", req -> {
            Order o = order(orders, req.requireUser(), req.param("orderNumber"));
            return "out_trade_no=" + o.number + "&total_amount=" + o.price + "&subject=member" + o.mealType;
        });

        s.get("/jeecg-boot/api/user/balance/{orderNumber}/{password}/{name}/{phone}/{address}", req -> {
            User u = req.requireUser();
            order(orders, u, req.param("orderNumber"));
            checkPayPassword(u, req.param("password"));
            throw new ApiError(500, "余额支付暂不可用"); // 计费照常：不扣款、不开通会员
        });

        s.get("/jeecg-boot/api/user/getUserEarnings", req -> earnings(s, req.requireUser()));

        s.get("/jeecg-boot/api/user/getUserTeamData", req -> team(s, req.requireUser()));

        s.post("/jeecg-boot/api/user/getUserTeamList", req -> {
            User u = req.requireUser();
            int pageNum = Math.max(1, (int) num(req.json().get("pageNum")));
            int pageSize = Math.max(1, (int) num(req.json().get("pageSize")));
            List<User> direct = invitees(s, u);
            List<Map<String, Object>> records = new ArrayList<>();
            for (int i = (pageNum - 1) * pageSize; i < Math.min(direct.size(), pageNum * pageSize); i++) {
                User d = direct.get(i);
                double contribution = 0;
                for (Movement m : ledger) {
                    if (m.user == u && TYPE_COMMISSION.equals(m.detailType) && d.phone.equals(m.source)) contribution += m.money;
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("avatar", d.avatar);
                r.put("nickName", d.nickname);
                r.put("account", d.phone);
                r.put("createTime", d.createTime);
                r.put("contributionValue", round(contribution));
                r.put("inviteNum", invitees(s, d).size());
                r.put("role", d.role);
                records.add(r);
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("total", direct.size());
            r.put("records", records);
            return r;
        });

        s.post("/jeecg-boot/api/user/userWithdrawApply", req -> {
            User u = req.requireUser();
            Map<String, Object> body = req.json();
            double money = num(body.get("money"));
            int type = (int) num(body.get("type"));
            if (money <= 0 || money % 10 != 0) throw new ApiError(500, "提现金额应为10的倍数");
            if (str(body.get("account")).isEmpty() || str(body.get("withdrawName")).isEmpty()
                    || (type == 0 && str(body.get("bankName")).isEmpty())) {
                throw new ApiError(500, "提现信息不完整");
            }
            if (u.balance < money) throw new ApiError(500, "余额不足");
            move(ledger, u, -money, type == 0 ? "提现到银行卡" : "提现到支付宝", u.phone);
            return null;
        });

        s.post("/jeecg-boot/api/user/userTransfer", req -> {
            User u = req.requireUser();
            Map<String, Object> body = req.json();
            double money = num(body.get("transferMoney"));
            User other = s.users().byPhone(str(body.get("otherAccount")));
            if (other == null || other == u) throw new ApiError(500, "对方账号不存在");
            if (money <= 0) throw new ApiError(500, "转账金额有误");
            checkPayPassword(u, str(body.get("balancePassword")));
            if (u.balance < money) throw new ApiError(500, "余额不足");
            move(ledger, u, -money, "转账转出", other.phone);
            move(ledger, other, money, "转账转入", u.phone);
            return null;
        });

        s.get("/jeecg-boot/api/user/getBalanceDetailList", req -> {
            User u = req.requireUser();
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = ledger.size() - 1; i >= 0; i--) {
                Movement m = ledger.get(i);
                if (m.user != u) continue;
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("money", (m.money > 0 ? "+" : "") + m.money);
                r.put("detailType", m.detailType);
                r.put("createTime", f.format(new Date(m.time)));
                r.put("source", m.source);
                list.add(r);
            }
            return list;
        });
    }

    /** 推广收益（佣金的合计），getUserEarnings 与 refreshUserMessage 共用 */
    static Map<String, Object> earnings(BackendServer s, User u) {
        List<Movement> ledger = BackendServer.cast(s.data().get("ledger"));
        long day = 24L * 3600 * 1000, today = startOfToday();
        double all = 0, tod = 0, yes = 0, recent = 0;
        for (Movement m : ledger) {
            if (m.user != u || !TYPE_COMMISSION.equals(m.detailType)) continue;
            all += m.money;
            if (m.time >= today) tod += m.money;
            else if (m.time >= today - day) yes += m.money;
            if (m.time >= today - 6 * day) recent += m.money;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("allEarnings", round(all));
        r.put("todayEarnings", round(tod));
        r.put("yesterdayEarnings", round(yes));
        r.put("recentlyEarnings", round(recent));
        return r;
    }

    /** 团队人数，getUserTeamData 与 refreshUserMessage 共用 */
    static Map<String, Object> team(BackendServer s, User u) {
        List<User> direct = invitees(s, u);
        int indirect = 0;
        for (User d : direct) indirect += invitees(s, d).size();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("allTeamNum", direct.size() + indirect);
        r.put("directTeamNum", direct.size());
        r.put("indirectTeamNum", indirect);
        return r;
    }

    /** 改动用户的余额并记一笔 */
    private static void move(List<Movement> ledger, User u, double money, String type, String source) {
        u.balance = round(u.balance + money);
        Movement m = new Movement();
        m.user = u;
        m.money = money;
        m.detailType = type;
        m.time = System.currentTimeMillis();
        m.source = source;
        ledger.add(m);
    }

    private static void checkPayPassword(User u, String password) {
        if (u.payPassword == null || u.payPassword.isEmpty()) throw new ApiError(500, "请先设置余额支付密码");
        if (!u.payPassword.equals(password)) throw new ApiError(500, "支付密码错误");
    }

    private static Order order(Map<String, Order> orders, User u, String number) {
        Order o = orders.get(number);
        if (o == null || o.user != u) throw new ApiError(500, "订单不存在");
        return o;
    }

    private static double price(BackendServer s, int mealType) {
        Map<String, Object> plans = BackendServer.cast(s.data().get("memberSetMeal"));
        return num(plans.get(mealType == 0 ? "monthNow" : mealType == 1 ? "seasonNow" : "lifelongNow"));
    }

    /** 用 u 的邀请码注册的用户（按注册先后） */
    private static List<User> invitees(BackendServer s, User u) {
        List<User> list = new ArrayList<>();
        for (User x : s.users().all()) {
            if (u.recommendCode != null && u.recommendCode.equalsIgnoreCase(x.parentRecommendCode)) list.add(x);
        }
        return list;
    }

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            throw new ApiError(500, "参数错误");
        }
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o).trim();
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
