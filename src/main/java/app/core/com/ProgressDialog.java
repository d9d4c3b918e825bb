/*
 * A dialog whose layout, a spinner followed by one line of text, is built in code; only its style
 * is looked up by name. showMessage is the one way to change the text and show it, and repeated
 * calls reuse the same open dialog.
 */
package app.core.com;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and a line of text.
 */
public class ProgressDialog extends Dialog {
    private final TextView messageView;

    public ProgressDialog(Context context) {
        super(context, ResourceUtil.getResourceId(context, "style", "yx3x_sdk_dialog_style"));
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 30, 40, 30);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setPadding(30, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
        // Touches outside do not close it; the back key is not blocked here.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the dialog, or changes its text when it is already showing.
     */
    public void showMessage(String text) {
        // The text is set before show, so the dialog appears with it already in place.
        messageView.setText(text);
        if (!isShowing()) {
            show();
        }
    }
}
