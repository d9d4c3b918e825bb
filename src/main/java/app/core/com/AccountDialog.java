/*
 * Runs a login or registration request for a progress dialog and turns the outcome into SDK
 * actions. The public login methods pass the request to LoginHelper with a callback. That callback
 * shows or hides progress and reports start and success through the SDK controller's inner
 * callback. It also reopens a login dialog when automatic or one-key login fails, and saves
 * one-key credentials locally. The mode set at construction decides the progress label, whether
 * progress shows, the error fallback and whether credentials are saved.
 */
package app.core.com;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class AccountDialog extends LoadingDialog {
    private AccountMode mode;
    /**
     * Word used in the progress message. Only the constructor sets it, so a later setMode call
     * leaves the label as it was.
     */
    private String titleText = "登陆";

    public AccountDialog(Context context, AccountMode mode) {
        super(context);
        setMode(mode);
        if (mode == AccountMode.REGISTER) {
            titleText = "注册";
        } else {
            titleText = "登陆";
        }
    }


    /**
     * Builds the success payload for the game. The token, the current time in seconds, the game
     * id, a fixed third channel id of "0" and the device fields from GameState are serialized to
     * JSON and encrypted into "data". The outer object also holds the game id, a success message
     * and result 0.
     */
    private JSONObject buildLoginResult(String token) {
        String timestamp = Long.toString(DeviceUtils.currentTimeSeconds());
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", token);
        map.put("timestamp", timestamp);
        map.put("gameID", GameState.gameId);
        map.put("third_channel_id", "0");
        //设备信息
        map.put("mac", GameState.mac);
        map.put("ip", GameState.ip);
        map.put("serial", GameState.serial);
        map.put("uuid", GameState.uuid);
        String data = CryptoUtil.encrypt(new JSONObject(map).toString());
        Map<String, Object> params = new HashMap<>();
        params.put("data", data);
        params.put("gameID", GameState.gameId);
        params.put("msg", "登陆成功");
        params.put("result", 0);
        return new JSONObject(params);
    }

    public HttpClient login(String url, List params) {
        return login(url, params, null);
    }

    /**
     * uid is handed on with a successful login. The two-argument overload passes null here.
     */
    public HttpClient login(String url, List params
            , final String uid) {
        return LoginHelper.login(url, params, new LoginHelper.LoginCallback() {
            @Override
            public void onRequestEnd() {
                cancelProgress();
            }

            @Override
            public void onLoginStart() {
                // Automatic and one-key logins run without a progress dialog; only the two modes
                // the user starts by hand show one.
                if (getMode() == AccountMode.LOGIN || getMode() == AccountMode.REGISTER) {
                    showProgress("正在" + titleText + "中...");
                }
                SdkController.getInstance().getInnerCallback().onStart();
            }

            @Override
            public void onLoginError(int resultCode, String errMesg) {
                showToast(errMesg);
                // Fallbacks for the silent modes. Automatic login reopens the login dialog filled
                // with the session user's account, and one-key login opens an empty one. Both then
                // close this dialog, while other modes keep it open after the toast.
                if (mode == AccountMode.LOGIN_AUTO) {
                    String account = SdkController.getInstance().getSession().getLoginUser().getAccount();
                    new LoginDialog(context, account).show();
                    cancel();
                } else if (mode == AccountMode.LOGIN_ONE_KEY) {
                    new LoginDialog(context).show();
                    cancel();
                }
            }

            @Override
            public void onLoginSuccess(String account, String token) {
                boolean autoLogin = mode == AccountMode.LOGIN_AUTO;
                SdkController.getInstance().loginSuccess(account, token, uid
                        , "https://www.gamesdk.example/theme/home/m/img/icon_user.png", autoLogin);
                cancel();
                //返回给开发者的数据
                SdkController.getInstance().getInnerCallback().onSuccess(buildLoginResult(token));
            }

            @Override
            public void onSavePassword(String account, String password) {
                //保存密码到本地
                if (mode == AccountMode.LOGIN_ONE_KEY) {
                    AccountStore.save(getContext(), account, password);
                    Toast.makeText(context, "帐号密码已经保存在本地/sdkcard/gamesdk/目录下", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRealNameRequired(boolean isForce) {
                new TipDialog(context, isForce).show();
            }

            @Override
            public void onVerifyRequired() {
                //绑定账号
                PopupManager.getInstance().showPopup(PopupManager.PopupType.BIND_ACCOUNT);
            }
        });
    }


    /**
     * Back is ignored, so the dialog closes only through its own login flows and buttons.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    public void setMode(AccountMode mode) {
        this.mode = mode;
    }

    public AccountMode getMode() {
        return mode;
    }

    public enum AccountMode {
        /**
         * 登录模式，分为四种
         * 1.自动登录
         * 2.一键登录
         * 3.账号登录
         * 4.注册
         */
        LOGIN_AUTO,
        LOGIN_ONE_KEY,
        LOGIN,
        REGISTER
    }
}
