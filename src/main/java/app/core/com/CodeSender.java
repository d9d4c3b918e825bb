/*
 * Asks the server to send a verification code for an account and drives a send button through its
 * states. The button is disabled with a "sending" label while the request runs. After success it
 * shows a once-per-second countdown; on any error it is re-enabled with its normal label. The
 * request carries appID, a timestamp in seconds and an encrypted JSON body naming the code type
 * and the account.
 */
package app.core.com;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;

import com.tencent.bugly.yx3x.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeSender {
    private Context context;
    private Button sendButton;

    /**
     * Seconds left in the countdown. It is set to 180 on success, and each tick shows the value
     * and then decrements it.
     */
    private int countdown = 0;

    /**
     * Bound to the looper of the thread that builds the CodeSender, which needs one. It
     * reschedules itself every second while countdown is 0 or more. Starting at 180, it shows 180
     * down to 0; the next tick sees -1 and re-enables the button, so there are 181 ticks in all.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (countdown < 0) {
                sendButton.setEnabled(true);
                sendButton.setText("重新发送");
            } else {
                sendButton.setText("重新获取 " + countdown);
                countdown--;
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
            return true;
        }
    });

    public CodeSender(Context context, Button sendButton) {
        this.context = context;
        this.sendButton = sendButton;
    }

    public void cancelCountdown() {
        // Drops pending ticks only; the button stays disabled and keeps its last countdown text.
        countdownHandler.removeMessages(0);
    }

    protected void showToast(String text) {
        ToastUtil.show(context, text);
    }

    public void sendVerificationCode(String account, CodeType type) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String timestamp = Long.toString(DeviceUtils.currentTimeSeconds());

        parameters.add(new BasicNameValuePair("appID", GameState.appId));
        parameters.add(new BasicNameValuePair("timestamp", timestamp));

        // The body is built by concatenation. The account is escaped with JSONObject.quote, and
        // the type is the enum constant's name, such as RegCode, which needs no escaping.
        String args = "{" + "\"temp\":\"" + type + "\"," + "\"username\":"
                + JSONObject.quote(account) + "}";
        parameters.add(new BasicNameValuePair("data", CryptoUtil.encrypt(args)));

        Logger.debug("post:" + parameters.toString());

        HttpClient.post("https://passport.example/sdkv2/member/code", parameters,
                new Yx3xSDKCallback() {
                    @Override
                    public void onStart() {
                        sendButton.setEnabled(false);
                        // Passes a resource id, so the int overload of setText loads the localized
                        // string.
                        sendButton.setText(ResourceUtil.getResourceId(context, "string", "yx3x_sdk_string_btn_code_sending"));
                    }

                    @Override
                    public void onSuccess(JSONObject t) {
                        try {
                            // Status and message are read from the JSON string in content; a
                            // missing content, msg or result field lands in the catch, which
                            // restores the button.
                            JSONObject response = new JSONObject(t.getString("content"));
                            String msg = response.getString("msg");
                            int status = response.getInt("result");
                            switch (status) {
                                case 0:
                                    showToast("验证码发送成功");
                                    // 60 * 3 = 180 seconds before a new code can be requested.
                                    countdown = 60 * 3;
                                    sendButton.setEnabled(false);
                                    countdownHandler.sendEmptyMessage(0);
                                    break;
                                default:
                                    // Shows the server's own message for any non-zero result.
                                    showToast(msg);
                                    sendButton.setEnabled(true);
                                    sendButton.setText(ResourceUtil.getResourceId(context, "string", "yx3x_sdk_string_btn_code"));
                                    break;
                            }
                        } catch (JSONException e) {
                            Logger.error("认证码请求解析错误:" + e.toString());
                            CrashReport.postCatchedException(e);
                            sendButton.setEnabled(true);
                            sendButton.setText(ResourceUtil.getResourceId(context, "string", "yx3x_sdk_string_btn_code"));
                        }
                    }

                    @Override
                    public void onFailure(JSONObject t) {
                        showToast("验证码发送失败");
                        sendButton.setEnabled(true);
                        sendButton.setText(ResourceUtil.getResourceId(context, "string", "yx3x_sdk_string_btn_code"));
                    }
                });
    }

    /**
     * 验证码发送请求，对应服务器的temp字段
     */
    public enum CodeType {
        /**
         * The constant's name is sent unchanged as the temp value.
         */
        LoginCode, RegCode, ForgetCode, BindMobileCode
    }
}
