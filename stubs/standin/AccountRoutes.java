// Server stand-in routes for the SDK's config and account server (the maker's, unreachable here):
// the config the app asks for at start (config, dynamicConfig), the login heartbeat, and the
// account calls of APIHelper (RSA key, sign-in, sign-up, guest link, token checks, security hint,
// invites, Facebook id mappings). Answers come from the request and from ServerStandIn.store: the
// two config objects, the accounts (by account id) and the RSA pair it hands out.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class AccountRoutes {
    /** An account call: the answer to the request's parameters. */
    interface Action {
        JSONObject answer(Map<String, String> p) throws Exception;
    }

    private static final Map<String, Map<String, Action>> actions = new ConcurrentHashMap<>();

    public static void install() {
        // The config held for the app; "{host}" in a value is the host the request was sent to.
        ServerStandIn.store.putIfAbsent("config", json("{'headers':['product_id','from_ch','device_id','language','app_verCode']}"));
        ServerStandIn.store.putIfAbsent("dynamicConfig", json("{'heartbeat':{'interval':1,'acptapi':'http://{host}/heartbeat','gamepart':'1'},"
                + "'dh_client_anti_addiction':{'open':false,'hour':21,'minute':0,'timeZone':'GMT+8'},'do_not_check_permission':'false'}"));
        ServerStandIn.route("/config/*", req -> config(req, "config"));
        ServerStandIn.route("/dynamicConfig", req -> config(req, "dynamicConfig"));
        ServerStandIn.route("/heartbeat", req -> {
            String[] ttl = req.params().getOrDefault("ttl", "").split(",");
            JSONObject a = ttl.length > 3 ? accounts().get(ttl[0]) : null;
            boolean valid = a != null && a.getString("token").equals(ttl[3]);
            return ServerStandIn.Reply.json(new JSONObject().put("code", 0)
                    .put("data", new JSONObject().put("action", valid ? "keep" : "logout")).toString());
        });
        ServerStandIn.route("/Wbsrv/AjaxGetMsg.ashx", req -> {
            RSAPublicKey key = (RSAPublicKey) rsa().getPublic();
            return ServerStandIn.Reply.json(new JSONObject().put("ModulusKey", key.getModulus().toString(16))
                    .put("ExponentKey", key.getPublicExponent().toString(16)).toString());
        });

        String signin = "/Wbsrv/AjaxLoginHandler_v2.ashx", account = "/Wbsrv/AjaxAccount.ashx", quick = "/Wbsrv/AjaxQuickLoginSDK.ashx";
        on(signin, "checklogin", p -> {
            JSONObject a = byName(p.get("username"));
            if (a == null) return fail("no such account");
            return decrypt(p.get("userpwd")).equals(a.optString("pwd")) ? ok(session(a)) : fail("wrong password");
        });
        on(account, "regaccount", p -> register(p.get("accountName"), p.get("accountPwd"), p.get("accountPwdcheck"), p.get("mobileInfo"), false));
        on(account, "regaccountbind", p -> register(p.get("accountName"), p.get("accountPwd"), p.get("accountPwdcheck"), p.get("mobileinfo"), true));
        on(account, "viewsdksafe", p -> {
            JSONObject a = signedIn(p);
            return a == null ? fail("token invalid") : ok(view(a).put("hasPassword", a.has("pwd")));
        });
        Action checkToken = p -> {
            JSONObject a = signedIn(p);
            boolean nameOk = a != null && (!p.containsKey("username") || p.get("username").equals(a.optString("account")));
            return nameOk ? ok(view(a)) : fail("token invalid");
        };
        on(quick, "checktoken", checkToken);
        on(quick, "valitoken", checkToken);
        on(quick, "refreshtoken", p -> {
            JSONObject a = signedIn(p);
            return a == null ? fail("token invalid") : ok(session(a));
        });
        on(quick, "mobileuserbind", p -> {
            // the device's guest account (gameid) hands the device over to an existing account
            JSONObject guest = accounts().get(String.valueOf(p.get("gameid")));
            JSONObject a = byName(p.get("accountid"));
            if (guest == null || !guest.optString("mobileinfo").equals(p.get("mobileinfo"))) return fail("no guest account on this device");
            if (a == null || !a.optString("pwd").equals(p.get("pwd"))) return fail("wrong account or password");
            guest.remove("mobileinfo");
            a.put("mobileinfo", p.get("mobileinfo"));
            return ok(session(a));
        });
        on(quick, "Invitefriend", p -> {
            JSONObject a = signedIn(p);
            if (a == null) return fail("token invalid");
            JSONArray invites = a.optJSONArray("invites") == null ? new JSONArray() : a.getJSONArray("invites");
            invites.put(new JSONObject().put("beInviteId", p.get("beInviteId")).put("channel", p.get("channel"))
                    .put("areaId", p.get("areaId")).put("memo", p.get("memo")));
            a.put("invites", invites);
            return ok(new JSONObject().put("beInviteId", p.get("beInviteId")).put("invites", invites.length()));
        });
        on(quick, "getoauthchannelid", p -> mapIds(p, false));
        on(quick, "getoauthfriendid", p -> mapIds(p, true));
    }

    /** Routes one action (or sign-in "type") of a path; other actions go to the path's earlier handler. */
    static void on(String path, String action, Action a) {
        actions.computeIfAbsent(path, k -> {
            ServerStandIn.Handler before = ServerStandIn.routes.get(path);
            ServerStandIn.route(path, req -> {
                Map<String, String> p = req.params();
                Action mine = actions.get(path).get(String.valueOf(p.getOrDefault("action", p.get("type"))));
                if (mine == null && before != null) return before.handle(req);
                return ServerStandIn.Reply.json((mine == null ? fail("unknown action") : mine.answer(p)).toString());
            });
            return new ConcurrentHashMap<>();
        }).put(action, a);
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static ServerStandIn.Reply config(ServerStandIn.Request req, String name) {
        return ServerStandIn.Reply.json(ServerStandIn.store.get(name).toString().replace("{host}", req.headers.get("Host")));
    }

    @SuppressWarnings("unchecked")
    public static Map<String, JSONObject> accounts() {
        return (Map<String, JSONObject>) ServerStandIn.store.computeIfAbsent("accounts", k -> new ConcurrentHashMap<String, JSONObject>());
    }

    private static JSONObject byName(String name) {
        return accounts().values().stream().filter(a -> a.optString("account").equals(name) && !name.isEmpty()).findFirst().orElse(null);
    }

    /** The account of userid while token is its current one. */
    private static JSONObject signedIn(Map<String, String> p) throws JSONException {
        JSONObject a = accounts().get(String.valueOf(p.get("userid")));
        return a != null && a.getString("token").equals(p.get("token")) ? a : null;
    }

    /** A new account with name and password, or (bind) the device's guest account given them. */
    private static JSONObject register(String name, String pwd, String check, String device, boolean bind) throws Exception {
        if (name == null || name.isEmpty()) return fail("account name is empty");
        if (byName(name) != null) return fail("account name is taken");
        String md5 = decrypt(pwd);
        if (!md5.equals(decrypt(check))) return fail("passwords differ");
        JSONObject a = !bind ? null : accounts().values().stream()
                .filter(g -> g.optString("mobileinfo").equals(device) && !g.has("pwd")).findFirst().orElse(null);
        if (a == null) {
            a = new JSONObject().put("accountid", String.valueOf(100001 + accounts().size())).put("mobileinfo", device);
            accounts().put(a.getString("accountid"), a);
        }
        return ok(session(a.put("account", name).put("pwd", md5)));
    }

    /** Account ids to the ids of channel (a Facebook channel id) linked to them, or back. */
    private static JSONObject mapIds(Map<String, String> p, boolean back) throws JSONException {
        if (signedIn(p) == null) return fail("token invalid");
        JSONObject data = new JSONObject();
        for (String id : p.getOrDefault("friendids", "").replaceAll("[\\[\\]\"]", "").split(",")) {
            for (JSONObject a : accounts().values()) {
                String linked = a.optJSONObject("links") == null ? "" : a.getJSONObject("links").optString(p.get("channel"));
                String from = back ? linked : a.getString("accountid"), to = back ? a.getString("accountid") : linked;
                if (!id.isEmpty() && id.equals(from) && !to.isEmpty()) data.put(id, to);
            }
        }
        return ok(data);
    }

    /** A new token for the account, and its view. */
    static JSONObject session(JSONObject a) throws JSONException {
        a.put("token", UUID.randomUUID().toString().replace("-", "")).put("timestamp", System.currentTimeMillis() / 1000);
        return view(a);
    }

    static JSONObject view(JSONObject a) throws JSONException {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"accountid", "account", "token", "mobileinfo", "timestamp"}) v.put(k, a.opt(k));
        return v.put("accountview", a.optString("account"));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("result", 1).put("resultInfo", "ok").put("data", data);
    }

    private static JSONObject fail(String info) throws JSONException {
        return new JSONObject().put("result", 0).put("resultInfo", info);
    }

    private static KeyPair rsa() {
        return (KeyPair) ServerStandIn.store.computeIfAbsent("rsa", k -> {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024);
                return g.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The text of hex RSA cipher text, decrypted with the private key of the pair handed out. */
    private static String decrypt(String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, rsa().getPrivate());
        return new String(c.doFinal(bytes), "UTF-8");
    }
}
