package stubs.bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Replacement book server (a stand-in for the app's own book server): the accounts of the Retrofit
 * interface (c=Userinf, c=Experience). Users, their phones, passwords, profiles and reading times
 * live in State; the SMS step is played by the server itself: sendCodeSMS keeps a six-digit code
 * for the phone (State.smsCode), which register, resetPwd and bindSCMobile then take as mobileCode.
 * Replies as RetrofitApi: {"success":bool,"content":..}.
 */
public class AccountApi {
    private final Catalogue catalogue;
    private final State state;

    public AccountApi(Catalogue catalogue, State state) {
        this.catalogue = catalogue;
        this.state = state;
    }

    public BookServer.Reply handle(String call, Request req) {
        if (call.startsWith("Experience/")) return experience(call, req);
        switch (call) {
            case "Userinf/login": {
                State.User u = state.account(req.param("login_name"));
                if (u == null) return RetrofitApi.fail("账号不存在");
                if (u.password.isEmpty() || !u.password.equals(req.param("login_pwd"))) return RetrofitApi.fail("账号或密码错误");
                return RetrofitApi.ok(loginInfo(u));
            }
            case "Userinf/qqlogin":
            case "Userinf/weixinlogin": {
                String openId = req.param("open_id");
                if (openId.isEmpty()) return RetrofitApi.fail("登录失败，请重试");
                String kind = call.endsWith("qqlogin") ? "qq:" : "weixin:";
                return RetrofitApi.ok(loginInfo(state.openUser(kind + openId, req.param("nickname"))));
            }
            case "Userinf/sendCodeSMS": {
                String phone = req.param("mobile");
                if (!phone.matches("1\\d{10}")) return RetrofitApi.fail("请输入正确的手机号码");
                boolean known = state.account(phone) != null;
                if ("1".equals(req.param("type")) && !known) return RetrofitApi.fail("该手机号未注册");
                if (!"1".equals(req.param("type")) && known) return RetrofitApi.fail("该手机号已被注册");
                state.issueSmsCode(phone);
                return RetrofitApi.ok(new JsonPrimitive("验证码已发送"));
            }
            case "Userinf/register": {
                String phone = req.param("login_name");
                if (state.account(phone) != null) return RetrofitApi.fail("该手机号已被注册");
                if (req.param("login_pwd").isEmpty()) return RetrofitApi.fail("请输入密码");
                if (!state.useSmsCode(phone, req.param("mobileCode"))) return RetrofitApi.fail("手机校验码错误");
                return RetrofitApi.ok(loginInfo(state.register(phone, req.param("login_pwd"))));
            }
            case "Userinf/resetPwd": {
                State.User u = state.account(req.param("mobile"));
                if (u == null) return RetrofitApi.fail("该手机号未注册");
                if (req.param("newpwd").isEmpty()) return RetrofitApi.fail("请输入新密码");
                if (!state.useSmsCode(u.phone, req.param("mobileCode"))) return RetrofitApi.fail("手机校验码错误");
                u.password = req.param("newpwd");
                return RetrofitApi.ok(new JsonPrimitive("密码重置成功"));
            }
            case "Userinf/bindSCMobile": {
                State.User u = state.user(req);
                if (u == null) return RetrofitApi.fail("请先登录");
                String phone = req.param("mobile");
                if (state.account(phone) != null) return RetrofitApi.fail("该手机号已被注册");
                if (!state.useSmsCode(phone, req.param("mobileCode"))) return RetrofitApi.fail("手机校验码错误");
                state.bindPhone(u, phone);
                return RetrofitApi.ok(new JsonPrimitive("绑定成功"));
            }
            default:
                return profile(call, req);
        }
    }

    /** The profile calls of the logged-in user (the request's ggid). */
    private BookServer.Reply profile(String call, Request req) {
        State.User u = state.user(req);
        if (u == null) return RetrofitApi.fail("请先登录");
        switch (call) {
            case "Userinf/getUserInfo":
                return RetrofitApi.ok(userInfo(u, req.host()));
            case "Userinf/updatePwd":
                if (!u.password.equals(req.param("oldpwd"))) return RetrofitApi.fail("原密码错误");
                if (req.param("newpwd").isEmpty() || !req.param("newpwd").equals(req.param("newpwdtwo"))) return RetrofitApi.fail("两次输入的密码不一致");
                u.password = req.param("newpwd");
                return RetrofitApi.ok(new JsonPrimitive("密码修改成功"));
            case "Userinf/changeName":
                if (req.param("nickname").trim().isEmpty()) return RetrofitApi.fail("昵称不能为空");
                u.nickname = req.param("nickname").trim();
                return RetrofitApi.ok(new JsonPrimitive("修改成功"));
            case "Userinf/changeSex":
                u.sex = req.intParam("sex", 0);
                return RetrofitApi.ok(new JsonPrimitive("修改成功"));
            case "Userinf/headfacelists": {
                JsonArray list = new JsonArray();
                for (Catalogue.Face f : catalogue.faces) {
                    JsonObject o = new JsonObject();
                    o.addProperty("faceid", f.id);
                    o.addProperty("faceurl", faceUrl(req.host(), f.id));
                    o.addProperty("score", String.valueOf(f.score));
                    o.addProperty("ifbuy", f.score == 0 ? "1" : "0");
                    o.addProperty("facename", f.name);
                    list.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("data", list);
                return RetrofitApi.ok(o);
            }
            case "Userinf/changeFace": {
                Catalogue.Face f = catalogue.face(req.param("faceid"));
                if (f == null) return RetrofitApi.fail("头像不存在");
                if (f.score > u.balance) return RetrofitApi.fail("积分不足，无法使用该头像");
                u.faceid = f.id;
                return RetrofitApi.ok(new JsonPrimitive("头像更新成功"));
            }
            default:
                return BookServer.Reply.notFound(call);
        }
    }

    /** GGLoginInfo {ggid, ggidStr, pass (a session token), account, actionType}. */
    JsonObject loginInfo(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("ggid", Integer.parseInt(u.ggid));
        o.addProperty("ggidStr", u.ggid);
        o.addProperty("pass", state.issueToken(u).token);
        o.addProperty("account", u.phone.isEmpty() ? "gg" + u.ggid : u.phone);
        o.addProperty("actionType", 0);
        return o;
    }

    static String faceUrl(String host, String faceId) {
        return "http://" + host + "/img/face/" + faceId + ".png";
    }

    /** GGUserInfo of the user. Billing stand-in: balances 0, no VIP. */
    private JsonObject userInfo(State.User u, String host) {
        JsonObject o = new JsonObject();
        o.addProperty("ggid", u.ggid);
        o.addProperty("balance", u.balance);
        o.addProperty("isVipUser", u.vip ? 1 : 0);
        o.addProperty("chargebalance", u.balance);
        o.addProperty("isauto", 0);
        o.addProperty("giftbalance", 0);
        o.addProperty("isNewUser", u.readMinutes.isEmpty());
        o.addProperty("isBindMobile", u.phone.isEmpty() ? 0 : 1);
        o.addProperty("phone", u.phone);
        o.addProperty("vipTipMsg", u.vip ? "" : "开通会员，全站免费读");
        o.addProperty("nickname", u.nickname);
        o.addProperty("sex", u.sex);
        o.addProperty("loginclass", 1);
        o.addProperty("imgsrc", u.faceid.isEmpty() ? "" : faceUrl(host, u.faceid));
        o.addProperty("hasNewMsgNotify", state.unreadMessages(u) > 0);
        o.addProperty("rechargetip", 0);
        o.addProperty("vipPageUrl", "");
        o.addProperty("vipRedPoint", 0);
        o.addProperty("ggid_code", u.ggid);
        o.add("links", new JsonArray());
        o.addProperty("faceid", u.faceid);
        o.addProperty("status", 1);
        return o;
    }

    /**
     * c=Experience: experienceup (read_duration minutes, bookid) adds reading time now;
     * experiencedown gives today's and all minutes, the books read, the favourite hour, the day the
     * account was made (update_time, yyyyMMdd) and the minutes of each hour h0..h23 over all days.
     */
    private BookServer.Reply experience(String call, Request req) {
        State.User u = state.user(req);
        if (u == null) return RetrofitApi.fail("请先登录");
        if ("Experience/experienceup".equals(call)) {
            state.addReading(u, req.intParam("bookid", 0), req.intParam("read_duration", 0), new Date());
            return RetrofitApi.ok(new JsonPrimitive("ok"));
        }
        if (!"Experience/experiencedown".equals(call)) return BookServer.Reply.notFound(call);
        int[] hours = new int[24];
        int total = 0;
        synchronized (state) {
            for (int[] day : u.readMinutes.values()) {
                for (int h = 0; h < 24; h++) {
                    hours[h] += day[h];
                    total += day[h];
                }
            }
        }
        int[] today = u.readMinutes.get(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        int todayTotal = 0;
        if (today != null) for (int m : today) todayTotal += m;
        int best = 0;
        JsonObject hourData = new JsonObject();
        for (int h = 0; h < 24; h++) {
            hourData.addProperty("h" + h, hours[h]);
            if (hours[h] > hours[best]) best = h;
        }
        JsonObject o = new JsonObject();
        o.addProperty("today_read_time", todayTotal);
        o.addProperty("total_read_time", total);
        o.addProperty("total_read_rook", u.booksRead.size());
        o.addProperty("favorite_read_time", total == 0 ? "" : "您最常在" + best + "点到" + (best + 1) + "点读书");
        o.addProperty("update_time", u.joined);
        o.add("hour_datas", hourData);
        return RetrofitApi.ok(o);
    }
}
