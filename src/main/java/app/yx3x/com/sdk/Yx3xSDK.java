/*
 * Static entry point for game code that forwards every call straight to the SdkController
 * singleton and holds no state of its own. The host activity passes in its lifecycle, permission,
 * new-intent, configuration and activity-result events through the matching methods. The host also
 * registers callbacks and then drives login, payment, exit, the floating menu and achievement
 * reporting. Both init overloads hand the activity to the controller, and the two-argument form
 * sets the floating menu position before init runs.
 */
package app.yx3x.com.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import app.core.com.SdkController;
import app.yx3x.com.sdk.callback.Yx3xSDKCallback;
import app.yx3x.com.sdk.callback.Yx3xSDKLogoutCallback;
import app.yx3x.com.sdk.callback.Yx3xSDKSwitchAccountCallback;
import app.yx3x.com.sdk.model.Yx3xAchievementModel;

public class Yx3xSDK {


    /**
     * Call this from the host activity's own onCreate. The other lifecycle methods below likewise
     * mirror the activity callback with the same name.
     */
    public static void onCreate(Activity activity) {
        SdkController.getInstance().onActivityCreate(activity);
    }

    public static void onStart(Activity activity) {
        SdkController.getInstance().onActivityStart(activity);
    }

    public static void onRestart(Activity activity) {
        SdkController.getInstance().onActivityRestart(activity);
    }

    public static void onStop(Activity activity) {
        SdkController.getInstance().onActivityStop(activity);
    }

    public static void onPause(Activity activity) {
        SdkController.getInstance().onActivityPause(activity);
    }

    public static void onResume(Activity activity) {
        SdkController.getInstance().onActivityResume(activity);
    }

    public static void onDestroy(Activity activity) {
        SdkController.getInstance().onActivityDestroy(activity);
    }

    public static void onBackPressed() {
        SdkController.getInstance().onBackPressed();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkController.getInstance().onPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onNewIntent(Intent intent) {
        SdkController.getInstance().onNewIntent(intent);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        SdkController.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * The web pages in VsgWebViewActivity finish with result codes 101 to 104 through setResult.
     * The controller only sees such results when the host activity forwards its onActivityResult
     * here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkController.getInstance().onSdkResult(requestCode, resultCode, data);
    }

    /**
     * Login, pay and exit all take the same Yx3xSDKCallback type. One Yx3xSDKAllCallbackImpl
     * subclass can be registered for these three and also for the logout and switch-account
     * setters.
     */
    public static void setLoginCallback(Yx3xSDKCallback callback) {
        SdkController.getInstance().setMainCallback(callback);
    }

    public static void setPayCallback(Yx3xSDKCallback callback) {
        SdkController.getInstance().setPayCallback(callback);
    }

    public static void setLogoutCallBack(Yx3xSDKLogoutCallback onSdkLogoutCallback) {
        SdkController.getInstance().setLogoutCallback(onSdkLogoutCallback);
    }

    public static void setSwitchAccountCallback(Yx3xSDKSwitchAccountCallback onSdkSwitchAccountCallback) {
        SdkController.getInstance().setSwitchAccountCallback(onSdkSwitchAccountCallback);
    }

    public static void setExitAppCallback(Yx3xSDKCallback callback) {
        SdkController.getInstance().setExitCallback(callback);
    }

    public static void login() {
        SdkController.getInstance().startLogin();
    }

    /**
     * login() goes to startLogin, while this overload goes to a separate controller method, so the
     * two are not interchangeable.
     */
    public static void login(boolean relogin) {
        SdkController.getInstance().login(relogin);
    }

    /**
     * params is passed through as-is; its format is whatever the controller's pay method parses.
     */
    public static void pay(String params){
        SdkController.getInstance().pay(params);
    }

    /**
     * The menu position is set before init, so it is already in place when the controller
     * initialises.
     */
    public static void init(Activity act, int position) {
        setPopMenuPosition(position);
        SdkController.getInstance().init(act);
    }

    public static void init(Activity act) {
        SdkController.getInstance().init(act);
    }

    public static void exitApp(){
        SdkController.getInstance().exitApp();
    }


    public static void showPopMenu() {
        SdkController.getInstance().showPopView();
    }


    public static void hidePopMenu() {
        SdkController.getInstance().hidePopView();
    }


    public static void setPopMenuPosition(int position) {
        SdkController.getInstance().setPopMenuPosition(position);
    }

    /**
     * The whole model is handed over, and any field the caller never set still holds its default,
     * such as roleId "0".
     */
    public static void achievement(Yx3xAchievementModel model) {
        SdkController.getInstance().submitAchievement(model);
    }
}
