/*
 * The start: a Robolectric run that does what the phone and the game do, and no more. It starts
 * the stand-in passport server on the port of the manifest's Vsg_host, launches the manifest's
 * launcher activity, lets the splash finish, starts the activity that the splash asks for (the
 * game's), and calls PlatformSanxiang.login(handle, 0) as the game's Lua does at start. It prints
 * the screen that opens and each reply that reaches the Lua stand-in.
 * Run: mvn -B test -Dtest=StartGame
 */
package com.yx3x.wyzsf.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.game.platform.PlatformSanxiang;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
    /** The Lua function handle that the game passes with its login call. */
    public static final int LOGIN_HANDLE = 1;
    private static PassportServer server;

    /** The stand-in server, started once on the port of Vsg_host with the app's Vsg_appKey. */
    public static PassportServer server() throws Exception {
        if (server == null) {
            Bundle meta = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData;
            server = new PassportServer(URI.create(meta.getString("Vsg_host")).getPort(),
                    String.valueOf(meta.get("Vsg_appKey")));
            server.start();
        }
        return server;
    }

    /** Runs the main looper until the condition holds; network replies arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Launcher, splash, then the game activity that the splash starts, on a phone with an Android id. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launchGame() throws Exception {
        // a phone answers Settings.System's "android_id" from Settings.Secure; Robolectric keeps them apart
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ApplicationInfo app = RuntimeEnvironment.getApplication().getApplicationInfo();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(app.packageName);
        Activity splash = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        Intent next = null;
        while (next == null) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        return Robolectric.buildActivity(
                (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
    }

    /** The last shown dialog that is still showing and is not only a spinner, or null. */
    public static Dialog openScreen() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && !dialog.getClass().getSimpleName().equals("ProgressDialog")) {
                return dialog;
            }
        }
        return null;
    }

    /** The class and the visible texts (hints of empty fields in brackets) of a dialog. */
    public static String describe(Dialog dialog) {
        StringBuilder text = new StringBuilder(dialog.getClass().getSimpleName());
        appendTexts(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void appendTexts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            text.append(" | [").append(((EditText) view).getHint()).append(']');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void start() throws Exception {
        server();
        launchGame();
        // Called from the test thread; in the game, the Lua bridge makes this call on the engine's
        // GL thread.
        PlatformSanxiang.login(LOGIN_HANDLE, 0);
        waitFor(() -> openScreen() != null || ShadowToast.getTextOfLatestToast() != null);
        System.out.println("[Screen] " + (openScreen() != null ? describe(openScreen())
                : "toast: " + ShadowToast.getTextOfLatestToast()));
        System.out.println("[Lua replies] " + Cocos2dxLuaJavaBridge.CALLS);
    }
}
