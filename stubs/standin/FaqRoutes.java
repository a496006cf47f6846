// Server stand-in routes of the FAQ area (the SDK's web pages, the maker's and unreachable here):
// the FAQ page, built from the player data in its query, and the notice page, which lists the
// notices posted to it (POST title, text) and stored in ServerStandIn.store.
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FaqRoutes {
    public static void install() {
        ServerStandIn.route("/faq/index.html", r -> {
            Map<String, String> p = r.params();
            return page("Customer service", "<p>Player " + esc(p.get("nick")) + ", level " + esc(p.get("level"))
                    + ", role " + esc(p.get("role_id")) + "</p><textarea id=\"question\"></textarea>"
                    + "<input type=\"file\" accept=\"image/*\"><button onclick=\"CDLAndroid.webClose()\">Close</button>");
        });
        ServerStandIn.route("/notice/index.html", r -> {
            @SuppressWarnings("unchecked")
            List<String> notices = (List<String>) ServerStandIn.store.computeIfAbsent("notices", k -> new CopyOnWriteArrayList<String>());
            Map<String, String> p = r.params();
            if (r.method.equals("POST")) notices.add("<h2>" + esc(p.get("title")) + "</h2><p>" + esc(p.get("text")) + "</p>");
            return page("Notice", notices.isEmpty() ? "<p>No notice</p>" : String.join("", notices));
        });
    }

    private static ServerStandIn.Reply page(String title, String body) {
        return new ServerStandIn.Reply(200, "text/html; charset=utf-8", "<html><head><title>" + title
                + "</title><script>var app = JSON.parse(CDLAndroid.getAppConfig());</script></head><body>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
