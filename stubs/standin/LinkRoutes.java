// Account-link part of the server stand-in (the SDK's account server is the maker's and
// unreachable here). It works on the accounts of AccountRoutes ({account, token, mobileinfo,
// channel, ...} by accountid) and keeps store "links", channel identity ("<channel>:<user id>",
// e.g. "google:1234" from cpdata's "googleid") -> accountid of that channel user. Linking a guest
// to a channel account marks both: the guest gets "link" (the channel account), the channel
// account "guest"; the session then moves to the channel account.
// A channel account linked to a guest signs in for that guest in both calls below.
// - POST /Wbsrv/AjaxQuickLoginSDK.ashx action=getbindchannel (userid, token): the channel account
//   linked to the guest, and canBind for a guest; other actions go to the handler installed
//   there before (the account routes).
// - POST /DHSDK/Action_UserLogin.ASPX action=oauthbindaccount (accountid, token, cpdata): links the
//   channel account of cpdata to the signed-in guest and answers that account with a new token;
//   -1 not signed in, -2 not a guest, -3 the channel account is linked to another guest, -4 the
//   guest is already linked. Other actions go to the handler installed there before.
// - GET /usercenter/<page>: the user center and agreement pages.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LinkRoutes {

    public static void install() {
        action("/Wbsrv/AjaxQuickLoginSDK.ashx", "getbindchannel", LinkRoutes::linkedInfo);
        action("/DHSDK/Action_UserLogin.ASPX", "oauthbindaccount", LinkRoutes::link);
        ServerStandIn.route("/usercenter/*", req -> new ServerStandIn.Reply(200, "text/html; charset=utf-8",
                "<html><body><h1>" + req.path.substring("/usercenter/".length()) + "</h1></body></html>"));
    }

    /** Routes one action of a path here, the others to the handler the path had. */
    private static void action(String path, String action, ServerStandIn.Handler handler) {
        ServerStandIn.Handler before = ServerStandIn.routes.get(path);
        ServerStandIn.route(path, req -> action.equals(req.params().get("action")) || before == null
                ? handler.handle(req) : before.handle(req));
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> links() {
        return (Map<String, String>) ServerStandIn.store.computeIfAbsent("links", k -> new ConcurrentHashMap<>());
    }

    /** The account of a signed-in session (the guest, for a channel account linked to one), or null. */
    private static JSONObject session(String accountid, String token) {
        JSONObject account = accountid == null ? null : AccountRoutes.accounts().get(accountid);
        account = account != null && account.optString("token").equals(token) ? account : null;
        return account != null && account.has("guest") ? AccountRoutes.accounts().get(account.optString("guest")) : account;
    }

    /** The channel account linked to a guest as a bindChannel entry ({channel, account, accountid}), or null. */
    static JSONObject linkedChannel(JSONObject guest) throws Exception {
        JSONObject channel = guest.has("link") ? AccountRoutes.accounts().get(guest.getString("link")) : null;
        return channel == null ? null : new JSONObject().put("channel", channel.optString("channel"))
                .put("account", channel.optString("account")).put("accountid", guest.getString("link"));
    }

    private static ServerStandIn.Reply linkedInfo(ServerStandIn.Request req) throws Exception {
        Map<String, String> p = req.params();
        JSONObject account = session(p.get("userid"), p.get("token"));
        if (account == null) {
            return ServerStandIn.Reply.json("{\"result\":-1,\"resultInfo\":\"not signed in\"}");
        }
        JSONObject linked = linkedChannel(account);
        return ServerStandIn.Reply.json(new JSONObject().put("result", 1)
                .put("canBind", "guest".equals(account.optString("channel")))
                .put("bindChannel", linked == null ? new JSONArray() : new JSONArray().put(linked)).toString());
    }

    private static synchronized ServerStandIn.Reply link(ServerStandIn.Request req) throws Exception {
        Map<String, String> p = req.params();
        JSONObject guest = session(p.get("accountid"), p.get("token"));
        String guestId = guest == null ? null : guest.optString("accountid");
        String identity = identity(p.get("cpdata"));
        String channelId = identity == null ? null : links().get(identity);
        JSONObject channel = channelId == null ? null : AccountRoutes.accounts().get(channelId);
        int result = guest == null ? -1 : !"guest".equals(guest.optString("channel")) ? -2
                : channel == null ? 0 : channel.has("guest") && !guestId.equals(channel.optString("guest")) ? -3
                : guest.has("link") && !channelId.equals(guest.optString("link")) ? -4 : 1;
        if (result != 1) {
            return ServerStandIn.Reply.json("{\"result\":" + result + "}");
        }
        guest.put("link", channelId);
        channel.put("guest", guestId);
        channel.put("token", UUID.randomUUID().toString().replace("-", ""));
        return ServerStandIn.Reply.json(new JSONObject().put("result", 1).put("uid", channelId).put("uname", channel.optString("account"))
                .put("token", channel.optString("token")).put("memo", "").put("logintype", "LoginType_" + channel.optString("channel"))
                .put("region", "0").put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "")
                .put("userinfo", "{}").toString());
    }

    /** "<channel>:<id>" from the channel login payload, e.g. {"googleid":"12",...} gives "google:12". */
    static String identity(String cpdata) throws Exception {
        if (cpdata == null || !cpdata.startsWith("{")) {
            return null;
        }
        JSONObject json = new JSONObject(cpdata);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.endsWith("id") && key.length() > 2 && !json.optString(key).isEmpty()) {
                return key.substring(0, key.length() - 2) + ":" + json.optString(key);
            }
        }
        return null;
    }
}
