// Stand-in for the Facebook SDK's GraphRequest (Facebook's Graph API is a service this machine
// can't reach). It answers "me" and "me/friends" (limit honoured) for the token's person from the
// stand-in's people below, after the caller's turn on the main thread, as the real one does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Unlike the Facebook SDK, this ignores the Bundle parameters and the HTTP method, and
 * setParameters does nothing, so a limit is read only from the graph path. Answers come from the
 * fixed PEOPLE table, not the network. A "me" answer always holds every field, and executeAsync
 * returns nothing rather than the SDK's async task.
 */
public class GraphRequest {
    /** The stand-in's people: id, name, email, gender, and the ids of their friends. */
    static final String[][] PEOPLE = {
            {"10150001", "Ana Li", "ana@example.com", "female", "10150002,10150003"},
            {"10150002", "Ben Ode", "ben@example.com", "male", "10150001"},
            {"10150003", "Cai Rui", "cai@example.com", "male", "10150001"}};
    private final AccessToken token;
    private final String path;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, r -> {
            JSONObject me = null;
            try {
                me = new JSONObject(r.getRawResponse());
            } catch (JSONException e) {
                // not JSON: reported as no object
            }
            callback.onCompleted(me == null || me.has("error") ? null : me, r);
        });
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(answer())));
    }

    private String answer() {
        try {
            String[] me = token == null || token.isExpired() ? null : person(token.userId);
            if (me == null) {
                return new JSONObject().put("error", new JSONObject().put("message", "invalid access token").put("code", 190)).toString();
            }
            String[] parts = path.split("[?&]");
            if (parts[0].equals("me")) {
                return view(me).put("gender", me[3]).put("email", me[2]).put("locale", "en_US")
                        .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.facebook.com/" + me[0] + "/picture"))).toString();
            }
            int limit = Integer.MAX_VALUE;
            for (String p : parts) {
                if (p.startsWith("limit=")) limit = Integer.parseInt(p.substring(6));
            }
            JSONArray data = new JSONArray();
            for (String id : me[4].split(",")) {
                if (data.length() < limit) data.put(view(person(id)));
            }
            return new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] person(String id) {
        return Arrays.stream(PEOPLE).filter(p -> p[0].equals(id)).findFirst().orElse(null);
    }

    private static JSONObject view(String[] person) throws JSONException {
        return new JSONObject().put("id", person[0]).put("name", person[1]);
    }
}
