/*
 * Shows a message with a single OK button, reusing the shared text-dialog layout with its cancel
 * button hidden. The message is either the caller's text or the fixed real-name notice. On OK the
 * dialog cancels itself and, when isForce is set, asks PopupManager for the bind-account popup,
 * chaining the notice into phone binding.
 */
package app.core.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * A text with one OK button. As the real-name notice, OK then opens phone binding when isForce.
 */
class TipDialog extends LoadingDialog implements View.OnClickListener {
    private static final String REAL_NAME_TIP = "根据国家相关规定，游戏用户需要进行实名认证，请尽快绑定手机完成认证。";
    private final CharSequence message;
    private final boolean isForce;

    public TipDialog(Context context, boolean isForce) {
        this(context, REAL_NAME_TIP, isForce);
    }

    public TipDialog(Context context, CharSequence message, boolean isForce) {
        super(context);
        this.message = message;
        this.isForce = isForce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceId(context, "layout", "yx3x_sdk_txt_dialog"));
        ((TextView) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_info"))).setText(message);
        // The layout carries two buttons; hiding cancel leaves OK as the only button.
        findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_btn_cancel")).setVisibility(View.GONE);
        findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_btn_ok")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is cancelled first, so the tip is gone before the binding popup opens;
        // without isForce, OK only closes it.
        cancel();
        if (isForce) {
            PopupManager.getInstance().showPopup(PopupManager.PopupType.BIND_ACCOUNT);
        }
    }
}
