/*
 * Singleton that owns the UI bound to one Activity: the pop menu, the login and account dialogs,
 * the exit confirmation, notices sent through MessageBridge, and a single progress dialog. init
 * must run first with an Activity, because the other paths cast the stored context to Activity and
 * use the menu and messenger that init creates. Show and message calls first check that the
 * Activity is still alive and do nothing if it is not. The static paying flag is set when a pay
 * page starts, and while it is true it blocks further pays and the pop menu.
 */
package app.core.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.vsg3.com.talralor.view.VsgWebViewActivity;

public class PopupManager {
    public static boolean paying = false;
    private static PopupManager instance;
    private Context context;
    private MessageBridge messenger;
    private PopMenu popMenu;
    private ProgressDialog progressDialog;

    public enum PopupType {
        LOGIN,
        AUTO_LOGIN,
        BIND_ACCOUNT,
        EXIT_APP,
        POP_VIEW,
        PROGRESS
    }

    public enum MessageType {
        LOGIN_SUCCESS,
        EXIT_APP,
        SERVER_CLOSE
    }

    private PopupManager() {

    }

    public static PopupManager getInstance() {
        if (instance == null) {
            synchronized (PopupManager.class) {
                if (instance == null) {
                    instance = new PopupManager();

                }
            }
        }
        return instance;
    }

    /**
     * Once the Activity is finishing, the stored context is dropped, so later checks return false
     * at once without touching the old Activity.
     */
    private boolean isActivityAlive() {
        boolean alive = true;
        if (this.context == null) {
            alive = false;
        } else if (((Activity) this.context).isFinishing()) {
            this.context = null;
            alive = false;
        }
        return alive;
    }

    public void init(Context context) {
        this.context = context;
        // Reads GameState.popMenuPosition now, so SdkController.setPopMenuPosition must come earlier
        // to place the menu.
        this.popMenu = new PopMenu(context, GameState.popMenuPosition);
        this.popMenu.setOnMenuClickListener(new PopMenu.OnMenuClickListener() {
            @Override
            public void onMenuClick(int menuId) {
                Bundle bundle;
                // Menu ids 1 to 3 each record their own action and open the pay page with their
                // own bundle. Any other id is ignored.
                switch (menuId) {
                    case 1:
                        RecordManager.getInstance().track(RecordManager.GameAction.gbl);
                        bundle = BundleParser.gblBundle();
                        PopupManager.this.startWebPay(bundle);
                        return;
                    case 2:
                        RecordManager.getInstance().track(RecordManager.GameAction.gba);
                        bundle = BundleParser.gbaBundle();
                        PopupManager.this.startWebPay(bundle);
                        return;
                    case 3:
                        RecordManager.getInstance().track(RecordManager.GameAction.gbac);
                        bundle = BundleParser.gbacBundle();
                        PopupManager.this.startWebPay(bundle);
                        return;
                    default:
                        return;
                }
            }
        });
        this.messenger = new MessageBridge(context);
    }

    /**
     * The paying guard stops a second pay page from opening while one is running. The pop menu is
     * hidden before launch, and the pay page's result returns to the Activity's onActivityResult
     * with this request code.
     */
    public void startWebPay(Bundle payParams) {
        if (isActivityAlive() && !paying) {
            paying = true;
            SdkController.getInstance().hidePopView();
            Intent intent = new Intent(this.context, VsgWebViewActivity.class);
            intent.putExtras(payParams);
            ((Activity) this.context).startActivityForResult(intent, 20170803);
        }
    }

    public void showPopup(PopupType popType) {
        showPopup(popType, null);
    }

    public void showPopup(PopupType popType, String message) {
        if (isActivityAlive()) {
            switch (popType) {
                case LOGIN:
                    new LoginDialog(this.context).show();
                    return;
                case AUTO_LOGIN:
                    new AutoLoginDialog(this.context, AccountDialog.AccountMode.LOGIN_AUTO).show();
                    return;
                case BIND_ACCOUNT:
                    new BindAccountDialog(this.context).show();
                    return;
                case EXIT_APP:
                    new ExitConfirmDialog(this.context).show();
                    return;
                case POP_VIEW:
                    // The pop menu shows only when no pay is running and a user name is set.
                    if (!paying && !TextUtils.isEmpty(GameState.userName)) {
                        this.popMenu.show();
                        return;
                    }
                    return;
                // Only one progress dialog exists at a time. A second PROGRESS request while one
                // is open is ignored, including its new message, until dismissPopup(PROGRESS)
                // clears the field.
                case PROGRESS:
                    if (this.progressDialog == null) {
                        this.progressDialog = new ProgressDialog(this.context);
                        this.progressDialog.showMessage(message);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Each message type maps to the notice type of the same name, and the HTML text is passed on
     * unchanged.
     */
    public void sendMessage(MessageType messageType, String htmlContent) {
        if (isActivityAlive()) {
            switch (messageType) {
                case LOGIN_SUCCESS:
                    this.messenger.showNotice(MessageBridge.NoticeType.LOGIN_SUCCESS, htmlContent);
                    return;
                case SERVER_CLOSE:
                    this.messenger.showNotice(MessageBridge.NoticeType.SERVER_CLOSE, htmlContent);
                    return;
                case EXIT_APP:
                    this.messenger.showNotice(MessageBridge.NoticeType.EXIT_APP, htmlContent);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Cancels the last spinner shown by any LoadingDialog. The progressDialog field here is
     * separate and is not affected.
     */
    public void resetState() {
        LoadingDialog.reset();
    }

    /**
     * Unlike the show paths, this does not check that the Activity is alive. POP_VIEW needs init
     * to have created the menu first.
     */
    public void dismissPopup(PopupType popType) {
        switch (popType) {
            case POP_VIEW:
                this.popMenu.hide();
                return;
            case PROGRESS:
                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
