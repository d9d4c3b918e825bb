/*
 * Posts a form-encoded request on a new thread and reports back through Yx3xSDKCallback on the
 * main thread. Each HttpClient owns one cancelled flag, checked on the main thread as each
 * callback runs, so cancel drops any callback that has not yet run. resolveUrl and formEncode are
 * also used by BundleParser to build page URLs, and resolveUrl by ImageDownloader for its
 * downloads.
 */
package app.core.com;

import android.os.Handler;
import android.os.Looper;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * One form-encoded POST, sent on a background thread. The callback runs on the main thread:
 * onStart first, then onSuccess {"result":0,"content":body} for HTTP 200, or onFailure
 * {"result":status or -5000 when no answer,"msg":reason}.
 */
public class HttpClient {
    private static final int TIMEOUT = 15000;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so that a cancel made on another thread is seen by the main thread when a callback
     * runs.
     */
    private volatile boolean cancelled = false;

    /**
     * Puts GameState.host in place of the URL's scheme and host when it is set.
     */
    public static String resolveUrl(String url) {
        String host = GameState.host;
        if (host == null || host.equals("") || host.equals("null")) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return host + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    public static HttpClient post(final String url, final List<NameValuePair> params,
                                  final Yx3xSDKCallback callback) {
        final HttpClient request = new HttpClient();
        // Posted before the thread starts, so onStart is queued ahead of the result and always
        // runs first.
        request.deliver(callback, null, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> result = new HashMap<>();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    // formEncode has already percent-encoded everything, so the body is plain
                    // ASCII.
                    out.write(formEncode(params).getBytes("UTF-8"));
                    out.close();
                    int status = conn.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        result.put("result", 0);
                        // Only 200 counts as success; any other status, even another 2xx, goes to
                        // onFailure with the status as result.
                        result.put("content", new String(CacheUtil.readBytes(conn.getInputStream()), "UTF-8"));
                        request.deliver(callback, new JSONObject(result), true);
                    } else {
                        result.put("result", status);
                        result.put("msg", "HTTP " + status + " " + conn.getResponseMessage());
                        request.deliver(callback, new JSONObject(result), false);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Timeouts, connect errors and body-read failures all report -5000, a value
                    // outside the range of HTTP statuses.
                    result.put("result", -5000);
                    result.put("msg", "网络连接失败: " + e.getMessage());
                    request.deliver(callback, new JSONObject(result), false);
                }
            }
        }).start();
        return request;
    }

    /**
     * Callbacks that have not run yet are dropped.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Posts onStart (result null), onSuccess or onFailure to the main thread.
     */
    void deliver(final Yx3xSDKCallback callback, final JSONObject result, final boolean success) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, so cancel also stops
                // results that are already queued.
                if (cancelled) {
                    return;
                }
                // A null result stands for onStart, which is why onSuccess and onFailure always
                // receive an object.
                if (result == null) {
                    callback.onStart();
                } else if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    /**
     * name=value pairs, URL-encoded as UTF-8 and joined by '&'; a null value is sent empty.
     */
    static String formEncode(List<NameValuePair> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                // Adds the separator only between pairs, so there is no leading '&'.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

}
