/*
 * Callback with start, success and failure events, where results arrive as JSONObject.
 */
package app.yx3x.com.sdk.callback;

import org.json.JSONObject;

public interface Yx3xSDKCallback {
    void onFailure(JSONObject data);
    void onSuccess(JSONObject data);
    void onStart();
}
