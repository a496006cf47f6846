// Order part of the server stand-in (the SDK's pay server is the maker's and unreachable here).
// - POST /app_pay/CreateOrder.ashx (newPayurl) creates an order for a pay request: it numbers it
//   (dhorder) and keeps what was asked (user, product, price, currency) as store "order:<dhorder>";
//   the answer is the order (DHTransData) with its orderInfo.
// - POST /app_pay/VerifyOrder.ashx (verifyOrderurl) verifies an order against what it created:
//   the receipt (sdkmemo: the store's purchase JSON and its signature, the SHA-256 the billing
//   stand-in signs with) must be for this order and product; an unknown order or a receipt that
//   doesn't match is refused with result -200. A verified order is marked "verified".
package standin;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class GooglePayRoutes {

    public static void install() {
        ServerStandIn.route("/app_pay/CreateOrder.ashx", req -> {
            Map<String, String> p = req.params();
            int n = ((AtomicInteger) ServerStandIn.store.computeIfAbsent("order:count", k -> new AtomicInteger(1000))).incrementAndGet();
            String dhorder = "DH" + n;
            JSONObject info = new JSONObject().put("result", 0).put("dh_order", dhorder).put("proId", p.get("proId"))
                    .put("price", (int) Float.parseFloat(p.get("price"))).put("currency", p.get("currency"));
            JSONObject order = new JSONObject().put("result", 1).put("dhorder", dhorder).put("userid", p.get("uid"))
                    .put("proid", p.get("proId")).put("price", p.get("price")).put("currency", p.get("currency"))
                    .put("memo", p.get("memo")).put("sdkClientOrder", "C" + n).put("orderInfo", info);
            ServerStandIn.store.put("order:" + dhorder, order);
            return ServerStandIn.Reply.json(order.toString());
        });
        ServerStandIn.route("/app_pay/VerifyOrder.ashx", req -> {
            Map<String, String> p = req.params();
            JSONObject order = (JSONObject) ServerStandIn.store.get("order:" + p.get("dhorder"));
            if (order == null) return refuse("unknown order " + p.get("dhorder"));
            JSONObject memo = new JSONObject(URLDecoder.decode(p.get("sdkmemo"), "UTF-8"));
            String data = memo.optString("signtureData");
            JSONObject purchase = new JSONObject(data);
            String sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")));
            if (!sign.equals(memo.optString("signture")) || !order.getString("dhorder").equals(purchase.optString("obfuscatedProfileId"))
                    || !order.getString("proid").equals(purchase.optString("productId"))) {
                return refuse("receipt does not match order " + p.get("dhorder"));
            }
            order.put("verified", true);
            JSONObject info = order.getJSONObject("orderInfo");
            return ServerStandIn.Reply.json(new JSONObject(info.toString()).put("result", 1).toString());
        });
    }

    private static ServerStandIn.Reply refuse(String msg) throws org.json.JSONException {
        return ServerStandIn.Reply.json(new JSONObject().put("result", -200).put("msg", msg).toString());
    }
}
