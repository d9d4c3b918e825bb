/*
 * Opens the guest-login screen. Once the base dialog is created, it loads the auto-login layout,
 * shows a creating-account message and posts a register request with empty fields through the
 * inherited login call; AccountDialog handles the reply.
 */
package app.core.com;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Guest login: registers an account that the server makes up, and logs it in. The reply carries
 * the password, which AccountDialog saves to a file.
 */
class OneKeyLoginDialog extends AccountDialog {
    public OneKeyLoginDialog(Context context, AccountMode mode) {
        super(context, mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(context, "layout", "yx3x_sdk_account_auto_login"));
        ((TextView) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_auto_login_txt")))
                .setText("正在创建游客账号...");
        // This runs from onCreate, so the request goes out as soon as the dialog is first shown,
        // with no user input.
        login("https://passport.gamesdk.example/sdkv2/member/reg", BundleParser.buildAccountLoginParams("", "", ""));
    }
}
