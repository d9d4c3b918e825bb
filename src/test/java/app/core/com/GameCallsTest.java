/*
 * Robolectric tests for the calls a game makes into the SDK through PlatformSanxiang and AppUtils.
 * They cover role reports and their dataType, the exit question or the server's end notice, the
 * account tip, the clipboard and URL-encoding helpers, the splash activity and
 * Yx3xDrawableEditText. Reports are checked through the test server's request log and game
 * callbacks through waitForLua. Process exit is caught by a temporary SecurityManager.
 */
package app.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.vsg3.com.talralor.view.VsgIntentActivity;
import app.yx3x.com.sdk.view.Yx3xDrawableEditText;

import com.game.platform.AppUtils;
import com.game.platform.PlatformSanxiang;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Role reports, exit, the account tip, the clipboard, URL encoding, the splash and the edit text. */
public class GameCallsTest extends SdkTestCase {
    private int reportedType(int count) throws Exception {
        // Waits for count achievement requests and returns the dataType of the count-th; count is
        // 1-based, so reportedType(2) reads index 1.
        waitFor(() -> requests("/sdkv2/member/achievement").size() == count);
        return requests("/sdkv2/member/achievement").get(count - 1).data.getInt("dataType");
    }

    @Test
    public void roleReportsSendTheirDataTypeAndNothingForOtherCalls() throws Exception {
        // An empty role name is sent as default.
        PlatformSanxiang.submitLoginInfo("createRole", "r1", "", "s1", "一服", 1, "0", "open1", 0);
        assertEquals(0, reportedType(1));
        assertEquals("default", requests("/sdkv2/member/achievement").get(0).data.getString("roleName"));
        PlatformSanxiang.submitLoginInfo("levelUp", "r1", "角色", "s1", "一服", 2, "0", "open1", 0);
        assertEquals(2, reportedType(2));
        assertEquals("角色", requests("/sdkv2/member/achievement").get(1).data.getString("roleName"));
        // Of these three calls only one reports, with dataType 1; settle then confirms that no
        // fourth request arrives late.
        PlatformSanxiang.submitLoginInfo("loginSuccess", "r1", "角色", "s1", "一服", 2, "0", "open1", 0);
        PlatformSanxiang.submitLoginInfo("enterGame", "r1", "角色", "s1", "一服", 2, "0", "open1", 1);
        PlatformSanxiang.submitLoginInfo("loginSuccess", "r1", "角色", "s1", "一服", 2, "0", "open1", 1);
        assertEquals(1, reportedType(3));
        settle();
        assertEquals(3, requests("/sdkv2/member/achievement").size());
    }

    /** The exit question, which opens at once (the exit report's reply may open binding over it). */
    private ExitConfirmDialog exitGame() {
        PlatformSanxiang.exitGame(HANDLE, "r1", "角色", "s1", "一服", 3, "0", "open1");
        // screen() is the topmost dialog, which the exit call opens before its report reply
        // returns.
        return (ExitConfirmDialog) screen();
    }

    @Test
    public void exitAsksFirstAndOkClearsTheAccountAndEndsTheGame() throws Exception {
        server.addUser("player01", "secret1");
        signIn("player01", "secret1");
        ExitConfirmDialog confirm = exitGame();
        assertEquals("确定要退出游戏吗？", ((TextView) view(confirm, "yx3x_sdk_txt_dialog_info")).getText().toString());
        // Exiting also sends a report with dataType 3.
        assertEquals(3, reportedType(1));
        // Cancel closes the question and keeps the game running.
        click(confirm, "yx3x_sdk_txt_dialog_btn_cancel_2");
        assertFalse(confirm.isShowing());
        assertFalse(game.isFinishing());

        confirm = exitGame();
        // OK calls System.exit; this manager turns that call into a SecurityException carrying the
        // status, so the test keeps running and can read the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            view(confirm, "yx3x_sdk_txt_dialog_btn_ok_2").performClick();
            // Reached only if OK did not call exit.
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so the manager never outlives this test.
            System.setSecurityManager(null);
        }
        // The exception stopped the code at exit, so finishing and clearing the account and user
        // name happened before the exit call.
        assertTrue(game.isFinishing());
        assertEquals("", GameState.account);
        assertEquals("", GameState.userName);
    }

    @Test
    public void endNoticeFromTheServerReplacesTheExitQuestion() throws Exception {
        // The end notice is HTML, and the dialog shows its text in place of the question.
        server.setNotice(null, "<p>明日再会</p>");
        server.addUser("player01", "secret1");
        signIn("player01", "secret1");
        // Waits for the notice fetch made after sign-in before exiting.
        waitFor(() -> requests("/sdk/notice/").size() == 1);
        settle();
        ExitConfirmDialog notice = exitGame();
        // trim ignores whitespace around the rendered text.
        assertEquals("明日再会", ((TextView) view(notice, "yx3x_sdk_txt_dialog_info")).getText().toString().trim());
        click(notice, "yx3x_sdk_txt_dialog_btn_cancel_2");
        assertFalse(game.isFinishing());
    }

    @Test
    public void accountTipStaysOnBackAndOkAsksTheGameToSwitch() throws Exception {
        PlatformSanxiang.changeAccountTip();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请重新登录游戏！", shadowOf(tip).getMessage().toString());
        // The back key leaves the tip open; only OK closes it.
        tip.onBackPressed();
        assertTrue(tip.isShowing());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForLua("global floatSwitchAccount ");
    }

    @Test
    public void clipboardGivesBackWhatWasSetAndEmptyWhenNothingWas() {
        // An empty clipboard reads as empty text.
        assertEquals("", AppUtils.getClipText());
        AppUtils.setClipText("兑换码123");
        assertEquals("兑换码123", AppUtils.getClipText());
    }

    @Test
    public void urlEncodingOfTextNullAndEmpty() {
        // Form-style encoding: a space becomes + and & becomes %26; null and empty both give empty
        // text.
        assertEquals("a+b%26c", PlatformSanxiang.toURLEncoded("a b&c"));
        assertEquals("", PlatformSanxiang.toURLEncoded(null));
        assertEquals("", PlatformSanxiang.toURLEncoded(""));
    }

    private int splashImageWidth(String qualifiers) {
        // Setting the qualifiers before building the splash makes it pick that orientation's
        // image.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Activity splash = Robolectric.buildActivity(VsgIntentActivity.class).setup().get();
        ViewSwitcher switcher = splash.findViewById(id("vsg_sdk_splash"));
        // The switcher holds exactly one image child.
        assertEquals(1, switcher.getChildCount());
        int width = ((BitmapDrawable) ((ImageView) switcher.getChildAt(0)).getBackground()).getBitmap().getWidth();
        // At 1900 ms the splash is still up; after 100 ms more, 2000 in all, it finishes and
        // starts the game's activity.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        assertEquals(game.getClass().getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        return width;
    }

    @Test
    public void splashShowsTheImagesOfTheOrientationThenStartsTheGame() {
        int portrait = splashImageWidth("port");
        int landscape = splashImageWidth("land");
        // The landscape image is wider than the portrait one.
        assertTrue(landscape > portrait);
    }

    private boolean shows(Drawable drawable, String name) {
        // A shared constant state means the drawable came from that named resource.
        return drawable.getConstantState() == game.getResources()
                .getDrawable(ResourceUtil.getResourceId(game, "drawable", name)).getConstantState();
    }

    @Test
    public void drawableEditTextSwapsImagesAndSendsDrawableTaps() throws Exception {
        Yx3xDrawableEditText password = view(openLogin(), "yx3x_sdk_login_input_psw");
        // Index 0 is the left compound drawable and index 2 the right; focus swaps the left image
        // to its focus variant.
        assertTrue(shows(password.getCompoundDrawables()[0], "yx3x_sdk_icon_psw"));
        password.requestFocus();
        assertTrue(shows(password.getCompoundDrawables()[0], "yx3x_sdk_icon_psw_focus"));

        int type = password.getInputType();
        // A tap in the middle leaves the eye closed and the input type unchanged.
        tap(password, password.getWidth() / 2);
        assertTrue(shows(password.getCompoundDrawables()[2], "yx3x_sdk_icon_eye_closed"));
        assertEquals(type, password.getInputType());

        // Tapping the right image opens the eye and switches the text to visible-password input.
        tapRight(password);
        assertTrue(shows(password.getCompoundDrawables()[2], "yx3x_sdk_icon_eye_open"));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());

        final EditText[] left = new EditText[1];
        // The left listener receives the edit text itself.
        password.setOnDrawableLeftListener(v -> left[0] = (EditText) v);
        tap(password, 1);
        assertEquals(password, left[0]);
        left[0] = null;
        // After the view is shifted 40 px, a tap 20 px past the left image's width must not count
        // as a left-image tap.
        password.offsetLeftAndRight(40);
        tap(password, password.getCompoundDrawables()[0].getBounds().width() + 20);
        assertNull(left[0]);
    }
}
