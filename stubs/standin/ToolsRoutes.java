// Server stand-in routes of the tools channel (the maker's servers and pages, unreachable here):
// - POST /Wbsrv/AjaxQuickLoginSDK.ashx action=exchangetoken (userid, token, target_appid): a web
//   token for the signed-in account, kept on the account ("webToken")
// - GET  /tools/questionnaire.html: the survey page of survey_id for the player named in its query,
//   while userid/token is the account's web token
// - GET  /tools/destroyAccount.html: the deletion page; its links navigate to the result URL
//   (mod=destroyAccountResult&ret=0 deletes the account when that URL is served, ret=1 keeps it)
// - POST /api/YDun/Validate (JSON validate): each captcha token passes once
// - POST /Native/AjaxBindUserPhone.ashx action=sendcode|bind|querybind: a 6-digit code per account
//   and mobile (printed, as the SMS it stands for), binding with it, the bound mobile
// - POST /tools/mediaUploadPay (JSON money, accountId): the amount to report, up to a per-account
//   total ("mediaUploadCap" in the store, yuan)
package standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ToolsRoutes {
    private static final Set<String> captchas = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();

    public static void install() {
        AccountRoutes.on("/Wbsrv/AjaxQuickLoginSDK.ashx", "exchangetoken", p -> {
            JSONObject a = account(p.get("userid"), p.get("token"), "token");
            if (a == null) return new JSONObject().put("result", 0).put("resultInfo", "token invalid");
            a.put("webToken", UUID.randomUUID().toString().replace("-", ""));
            return new JSONObject().put("result", 1).put("data", new JSONObject().put("token", a.get("webToken"))
                    .put("timestamp", System.currentTimeMillis() / 1000).put("target_appid", p.getOrDefault("target_appid", "")));
        });
        ServerStandIn.route("/tools/questionnaire.html", r -> {
            Map<String, String> p = r.params();
            if (account(p.get("userid"), p.get("token"), "webToken") == null) return page("Survey", "<p>Please sign in again</p>");
            return page("Survey " + esc(p.get("survey_id")), "<p>" + esc(p.get("nick")) + " (role " + esc(p.get("role_id")) + ", level "
                    + esc(p.get("level")) + ", area " + esc(p.get("area_id")) + ", server " + esc(p.get("server_id")) + ")</p>"
                    + "<script>var me = JSON.parse(CDLAndroid.findSigninInfo());</script><a id=\"close\" href=\"javascript:CDLAndroid.webClose()\">Close</a>");
        });
        ServerStandIn.route("/tools/destroyAccount.html", r -> {
            Map<String, String> p = r.params();
            String id = p.get("userid"), result = "destroyAccount.html?mod=destroyAccountResult&userid=" + id + "&token=" + p.get("token") + "&ret=";
            JSONObject a = account(id, p.get("token"), "webToken");
            if ("destroyAccountResult".equals(p.get("mod"))) {
                if (a != null && "0".equals(p.get("ret"))) AccountRoutes.accounts().remove(id);
                return page("Account", a != null && "0".equals(p.get("ret")) ? "<p>Account " + esc(id) + " deleted</p>" : "<p>Account kept</p>");
            }
            if (a == null) return page("Delete account", "<p>Please sign in again</p><a id=\"back\" href=\"" + result + "2\">Back</a>");
            return page("Delete account", "<p>Delete account " + esc(id) + "?</p><a id=\"confirm\" href=\"" + result + "0\">Delete</a>"
                    + "<a id=\"cancel\" href=\"" + result + "1\">Keep</a>");
        });
        ServerStandIn.route("/api/YDun/Validate", r -> {
            String token = new JSONObject(r.body).optString("validate");
            return ServerStandIn.Reply.json(new JSONObject().put("resultCode", !token.isEmpty() && captchas.add(token) ? 10000 : 11001).toString());
        });
        ServerStandIn.route("/Native/AjaxBindUserPhone.ashx", r -> {
            Map<String, String> p = r.params();
            JSONObject a = account(p.get("accountid"), p.get("token"), "token"), reply = new JSONObject();
            String key = p.get("accountid") + "/" + p.get("mobile");
            if (a == null) return ServerStandIn.Reply.json(reply.put("resultCode", 11000).put("resultInfo", "token invalid").toString());
            switch (String.valueOf(p.get("action"))) {
                case "sendcode":
                    if (!String.valueOf(p.get("mobile")).matches("1[3-9]\\d{9}")) return ServerStandIn.Reply.json(reply.put("resultCode", 11022).put("resultInfo", "bad mobile").toString());
                    codes.put(key, String.format("%06d", new Random().nextInt(1000000)));
                    ServerStandIn.log.accept("sms to " + p.get("mobile") + ": code " + codes.get(key));
                    return ServerStandIn.Reply.json(reply.put("resultCode", 10000).put("resultInfo", "sent").toString());
                case "bind":
                    if (p.get("code") == null || !p.get("code").equals(codes.get(key))) return ServerStandIn.Reply.json(reply.put("resultCode", 11025).put("resultInfo", "wrong code").toString());
                    codes.remove(key);
                    a.put("mobile", p.get("mobile")).put("mobileRole", p.getOrDefault("connectrole", ""));
                    return ServerStandIn.Reply.json(reply.put("resultCode", 10000).put("resultInfo", "bound").put("datum", p.get("mobile")).toString());
                default:
                    return ServerStandIn.Reply.json((a.has("mobile") ? reply.put("resultCode", 10000).put("datum", a.get("mobile"))
                            : reply.put("resultCode", 11052)).put("resultInfo", a.has("mobile") ? "bound" : "not bound").toString());
            }
        });
        ServerStandIn.store.putIfAbsent("mediaUploadCap", 100.0);
        ServerStandIn.route("/tools/mediaUploadPay", r -> {
            JSONObject p = new JSONObject(r.body);
            @SuppressWarnings("unchecked")
            Map<String, Double> totals = (Map<String, Double>) ServerStandIn.store.computeIfAbsent("mediaUploadTotals", k -> new ConcurrentHashMap<String, Double>());
            double before = totals.getOrDefault(p.optString("accountId"), 0.0);
            double value = Math.max(0, Math.min(p.optDouble("money", 0), (Double) ServerStandIn.store.get("mediaUploadCap") - before));
            totals.put(p.optString("accountId"), before + value);
            return ServerStandIn.Reply.json(new JSONObject().put("data", value).toString());
        });
    }

    /** The account of id while the given field (token or webToken) matches. */
    private static JSONObject account(String id, String token, String field) {
        JSONObject a = AccountRoutes.accounts().get(String.valueOf(id));
        return a != null && token != null && token.equals(a.optString(field)) ? a : null;
    }

    private static ServerStandIn.Reply page(String title, String body) {
        return new ServerStandIn.Reply(200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
