/*
 * Shows the accounts used before on this device as a tappable list, each row with a name and an
 * avatar. Tapping a row reopens the login dialog for that account, and the close button reopens it
 * without one. onCreate builds the views, then loadAccounts reads the account-to-avatar-URL map
 * from the cache file, or fetches it from the server when the cache is empty; both paths end in
 * showAccounts. showAccounts shows any avatar that already has a local file and queues the others
 * in pendingAvatarUrls. loadAvatars then downloads the queued avatars in one batch, saves the new
 * paths and fills every row's image.
 */
package app.core.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;

import com.tencent.bugly.yx3x.crashreport.CrashReport;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示历史登录信息
 */
class AccountHistoryDialog extends LoadingDialog implements View.OnClickListener {

	private ImageButton closeButton;
	private LinearLayout accountListLayout;

	/**
	 * Keys are account names and values are avatar URLs. loadAccounts replaces it with the cached
	 * map, and fetchAccounts fills it from the server reply.
	 */
	private Map<String, String> accountNames = new HashMap<>();
	/**
	 * Maps an avatar URL to a local file path and is written back to the cache after each download
	 * batch.
	 */
	private Map<String, String> avatarPaths = new HashMap<>();
	/**
	 * URLs with no usable local file. showAccounts gathers them without duplicates and loadAvatars
	 * hands them to the downloader.
	 */
	private List<String> pendingAvatarUrls = new ArrayList<>();

	/**
	 * Set when loadAvatars starts and never cleared here, so at most one download batch runs per
	 * dialog.
	 */
	private boolean avatarLoading = false;

	/**
	 * The close button sets this to null, so a callback that arrives afterwards sees null and does
	 * nothing.
	 */
	private HttpClient accountRequest;

	public AccountHistoryDialog(Context context) {
		super(context);
	}

	private void initViews() {
		closeButton = (ImageButton) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_top_bar_btn_close_his_acc"));
		accountListLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId(context, "id", "yx3x_sdk_his_acc_layout"));
		// Cleared so that the only rows are the ones showAccounts adds.
		accountListLayout.removeAllViews();

		closeButton.setOnClickListener(this);
	}


	private void loadAccounts() {
		// 寻找本地是否有记录，如果有直接显示，没有则联网获取
		accountNames = CacheUtil.readMap(GamePaths.accountToUrlFile);
		// readMap may return null. An empty map then makes the size check below choose the network
		// fetch.
		accountNames = accountNames == null ? new HashMap<String, String>() : accountNames;
		if (accountNames.size() == 0) {
			fetchAccounts();
		} else {
			// Avatar paths are read from the cache only on this branch. After a fetch, avatarPaths
			// is still the empty initial map, so every URL gets queued for download.
			avatarPaths = CacheUtil.readMap(GamePaths.urlToPathFile);
			avatarPaths = avatarPaths == null ? new HashMap<String, String>() : avatarPaths;
			showAccounts();
		}
	}

	private void showAccounts() {

		LayoutInflater inflater = LayoutInflater.from(context);
		Iterator<String> names = accountNames.keySet().iterator();
		while (names.hasNext()) {
			View view = inflater.inflate(
					ResourceUtil.getResourceId(context, "layout", "yx3x_sdk_account_history_account_item"), null);

			ImageView img = (ImageView) view.findViewById(
					ResourceUtil.getResourceId(context, "id", "yx3x_sdk_his_acc_item_img"));

			TextView txt = (TextView) view.findViewById(
					ResourceUtil.getResourceId(context, "id", "yx3x_sdk_his_acc_item_txt"));

			String account = names.next();
			String url = accountNames.get(account);

			// 显示账号
			txt.setText(account);
			// The URL tag lets loadAvatars find this row's file path once the download finishes.
			img.setTag(url);

			// 寻找本地头像文件，
			// 如果存在直接显示，
			// 不存在下载图片，等图片下载完毕再显示
			String filePath = avatarPaths.get(url);
			// The file itself is checked because a cached path can point to a deleted file. If
			// decoding fails, the image view keeps its inflated look.
			if (!TextUtils.isEmpty(filePath) && CacheUtil.fileExists(filePath)) {
				Bitmap bitmap = null;
				try (FileInputStream in = new FileInputStream(filePath)) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					img.setImageBitmap(bitmap);
				}
			} else if (!pendingAvatarUrls.contains(url)) {
				pendingAvatarUrls.add(url);
			}

			// This account-name tag is what onClick passes to LoginDialog.
			view.setTag(account);
			view.setOnClickListener(this);
			accountListLayout.addView(view);
		}

		loadAvatars();

	}

	private void fetchAccounts() {
		List params = new ArrayList<>();
		String timeStamp = Long.toString(DeviceUtils.currentTimeSeconds());

		params.add(new BasicNameValuePair("appID", GameState.appId));
		params.add(new BasicNameValuePair("timestamp", timeStamp));

		// This JSON is encrypted and sent as the data field, next to the plain appID and
		// timestamp.
		String param = "{\"uuid\":\"" + GameState.uuid +
				"\",\"gameid\":\"" + GameState.gameId
				+ "\"}";

		params.add(new BasicNameValuePair("data", CryptoUtil.encrypt(param)));

		Logger.debug("post:" + params.toString());

		accountRequest = HttpClient.post("https://passport.sdk-vendor.example/sdkv2/member/back_username", params,
				new Yx3xSDKCallback() {
					@Override
					public void onStart() {
						showProgress("正在获取信息...");
					}

					@Override
					public void onSuccess(final JSONObject result) {
						// Null means the dialog was closed, so the reply is dropped without
						// touching any view.
						if (accountRequest != null) {
							cancelProgress();
							try {

								// A result of 0 is success; any other code shows the server's msg
								// text.
								JSONObject main = new JSONObject(result.getString("content"));
								int code = main.getInt("result");
								String msg;
								String data;
								String orgData;

								switch (code) {
									case 0:
										data = main.getString("data");
										// Once decrypted, the data field is a JSON array of
										// objects with username and pic fields.
										orgData = CryptoUtil.decrypt(data);
										Logger.debug("orgData===>" + orgData);

										JSONArray array = new JSONArray(orgData);
										JSONObject object;
										for (int i = 0; i < array.length(); i++) {
											object = array.getJSONObject(i);
											// If a username repeats, the pic of its last entry in
											// the array is kept.
											accountNames.put(object.getString("username"),
													object.getString("pic"));
										}
										// The old file is removed before the map is written.
										CacheUtil.deleteFile(GamePaths.accountToUrlFile);
										CacheUtil.writeMap(GamePaths.accountToUrlFile, accountNames);
										showAccounts();
										break;

									default:
										msg = main.getString("msg");
										showToast(msg);
										break;
								}

							} catch (JSONException e) {
								showToast("数据解析失败，请联系示例游戏客服");
								Logger.error("获取历史登录信息出错:" + e.toString());
								CrashReport.postCatchedException(e);
							}
						}
					}

					@Override
					public void onFailure(JSONObject result) {
						if (accountRequest != null) {
							cancelProgress();
							Logger.debug("历史登录信息获取失败:" + result.toString());
							// A failure reply with no msg falls back to a generic toast.
							try {
								String msg = result.getString("msg");
								showToast("历史登录信息获取失败, " + msg);
							} catch (JSONException e) {
								showToast("历史登录信息获取失败!");
								CrashReport.postCatchedException(e);
								e.printStackTrace();
							}
						}
					}

				});
	}

	private void loadAvatars() {
		// Returns without work if a batch has already started or nothing is queued, for example
		// when every avatar was found locally.
		if (avatarLoading || pendingAvatarUrls.size() == 0) {
			return;
		}
		avatarLoading = true;
		ImageDownloader downloader = new ImageDownloader();
		downloader.download(pendingAvatarUrls, GamePaths.headImgDir, new Yx3xSDKCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject result) {
				Logger.debug("头像图片加载：" + result.toString());
				try {
					// The reply lists url/path pairs under urls_to_path. They are merged into
					// avatarPaths, so paths outside this batch are kept.
					JSONArray array = result.getJSONArray("urls_to_path");
					JSONObject object;
					for (int i = 0; i < array.length(); i++) {
						object = array.getJSONObject(i);
						avatarPaths.put(object.getString("url"),
								object.getString("path"));
					}

					CacheUtil.deleteFile(GamePaths.urlToPathFile);
					CacheUtil.writeMap(GamePaths.urlToPathFile, avatarPaths);

					ImageView iv;
					View view;
					String path;
					Bitmap bitmap = null;
					// Every row is checked again, not only the downloaded ones. A row gets a
					// bitmap only when its tagged URL now maps to an existing file.
					for (int i = 0, count = accountListLayout.getChildCount(); i < count; i++) {
						view = accountListLayout.getChildAt(i);
						iv = (ImageView) view.findViewById(
								ResourceUtil.getResourceId(context, "id", "yx3x_sdk_his_acc_item_img"));
						path = avatarPaths.get(iv.getTag());
						if (!TextUtils.isEmpty(path) && CacheUtil.fileExists(path)) {
							try (FileInputStream in = new FileInputStream(path)) {
								bitmap = BitmapFactory.decodeStream(in);
							} catch (IOException e) {
								e.printStackTrace();
								// Reset so that a failed read cannot reuse the previous row's
								// bitmap.
								bitmap = null;
							}
							if (bitmap != null) {
								iv.setImageBitmap(bitmap);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CrashReport.postCatchedException(e);
				}
			}

			@Override
			public void onFailure(JSONObject result) {
				Logger.debug("头像图片加载失败：" + result.toString());
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Any click other than the close button comes from an account row, whose tag holds the
		// account name.
		if (v.getId() == ResourceUtil.getResourceId(context, "id", "yx3x_sdk_top_bar_btn_close_his_acc")) {
			// 关闭
			if (accountRequest != null) {
				accountRequest.cancel();
				accountRequest = null;
			}
			RecordManager.getInstance().track(RecordManager.HelpAction.hbcl);
			// Both branches open a LoginDialog before cancel dismisses this dialog.
			new LoginDialog(context).show();
			cancel();
		} else {
			RecordManager.getInstance().track(RecordManager.HelpAction.hla);
			new LoginDialog(context, (String) v.getTag()).show();
			cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(context, "layout", "yx3x_sdk_account_history_account"));
		initViews();
		// The views must exist before loadAccounts, because showAccounts adds rows to
		// accountListLayout.
		loadAccounts();
	}
}
