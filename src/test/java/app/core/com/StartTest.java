/*
 * Checks what happens when the game starts. Before showing login, the SDK asks the server whether
 * it is closed. Launch sends a boot report whose id is later sent back in the quit report. Tracked
 * actions are written to an operation log file and uploaded later. Uploaded records leave the
 * file, and failed ones stay there to be sent again on the next run.
 */
package app.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.game.platform.PlatformSanxiang;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The start, the server check, the game start report and the operation records. */
public class StartTest extends SdkTestCase {
    @Test
    public void startChecksTheServerAndOpensLogin() throws Exception {
        openLogin();
        // Opening login makes exactly one closed-server check, carrying the game id.
        assertEquals(1, requests("/sdk/notice/close").size());
        assertEquals(GAME_ID, requests("/sdk/notice/close").get(0).data.getString("gameid"));
    }

    @Test
    public void closedServerShowsItsNoticeAndStoppedOrGarbledServerToastsUntilItAnswers() throws Exception {
        // A closed server shows its notice as text in a TipDialog instead of the login screen.
        server.setClosed("<p>停服维护</p>");
        PlatformSanxiang.login(HANDLE, 0);
        TipDialog notice = waitForScreen(TipDialog.class);
        assertEquals("停服维护", ((TextView) view(notice, "yx3x_sdk_txt_dialog_info")).getText().toString().trim());
        click(notice, "yx3x_sdk_txt_dialog_btn_ok");

        // With no answer, login shows a network toast and no screen.
        server.stop();
        PlatformSanxiang.login(HANDLE, 0);
        waitForToast("网络异常，请检查网络状态");

        server.start();
        server.setClosed(null);
        // A garbled reply gives the parse-error toast. After that a normal start opens login
        // again.
        server.breakNextReply("/sdk/notice/close");
        PlatformSanxiang.login(HANDLE, 0);
        waitForToast("数据解析出错，请联系客服人员");
        openLogin();
    }

    @Test
    public void bootReportIdIsKeptForTheQuitReport() throws Exception {
        // The boot report is sent at launch, before any login.
        waitFor(() -> requests("/sdkv2/member_stay/boot").size() == 1);
        assertEquals(GAME_ID, requests("/sdkv2/member_stay/boot").get(0).data.getString("gameid"));
        openLogin();
        settle();
        // Destroying the activity sends the quit report with the id the boot reply returned.
        gameController.pause().stop().destroy();
        waitFor(() -> requests("/sdkv2/member_stay/quit").size() == 1);
        assertEquals("1", requests("/sdkv2/member_stay/quit").get(0).data.getString("id"));
    }

    @Test
    public void trackedActionIsLoggedThenSent() throws Exception {
        RecordManager.getInstance().track(RecordManager.GameAction.gis);
        // A tracked action goes to the log file at once, as a line starting with its name.
        assertTrue(CacheUtil.readLines(GamePaths.operateLogFile).get(0).startsWith("gis,"));
        // Five seconds on the main looper start the upload. Afterwards the log file is empty.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitFor(() -> requests("/sdkv2/record/index").size() == 1);
        JSONObject payload = requests("/sdkv2/record/index").get(0).data;
        assertEquals("yx3x", payload.getString("a"));
        assertEquals("official", payload.getString("b"));
        assertEquals("1.0.0", payload.getString("c"));
        assertEquals("gis", payload.getJSONArray("f").getJSONObject(0).getString("a"));
        assertEquals(0, CacheUtil.readLines(GamePaths.operateLogFile).size());
    }

    @Test
    public void recordsAreKeptWhenTheServerFailsAndSentAgain() throws Exception {
        server.stop();
        RecordManager.getInstance().track(RecordManager.GameAction.gis);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The failed upload is over once uploadingRecords is null again. A second action is then
        // appended after the first.
        waitFor(() -> RecordManager.getInstance().uploadingRecords == null);
        RecordManager.getInstance().track(RecordManager.GameAction.gib);
        List<String> log = CacheUtil.readLines(GamePaths.operateLogFile);
        assertTrue(log.get(0).startsWith("gis,") && log.get(1).startsWith("gib,"));

        server.start();
        // newRun keeps the files, so the new run uploads both kept records in their logged order.
        newRun();
        waitFor(() -> requests("/sdkv2/record/index").size() == 1);
        JSONArray records = requests("/sdkv2/record/index").get(0).data.getJSONArray("f");
        assertEquals("gis", records.getJSONObject(0).getString("a"));
        assertEquals("gib", records.getJSONObject(1).getString("a"));
    }
}
