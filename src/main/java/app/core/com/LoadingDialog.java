/*
 * Base dialog that keeps its own lazily created ProgressDialog spinner. It also records, in one
 * static slot shared by all instances, the spinner shown most recently, so reset() can cancel it
 * from anywhere. Taps outside the dialog never close it.
 */
package app.core.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

class LoadingDialog extends Dialog {
    protected Activity activity;
    protected Context context;
    private ProgressDialog progress;
    /** The spinner that a dialog showed last; reset() cancels it if it is still showing. */
    private static ProgressDialog shownProgress;

    public LoadingDialog(Context context) {
        this(context, ResourceUtil.getResourceId(context, "style", "yx3x_sdk_dialog_style"));
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException
     * here.
     */
    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.activity = (Activity) context;
    }

    /**
     * Cancels only this instance's spinner and leaves shownProgress as it is.
     */
    public void cancelProgress() {
        if (this.progress != null) {
            this.progress.cancel();
        }
    }

    public static void reset() {
        if (shownProgress != null) {
            shownProgress.cancel();
            shownProgress = null;
        }
    }

    protected void showToast(String message) {
        ToastUtil.show(this.context, message);
    }

    /**
     * The spinner is created once and reused, so repeated calls only change its message.
     */
    public void showProgress(String message) {
        if (this.progress == null) {
            this.progress = new ProgressDialog(this.context);
        }
        this.progress.showMessage(message);
        shownProgress = this.progress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
    }
}
