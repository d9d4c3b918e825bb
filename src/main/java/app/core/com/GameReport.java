/*
 * Reports a play session's start and end to the server and links the two by the id the server
 * returns for the start. reportGameStart decrypts the reply's data and keeps its id in the static
 * sessionId. reportGameEnd passes that id to BundleParser.quitParams and clears it only when the
 * server answers result 0. If the end is reported before the start reply arrives, or after a
 * failed start, quitParams gets null or an older id. Both calls only log what the server replies.
 */
package app.core.com;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;

import com.tencent.bugly.yx3x.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReport {
	/**
	 * Shared by both reports; written from the start reply and cleared after an accepted end.
	 */
	private static String sessionId;
	
	public static void reportGameStart() {
		HttpClient.post("https://passport.example/sdkv2/member_stay/boot", BundleParser.bootParams(), new Yx3xSDKCallback() {
			@Override
            public void onStart() {
            	
            }

			@Override
            public void onSuccess(JSONObject t) {
				try {
					JSONObject content = new JSONObject(t.getString("content"));
					int result = content.getInt("result");
					String msg = content.getString("msg");
					if (result == 0) {
						String orgData = CryptoUtil.decrypt(content.getString("data"));
						Logger.debug("gameStartReport============orgData:" + orgData);
						// When decryption yields null, sessionId keeps its previous value.
						if (orgData != null) {
							JSONObject data = new JSONObject(orgData);
							// String.valueOf stores the id as text whether the server sent it as a
							// number or a string.
							sessionId = String.valueOf(data.get("id"));
						}
					}
				} catch (JSONException e) {
					Logger.error("gameStartReport=====上报时间请求解析错误:" + e.toString());
				}
            }

			@Override
            public void onFailure(JSONObject t) {
				// The failure body is also read through a content field; a body without one is
				// only logged.
				try {
					JSONObject content = new JSONObject(t.getString("content"));
					int result = content.getInt("result");
					String msg = content.getString("msg");
					Logger.debug("gameStartReport============:" + msg + "status:" + result);
				} catch (JSONException e) {
					Logger.error("gameStartReport========上报时间请求解析错误:" + e.toString());
				}
            }
        });
	}

	public static void reportGameEnd() {
		HttpClient.post("https://passport.example/sdkv2/member_stay/quit", BundleParser.quitParams(sessionId), new Yx3xSDKCallback() {
			@Override
            public void onStart() {
            	
            }

			@Override
            public void onSuccess(JSONObject t) {
				try {
					JSONObject content = new JSONObject(t.getString("content"));
					int result = content.getInt("result");
					String msg = content.getString("msg");
					if (result == 0) {
						String orgData = CryptoUtil.decrypt(content.getString("data"));
						Logger.debug("gameEndReport:onSuccess============orgData:" + orgData);
						// Cleared only on result 0, so after a rejected end a later end report
						// sends the same id again.
						sessionId = null;
					}
				} catch (JSONException e) {
					CrashReport.postCatchedException(e);
					Logger.error("gameEndReport=====上报时间请求解析错误:" + e.toString());
				}
            }

			@Override
            public void onFailure(JSONObject t) {
				try {
					JSONObject content = new JSONObject(t.getString("content"));
					int result = content.getInt("result");
					String msg = content.getString("msg");
					Logger.debug("gameEndReport:onFailure============:" + msg + "status:" + result);
				} catch (JSONException e) {
					Logger.error("gameEndReport==========上报时间请求解析错误:" + e.toString());
					CrashReport.postCatchedException(e);
				}
            }
        });
	}
}
