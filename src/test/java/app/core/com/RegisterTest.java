/*
 * Covers RegisterDialog, which is reached from the login screen's register link. It checks phone
 * and name registration, guest login, the customer-service call and the switches between layouts.
 * A successful registration must end in a success Lua call and a stored login, like a login does.
 * Each bad-input case reads its toast right after the click and then confirms that no registration
 * request was sent.
 */
package app.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

/** Registration by phone and by name, guest login and the service call. */
public class RegisterTest extends SdkTestCase {
    private static final String PHONE = "13900139000";

    /**
     * Registration is reached only through the login screen, so this opens login first.
     */
    private RegisterDialog openRegister() throws InterruptedException {
        click(openLogin(), "yx3x_sdk_login_btn_reg");
        return waitForScreen(RegisterDialog.class);
    }

    private String text(RegisterDialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    @Test
    public void phoneRegistrationMakesTheAccountAndLogsIn() throws Exception {
        RegisterDialog dialog = openRegister();
        type(dialog, "yx3x_sdk_reg_input_phone", PHONE);
        click(dialog, "yx3x_sdk_reg_btn_code");
        waitForToast("验证码发送成功");
        // The code is requested with purpose "RegCode", unlike the login screen's "LoginCode".
        assertEquals("RegCode", requests("/sdkv2/member/code").get(0).data.getString("temp"));
        type(dialog, "yx3x_sdk_reg_input_code", server.lastCode(PHONE));
        type(dialog, "yx3x_sdk_reg_input_psw", "secret1");
        click(dialog, "yx3x_sdk_reg_btn_reg_phone");
        waitFor(() -> !lua().isEmpty());
        assertTrue(lua().get(0).startsWith("function " + HANDLE + " success|" + GAME_ID + "|"));
        // The server now holds an account bound to this phone number.
        assertEquals(PHONE, server.phoneOf(PHONE));
        assertEquals(PHONE, AccountStore.getInstance().getLoginUser().getAccount());
    }

    @Test
    public void badPhoneInputShowsItsToastAndSendsNothing() throws Exception {
        RegisterDialog dialog = openRegister();
        // Rows are phone, code, password and toast. Each row breaks one field while the fields
        // checked before it are valid, which pins down the order of checks: phone, code, empty
        // password, then password length.
        String[][] cases = {{"1380013800", "1", "secret1", "请输入正确的手机号"}, {PHONE, "", "secret1", "请输入短信验证码"},
                {PHONE, "123456", "", "请输入密码"}, {PHONE, "123456", "12345", "密码为6-20位的字母和数字组合"}};
        for (String[] c : cases) {
            type(dialog, "yx3x_sdk_reg_input_phone", c[0]);
            type(dialog, "yx3x_sdk_reg_input_code", c[1]);
            type(dialog, "yx3x_sdk_reg_input_psw", c[2]);
            click(dialog, "yx3x_sdk_reg_btn_reg_phone");
            assertEquals(c[3], toast());
        }
        assertTrue(requests("/sdkv2/member/reg").isEmpty());
    }

    @Test
    public void nameRegistrationLogsInAndRefusesPhonesShortAndTakenNames() throws Exception {
        server.addUser("takenname", "secret1");
        RegisterDialog dialog = openRegister();
        click(dialog, "yx3x_sdk_reg_btn_reg_by_name");
        // A phone number is refused as an account name, and "short" has five characters against
        // the 6–20 rule.
        String[][] cases = {{PHONE, "抱歉不能用手机号注册"}, {"short", "帐号为6-20位的字母或数字组合"}};
        for (String[] c : cases) {
            type(dialog, "yx3x_sdk_reg_u_input_user", c[0]);
            type(dialog, "yx3x_sdk_reg_u_input_psw", "secret1");
            click(dialog, "yx3x_sdk_reg_u_btn_reg_user");
            assertEquals(c[1], toast());
        }
        // The password typed in the loop is still in its field. Only the taken name reaches the
        // server, which refuses it.
        type(dialog, "yx3x_sdk_reg_u_input_user", "takenname");
        click(dialog, "yx3x_sdk_reg_u_btn_reg_user");
        waitForToast("用户名已存在");

        type(dialog, "yx3x_sdk_reg_u_input_user", "newplayer");
        click(dialog, "yx3x_sdk_reg_u_btn_reg_user");
        waitFor(() -> !lua().isEmpty());
        assertTrue(lua().get(0).startsWith("function " + HANDLE + " success|"));
        assertEquals("newplayer", AccountStore.getInstance().getLoginUser().getAccount());
    }

    @Test
    public void guestLoginSavesTheMadeUpAccountToAFileAndLogsIn() throws Exception {
        click(openRegister(), "yx3x_sdk_reg_btn_login_guest");
        waitFor(() -> !lua().isEmpty());
        assertTrue(lua().get(0).startsWith("function " + HANDLE + " success|"));
        String account = AccountStore.getInstance().getLoginUser().getAccount();
        // The guest account is made up on the device and starts with "yk".
        assertTrue(account.startsWith("yk"));
        List<String> file = CacheUtil.readLines(GamePaths.baseDir + "/account.txt");
        assertEquals("帐号:" + account, file.get(0));
        // The second line holds an eight-character letter-and-digit password.
        assertTrue(file.get(1).matches("密码:[A-Za-z0-9]{8}"));
        assertEquals("帐号密码已经保存在本地/sdkcard/gamesdk/目录下", toast());
    }

    @Test
    public void loginIconGoesBackToLogin() throws Exception {
        click(openRegister(), "yx3x_sdk_reg_btn_login_user");
        waitForScreen(LoginDialog.class);
    }

    @Test
    public void serviceCallDialsOnOkAndReopensItsDialogEitherWay() throws Exception {
        // The top-bar service icon opens CallServiceDialog over the login screen.
        click(openLogin(), "yx3x_sdk_top_bar_csc");
        click(waitForScreen(CallServiceDialog.class), "yx3x_sdk_txt_dialog_btn_ok");
        // OK starts a dial intent to the service number and brings LoginDialog back.
        Intent dial = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        click(waitForScreen(LoginDialog.class), "yx3x_sdk_login_btn_reg");

        click(waitForScreen(RegisterDialog.class), "yx3x_sdk_top_bar_csc");
        // Cancel returns to the register screen it came from and starts no activity.
        click(waitForScreen(CallServiceDialog.class), "yx3x_sdk_txt_dialog_btn_cancel");
        waitForScreen(RegisterDialog.class);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void eyeShowsThePasswordAndLayoutLinksClearWhatWasTyped() throws Exception {
        RegisterDialog dialog = openRegister();
        EditText password = view(dialog, "yx3x_sdk_reg_input_psw");
        tapRight(password);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);

        type(dialog, "yx3x_sdk_reg_input_phone", PHONE);
        // Switching to name registration clears the phone field and shows the name layout.
        click(dialog, "yx3x_sdk_reg_btn_reg_by_name");
        assertEquals("", text(dialog, "yx3x_sdk_reg_input_phone"));
        assertEquals(View.VISIBLE, view(dialog, "yx3x_sdk_reg_layout_user").getVisibility());
        EditText userPassword = view(dialog, "yx3x_sdk_reg_u_input_psw");
        tapRight(userPassword);
        assertTrue(userPassword.getTransformationMethod() instanceof HideReturnsTransformationMethod);

        type(dialog, "yx3x_sdk_reg_u_input_user", "newplayer");
        // Switching back clears the name field and shows the code button enabled with its first
        // label again.
        click(dialog, "yx3x_sdk_reg_u_btn_reg_by_phone");
        assertEquals("", text(dialog, "yx3x_sdk_reg_u_input_user"));
        assertEquals(View.VISIBLE, view(dialog, "yx3x_sdk_reg_layout_phone").getVisibility());
        Button code = view(dialog, "yx3x_sdk_reg_btn_code");
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isEnabled());
    }
}
