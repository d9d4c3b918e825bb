/*
 * Game-facing callback type that adds nothing to Yx3xSDKCallback except a second name.
 */
package app.vsg3.com.talralor.callback;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;

public interface TalraLorCallback extends Yx3xSDKCallback {
}
