/*
 * Game-facing facade that forwards lifecycle, login, pay, exit, achievement and pop-menu calls
 * straight to Yx3xSDK. It relays the SDK's login, pay, exit, logout and switch-account events to
 * callbacks the game sets here. onCreate must run from the game's Activity: it initializes
 * Yx3xSDK, registers the relays, then forwards onCreate. Each relay reads its field only when an
 * event fires, so a setter called after onCreate still takes effect, but an event that arrives
 * while its field is null throws NullPointerException.
 */
package app.talralor.com.talralor;

import android.app.Activity;
import android.content.Intent;

import app.vsg3.com.talralor.callback.TalraLorCallback;
import app.vsg3.com.talralor.callback.TalraLorLogoutCallback;
import app.vsg3.com.talralor.callback.TalraLorSwitchAccountCallback;
import app.vsg3.com.talralor.model.VsgAchievementModel;
import app.yx3x.com.sdk.Yx3xSDK;
import app.yx3x.com.sdk.callback.Yx3xSDKCallback;
import app.yx3x.com.sdk.callback.Yx3xSDKLogoutCallback;
import app.yx3x.com.sdk.callback.Yx3xSDKSwitchAccountCallback;

import org.json.JSONObject;

public class TalraLor {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile TalraLor instance;

    /**
     * The relays in initCallback read these five fields, and every pay call replaces payCallback.
     */
    TalraLorCallback exitAppCallback;
    TalraLorCallback loginCallback;
    TalraLorLogoutCallback logoutCallback;
    TalraLorCallback payCallback;
    TalraLorSwitchAccountCallback switchCallback;

    public static TalraLor getInstance() {
        if (instance == null) {
            synchronized (TalraLor.class) {
                if (instance == null) {
                    instance = new TalraLor();
                }
            }
        }
        return instance;
    }

    /**
     * Registers one relay for each Yx3xSDK callback. Each relay passes onStart, onSuccess and
     * onFailure, or the single logout or switch event, to the matching field with the same JSON
     * object.
     */
    private void initCallback() {
        Yx3xSDK.setLogoutCallBack(new Yx3xSDKLogoutCallback() {
            @Override
            public void onLogout() {
                logoutCallback.logout();
            }
        });
        Yx3xSDK.setSwitchAccountCallback(new Yx3xSDKSwitchAccountCallback() {
            @Override
            public void onSwitchAccount() {
                switchCallback.switchAccount();
            }
        });
        Yx3xSDK.setLoginCallback(new Yx3xSDKCallback() {
            @Override
            public void onFailure(JSONObject obj) {
                loginCallback.onFailure(obj);
            }

            @Override
            public void onStart() {
                loginCallback.onStart();
            }

            @Override
            public void onSuccess(JSONObject obj) {
                loginCallback.onSuccess(obj);
            }
        });
        Yx3xSDK.setPayCallback(new Yx3xSDKCallback() {
            @Override
            public void onFailure(JSONObject obj) {
                payCallback.onFailure(obj);
            }

            @Override
            public void onStart() {
                payCallback.onStart();
            }

            @Override
            public void onSuccess(JSONObject obj) {
                payCallback.onSuccess(obj);
            }
        });
        Yx3xSDK.setExitAppCallback(new Yx3xSDKCallback() {
            @Override
            public void onFailure(JSONObject obj) {
                exitAppCallback.onFailure(obj);
            }

            @Override
            public void onStart() {
                exitAppCallback.onStart();
            }

            @Override
            public void onSuccess(JSONObject obj) {
                exitAppCallback.onSuccess(obj);
            }
        });
    }

    public void achievement(VsgAchievementModel model) {
        Yx3xSDK.achievement(model);
    }

    public void exitApp() {
        Yx3xSDK.exitApp();
    }

    public void hideBar() {
        Yx3xSDK.hidePopMenu();
    }

    public void hideHalfBar() {
    }

    public void login() {
        Yx3xSDK.login();
    }

    public void login(boolean relogin) {
        Yx3xSDK.login(relogin);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Yx3xSDK.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The relays are registered after init and before Yx3xSDK.onCreate runs, so any callback
     * raised from that onCreate call already has a relay to reach.
     */
    public void onCreate(Activity activity) {
        Yx3xSDK.init(activity);
        initCallback();
        Yx3xSDK.onCreate(activity);
    }

    public void onDestroy(Activity activity) {
        Yx3xSDK.onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        Yx3xSDK.onNewIntent(intent);
    }

    public void onPause(Activity activity) {
        Yx3xSDK.onPause(activity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Yx3xSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onRestart(Activity activity) {
        Yx3xSDK.onRestart(activity);
    }

    public void onResume(Activity activity) {
        Yx3xSDK.onResume(activity);
    }

    public void onStart(Activity activity) {
        Yx3xSDK.onStart(activity);
    }

    public void onStop(Activity activity) {
        Yx3xSDK.onStop(activity);
    }

    /**
     * The callback is stored before the pay starts so its events have a target. A later pay
     * replaces it, so overlapping pays all report to the newest callback.
     */
    public void pay(String orderInfo, TalraLorCallback payCallback) {
        this.payCallback = payCallback;
        Yx3xSDK.pay(orderInfo);
    }

    public void setExitAppCallback(TalraLorCallback exitAppCallback) {
        this.exitAppCallback = exitAppCallback;
    }

    public void setLoginCallback(TalraLorCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setLogoutCallBack(TalraLorLogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public void setPopPosition(int position) {
        Yx3xSDK.setPopMenuPosition(position);
    }

    public void setSwitchAccountCallback(TalraLorSwitchAccountCallback switchCallback) {
        this.switchCallback = switchCallback;
    }

    public void showBar() {
        Yx3xSDK.showPopMenu();
    }

    public void showHalfBar() {
    }
}
