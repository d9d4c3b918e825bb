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
    private View phoneLayout;

    private Yx3xDrawableEditText userInput;
    private Yx3xDrawableEditText userPasswordInput;
    private Button registerUserButton;
    private View userLayout;

    private TextView registerByNameLink;
    private TextView registerByPhoneLink;
    private ImageButton userLoginButton;
    private CodeSender codeSender;

    public RegisterDialog(Context context) {
        super(context, AccountMode.REGISTER);
    }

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

    private void doRegister(String user, String password, String code) {
        String url;
        List params;
        url = "http://passport.gamesdk.example/sdkv2/member/reg";
        if (TextUtils.isEmpty(code)) {
            params = RequestParams.buildRegisterParams(user, password, "");
        } else {
            params = RequestParams.buildPhoneRegisterParams(user, code, password);
        }
        login(url, params, user);
    }

    /**
     * 校验手机号格式
     */
    private boolean isValidPhone(String phone) {
        if (phone.equalsIgnoreCase("")) {
            showToast("请输入手机号");
            return false;
        } else if (!PhoneValidator.isPhoneNumber(phone)) {
            showToast("请输入正确格式手机号");
            return false;
        }
        return true;
    }

    private void bindViews() {
        serviceButton = (ImageButton) findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_top_bar_csc"));
        phoneLayout = findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_layout_phone"));
        userLayout = findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_layout_user"));
        userLayout.setVisibility(View.GONE);
        phoneInput = (Yx3xDrawableEditText) findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_input_phone"));
        codeInput = (Yx3xDrawableEditText) findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_input_code"));
        sendCodeButton = (Button) findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_btn_code"));
        passwordInput = (Yx3xDrawableEditText) findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_input_psw"));
        registerPhoneButton = (Button) findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_btn_reg_phone"));
        registerByNameLink = (TextView) findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_btn_reg_by_name"));
        guestLoginButton = (ImageButton) findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_btn_login_guest"));
        userLoginButton = (ImageButton) findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_btn_login_user"));
        userInput = (Yx3xDrawableEditText) findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_u_input_user"));
        userPasswordInput = (Yx3xDrawableEditText) findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_u_input_psw"));
        registerUserButton = (Button) findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_u_btn_reg_user"));
        registerByPhoneLink = (TextView) findViewById(ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_u_btn_reg_by_phone"));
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
        if (((EditText) view).getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            ((EditText) view).setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ((EditText) view).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ((EditText) view).setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ((EditText) view).setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            EventTracker.getInstance().track(EventTracker.PhoneRegisterEvent.rbe);
        } else {
            EventTracker.getInstance().track(EventTracker.NameRegisterEvent.obe);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_top_bar_csc")) {
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                EventTracker.getInstance().track(EventTracker.PhoneRegisterEvent.rbs);
            } else {
                EventTracker.getInstance().track(EventTracker.NameRegisterEvent.obs);
            }
            new ContactDialog(context, "4000000000", ContactDialog.ContactDialogType.RegisterView).show();
            cancel();
        } else if (view.getId() == ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_btn_code")) {
            EventTracker.getInstance().track(EventTracker.PhoneRegisterEvent.rbc);
            String phone = phoneInput.getText().toString().trim();
            if (isValidPhone(phone)) {
                codeSender.sendVerificationCode(phone, CodeSender.CodeType.RegCode);
            }
        } else if (view.getId() == ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_btn_reg_phone")) {
            EventTracker.getInstance().track(EventTracker.PhoneRegisterEvent.rbr);
            String phone = phoneInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (isValidPhoneInput(phone, password, code)) {
                doRegister(phone, password, code);
            }
        } else if (view.getId() == ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_u_btn_reg_user")) {
            EventTracker.getInstance().track(EventTracker.NameRegisterEvent.obr);
            String user = userInput.getText().toString().trim();
            String password = userPasswordInput.getText().toString().trim();
            if (isValidUserInput(user, password)) {
                doRegister(user, password, "");
            }
        } else if (view.getId() == ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_btn_reg_by_name")) {
            EventTracker.getInstance().track(EventTracker.PhoneRegisterEvent.rbsu);
            phoneInput.setText("");
            codeInput.setText("");
            passwordInput.setText("");
            phoneLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            codeSender.cancelCountdown();
        } else if (view.getId() == ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_u_btn_reg_by_phone")) {
            EventTracker.getInstance().track(EventTracker.NameRegisterEvent.obsp);
            userInput.setText("");
            userPasswordInput.setText("");
            sendCodeButton.setText(ResourceResolver.getIdentifier(context, "string", "yx3x_sdk_string_btn_code"));
            sendCodeButton.setEnabled(true);
            phoneLayout.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
            codeSender.cancelCountdown();
        } else if (view.getId() == ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_btn_login_guest")) {
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                EventTracker.getInstance().track(EventTracker.PhoneRegisterEvent.rbsg);
            } else {
                EventTracker.getInstance().track(EventTracker.NameRegisterEvent.obsg);
            }
            new OneKeyLoginDialog(context, AccountMode.LOGIN_ONE_KEY).show();
            cancel();
        } else if (view.getId() == ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_btn_login_user")) {
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                EventTracker.getInstance().track(EventTracker.PhoneRegisterEvent.rbsl);
            } else {
                EventTracker.getInstance().track(EventTracker.NameRegisterEvent.obsl);
            }
            new UserLoginDialog(context).show();
            cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceResolver.getIdentifier(context, "layout", "yx3x_sdk_account_reg"));
        bindViews();
        codeSender = new CodeSender(context, sendCodeButton);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (v.getId() == ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_input_phone")) {
                EventTracker.getInstance().track(EventTracker.PhoneRegisterEvent.rtp);
            } else if (v.getId() == ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_input_code")) {
                EventTracker.getInstance().track(EventTracker.PhoneRegisterEvent.rtc);
            } else if (v.getId() == ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_input_psw")) {
                EventTracker.getInstance().track(EventTracker.PhoneRegisterEvent.rtpw);
            } else if (v.getId() == ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_u_input_user")) {
                EventTracker.getInstance().track(EventTracker.NameRegisterEvent.ota);
            } else if (v.getId() == ResourceResolver.getIdentifier(context, "id", "yx3x_sdk_reg_u_input_psw")) {
                EventTracker.getInstance().track(EventTracker.NameRegisterEvent.otpw);
            }
        }
    }
}
