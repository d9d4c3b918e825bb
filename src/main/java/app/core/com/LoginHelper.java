/*
 * Sends a login request and turns the reply into calls on a LoginCallback, returning the
 * HttpClient that post gives back. onRequestEnd always comes before success or error handling. On
 * result 0 the encrypted data is decrypted and, in this order, may trigger onSavePassword, then
 * onRealNameRequired or onVerifyRequired, and then onLoginSuccess. Any other result, a parse error
 * or a transport failure ends in onLoginError instead. The real-name prompt is limited to once per
 * six hours using AccountStore's saved notice time.
 */
package app.core.com;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;

import com.tencent.bugly.yx3x.crashreport.CrashReport;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {
    public static HttpClient login(String apiUrl,
                                           List<NameValuePair> parameters, final LoginCallback callback) {
        return HttpClient.post(apiUrl, parameters, new Yx3xSDKCallback() {
            @Override
            public void onStart() {
                callback.onLoginStart();
            }

            @Override
            public void onSuccess(JSONObject t) {
                callback.onRequestEnd();

                try {
                    // On success the result and payload sit in the JSON string under content; on
                    // failure they are read from the top-level object instead.
                    JSONObject response = new JSONObject(t.getString("content"));
                    Logger.debug("=========>>>login result:" + response.toString());
                    int result = response.getInt("result");

                    switch (result) {
                        case 0:
                            String orgData = CryptoUtil.decrypt(response.getString("data"));
                            JSONObject data = new JSONObject(orgData);
                            String token = data.getString("token");
                            String account = data.getString("username");

                            String password = "";
                            // The password is offered for saving only when the reply includes pwd.
                            if (data.has("pwd")) {
                                password = data.getString("pwd");
                                callback.onSavePassword(account, password);
                            }

                            boolean verifyAppear = false;
                            // Verification is needed only when rand is present and equals 1.
                            if (data.has("rand") && 1 == data.getInt("rand")) {
                                verifyAppear = true;
                            }

                            int is_identity = data.getInt("is_identity");
                            if (is_identity == 0) {
                                Long realNameNoticeTime = AccountStore.getInstance().getRealNameNoticeTime();
                                // The prompt shows when no time is recorded (-1) or more than 6 *
                                // 3600 * 1000 = 21,600,000 ms have passed. For example, a notice
                                // five hours ago skips the prompt and falls through to the verify
                                // check. The time is saved before the callback, so the next login
                                // within six hours skips the prompt.
                                if (realNameNoticeTime == -1
                                        || (System.currentTimeMillis() - realNameNoticeTime) > 6 * 3600 * 1000) {
                                    AccountStore.getInstance().saveRealNameNoticeTime();
                                    // When the prompt shows, verifyAppear is passed along and
                                    // onVerifyRequired is not called separately.
                                    callback.onRealNameRequired(verifyAppear);
                                } else if (verifyAppear) {
                                    callback.onVerifyRequired();
                                }
                            } else if (verifyAppear) {
                                callback.onVerifyRequired();
                            }

                            // Runs after any prompt. A missing token, username or is_identity
                            // throws before this line, so the login ends as error -6000 instead.
                            callback.onLoginSuccess(account, token);
                            break;
                        default:
                            String msg = response.getString("msg");
                            callback.onLoginError(result, msg);
                            break;
                    }
                } catch (JSONException e) {
                    Logger.error("请求解析错误:" + e.toString());
                    CrashReport.postCatchedException(e);
                    callback.onLoginError(-6000,
                            "数据解析错误，请联系客服人员");
                }

            }

            @Override
            public void onFailure(JSONObject t) {
                callback.onRequestEnd();

                Logger.debug("请求失败:" + t.toString());
                // These defaults stay when the failure body lacks result. If result is present but
                // msg is missing, the status is updated and the default message is kept.
                int status = -5000;
                String msg = "请求失败：网络操作出错";

                try {
                    status = t.getInt("result");
                    msg = t.getString("msg");
                } catch (JSONException e) {
                    CrashReport.postCatchedException(e);

                    e.printStackTrace();
                }

                callback.onLoginError(status, msg);
            }
        });
    }

    /**
     * 登录回调接口
     */
    public interface LoginCallback {
        public void onLoginStart();

        public void onLoginSuccess(String account, String token);

        public void onLoginError(int status, String desc);

        /**
         * Called first in both outcomes, before onLoginSuccess or onLoginError; it is not called
         * after onLoginStart alone.
         */
        public void onRequestEnd();

        /**
         * 是否出现验证，成功登录才会触发
         */
        public void onVerifyRequired();

        /**
         * 出现实名认证，成功登录才会触发
         *
         * @param verifyAppear 是否出现验证
         */
        public void onRealNameRequired(boolean verifyAppear);

        /**
         * 登录成功且返回密码时触发保存密码
         */
        public void onSavePassword(String account, String password);
    }
}
