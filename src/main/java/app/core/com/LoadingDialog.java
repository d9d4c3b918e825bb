package app.core.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Base dialog whose context must be an Activity, because the constructor casts it.
 */
class LoadingDialog extends Dialog {
    protected Activity activity;
    protected Context context;
    private ProgressDialog progress;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.activity = (Activity) context;
    }

    public void cancelProgress() {
        if (this.progress != null) {
            this.progress.cancel();
        }
    }

    protected void showToast(String message) {
        ToastUtil.show(this.context, message);
    }

    public void showProgress(String message) {
        // The progress dialog is created once and reused for every later message.
        if (this.progress == null) {
            this.progress = new ProgressDialog(this.context);
        }
        this.progress.showMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside does not close the dialog.
        setCanceledOnTouchOutside(false);
    }
}
