/*
 * Binds a phone number to the signed-in account. onCreate looks up the views, wires this dialog as
 * their click and focus listener, and creates a CodeSender on the code button. onClick then routes
 * the close, send-code and bind buttons, tracking each through RecordManager first. Both sending a
 * code and binding check the phone through validatePhone; binding also needs a non-empty code
 * before it posts the request, and the reply decides whether the dialog closes. onCreate must run
 * before any click, since the fields are only set there.
 */
package app.core.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;
import app.yx3x.com.sdk.view.Yx3xDrawableEditText;

import com.tencent.bugly.yx3x.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone to the signed-in account.
 */
class BindAccountDialog extends LoadingDialog implements View.OnClickListener, View.OnFocusChangeListener {
    private ImageButton closeButton;
    private Yx3xDrawableEditText phoneInput;
    private Yx3xDrawableEditText codeInput;
    private Button codeButton;
    private Button bindButton;
    private CodeSender codeSender;

    public BindAccountDialog(Context context) {
        super(context);
    }

    /**
     * Shows a toast and returns false for an empty number or one PhoneValidator rejects; callers
     * pass an already trimmed number.
     */
    private boolean validatePhone(String phone) {
        if (phone.equals("")) {
            showToast("请输入手机号");
        } else if (!PhoneValidator.isPhoneNumber(phone)) {
            showToast("请输入正确格式手机号");
        } else {
            return true;
        }
        return false;
    }

    private void bind(String phone, String code) {
        // The user name comes from GameState.userName, so someone must be signed in.
        // JSONObject.quote escapes and quotes each value, so quotes in a phone or code cannot
        // break the JSON.
        String data = "{\"username\":" + JSONObject.quote(GameState.userName) + ",\"phone\":"
                + JSONObject.quote(phone) + ",\"vcode\":" + JSONObject.quote(code) + "}";
        // BundleParser.wrap adds the app ID and a timestamp and encrypts this JSON into the data
        // field.
        HttpClient.post("https://passport.example/sdkv2/member/bind", BundleParser.wrap(data),
                new Yx3xSDKCallback() {
                    @Override
                    public void onStart() {
                        showProgress("正在绑定...");
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        cancelProgress();
                        try {
                            // HttpClient puts the response body under content as a string, so it
                            // is parsed a second time here. A result of 0 means bound; any other
                            // value shows the server's msg and leaves the dialog open for another
                            // try.
                            JSONObject content = new JSONObject(result.getString("content"));
                            if (content.getInt("result") == 0) {
                                showToast("绑定成功");
                                cancel();
                            } else {
                                showToast(content.getString("msg"));
                            }
                        } catch (JSONException e) {
                            showToast("数据解析失败，请联系客服人员");
                            CrashReport.postCatchedException(e);
                        }
                    }

                    @Override
                    public void onFailure(JSONObject result) {
                        cancelProgress();
                        // optString gives an empty string when the failure object has no msg.
                        showToast("绑定失败, " + result.optString("msg"));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Read before the branch because both the send-code and bind paths validate it.
        String phone = phoneInput.getText().toString().trim();
        if (v == closeButton) {
            RecordManager.getInstance().track(RecordManager.ButtonAction.bbcl);
            // Stops the code countdown before the dialog goes away.
            codeSender.cancelCountdown();
            cancel();
        } else if (v == codeButton) {
            RecordManager.getInstance().track(RecordManager.ButtonAction.bbc);
            if (validatePhone(phone)) {
                codeSender.sendVerificationCode(phone, CodeSender.CodeType.BindMobileCode);
            }
        } else if (v == bindButton) {
            RecordManager.getInstance().track(RecordManager.ButtonAction.bbb);
            String code = codeInput.getText().toString().trim();
            // The phone is checked before the code, so an empty phone is reported first even when
            // the code is also empty.
            if (!validatePhone(phone)) {
                return;
            }
            if (code.equals("")) {
                showToast("请输入短信验证码");
            } else {
                bind(phone, code);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Only gaining focus is tracked, and any view other than the phone input counts as the
            // code input.
            RecordManager.getInstance().track(v == phoneInput ? RecordManager.ButtonAction.btp : RecordManager.ButtonAction.btc);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(context, "layout", "yx3x_sdk_account_bind"));
        closeButton = (ImageButton) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_top_bar_btn_close_bind"));
        phoneInput = (Yx3xDrawableEditText) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_bind_input_phone"));
        codeInput = (Yx3xDrawableEditText) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_bind_input_code"));
        codeButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_bind_btn_code"));
        bindButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_bind_btn_bind"));
        closeButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        phoneInput.setOnFocusChangeListener(this);
        codeInput.setOnFocusChangeListener(this);
        // CodeSender takes the code button, so it is created only after that button has been
        // looked up.
        codeSender = new CodeSender(context, codeButton);
    }
}
