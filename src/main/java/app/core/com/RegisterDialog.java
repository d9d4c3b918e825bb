/*
 * Shows a registration dialog with two panels, and only one is visible at a time. One panel takes
 * a phone number, SMS code and password; the other takes a user name and password. Input is
 * checked locally, codes are sent through CodeSender, and a valid form is posted to the
 * registration endpoint through the inherited login. Success and failure therefore go through
 * AccountDialog's callbacks in REGISTER mode. Other buttons open customer service, one-key guest
 * login or the login dialog, and close this one. Taps and focus changes are tracked with
 * RecordManager: RoleAction events while the phone panel is visible, OpAction events otherwise.
 */
package app.core.com;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import app.yx3x.com.sdk.view.Yx3xDrawableEditText;

/**
 * <p>
 * 注册界面 支持 手机号注册 用户名密码注册
 */

class RegisterDialog extends AccountDialog implements View.OnClickListener, View.OnFocusChangeListener, Yx3xDrawableEditText.OnDrawableRightListener {
    private Yx3xDrawableEditText phoneInput;
    private Yx3xDrawableEditText codeInput;
    private Yx3xDrawableEditText passwordInput;
    private Button sendCodeButton;
    private Button registerPhoneButton;
    private ImageButton guestLoginButton;
    private ImageButton serviceButton;
    /**
     * This panel's visibility is the dialog's record of which mode is showing; handlers read it to
     * pick tracking events.
     */
    private View phoneLayout;

    private Yx3xDrawableEditText userInput;
    private Yx3xDrawableEditText userPasswordInput;
    private Button registerUserButton;
    private View userLayout;

    private TextView registerByNameLink;
    private TextView registerByPhoneLink;
    private ImageButton userLoginButton;
    /**
     * Null until onCreate runs. Both panel switches and the send-code click call it.
     */
    private CodeSender codeSender;

    public RegisterDialog(Context context) {
        super(context, AccountMode.REGISTER);
    }

    /**
     * Checks run in order and stop at the first failure, showing one toast. A name that passes the
     * phone-number check must be 6 to 20 characters: "abc12" (5) fails and "abc123" (6) passes.
     * The password follows the same 6 to 20 rule, with its own message when empty.
     */
    private boolean isValidUserInput(String user, String password) {
        if (PhoneValidator.isPhoneNumber(user)) {
            showToast("抱歉不能用手机号注册");
            return false;
        }
        if (user.length() < 6 || user.length() > 20) {
            showToast("帐号为6-20位的字母或数字组合");
            return false;
        }

        if (password.equalsIgnoreCase("")) {
            showToast("请输入密码");
            return false;
        } else if (password.length() < 6 || password.length() > 20) {
            showToast("密码为6-20位的字母和数字组合");
            return false;
        }
        return true;
    }

    /**
     * Phone format is checked first, then the code, then the password. For the code, only that it
     * is not empty is checked here.
     */
    private boolean isValidPhoneInput(String phone, String password, String code) {
        if (!PhoneValidator.isPhoneNumber(phone)) {
            showToast("请输入正确的手机号");
            return false;
        } else if (code.equalsIgnoreCase("")) {
            showToast("请输入短信验证码");
            return false;
        } else if (password.equalsIgnoreCase("")) {
            showToast("请输入密码");
            return false;
        } else if (password.length() < 6 || password.length() > 20) {
            showToast("密码为6-20位的字母和数字组合");
            return false;
        }
        return true;
    }

    /**
     * Both panels post to the same URL. An empty code selects the account parameters; otherwise
     * the phone parameters are built in the order phone, code, password. The typed name or phone
     * is passed as uid, so it is what gets handed on with a successful login.
     */
    private void doRegister(String user, String password, String code) {
        String url;
        List params;
        url = "https://passport.gamesdk.example/sdkv2/member/reg";
        if (TextUtils.isEmpty(code)) {
            params = BundleParser.buildAccountLoginParams(user, password, "");
        } else {
            params = BundleParser.buildPhoneLoginParams(user, code, password);
        }
        login(url, params, user);
    }

    /**
     * 校验手机号格式
     */
    private boolean isValidPhone(String phone) {
        // Used before a code is sent. An empty number gets its own message before the format
        // check.
        if (phone.equalsIgnoreCase("")) {
            showToast("请输入手机号");
            return false;
        } else if (!PhoneValidator.isPhoneNumber(phone)) {
            showToast("请输入正确格式手机号");
            return false;
        }
        return true;
    }

    /**
     * Views are looked up by resource name at run time through ResourceUtil. A missing id leaves a
     * null view, and the next call on it throws.
     */
    private void bindViews() {
        serviceButton = (ImageButton) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_top_bar_csc"));
        phoneLayout = findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_layout_phone"));
        userLayout = findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_layout_user"));
        // The user panel starts hidden, so the phone panel is the default.
        userLayout.setVisibility(View.GONE);
        phoneInput = (Yx3xDrawableEditText) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_input_phone"));
        codeInput = (Yx3xDrawableEditText) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_input_code"));
        sendCodeButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_btn_code"));
        passwordInput = (Yx3xDrawableEditText) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_input_psw"));
        registerPhoneButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_btn_reg_phone"));
        registerByNameLink = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_btn_reg_by_name"));
        guestLoginButton = (ImageButton) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_btn_login_guest"));
        userLoginButton = (ImageButton) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_btn_login_user"));
        userInput = (Yx3xDrawableEditText) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_u_input_user"));
        userPasswordInput = (Yx3xDrawableEditText) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_u_input_psw"));
        registerUserButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_u_btn_reg_user"));
        registerByPhoneLink = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_u_btn_reg_by_phone"));
        //点击事件
        serviceButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        registerPhoneButton.setOnClickListener(this);
        registerByNameLink.setOnClickListener(this);
        guestLoginButton.setOnClickListener(this);
        userLoginButton.setOnClickListener(this);
        registerUserButton.setOnClickListener(this);
        registerByPhoneLink.setOnClickListener(this);
        //焦点事件
        phoneInput.setOnFocusChangeListener(this);
        codeInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        userInput.setOnFocusChangeListener(this);
        userPasswordInput.setOnFocusChangeListener(this);
        //密码显示隐藏
        passwordInput.setOnDrawableRightListener(this);
        userPasswordInput.setOnDrawableRightListener(this);
    }

    @Override
    public void onDrawableRightClick(View view) {
        // The input type must equal text plus password exactly to switch to visible; any other
        // type, visible password included, switches back to hidden. The transformation method is
        // set along with the type so the shown characters match it.
        if (((EditText) view).getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ((EditText) view).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ((EditText) view).setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // The tracking event depends only on which panel is showing, not on the new visibility
        // state.
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            RecordManager.getInstance().track(RecordManager.RoleAction.rbe);
        } else {
            RecordManager.getInstance().track(RecordManager.OpAction.obe);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on every click and compared in turn; a view matching none does
        // nothing.
        if (view.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_top_bar_csc")) {
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                RecordManager.getInstance().track(RecordManager.RoleAction.rbs);
            } else {
                RecordManager.getInstance().track(RecordManager.OpAction.obs);
            }
            // The service dialog replaces this one and is opened with the RegisterView type.
            new CallServiceDialog(context, "4000000000", CallServiceDialog.DialogType.RegisterView).show();
            cancel();
        } else if (view.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_btn_code")) {
            RecordManager.getInstance().track(RecordManager.RoleAction.rbc);
            String phone = phoneInput.getText().toString().trim();
            if (isValidPhone(phone)) {
                // CodeSender takes over the request and the button's countdown once the number
                // passes.
                codeSender.sendVerificationCode(phone, CodeSender.CodeType.RegCode);
            }
        } else if (view.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_btn_reg_phone")) {
            RecordManager.getInstance().track(RecordManager.RoleAction.rbr);
            String phone = phoneInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (isValidPhoneInput(phone, password, code)) {
                // Registration starts only when all checks pass. The non-empty code makes
                // doRegister use the phone parameters.
                doRegister(phone, password, code);
            }
        } else if (view.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_u_btn_reg_user")) {
            RecordManager.getInstance().track(RecordManager.OpAction.obr);
            String user = userInput.getText().toString().trim();
            String password = userPasswordInput.getText().toString().trim();
            if (isValidUserInput(user, password)) {
                // The empty code makes doRegister use the account parameters.
                doRegister(user, password, "");
            }
        } else if (view.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_btn_reg_by_name")) {
            RecordManager.getInstance().track(RecordManager.RoleAction.rbsu);
            // Switching to name registration clears the phone fields and stops any running code
            // countdown, so coming back shows a fresh form.
            phoneInput.setText("");
            codeInput.setText("");
            passwordInput.setText("");
            phoneLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            codeSender.cancelCountdown();
        } else if (view.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_u_btn_reg_by_phone")) {
            RecordManager.getInstance().track(RecordManager.OpAction.obsp);
            userInput.setText("");
            userPasswordInput.setText("");
            // Besides cancelling the countdown, the send-code button gets its original text back
            // and is enabled, so a new code can be requested at once.
            sendCodeButton.setText(ResourceUtil.getResourceId(context, "string", "yx3x_sdk_string_btn_code"));
            sendCodeButton.setEnabled(true);
            phoneLayout.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
            codeSender.cancelCountdown();
        } else if (view.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_btn_login_guest")) {
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                RecordManager.getInstance().track(RecordManager.RoleAction.rbsg);
            } else {
                RecordManager.getInstance().track(RecordManager.OpAction.obsg);
            }
            // Guest login opens in LOGIN_ONE_KEY mode. In AccountDialog that mode saves the
            // returned account and password locally, and opens the login dialog on error.
            new OneKeyLoginDialog(context, AccountMode.LOGIN_ONE_KEY).show();
            cancel();
        } else if (view.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_btn_login_user")) {
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                RecordManager.getInstance().track(RecordManager.RoleAction.rbsl);
            } else {
                RecordManager.getInstance().track(RecordManager.OpAction.obsl);
            }
            new LoginDialog(context).show();
            cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and bindViews run before CodeSender is built, because it takes
        // the bound send-code button.
        setContentView(ResourceUtil.getResourceId(context, "layout", "yx3x_sdk_account_reg"));
        bindViews();
        codeSender = new CodeSender(context, sendCodeButton);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus is tracked, once per field; losing focus records nothing.
        if (hasFocus) {
            if (v.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_input_phone")) {
                RecordManager.getInstance().track(RecordManager.RoleAction.rtp);
            } else if (v.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_input_code")) {
                RecordManager.getInstance().track(RecordManager.RoleAction.rtc);
            } else if (v.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_input_psw")) {
                RecordManager.getInstance().track(RecordManager.RoleAction.rtpw);
            } else if (v.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_u_input_user")) {
                RecordManager.getInstance().track(RecordManager.OpAction.ota);
            } else if (v.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_reg_u_input_psw")) {
                RecordManager.getInstance().track(RecordManager.OpAction.otpw);
            }
        }
    }
}
