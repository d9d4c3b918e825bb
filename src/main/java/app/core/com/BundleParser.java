/*
 * Turns request data into the form parameters that every API call sends: a JSON string is
 * encrypted through CryptoUtil and sent as data, beside appID and a timestamp in seconds. Login
 * and time reports go through withDeviceFields, which serializes a model with Gson and adds the
 * game and device fields from GameState; achievement and notice requests build their JSON by hand.
 * The bundle methods build a url entry for the web pages, with HttpClient.resolveUrl applying any
 * host override and formEncode building the query. GameState must be filled before any of these
 * are called.
 */
package app.core.com;

import android.os.Bundle;

import app.yx3x.com.sdk.model.Yx3xAchievementModel;
import app.yx3x.com.sdk.service.help.PhoneLogin;
import app.yx3x.com.sdk.service.help.RegisterAndLoginModel;
import app.yx3x.com.sdk.service.help.TimeReport;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request parameters (appID, timestamp and the encrypted data) and the web page
 * bundles.
 */
public class BundleParser {
    private static final String PAY_URL = "https://www.gamesdk.example/sdk/pay/index";
    private static final String USER_URL = "https://www.gamesdk.example/sdk/m/user";
    private static final String GIFT_URL = "https://www.gamesdk.example/sdk/m/gift";
    private static final String SERVICE_URL = "https://www.gamesdk.example/sdk/m/service";

    /**
     * The timestamp is a parameter so the outer timestamp field can match the one inside the
     * encrypted JSON.
     */
    private static List<NameValuePair> wrap(String json, String timestamp) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appID", GameState.appId));
        params.add(new BasicNameValuePair("timestamp", timestamp));
        params.add(new BasicNameValuePair("data", CryptoUtil.encrypt(json)));
        return params;
    }

    static List<NameValuePair> wrap(String json) {
        // Each call reads the clock afresh.
        return wrap(json, timestamp());
    }

    private static String timestamp() {
        // Whole seconds as a decimal string, not milliseconds.
        return Long.toString(DeviceUtils.currentTimeSeconds());
    }

    /**
     * The model's own fields plus the game and device fields, as JSON without nulls.
     */
    private static List<NameValuePair> withDeviceFields(Object model) {
        Gson gson = new Gson();
        // addProperty replaces a model field of the same name, so the device values below always
        // win.
        JsonObject data = gson.toJsonTree(model).getAsJsonObject();
        // Read once and used both inside the JSON and in the outer field, so both carry the same
        // second even if the clock ticks in between.
        String timestamp = timestamp();
        data.addProperty("gameid", GameState.gameId);
        data.addProperty("serial", GameState.serial);
        data.addProperty("timestamp", timestamp);
        data.addProperty("uuid", GameState.uuid);
        data.addProperty("mac", GameState.mac);
        data.addProperty("ip", GameState.ip);
        data.addProperty("promotion_data", GameState.promotionData);
        data.addProperty("vsg_sdk_gs_info", GameState.gameInfo);
        return wrap(gson.toJson(data), timestamp);
    }

    public static List<NameValuePair> buildAccountLoginParams(String username, String pwd, String token) {
        RegisterAndLoginModel model = new RegisterAndLoginModel();
        model.username = username;
        model.pwd = pwd;
        model.token = token;
        return withDeviceFields(model);
    }

    public static List<NameValuePair> buildPhoneLoginParams(String username, String vcode, String npwd) {
        PhoneLogin model = new PhoneLogin();
        model.username = username;
        model.vcode = vcode;
        model.npwd = npwd;
        return withDeviceFields(model);
    }

    public static List<NameValuePair> bootParams() {
        // A boot report is a time report with no id.
        return quitParams(null);
    }

    public static List<NameValuePair> quitParams(String id) {
        TimeReport report = new TimeReport();
        report.id = id;
        // Null before sign-in; Gson then leaves uid out of the JSON.
        report.uid = GameState.userName;
        return withDeviceFields(report);
    }

    /**
     * Read through the getters: VsgAchievementModel keeps its own fields under its parent's names.
     */
    public static List<NameValuePair> achievementParams(Yx3xAchievementModel model) {
        JSONObject data = new JSONObject();
        try {
            data.put("roleId", model.getRoleId());
            data.put("roleName", model.getRoleName());
            data.put("serverID", model.getServerID());
            data.put("serverName", model.getServerName());
            data.put("roleCTime", model.getRoleCTime());
            data.put("level", model.getLevel());
            data.put("openUID", model.getOpenUID());
            data.put("roleLevelMTime", model.getRoleLevelMTime());
            data.put("dataType", model.getDataType());
            data.put("gameid", GameState.gameId);
        } catch (JSONException e) {
            // The keys are constants, so a put can only fail on a value JSONObject rejects; that
            // failure becomes an unchecked exception so callers need not catch it.
            throw new IllegalStateException(e);
        }
        return wrap(data.toString());
    }

    private static List<NameValuePair> gameParams() {
        // Notice and server-state requests send the same body, holding only the game ID.
        return wrap("{\"gameid\":" + JSONObject.quote(GameState.gameId) + "}");
    }

    public static List<NameValuePair> buildNoticeParams() {
        return gameParams();
    }

    public static List<NameValuePair> buildServerStateParams() {
        return gameParams();
    }

    /**
     * The pay page with the order's keys as query. Null or malformed JSON throws.
     */
    public static Bundle parsePayBundle(String json) throws JSONException {
        JSONObject order = new JSONObject(json);
        List<NameValuePair> query = new ArrayList<NameValuePair>();
        // Every value is read with getString, so numbers and booleans reach the query as text.
        Iterator<String> keys = order.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            query.add(new BasicNameValuePair(key, order.getString(key)));
        }
        Bundle bundle = pageBundle(PAY_URL, query);
        // The tag marks this bundle as the pay page; the account pages carry only url.
        bundle.putString("tag", "pay");
        return bundle;
    }

    public static Bundle gblBundle() {
        return accountPageBundle(USER_URL);
    }

    public static Bundle gbaBundle() {
        return accountPageBundle(GIFT_URL);
    }

    public static Bundle gbacBundle() {
        return accountPageBundle(SERVICE_URL);
    }

    /**
     * The account pages share a query of the signed-in user name and game ID; formEncode sends a
     * null one as an empty value.
     */
    private static Bundle accountPageBundle(String url) {
        List<NameValuePair> query = new ArrayList<NameValuePair>();
        query.add(new BasicNameValuePair("username", GameState.userName));
        query.add(new BasicNameValuePair("gameid", GameState.gameId));
        return pageBundle(url, query);
    }

    private static Bundle pageBundle(String url, List<NameValuePair> query) {
        Bundle bundle = new Bundle();
        // Example: with no host override and the query username=a, gameid=1, the url is the page
        // address followed by ?username=a&gameid=1.
        bundle.putString("url", HttpClient.resolveUrl(url) + "?" + HttpClient.formEncode(query));
        return bundle;
    }
}
