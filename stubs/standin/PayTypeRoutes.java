// Pay-type and web pay part of the server stand-in (the SDK's pay server is the maker's and
// unreachable here).
// - POST /app_pay/OverseaPayAction.ashx (payHost + path, DHUrl.getOverseaPayUrl) answers the pay
//   types this server is set up with for the purchase's currency: store "payTypes:<currency>",
//   else "payTypes:*", a list "name:typeId,..." (may be empty; typeId 0 = the SDK union of that
//   name, 1 = a web type whose link is this server's web pay page). install() sets one native type
//   for every currency, Google plus a web type for VND and none for EUR (the SDK's union pays).
// - GET /app_pay/WebPay.aspx is that page: it shows the purchase it is given, numbers an order and
//   links to /app_pay/GamePayCallback.aspx with the order and its result, "unpaid" unless a test
//   put store "webPay:paid" = true (no payment can be made here); its buttons call the page's
//   CDLAndroid bridge.
// - GET /app_pay/icon/<name> is the chooser's icon of a type: a solid square, colour from the name.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayTypeRoutes {
    public static final String PAGE = "/app_pay/WebPay.aspx";

    public static void install() {
        ServerStandIn.store.putIfAbsent("payTypes:*", "google:0");
        ServerStandIn.store.putIfAbsent("payTypes:VND", "google:0,card:1");
        ServerStandIn.store.putIfAbsent("payTypes:EUR", "");
        ServerStandIn.route("/app_pay/OverseaPayAction.ashx", req -> {
            Map<String, String> p = req.params();
            String base = "http://" + req.headers.get("Host");
            Object setup = ServerStandIn.store.getOrDefault("payTypes:" + p.get("currency"), ServerStandIn.store.get("payTypes:*"));
            JSONArray list = new JSONArray();
            for (String type : String.valueOf(setup).split(",")) {
                if (type.isEmpty()) continue;
                String[] t = type.split(":");
                JSONObject item = new JSONObject().put("payName", t[0]).put("typeId", Integer.parseInt(t[1]))
                        .put("sort", list.length()).put("icon", base + "/app_pay/icon/" + t[0])
                        .put("remark", p.get("price") + " " + p.get("currency"));
                list.put(t[1].equals("0") ? item : item.put("linkUrl", base + PAGE + "?payName=" + t[0]));
            }
            return ServerStandIn.Reply.json(new JSONObject().put("payList", list).put("dhPoint", 0).toString());
        });
        ServerStandIn.route(PAGE, req -> {
            Map<String, String> p = req.params();
            int order = ((AtomicInteger) ServerStandIn.store.computeIfAbsent("webPay:orders", k -> new AtomicInteger())).incrementAndGet();
            String result = Boolean.TRUE.equals(ServerStandIn.store.get("webPay:paid")) ? "success" : "unpaid";
            return new ServerStandIn.Reply(200, "text/html; charset=utf-8", "<html><body><p>" + p.get("payName") + ": "
                    + p.get("proId") + ", " + p.get("price") + " " + p.get("currency") + "</p>"
                    + "<a id=\"pay\" href=\"/app_pay/GamePayCallback.aspx?orderId=" + order + "&result=" + result + "\">Pay</a>"
                    + "<button onclick=\"CDLAndroid.onBack()\">Back</button>"
                    + "<button onclick=\"CDLAndroid.webClose()\">Close</button></body></html>");
        });
        ServerStandIn.route("/app_pay/icon/*", req -> new ServerStandIn.Reply(200, "image/bmp", icon(req.path.hashCode())));
    }

    /** A 4x4 24-bit BMP of one colour; every byte stays below 0x80, since a reply is text. */
    static String icon(int hash) {
        StringBuilder s = new StringBuilder("BM");
        for (int v : new int[] {102, 0, 54, 40, 4, 4, 0x180001, 0, 48, 0, 0, 0, 0}) {
            for (int i = 0; i < 4; i++) s.append((char) (v >> 8 * i & 0xff));
        }
        for (int i = 0; i < 16; i++) {
            s.append((char) (0x40 | hash & 0x3f)).append((char) (0x40 | hash >> 6 & 0x3f)).append((char) (0x40 | hash >> 12 & 0x3f));
        }
        return s.toString();
    }
}
