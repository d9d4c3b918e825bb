/*
 * Singleton entry point that turns login, pay, exit and achievement calls into UI actions on the
 * view manager, using the callbacks and session from BaseSdk. Login first checks server state with
 * a progress dialog on screen, then shows the manual or automatic login dialog depending on
 * whether the session holds a token. Notices loaded by refreshState are either shown at once or,
 * for the end notice, stored until the user exits. Pay payloads are decrypted and parsed into a
 * bundle before the web pay page opens.
 */
package app.core.com;

import android.os.Bundle;

import app.yx3x.com.sdk.callback.Yx3xSDKAllCallbackImpl;
import app.yx3x.com.sdk.model.Yx3xAchievementModel;

import com.tencent.bugly.yx3x.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkController extends BaseSdk {
    private static SdkController instance;
    boolean serverBusy = false;
    private String exitMessage = "";

    /**
     * One Yx3xSDKAllCallbackImpl serves as the main, pay, switch-account, logout and exit
     * callback, and all five are set before the instance is returned.
     */
    public static SdkController getInstance() {
        if (instance == null) {
            synchronized (SdkController.class) {
                if (instance == null) {
                    instance = new SdkController();
                    Yx3xSDKAllCallbackImpl callback = new Yx3xSDKAllCallbackImpl();
                    instance.setMainCallback(callback);
                    instance.setPayCallback(callback);
                    instance.setSwitchAccountCallback(callback);
                    instance.setLogoutCallback(callback);
                    instance.setExitCallback(callback);
                }
            }
        }
        return instance;
    }

    /**
     * PopupManager.init reads the pop menu position, so this must run before init to have any
     * effect.
     */
    public void setPopMenuPosition(int position) {
        GameState.popMenuPosition = position;
    }

    /**
     * Once the reporter says the achievement is saved, the bind-account dialog opens.
     */
    public void submitAchievement(Yx3xAchievementModel achievementModel) {
        AchievementReporter.submitAchievement(achievementModel, new AchievementReporter.AchievementCallback() {
            @Override
            public void onAchievementSaved() {
                SdkController.this.getViewManager().showPopup(PopupManager.PopupType.BIND_ACCOUNT);
            }
        });
    }

    /**
     * The payload is decrypted, parsed into a bundle and handed to startWebPay. A
     * NullPointerException or JSONException from any of these steps is printed and reported to the
     * crash service. It is also sent to the pay callback's onFailure as a JSON object whose msg
     * holds a fixed error text followed by the exception.
     */
    public void pay(String payload) {
        try {
            Bundle bundle = BundleParser.parsePayBundle(CryptoUtil.decrypt(payload));
            getViewManager().startWebPay(bundle);
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            Map<String, Object> params = new HashMap<>();
            params.put("msg", "支付数据解析出错:" + e.toString());
            getPayCallback().onFailure(new JSONObject(params));
        }
    }

    /**
     * When clearSession is true, logout runs before the server-state check starts.
     */
    public void login(boolean clearSession) {
        if (clearSession) {
            logout();
        }
        startLogin();
    }

    @Override
    public void startLogin() {
        // serverBusy blocks a second check while one is pending. onStart sets it, and showHtml,
        // onNormal, onParseError and onNetworkError clear it.
        if (!this.serverBusy) {
            ServerStateChecker.checkServerState(new ServerStateChecker.ServerStateListener() {
                @Override
                public void onStart() {
                    SdkController.this.serverBusy = true;
                    SdkController.this.hidePopView();
                    // Any pop menu is hidden and the progress dialog stays up while the check is
                    // pending; onFinish dismisses it.
                    SdkController.this.getViewManager().showPopup(PopupManager.PopupType.PROGRESS, "正在检测服务状态...");
                }

                @Override
                public void showHtml(String htmlContent) {
                    SdkController.this.getViewManager().sendMessage(PopupManager.MessageType.SERVER_CLOSE, htmlContent);
                    SdkController.this.serverBusy = false;
                }

                @Override
                public void onFinish() {
                    SdkController.this.getViewManager().dismissPopup(PopupManager.PopupType.PROGRESS);
                }

                @Override
                public void onNormal() {
                    // A null or empty token asks for manual login, and any other token goes to the
                    // automatic login dialog.
                    String sessionToken = SdkController.this.getSession().getLoginUser().getToken();
                    if (sessionToken == null || sessionToken.equals("")) {
                        SdkController.this.getViewManager().showPopup(PopupManager.PopupType.LOGIN);
                    } else {
                        SdkController.this.getViewManager().showPopup(PopupManager.PopupType.AUTO_LOGIN);
                    }
                    SdkController.this.serverBusy = false;
                }

                @Override
                public void onParseError() {
                    ToastUtil.show(SdkController.this.getActivity(), "数据解析出错，请联系客服人员");
                    SdkController.this.serverBusy = false;
                }

                @Override
                public void onNetworkError() {
                    ToastUtil.show(SdkController.this.getActivity(), "网络异常，请检查网络状态");
                    SdkController.this.serverBusy = false;
                }
            });
        }
    }

    /**
     * When exitMessage is null or empty, the plain confirm dialog is shown. Otherwise the end
     * notice stored by refreshState is shown as an EXIT_APP message instead.
     */
    public void exitApp() {
        if (this.exitMessage == null || this.exitMessage.equals("")) {
            getViewManager().showPopup(PopupManager.PopupType.EXIT_APP);
            return;
        }
        getViewManager().sendMessage(PopupManager.MessageType.EXIT_APP, this.exitMessage);
    }

    public void showPopView() {
        getViewManager().showPopup(PopupManager.PopupType.POP_VIEW);
    }

    public void hidePopView() {
        getViewManager().dismissPopup(PopupManager.PopupType.POP_VIEW);
    }

    @Override
    protected void refreshState() {
        // showNotice displays its text at once as a LOGIN_SUCCESS message, while showEndNotice
        // only stores its text for exitApp to use later.
        NoticeLoader.loadNotice(new NoticeLoader.NoticeListener() {
            @Override
            public void showNotice(String mNotice) {
                SdkController.this.getViewManager().sendMessage(PopupManager.MessageType.LOGIN_SUCCESS, mNotice);
            }

            @Override
            public void showEndNotice(String endNotice) {
                SdkController.this.exitMessage = endNotice;
            }
        });
    }
}
