/*
 * Robolectric tests for the account-history screen reached from login and for resetting a password
 * by phone code. History lists the accounts saved on the device with their avatars, and asks the
 * server by device uuid when nothing is saved; picking a row fills the login form. The reset path
 * runs from the phone-and-code dialog to SetNewPasswordDialog and back to login, where only the
 * new password works. Input checks and close buttons are covered too.
 */
package app.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.platform.PlatformSanxiang;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Finding the accounts used on this device, and setting a new password by phone. */
public class FindAccountTest extends SdkTestCase {
    /**
     * A valid eleven-digit number, used both as the phone and as the account name.
     */
    private static final String PHONE = "13700137000";

    private LoginDialog switchLogin() throws InterruptedException {
        // Asks the game-facing login call to show the login screen.
        PlatformSanxiang.login(HANDLE, 1);
        return waitForScreen(LoginDialog.class);
    }

    private LinearLayout openHistory() throws InterruptedException {
        click(switchLogin(), "yx3x_sdk_login_btn_find_account");
        // Returns the history dialog's row container, whose children are the account rows.
        return view(waitForScreen(AccountHistoryDialog.class), "yx3x_sdk_his_acc_layout");
    }

    private Set<String> names(LinearLayout rows) {
        // A set, so the check does not depend on row order.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(id("yx3x_sdk_his_acc_item_txt"))).getText().toString());
        }
        return names;
    }

    private boolean avatarShown(LinearLayout rows, int i) {
        // A row counts as showing its avatar once its image holds a bitmap.
        return ((ImageView) rows.getChildAt(i).findViewById(id("yx3x_sdk_his_acc_item_img"))).getDrawable()
                instanceof BitmapDrawable;
    }

    @Test
    public void accountsSavedHereAreListedWithAvatarsDownloadedOnce() throws Exception {
        server.addUser("player01", "secret1");
        server.addUser("player02", "secret2");
        signIn("player01", "secret1");
        // Signing in a second account through a new login screen saves both accounts on the
        // device.
        signIn(switchLogin(), "player02", "secret2");

        LinearLayout rows = openHistory();
        assertEquals(new HashSet<>(java.util.Arrays.asList("player01", "player02")), names(rows));
        waitFor(() -> avatarShown(rows, 0) && avatarShown(rows, 1));
        // Both rows share one avatar URL, which is fetched once.
        assertEquals(1, requests("/theme/home/m/img/icon_user.png").size());

        screen().cancel();
        LinearLayout again = openHistory();
        // Reopening shows the avatars at once with no new download, and the saved list means the
        // server's account list is never requested.
        assertTrue(avatarShown(again, 0) && avatarShown(again, 1));
        assertEquals(1, requests("/theme/home/m/img/icon_user.png").size());
        assertTrue(requests("/sdkv2/member/back_username").isEmpty());

        View row = again.getChildAt(0);
        String name = ((TextView) row.findViewById(id("yx3x_sdk_his_acc_item_txt"))).getText().toString();
        // Picking a row returns to login with that name already filled in.
        row.performClick();
        LoginDialog login = waitForScreen(LoginDialog.class);
        assertEquals(name, ((TextView) view(login, "yx3x_sdk_login_input_user")).getText().toString());
    }

    @Test
    public void withNothingSavedTheServerListsThisDevicesAccountsOrItsFailureShows() throws Exception {
        server.addUser("player01", "secret1");
        signIn("player01", "secret1");
        // Deleting the saved map leaves nothing local, which forces the server lookup.
        CacheUtil.deleteFile(GamePaths.accountToUrlFile);

        LinearLayout rows = openHistory();
        waitFor(() -> rows.getChildCount() == 1);
        // The lookup sends this device's uuid.
        assertEquals(GameState.uuid, requests("/sdkv2/member/back_username").get(0).data.getString("uuid"));
        assertEquals(new HashSet<>(java.util.Arrays.asList("player01")), names(rows));
        // The server's answer is written back into the map.
        assertTrue(CacheUtil.readMap(GamePaths.accountToUrlFile).containsKey("player01"));

        CacheUtil.deleteFile(GamePaths.accountToUrlFile);
        click(screen(), "yx3x_sdk_top_bar_btn_close_his_acc");
        // With the map gone again and the server stopped, opening history shows a failure toast
        // with details after the prefix.
        server.stop();
        click(waitForScreen(LoginDialog.class), "yx3x_sdk_login_btn_find_account");
        waitFor(() -> toast() != null && toast().startsWith("历史登录信息获取失败, "));
    }

    @Test
    public void phoneAndCodeLeadToANewPasswordThatLogsIn() throws Exception {
        server.addUser(PHONE, "oldpass1");
        click(openLogin(), "yx3x_sdk_login_btn_find_psw");
        FindPasswordPhoneDialog find = waitForScreen(FindPasswordPhoneDialog.class);
        type(find, "yx3x_sdk_find_psw_p_input_phone", PHONE);
        click(find, "yx3x_sdk_find_psw_p_btn_code");
        waitForToast("验证码发送成功");
        // Reset codes use a different temp value than binding codes.
        assertEquals("ForgetCode", requests("/sdkv2/member/code").get(0).data.getString("temp"));
        type(find, "yx3x_sdk_find_psw_p_input_code", server.lastCode(PHONE));
        click(find, "yx3x_sdk_find_psw_p_btn_find");

        SetNewPasswordDialog set = waitForScreen(SetNewPasswordDialog.class);
        type(set, "yx3x_sdk_find_psw_set_new_psw", "newpass1");
        type(set, "yx3x_sdk_find_psw_set_renew_psw", "newpass1");
        click(set, "yx3x_sdk_find_set_btn_set_psw");
        waitForToast("密码设置成功");
        // Setting the password leads back to login.
        LoginDialog login = waitForScreen(LoginDialog.class);

        type(login, "yx3x_sdk_login_input_user", PHONE);
        type(login, "yx3x_sdk_login_input_psw", "oldpass1");
        click(login, "yx3x_sdk_login_btn_login_user");
        // The old password is rejected, and the new one then signs in.
        waitForToast("密码错误");
        signIn(login, PHONE, "newpass1");
    }

    @Test
    public void badInputAndAWrongCodeEachShowTheirMessage() throws Exception {
        server.addUser(PHONE, "oldpass1");
        click(openLogin(), "yx3x_sdk_login_btn_find_psw");
        FindPasswordPhoneDialog find = waitForScreen(FindPasswordPhoneDialog.class);
        // Each row holds phone, code and expected toast: a ten-digit phone fails first, then an
        // empty code.
        String[][] cases = {{"1370013700", "123456", "请输入正确的手机号"}, {PHONE, "", "请输入短信验证码"}};
        for (String[] c : cases) {
            type(find, "yx3x_sdk_find_psw_p_input_phone", c[0]);
            type(find, "yx3x_sdk_find_psw_p_input_code", c[1]);
            click(find, "yx3x_sdk_find_psw_p_btn_find");
            assertEquals(c[2], toast());
        }
        // Uses 111111 only when the server's last code is 000000, so the typed code is never the
        // valid one.
        type(find, "yx3x_sdk_find_psw_p_input_code", "000000".equals(server.lastCode(PHONE)) ? "111111" : "000000");
        click(find, "yx3x_sdk_find_psw_p_btn_find");
        waitForToast("验证码错误");

        // Built directly to test its checks without going through the code step.
        SetNewPasswordDialog set = new SetNewPasswordDialog(game, "hash");
        set.show();
        // A five-character password breaks the length rule; two different texts break the repeat
        // check.
        String[][] passwords = {{"12345", "12345", "密码为6-20位的字母和数字组合"}, {"newpass1", "newpass2", "两次输入密码不一致"}};
        for (String[] c : passwords) {
            type(set, "yx3x_sdk_find_psw_set_new_psw", c[0]);
            type(set, "yx3x_sdk_find_psw_set_renew_psw", c[1]);
            click(set, "yx3x_sdk_find_set_btn_set_psw");
            assertEquals(c[2], toast());
        }
        // No reset request went out, so every rejection happened before any network call.
        assertTrue(requests("/sdkv2/member/forgetypwdv2").isEmpty());
    }

    @Test
    public void eachCloseButtonReturnsToLogin() throws Exception {
        openHistory();
        click(screen(), "yx3x_sdk_top_bar_btn_close_his_acc");
        // Closing history writes a line starting with hbcl, to the operate log.
        assertTrue(CacheUtil.readLines(GamePaths.operateLogFile).stream().anyMatch(l -> l.startsWith("hbcl,")));
        click(waitForScreen(LoginDialog.class), "yx3x_sdk_login_btn_find_psw");
        click(waitForScreen(FindPasswordPhoneDialog.class), "yx3x_sdk_top_bar_btn_close_phone");
        waitForScreen(LoginDialog.class);
        // Each dialog's close button leads back to login.
        new SetNewPasswordDialog(game, "hash").show();
        click(waitForScreen(SetNewPasswordDialog.class), "yx3x_sdk_top_bar_btn_close_set_psw");
        waitForScreen(LoginDialog.class);
    }
}
