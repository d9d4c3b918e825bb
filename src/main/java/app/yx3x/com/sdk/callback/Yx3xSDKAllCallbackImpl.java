/*
 * No-op implementation of all three SDK callback interfaces. A caller can subclass it, override
 * only the events it needs, and register one object with every callback setter.
 */
package app.yx3x.com.sdk.callback;

import org.json.JSONObject;

public class Yx3xSDKAllCallbackImpl implements Yx3xSDKCallback, Yx3xSDKLogoutCallback, Yx3xSDKSwitchAccountCallback {
    @Override
    public void onFailure(JSONObject data) {
    }

    @Override
    public void onSuccess(JSONObject data) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onSwitchAccount() {

    }
}
