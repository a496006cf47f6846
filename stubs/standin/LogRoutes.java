// Log server part of the server stand-in (the SDK's log and track servers are the maker's and
// unreachable here). It takes the gzip JSON array uploads that the log handlers POST under /log/
// (logUrl /log/error, trackUrl /log/track in assets/dh_config.json), keeps each record by its path
// and prints it; GET /log/config (trackConfig) answers the track config DHTrackAgent fetches: the
// address of this server's own track route.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LogRoutes {
    public static final String TRACK = "/log/track";

    public static void install() {
        ServerStandIn.route("/log/config", req -> ServerStandIn.Reply.json(new JSONObject()
                .put("track", new JSONObject().put("url", "http://" + req.headers.get("Host") + TRACK)).toString()));
        ServerStandIn.route("/log/*", req -> {
            if (!"POST".equals(req.method)) return new ServerStandIn.Reply(405, "application/json", "{\"code\":405}");
            JSONArray array = new JSONArray(req.body);
            for (int i = 0; i < array.length(); i++) {
                records(req.path).add(array.getJSONObject(i));
                ServerStandIn.log.accept("log record at " + req.path + ": " + array.getJSONObject(i));
            }
            return ServerStandIn.Reply.json("{\"code\":0,\"received\":" + array.length() + "}");
        });
    }

    /** The records received at path, in order. */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> records(String path) {
        return (List<JSONObject>) ServerStandIn.store.computeIfAbsent("log:" + path, k -> new CopyOnWriteArrayList<JSONObject>());
    }
}
