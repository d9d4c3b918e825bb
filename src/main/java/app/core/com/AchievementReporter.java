/*
 * Posts one achievement to the server and calls the caller's callback only when the reply reports
 * success and its decrypted data has is_binding equal to 0. The request parameters come from
 * BundleParser. The reply's content field is a JSON string whose data field is encrypted and is
 * decrypted by CryptoUtil before it is parsed. Non-zero results and transport failures are only
 * logged, and parse errors also go to the crash reporter; the callback is not called in any of
 * these cases.
 */
package app.core.com;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;
import app.yx3x.com.sdk.model.Yx3xAchievementModel;

import com.tencent.bugly.yx3x.crashreport.CrashReport;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交成就工具
 */
public class AchievementReporter {
    /**
     * 上传用户成就到服务器
     */
    public static void submitAchievement(Yx3xAchievementModel achievement,
                                         final AchievementCallback callback) {
        List<NameValuePair> params = BundleParser.achievementParams(achievement);
        Logger.debug("提交成就数据:" + params.toString());

        HttpClient.post("https://passport.example/sdkv2/member/achievement", params,
                new Yx3xSDKCallback() {
                    @Override
                    public void onStart() {
                        Logger.info("开始提交成就数据");
                    }

                    @Override
                    public void onSuccess(JSONObject t) {
                        // A null reply is ignored without logging.
                        if (t != null) {
                            try {
                                // Here result is read from the top-level reply, while the payload
                                // sits one level down inside the content string.
                                int result = t.getInt("result");
                                switch (result) {
                                    case 0:
                                        Logger.info("成就数据发送成功" + t);

                                        String content = t.getString("content");
                                        String enData = new JSONObject(content).getString("data");
                                        String data = CryptoUtil.decrypt(enData);
                                        int isBinding = new JSONObject(data).getInt("is_binding");
                                        // Any other is_binding value ends the call silently, even
                                        // though the submit succeeded.
                                        if (isBinding == 0) {
                                            if (callback != null) {
                                                callback.onAchievementSaved();
                                            }
                                        }
                                        break;
                                    default:
                                        Logger.error("统计数据请求-数据错误, code:" + result + " | 数据:" + t.toString());
                                        break;
                                }
                            } catch (JSONException e) {
                                Logger.error("成就提交请求解析错误:" + e.toString());
                                CrashReport.postCatchedException(e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(JSONObject t) {
                        // A failure only logs; there is no retry and no callback.
                        Logger.error("统计数据发送失败:" + t.toString());
                    }
                });
    }

    /**
     * 成就提交成功且账号未绑定时的回调
     */
    public interface AchievementCallback {
        void onAchievementSaved();
    }
}
