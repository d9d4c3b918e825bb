/*
 * Sets a new password for an account identified by a hash passed to the constructor. The two
 * entries must match and be 6 to 20 characters; resetPassword then sends the hash, the game id and
 * the encoded password as an encrypted JSON payload, and the request callback treats result 0 as
 * success. cancel() is overridden to open a new LoginDialog, so both the close button and the
 * success path return the user to login.
 */
package app.core.com;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;
import app.yx3x.com.sdk.view.Yx3xDrawableEditText;

import com.tencent.bugly.yx3x.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends LoadingDialog, whose showProgress and cancelProgress bracket the reset request.
 */
class SetNewPasswordDialog extends LoadingDialog implements View.OnClickListener,
        Yx3xDrawableEditText.OnDrawableRightListener, View.OnFocusChangeListener {
    private Yx3xDrawableEditText newPasswordInput;
    private Yx3xDrawableEditText renewPasswordInput;
    private ImageButton closeButton;
    private Button submitButton;
    /**
     * Handle of the pending reset request; the close button cancels it, and both response handlers
     * do nothing while it is null.
     */
    private HttpClient request;
    /**
     * Value supplied by the caller, sent unchanged as the payload's hash field.
     */
    private String hash;

    public SetNewPasswordDialog(Context context, String hash) {
        super(context);
        this.hash = hash;
    }

    /**
     * Checks the first entry for presence and a length of 6 to 20 before looking at the second,
     * then requires an exact, case-sensitive match; for example, "abc123" and "ABC123" fail on the
     * last check.
     */
    private boolean validatePasswords(String psw1, String psw2) {
        if (psw1.equalsIgnoreCase("")) {
            showToast("请输入密码");
        } else if (psw1.length() < 6 || psw1.length() > 20) {
            showToast("密码为6-20位的字母和数字组合");
        } else if (psw2.equalsIgnoreCase("")) {
            showToast("请再次输入密码");
        } else if (!psw2.equals(psw1)) {
            showToast("两次输入密码不一致");
        } else {
            return true;
        }
        return false;
    }

    /**
     * The password is encoded first. The plain parameters are appID and a seconds timestamp; the
     * hash, the game id and the encoded password go only inside the encrypted data field.
     */
    private void resetPassword(String password, String hash) {
        String encodedPsw = PasswordEncoder.encode(password);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String timestamp = Long.toString(DeviceUtils.currentTimeSeconds());
        params.add(new BasicNameValuePair("appID", GameState.appId));
        params.add(new BasicNameValuePair("timestamp", timestamp));
        // Builds the payload by string concatenation, giving {"hash":"<hash>","gameid":"<game
        // id>","npwd":"<encoded password>"}.
        StringBuilder sb = new StringBuilder();
        sb.append("{\"hash\":\"");
        sb.append(hash);
        sb.append("\",\"gameid\":\""+GameState.gameId+"\",");
        sb.append("\"npwd\":\"");
        sb.append(encodedPsw);
        sb.append("\"}");
        String data = sb.toString();
        String encryptedData = CryptoUtil.encrypt(data);
        params.add(new BasicNameValuePair("data", encryptedData));
        Logger.debug("post:" + params.toString());
        request = HttpClient.post("https://passport.sdk.example/sdkv2/member/forgetypwdv2", params,
                new Yx3xSDKCallback() {
                    @Override
                    public void onStart() {
                        showProgress("正在提交信息...");
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (request != null) {
                            cancelProgress();
                            try {
                                // The content field holds a JSON document as a string, so it is
                                // parsed a second time before result is read.
                                JSONObject content = new JSONObject(
                                        response.getString("content"));
                                int result = content.getInt("result");
                                switch (result) {
                                    // Result 0 is success, and cancel() then also opens the login
                                    // dialog; any other result shows the server's msg text.
                                    case 0:
                                        showToast("密码设置成功");
                                        cancel();
                                        break;
                                    default:
                                        String msg = content.getString("msg");
                                        showToast(msg);
                                        break;
                                }

                            } catch (JSONException e) {
                                // A malformed reply, or one missing the content, result or msg
                                // field, lands here; the error is shown, logged and reported to
                                // the crash reporter.
                                showToast("数据解析失败，请联系星河客服");
                                Logger.error("设置密码出错:" + e.toString());
                                CrashReport.postCatchedException(e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        if (request != null) {
                            cancelProgress();
                            Logger.debug("设置密码失败:" + response.toString());
                            try {
                                // The failure reply is expected to carry msg; without it a generic
                                // message is shown instead.
                                String reason = response.getString("msg");
                                showToast("设置密码失败, " + reason);
                            } catch (JSONException e) {
                                showToast("设置密码失败!");
                                e.printStackTrace();
                                CrashReport.postCatchedException(e);
                            }
                        }
                    }
                });
    }

    /**
     * Called after setContentView in onCreate; both password fields get icon and focus listeners
     * that route to this dialog.
     */
    private void bindViews() {
        closeButton = (ImageButton) findViewById(ResourceUtil.getResourceId(context,
                "id", "yx3x_sdk_top_bar_btn_close_set_psw"));
        newPasswordInput = (Yx3xDrawableEditText) findViewById(ResourceUtil
                .getResourceId(context, "id", "yx3x_sdk_find_psw_set_new_psw"));
        renewPasswordInput = (Yx3xDrawableEditText) findViewById(ResourceUtil
                .getResourceId(context, "id", "yx3x_sdk_find_psw_set_renew_psw"));
        submitButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_find_set_btn_set_psw"));
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        renewPasswordInput.setOnDrawableRightListener(this);
        newPasswordInput.setOnDrawableRightListener(this);
        newPasswordInput.setOnFocusChangeListener(this);
        renewPasswordInput.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_top_bar_btn_close_set_psw")) {
            // A pending request is cancelled before the dialog closes.
            if (request != null) {
                request.cancel();
            }
            // 埋点
            RecordManager.getInstance().track(RecordManager.PayAction.pbcl);
            cancel();
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_find_set_btn_set_psw")) {
            RecordManager.getInstance().track(RecordManager.PayAction.pbf);
            String password1 = newPasswordInput.getText().toString().trim();
            String password2 = renewPasswordInput.getText().toString().trim();
            // Entries are trimmed first, so leading or trailing spaces never become part of the
            // new password.
            if (validatePasswords(password1, password2)) {
                resetPassword(password1, hash);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(context, "layout",
                "yx3x_sdk_account_find_psw_set_psw"));
        bindViews();
    }

    /**
     * Every cancel, whether from the close button or after a successful reset, shows a new
     * LoginDialog before dismissing this one.
     */
    @Override
    public void cancel() {
        LoginDialog loginDialog = new LoginDialog(context);
        loginDialog.show();
        super.cancel();
    }

    @Override
    public void onDrawableRightClick(View v) {
        // A hidden text password (129, as the layout sets it) is shown; anything else is hidden.
        // After one toggle the field holds 129 or 145 (visible text password).
        if (((EditText) v).getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            ((EditText) v).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ((EditText) v)
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
            // The confirm field's masking follows whichever field's icon was tapped, though only
            // the tapped field's input type changes.
            renewPasswordInput
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
        } else {
            ((EditText) v).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ((EditText) v).setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            renewPasswordInput
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
        }

        // 埋点
        if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_find_psw_set_new_psw")) {
            // Only the tracking event depends on which of the two fields was tapped.
            RecordManager.getInstance().track(RecordManager.PayAction.pbne);
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_find_psw_set_renew_psw")) {
            RecordManager.getInstance().track(RecordManager.PayAction.pbre);
        }
    }

    /**
     * Tracks focus gained on either password field; losing focus is ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 埋点
        if (hasFocus) {
            if (v.getId() == ResourceUtil.getResourceId(context, "id",
                    "yx3x_sdk_find_psw_set_new_psw")) {
                RecordManager.getInstance().track(RecordManager.PayAction.ptnp);
            } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                    "yx3x_sdk_find_psw_set_renew_psw")) {
                RecordManager.getInstance().track(RecordManager.PayAction.ptrp);
            }
        }
    }
}
