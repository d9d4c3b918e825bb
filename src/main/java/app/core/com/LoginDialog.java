/*
 * Runs a login dialog with two forms in one window: a name-and-password form shown at start and a
 * phone-and-SMS-code form. Buttons switch between them, clearing the form being left and hiding
 * both saved-account drop-downs. loadAccounts reads the saved accounts from the session and copies
 * the phone-number-shaped ones into a second list; each drop-down opens from its field's
 * right-hand icon. Submit clicks are validated, with a toast for the first failing rule, then sent
 * by login(type, password, verifyCode, token) to one of three endpoints. onCreate must run before
 * any handler, since it inflates the layout, wires the views and creates the code sender.
 */
package app.core.com;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.yx3x.com.sdk.model.Yx3xUser;
import app.yx3x.com.sdk.view.Yx3xDrawableEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One instance listens for clicks, focus changes, list-item picks and field icons on all its
 * views; handlers tell sources apart by comparing the view id with ids looked up by name at call
 * time.
 */
class LoginDialog extends AccountDialog implements View.OnClickListener,
        View.OnFocusChangeListener, AdapterView.OnItemClickListener,
        Yx3xDrawableEditText.OnDrawableRightListener {
    /**
     * Subset of userAccounts whose account passes PhoneValidator.isPhoneNumber; it holds the same
     * Yx3xUser objects, so a deletion is applied to both lists.
     */
    List<Yx3xUser> phoneAccounts = new ArrayList<Yx3xUser>();
    /**
     * Replaced by the session's user list in loadAccounts; positions from the name drop-down index
     * straight into this list in onItemClick.
     */
    List<Yx3xUser> userAccounts = new ArrayList<Yx3xUser>();
    private AccountListAdapter phoneAdapter;
    private AccountListAdapter userAdapter;
    private ImageButton csButton;
    private ImageButton registerButton;
    private View phoneLayout;
    private View userLayout;
    private ListView phoneAccountList;
    private ListView userAccountList;

    private Yx3xDrawableEditText phoneInput;
    private Yx3xDrawableEditText codeInput;
    private Button codeButton;
    private Button phoneLoginButton;
    private TextView loginByNameButton;

    private Yx3xDrawableEditText userInput;
    private Yx3xDrawableEditText passwordInput;
    private Button userLoginButton;
    private TextView loginByCodeButton;
    private TextView findAccountButton;
    private TextView findPasswordButton;
    private CodeSender codeSender;
    /**
     * Token and account of the entry last picked from the name drop-down; onClick compares the
     * typed name against tokenAccount before sending this token.
     */
    private String token;
    private String tokenAccount;

    /**
     * Text put into the name field once the views are bound; null leaves the field empty.
     */
    private String presetAccount;

    public LoginDialog(Context context) {
        super(context, AccountDialog.AccountMode.LOGIN);
    }

    public LoginDialog(Context context, String preset) {
        super(context, AccountDialog.AccountMode.LOGIN);
        presetAccount = preset;
    }

    /**
     * Picks the endpoint from the fields that are filled: an empty password means a code login,
     * otherwise an account login whose endpoint depends on whether a token is present. For
     * example, the phone form calls this with password "" and code "123456", so the vlogin
     * endpoint is used and the token argument is ignored; a picked account with a saved token goes
     * to the token endpoint.
     */
    private void login(String type, String password, String verifyCode,
                       String token) {
        List<NameValuePair> lParams = null;
        String url = null;
        if (TextUtils.isEmpty(password)) {
            // 手机账号
            lParams = BundleParser.buildPhoneLoginParams(type, verifyCode, "");
            url = "https://passport.sdk.example/sdkv2/member/vlogin";
        } else {
            lParams = BundleParser.buildAccountLoginParams(type, password, token);
            if (TextUtils.isEmpty(token)) {
                url = "https://passport.sdk.example/sdkv2/member/login";
            } else {
                url = "https://passport.sdk.example/sdkv2/member/token";
            }
        }
        // Delegates to the three-argument login overload with the chosen endpoint, the parameters
        // and the account.
        login(url, lParams, type);
    }

    /**
     * Deletes the first entry whose account string equals the given user's; a null user or an
     * empty account leaves the list untouched, and any later entry with the same account stays.
     */
    private void removeUser(List<Yx3xUser> accounts, Yx3xUser user) {
        if (user == null || user.getAccount() == null
                || user.getAccount().equals("")) {
            return;
        }
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).getAccount().equals(user.getAccount())) {
                accounts.remove(i);
                break;
            }
        }
    }

    /**
     * Checks the phone format before the code, so a bad number hides a missing code; returns true
     * only when both pass and otherwise shows exactly one toast.
     */
    private boolean validatePhoneLogin(String phone, String code) {
        if (!PhoneValidator.isPhoneNumber(phone)) {
            showToast("请输入正确的手机号");
        } else if (code.equalsIgnoreCase("")) {
            showToast("请输入短信验证码");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Checks the name, then whether a password is present, then its length of 6 to 20 after
     * trimming: a 5-character password is refused, while the 8-character placeholder from a picked
     * account passes.
     */
    private boolean validateUserLogin(String name, String password) {
        if (TextUtils.isEmpty(name)) {
            showToast("请输入用户名");
        } else if (password.equalsIgnoreCase("")) {
            showToast("请输入密码");
        } else if (password.length() < 6 || password.length() > 20) {
            showToast("密码为6-20位的字母和数字组合");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Emptiness is tested first so an empty field gets its own message instead of the format
     * message.
     */
    private boolean validatePhone(String phone) {
        if (phone.equalsIgnoreCase("")) {
            showToast("请输入手机号");
        } else if (!PhoneValidator.isPhoneNumber(phone)) {
            showToast("请输入正确格式手机号");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Must run after setContentView, since every findViewById here resolves an id by name inside
     * the inflated layout; the name form starts visible and both drop-downs start hidden.
     */
    private void bindViews() {
        csButton = (ImageButton) findViewById(ResourceUtil.getResourceId(context,
                "id", "yx3x_sdk_top_bar_csc"));
        phoneLayout = findViewById(ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_layout_phone"));
        userLayout = findViewById(ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_layout_user"));
        userLayout.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.GONE);
        phoneInput = (Yx3xDrawableEditText) findViewById(ResourceUtil.getResourceId(
                context, "id", "yx3x_sdk_login_p_input_phone"));
        codeInput = (Yx3xDrawableEditText) findViewById(ResourceUtil.getResourceId(context,
                "id", "yx3x_sdk_login_p_input_code"));
        codeButton = (Button) findViewById(ResourceUtil
                .getResourceId(context, "id", "yx3x_sdk_login_p_btn_code"));
        phoneLoginButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_p_btn_login_phone"));
        loginByNameButton = (TextView) findViewById(ResourceUtil.getResourceId(context,
                "id", "yx3x_sdk_login_p_btn_login_by_name"));
        userInput = (Yx3xDrawableEditText) findViewById(ResourceUtil.getResourceId(context,
                "id", "yx3x_sdk_login_input_user"));
        passwordInput = (Yx3xDrawableEditText) findViewById(ResourceUtil
                .getResourceId(context, "id", "yx3x_sdk_login_input_psw"));
        userLoginButton = (Button) findViewById(ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_btn_login_user"));
        loginByCodeButton = (TextView) findViewById(ResourceUtil.getResourceId(context,
                "id", "yx3x_sdk_login_btn_login_by_code"));
        registerButton = (ImageButton) findViewById(ResourceUtil.getResourceId(context,
                "id", "yx3x_sdk_login_btn_reg"));
        findAccountButton = (TextView) findViewById(ResourceUtil.getResourceId(context,
                "id", "yx3x_sdk_login_btn_find_account"));
        findPasswordButton = (TextView) findViewById(ResourceUtil.getResourceId(context,
                "id", "yx3x_sdk_login_btn_find_psw"));
        phoneAccountList = (ListView) findViewById(ResourceUtil.getResourceId(context,
                "id", "yx3x_sdk_login_p_list"));
        userAccountList = (ListView) findViewById(ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_list"));
        phoneAccountList.setVisibility(View.GONE);
        userAccountList.setVisibility(View.GONE);
        // Loads the lists and builds the adapters before they are attached on the next lines;
        // swapping the order would pass null adapters.
        loadAccounts();
        phoneAccountList.setAdapter(phoneAdapter);
        userAccountList.setAdapter(userAdapter);
        phoneAccountList.setOnItemClickListener(this);
        userAccountList.setOnItemClickListener(this);
        csButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        phoneLoginButton.setOnClickListener(this);
        loginByNameButton.setOnClickListener(this);
        userLoginButton.setOnClickListener(this);
        loginByCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        findAccountButton.setOnClickListener(this);
        findPasswordButton.setOnClickListener(this);
        phoneInput.setOnFocusChangeListener(this);
        codeInput.setOnFocusChangeListener(this);
        userInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        passwordInput.setOnDrawableRightListener(this);
        phoneInput.setOnDrawableRightListener(this);
        userInput.setOnDrawableRightListener(this);
        // The preset fills only the name field and sets no token, so logging in from it uses the
        // plain login endpoint.
        if (presetAccount != null) {
            userInput.setText(presetAccount);
        }
    }

    /**
     * Called from bindViews; phoneAccounts is appended to and never cleared, so this expects to
     * run once per dialog. Both adapters send row delete clicks to this dialog, where they reach
     * onClick's final branch.
     */
    private void loadAccounts() {
        userAccounts = SdkController.getInstance().getSession().getUserList();
        for (Yx3xUser user : userAccounts) {
            if (PhoneValidator.isPhoneNumber(user.getAccount())) {
                phoneAccounts.add(user);
            }
        }
        phoneAdapter = new AccountListAdapter(context, phoneAccounts);
        userAdapter = new AccountListAdapter(context, userAccounts);
        phoneAdapter.setOnDeleteClickListener(this);
        userAdapter.setOnDeleteClickListener(this);
    }

    /**
     * Handles the right-hand icon of three fields: the password field toggles between hidden and
     * shown, and the phone and name fields toggle their saved-account drop-downs. Opening a
     * drop-down refreshes its adapter, which also picks up deletions made while the other form was
     * visible.
     */
    @Override
    public void onDrawableRightClick(View v) {
        if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_input_psw")) {
            // A hidden text password (129, as the layout sets it) is shown; anything else is hidden.
            if (((EditText) v).getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                ((EditText) v).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                ((EditText) v)
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
            } else {
                ((EditText) v)
                        .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ((EditText) v)
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
            }
            // 埋点
            RecordManager.getInstance().track(RecordManager.LoginAction.lbe);
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_p_input_phone")) {
            if (phoneAccountList.getVisibility() == View.GONE) {
                phoneAccountList.setVisibility(View.VISIBLE);
                phoneAdapter.notifyDataSetChanged();
            } else {
                phoneAccountList.setVisibility(View.GONE);
            }
            // 埋点
            RecordManager.getInstance().track(RecordManager.StateAction.sbl);
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_input_user")) {
            if (userAccountList.getVisibility() == View.GONE) {
                userAccountList.setVisibility(View.VISIBLE);
                userAdapter.notifyDataSetChanged();
            } else {
                userAccountList.setVisibility(View.GONE);
            }
            // 埋点
            RecordManager.getInstance().track(RecordManager.LoginAction.lbl);
        }
    }

    /**
     * Dispatches on view id. Every branch records a tracking event, using the phone-form family
     * when the phone layout is visible and the name-form family otherwise. Buttons that lead
     * elsewhere show the next dialog before cancelling this one.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_top_bar_csc")) {
            // 埋点
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                RecordManager.getInstance().track(RecordManager.StateAction.sbs);
            } else {
                RecordManager.getInstance().track(RecordManager.LoginAction.lbs);
            }
            CallServiceDialog callService = new CallServiceDialog(context,
                    "4000000000", CallServiceDialog.DialogType.LoginView);
            callService.show();
            cancel();
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_p_btn_code")) {

            // 埋点
            RecordManager.getInstance().track(RecordManager.StateAction.sbc);
            // A code is requested, with the login code type, only for a number that passes
            // validatePhone.
            String phone = phoneInput.getText().toString().trim();
            if (validatePhone(phone)) {
                codeSender.sendVerificationCode(phone, CodeSender.CodeType.LoginCode);
            }
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_p_btn_login_phone")) {
            // 埋点
            RecordManager.getInstance().track(RecordManager.StateAction.sblg);
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (validatePhoneLogin(phone, code)) {
                // 登录
                login(phone, "", code, "");
            }
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_btn_login_user")) {
            // 埋点
            RecordManager.getInstance().track(RecordManager.LoginAction.lblg);
            // Both fields are trimmed before the checks, so leading or trailing spaces in a
            // password are dropped.
            String name = userInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            if (validateUserLogin(name, password)) {
                // The picked saved account's token is sent, to the token endpoint, only while its
                // name and the placeholder are left as they were filled.
                boolean picked = name.equals(tokenAccount) && password.equals("********");
                login(name, password, "", picked ? token : "");
            }
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_p_btn_login_by_name")) {
            // 埋点
            RecordManager.getInstance().track(RecordManager.StateAction.sbsu);
            // Leaving the code form clears its fields, stops any running resend countdown and
            // hides both drop-downs so neither stays open over the other form.
            phoneInput.setText("");
            codeInput.setText("");
            phoneLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            codeSender.cancelCountdown();
            phoneAccountList.setVisibility(View.GONE);
            userAccountList.setVisibility(View.GONE);
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_btn_login_by_code")) {
            // 埋点
            RecordManager.getInstance().track(RecordManager.LoginAction.lbsp);
            userInput.setText("");
            passwordInput.setText("");
            // Besides cancelling the countdown, the code button gets its default label and is
            // enabled, so the phone form always opens ready to request a code.
            codeButton.setText(ResourceUtil.getResourceId(context, "string", "yx3x_sdk_string_btn_code"));
            codeButton.setEnabled(true);
            phoneLayout.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
            codeSender.cancelCountdown();
            phoneAccountList.setVisibility(View.GONE);
            userAccountList.setVisibility(View.GONE);
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_btn_reg")) {
            // 埋点
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                RecordManager.getInstance().track(RecordManager.StateAction.sbsr);
            } else {
                RecordManager.getInstance().track(RecordManager.LoginAction.lbsr);
            }
            RegisterDialog registerDialog = new RegisterDialog(context);
            registerDialog.show();
            cancel();
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_btn_find_account")) {
            // 埋点
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                RecordManager.getInstance().track(RecordManager.StateAction.sbfa);
            } else {
                RecordManager.getInstance().track(RecordManager.LoginAction.lbfa);
            }
            AccountHistoryDialog history = new AccountHistoryDialog(context);
            history.show();
            cancel();
        } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                "yx3x_sdk_login_btn_find_psw")) {
            // 埋点
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                RecordManager.getInstance().track(RecordManager.StateAction.sbfw);
            } else {
                RecordManager.getInstance().track(RecordManager.LoginAction.lbfw);
            }
            FindPasswordPhoneDialog phoneDialog = new FindPasswordPhoneDialog(context);
            phoneDialog.show();
            cancel();
        } else { // list中的叉号
            // Reached for any view not matched above, which here is a row's delete icon; its tag
            // carries that row's Yx3xUser. The entry is removed from both lists, the remaining
            // name list is saved back to the session, and only the visible form's adapter is
            // refreshed.
            Yx3xUser account = (Yx3xUser) v.getTag();
            removeUser(phoneAccounts, account);
            removeUser(userAccounts, account);
            SdkController.getInstance().getSession().saveUserList(userAccounts);
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                // 埋点
                RecordManager.getInstance().track(RecordManager.StateAction.sld);
                phoneAdapter.notifyDataSetChanged();
            } else {
                // 埋点
                RecordManager.getInstance().track(RecordManager.LoginAction.lld);
                userAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Order matters: the layout is set first, then the views are bound, then the CodeSender is
     * created because it needs codeButton.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(context, "layout",
                "yx3x_sdk_account_login"));
        bindViews();
        codeSender = new CodeSender(context, codeButton);
    }

    /**
     * Only gaining focus is tracked; each of the four inputs maps to its own event, and losing
     * focus does nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 埋点
        if (hasFocus) {
            if (v.getId() == ResourceUtil.getResourceId(context, "id",
                    "yx3x_sdk_login_p_input_phone")) {
                RecordManager.getInstance().track(RecordManager.StateAction.stp);
            } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                    "yx3x_sdk_login_p_input_code")) {
                RecordManager.getInstance().track(RecordManager.StateAction.stc);
            } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                    "yx3x_sdk_login_input_user")) {
                RecordManager.getInstance().track(RecordManager.LoginAction.lta);
            } else if (v.getId() == ResourceUtil.getResourceId(context, "id",
                    "yx3x_sdk_login_input_psw")) {
                RecordManager.getInstance().track(RecordManager.LoginAction.ltpw);
            }
        }
    }

    /**
     * The position indexes whichever list backs the visible form. A phone pick only fills the
     * number. A name pick also stores that entry's token and account and fills the password with
     * eight asterisks, which onClick later recognises so it sends the token.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            phoneInput.setText(phoneAccounts.get(position).getAccount());
            phoneAccountList.setVisibility(View.GONE);
            RecordManager.getInstance().track(RecordManager.StateAction.slp);
        } else {
            userInput.setText(userAccounts.get(position).getAccount());
            token = userAccounts.get(position).getToken();
            tokenAccount = userAccounts.get(position).getAccount();
            passwordInput.setText("********");
            userAccountList.setVisibility(View.GONE);
            RecordManager.getInstance().track(RecordManager.LoginAction.llu);
        }
    }
}
