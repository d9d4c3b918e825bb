/*
 * Holds the host activity and the game's callbacks, and drives the SDK's shared account state.
 * init copies manifest meta-data, device identifiers and two asset files into GameState and sets
 * up AccountStore and the popup manager, so it must run before the other methods. Login, switch
 * and logout write the same GameState fields and persist them through AccountStore and a map file
 * from account to head image URL. Lifecycle hooks show, hide or reset the floating popup, and
 * onSdkResult turns activity results into logout, account-switch and payment callbacks. Subclasses
 * supply startLogin and refreshState.
 */
package app.core.com;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;
import app.yx3x.com.sdk.callback.Yx3xSDKLogoutCallback;
import app.yx3x.com.sdk.callback.Yx3xSDKSwitchAccountCallback;
import app.yx3x.com.sdk.model.Yx3xUser;

import com.tencent.bugly.yx3x.crashreport.CrashReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSdk {

    private Activity activity;

    private Yx3xSDKCallback exitCallback;

    private Yx3xSDKCallback mainCallback;

    private Yx3xSDKCallback payCallback;

    private Yx3xSDKLogoutCallback logoutCallback;

    private Yx3xSDKSwitchAccountCallback switchAccountCallback;

    /**
     * Wraps the game's main callback. On success it first lets the subclass refresh its state,
     * then forwards the result and shows the floating popup; failure and start only forward.
     * setMainCallback must have run before any event, because the main callback is used without a
     * null check.
     */
    private Yx3xSDKCallback sdkCallbackProxy = new Yx3xSDKCallback() {
        @Override
        public void onSuccess(JSONObject result) {
            refreshState();
            mainCallback.onSuccess(result);
            getViewManager().showPopup(PopupManager.PopupType.POP_VIEW);
        }

        @Override
        public void onFailure(JSONObject result) {
            mainCallback.onFailure(result);
        }

        @Override
        public void onStart() {
            mainCallback.onStart();
        }
    };

     public void onSdkResult(int requestCode, int resultCode, Intent data) {
        Logger.error("==============>> requestCode:" + requestCode
                + " resultCode:" + resultCode);
        // Only results carrying this request code are handled. Any other request code, and any
        // result code besides the four listed, is ignored.
        if (requestCode == 20170803) {
            JSONObject result;
            // 101 切换账号 102 登出 103 支付成功 104 支付失败
            switch (resultCode) {
                // Logout and account switch take the same steps: they clear the current login and
                // start a new one, then tell the matching listener if one is set.
                case 102:
                    logout();
                    startLogin();
                    if (logoutCallback != null) {
                        logoutCallback.onLogout();
                    }
                    break;
                case 101:
                    logout();
                    startLogin();
                    if (switchAccountCallback != null) {
                        switchAccountCallback.onSwitchAccount();
                    }
                    break;
                // Payment results become a JSON object with a message and result "0" for success
                // or "-1" for failure. A JSON error goes to the crash reporter and is logged, and
                // the game is not told.
                case 103:
                    try {
                        result = new JSONObject();
                        result.put("result", "0");
                        result.put("msg", "支付成功");
                        if (payCallback != null) {
                            payCallback.onSuccess(result);
                        }
                    } catch (JSONException e) {
                        CrashReport.postCatchedException(e);
                        Logger.error("支付失败，JSON异常");
                    }
                    break;
                case 104:
                    try {
                        result = new JSONObject();
                        result.put("result", "-1");
                        result.put("msg", "支付失败");
                        if (payCallback != null) {
                            payCallback.onFailure(result);
                        }
                    } catch (JSONException e) {
                        CrashReport.postCatchedException(e);
                        Logger.error("支付失败，JSON异常");
                    }
                    break;
                default:
                    break;
            }
        }
    }

     public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

     public void onActivityCreate(Activity activity) {
        SdkInitializer.onActivityCreate();
    }

     public void onNewIntent(Intent intent) {
    }

     public void onConfigurationChanged(Configuration newConfig) {
    }

     public void onBackPressed() {
    }

    /**
     * Removes only the first user whose account equals the given name. Breaking right after the
     * removal also avoids skipping the element that shifts into index i.
     */
    private void removeAccount(List<Yx3xUser> users, String account) {
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getAccount().equals(account)) {
                users.remove(i);
                break;
            }
        }
    }

    /**
     * Rewrites the whole account-to-head-URL file with this entry added or replaced. A null map
     * from readMap starts an empty one.
     */
    private void rememberAccount(String account, String headUrl) {
        Map<String, String> map = CacheUtil.readMap(GamePaths.accountToUrlFile);
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(account, headUrl);
        CacheUtil.deleteFile(GamePaths.accountToUrlFile);
        CacheUtil.writeMap(GamePaths.accountToUrlFile, map);
    }

     public void setExitCallback(Yx3xSDKCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

     public void setLogoutCallback(Yx3xSDKLogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

     public void setSwitchAccountCallback(Yx3xSDKSwitchAccountCallback switchAccountCallback) {
        this.switchAccountCallback = switchAccountCallback;
    }

     /**
      * Makes name the current account. The GameState identity fields change, the previous account
      * leaves the saved user list, the new one goes to the front, and the login is saved with the
      * flag false.
      */
     public void switchAccount(String name, String password) {
        String lastName = GameState.account;
        GameState.account = name;
        GameState.password = password;
        GameState.userName = name;
        GameState.loginName = name;
        List<Yx3xUser> users = getSession().getUserList();
        removeAccount(users, lastName);
        users.add(0, new Yx3xUser(name, password));
        getSession().saveUserList(users);

        AccountStore.getInstance().saveLogin(name, password, false);

        //保持登录文件head路径的更新
        Map<String, String> map = CacheUtil.readMap(GamePaths.accountToUrlFile);
        if (map == null) {
            map = new HashMap<>();
        }
        // The head image URL moves from the previous account's key to the new name. If the
        // previous account had no entry, the new name maps to null.
        String url = map.remove(lastName);
        map.put(name, url);
        CacheUtil.deleteFile(GamePaths.accountToUrlFile);
        CacheUtil.writeMap(GamePaths.accountToUrlFile, map);
    }

     public void loginSuccess(String account, String password, String uid
            , String headImg, boolean autoLogin) {
        GameState.account = account;
        GameState.password = password;
        GameState.userName = account;
        GameState.loginName = account;
        // Which name is saved depends on uid. With none, the account is stored with the flag true.
        // With a uid, the uid is stored instead: flagged true for automatic login, and through the
        // two-argument saveLogin otherwise. The head image is always keyed by account.
        if (TextUtils.isEmpty(uid)) {
            //登录成功时的话 保存到本地
            AccountStore.getInstance().saveLogin(account, password, true);
        } else {
            if (autoLogin) {
                AccountStore.getInstance().saveLogin(uid, password, true);
            } else {
                AccountStore.getInstance().saveLogin(uid, password);
            }
        }
        rememberAccount(account, headImg);
    }

     public abstract void startLogin();

     /**
      * Popup visibility follows the activity: hidden on start, shown again on resume, reset on
      * restart.
      */
     public void onActivityStart(Activity activity) {
        getViewManager().dismissPopup(PopupManager.PopupType.POP_VIEW);
    }

     public void onActivityResume(Activity activity) {
        getViewManager().showPopup(PopupManager.PopupType.POP_VIEW);
    }

     public void onActivityPause(Activity activity) {
    }

     public void onActivityStop(Activity activity) {
    }

     public void onActivityRestart(Activity activity) {
        getViewManager().resetState();
    }

     public void onActivityDestroy(Activity activity) {
        GameReport.reportGameEnd();
    }

     public void onSdkDestroy() {
    }

     public void setPayCallback(Yx3xSDKCallback payCallback) {
        this.payCallback = payCallback;
    }

     public void setMainCallback(Yx3xSDKCallback callback) {
        this.mainCallback = callback;
    }

     /**
      * Unlike logout, this only blanks the in-memory fields and leaves the AccountStore login
      * saved.
      */
     public void clearAccountInfo() {
        GameState.account = "";
        GameState.password = "";
        GameState.userName = "";
        GameState.loginName = "";
    }

     public void logout() {
        //用于登出当前账号
        GameState.account = "";
        GameState.password = "";
        GameState.userName = "";
        GameState.loginName = "";
        AccountStore.getInstance().clearLogin();
    }

     public void init(Activity activity) {
        this.activity = activity;
        GameState.appId = DeviceUtils.getMetaData(this.activity, "Vsg_appID");
        GameState.appKey = DeviceUtils.getMetaData(this.activity, "Vsg_appKey");
        GameState.gameId = DeviceUtils.getMetaData(this.activity, "Vsg_gameID");
        GameState.host = DeviceUtils.getMetaData(this.activity, "Vsg_host");
        // AccountDialog copies these device fields into every login result it builds.
        GameState.mac = DeviceUtils.getMacAddress(this.activity);
        GameState.deviceId = DeviceUtils.getDeviceId();
        GameState.ip = DeviceUtils.getLocalIp();
        GameState.serial = DeviceUtils.getSerial();
        GameState.uuid = DeviceUtils.getAndroidId(this.activity);

        GameState.parseGameInfo(AssetReader.readAsset(this.activity
                , "vsg_sdk_gs_info.json"));
        GameState.parsePromotion(AssetReader.readAsset(this.activity
                , "promotion_data.json"));
        SdkInitializer.init();
        AccountStore.getInstance().init(activity);
        getViewManager().init(activity);
    }

     protected abstract void refreshState();

    /**
     * Every instance shares the AccountStore singleton rather than holding its own.
     */
    public AccountStore getSession() {
        return AccountStore.getInstance();
    }

    protected PopupManager getViewManager() {
        return PopupManager.getInstance();
    }

    public Activity getActivity() {
        return activity;
    }

     public Yx3xSDKCallback getExitCallback() {
        return exitCallback;
    }

     public Yx3xSDKCallback getPayCallback() {
        return payCallback;
    }

     /**
      * Returns the wrapping proxy, not the game's main callback, so a success also refreshes state
      * and shows the popup.
      */
     public Yx3xSDKCallback getInnerCallback() {
        return sdkCallbackProxy;
    }
}
