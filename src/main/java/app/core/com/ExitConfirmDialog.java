/*
 * Asks the user to confirm leaving, using the second button row of the shared text dialog layout,
 * and reports the answer to the exit callback held by SdkController. Confirming clears the stored
 * account info before calling onSuccess, and declining calls onFailure; both pass null.
 */
package app.core.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 确定退出弹出框
 */
class ExitConfirmDialog extends LoadingDialog implements View.OnClickListener {

	public ExitConfirmDialog(Context context) {
		super(context);
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		// For both buttons, the dialog is dismissed before the callback runs.
		cancel();
		if (v.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_btn_cancel_2")) {
			SdkController.getInstance().getExitCallback().onFailure(null);
		} else if (v.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_btn_ok_2")) {
			SdkController.getInstance().clearAccountInfo();
			SdkController.getInstance().getExitCallback().onSuccess(null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getResourceId(context, "layout", "yx3x_sdk_txt_dialog"));

		findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_btn_ok_2")).setOnClickListener(this);
		findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_btn_cancel_2")).setOnClickListener(this);

		// The shared layout has two button rows. This dialog hides the first and shows the second,
		// whose ids the listeners above use.
		findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_btn_layout")).setVisibility(View.GONE);
		findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_btn_layout_2")).setVisibility(View.VISIBLE);

		((TextView)findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_info"))).setText(
				ResourceUtil.getResourceId(context, "string", "yx3x_sdk_string_tip_exit_app"));
	}
}
