/*
 * Resets a password by phone. CodeSender sends an SMS code, then the phone number and code are
 * posted. When the server accepts them, SetNewPasswordDialog opens with the hash from the reply
 * and this dialog closes. onCreate must call initViews before creating the CodeSender, which needs
 * codeButton, and onStop ends its countdown. Closing cancels any pending request and returns to
 * the login dialog, and RecordManager tracks clicks and focus changes.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据手机号码找回密码的弹出框
 */
class FindPasswordPhoneDialog extends LoadingDialog implements
		View.OnClickListener,
		View.OnFocusChangeListener {

	private ImageButton closeButton;
	private Yx3xDrawableEditText phoneInput;
	private Yx3xDrawableEditText codeInput;
	private Button codeButton;
	private Button findButton;
	/**
	 * Created in onCreate, so it is null until the dialog is first shown.
	 */
	private CodeSender smsSender;

	/**
	 * Kept so the close button can cancel a request that is still running.
	 */
	private HttpClient findRequest;

	public FindPasswordPhoneDialog(Context context) {
		super(context);
	}

	/**
	 * Checked before submitting. An empty phone number gets the format message here, unlike in
	 * validatePhone.
	 */
	private boolean checkPhoneAndCode(String phone, String code) {
		if (!PhoneValidator.isPhoneNumber(phone)) {
			showToast("请输入正确的手机号");
			return false;
		}
		// The caller has already trimmed the code, so input made only of spaces counts as empty.
		if(code.equalsIgnoreCase("")){
			showToast("请输入短信验证码");
			return false;
		}
		return true;
	}

	private void submitFindRequest(String phone, String code) {
		List params = new ArrayList<>();
		String timeStamp = Long.toString(DeviceUtils.currentTimeSeconds());

		params.add(new BasicNameValuePair("appID", GameState.appId));
		params.add(new BasicNameValuePair("timestamp", timeStamp));

		// JSONObject.quote escapes both values, so quotes typed by the user stay inside the JSON
		// strings.
		String param = "{\"username\":" + JSONObject.quote(phone)
				+ ",\"vcode\":" + JSONObject.quote(code)
				+ "}";

		params.add(new BasicNameValuePair("data", CryptoUtil.encrypt(param)));

		Logger.debug("post:" + params.toString());

		findRequest = HttpClient.post("https://passport.sdk-vendor.example/sdkv2/member/check_forgetypwd", params,
				new Yx3xSDKCallback() {
					@Override
					public void onStart() {
						showProgress("正在认证手机...");
					}

					@Override
					public void onSuccess(JSONObject result) {
						if (findRequest != null) {
							cancelProgress();
							try {

								JSONObject main = new JSONObject(result.getString("content"));
								// A result of 0 means the code matched; any other code shows the
								// server's msg.
								int code = main.getInt("result");
								String msg;
								String data;
								String hash;
								String orgData;

								switch (code) {
									case 0:

										data = main.getString("data");
										orgData = CryptoUtil.decrypt(data);

										// The decrypted data is a JSON object, and its hash field
										// is handed to SetNewPasswordDialog.
										hash = new JSONObject(orgData).getString("hash");
										new SetNewPasswordDialog(
												context, hash).show();
										// This dialog closes only on success, so after an error
										// the user can fix the input and retry.
										cancel();
										break;
									default:
										msg = main.getString("msg");
										showToast(msg);
										break;
								}

							} catch (JSONException e) {
								showToast("数据解析失败，请联系示例游戏客服");
								Logger.error("手机认证出错:" + e.toString());
								CrashReport.postCatchedException(e);
							}
						}
					}

					@Override
					public void onFailure(JSONObject result) {
						if (findRequest != null) {
							cancelProgress();
							Logger.debug("手机认证失败:" + result.toString());
							try {
								String msg = result.getString("msg");
								// A failure reply with no msg falls back to a generic toast.
								showToast("认证失败, " + msg);
							} catch (JSONException e) {
								showToast("手机认证失败!");
								e.printStackTrace();
								CrashReport.postCatchedException(e);
							}
						}
					}

				});
	}

	private void initViews() {
		closeButton = (ImageButton) findViewById(
				ResourceUtil.getResourceId(context, "id", "yx3x_sdk_top_bar_btn_close_phone"));

		phoneInput = (Yx3xDrawableEditText) findViewById(
				ResourceUtil.getResourceId(context, "id", "yx3x_sdk_find_psw_p_input_phone"));

		codeInput = (Yx3xDrawableEditText) findViewById(
				ResourceUtil.getResourceId(context, "id", "yx3x_sdk_find_psw_p_input_code"));

		codeButton = (Button) findViewById(
				ResourceUtil.getResourceId(context, "id", "yx3x_sdk_find_psw_p_btn_code"));
		findButton = (Button) findViewById(
				ResourceUtil.getResourceId(context, "id", "yx3x_sdk_find_psw_p_btn_find"));

		closeButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		findButton.setOnClickListener(this);

		phoneInput.setOnFocusChangeListener(this);
		codeInput.setOnFocusChangeListener(this);
	}

	/**
	 * Checked before a code is sent. Empty and badly formed numbers get separate messages.
	 */
	private boolean validatePhone(String phone) {
		if (phone.equalsIgnoreCase("")) {
			showToast("请输入手机号");
			return false;
		} else if (!PhoneValidator.isPhoneNumber(phone)) {
			showToast("请输入正确格式手机号");
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_top_bar_btn_close_phone")) {
			//关闭
			if(findRequest != null){
				findRequest.cancel();
			}
			RecordManager.getInstance().track(RecordManager.FeedbackAction.fbcl);
			new LoginDialog(context).show();
			cancel();
		} else if(v.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_find_psw_p_btn_code")){
			// 获取验证码
			RecordManager.getInstance().track(RecordManager.FeedbackAction.fbc);

			// Trimmed so that surrounding spaces do not fail the phone check.
			String phone = phoneInput.getText().toString().trim();
			if(validatePhone(phone)){
				smsSender.sendVerificationCode(
						phone,
						CodeSender.CodeType.ForgetCode);
			}
		} else if (v.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_find_psw_p_btn_find")) {
			//提交
			RecordManager.getInstance().track(RecordManager.FeedbackAction.fbf);

			String phone = phoneInput.getText().toString().trim();
			String code = codeInput.getText().toString().trim();
			if (checkPhoneAndCode(phone, code)) {
				submitFindRequest(phone, code);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getResourceId(context, "layout", "yx3x_sdk_account_find_psw_phone"));

		initViews();

		// Needs codeButton, so it must come after initViews.
		smsSender = new CodeSender(context, codeButton);
	}

	/**
	 * Every close of the dialog ends the code countdown.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		smsSender.cancelCountdown();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus is tracked; losing focus does nothing.
		if (hasFocus) {
			if (v.getId() == ResourceUtil.getResourceId(
					context, "id", "yx3x_sdk_find_psw_p_input_phone")) {
				RecordManager.getInstance().track(RecordManager.FeedbackAction.ftp);
			} else if (v.getId() == ResourceUtil.getResourceId(
					context, "id", "yx3x_sdk_find_psw_p_input_code")) {
				RecordManager.getInstance().track(RecordManager.FeedbackAction.ftc);
			}
		}
	}
}
