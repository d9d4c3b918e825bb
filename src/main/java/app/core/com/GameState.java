/*
 * Holds the SDK's process-wide settings and session as public static fields that other classes
 * read and write directly, with no locking. BundleParser puts the app, game and device fields into
 * every request, CryptoUtil derives its key from appKey, and HttpClient reads host. parseGameInfo
 * and parsePromotion keep the raw asset text that later goes out with each request.
 */
package app.core.com;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's shared state: the app's settings from the manifest, the device fields sent with each
 * request, the game info from the assets and the signed-in account.
 */
public class GameState {
    public static String appId;
    public static String appKey;
    public static String gameId;
    /**
     * Scheme and host that replace those of the URLs named in the code (meta-data Vsg_host);
     * unset when null, empty or "null".
     */
    public static String host;

    public static String mac;
    public static String ip;
    public static String serial;
    public static String uuid;
    public static String deviceId;

    public static String account;
    public static String password;
    public static String userName;
    public static String loginName;

    public static int popMenuPosition;

    public static String sdkChannel;
    public static String gameChannel;
    public static String gameVersion;
    /** Raw text of vsg_sdk_gs_info.json, sent as the vsg_sdk_gs_info field. */
    public static String gameInfo;
    /** Raw text of promotion_data.json, sent as the promotion_data field. */
    public static String promotionData;

    /**
     * Keeps the text and reads the channels and version from it. Missing or bad JSON leaves them
     * unset.
     */
    public static void parseGameInfo(String json) {
        // Kept before parsing, so even unparsable text is still sent.
        gameInfo = json;
        if (json == null) {
            return;
        }
        try {
            JSONObject info = new JSONObject(json);
            // With a null fallback, an absent key leaves the field null rather than empty; a
            // present value of another type is turned into text.
            sdkChannel = info.optString("sdkChannel", null);
            gameChannel = info.optString("gameChannel", null);
            gameVersion = info.optString("gameVersion", null);
        } catch (JSONException e) {
            // A parse error leaves the three fields as they were before the call.
            Logger.error("vsg_sdk_gs_info解析错误:" + e.toString());
        }
    }

    public static void parsePromotion(String json) {
        promotionData = json;
    }

    public static String deviceInfo() {
        // The device model, then "Android" and the release string.
        return Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
