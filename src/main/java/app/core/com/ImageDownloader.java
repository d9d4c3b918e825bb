/*
 * Downloads each URL in turn into the given folder on one new thread. An HttpClient is reused only
 * for its deliver method, so onStart and the result reach the callback on the main thread in that
 * order. Files are named from PasswordEncoder.encode of the URL, so the same URL lands at the same
 * path every time and overwrites the earlier copy. The callback gets the list of URL and path
 * pairs only when every URL succeeds.
 */
package app.core.com;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads images into a folder on a background thread. onSuccess gets
 * {"urls_to_path":[{"url":...,"path":...}]} on the main thread; the first failure ends the run
 * with onFailure {"result":status or -5000,"msg":reason}.
 */
public class ImageDownloader {
    public void download(List<String> urls, final String dir, final Yx3xSDKCallback callback) {
        // Copied so later changes to the caller's list do not affect the running download.
        final List<String> pending = new ArrayList<String>(urls);
        // Never cancelled here, so every callback it posts runs.
        final HttpClient delivery = new HttpClient();
        delivery.deliver(callback, null, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> result = new HashMap<>();
                JSONArray paths = new JSONArray();
                try {
                    for (String url : pending) {
                        HttpURLConnection conn = (HttpURLConnection) new URL(HttpClient.resolveUrl(url)).openConnection();
                        int status = conn.getResponseCode();
                        // A failure stops the loop; images saved before it stay on disk but are
                        // not reported.
                        if (status != HttpURLConnection.HTTP_OK) {
                            result.put("result", status);
                            result.put("msg", "HTTP " + status + " " + url);
                            delivery.deliver(callback, new JSONObject(result), false);
                            return;
                        }
                        // The name always ends in .png, whatever format the server sends.
                        String path = dir + "/" + PasswordEncoder.encode(url) + ".png";
                        CacheUtil.prepareFile(path);
                        // Opening without append replaces any file already at this path.
                        OutputStream out = new FileOutputStream(path);
                        out.write(CacheUtil.readBytes(conn.getInputStream()));
                        out.close();
                        Map<String, String> entry = new HashMap<>();
                        entry.put("url", url);
                        entry.put("path", path);
                        paths.put(new JSONObject(entry));
                    }
                    // An empty URL list still succeeds, with an empty array.
                    result.put("urls_to_path", paths);
                    delivery.deliver(callback, new JSONObject(result), true);
                } catch (Exception e) {
                    result.put("result", -5000);
                    result.put("msg", "图片下载失败: " + e.getMessage());
                    delivery.deliver(callback, new JSONObject(result), false);
                }
            }
        }).start();
    }
}
