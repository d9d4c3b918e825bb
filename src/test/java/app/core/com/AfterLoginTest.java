/*
 * Robolectric tests for what the SDK does once a player is signed in. They cover the floating menu
 * and the web pages its items open, the pay page and its outcomes, the JavaScript calls a page
 * makes into the bridge named TalraLor, and phone binding after a role report. Pages are built
 * from the activity the game started, and returnFrom feeds their results back to the game as the
 * system would. signedIn clears the Lua log, so assertions see only later calls.
 */
package app.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import app.talralor.com.talralor.TalraLor;
import app.vsg3.com.talralor.view.VsgWebViewActivity;

import com.game.platform.PlatformSanxiang;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The floating menu, web pay, the pages' bridge and phone binding. */
public class AfterLoginTest extends SdkTestCase {
    /**
     * Eleven digits starting with 13, so PhoneValidator accepts it.
     */
    private static final String PHONE = "13600136000";
    /**
     * Set by openPage and read by returnFrom, so returnFrom must follow an openPage for the same
     * page.
     */
    private Intent pageIntent;

    private boolean menuShown() {
        // Id 1 is the first menu item's view id; isShown is false while the menu is GONE or not
        // yet added to the activity.
        View item = game.findViewById(1);
        return item != null && item.isShown();
    }

    /** The page the game started, opened as the phone would. */
    private Activity openPage() {
        // This consumes the game's next started activity, so each started page can be opened only
        // once.
        pageIntent = shadowOf(game).getNextStartedActivity();
        assertEquals(VsgWebViewActivity.class.getName(), pageIntent.getComponent().getClassName());
        return Robolectric.buildActivity(VsgWebViewActivity.class, pageIntent).setup().get();
    }

    private String url(Activity page) {
        WebView web = page.findViewById(id("vsg_sdk_main_webview"));
        return shadowOf(web).getLastLoadedUrl();
    }

    /** A call of the page's JavaScript to the bridge. */
    private void js(Activity page, String method, Object... args) throws Exception {
        // The bridge is the object the page registered under the name TalraLor.
        Object bridge = shadowOf((WebView) page.findViewById(id("vsg_sdk_main_webview"))).getJavascriptInterface("TalraLor");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            // Every declared method with that name is invoked with the same args, so each overload
            // would have to accept them.
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    /** The page's result reaches the game's onActivityResult. */
    private void returnFrom(Activity page) {
        // The page must have finished itself before its result is delivered.
        assertTrue(page.isFinishing());
        // Delivers the page's result code and intent to the game against the intent that started
        // the page, as the system would.
        shadowOf(game).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private String order(String json) {
        return server.encrypt(json);
    }

    private void pay(int handle, String data) {
        // Only the handle and the payload vary; the handle reappears in the Lua line, so handle 2
        // ends in function 2 success.
        PlatformSanxiang.pay(handle, "A100", 6, "元宝", "r1", "s1", "角色", "一服", data);
    }

    private void signedIn() throws InterruptedException {
        server.addUser("player01", "secret1");
        signIn("player01", "secret1");
        // Clearing the Lua log here means later waits see only calls made after sign-in.
        lua().clear();
    }

    @Test
    public void menuShowsOnlyAfterLoginAndItsItemsOpenTheirPages() throws Exception {
        // Before login, showBar has nothing to show.
        TalraLor.getInstance().showBar();
        assertFalse(menuShown());
        signedIn();
        assertTrue(menuShown());
        TalraLor.getInstance().hideBar();
        assertFalse(menuShown());
        TalraLor.getInstance().showBar();

        // Paths and operate-log prefixes line up with item ids: item 2 uses paths[1],
        // /sdk/m/gift?, and action gba,.
        String[] paths = {"/sdk/m/user?", "/sdk/m/gift?", "/sdk/m/service?"};
        String[] actions = {"gbl,", "gba,", "gbac,"};
        for (int item = 1; item <= 3; item++) {
            game.findViewById(item).performClick();
            // Clicking an item hides the menu while its page is open.
            assertFalse(menuShown());
            Activity page = openPage();
            assertEquals(GameState.host + paths[item - 1] + "username=player01&gameid=" + GAME_ID, url(page));
            // showBar while a page is open keeps the menu hidden.
            TalraLor.getInstance().showBar();
            assertFalse(menuShown());
            String action = actions[item - 1];
            // Opening each page writes a line starting with that page's action code to the operate
            // log.
            assertTrue(CacheUtil.readLines(GamePaths.operateLogFile).stream().anyMatch(l -> l.startsWith(action)));
            js(page, "clickOnClose");
            returnFrom(page);
            // Once the page has closed, showBar shows the menu again.
            TalraLor.getInstance().showBar();
            assertTrue(menuShown());
        }
    }

    @Test
    public void payPageReportsSuccessAndFailureFromItsOwnCalls() throws Exception {
        signedIn();
        pay(2, order("{\"orderId\":\"A100\",\"money\":\"6\"}"));
        Activity page = openPage();
        // Fields from the decrypted order show up as query parameters of the pay URL.
        assertTrue(url(page).startsWith(GameState.host + "/sdk/pay/index?"));
        assertTrue(url(page).contains("orderId=A100") && url(page).contains("money=6"));
        WebView web = page.findViewById(id("vsg_sdk_main_webview"));
        // A URL on the SDK host stays in the web view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, GameState.host + "/sdk/pay/next");
        assertEquals(GameState.host + "/sdk/pay/next", url(page));
        // A foreign URL goes to another activity as intent data, and the web view keeps its last
        // page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/pay");
        assertEquals(GameState.host + "/sdk/pay/next", url(page));
        assertEquals("http://other.example/pay", shadowOf(page).getNextStartedActivity().getDataString());
        js(page, "clickOnSuccess");
        returnFrom(page);
        // Success reaches the game as a Lua call naming the pay handle.
        waitForLua("function 2 success");

        pay(3, order("{\"orderId\":\"A101\"}"));
        page = openPage();
        js(page, "clickOnFailure");
        returnFrom(page);
        // Failure calls back with the handle and also shows a toast.
        waitForLua("function 3 faild");
        assertEquals("充值失败", toast());
    }

    @Test
    public void backKeyOnThePayPageSendsTheChargeState() throws Exception {
        signedIn();
        pay(2, order("{\"orderId\":\"A100\"}"));
        Activity page = openPage();
        // chargeDone(true) marks the charge as done, so back then reports success; the second pay
        // skips it, and back reports failure.
        js(page, "chargeDone", true);
        page.onBackPressed();
        returnFrom(page);
        waitForLua("function 2 success");

        pay(3, order("{\"orderId\":\"A101\"}"));
        page = openPage();
        page.onBackPressed();
        returnFrom(page);
        waitForLua("function 3 faild");
    }

    @Test
    public void undecodableOrNonJsonPayloadFailsAtOnceAndASecondPayIsIgnored() throws Exception {
        signedIn();
        // Plain text that server.encrypt never wrapped fails without opening a page, and so does
        // an encrypted payload that is not JSON.
        pay(2, "not-an-order");
        waitForLua("function 2 faild");
        pay(3, order("not json"));
        waitForLua("function 3 faild");
        // Neither bad payload started an activity.
        assertNull(shadowOf(game).getNextStartedActivity());

        pay(4, order("{\"orderId\":\"A100\"}"));
        // This page is never returned from, so it stays open for the next call.
        openPage();
        pay(5, order("{\"orderId\":\"A101\"}"));
        // A second pay while a pay page is open starts nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void switchAccountAndLogoutFromAPageLogOutAndTellTheGame() throws Exception {
        // Both calls are checked the same way, signing in again each round.
        for (String call : new String[] {"switchAccount", "logout"}) {
            signedIn();
            game.findViewById(1).performClick();
            Activity page = openPage();
            js(page, call);
            returnFrom(page);
            // Both calls end in the same switch-account Lua notice to the game.
            waitForLua("global floatSwitchAccount ");
            // A login screen follows; cancelling it leaves the logged-out state to check.
            waitForScreen(LoginDialog.class).cancel();
            // Logging out empties the saved token and keeps the menu hidden.
            assertEquals("", AccountStore.getInstance().getLoginUser().getToken());
            assertFalse(menuShown());
        }
    }

    @Test
    public void upgradeRenamesTheAccountEverywhereAndCopyAndClosePagesDoTheirPart() throws Exception {
        signedIn();
        game.findViewById(1).performClick();
        Activity page = openPage();
        // The rename reaches GameState, the login user and the saved list, without adding a second
        // entry.
        js(page, "upgradeAccount", "player99", "token99");
        assertEquals("player99", GameState.userName);
        assertEquals("player99", AccountStore.getInstance().getLoginUser().getAccount());
        assertEquals(1, AccountStore.getInstance().getUserList().size());
        assertEquals("player99", AccountStore.getInstance().getUserList().get(0).getAccount());
        // The account-to-avatar map moves its entry to the new name.
        Map<String, String> heads = CacheUtil.readMap(GamePaths.accountToUrlFile);
        assertFalse(heads.containsKey("player01"));
        assertTrue(heads.get("player99").endsWith("/theme/home/m/img/icon_user.png"));

        // Copy puts the text on the system clipboard and confirms with a toast.
        js(page, "clickOnCopy", "兑换码123");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("兑换码123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板！", toast());
        js(page, "clickOnClose");
        returnFrom(page);
        // After settle, an empty Lua log shows that copy and close sent the game nothing.
        settle();
        assertTrue(lua().isEmpty());
    }

    /** A role report of the signed-in account, whose reply opens binding while no phone is bound. */
    private BindAccountDialog openBinding() throws InterruptedException {
        signedIn();
        PlatformSanxiang.submitLoginInfo("createRole", "r1", "角色", "s1", "一服", 1, "0", "player01", 1);
        return waitForScreen(BindAccountDialog.class);
    }

    @Test
    public void roleReportOfAnUnboundAccountOpensBindingUntilAPhoneIsBound() throws Exception {
        BindAccountDialog bind = openBinding();
        // Bind with an empty phone field is rejected locally.
        click(bind, "yx3x_sdk_bind_btn_bind");
        assertEquals("请输入手机号", toast());
        // Ten digits fail the format check before any code is requested.
        type(bind, "yx3x_sdk_bind_input_phone", "1360013600");
        click(bind, "yx3x_sdk_bind_btn_code");
        assertEquals("请输入正确格式手机号", toast());
        type(bind, "yx3x_sdk_bind_input_phone", PHONE);
        click(bind, "yx3x_sdk_bind_btn_code");
        waitForToast("验证码发送成功");
        // The code request names its purpose in the temp field.
        assertEquals("BindMobileCode", requests("/sdkv2/member/code").get(0).data.getString("temp"));
        // Chooses a code the server did not send: 111111 when the last code is 000000, otherwise
        // 000000.
        type(bind, "yx3x_sdk_bind_input_code", "000000".equals(server.lastCode(PHONE)) ? "111111" : "000000");
        click(bind, "yx3x_sdk_bind_btn_bind");
        waitForToast("验证码错误");
        // A wrong code keeps the dialog open for another try.
        assertTrue(bind.isShowing());
        type(bind, "yx3x_sdk_bind_input_code", server.lastCode(PHONE));
        click(bind, "yx3x_sdk_bind_btn_bind");
        waitForToast("绑定成功");
        assertFalse(bind.isShowing());
        // The server now holds this phone for player01.
        assertEquals(PHONE, server.phoneOf("player01"));

        // With a phone bound, a second role report must not reopen binding; waiting for two
        // achievement requests plus settle gives any reply time to act.
        PlatformSanxiang.submitLoginInfo("levelUp", "r1", "角色", "s1", "一服", 2, "0", "player01", 1);
        waitFor(() -> requests("/sdkv2/member/achievement").size() == 2);
        settle();
        assertFalse(screen() instanceof BindAccountDialog);
    }

    @Test
    public void bindDialogCloses() throws Exception {
        BindAccountDialog bind = openBinding();
        click(bind, "yx3x_sdk_top_bar_btn_close_bind");
        assertFalse(bind.isShowing());
    }
}
