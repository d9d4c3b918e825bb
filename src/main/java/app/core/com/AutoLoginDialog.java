/*
 * Signs the saved account back in as soon as the dialog is created, using the session's login user
 * and AccountDialog's login flow.
 */
package app.core.com;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import app.yx3x.com.sdk.model.Yx3xUser;

/**
 * Logs the saved account in at once with its saved token. A refused token opens LoginDialog with
 * the account filled in (AccountDialog's LOGIN_AUTO error path).
 */
class AutoLoginDialog extends AccountDialog {
    public AutoLoginDialog(Context context, AccountMode mode) {
        super(context, mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(context, "layout", "yx3x_sdk_account_auto_login"));
        // Expects the session to hold a login user; its account is shown in the status text and
        // sent again below.
        Yx3xUser user = SdkController.getInstance().getSession().getLoginUser();
        ((TextView) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_auto_login_txt")))
                .setText(user.getAccount() + " 正在登录...");
        // Sends an empty password with the saved token, so the token alone is the credential; the
        // account is passed again for the error path.
        login("https://passport.sdk.example/sdkv2/member/token",
                BundleParser.buildAccountLoginParams(user.getAccount(), "", user.getToken()), user.getAccount());
    }
}
