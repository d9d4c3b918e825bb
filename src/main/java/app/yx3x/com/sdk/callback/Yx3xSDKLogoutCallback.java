/*
 * Single-method listener for logout, registered through Yx3xSDK.setLogoutCallBack.
 */
package app.yx3x.com.sdk.callback;

public interface Yx3xSDKLogoutCallback {
    void onLogout();
}
