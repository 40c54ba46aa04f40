/*
 * Builds, signs and sends HTTP requests to a game service API, and turns each reply into an
 * ApiResponse that is queued on EventHub. The starter methods pack their arguments as alternating
 * name/value strings with a numeric type and event tag, and pass them to a new low-priority
 * thread. performRequest, performApiRequest and performBlobRequest do the round trip: each creates
 * a client with createHttpClient, sends the request and shuts the client down. Every request also
 * carries the app key, device ids, locale and session key, plus a sig field. sig is a hex digest
 * over the method, the path, the sorted parameters and the device secret. GET replies may be
 * served from ResultCache or stored in it, and any other method clears it. Failed requests are
 * recorded in pendingRequests by type, so retryUnauthorizedRequests and abortUnauthorizedRequests
 * can later resend or abort the ones that ended with status 401.
 */
package com.wiyun.game;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.wiyun.game.crypto.ByteCodec;
import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.ResponseParser;
import com.wiyun.game.support.ProxySettings;
import com.wiyun.game.support.ResultCache;
import com.wiyun.game.support.TrustAllSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, and the only mutable state is the three request
 * maps below.
 */
final class ApiClient {
    /**
     * Maps a request type (a boxed Integer) to the RequestData of its latest failure, so a newer
     * failure of the same type replaces the older entry; performRequest always files its failures
     * under 96.
     */
    private static Map pendingRequests = new HashMap();
    /**
     * Scratch copy of pendingRequests, refilled by the retry and abort methods so their loops can
     * remove entries from pendingRequests while they iterate.
     */
    private static Map expiredRequests = new HashMap();
    /**
     * Types currently being retried or aborted after a 401; isRetrying reads it and
     * removeFromRetrying drops an entry.
     */
    private static Map retryRequests = new HashMap();
    /**
     * One interceptor instance, added to every client that createHttpClient builds.
     */
    private static HttpResponseInterceptor responseInterceptor = new ResponseInterceptor();

    static String getMobilePathPrefix() {
        return "/m/";
    }

    static String getHost() {
        // Sandbox mode is tested first, so it wins when both the sandbox and the oversea flag are
        // set.
        if (WiGame.isSandboxMode()) {
            return "game.sandbox.gamesdk.example";
        } else if (WiGame.isOversea()) {
            return "game.os.gamesdk.example";
        } else {
            return "game.gamesdk.example";
        }
    }

    static String getHttpPort() {
        return "80";
    }

    /**
     * Same precedence as getHost; this is the host that every API request built in this class is
     * sent to.
     */
    private static String getApiHost() {
        if (WiGame.isSandboxMode()) {
            return "api.sandbox.gamesdk.example";
        } else if (WiGame.isOversea()) {
            return "api.os.gamesdk.example";
        } else {
            return "api.gamesdk.example";
        }
    }

    private static String buildBaseUrl(String path, boolean secure) {
        // A secure URL (https on 443) is produced only when the caller asks for it and the proxy
        // is either connected or not enabled. With secure true, a proxy enabled but not connected
        // gives plain http on port 80 instead.
        StringBuilder b = new StringBuilder(secure && (ProxySettings.isConnected() || !ProxySettings.isProxyEnabled())
                ? "https://" + getApiHost() + ":443"
                : "http://" + getApiHost() + ":80");
        b.append(path);
        return b.toString();
    }

    /**
     * The concat flag is passed to buildBaseUrl as its secure flag. For GET and DELETE the signed
     * parameters are appended as a query string. For any other method only the bare base URL comes
     * back, because buildRequest puts the parameters in the body. args must hold name/value pairs:
     * an odd count makes args[i + 1] throw.
     */
    static String buildUrl(boolean concat, String url, String tag, String... args) {
        try {
            StringBuilder b = new StringBuilder(buildBaseUrl(url, concat));

            Locale local = Locale.getDefault();
            String country = local.getCountry();
            String language = local.getLanguage();

            if ("GET".equalsIgnoreCase(tag) || "DELETE".equalsIgnoreCase(tag)) {
                Map params = new HashMap();
                // A pair whose value is null or empty is dropped. Callers rely on this to leave a
                // parameter out, as in "app_id", null.
                for (int i = 0, len = args.length; i < len; i += 2) {
                    if (!TextUtils.isEmpty(args[i + 1])) {
                        params.put(args[i], args[i + 1]);
                    }
                }
                // The common fields go in after the caller's pairs, so in this HashMap they
                // overwrite a caller pair that uses the same name.
                params.put("app_key", DeviceInfo.getAppKey());
                params.put("device_id", DeviceInfo.getDeviceId());
                params.put("device_uuid", DeviceInfo.getDeviceUuid());
                if (WiGame.hasChannel()) {
                    params.put("channel", WiGame.getChannel());
                }
                if (!TextUtils.isEmpty(country)) {
                    params.put("country", country);
                }
                if (!TextUtils.isEmpty(language)) {
                    params.put("language", language);
                }
                if (!TextUtils.isEmpty(WiGame.getSessionKey())) {
                    params.put("session_key", WiGame.getSessionKey());
                }

                // The signature is computed over the raw, unencoded values and adds its own sig
                // entry to the map, so sig is written into the query string by the loop below.
                signMap(params, tag, url);

                // The two branches differ only in the separator. b already holds the base URL, so
                // the first entry gets '?' and every later one gets '&'. The order is HashMap
                // iteration order, not the sorted order used for signing.
                boolean first = true;
                for (Object o : params.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    if (first) {
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        if (value != null && value.length() > 0) {
                            if (b.length() > 0) {
                                b.append('?');
                            }
                            // Only values are URL-encoded in UTF-8; keys are appended as they are.
                            b.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                        }
                        first = false;
                    } else {
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();
                        if (value != null && value.length() > 0) {
                            if (b.length() > 0) {
                                b.append('&');
                            }
                            b.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                        }
                    }
                }
            }

            return b.toString();
        } catch (Throwable t) {
            // _throw rethrows the original throwable without wrapping it, so a checked exception
            // such as an encoding failure reaches the caller unchanged.
            throw _throw(t);
        }
    }

    /**
     * Looks only at even positions and returns the value of the first matching name, or null. For
     * example, ["app_id", null, "tag", "slot1"] with key "tag" gives "slot1". The len - 1 bound
     * keeps a trailing name without a value from being read past the end.
     */
    private static String findParam(String[] params, String key) {
        if (params != null) {
            for (int i = 0, len = params.length; i < len - 1; i += 2) {
                if (params[i].equals(key)) {
                    return params[i + 1];
                }
            }
        }
        return null;
    }

    /**
     * Each call builds a fresh client with its own thread-safe connection manager. The callers in
     * this class shut it down in a finally block once the single exchange is over.
     */
    static DefaultHttpClient createHttpClient() {
        // When the proxy reports connected, timeouts are 30 s and no proxy route is set; otherwise
        // they are 90 s, and an enabled proxy host becomes the default route.
        boolean patchedEnabled = ProxySettings.isConnected();

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            // If building the https socket factory throws, the exception is swallowed and only
            // http is registered, so https URLs then have no scheme to connect through.
            schemeRegistry.register(new Scheme("https", new TrustAllSocketFactory(), 443));
        } catch (Exception e) {
        }

        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // Disables the Expect: 100-continue handshake, so POST bodies go out at once instead of
        // waiting for an interim reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpClientParams.setCookiePolicy(params, "compatibility");

        // Both values are in milliseconds and apply to the connect and to each socket read.
        HttpConnectionParams.setConnectionTimeout(params, patchedEnabled ? 30000 : 90000);
        HttpConnectionParams.setSoTimeout(params, patchedEnabled ? 30000 : 90000);

        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

        DefaultHttpClient httpClient = new DefaultHttpClient(ccm, params);
        httpClient.addResponseInterceptor(responseInterceptor);

        // A null proxy host leaves the client connecting directly.
        if (!patchedEnabled && ProxySettings.isProxyEnabled()) {
            HttpHost proxy = ProxySettings.getProxyHost();
            if (proxy != null) {
                httpClient.getParams().setParameter("http.route.default-proxy", proxy);
            }
        }

        return httpClient;
    }

    /**
     * Reads the whole entity into memory in 2 KB chunks and decodes it with
     * ImageHelper.bytesToString. Any exception, including a null entity, is swallowed and yields
     * the empty string. The input stream is not closed here.
     */
    static String readEntity(HttpEntity entity) {
        String rspText = "";
        try {
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            InputStream is = entity.getContent();
            int hasRead = 0;
            // hasRead starts at 0, so the first pass writes nothing. Each later pass writes the
            // chunk read on the previous pass before reading again, and the loop ends when read
            // returns -1.
            while (hasRead != -1) {
                bais.write(buffer, 0, hasRead);
                hasRead = is.read(buffer);
            }
            rspText = ImageHelper.bytesToString(bais.toByteArray());
        } catch (Exception ignored) {
        }

        return rspText;
    }

    /**
     * Sets the same identification headers on every request built here.
     */
    private static void setCommonHeaders(HttpUriRequest req) {
        Locale local = Locale.getDefault();
        String language = local.getLanguage();
        if (!TextUtils.isEmpty(language)) {
            req.setHeader("Accept-Language", language);
        }
        req.setHeader("Accept-Encoding", "gzip,deflate");
        req.setHeader("WiYun-SDK-Version", "3.2");
        req.setHeader("WiYun-Api-Version", "3.0");
        req.setHeader("WiYun-App-Version", WiGame.appVersion);
        req.setHeader("WiYun-Platform", "android");
        req.setHeader("WiYun-Brand", WiGame.getBrand());
        req.setHeader("WiYun-Model", WiGame.getDeviceModel());
        // HiDpi is "2" from 240 dpi upward and "1" below, so 320 gives "2" and 160 gives "1"; the
        // raw value also goes out as WiYun-Dpi.
        req.setHeader("WiYun-HiDpi", WiGame.getDensityDpi() >= 240 ? "2" : "1");
        req.setHeader("WiYun-Dpi", String.valueOf(WiGame.getDensityDpi()));
        req.setHeader("WiYun-Channel", WiGame.getChannel());
    }

    /**
     * tag must be GET, DELETE, POST or PUT, compared without case. type changes the request only
     * for login (6), which adds device fields to the form. GET and DELETE carry everything in the
     * URL from buildUrl. POST and PUT send a UTF-8 form body to the bare base URL.
     */
    static HttpUriRequest buildRequest(int type, String url, String tag, boolean concat, String... args) {
        try {
            Locale local = Locale.getDefault();
            String country = local.getCountry();
            String language = local.getLanguage();
            String fullUrl = buildUrl(concat, url, tag, args);
            HttpUriRequest request = null;
            if ("GET".equalsIgnoreCase(tag) || "DELETE".equalsIgnoreCase(tag)) {
                if ("GET".equalsIgnoreCase(tag)) {
                    request = new HttpGet(fullUrl);
                } else if ("DELETE".equalsIgnoreCase(tag)) {
                    request = new HttpDelete(fullUrl);
                }
            } else {
                List nvps = new ArrayList();

                // Same null-or-empty filtering as buildUrl, so a null value leaves the field out
                // of both the body and the signature.
                for (int i = 0, len = args.length; i < len; i += 2) {
                    if (!TextUtils.isEmpty(args[i + 1])) {
                        nvps.add(new BasicNameValuePair(args[i], args[i + 1]));
                    }
                }
                nvps.add(new BasicNameValuePair("app_key", DeviceInfo.getAppKey()));
                nvps.add(new BasicNameValuePair("device_id", DeviceInfo.getDeviceId()));
                nvps.add(new BasicNameValuePair("device_uuid", DeviceInfo.getDeviceUuid()));
                if (WiGame.hasChannel()) {
                    nvps.add(new BasicNameValuePair("channel", WiGame.getChannel()));
                }
                if (!TextUtils.isEmpty(country)) {
                    nvps.add(new BasicNameValuePair("country", country));
                }
                if (!TextUtils.isEmpty(language)) {
                    nvps.add(new BasicNameValuePair("language", language));
                }
                if (!TextUtils.isEmpty(WiGame.getSessionKey())) {
                    nvps.add(new BasicNameValuePair("session_key", WiGame.getSessionKey()));
                }
                // the login request also reports the device
                if (type == 6) {
                    // These login-only fields are added before signBasicParams runs, so they are
                    // covered by sig.
                    nvps.add(new BasicNameValuePair("o", DeviceInfo.isEmulator() ? "Android Emulator" : "Android"));
                    nvps.add(new BasicNameValuePair("v", Build.VERSION.RELEASE));
                    nvps.add(new BasicNameValuePair("b", Build.BRAND));
                    nvps.add(new BasicNameValuePair("m", Build.MODEL));
                    nvps.add(new BasicNameValuePair("c", DeviceInfo.getClientId()));
                    nvps.add(new BasicNameValuePair("cv", "3.2"));
                }

                // signBasicParams sorts nvps in place, so the form body goes out in sorted name
                // order with sig appended last.
                signBasicParams(nvps, tag, url);

                if ("POST".equalsIgnoreCase(tag)) {
                    HttpPost req = new HttpPost(fullUrl);
                    request = req;
                    UrlEncodedFormEntity params = new UrlEncodedFormEntity(nvps, "utf-8");
                    req.setEntity(params);
                } else if ("PUT".equalsIgnoreCase(tag)) {
                    HttpPut req = new HttpPut(fullUrl);
                    request = req;
                    UrlEncodedFormEntity params = new UrlEncodedFormEntity(nvps, "utf-8");
                    req.setEntity(params);
                }
            }

            // Headers are set last, on whichever request object was built.
            setCommonHeaders(request);
            return request;
        } catch (Throwable t) {
            throw _throw(t);
        }
    }

    /**
     * The unchecked cast to the inferred type T lets any Throwable, checked or not, be thrown
     * without a throws clause. The RuntimeException return type lets callers write throw _throw(t)
     * so the compiler sees the branch end; the method never returns.
     */
    private static <T extends Throwable> RuntimeException _throw(Throwable ex) throws T {
        throw (T) ex;
    }

    /**
     * Signs multipart form parts. Only the ChallengeItem text fields enter the signature; binary
     * FormBlob parts are left out. The text fields are sorted in a separate list, so the order of
     * params is unchanged, and sig is appended to it as one more ChallengeItem.
     */
    private static void signParams(List params, String type, String url) {
        StringBuilder s = new StringBuilder(64);
        s.append(type).append(url);
        List l = new ArrayList();
        FormPart p;
        for (Object param : params) {
            p = (FormPart) param;
            if (p instanceof ChallengeItem) {
                l.add(p);
            }
        }

        ChallengeItem item;
        Collections.sort(l, new ChallengeNameComparator());
        for (Object aL : l) {
            item = (ChallengeItem) aL;
            s.append(item.getName()).append('=').append(item.getValue());
        }
        // The signed text is the method, the path, each name=value with no separators, and then
        // the secret. With only app_key=k and user_id=7 on GET /ping, it is
        // "GET/pingapp_key=kuser_id=7" followed by the secret.
        s.append(DeviceInfo.getSecret());

        byte[] data = ImageHelper.stringToUtf8Bytes(s.toString());
        // Each digest byte becomes two lowercase hex digits. The & 0xFF turns a negative byte such
        // as -1 into 255, so it prints as "ff" and is not sign-extended.
        data = ByteCodec.digest(data);
        s.setLength(0);
        for (byte aData : data) {
            s.append(String.format("%02x", aData & 0xFF));
        }
        params.add(new ChallengeItem("sig", s.toString()));
    }

    /**
     * Same scheme as signParams, but every pair is signed, and the list itself is sorted by
     * NameComparator before sig is added at its end.
     */
    private static void signBasicParams(List params, String type, String url) {
        StringBuilder s = new StringBuilder(64);
        s.append(type).append(url);
        Collections.sort(params, new NameComparator());
        for (Object param : params) {
            NameValuePair p = (NameValuePair) param;
            s.append(p.getName()).append('=').append(p.getValue());
        }
        s.append(DeviceInfo.getSecret());

        byte[] data = ImageHelper.stringToUtf8Bytes(s.toString());
        data = ByteCodec.digest(data);
        s.setLength(0);
        for (byte aData : data) {
            s.append(String.format("%02x", aData & 0xFF));
        }
        params.add(new BasicNameValuePair("sig", s.toString()));
    }

    /**
     * Map variant used for query strings: keys are sorted in natural String order and the result
     * is stored as a sig entry in the same map.
     */
    private static void signMap(Map params, String type, String url) {
        StringBuilder s = new StringBuilder(64);
        s.append(type).append(url);
        List keys = new ArrayList(params.keySet());
        Collections.sort(keys);
        for (Object key : keys) {
            s.append((String) key).append('=').append((String) params.get(key));
        }
        s.append(DeviceInfo.getSecret());

        byte[] data = ImageHelper.stringToUtf8Bytes(s.toString());
        data = ByteCodec.digest(data);
        s.setLength(0);
        for (byte aData : data) {
            s.append(String.format("%02x", aData & 0xFF));
        }
        params.put("sig", s.toString());
    }

    /**
     * Uses type -1, so there are no login fields, and concat false, so the URL is plain http on
     * port 80. Any exception gives null, and the caller owns the client passed in.
     */
    static HttpResponse execute(DefaultHttpClient httpClient, String url, String tag, String... args) {
        HttpResponse rsp = null;
        try {
            rsp = httpClient.execute(buildRequest(-1, url, tag, false, args));
        } catch (Exception ignored) {
        }
        return rsp;
    }

    /**
     * Like the other long-returning starters, the current time goes out as call_id and is
     * returned. When the result arrives, the perform methods parse it back into callId so the
     * caller can match the reply. Two calls in the same millisecond share an id.
     */
    static long getNeighbors(double latitude, double longitude, int offset, int count) {
        long time = System.currentTimeMillis();
        startRequest(26, "EV_GET_NEIGHBORS",
                "/user/range", "GET", "lat", String.valueOf(latitude), "lon", String.valueOf(longitude),
                "start", String.valueOf(offset), "count", String.valueOf(count), "call_id", String.valueOf(time));
        return time;
    }

    /**
     * The null app_id is dropped by the empty-value filter, so only start, count and call_id go
     * out besides the common fields.
     */
    static long getLeaderboards(int offset, int count) {
        long time = System.currentTimeMillis();
        startRequest(9, "EV_GET_LEADERBOARDS",
                "/score/leaderboard", "GET", "app_id", null, "start", String.valueOf(offset), "count",
                String.valueOf(count), "call_id", String.valueOf(time));
        return time;
    }

    /**
     * Sends the caller's score so the server can pick the competitor around it; a null
     * leaderboardId is dropped like any empty value.
     */
    static long getBestCompetitor(String leaderboardId, int score) {
        long time = System.currentTimeMillis();
        startRequest(27, "EV_GET_BEST_COMPETITOR",
                "/score/range", "GET", "leaderboard_id", leaderboardId, "score",
                String.valueOf(score), "call_id", String.valueOf(time));
        return time;
    }

    /**
     * A null userId is left out of the query.
     */
    static long getFriends(String userId, int offset, int count) {
        long time = System.currentTimeMillis();
        startRequest(28, "EV_GET_FRIENDS",
                "/friends", "GET", "user_id", userId, "start", String.valueOf(offset),
                "count", String.valueOf(count), "call_id", String.valueOf(time));
        return time;
    }

    /**
     * Type 17 goes with added type 401, while the other blob submissions use 200. A latitude or
     * longitude of exactly 0.0 becomes null and is not sent, so a real zero coordinate is omitted
     * too.
     */
    static long submitScore(String leaderboardId, int score, byte[] extData, String extValue, double lat, double lon) {
        long time = System.currentTimeMillis();
        submitBlobRequest(17, 401, "EV_SUBMIT_SCORE", "/score",
                "blob", extData, "ext_value", extValue, "leaderboard_id", leaderboardId, "score",
                String.valueOf(score), "lat", lat == 0.0 ? null : String.valueOf(lat), "lon",
                lon == 0.0 ? null : String.valueOf(lon), "call_id", String.valueOf(time));
        return time;
    }

    /**
     * Types 13, 14 and 15 share the EV_GET_MY_SCORE tag, but failures are filed by type, so each
     * variant keeps its own pending entry. This one adds friend_only.
     */
    static long getMyScore(String leaderboardId, String timeTab) {
        long time = System.currentTimeMillis();
        startRequest(14, "EV_GET_MY_SCORE",
                "/score", "GET", "app_id", null, "leaderboard_id", leaderboardId, "time_tab", timeTab,
                "me", "true", "friend_only", "true", "call_id", String.valueOf(time));

        return time;
    }

    /**
     * The location variant sends lat and lon as given, even when they are 0.0.
     */
    static long getMyScoreAtLocation(String leaderboardId, String timeTab, double lat, double lon) {
        long time = System.currentTimeMillis();
        startRequest(15, "EV_GET_MY_SCORE",
                "/score", "GET", "app_id", null, "leaderboard_id", leaderboardId, "time_tab", timeTab,
                "me", "true", "lat", String.valueOf(lat), "lon", String.valueOf(lon),
                "call_id", String.valueOf(time));
        return time;
    }

    /**
     * Plain variant with me=true only.
     */
    static long getMyScoreSimple(String leaderboardId, String timeTab) {
        long time = System.currentTimeMillis();
        startRequest(13, "EV_GET_MY_SCORE",
                "/score", "GET", "app_id", null, "leaderboard_id", leaderboardId, "time_tab", timeTab,
                "me", "true", "call_id", String.valueOf(time));
        return time;
    }

    /**
     * The global, near and friend lists all use type 10, so a failure of one replaces the pending
     * entry of another in pendingRequests.
     */
    static long getScoresGlobal(String leaderboardId, String timeTab, int offset, int count) {
        long time = System.currentTimeMillis();
        startRequest(10, "EV_GET_SCORES_global",
                "/score", "GET", "app_id", null, "leaderboard_id", leaderboardId, "time_tab", timeTab,
                "start", String.valueOf(offset), "count", String.valueOf(count), "call_id", String.valueOf(time));
        return time;
    }

    /**
     * Only this list variant takes appId from the caller; the others pass null, so app_id is left
     * out.
     */
    static long getScoresNear(String appId, String leaderboardId, String timeTab, double lat, double lon,
                              int offset, int count) {
        long time = System.currentTimeMillis();
        startRequest(10, "EV_GET_SCORES_near",
                "/score", "GET", "app_id", appId, "leaderboard_id", leaderboardId, "lat", String.valueOf(lat),
                "lon", String.valueOf(lon), "start", String.valueOf(offset), "count", String.valueOf(count),
                "time_tab", timeTab, "call_id", String.valueOf(time));
        return time;
    }

    /**
     * Same query as the global list plus friend_only=true.
     */
    static long getFriendScores(String leaderboardId, String timeTab, int offset, int count) {
        long time = System.currentTimeMillis();
        startRequest(10, "EV_GET_SCORES_friend",
                "/score", "GET", "app_id", null, "leaderboard_id", leaderboardId, "start", String.valueOf(offset),
                "count", String.valueOf(count), "time_tab", timeTab, "friend_only", "true",
                "call_id", String.valueOf(time));
        return time;
    }

    /**
     * Builds a JSON object by hand from alternating keys and values, escaping both with
     * ImageHelper.escapeJson. ["level", "3"] gives {"level":"3"}. An empty array gives {}, since
     * the trailing comma is removed only when at least one pair was written. An odd-length array
     * throws on keyValues[i + 1].
     */
    static long checkPoint(String[] keyValues) {
        StringBuilder kvp = new StringBuilder();
        kvp.append('{');
        for (int i = 0; i < keyValues.length; i += 2) {
            kvp.append('"').append(ImageHelper.escapeJson(keyValues[i])).append("\":\"")
                    .append(ImageHelper.escapeJson(keyValues[i + 1])).append("\",");
        }
        if (kvp.length() > 1) {
            kvp.deleteCharAt(kvp.length() - 1);
        }
        kvp.append('}');

        long time = System.currentTimeMillis();
        startRequest(99, "EV_CHECKPOINT",
                "/venture/check_point", "POST", "key_value_pair", kvp.toString(), "call_id", String.valueOf(time));
        return time;
    }

    /**
     * The logging-in flag makes a second call a no-op while a login is under way; this class sets
     * it but never clears it. Type 6 makes buildRequest add the device fields, and false is passed
     * as concat, while startRequest always passes true.
     */
    static void login(String uniqueId, boolean guest) {
        if (!WiGame.isLoggingIn()) {
            WiGame.setLoggingIn(true);

            startRequestThread(6, "EV_LOGIN", "/device/login",
                    "POST", false, "platform", "android", "brand", WiGame.getBrand(),
                    "guest", String.valueOf(guest), "user_id", uniqueId);
        }
    }

    static void loginAsUser(String userId) {
        login(userId, false);
    }

    /**
     * Null or empty email or mobile values are left out of the form.
     */
    static void bindByEmailMobilePassword(String email, String mobile, String password) {
        startRequest(5, "EV_BIND_BY_EMAIL_MOBILE_PASSWORD", "/device/bind",
                "POST", "email", email, "mobile", mobile, "password", password);
    }

    /**
     * Sends both passwords as form fields of the same POST.
     */
    static void enableAccountRetrieval(String email, String mobile, String oldPassword, String newPassword) {
        startRequest(25, "EV_ENABLE_ACCOUNT_RETRIEVAL", "/user/info",
                "POST", "email", email, "mobile", mobile, "old_password", oldPassword, "new_password", newPassword);
    }

    /**
     * The image goes in as the multipart field pic through the blob path; a null image is skipped
     * by performBlobRequest.
     */
    static void postActivity(String text, byte[] image) {
        submitBlobRequest(60, 200, "EV_POST_ACTIVITY", "/feeds",
                "pic", image, "content", text);
    }

    /**
     * Same blob path as postActivity, with type 63 and a title field.
     */
    static void postTopic(String appId, String subject, String text, byte[] image) {
        submitBlobRequest(63, 200, "EV_POST_TOPIC", "/topics",
                "pic", image, "app_id", appId, "title", subject, "content", text);
    }

    /**
     * Type 65; topicId names the topic being answered.
     */
    static void replyTopic(String appId, String topicId, String text, byte[] image) {
        submitBlobRequest(65, 200, "EV_REPLY_TOPIC", "/replys",
                "pic", image, "app_id", appId, "topic_id", topicId, "content", text);
    }

    /**
     * Type 1, sent with concat false; the device UUID goes out as unique_id.
     */
    static void bindByUsername(String username, String gender, boolean guest) {
        startRequestThread(1, "EV_BIND_BY_USERNAME", "/device/bind",
                "POST", false, "username", username, "gender", gender, "guest", String.valueOf(guest),
                "unique_id", DeviceInfo.getDeviceUuid());
    }

    /**
     * POST to the pending-challenge path with only the relation id.
     */
    static void acceptChallenge(String relationId) {
        startRequest(49, "EV_ACCEPT_CHALLENGE", "/challenge/pending",
                "POST", "challenge_to_user_id", relationId);
    }

    /**
     * The coin amount goes out as bid_point and the point value as score; the blob is attached
     * under the field name blob.
     */
    static void sendChallenge(String defId, String title, String toUserId, int point, int coin, byte[] blob) {
        submitBlobRequest(56, 200, "EV_SEND_CHALLENGE", "/challenge",
                "blob", blob, "challenge_definition_id", defId, "message", title,
                "to_user_ids", toUserId, "score", String.valueOf(point), "bid_point", String.valueOf(coin));
    }

    /**
     * status is sent as the result field and point as score.
     */
    static void submitChallengeResult(String relationId, int status, int point, byte[] blob) {
        submitBlobRequest(58, 200, "EV_SUBMIT_CHALLENGE_RESULT", "/challenge/result",
                "blob", blob, "challenge_to_user_id", relationId, "score", String.valueOf(point),
                "result", String.valueOf(status));
    }

    /**
     * app_id is dropped by the empty-value filter.
     */
    static long getAchievements(int offset, int count) {
        long time = System.currentTimeMillis();
        startRequest(43, "EV_GET_ACHIEVEMENTS",
                "/achievement", "GET", "app_id", null, "start", String.valueOf(offset), "count", String.valueOf(count),
                "call_id", String.valueOf(time));
        return time;
    }

    /**
     * Type 46; the cached variant below uses 47 with the same request.
     */
    static void unlockAchievement(String id) {
        startRequest(46, "EV_UNLOCK_ACHIEVEMENT",
                "/achievement", "POST", "achievement_id", id);
    }

    /**
     * DELETE, so user_id and the signature travel in the query string.
     */
    static void unbindAccount(String userId) {
        startRequest(2, "EV_UNBIND_ACCOUNT",
                "/device/bind", "DELETE", "user_id", userId);
    }

    /**
     * Same path as checkBoundUsers but type 3 and concat false, while checkBoundUsers uses type 4
     * through startRequest.
     */
    static long getBoundUsers() {
        long time = System.currentTimeMillis();
        startRequestThread(3, "EV_GET_BOUND_USERS_new",
                "/device/bind", "GET", false,
                "call_id", String.valueOf(time));
        return time;
    }

    static long checkBoundUsers() {
        long time = System.currentTimeMillis();
        startRequest(4, "EV_CHECK_BOUND_USERS",
                "/device/bind", "GET", "call_id", String.valueOf(time));
        return time;
    }

    /**
     * No call_id is sent, so the result carries no callId.
     */
    static void getChallengeDefinition(String defId) {
        startRequest(55, "EV_GET_CHALLENGE_DEFINITION",
                "/challenge/define", "GET", "challenge_definition_id", defId);
    }

    /**
     * Generic request: the result always has type 96 and carries responseTag as its tag. Unlike
     * performApiRequest, the body is not run through ResponseParser. For status below 300 the raw
     * text becomes data. For other statuses the body must be JSON, and its msg field becomes data;
     * a non-JSON error body throws, which the generic catch turns into status 500.
     */
    static void performRequest(String url, String tag, String responseTag, boolean concat, String... args) {
        ApiResponse result = null;
        String rspText = null;
        DefaultHttpClient httpClient = null;
        try {
            if ("GET".equalsIgnoreCase(tag)) {
                // A GET may be answered from ResultCache. Any other method clears the whole cache,
                // so every later GET goes to the network until it is stored again.
                rspText = ResultCache.get(url, args);
            } else {
                ResultCache.clear();
            }
            // An empty cached string counts as a miss. On a hit no client is created, rsp stays
            // null and status stays 200.
            boolean cached = !TextUtils.isEmpty(rspText);
            if (!cached) {
                httpClient = createHttpClient();
            }
            HttpResponse rsp = null;
            if (!cached) {
                rsp = httpClient.execute(buildRequest(-1, url, tag, concat, args));
            }
            int status = 200;
            if (!cached) {
                status = rsp.getStatusLine().getStatusCode();
            }

            if (!cached) {
                rspText = readEntity(rsp.getEntity());
            }

            // Only uncached GET replies below 300 are stored, unless Cache-Control equals no-cache
            // ignoring case. A value such as "no-cache, no-store" does not match that equality and
            // is still cached.
            if (!cached && status < 300 && "GET".equalsIgnoreCase(tag)) {
                boolean useCache = true;
                Header cc = rsp.getFirstHeader("Cache-Control");
                if (cc != null && "no-cache".equalsIgnoreCase(cc.getValue())) {
                    useCache = false;
                }
                if (useCache) {
                    ResultCache.put(rspText, url, args);
                }
            }

            result = new ApiResponse();
            result.status = status;
            result.type = 96;
            if (status >= 300) {
                JSONObject object = new JSONObject(rspText);
                result.data = object.optString("msg");
            } else {
                result.data = rspText;
            }
            result.tag = responseTag;
            result.params = args;
            result.post = "POST".equalsIgnoreCase(tag);

            // rsp is null after a cache hit, so cookies are copied only from live replies. Only
            // the first Set-Cookie header is copied into the WebView CookieManager, with a domain
            // attribute appended to its value.
            if (rsp != null) {
                Header[] headers = rsp.getAllHeaders();
                if (headers != null) {
                    for (Header header : headers) {
                        if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                            CookieManager.getInstance().setCookie(
                                    "http://gamesdk.example",
                                    String.format("%s;domain=%s", header.getValue(), "gamesdk.example"));
                            break;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // Socket errors, timeouts and unknown hosts all become status 501 with the
            // connection-problem text. SocketTimeoutException is not a SocketException subclass,
            // so it needs its own catch.
            rspText = ResourceLookup.getString("wy_label_connection_problem");
            result = new ApiResponse();
            result.data = rspText;
            result.type = 96;
            result.status = 501;
            result.failed = true;
            result.params = args;
            result.post = "POST".equalsIgnoreCase(tag);
        } catch (SocketTimeoutException e) {
            rspText = ResourceLookup.getString("wy_label_connection_problem");
            result = new ApiResponse();
            result.data = rspText;
            result.type = 96;
            result.status = 501;
            result.failed = true;
            result.params = args;
            result.post = "POST".equalsIgnoreCase(tag);
        } catch (UnknownHostException e) {
            rspText = ResourceLookup.getString("wy_label_connection_problem");
            result = new ApiResponse();
            result.data = rspText;
            result.type = 96;
            result.status = 501;
            result.failed = true;
            result.params = args;
            result.post = "POST".equalsIgnoreCase(tag);
        } catch (Exception e) {
            // Any other failure gives status 500 with data left null; the check after the try
            // replaces it with the server-error text.
            Log.w("GameSdk", "failed opearation body: " + rspText);
            result = new ApiResponse();
            result.type = 96;
            result.status = 500;
            result.failed = true;
            result.params = args;
            result.post = "POST".equalsIgnoreCase(tag);
        } finally {
            // httpClient is null only after a cache hit, when no connection was opened.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        // Set again because the error branches build a new ApiResponse without a tag.
        result.tag = responseTag;
        // call_id comes from the args the starter methods put in; a non-numeric value leaves
        // callId unset.
        String value = result.getParam("call_id");
        if (!TextUtils.isEmpty(value)) {
            try {
                result.callId = Long.parseLong(value);
            } catch (NumberFormatException e) {
            }
        }

        // failed is set only in the catch blocks here, so entries from this method carry 500 or
        // 501 and are never picked up by the 401 checks in the retry and abort methods.
        if (result.failed) {
            RequestData requestData = new RequestData();
            requestData.url = url;
            requestData.tag = tag;
            requestData.count = result.status;
            requestData.result = result;
            synchronized (pendingRequests) {
                pendingRequests.put(96, requestData);
            }
            // A 501 keeps the connection-problem text; a 500 or a null data gets the server-error
            // text.
            if (result.data == null || result.status == 500) {
                result.data = ResourceLookup.getString("wy_toast_server_error");
            }
        }

        // Every path, success or failure, ends with exactly one enqueue.
        EventHub.getInstance().enqueue(result);
    }

    /**
     * Like performRequest, but the caller's type is kept. The raw text, or the connection message
     * after a network error, is handed to ResponseParser, and failed is read only after parsing.
     * Failures are filed under the type itself.
     */
    static void performApiRequest(String url, String tag, boolean concat, int type, String... args) {
        ApiResponse result = null;
        String rspText = null;
        DefaultHttpClient httpClient = null;
        try {
            if ("GET".equalsIgnoreCase(tag)) {
                rspText = ResultCache.get(url, args);
            } else {
                ResultCache.clear();
            }
            boolean cached = !TextUtils.isEmpty(rspText);
            if (!cached) {
                httpClient = createHttpClient();
            }
            HttpResponse rsp = null;
            if (!cached) {
                rsp = httpClient.execute(buildRequest(type, url, tag, concat, args));
            }
            int status = 200;
            if (!cached) {
                status = rsp.getStatusLine().getStatusCode();
            }

            if (!cached) {
                rspText = readEntity(rsp.getEntity());
            }

            // Caching needs all of these: a live reply, a status below 300, GET, no exact no-cache
            // header, and a type outside the list below.
            if (!cached && status < 300) {
                boolean useCache = "GET".equalsIgnoreCase(tag);
                if (useCache) {
                    Header cc = rsp.getFirstHeader("Cache-Control");
                    if (cc != null && "no-cache".equalsIgnoreCase(cc.getValue())) {
                        useCache = false;
                    }
                }
                // responses of these requests are never cached
                if (useCache) {
                    // Type 8 is the app config request and 91, 93 and 94 are the shop pay and
                    // restore requests; each call with these types goes to the network.
                    switch (type) {
                        case 8:
                        case 91:
                        case 93:
                        case 94:
                            useCache = false;
                            break;
                        default:
                            break;
                    }
                }
                if (useCache) {
                    ResultCache.put(rspText, url, args);
                }
            }

            result = new ApiResponse();
            result.status = status;
            result.type = type;
            result.params = args;
            result.post = "POST".equalsIgnoreCase(tag);

            // Cookies are copied only for type 98, the SNS auth URL request; as in performRequest,
            // only the first Set-Cookie header is used.
            if (type == 98 && rsp != null) {
                Header[] headers = rsp.getAllHeaders();
                if (headers != null) {
                    for (Header header : headers) {
                        if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                            CookieManager.getInstance().setCookie(
                                    "http://gamesdk.example",
                                    String.format("%s;domain=%s", header.getValue(), "gamesdk.example"));
                            break;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // Unlike performRequest, data is not set here. rspText holds the connection message
            // and reaches the result through parseResponse.
            rspText = ResourceLookup.getString("wy_label_connection_problem");
            result = new ApiResponse();
            result.type = type;
            result.status = 501;
            result.failed = true;
            result.params = args;
            result.post = "POST".equalsIgnoreCase(tag);
        } catch (SocketTimeoutException e) {
            rspText = ResourceLookup.getString("wy_label_connection_problem");
            result = new ApiResponse();
            result.type = type;
            result.status = 501;
            result.failed = true;
            result.params = args;
            result.post = "POST".equalsIgnoreCase(tag);
        } catch (UnknownHostException e) {
            rspText = ResourceLookup.getString("wy_label_connection_problem");
            result = new ApiResponse();
            result.type = type;
            result.status = 501;
            result.failed = true;
            result.params = args;
            result.post = "POST".equalsIgnoreCase(tag);
        } catch (Exception e) {
            // rspText still holds whatever body was read before the failure, or null, and is
            // passed to the parser as is.
            Log.w("GameSdk", "failed opearation body: " + rspText);
            result = new ApiResponse();
            result.type = type;
            result.status = 500;
            result.failed = true;
            result.params = args;
            result.post = "POST".equalsIgnoreCase(tag);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        // Runs on every path, so success and failure replies both go through the same parser.
        ResponseParser.parseResponse(rspText, result);

        String value = result.getParam("call_id");
        if (!TextUtils.isEmpty(value)) {
            try {
                result.callId = Long.parseLong(value);
            } catch (NumberFormatException e) {
            }
        }

        // A later failure of the same type overwrites this entry.
        if (result.failed) {
            RequestData requestData = new RequestData();
            requestData.url = url;
            requestData.tag = tag;
            requestData.count = result.status;
            requestData.result = result;
            synchronized (pendingRequests) {
                pendingRequests.put(type, requestData);
            }
        }

        EventHub.getInstance().enqueue(result);
    }

    /**
     * Always sends a signed multipart POST with no response caching and a fresh client each time.
     * extParams and extData are parallel arrays of field names and binary payloads. When first is
     * true, every part is flagged, tagged and told the total length of the form, and the shared
     * static FormPart.sequence is reset.
     */
    static void performBlobRequest(boolean first, String url, int type, String[] extParams, byte[][] extData,
                                   String... args) {
        ApiResponse result = null;
        String rspText = null;
        DefaultHttpClient httpClient = createHttpClient();
        try {
            ResultCache.clear();
            // The secure flag is always true here, so the URL is https unless buildBaseUrl falls
            // back for an unconnected proxy.
            StringBuilder b = new StringBuilder(buildBaseUrl(url, true));

            Locale local = Locale.getDefault();
            String country = local.getCountry();
            String language = local.getLanguage();

            List params = new ArrayList();

            // Index i of extParams pairs with index i of extData. A pair with an empty name or
            // null data is skipped. If extData is shorter than extParams, the generic catch turns
            // the failure into status 500.
            if (extData != null && extParams != null) {
                for (int i = 0, len = extParams.length; i < len; i++) {
                    if (!TextUtils.isEmpty(extParams[i]) && extData[i] != null) {
                        // Each payload is wrapped in a BytePart named blob, inside a FormBlob that
                        // carries the real field name.
                        params.add(new FormBlob(extParams[i], new BytePart("blob", extData[i])));
                    }
                }
            }
            for (int i = 0, len = args.length; i < len; i += 2) {
                if (!TextUtils.isEmpty(args[i + 1])) {
                    // Text fields become ChallengeItem parts, the only kind that signParams signs.
                    params.add(new ChallengeItem(args[i], args[i + 1]));
                }
            }
            params.add(new ChallengeItem("app_key", DeviceInfo.getAppKey()));
            params.add(new ChallengeItem("device_id", DeviceInfo.getDeviceId()));
            params.add(new ChallengeItem("device_uuid", DeviceInfo.getDeviceUuid()));
            if (WiGame.hasChannel()) {
                params.add(new ChallengeItem("channel", WiGame.getChannel()));
            }
            if (!TextUtils.isEmpty(country)) {
                params.add(new ChallengeItem("country", country));
            }
            if (!TextUtils.isEmpty(language)) {
                params.add(new ChallengeItem("language", language));
            }
            if (!TextUtils.isEmpty(WiGame.getSessionKey())) {
                params.add(new ChallengeItem("session_key", WiGame.getSessionKey()));
            }

            // The signature always uses POST as the method, matching the request sent below.
            signParams(params, "POST", url);

            // The caller's tag value, such as the slot passed by saveGame, is handed to every part
            // when first is set; null if args has no tag.
            String key = findParam(args, "tag");

            // Each part is flagged and tagged before its length is read. The total is known only
            // after the whole first loop, so a second loop hands it to each part.
            if (first) {
                int totalLen = 0;

                for (Object param : params) {
                    FormPart part = (FormPart) param;
                    part.setFirst(true);
                    part.setTag(key);
                    totalLen += part.getLength();
                }
                for (Object param : params) {
                    FormPart part = (FormPart) param;
                    part.setTotalLength(totalLen);
                }
                // sequence is a static shared by all parts and threads, and it is reset only on
                // this first-mode path.
                FormPart.sequence = 0;
            }

            // The parameters travel in the multipart body, so the URL is the bare base URL.
            HttpPost req = new HttpPost(b.toString());
            FormEntity entity = new FormEntity((FormPart[]) params.toArray(new FormPart[params.size()]));
            req.setEntity(entity);
            setCommonHeaders(req);
            HttpResponse rsp = httpClient.execute(req);
            int status = rsp.getStatusLine().getStatusCode();
            rspText = readEntity(rsp.getEntity());

            result = new ApiResponse();
            result.status = status;
            result.type = type;
            result.params = args;
            result.post = true;
        } catch (SocketException e) {
            rspText = ResourceLookup.getString("wy_label_connection_problem");
            result = new ApiResponse();
            result.type = type;
            result.status = 501;
            result.failed = true;
            result.params = args;
            result.post = true;
        } catch (SocketTimeoutException e) {
            rspText = ResourceLookup.getString("wy_label_connection_problem");
            result = new ApiResponse();
            result.type = type;
            result.status = 501;
            result.failed = true;
            result.params = args;
            result.post = true;
        } catch (UnknownHostException e) {
            rspText = ResourceLookup.getString("wy_label_connection_problem");
            result = new ApiResponse();
            result.type = type;
            result.status = 501;
            result.failed = true;
            result.params = args;
            result.post = true;
        } catch (Exception e) {
            Log.w("GameSdk", "failed opearation body: " + rspText);
            result = new ApiResponse();
            result.type = type;
            result.status = 500;
            result.failed = true;
            result.params = args;
            result.post = true;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        ResponseParser.parseResponse(rspText, result);

        String value = result.getParam("call_id");
        if (!TextUtils.isEmpty(value)) {
            try {
                result.callId = Long.parseLong(value);
            } catch (NumberFormatException e) {
            }
        }

        if (result.failed) {
            RequestData requestData = new RequestData();
            // success keeps the first flag, and the names and payloads are kept as well, so the
            // stored entry holds what is needed to send the same form again.
            requestData.success = first;
            requestData.url = url;
            requestData.count = result.status;
            requestData.result = result;
            requestData.params = extParams;
            requestData.blobs = extData;
            synchronized (pendingRequests) {
                pendingRequests.put(type, requestData);
            }
        }

        EventHub.getInstance().enqueue(result);
    }

    /**
     * Type 21, the location update; coordinates are sent even when 0.0.
     */
    static void updateLocation(double latitude, double longitude) {
        startRequest(21, "EV_UPDATE_MY_LOCATION", "/user/info",
                "POST", "lat", String.valueOf(latitude), "lon", String.valueOf(longitude));
    }

    /**
     * A null id is dropped by the empty-value filter.
     */
    static long getUserInfo(String id) {
        long time = System.currentTimeMillis();
        startRequest(19, "EV_GET_USER_INFO", "/user/info",
                "GET", "user_id", id, "call_id", String.valueOf(time));
        return time;
    }

    /**
     * Both flags go out as "true" or "false".
     */
    static void updateUserSettings(boolean shareLocation, boolean visibleToOthers) {
        startRequest(20, "EV_UPDATE_USER_SETTINGS",
                "/user/info", "POST", "share_location", String.valueOf(shareLocation),
                "share_status", String.valueOf(visibleToOthers));
    }

    /**
     * Uses the same type 23 as updatePortraitUrl, so their failures share one pending entry.
     */
    static void updatePortrait(byte[] image) {
        submitBlobRequest(23, 200, "EV_UPDATE_MY_PORTRAIT", "/user/info",
                "avatar", image);
    }

    /**
     * Sends a URL instead of image bytes, through the plain form path.
     */
    static void updatePortraitUrl(String url) {
        startRequest(23, "EV_UPDATE_MY_PORTRAIT", "/user/info",
                "POST", "portrait", url);
    }

    /**
     * Returns the call_id time so the caller can match the result.
     */
    static long addFriend(String id) {
        long time = System.currentTimeMillis();
        startRequest(30, "EV_ADD_FRIEND", "/friends",
                "POST", "user_id", id, "call_id", String.valueOf(time));
        return time;
    }

    static void removeFromPending(int eventType) {
        synchronized (pendingRequests) {
            // Boxing explicitly makes remove match the Integer keys stored by put.
            pendingRequests.remove(Integer.valueOf(eventType));
        }
    }

    static boolean isRetrying(int eventType) {
        boolean retrying;
        synchronized (retryRequests) {
            // The int key is autoboxed, so containsKey compares it with the stored Integer keys.
            retrying = retryRequests.containsKey(eventType);
        }
        return retrying;
    }

    static void removeFromRetrying(int eventType) {
        synchronized (retryRequests) {
            retryRequests.remove(Integer.valueOf(eventType));
        }
    }

    // sends again every pending request that failed with 401
    static void retryUnauthorizedRequests() {
        // The snapshot is taken under the lock; the loop then walks the copy, so it can remove
        // entries from pendingRequests without disturbing its own iteration.
        synchronized (pendingRequests) {
            expiredRequests.clear();
            expiredRequests.putAll(pendingRequests);
        }
        for (Object o : expiredRequests.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            RequestData requestData = (RequestData) entry.getValue();
            // count holds the HTTP status recorded with the failure, so only 401 entries match.
            // result.type equals the map key for entries from all three perform methods.
            if (requestData.count == 401) {
                int type = requestData.result.type;
                synchronized (pendingRequests) {
                    // A null result means another thread already removed the entry after the
                    // snapshot, so no second retry is started.
                    RequestData removed = (RequestData) pendingRequests.remove(Integer.valueOf(type));
                    if (removed != null) {
                        synchronized (retryRequests) {
                            // The entry goes into retryRequests before its thread starts, so
                            // isRetrying already reports the type while the retry runs.
                            retryRequests.put(removed.result.type, removed);
                        }
                        Thread thread = new RetryThread(removed);
                        thread.setPriority(Thread.MIN_PRIORITY);
                        thread.setName("WiGame HTTP thread");
                        thread.start();
                    }
                }
            }
        }
    }

    // marks every pending request that failed with 401 as aborted and dispatches it
    static void abortUnauthorizedRequests() {
        // Same snapshot step as in retryUnauthorizedRequests.
        synchronized (pendingRequests) {
            expiredRequests.clear();
            expiredRequests.putAll(pendingRequests);
        }
        for (Object o : expiredRequests.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            RequestData requestData = (RequestData) entry.getValue();
            if (requestData.count == 401) {
                // Removed by the entry's own key, which for these entries equals result.type.
                pendingRequests.remove(entry.getKey());
                // The same result object is delivered a second time, now flagged as aborted.
                requestData.result.aborted = true;
                // the first delivery may have stopped it; the abort goes to every listener
                requestData.result.propagate = true;
                synchronized (retryRequests) {
                    // Recorded as retrying, so isRetrying reports the type until
                    // removeFromRetrying is called.
                    retryRequests.put(requestData.result.type, requestData);
                }
                EventHub.getInstance().enqueue(requestData.result);
            }
        }
    }

    /**
     * Type 8 is excluded from caching, so each call fetches a fresh config; the null app_id is
     * dropped.
     */
    static void getAppConfig() {
        startRequest(8, "EV_GET_APP_CONFIG",
                "/app/config", "GET", "offline", "true", "app_id", null);
    }

    /**
     * A null id from getMyId leaves user_id out of the query.
     */
    static void heartBeat() {
        startRequest(7, "EV_HEART_BEAT", "/ping",
                "GET", "user_id", WiGame.getMyId());
    }

    /**
     * Type 18 uses added type 200 and sends no ext_value or call_id, unlike submitScore, so its
     * result has no callId.
     */
    static void submitCachedScore(String leaderboardId, int score, byte[] extData, double lat, double lon) {
        submitBlobRequest(18, 200, "EV_SUBMIT_CACHED_SCORE", "/score",
                "blob", extData, "leaderboard_id", leaderboardId, "score",
                String.valueOf(score), "lat", lat == 0.0 ? null : String.valueOf(lat), "lon",
                lon == 0.0 ? null : String.valueOf(lon));
    }

    /**
     * Same fields as submitChallengeResult, with type 59.
     */
    static void submitCachedChallengeResult(String userId, int status, int point, byte[] extData) {
        submitBlobRequest(59, 200, "EV_SUBMIT_CACHED_CHALLENGE_RESULT",
                "/challenge/result", "blob", extData, "challenge_to_user_id", userId,
                "score", String.valueOf(point), "result", String.valueOf(status));
    }

    /**
     * Type 47, the cached twin of unlockAchievement.
     */
    static void unlockCachedAchievement(String id) {
        startRequest(47, "EV_UNLOCK_CACHED_ACHIEVEMENT",
                "/achievement", "POST", "achievement_id", id);
    }

    static void saveGame(String tag, byte[] data) {
        // The only caller here that passes true as the first argument to startBlobThread;
        // submitBlobRequest always passes false. tag goes out as a form field, and app_id is
        // dropped as null.
        startBlobThread(true, 79, 200, "EV_SAVE_GAME", "/savecard", new String[]{"blob"}, new byte[][]{data},
                "app_id", null, "tag", tag);
    }

    static void deleteGame(String tag) {
        // DELETE, so tag travels in the signed query string.
        startRequest(81, "EV_DELETE_GAME", "/savecard", "DELETE", "tag", tag);
    }

    static void getLabel() {
        // No parameters beyond the common fields and sig.
        startRequest(100, "EV_GET_LABEL", "/label", "GET");
    }

    static void trackEvent(String event) {
        // Type 101 with concat false; time is the current time in milliseconds.
        startRequestThread(101, "EV_UBE", "/ube", "POST", false,
                "event", event, "time", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Each request runs on its own new thread at minimum priority; there is no pooling, and every
     * thread shares one name.
     */
    private static void startRequestThread(int type, String tag, String url, String method,
                                           boolean concat, String... params) {
        Thread thread = new ScoreThread(tag, type, params, url, method, concat);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setName("WiGame HTTP thread");
        thread.start();
    }

    private static void startRequest(int type, String tag, String url, String method, String... params) {
        // The shared path for the starters, always passing concat as true.
        startRequestThread(type, tag, url, method, true, params);
    }

    private static void submitBlobRequest(int type, int addedType, String tag, String url, String name,
                                          byte[] data, String... params) {
        // Wraps the single name and payload into one-element arrays and passes false as the first
        // argument to startBlobThread.
        startBlobThread(false, type, addedType, tag, url, new String[]{name}, new byte[][]{data}, params);
    }

    private static void startBlobThread(boolean success, int type, int addedType, String tag, String url,
                                        String[] names,
                                        byte[][] values, String... params) {
        // ChallengeThread takes the added type before the type, the reverse of this method's own
        // parameter order.
        Thread thread = new ChallengeThread(tag, addedType, type, params, success, url, names, values);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setName("WiGame HTTP thread");
        thread.start();
    }

    static long getSnsChannels() {
        long time = System.currentTimeMillis();
        startRequest(97, "EV_GET_SNS_CHANNELS",
                "/sns/list", "GET", "call_id", String.valueOf(time));
        return time;
    }

    /**
     * The redirect flag goes out as login; type 98 is the one whose reply cookies
     * performApiRequest copies.
     */
    static long getSnsAuthUrl(String channelId, boolean redirect) {
        long time = System.currentTimeMillis();
        startRequest(98, "EV_GET_SNS_AUTH_URL",
                "/sns/auth", "GET", "type", channelId,
                "login", Boolean.toString(redirect), "call_id", String.valueOf(time));
        return time;
    }

    /**
     * start 0 with count Integer.MAX_VALUE asks for the whole list in one page.
     */
    static long getStoreItems(String appId) {
        long time = System.currentTimeMillis();
        startRequest(90, "EV_GET_STORE_ITEMS",
                "/shop", "GET", "app_id", appId, "start", String.valueOf(0), "count",
                String.valueOf(Integer.MAX_VALUE), "call_id", String.valueOf(time));
        return time;
    }

    static long getItemInfo(String id) {
        long time = System.currentTimeMillis();
        // app_id is dropped as null; the item is selected by its alias.
        startRequest(89, "EV_GET_ITEM_INFO",
                "/shop", "GET", "app_id", null, "item_alias", id, "call_id", String.valueOf(time));
        return time;
    }

    static long pay(String order) {
        long time = System.currentTimeMillis();
        // Type 91 is a POST, which never reaches the cache in performApiRequest.
        startRequest(91, "EV_PAY", "/shop/buy",
                "POST", "order", order, "call_id", String.valueOf(time));
        return time;
    }

    static long restoreTransactions() {
        long time = System.currentTimeMillis();
        // Types 93 and 94 send the same GET to one path but are both excluded from caching, so
        // each call reaches the server.
        startRequest(93, "EV_RESTORE_TRANSACTIONS", "/shop/restore",
                "GET", "call_id", String.valueOf(time));
        return time;
    }

    static long checkUnfinishedTransactions() {
        long time = System.currentTimeMillis();
        startRequest(94, "EV_CHECK_UNFINISHED_TRANSACTIONS",
                "/shop/restore", "GET", "call_id", String.valueOf(time));
        return time;
    }

    static long finishTransaction(String id) {
        long time = System.currentTimeMillis();
        // Type 92 marks a transaction finished by id.
        startRequest(92, "EV_FINISH_TRANSACTION", "/shop/finish",
                "POST", "transaction_id", id, "call_id", String.valueOf(time));
        return time;
    }

    static long verifyTransaction(byte[] data) {
        long time = System.currentTimeMillis();
        // The bytes are turned into text with ImageHelper.bytesToString and sent as the
        // transaction_id query value.
        startRequest(95, "EV_VERIFY_TRANSACTION", "/shop/check",
                "GET", "transaction_id", ImageHelper.bytesToString(data), "call_id", String.valueOf(time));
        return time;
    }

    static long requestAsync(String url, String params, String callback,
                             boolean cache, String... args) {
        long time = System.currentTimeMillis();
        // Room for the caller's pairs plus two more: call_id and path. With args of length 2 the
        // array holds 6 entries, and null args gives 4. Odd-length args would misalign every later
        // pair.
        String[] a = new String[args == null ? 4 : args.length + 4];
        int i = 0;
        if (args != null) {
            for (; i < args.length; ++i) {
                a[i] = args[i];
            }
        }
        a[i++] = "call_id";
        a[i++] = String.valueOf(time);
        // The path entry is written without advancing i, since nothing follows it.
        a[i] = "path";
        a[i + 1] = url;

        // params and callback are passed to SubmitThread unchanged, alongside the extended pair
        // array.
        Thread thread = new SubmitThread(url, params, callback, cache, a);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setName("WiGame HTTP thread");
        thread.start();
        return time;
    }
}
