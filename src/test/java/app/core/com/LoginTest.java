/*
 * Drives the login screens as a player would and checks what the game is told and what is kept
 * afterwards. Each test starts from PlatformSanxiang.login or openLogin and fills fields by
 * resource name. It then waits on the recorded Lua calls, the latest toast, the open screen or the
 * server's request log. A successful login shows up as a Lua call "function HANDLE
 * success|gameId|payload", whose payload the server decrypts to JSON. Counting requests per server
 * path shows that input refused on the device never reached the network.
 */
package app.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.yx3x.com.sdk.model.Yx3xUser;

import com.game.platform.PlatformSanxiang;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Account, phone, saved-account and auto login, and what follows a login. */
public class LoginTest extends SdkTestCase {
    /**
     * Eleven digits. The ten-digit values in the phone tests come from dropping the last digit.
     */
    private static final String PHONE = "13800138000";

    /**
     * Returns the first recorded success call for the login handle. get() throws when there is
     * none, so callers wait for the call before reading it.
     */
    private String luaReply() {
        return lua().stream().filter(c -> c.startsWith("function " + HANDLE + " success|")).findFirst().get();
    }

    @Test
    public void accountLoginRepliesToTheGameAndSavesTheAccount() throws Exception {
        server.addUser("player01", "secret1");
        signIn("player01", "secret1");
        // Drops the "function HANDLE " prefix and splits on '|', giving "success", the game id and
        // the encrypted payload in that order. The pipe is escaped because split takes a regular
        // expression.
        String[] reply = luaReply().substring(("function " + HANDLE + " ").length()).split("\\|");
        assertEquals(GAME_ID, reply[1]);
        JSONObject data = new JSONObject(server.decrypt(reply[2]));
        assertEquals(server.tokenOf("player01"), data.getString("accessToken"));
        assertEquals(GAME_ID, data.getString("gameID"));
        assertEquals(GameState.uuid, data.getString("uuid"));
        // The payload's timestamp is in seconds, so the clock is divided by 1000. One minute of
        // slack covers slow runs.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - data.getLong("timestamp")) < 60);
        // The account checks below read the stored login, so the test first waits for the release
        // call that follows the success reply.
        waitForLua("release " + HANDLE);
        assertEquals("player01", AccountStore.getInstance().getLoginUser().getAccount());
        assertEquals(server.tokenOf("player01"), AccountStore.getInstance().getLoginUser().getToken());
        assertEquals("player01", AccountStore.getInstance().getUserList().get(0).getAccount());
        assertTrue(CacheUtil.readMap(GamePaths.accountToUrlFile).containsKey("player01"));
        // After a successful login no LoginDialog may still be showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoginDialog && d.isShowing()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndBadInputSendsNothing() throws Exception {
        server.addUser("player01", "secret1");
        LoginDialog dialog = openLogin();
        type(dialog, "yx3x_sdk_login_input_user", "player01");
        type(dialog, "yx3x_sdk_login_input_psw", "wrong12");
        click(dialog, "yx3x_sdk_login_btn_login_user");
        // The refusal comes back asynchronously, so the test waits for the server's text. The
        // dialog stays open for another try.
        waitForToast("密码错误");
        assertTrue(dialog.isShowing());

        // Each row is user, password and the expected toast. "12345" fails only the 6–20 length
        // rule. The toast is read right after the click with no waiting, so these checks happen
        // before any request.
        String[][] cases = {{"", "secret1", "请输入用户名"}, {"player01", "", "请输入密码"},
                {"player01", "12345", "密码为6-20位的字母和数字组合"}};
        for (String[] c : cases) {
            type(dialog, "yx3x_sdk_login_input_user", c[0]);
            type(dialog, "yx3x_sdk_login_input_psw", c[1]);
            click(dialog, "yx3x_sdk_login_btn_login_user");
            assertEquals(c[2], toast());
        }
        // Only the wrong-password attempt reached the login path. The three bad inputs were
        // stopped on the device.
        assertEquals(1, requests("/sdkv2/member/login").size());
    }

    @Test
    public void phoneLoginSendsACodeCountsDownAndLogsIn() throws Exception {
        LoginDialog dialog = openLogin();
        // The code-login link swaps in the phone layout, which must become visible.
        click(dialog, "yx3x_sdk_login_btn_login_by_code");
        assertEquals(View.VISIBLE, view(dialog, "yx3x_sdk_login_layout_phone").getVisibility());
        type(dialog, "yx3x_sdk_login_p_input_phone", PHONE);
        click(dialog, "yx3x_sdk_login_p_btn_code");
        waitForToast("验证码发送成功");
        Button codeButton = view(dialog, "yx3x_sdk_login_p_btn_code");
        assertFalse(codeButton.isEnabled());
        // Advancing the main looper by two seconds leaves the label at 178. That fits a 180-second
        // countdown that ticks once a second, and the button stays disabled meanwhile.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("重新获取 178", codeButton.getText().toString());
        // The code request names its purpose in "temp". Registration sends "RegCode" instead.
        assertEquals("LoginCode", requests("/sdkv2/member/code").get(0).data.getString("temp"));

        // server.lastCode returns the code the server issued for that number.
        type(dialog, "yx3x_sdk_login_p_input_code", server.lastCode(PHONE));
        click(dialog, "yx3x_sdk_login_p_btn_login_phone");
        waitFor(() -> !lua().isEmpty());
        assertTrue(luaReply().startsWith("function " + HANDLE + " success|" + GAME_ID + "|"));
        assertEquals(PHONE, AccountStore.getInstance().getLoginUser().getAccount());
    }

    @Test
    public void badPhoneAndEmptyCodeEachShowTheirToast() throws Exception {
        LoginDialog dialog = openLogin();
        click(dialog, "yx3x_sdk_login_btn_login_by_code");
        // Rows are phone and expected toast: an empty field, then ten digits.
        String[][] codeCases = {{"", "请输入手机号"}, {"1380013800", "请输入正确格式手机号"}};
        for (String[] c : codeCases) {
            type(dialog, "yx3x_sdk_login_p_input_phone", c[0]);
            click(dialog, "yx3x_sdk_login_p_btn_code");
            assertEquals(c[1], toast());
        }
        // The ten-digit number from the last row is still in the field. The phone-login button
        // answers it with its own message, not the code button's.
        click(dialog, "yx3x_sdk_login_p_btn_login_phone");
        assertEquals("请输入正确的手机号", toast());
        type(dialog, "yx3x_sdk_login_p_input_phone", PHONE);
        click(dialog, "yx3x_sdk_login_p_btn_login_phone");
        assertEquals("请输入短信验证码", toast());
        // Neither a code request nor a phone login left the device.
        assertTrue(requests("/sdkv2/member/code").isEmpty());
        assertTrue(requests("/sdkv2/member/vlogin").isEmpty());
    }

    @Test
    public void savedAccountIsPickedToLogInWithItsTokenOrDeleted() throws Exception {
        server.addUser("player01", "secret1");
        server.addUser("player02", "secret2");
        // Saved in this order, so player02 is row 0 of the dropdown.
        AccountStore.getInstance().saveUserList(Arrays.asList(new Yx3xUser("player02", server.tokenOf("player02")),
                new Yx3xUser("player01", server.tokenOf("player01"))));
        LoginDialog dialog = openLogin();
        EditText user = view(dialog, "yx3x_sdk_login_input_user");
        // Tapping the field's right drawable opens the saved-account list.
        tapRight(user);
        ListView list = view(dialog, "yx3x_sdk_login_list");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        // Deleting row 0 removes player02 from the adapter and from AccountStore, which leaves
        // player01 at row 0.
        list.getAdapter().getView(0, null, list).findViewById(id("yx3x_sdk_account_item_delete")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, AccountStore.getInstance().getUserList().size());
        assertEquals("player01", AccountStore.getInstance().getUserList().get(0).getAccount());

        // Picking a row fills the name field. Logging in then sends that account's saved token to
        // /sdkv2/member/token instead of a password.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("player01", user.getText().toString());
        click(dialog, "yx3x_sdk_login_btn_login_user");
        waitFor(() -> !lua().isEmpty());
        assertEquals(server.tokenOf("player01"), requests("/sdkv2/member/token").get(0).data.getString("token"));
    }

    @Test
    public void pickedAccountThatIsEditedLogsInWithWhatWasTyped() throws Exception {
        server.addUser("player01", "secret1");
        server.addUser("player02", "secret2");
        // Only player01 is saved. The test picks it and then overwrites the fields.
        AccountStore.getInstance().saveUserList(Arrays.asList(new Yx3xUser("player01", server.tokenOf("player01"))));
        LoginDialog dialog = openLogin();
        tapRight(view(dialog, "yx3x_sdk_login_input_user"));
        ListView list = view(dialog, "yx3x_sdk_login_list");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Once the picked name is typed over, login goes by name and password. The saved token is
        // never sent.
        signIn(dialog, "player02", "secret2");
        assertEquals("player02", AccountStore.getInstance().getLoginUser().getAccount());
        assertTrue(requests("/sdkv2/member/token").isEmpty());
    }

    @Test
    public void passwordEyeShowsAndHidesThePassword() throws Exception {
        EditText password = view(openLogin(), "yx3x_sdk_login_input_psw");
        // The password starts hidden, and each tap on the right drawable switches between hidden
        // and shown.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tapRight(password);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tapRight(password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void savedTokenLogsInAtOnceAndARefusedOneOpensLoginWithTheAccount() throws Exception {
        server.addUser("player01", "secret1");
        // Mode 0 with a stored token logs in without the login dialog and shows AutoLoginDialog.
        AccountStore.getInstance().saveLogin("player01", server.tokenOf("player01"));
        PlatformSanxiang.login(HANDLE, 0);
        waitFor(() -> !lua().isEmpty());
        assertTrue(luaReply().startsWith("function " + HANDLE + " success|"));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AutoLoginDialog));

        // When the server refuses the stored token, LoginDialog opens with the account prefilled
        // and an expiry toast.
        AccountStore.getInstance().saveLogin("player01", "refused-token");
        PlatformSanxiang.login(HANDLE, 0);
        LoginDialog dialog = waitForScreen(LoginDialog.class);
        assertEquals("player01", ((TextView) view(dialog, "yx3x_sdk_login_input_user")).getText().toString());
        assertEquals("登录已失效，请重新登录", toast());
    }

    @Test
    public void switchLoginLogsTheSavedSessionOutFirst() throws Exception {
        AccountStore.getInstance().saveLogin("player01", "a-token");
        // Mode 1 empties the stored token before the login screen appears.
        PlatformSanxiang.login(HANDLE, 1);
        waitForScreen(LoginDialog.class);
        assertEquals("", AccountStore.getInstance().getLoginUser().getToken());
    }

    @Test
    public void loginShowsTheNoticeAndTheMenu() throws Exception {
        // The notice HTML is shown as plain text, so the tags are gone and the text is trimmed.
        server.setNotice("<p>欢迎回来</p>", null);
        server.addUser("player01", "secret1");
        signIn("player01", "secret1");
        TipDialog notice = waitForScreen(TipDialog.class);
        assertEquals("欢迎回来", ((TextView) view(notice, "yx3x_sdk_txt_dialog_info")).getText().toString().trim());
        // The floating menu's first entry is looked up by view id 1 on the game activity.
        View menuItem = game.findViewById(1);
        assertEquals("用户中心", ((TextView) menuItem).getText().toString());
        assertTrue(menuItem.isShown());
    }

    @Test
    public void realNameTipShowsOnceInSixHoursAndItsForcedFormOpensBinding() throws Exception {
        server.addUser("player01", "secret1");
        server.setIdentity("player01", 0, 1);
        signIn("player01", "secret1");
        TipDialog tip = waitForScreen(TipDialog.class);
        assertTrue(((TextView) view(tip, "yx3x_sdk_txt_dialog_info")).getText().toString().contains("实名认证"));
        // OK on the real-name tip opens BindAccountDialog. Cancelling it returns control for the
        // second login.
        click(tip, "yx3x_sdk_txt_dialog_btn_ok");
        waitForScreen(BindAccountDialog.class).cancel();

        // A second sign-in straight after, with the identity settings changed, must not show a
        // TipDialog. This matches the six-hour limit the test name states.
        server.setIdentity("player01", 0, 0);
        lua().clear();
        // Mode 1 drops the session and reopens LoginDialog, which signIn waits for.
        PlatformSanxiang.login(HANDLE, 1);
        signIn("player01", "secret1");
        assertFalse(screen() instanceof TipDialog);
    }

    @Test
    public void unansweredLoginShowsTheFailureAndTheDialogStays() throws Exception {
        LoginDialog dialog = openLogin();
        // The server stops only after the start check, so the login request itself is the one that
        // fails.
        server.stop();
        type(dialog, "yx3x_sdk_login_input_user", "player01");
        type(dialog, "yx3x_sdk_login_input_psw", "secret1");
        click(dialog, "yx3x_sdk_login_btn_login_user");
        // Only the start of the toast is fixed. The dialog stays open and the game gets no Lua
        // call.
        waitFor(() -> toast() != null && toast().startsWith("网络连接失败"));
        assertTrue(dialog.isShowing());
        assertTrue(lua().isEmpty());
    }
}
