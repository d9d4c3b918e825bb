/*
 * Checks the SDK's network layer against the server helper. CryptoUtil must round-trip with the
 * server's own encrypt and decrypt in both directions, and HttpClient.post must report through a
 * Yx3xSDKCallback. The recorder appends one string per callback to the shared events list. Each
 * post is therefore awaited as two entries, start and then the outcome, and the list is cleared
 * before the next post.
 */
package app.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The encoding against the server's own, and HttpClient's replies, failures, cancel and host. */
public class ProtocolTest extends SdkTestCase {
    /**
     * Filled by every recorder callback. Tests clear it between posts so indexes 0 and 1 always
     * belong to the latest post.
     */
    private final List<String> events = new ArrayList<>();

    private Yx3xSDKCallback recorder() {
        return new Yx3xSDKCallback() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onSuccess(JSONObject data) {
                events.add("success " + data);
            }

            @Override
            public void onFailure(JSONObject data) {
                // A failure records only its result code, such as 404 or -5000.
                events.add("failure " + data.optInt("result"));
            }
        };
    }

    @Test
    public void cryptoMatchesTheServersDecodingBothWays() {
        // Mixes non-ASCII characters with '+', '/' and '=' so both directions are tested beyond
        // plain letters.
        String text = "{\"username\":\"玩家一号\",\"pwd\":\"a+b/c=\"}";
        assertEquals(text, server.decrypt(CryptoUtil.encrypt(text)));
        assertEquals(text, CryptoUtil.decrypt(server.encrypt(text)));
        assertNull(CryptoUtil.decrypt(null));
        assertNull(CryptoUtil.decrypt("not-the-encoding"));
        // Valid output missing its first four characters must also decrypt to null, not to partial
        // text.
        assertNull(CryptoUtil.decrypt(CryptoUtil.encrypt(text).substring(4)));
    }

    @Test
    public void postCallsBackStartThenTheReplyOrTheFailure() throws Exception {
        HttpClient.post("http://www.gamesdk.example/sdk/notice/", BundleParser.buildNoticeParams(), recorder());
        waitFor(() -> events.size() == 2);
        assertEquals("start", events.get(0));
        JSONObject reply = new JSONObject(events.get(1).substring("success ".length()));
        assertEquals(0, reply.getInt("result"));
        assertEquals("暂无公告", new JSONObject(reply.getString("content")).getString("msg"));

        events.clear();
        HttpClient.post("http://www.gamesdk.example/no/such/page", BundleParser.buildNoticeParams(), recorder());
        waitFor(() -> events.size() == 2);
        // An unknown path reports the HTTP status as the result. A stopped server reports -5000.
        assertEquals("failure 404", events.get(1));

        events.clear();
        server.stop();
        HttpClient.post("http://www.gamesdk.example/sdk/notice/", BundleParser.buildNoticeParams(), recorder());
        waitFor(() -> events.size() == 2);
        assertEquals("failure -5000", events.get(1));
    }

    @Test
    public void cancelStopsCallbacksThatHaveNotRun() throws Exception {
        // Cancelled at once, yet the request still reaches the server. Once its reply has had time
        // to arrive, no callback at all may have run, not even onStart.
        HttpClient.post("http://www.gamesdk.example/sdk/notice/", BundleParser.buildNoticeParams(), recorder()).cancel();
        waitFor(() -> requests("/sdk/notice/").size() == 1);
        Thread.sleep(200);
        waitFor(() -> true);
        assertTrue(events.isEmpty());
    }

    @Test
    public void urlsKeepTheirHostWhenNoHostIsSet() throws Exception {
        String named = GameState.host + "/sdk/notice/";
        // The literal string "null" counts as no host, so the URL keeps the host it already names.
        GameState.host = "null";
        HttpClient.post(named, BundleParser.buildNoticeParams(), recorder());
        waitFor(() -> events.size() == 2);
        assertEquals(1, requests("/sdk/notice/").size());
        assertTrue(BundleParser.gblBundle().getString("url").startsWith("https://www.gamesdk.example/"));
    }
}
