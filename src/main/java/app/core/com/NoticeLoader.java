/*
 * Fetches the game notice and hands its HTML to a listener. The response's "content" string is
 * parsed as JSON, and its result code picks the pages. Code 0 sends the notice HTML, 1 the end
 * notice HTML, 2 both in that order, and any other code sends nothing.
 */
package app.core.com;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;

import com.tencent.bugly.yx3x.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeLoader {
    public interface NoticeListener {
        void showNotice(String noticeHtml);

        void showEndNotice(String endNoticeHtml);
    }

    public static void loadNotice(final NoticeListener listener) {
        // A null listener skips the request entirely, so no network call is made.
        if(listener!=null) {
            HttpClient.post("https://www.gamesdk.example/sdk/notice/", BundleParser.buildNoticeParams(), new Yx3xSDKCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // Both "content" and "data" are parsed again from their string form before
                        // a field is read, so either may arrive as JSON text.
                        JSONObject jsonObject = new JSONObject(result.getString("content"));
                        int resultCode = jsonObject.getInt("result");
                        Logger.debug("Notice", "===========notice onSuccess: " +jsonObject);
                        switch (resultCode) {
                            case 0:
                                String noticeHtml = new JSONObject(jsonObject.get("data").toString()).get("html").toString();
                                listener.showNotice(noticeHtml);
                                break;
                            case 1:
                                String endNoticeHtml = new JSONObject(jsonObject.get("data").toString()).get("endhtml").toString();
                                listener.showEndNotice(endNoticeHtml);
                                break;
                            case 2:
                                noticeHtml = new JSONObject(jsonObject.get("data").toString()).get("html").toString();
                                listener.showNotice(noticeHtml);
                                endNoticeHtml = new JSONObject(jsonObject.get("data").toString()).get("endhtml").toString();
                                listener.showEndNotice(endNoticeHtml);
                                break;
                        }

                    } catch (JSONException e) {
                        // A missing field or malformed JSON is logged and sent to the crash
                        // reporter; the listener is not called.
                        Logger.error("游戏通知请求解析错误:" + e.toString());
                        CrashReport.postCatchedException(e);
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(JSONObject result) {
                    // Network failures are only logged; the listener gets no error callback.
                    Logger.error("游戏通知请求网络错误:" + result);
                }

                @Override
                public void onStart() {

                }
            });
        }
    }
}
