/*
 * Bridges a Cocos2d-x Lua game to a login, payment and exit SDK reached through
 * TalraLor.getInstance(). initPlatform must run first: it stores the activity that every other
 * call uses and registers the SDK callbacks. Lua-facing calls such as login and pay store a Lua
 * callback handle in the shared _luaFunc slot and run SDK work on the UI thread. Results return
 * through recallLua, which queues the call onto the GL thread and releases the handle. Logout,
 * account switches and the re-login prompt instead call the global Lua function
 * floatSwitchAccount.
 */
package com.game.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import app.talralor.com.talralor.TalraLor;
import app.vsg3.com.talralor.callback.TalraLorCallback;
import app.vsg3.com.talralor.callback.TalraLorLogoutCallback;
import app.vsg3.com.talralor.callback.TalraLorSwitchAccountCallback;
import app.vsg3.com.talralor.model.VsgAchievementModel;

import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSanxiang {
	private static Activity _gameActivity = null;
	/**
	 * Holds a single pending Lua callback; each login, switchAccount, logout or pay call
	 * overwrites it, so a result goes to whichever call stored its handle last.
	 */
	private static int _luaFunc = 0;
	private static String access_token = null;
	private static final String TAG = "JNI_GameSdk";

	// 用于存储luaFunction
	public static void setLuaFunc(int luaFunc) {
		Log.e(TAG, "setLuaFunc calling...luaFunc=" + luaFunc);
		_luaFunc = luaFunc;
	}

	public static void recallLua(final String data) {

		// The handle is copied when the runnable is built, so a later setLuaFunc does not redirect
		// a result that is already queued.
		class LuaRunnable implements Runnable {

			public int luaFunc;
			public String data;

			public LuaRunnable(int lf, String dt) {
				this.luaFunc = lf;
				this.data = dt;
			}

			public void run() {
				try {
					// data may carry the login token, so it is not logged
					Log.e(TAG, "recallLua calling...luaFunc=" + luaFunc);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,
							this.data);
					// The handle is released after one call, so each stored callback is answered
					// at most once through here.
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		LuaRunnable r = new LuaRunnable(_luaFunc, data);

		// Lua runs on the GL thread, so the call is queued there instead of running on the
		// caller's thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(r);

	}

	/**
	 * Calls a Lua global by name with one string argument on the GL thread; unlike recallLua, it
	 * releases nothing.
	 */
	public static void javaCallLuaFunc(final String luaFunctionName,
			final String value) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "javaCallLuaFunc calling...;luaFunctionName="
							+ luaFunctionName + ";value=" + value);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
							luaFunctionName, value);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Builds and shows the dialog on the calling thread, so callers must already be on the UI
	 * thread; the dialog closes only through its button, which asks Lua to switch accounts.
	 */
	public static void changeAccountTip() {
		AlertDialog.Builder ab = new AlertDialog.Builder(_gameActivity);
		ab.setMessage("请重新登录游戏！");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PlatformSanxiang.javaCallLuaFunc("floatSwitchAccount", "");
			}
		});
		ab.setCancelable(false);
		ab.show();
	}

	public static void destroyGame() {
		_gameActivity.finish();
		System.exit(0);
	}

	public static Activity getGameActivity() {
		return _gameActivity;
	}

	/**
	 * Must run before the other methods, which dereference _gameActivity; an exception during SDK
	 * setup is logged, leaving the activity stored but any later callbacks unregistered.
	 */
	public static void initPlatform(final Activity gameActivity) {
		_gameActivity = gameActivity;
		try {
			TalraLor.getInstance().onCreate(_gameActivity);
			TalraLor.getInstance().setPopPosition(3);

			// 登陆回调
			TalraLor.getInstance().setLoginCallback(new TalraLorCallback() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(JSONObject json) {
					try {
						// Success reaches Lua as success|gameID|token; for example, gameID 101 and
						// data abc give success|101|abc. If either field is missing, the
						// JSONException is caught and Lua gets no reply.
						String gameId = json.getString("gameID");
						access_token = json.getString("data");

						StringBuilder loginInfo = new StringBuilder();
						loginInfo.append("success");
						loginInfo.append("|").append(gameId);
						loginInfo.append("|").append(access_token);
						recallLua(loginInfo.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "loginFaild");
					}
				}

				@Override
				public void onFailure(JSONObject json) {
					// Failure sends the literal string faild to the stored callback.
					recallLua("faild");
				}
			});

			/*
			 * 登出回调
			 */
			TalraLor.getInstance().setLogoutCallBack(new TalraLorLogoutCallback() {
				@Override
				public void logout() {
					javaCallLuaFunc("floatSwitchAccount", "");
				}
			});

			/*
			 * 切换账号回调
			 */
			TalraLor.getInstance().setSwitchAccountCallback(
					new TalraLorSwitchAccountCallback() {
						@Override
						public void switchAccount() {
							javaCallLuaFunc("floatSwitchAccount", "");
						}
					});

			TalraLor.getInstance().setExitAppCallback(new TalraLorCallback() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(JSONObject json) {
					// A successful SDK exit ends the process, the same way destroyGame does.
					_gameActivity.finish();
					System.exit(0);
				}

				@Override
				public void onFailure(JSONObject json) {
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Swaps the activity used by later calls without repeating the SDK setup.
	 */
	public static void setCurrentActivity(Activity gameActivity) {

		Log.e(TAG, "setCurrentActivity calling...");
		_gameActivity = gameActivity;
		
	}

	public static void login(final int luaFunc, final int isSwitch) {

		Log.e(TAG, "login calling...");

		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "login run calling...");
					setLuaFunc(luaFunc);

					// An isSwitch of 1 selects login(true); any other value uses plain login.
					if (isSwitch == 1) {
						TalraLor.getInstance().login(true);
					} else {
						TalraLor.getInstance().login();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});

	}

	/**
	 * Only stores the callback handle, which then waits for a later recallLua.
	 */
	public static void switchAccount(final int luaFunc) {

		Log.e(TAG, "switchAccount calling...");

		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "switchAccount run calling...");
					setLuaFunc(luaFunc);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});

	}

	public static void logout(final int luaFunc) {

		Log.e(TAG, "logout calling...luaFunc=" + luaFunc);

		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "logout run calling...");

					setLuaFunc(luaFunc);

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});

	}

	/**
	 * Only dataStr goes to the SDK; success replies success, and failure shows a toast and then
	 * replies faild.
	 */
	public static void pay(final int luaFunc, final String orderId,
			final int money, final String productName, final String roleId,
			final String serverid, final String roleName,
			final String serverName, final String dataStr) {

		Log.e(TAG, "pay calling...");
		Log.e(TAG, "luaFunc=" + luaFunc);

		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "pay run calling...");
					setLuaFunc(luaFunc);

					TalraLor.getInstance().pay(dataStr, new TalraLorCallback() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(JSONObject json) {
							recallLua("success");
						}

						@Override
						public void onFailure(JSONObject json) {
							Toast.makeText(_gameActivity, "充值失败",
									Toast.LENGTH_SHORT).show();
							recallLua("faild");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * 对字符串进行URLEncoded处理
	 */
	public static String toURLEncoded(String text) {
		// Null input, empty input and any encoding failure all give an empty string; otherwise
		// form encoding applies, so "a b" becomes "a+b".
		if (text == null || text.equals("")) {
			return "";
		}
		String str = "";
		try {
			str = new String(text.getBytes(), "UTF-8");
			str = URLEncoder.encode(str, "UTF-8");

		} catch (Exception e) {
			return "";
		}
		return str;
	}

	/**
	 * 游戏退出
	 */
	public static void exitGame(final int luaFunc, final String roleId,
			final String roleName, final String serverId,
			final String serverName, final int lv, final String vip,
			final String openId) {
		Log.e(TAG, "exit calling...");
		Log.e(TAG, "luaFunc=" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "exitGame run calling...");
					// Reports the role with data type 3 before asking the SDK to exit; the exit
					// callback registered in initPlatform then ends the process on success.
					VsgAchievementModel model = new VsgAchievementModel();
					model.setOpenUID(openId);
					model.setRoleId(roleId);
					model.setRoleName(roleName);
					model.setServerID(serverId);
					model.setLevel(lv);
					model.setServerName(serverName);
					model.setRoleCTime(System.currentTimeMillis() + "");
					model.setRoleLevelMTime(System.currentTimeMillis() + "");
					model.setDataType(3);
					TalraLor.getInstance().achievement(model);
					TalraLor.getInstance().exitApp();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	// 角色信息提交接口
	public static void submitLoginInfo(final String action, final String roleId,
			final String roleName, final String serverId,
			final String serverName, final int lv, final String vip,
			final String openId, final int step) {
		// Runs on the caller's thread; an empty role name is sent as default.
		String rName = roleName.equals("") ? "default" : roleName;
		VsgAchievementModel model = new VsgAchievementModel();
		model.setOpenUID(openId);
		model.setRoleId(roleId);
		model.setRoleName(rName);
		model.setServerID(serverId);
		model.setLevel(lv);
		model.setServerName(serverName);
		model.setRoleCTime(System.currentTimeMillis() + "");
		model.setRoleLevelMTime(System.currentTimeMillis() + "");
		// Data type by action: levelUp gives 2, createRole 0, and loginSuccess 1, but only when
		// step is not 0; any other action, or loginSuccess with step 0, sends nothing.
		if (action.equals("levelUp")) {
			model.setDataType(2);
			TalraLor.getInstance().achievement(model);
		} else if (action.equals("createRole")) {
			model.setDataType(0);
			TalraLor.getInstance().achievement(model);
		} else if ((action.equals("loginSuccess")) && step!=0) {
			model.setDataType(1);
			TalraLor.getInstance().achievement(model);
		}
	}

	/**
	 * These three lifecycle hooks have empty bodies.
	 */
	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onDestroy() {
	}

}
