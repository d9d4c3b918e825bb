/*
 * Confirm box for dialing a support phone number. Either button first reopens the login or
 * register dialog chosen by dialogType. OK also opens the dialer with the number filled in, and
 * every click closes this dialog.
 */
package app.core.com;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * 拨打客服弹出框
 */
class CallServiceDialog extends
		LoadingDialog implements View.OnClickListener {


	private String phoneNumber;
	/**
	 * Chooses the dialog shown after a click; a null value shows none.
	 */
	private DialogType dialogType;

	public CallServiceDialog(Context context,
							 String phoneNumber, DialogType dialogType) {

		super(context);
		this.phoneNumber = phoneNumber;
		this.dialogType = dialogType;
	}

	private void showFollowUpDialog(){

		if(dialogType == DialogType.LoginView){
			new LoginDialog(context).show();
		}else if(dialogType == DialogType.RegisterView){
			new RegisterDialog(context).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_btn_cancel")) {
			showFollowUpDialog();
		} else if (v.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_btn_ok")) {
			showFollowUpDialog();
			Intent phone = new Intent(
					Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
			// Starting an activity from a Context that is not an Activity requires the NEW_TASK
			// flag.
			phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(phone);
		}
		// Reached after either button, so the dialog closes whether or not the dialer was opened.
		cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getResourceId(context, "layout", "yx3x_sdk_txt_dialog"));

		findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_btn_ok")).setOnClickListener(this);
		findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_txt_dialog_btn_cancel")).setOnClickListener(this);

	}

	public enum DialogType {
		LoginView, RegisterView
	}

}
