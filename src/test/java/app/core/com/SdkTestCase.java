/*
 * Base for every SDK test, run under Robolectric. Before each test it deletes the SDK's files,
 * starts and resets the server helper, then calls newRun. newRun resets the SDK's static state by
 * reflection, clears the recorded Lua calls and launches the game activity. The rest are helpers
 * that find views by resource name, click, type and tap through the views' own handlers. Others
 * wait, through StartGame.waitFor, on the open screen, the latest toast, the Lua calls or the
 * server's request log.
 */
package app.core.com;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.talralor.com.talralor.TalraLor;

import com.game.platform.PlatformSanxiang;
import com.yx3x.wyzsf.host.PassportServer;
import com.yx3x.wyzsf.host.StartGame;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts as a new run of the game: the SDK's singletons and files are cleared, the
 * stand-in server is emptied, and the game is launched as StartGame does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * The handle the game passes to login, which appears in every Lua reply.
     */
    static final int HANDLE = StartGame.LOGIN_HANDLE;
    /**
     * The game id expected in Lua replies and in request payloads.
     */
    static final String GAME_ID = "101";
    PassportServer server;
    ActivityController<Activity> gameController;
    Activity game;

    @Before
    public void startGame() throws Exception {
        // Files are deleted before launch so nothing saved by an earlier test is read back.
        delete(new File(GamePaths.baseDir));
        server = StartGame.server();
        server.start();
        server.reset();
        newRun();
    }

    /** A new run of the game: the SDK's singletons are cleared, its files kept. */
    void newRun() throws Exception {
        // Every static, non-final field of these classes is reset, which also drops any singleton
        // instances. Final fields are skipped.
        for (Class<?> c : new Class<?>[] {SdkController.class, PopupManager.class, AccountStore.class,
                RecordManager.class, TalraLor.class, PlatformSanxiang.class, GameState.class,
                LoadingDialog.class, GameReport.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    // Booleans get false, other primitives 0 and references null.
                    f.set(null, f.getType().isPrimitive() ? (f.getType() == boolean.class ? false : 0) : null);
                }
            }
        }
        // Lua calls from an earlier run must not satisfy this run's waits.
        Cocos2dxLuaJavaBridge.CALLS.clear();
        gameController = StartGame.launchGame();
        game = gameController.get();
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, so recursion stops there.
        // Children are deleted before their directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        StartGame.waitFor(condition);
    }

    /** Waits for the screen (a dialog that is not a spinner) of that class. */
    static <T extends Dialog> T waitForScreen(final Class<T> type) throws InterruptedException {
        // Matches only the open screen, a dialog that is not a spinner, so a loading spinner on
        // top does not count.
        waitFor(() -> type.isInstance(StartGame.openScreen()));
        return type.cast(StartGame.openScreen());
    }

    static Dialog screen() {
        return StartGame.openScreen();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets replies that are on their way arrive and run. */
    static void settle() throws InterruptedException {
        // Gives replies still in flight time to arrive, then lets StartGame.waitFor run what they
        // posted.
        Thread.sleep(300);
        waitFor(() -> true);
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(toast()));
    }

    List<PassportServer.Request> requests(String path) {
        return server.requests(path);
    }

    static List<String> lua() {
        return Cocos2dxLuaJavaBridge.CALLS;
    }

    static void waitForLua(String call) throws InterruptedException {
        waitFor(() -> lua().contains(call));
    }

    static int id(String name) {
        return ResourceUtil.getResourceId(PlatformSanxiang.getGameActivity(), "id", name);
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V view(Dialog dialog, String name) {
        // The caller picks the view type, so a wrong type fails at the caller's cast. A missing id
        // fails with the name in the message.
        V view = (V) dialog.findViewById(id(name));
        assertNotNull(name, view);
        return view;
    }

    static void click(Dialog dialog, String name) {
        // performClick returns false when the view has no click listener, so clicking a dead view
        // fails the test.
        assertTrue(name, view(dialog, name).performClick());
    }

    static void type(Dialog dialog, String name, String text) {
        ((TextView) view(dialog, name)).setText(text);
    }

    /** A tap at x on the view, through its own touch handling. */
    static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same instant and point make a tap, with y fixed at 1.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /** A tap on the right drawable of a field. */
    static void tapRight(View view) {
        // One pixel in from the right edge lands on the right drawable.
        tap(view, view.getWidth() - 1);
    }

    /** Opens the login screen as the game does at start. */
    LoginDialog openLogin() throws InterruptedException {
        // Mode 0 is the normal login. Mode 1 is used in the tests as the switch login.
        PlatformSanxiang.login(HANDLE, 0);
        return waitForScreen(LoginDialog.class);
    }

    /** Logs a name account in through LoginDialog and waits for the game's reply. */
    void signIn(String name, String password) throws InterruptedException {
        signIn(openLogin(), name, password);
    }

    void signIn(LoginDialog dialog, String name, String password) throws InterruptedException {
        // Cleared first so a success call from an earlier login cannot end the wait.
        lua().clear();
        type(dialog, "yx3x_sdk_login_input_user", name);
        type(dialog, "yx3x_sdk_login_input_psw", password);
        click(dialog, "yx3x_sdk_login_btn_login_user");
        waitFor(() -> lua().stream().anyMatch(c -> c.startsWith("function " + HANDLE + " success|")));
    }
}
