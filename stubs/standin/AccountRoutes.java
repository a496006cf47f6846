// Account part of the server stand-in (the SDK's account server is the maker's and unreachable
// here). Accounts live in store "accounts": accountid -> {account, token, mobileinfo, channel,
// state, code}; a device's guest account is found by its mobileinfo, a channel account by its
// identity in store "links" (see LinkRoutes). state "" is a usable account; "unactivated" needs the
// activation code `code` (result 20), "deleting" waits for its deletion (11035), "deleted" is gone
// (11036). Each sign-in issues a new token; a session checks out only with the latest one.
// - GET  /Wbsrv/AjaxQuickLoginSDK.ashx action=mobileuserlogin: guest sign-in (new device: new account)
// - POST /Wbsrv/AjaxQuickLoginSDK.ashx action=checktoken: saved-session check (-3: token no longer valid)
// - POST /login/check: channel login check of cpdata (a new channel user gets a new account)
// - POST /guest action=cancellogoff: cancels a pending deletion
// - POST /Native/AjaxQuickLoginSDK.ashx action=activateaccount: activation with the account's code
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountRoutes {
    private static final AtomicInteger nextId = new AtomicInteger(100001);

    public static void install() {
        ServerStandIn.route("/Wbsrv/AjaxQuickLoginSDK.ashx", req -> "checktoken".equals(req.params().get("action"))
                ? checkToken(req.params()) : guestSignin(req.params()));
        ServerStandIn.route("/login/check", req -> channelSignin(req.params()));
        ServerStandIn.route("/guest", req -> cancelDeletion(req.params()));
        ServerStandIn.route("/Native/AjaxQuickLoginSDK.ashx", req -> activate(req.params()));
    }

    /** Sets the state of the guest account of the device that signed in last, e.g. "unactivated" with its code. */
    public static void setState(String state, String code) {
        Map<String, String> account = LinkRoutes.accounts().get(String.valueOf(ServerStandIn.store.get("lastGuest")));
        account.put("state", state);
        account.put("code", code);
    }

    private static Map<String, String> create(String name, String channel, String mobileinfo) {
        String id = String.valueOf(nextId.getAndIncrement());
        Map<String, String> account = new ConcurrentHashMap<>();
        account.put("account", name + id);
        account.put("token", "");
        account.put("mobileinfo", mobileinfo);
        account.put("channel", channel);
        account.put("state", "");
        account.put("code", "");
        LinkRoutes.accounts().put(id, account);
        return account;
    }

    private static String idOf(Map<String, String> account) {
        for (Map.Entry<String, Map<String, String>> e : LinkRoutes.accounts().entrySet()) {
            if (e.getValue() == account) return e.getKey();
        }
        return null;
    }

    private static JSONObject session(Map<String, String> account) throws Exception {
        account.put("token", UUID.randomUUID().toString().replace("-", ""));
        return new JSONObject().put("uid", idOf(account)).put("uname", account.get("account")).put("token", account.get("token"))
                .put("sign", "").put("memo", "").put("region", "0").put("logintype", "LoginType_" + account.get("channel"))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("userinfo", "{}");
    }

    private static int stateResult(Map<String, String> account, int ok) {
        switch (account.get("state")) {
            case "unactivated": return 20;
            case "deleting": return 11035;
            case "deleted": return 11036;
            default: return ok;
        }
    }

    private static ServerStandIn.Reply guestSignin(Map<String, String> p) throws Exception {
        String mobileinfo = p.get("mobileinfo");
        Map<String, String> account = null;
        for (Map<String, String> a : LinkRoutes.accounts().values()) {
            if ("guest".equals(a.get("channel")) && a.get("mobileinfo").equals(mobileinfo)) account = a;
        }
        if (account == null) account = create("guest", "guest", mobileinfo);
        String id = idOf(account);
        ServerStandIn.store.put("lastGuest", id);
        JSONObject s = session(account);
        JSONObject data = new JSONObject().put("id", Long.parseLong(id)).put("accountid", id).put("account", account.get("account"))
                .put("accountview", account.get("account")).put("token", s.get("token")).put("mobileinfo", mobileinfo)
                .put("timestamp", Long.parseLong(s.getString("timestamp"))).put("sign", "").put("region", "0").put("userinfo", new JSONObject());
        return ServerStandIn.Reply.json(new JSONObject().put("result", stateResult(account, 1)).put("resultInfo", account.get("state"))
                .put("data", data).put("canBind", true).toString());
    }

    private static ServerStandIn.Reply checkToken(Map<String, String> p) throws Exception {
        Map<String, String> account = LinkRoutes.accounts().get(String.valueOf(p.get("userid")));
        boolean ok = account != null && account.get("token").equals(p.get("token"));
        return ServerStandIn.Reply.json(new JSONObject().put("result", ok ? stateResult(account, 1) : -3).toString());
    }

    private static ServerStandIn.Reply channelSignin(Map<String, String> p) throws Exception {
        String identity = LinkRoutes.identity(p.get("cpdata"));
        if (identity == null) {
            return ServerStandIn.Reply.json("{\"result\":0,\"resultInfo\":\"no channel user in cpdata\"}");
        }
        Map<String, String> account = LinkRoutes.accounts().get(String.valueOf(LinkRoutes.links().get(identity)));
        if (account == null) {
            String channel = identity.substring(0, identity.indexOf(':'));
            account = create(channel, channel, p.get("mobileinfo") == null ? "" : p.get("mobileinfo"));
            LinkRoutes.links().put(identity, idOf(account));
        }
        return ServerStandIn.Reply.json(session(account).put("result", stateResult(account, 1)).toString());
    }

    private static ServerStandIn.Reply cancelDeletion(Map<String, String> p) throws Exception {
        Map<String, String> account = LinkRoutes.accounts().get(String.valueOf(p.get("accountid")));
        if (account == null || !account.get("token").equals(p.get("token")) || !"deleting".equals(account.get("state"))) {
            return ServerStandIn.Reply.json("{\"resultCode\":10001,\"resultInfo\":\"no deletion to cancel\"}");
        }
        account.put("state", "");
        return ServerStandIn.Reply.json("{\"resultCode\":10000}");
    }

    private static ServerStandIn.Reply activate(Map<String, String> p) throws Exception {
        Map<String, String> account = LinkRoutes.accounts().get(String.valueOf(p.get("accountid")));
        if (account == null || !"unactivated".equals(account.get("state")) || !account.get("code").equals(p.get("seq"))) {
            return ServerStandIn.Reply.json("{\"resultCode\":10001,\"resultInfo\":\"wrong activation code\"}");
        }
        account.put("state", "");
        return ServerStandIn.Reply.json("{\"resultCode\":10000}");
    }
}
