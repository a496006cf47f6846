// Guest and channel sign-in part of the server stand-in (the SDK's account server is the maker's
// and unreachable here), on the accounts of AccountRoutes. A device's guest account is found by its
// mobileinfo, a channel user's account by its identity in store "links" (see LinkRoutes); each
// sign-in issues a new token, and a guest linked to a channel account is told to use it (result 5). An account's "state" is "" when usable; "unactivated" needs its
// activation "code" (result 20), "deleting" waits for its deletion (11035), "deleted" is gone (11036).
// - GET  /Wbsrv/AjaxQuickLoginSDK.ashx action=mobileuserlogin: guest sign-in (a new device gets a new account)
// - POST /login/check: channel login check of cpdata (a new channel user gets a new account)
// - POST /guest action=cancellogoff: cancels a pending deletion
// - POST /Native/AjaxQuickLoginSDK.ashx action=activateaccount: activation with the account's code
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public final class GuestRoutes {

    public static void install() {
        AccountRoutes.on("/Wbsrv/AjaxQuickLoginSDK.ashx", "mobileuserlogin", GuestRoutes::guestSignin);
        ServerStandIn.route("/login/check", req -> ServerStandIn.Reply.json(channelSignin(req.params()).toString()));
        AccountRoutes.on("/guest", "cancellogoff", p -> change(p, "deleting", p.get("token").equals(account(p).optString("token"))));
        AccountRoutes.on("/Native/AjaxQuickLoginSDK.ashx", "activateaccount", p -> change(p, "unactivated", p.get("seq").equals(account(p).optString("code"))));
    }

    /** Sets the state of the guest account that signed in last, e.g. "unactivated" with its code. */
    public static void setState(String state, String code) throws Exception {
        AccountRoutes.accounts().get(String.valueOf(ServerStandIn.store.get("lastGuest"))).put("state", state).put("code", code);
    }

    private static JSONObject create(String channel, String mobileinfo) throws Exception {
        String id = String.valueOf(100001 + AccountRoutes.accounts().size());
        JSONObject a = new JSONObject().put("accountid", id).put("account", channel + id).put("channel", channel).put("mobileinfo", mobileinfo);
        AccountRoutes.accounts().put(id, a);
        return a;
    }

    private static int result(JSONObject a) {
        switch (a.optString("state")) {
            case "unactivated": return 20;
            case "deleting": return 11035;
            case "deleted": return 11036;
            default: return 1;
        }
    }

    private static JSONObject guestSignin(Map<String, String> p) throws Exception {
        JSONObject a = AccountRoutes.accounts().values().stream()
                .filter(g -> "guest".equals(g.optString("channel")) && g.optString("mobileinfo").equals(p.get("mobileinfo"))).findFirst().orElse(null);
        if (a == null) a = create("guest", p.get("mobileinfo"));
        ServerStandIn.store.put("lastGuest", a.getString("accountid"));
        JSONObject linked = LinkRoutes.linkedChannel(a);
        JSONObject data = AccountRoutes.session(a).put("id", Long.parseLong(a.getString("accountid"))).put("sign", "").put("region", "0")
                .put("userinfo", new JSONObject());
        return new JSONObject().put("result", linked != null ? 5 : result(a)).put("resultInfo", a.optString("state")).put("data", data)
                .put("canBind", linked == null).put("bindChannel", linked == null ? new JSONArray() : new JSONArray().put(linked));
    }

    private static JSONObject channelSignin(Map<String, String> p) throws Exception {
        String identity = LinkRoutes.identity(p.get("cpdata"));
        if (identity == null) return new JSONObject().put("result", 0).put("resultInfo", "no channel user in cpdata");
        JSONObject a = AccountRoutes.accounts().get(String.valueOf(LinkRoutes.links().get(identity)));
        if (a == null) {
            a = create(identity.substring(0, identity.indexOf(':')), "");
            LinkRoutes.links().put(identity, a.getString("accountid"));
        }
        // a channel user keeps the token it was given: the channel's own calls check it later
        JSONObject s = a.has("token") ? AccountRoutes.view(a) : AccountRoutes.session(a);
        return new JSONObject().put("result", result(a)).put("uid", s.get("accountid")).put("uname", s.get("account")).put("token", s.get("token"))
                .put("timestamp", String.valueOf(s.get("timestamp"))).put("sign", "").put("memo", "").put("region", "0")
                .put("logintype", "LoginType_" + a.optString("channel")).put("userinfo", "{}");
    }

    private static JSONObject account(Map<String, String> p) {
        JSONObject a = AccountRoutes.accounts().get(String.valueOf(p.get("accountid")));
        return a == null ? new JSONObject() : a;
    }

    /** Makes the account usable when it is in state `from` and the request proves it may. */
    private static JSONObject change(Map<String, String> p, String from, boolean allowed) throws Exception {
        JSONObject a = account(p);
        if (!allowed || !from.equals(a.optString("state"))) {
            return new JSONObject().put("resultCode", 10001).put("resultInfo", "not allowed");
        }
        a.put("state", "");
        return new JSONObject().put("resultCode", 10000);
    }
}
