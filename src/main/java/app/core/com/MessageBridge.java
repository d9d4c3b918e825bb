/*
 * Turns a server html notice into a dialog. The html is parsed once with Html.fromHtml; the exit
 * notice then goes into an ExitConfirmDialog whose info text is set after its own onCreate, and
 * every other type goes into a TipDialog.
 */
package app.core.com;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Shows the server's html notices: the login notice and the server-closed notice with an OK
 * button, the end notice with the exit dialog's two choices.
 */
class MessageBridge {
    private final Context context;

    public enum NoticeType {
        LOGIN_SUCCESS,
        SERVER_CLOSE,
        EXIT_APP
    }

    public MessageBridge(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public void showNotice(NoticeType type, String html) {
        // final so the anonymous dialog below can set it in its onCreate.
        final Spanned text = Html.fromHtml(html);
        if (type == NoticeType.EXIT_APP) {
            new ExitConfirmDialog(context) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    // The text is set after super.onCreate, so it overrides anything that call put
                    // in the info view.
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_info")))
                            .setText(text);
                }
            }.show();
        } else {
            // LOGIN_SUCCESS and SERVER_CLOSE both take this branch and get the same TipDialog.
            new TipDialog(context, text, false).show();
        }
    }
}
