/*
 * Sends asynchronous HTTP GET, form POST and JSON POST requests through OkHttp and reports each
 * outcome to a DHHttpCallBack. The public overloads fill in defaults and reach one full sender per
 * request kind. That sender checks the url and the network, builds a fresh client that shares the
 * static per-host cookie jar, adds headers and enqueues the call. A non-2xx code or an I/O error
 * goes to handleRetryOnFailure, which calls the same sender again with a lower retry count, then
 * once with a spare host read from CacheManager, and finally reports failure. Successful bodies
 * are read as UTF-8 text and delivered on the UI thread when the context is an Activity.
 */
package com.dh.framework.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.WebSettings;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieStore;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHHttpUtils {
    protected static final String DEFAULT_CHARSET = null;
    /**
     * Number of extra sends to the same url after the first attempt fails; with 1, a request is
     * tried once more before the spare host is looked up.
     */
    protected static final int DEFAULT_RETRIES = 1;
    /**
     * Connect timeout in seconds, used whenever a caller passes 0 and when refreshTimeout replaces
     * a 7 before a retry.
     */
    protected static final int DEFAULT_SINGLE_TRY_TIMEOUT = 10;

    /**
     * Tags handed to handleRetryOnFailure so it calls the sender that matches the failed request
     * again: get, post or postJson.
     */
    private static final int REQUEST_TYPE_GET = 1;
    private static final int REQUEST_TYPE_POST_FORM = 2;
    private static final int REQUEST_TYPE_POST_JSON = 3;

    /**
     * Cookies keyed by host name only, so every path and port on one host shares a single list.
     */
    private static HashMap<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();
    /**
     * Every client in this class is built with this jar; because each request builds its own
     * OkHttpClient, this shared jar is what carries cookies from one request to the next.
     */
    private static CookieJar cookieJar = new CookieJar() {

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Replaces the host's whole list with the cookies from this response rather than
            // merging them, so a response that sets one cookie drops those stored earlier for that
            // host.
            Log.d("cookie save host:" + url);
            cookieStore.put(url.host(), cookies);

        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // Returns an empty list, not null, for a host with nothing stored.
            List<Cookie> cookies = cookieStore.get(url.host());
            return cookies != null ? cookies : new ArrayList<Cookie>();
        }
    };

    /**
     * Wrapper overloads like this one fill in the default timeout, retries, charset and cookie
     * store, then return null at once; the result comes only through the callback.
     */
    public static <T> HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callback) {
        get(context, url, params, callback, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET, null);
        return null;
    }

    public static <T> HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callback, int timeout) {
        get(context, url, params, callback, timeout, DEFAULT_RETRIES, DEFAULT_CHARSET, null);
        return null;
    }

    public static <T> HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callback, int timeout, int retry) {
        get(context, url, params, callback, timeout, retry, DEFAULT_CHARSET, null);
        return null;
    }

    public static <T> HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callback, CookieStore cookieStore) {
        get(context, url, params, callback, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
        return null;
    }

    public static <T> HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callback, int timeout, CookieStore cookieStore) {
        get(context, url, params, callback, timeout, DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
        return null;
    }

    public static <T> HttpClient get(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callback, int timeout, int retry, String charset) {
        get(context, url, params, callback, timeout, retry, charset, null);
        return null;
    }

    /**
     * Full GET sender. Failures found before sending call onFailure on the caller's thread, with
     * code 0 for an empty or malformed url and -1 (through isNetValid) for no network; later
     * outcomes arrive on an OkHttp thread or the UI thread.
     */
    public static <T> void get(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout, final int retry, final String charset, final CookieStore cookieStore) {
        // Retries come back through this method, so a spare url is checked against
        // Patterns.WEB_URL as well.
        if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url).matches()) {
            callback.onFailure(null, 0, "url is null " + url);
            return;
        }

        if (!isNetValid(context, callback)) {
            return;
        }

        StringBuilder urlStr = new StringBuilder();

        // append SDK version parameters
        String appendUrl = url + (url.contains("?") ? ("&dhunion_version=2.64&dhfre_v=1.8.7.2") : ("?dhunion_version=2.64&dhfre_version=1.8.7.2"));

        // The version pair joins an existing query with '&' or starts one with '?', so a query
        // always exists and each parameter below can be added with '&'.
        urlStr.append(appendUrl);

        // 拼接参数 (each value URL-encoded, so "&", "=" or a blank in it stays in that value)

        if (params != null && params.keySet().size() > 0) {
            Set<String> keys = params.keySet();

            // Parameters go out in the map's iteration order, which ConcurrentHashMap doesn't fix;
            // only the values are encoded, not the keys.
            for (String key : keys) {
                urlStr.append("&");
                urlStr.append(key);
                urlStr.append("=");
                urlStr.append(Uri.encode(params.get(key)));
            }
        }

        // Logs the caller's url and the unencoded parameter string, not the final request url.
        Log.d("get url: " + url + ", params: " + toString(params));
        OkHttpClient client = null;
        // The https and plain branches build the same settings, only in a different order: the
        // shared cookie jar, a connect timeout of timeout seconds (10 when timeout is 0), and the
        // custom resolver only when useAliDNS allows it.
        if (urlStr.toString().startsWith("https")) {
            if (useAliDNS()) {
                client = new OkHttpClient.Builder()
                        .dns(DhHttpDns.getInstance(urlStr.toString()))
                        .cookieJar(cookieJar)
                        .connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
                        .build();
            } else {
                client = new OkHttpClient.Builder()
                        .cookieJar(cookieJar)
                        .connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
                        .build();
            }
        } else {
            if (useAliDNS()) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
                        .cookieJar(cookieJar)
                        .dns(DhHttpDns.getInstance(urlStr.toString()))
                        .build();
            } else {
                client = new OkHttpClient.Builder()
                        .connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
                        .cookieJar(cookieJar)
                        .build();
            }
        }

        // Headers come from addHeader, which reads only the channel entry of params; the full
        // parameter set travels in the url.
        Request request = new Request.Builder()
                .get()
                .url(urlStr.toString())
                .headers(addHeader(context, params))
                .build();
        // Taken just before enqueue, so the measured time covers queueing, connecting and waiting
        // for the response headers; onResponse runs before the body is read, so reading the body
        // is not counted.
        final long readyRequest = System.currentTimeMillis();
        // Both handlers run on an OkHttp dispatcher thread, and each attempt reports its own
        // duration to setRequestTime and addRequestTaken before anything else is decided.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                long finishRequest = System.currentTimeMillis();
                long requestTaken = finishRequest - readyRequest;
                callback.setRequestTime(requestTaken);
                // The caller's url is what gets recorded, without the appended version pair and
                // parameters.
                addRequestTaken(url, requestTaken);
                // The resulting text is what isFiltered matches against before the failure is
                // logged.
                String trackHttpFailMsg = "url:" + url + "," + "IOException";
                if (e != null) {
                    trackHttpFailMsg = "url:" + url + "," + e.toString();
                }
                handleRetryOnFailure(context, url, params, callback, timeout, retry, charset, cookieStore, trackHttpFailMsg, REQUEST_TYPE_GET);
            }

            @Override
            public void onResponse(Call call, Response response) {
                long finishRequest = System.currentTimeMillis();
                long requestTaken = finishRequest - readyRequest;
                callback.setRequestTime(requestTaken);
                addRequestTaken(url, requestTaken);
                int code = response.code();
                // Only 2xx counts as success; any other code, 4xx included, takes the retry path
                // just like an I/O error, so a 404 is resent as a timeout would be.
                if (code >= 200 && code < 300) {
                    handlerResponse(context, callback, response);
                    return;
                }
                String trackHttpFailMsg = "url:" + url + " ,code: " + code;
                handleRetryOnFailure(context, url, params, callback, timeout, retry, charset, cookieStore, trackHttpFailMsg, REQUEST_TYPE_GET);
            }
        });
    }

    /**
     * Only a 7 is changed, to 10; any other value, 0 included, passes through, and the sender maps
     * 0 to 10 itself. Example: a call made with timeout 7 retries with 10, while one made with 15
     * keeps 15.
     */
    private static int refreshTimeout(int curTimeout) {
        if (curTimeout == 7) {
            return DEFAULT_SINGLE_TRY_TIMEOUT;
        }
        return curTimeout;
    }

    // retries the same url while retries remain, then once with a configured spare host
    private static <T> void handleRetryOnFailure(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callback, int timeout, int retry, String charset, CookieStore cookieStore, String trackHttpFailMsg, int requestType) {
        // Each failed attempt is logged before the retry decision, so one request with default
        // settings can log up to three failures.
        trackHttpFail(trackHttpFailMsg);
        timeout = refreshTimeout(timeout);
        boolean needRetry = false;
        int newRetry = 0;
        String tryUrl = url;
        // A positive retry count resends to the same URL with one fewer retry, and a negative
        // count goes straight to failure. For GET the caller's url is passed back, so the SDK
        // version and query parameters are appended afresh rather than doubled. The spare host
        // gets one try (count -1), so two hosts that are each other's spare don't loop.
        if (retry > 0) {
            newRetry = retry - 1;
            callback.onRetry(retry);
            needRetry = true;
        } else if (retry == 0) {
            // switchSpareUrl also starts the MTR probe for the host as a side effect, whether or
            // not a spare is found.
            String newUrl = switchSpareUrl(context, url);
            if (!TextUtils.isEmpty(newUrl)) {
                callback.onRetry(0);
                needRetry = true;
                tryUrl = newUrl;
                newRetry = -1;
            }
        }
        // With the default retry of 1, the first failure calls onRetry(1) and resends with 0. The
        // second failure looks up a spare and, if one exists, calls onRetry(0) and sends there
        // with -1. A third failure, or a missing spare, ends in handlerResponseFail with code 1.
        if (needRetry) {
            // The retry goes back into the full sender, so the checks, a new client and a new
            // timing start all happen again; if the network is lost by then, the request ends with
            // isNetValid's -1 failure instead of code 1.
            switch (requestType) {
                case REQUEST_TYPE_GET:
                    get(context, tryUrl, params, callback, timeout, newRetry, charset, cookieStore);
                    break;
                case REQUEST_TYPE_POST_FORM:
                    post(context, tryUrl, params, callback, timeout, newRetry, charset);
                    break;
                case REQUEST_TYPE_POST_JSON:
                    postJson(context, tryUrl, params, callback, timeout, newRetry, charset);
                    break;
                default:
                    break;
            }
        } else {
            // Reports the original url together with the last attempt's message, always with code
            // 1 and a null exception.
            handlerResponseFail(context, callback, null, "url:" + url + " fail :" + trackHttpFailMsg);
        }
    }

    public static <T> HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callback) {
        post(context, url, params, callback, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET);
        return null;
    }

    /**
     * JSON POST with the default 10-second connect timeout and one retry; returns null, and the
     * result arrives through the callback.
     */
    public static <T> HttpClient postJson(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callback) {
        postJson(context, url, params, callback, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET);
        return null;
    }

    /**
     * Full JSON sender. Unlike get, it uses the url as given, with nothing appended, and turns
     * params into the request body.
     */
    public static <T> void postJson(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout, final int retry, final String charset) {
        if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url).matches()) {
            callback.onFailure(null, 0, "url is null " + url);
            return;
        }

        if (!isNetValid(context, callback)) {
            return;
        }

        OkHttpClient client = null;
        if (url.startsWith("https")) {
            if (useAliDNS()) {
                client = new OkHttpClient.Builder()
                        .cookieJar(cookieJar)
                        .dns(DhHttpDns.getInstance(url))
                        .connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
                        .build();
            } else {
                client = new OkHttpClient.Builder()
                        .cookieJar(cookieJar)
                        .connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
                        .build();
            }
        } else {
            if (useAliDNS()) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
                        .cookieJar(cookieJar)
                        .dns(DhHttpDns.getInstance(url))
                        .build();
            } else {
                client = new OkHttpClient.Builder()
                        .connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
                        .cookieJar(cookieJar)
                        .build();
            }
        }

        Log.d("post url: " + url + ", params: " + toString(params));

        // Each parameter becomes a string member of one flat JSON object, and a null params map
        // gives the body {}. A put that throws is logged, and only that key is left out.
        JSONObject json = new JSONObject();
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                try {
                    json.put(key, params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Always sent as application/json with UTF-8, whatever charset the caller passed.
        RequestBody realBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json.toString());

        Request request =
                new Request
                        .Builder()
                        .url(url)
                        .headers(addHeader(context, params))
                        .post(realBody)
                        .build();

        final long readyRequest = System.currentTimeMillis();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        long finishRequest = System.currentTimeMillis();
                        long requestTaken = finishRequest - readyRequest;
                        callback.setRequestTime(requestTaken);
                        addRequestTaken(url, requestTaken);
                        String trackHttpFailMsg = "url:" + url + "," + "IOException";
                        if (e != null) {
                            trackHttpFailMsg = "url:" + url + "," + e.toString();
                        }
                        // Retries go back through postJson, so the body is rebuilt from the same
                        // params map.
                        handleRetryOnFailure(context, url, params, callback, timeout, retry, charset, null, trackHttpFailMsg, REQUEST_TYPE_POST_JSON);

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        long finishRequest = System.currentTimeMillis();
                        long requestTaken = finishRequest - readyRequest;
                        callback.setRequestTime(requestTaken);
                        addRequestTaken(url, requestTaken);
                        int code = response.code();
                        if (code >= 200 && code < 300) {
                            handlerResponse(context, callback, response);
                            return;
                        }
                        String trackHttpFailMsg = "url:" + url + " ,code: " + code;
                        handleRetryOnFailure(context, url, params, callback, timeout, retry, charset, null, trackHttpFailMsg, REQUEST_TYPE_POST_JSON);

                    }
                });
    }


    public static <T> HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callback, int timeout) {
        post(context, url, params, callback, timeout, DEFAULT_RETRIES, DEFAULT_CHARSET);
        return null;
    }

    public static <T> HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callback, int timeout, int retry) {
        post(context, url, params, callback, timeout, retry, DEFAULT_CHARSET);
        return null;
    }

    public static <T> HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callback, CookieStore cookieStore) {
        post(context, url, params, callback, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
        return null;
    }

    public static <T> HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callback, int timeout, CookieStore cookieStore) {
        post(context, url, params, callback, timeout, DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
        return null;
    }

    public static <T> HttpClient post(Context context, String url, ConcurrentHashMap<String, String> params, DHHttpCallBack<T> callback, int timeout, int retry, String charset) {
        post(context, url, params, callback, timeout, retry, charset, null);
        return null;
    }

    /**
     * Full form sender, with the same checks, client settings, timing and retry path as get, but
     * the url is used as given and params go in a form-encoded body instead of the query string.
     */
    public static <T> void post(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout, final int retry, final String charset, final CookieStore cookieStore) {
        if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url).matches()) {
            callback.onFailure(null, 0, "url is null " + url);
            return;
        }

        if (!isNetValid(context, callback)) {
            return;
        }

        OkHttpClient client = null;
        if (url.startsWith("https")) {
            if (useAliDNS()) {
                client = new OkHttpClient.Builder()
                        .dns(DhHttpDns.getInstance(url))
                        .cookieJar(cookieJar)
                        .connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
                        .build();
            } else {
                client = new OkHttpClient.Builder()
                        .cookieJar(cookieJar)
                        .connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
                        .build();
            }
        } else {
            if (useAliDNS()) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
                        .cookieJar(cookieJar)
                        .dns(DhHttpDns.getInstance(url))
                        .build();
            } else {
                client = new OkHttpClient.Builder()
                        .connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
                        .cookieJar(cookieJar)
                        .build();
            }
        }

        Log.d("post url: " + url + ", params: " + toString(params));


        // Starts as an empty form, so a null params map still sends a POST with an empty body; it
        // is replaced when params exist.
        RequestBody realBody = new FormBody.Builder().build();
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                // A null value is sent as an empty field, so every key in the map appears in the
                // body.
                builder.add(key, params.get(key) == null ? "" : params.get(key));
            }
            realBody = builder.build();
        }

        Request request =
                new Request
                        .Builder()
                        .url(url)
                        .headers(addHeader(context, params))
                        .post(realBody)
                        .build();

        final long readyRequest = System.currentTimeMillis();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        long finishRequest = System.currentTimeMillis();
                        long requestTaken = finishRequest - readyRequest;
                        callback.setRequestTime(requestTaken);
                        addRequestTaken(url, requestTaken);
                        String trackHttpFailMsg = "url:" + url + "," + "IOException";
                        if (e != null) {
                            trackHttpFailMsg = "url:" + url + "," + e.toString();
                        }
                        handleRetryOnFailure(context, url, params, callback, timeout, retry, charset, null, trackHttpFailMsg, REQUEST_TYPE_POST_FORM);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        long finishRequest = System.currentTimeMillis();
                        long requestTaken = finishRequest - readyRequest;
                        callback.setRequestTime(requestTaken);
                        addRequestTaken(url, requestTaken);
                        int code = response.code();
                        if (code >= 200 && code < 300) {
                            handlerResponse(context, callback, response);
                            return;
                        }
                        String trackHttpFailMsg = "url:" + url + " ,code: " + code;
                        handleRetryOnFailure(context, url, params, callback, timeout, retry, charset, null, trackHttpFailMsg, REQUEST_TYPE_POST_FORM);
                    }
                });
    }

    /**
     * Returns true when context is null, skipping the check. Otherwise it returns false when
     * DHDeviceUtils reports no connection, after calling onFailure with -1 and logging the error,
     * both only when a callback was given.
     */
    public static <T> boolean isNetValid(Context context, DHHttpCallBack<T> callback) {
        // 检测网络是否可用
        boolean isOk = true;
        if (context != null) {
            if (!DHDeviceUtils.isNetConnected(context)) {
                if (callback != null) {
                    callback.onFailure(null, -1, "device has no active network");
                    DHLogger.e("000000::SDK_CLIENT_NETWORK_ERR", "401", DHLogJson.Json().log("device has no active network").toJson());
                }
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * Builds the headers for all three senders. These are the escaped User-Agent and channel_id
     * from the channel entry of params (empty when params is null or has no channel). After them
     * comes one header for each name in the DHAndroidUtils.headers() list whose value from
     * DHAndroidUtils.tool is not empty.
     */
    private static Headers addHeader(Context context, ConcurrentHashMap<String, String> params) {
        Headers.Builder hBuilder = new Headers.Builder();
        hBuilder.add("User-Agent", getUserAgent(context));
        hBuilder.add("channel_id", params == null ? "" : (params.containsKey("channel") ? params.get("channel") : ""));

        JSONArray list = DHAndroidUtils.headers();
        if (list != null && list.length() > 0) {
            for (int i = 0; i < list.length(); i++) {
                try {
                    String key = list.getString(i);
                    String value = DHAndroidUtils.tool(context, key);
                    // Empty values are skipped, and a JSONException on one list entry is logged
                    // while the loop moves on to the next name.
                    if(!TextUtils.isEmpty(value)){
                        hBuilder.add(list.getString(i), DHAndroidUtils.tool(context, key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return hBuilder.build();
    }

    /**
     * Final failure delivery: posts onFailure with code 1 to the UI thread when context is an
     * Activity, and otherwise calls it on the current thread, which after a failed request is an
     * OkHttp thread.
     */
    private static <T> void handlerResponseFail(Context context, final DHHttpCallBack<T> callback, final IOException e, final String content) {
        if (context != null && context instanceof Activity) {
            Activity act = (Activity) context;

            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(e, 1, content);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailure(e, 1, content);
            }
        }
    }

    /**
     * Reads the whole body into memory in 1 KB chunks and decodes it as UTF-8, ignoring any
     * charset in the response's Content-Type. result is set only at end of stream, so if a read
     * throws, the bytes read so far are dropped and the initial empty result goes to the callback.
     */
    private static <T> void handlerResponse(Context context, final DHHttpCallBack<T> callback, Response response) {
        String result = "";
        byte[] buffer = new byte[1024];
        InputStream input = response.body().byteStream();
        ByteArrayOutputStream bodyBytes = new ByteArrayOutputStream();
        int count = 0;
        try {
            while (true) {
                count = input.read(buffer);
                if (count == -1) {
                    result = bodyBytes.toString("UTF-8");
                    break;
                }
                bodyBytes.write(buffer, 0, count);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        final String fresult = result;
        final int code = response.code();

        // Like handlerResponseFail, this switches to the UI thread only for an Activity context;
        // with any other context the callback runs on OkHttp's thread.
        if (context != null && context instanceof Activity) {
            Activity act = (Activity) context;

            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        if (code >= 200 && code < 300) {
                            // The body text is cast to T without a check, so the callback's type
                            // parameter must accept a String, or a ClassCastException is thrown
                            // where the value is used.
                            callback.onSuccess((T) fresult);
                        } else {
                            callback.onFailure(null, 1, fresult);
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                if (code >= 200 && code < 300) {
                    callback.onSuccess((T) fresult);
                } else {
                    callback.onFailure(null, 1, fresult);
                }
            }
        }
    }


    /**
     * Logs an HTTP failure message through DHLogger unless isFiltered matches it.
     */
    private static void trackHttpFail(String str) {
        if (!isFiltered(str)) {
            DHLogger.e("000000::SDK_CLIENT_HTTP_ERR", "401", DHLogJson.Json().log(str).toJson());
        }
    }

    /**
     * Reads a cached JSON object under httpERRTrack and returns true when str contains any entry
     * of its filter array. Example: with filter ["SocketTimeoutException"], the message
     * "url:…,java.net.SocketTimeoutException: timeout" is filtered and not logged. No config, no
     * filter array or malformed JSON all give false, so the message is logged.
     */
    public static boolean isFiltered(String str) {
        boolean result = false;
        if (TextUtils.isEmpty(CacheManager.getString("httpERRTrack"))) {
            Log.i("未配置httpERRTrack");
        } else {
            try {
                JSONObject obj = new JSONObject(CacheManager.getString("httpERRTrack"));
                JSONArray arr = obj.optJSONArray("filter");
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    Log.d(arr.getString(i));
                    if (str.contains(arr.getString(i))) {
                        result = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Joins entries as key=value with '&', with values unencoded, for log lines only; null params
     * give an empty string. Example: {a=1, b=x y} gives a=1&b=x y or b=x y&a=1, depending on map
     * order.
     */
    public static String toString(ConcurrentHashMap<String, String> params) {
        StringBuilder result = new StringBuilder();
        if (params != null) {
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(entry.getKey());
                result.append("=");
                result.append(entry.getValue());

            }
        }

        return result.toString();
    }

    /**
     * Uses the WebView default user agent on API 17 and above, and falls back to the http.agent
     * system property if that call throws or on older versions.
     */
    @SuppressLint("NewApi")
    private static String getUserAgent(Context context) {
        String userAgent = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        // OkHttp rejects header values that hold most control characters or any character from
        // 0x7F up, so every character in those ranges is written as a backslash-u escape with four
        // hex digits. Example: é (0xE9) becomes backslash-u followed by 00e9.
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the url with its host swapped for the spare host set in the cached sparehosts JSON
     * object, or an empty string when the url or host is empty or no spare is set. Example: with
     * sparehosts {"h1":"h2"}, a url whose host is h1 comes back with every occurrence of h1
     * replaced by h2, including any in the path.
     */
    public static String switchSpareUrl(Context context, String url) {
        String newUrl = "";
        if (!TextUtils.isEmpty(url)) {
            // parseHost returns the url itself when its pattern doesn't match, and the lookup key
            // is then the whole url.
            String host = parseHost(url);
            if (TextUtils.isEmpty(host)) {
                Log.d("获取host失败");
            } else {
                tryMtr(context, host);
                String newHost = getSpareHosts(host);
                if (TextUtils.isEmpty(newHost)) {
                    Log.i(host + ",未配置spare hosts");
                } else {
                    newUrl = url.replace(host, newHost);
                    Log.d("newUrl:" + newUrl);
                }
            }
        }
        return newUrl;
    }

    /**
     * Enables the custom resolver only when an account id is cached and the DNSResolver class
     * named below can be loaded. It is checked again for each request, so a change in the cache
     * applies from the next call.
     */
    private static boolean useAliDNS() {
        boolean result = false;
        String accountID = CacheManager.getString("alidns_accountId");
        if (!TextUtils.isEmpty(accountID)) {
            try {
                Class.forName("com.alibaba.pdns.DNSResolver");
                result = true;
            } catch (ClassNotFoundException e) {
                Log.d("DNSResolver 不存在");
            }
        }
        return result;
    }

    // runs an MTR task for the host when the MTRTask class is available
    private static void tryMtr(Context context, String host) {
        try {
            // Looks up a (Context, String, int) constructor and a no-argument enqueue method by
            // reflection. Any exception, from a missing class to a failed call, is logged and
            // swallowed, so the spare-host switch goes on.
            Class<?> task = Class.forName("com.dh.traceping.tools.task.MTRTask");
            task.getMethod("enqueue").invoke(task.getConstructor(Context.class, String.class, int.class).newInstance(context, host, 15));
        } catch (Exception e) {
            Log.d("MTRTask 不存在");
        }
    }

    /**
     * Returns the spare for host from the cached sparehosts object, matched by exact key; empty
     * when nothing is cached, the key is absent or the JSON can't be parsed.
     */
    private static String getSpareHosts(String host) {
        String newHost = "";
        if (TextUtils.isEmpty(CacheManager.getString("sparehosts"))) {
            Log.i("未配置spare hosts");
        } else {
            try {
                JSONObject obj = new JSONObject(CacheManager
                        .getString("sparehosts"));
                newHost = obj.optString(host, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newHost;
    }

    /**
     * Returns the host part of a url that matches the http, https or ftp pattern, taken from
     * java.net.URL; a url that doesn't match, or that URL can't parse, comes back unchanged. The
     * pattern is compiled on each call.
     */
    public static String parseHost(String url) {
        String regex = "^([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+(\\?{0,1}(([A-Za-z0-9-~]+\\={0,1})([A-Za-z0-9-~]*)\\&{0,1})*)$";
        Pattern pattern = Pattern.compile(regex);
        if (pattern.matcher(url).matches()) {
            URL uri = null;
            try {
                uri = new URL(url);
                url = uri.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Reports each attempt's duration to DHPlatform.addRequestTaken through reflection; if that
     * class or method can't be reached, the error is logged and the request goes on.
     */
    private static void addRequestTaken(String url, long requestTaken) {
        try {
            Reflection.invokeStaticMethod("com.dh.platform.DHPlatform", "addRequestTaken", new Class<?>[]{String.class, long.class}, url, requestTaken);
        } catch (Exception e) {
            Log.e("DHHttpUtils addRequestTaken exception:" + e.toString());
        }
    }

}
