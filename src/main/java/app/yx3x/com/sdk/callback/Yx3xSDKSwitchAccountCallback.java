/*
 * Single-method listener for account switches, registered through
 * Yx3xSDK.setSwitchAccountCallback.
 */
package app.yx3x.com.sdk.callback;

public interface Yx3xSDKSwitchAccountCallback {
    void onSwitchAccount();
}
