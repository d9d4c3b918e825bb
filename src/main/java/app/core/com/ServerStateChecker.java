/*
 * Asks the server whether the game is closed and reports through a listener. onStart fires when
 * the request begins, then onFinish is followed by exactly one outcome. A result of "-6" passes
 * the HTML from "data" to showHtml, and any other result calls onNormal. A parse error calls
 * onParseError, and a network failure calls onNetworkError.
 */
package app.core.com;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;

import com.tencent.bugly.yx3x.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerStateChecker {

    public interface ServerStateListener {
        void onStart();

        void onNormal();

        void onNetworkError();

        void onParseError();

        void onFinish();

        void showHtml(String html);
    }

    /**
     * The listener is used without a null check, so callers must pass one.
     */
    public static void checkServerState(final ServerStateListener listener) {
        HttpClient.post("https://www.gamesdk.example/sdk/notice/close", BundleParser.buildServerStateParams(), new Yx3xSDKCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // onFinish comes before the outcome on both paths, so any cleanup in it runs
                // before the outcome callbacks.
                listener.onFinish();

                try {
                    JSONObject jo = new JSONObject(result.getString("content"));
                    // Read with getString, which turns a numeric value into text, so a numeric -6
                    // also matches the "-6" case.
                    String shutdown = jo.getString("result");
                    Logger.debug("===========Yx3xCheckServerStateService: " + jo.toString());

                    switch (shutdown) {
                        case "-6":
                            String html = new JSONObject(jo.get("data").toString()).get("html").toString();
                            listener.showHtml(html);
                            break;
                        default:
                            listener.onNormal();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                    listener.onParseError();
                }

            }

            @Override
            public void onFailure(JSONObject result) {
                listener.onFinish();

                listener.onNetworkError();

            }

            @Override
            public void onStart() {
                listener.onStart();

            }

        });

    }
}
