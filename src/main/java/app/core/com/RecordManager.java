/*
 * Queues user-action records, mirrors the queue to a log file and uploads it in batches. track
 * adds a record stamped in seconds, rewrites the file and arms flushHandler for five seconds. The
 * handler flushes only when more than a minute has passed since the last submit; otherwise it
 * waits another five seconds. flush moves the pending queue into the in-flight batch, clears the
 * file and posts it; any non-success puts the batch back at the front of the queue. After every
 * reply the file is rewritten and the timer re-armed, and the singleton's constructor reloads what
 * was left in the file and flushes it at once.
 */
package app.core.com;

import android.os.Handler;
import android.os.Message;

import app.yx3x.com.sdk.callback.Yx3xSDKCallback;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.tencent.bugly.yx3x.crashreport.CrashReport;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计用户操作记录、提交统计数据
 */
public class RecordManager {
    private static RecordManager instance;

    /**
     * 是否开启统计
     */
    private boolean enabled = true;

    /**
     * Milliseconds of the last flush; -1 before the first one.
     */
    private long lastSubmitTime = -1;
    /**
     * Stops a second upload from starting while one is in flight; both reply callbacks reset it.
     */
    private boolean uploadInProgress = false;
    private List<Record> pendingRecords = new ArrayList<Record>();
    /**
     * The batch being uploaded; null between uploads and after each reply is handled.
     */
    List<Record> uploadingRecords;

    /**
     * Bound to the looper of the thread that first calls getInstance. With the last submit at 0 s
     * and a track at 20 s, ticks at 25 s through 60 s re-arm, because the gap is not over 60000
     * ms, and the tick at 65 s flushes.
     */
    private Handler flushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (System.currentTimeMillis() - lastSubmitTime > 60000) {
                flush();
            } else {
                flushHandler.removeMessages(0);
                flushHandler.sendEmptyMessageDelayed(0, 5000);
            }
            return false;
        }
    });

    public static RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }

    private RecordManager() {
        if (enabled) {
            pendingRecords = parseRecords(CacheUtil.readLines(GamePaths.operateLogFile));
            flush();
        }
    }

    /**
     * Each line is "action,timestamp"; lines with fewer than two fields are skipped, extra fields
     * are ignored, and a null input gives an empty list.
     */
    private List<Record> parseRecords(List<String> cache) {
        List<Record> l = new ArrayList<Record>();
        if (cache != null) {
            for (String line : cache) {
                String ss[] = line.split(",");
                if (ss.length >= 2) {
                    Record r = new Record();
                    r.action = ss[0];
                    r.timestamp = ss[1];
                    l.add(r);
                }
            }
        }
        return l;
    }

    /**
     * Writes the same "action,timestamp" form that parseRecords reads back.
     */
    private List<String> serializeRecords(List<Record> l) {
        List<String> ret = new ArrayList<String>();
        if (l != null) {
            for (Record r : l) {
                ret.add(r.action + "," + r.timestamp);
            }
        }
        return ret;
    }

    private void flush() {
        // Returns early while an upload is running; records tracked meanwhile collect in the fresh
        // pending list created below.
        if (uploadInProgress || pendingRecords == null
                || pendingRecords.size() == 0) {
            return;
        }
        uploadInProgress = true;
        lastSubmitTime = System.currentTimeMillis();

        uploadingRecords = pendingRecords;
        pendingRecords = new ArrayList<Record>();
        // The file is emptied before the post, so until a reply arrives the batch exists only in
        // memory.
        CacheUtil.clearFile(GamePaths.operateLogFile);

        Logger.debug("动作提交操作==========================time:" + DateFormat.getInstance().format(lastSubmitTime));

        HttpClient.post(
                "https://passport.example/sdkv2/record/index",
                buildUploadParams(uploadingRecords), new Yx3xSDKCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(JSONObject t) {
                        uploadInProgress = false;
                        try {
                            JSONObject response = new JSONObject(t.getString("content"));
                            String msg = response.getString("msg");
                            int status = response.getInt("result");
                            switch (status) {
                                case 0:
                                    Logger.debug("OpData上传成功:" + response.toString());
                                    break;
                                default:
                                    if (uploadingRecords != null) {
                                        // addAll at index 0 puts the failed batch ahead of records
                                        // tracked during the upload, keeping time order: batch [A,
                                        // B] failing while C was tracked gives [A, B, C].
                                        pendingRecords.addAll(0, uploadingRecords);
                                        uploadingRecords.clear();
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            Logger.error("OpData执行结果解析错误:" + e.toString());
                            CrashReport.postCatchedException(e);
                            if (uploadingRecords != null) {
                                pendingRecords.addAll(0, uploadingRecords);
                                uploadingRecords.clear();
                            }
                        }
                        uploadingRecords = null;
                        // Rewriting from the pending queue after every reply leaves the file
                        // holding exactly the records not yet sent.
                        CacheUtil.writeLines(GamePaths.operateLogFile, serializeRecords(pendingRecords), false);

                        flushHandler.removeMessages(0);
                        flushHandler.sendEmptyMessageDelayed(0, 5000);
                    }

                    @Override
                    public void onFailure(JSONObject t) {
                        uploadInProgress = false;
                        if (uploadingRecords != null) {
                            pendingRecords.addAll(0, uploadingRecords);
                            uploadingRecords.clear();
                            uploadingRecords = null;
                        }
                        CacheUtil.writeLines(GamePaths.operateLogFile, serializeRecords(pendingRecords), false);

                        flushHandler.removeMessages(0);
                        flushHandler.sendEmptyMessageDelayed(0, 5000);
                    }
                });
    }

    /**
     * Null GameState fields become empty strings. Gson then writes the payload with the short keys
     * a to f, records nested with keys a and b, and the encrypted JSON is sent as data.
     */
    private List<NameValuePair> buildUploadParams(List<Record> records) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appID", GameState.appId));
        params.add(new BasicNameValuePair("timestamp", Long.toString(DeviceUtils
                .currentTimeSeconds())));

        String sdkChannel = GameState.sdkChannel == null ? "" : GameState.sdkChannel;
        String gameChannel = GameState.gameChannel == null ? "" : GameState.gameChannel;
        String gameVersion = GameState.gameVersion == null ? "" : GameState.gameVersion;
        String deviceId = GameState.deviceId == null ? "" : GameState.deviceId;
        RecordPayload payload = new RecordPayload();
        payload.sdkChannel = sdkChannel;
        payload.gameChannel = gameChannel;
        payload.gameVersion = gameVersion;
        payload.deviceId = deviceId;
        payload.deviceInfo = GameState.deviceInfo();
        payload.records = records;

        Gson gson = new Gson();
        String json = gson.toJson(payload);

        params.add(new BasicNameValuePair("data", CryptoUtil.encrypt(json)));

        return params;
    }

    public void track(OpAction action) {
        track(action.toString());
    }

    public void track(RoleAction action) {
        track(action.toString());
    }

    public void track(ItemAction action) {
        track(action.toString());
    }

    public void track(LoginAction action) {
        track(action.toString());
    }

    public void track(StateAction action) {
        track(action.toString());
    }

    public void track(GameAction action) {
        track(action.toString());
    }

    public void track(PayAction action) {
        track(action.toString());
    }

    public void track(HelpAction action) {
        track(action.toString());
    }

    public void track(FeedbackAction action) {
        track(action.toString());
    }

    public void track(ClickAction action) {
        track(action.toString());
    }

    public void track(ButtonAction action) {
        track(action.toString());
    }

    /**
     * The whole queue is rewritten on every call, so file work grows with the number of unsent
     * records; each new call also pushes the timer back five seconds.
     */
    public void track(String action) {
        if (enabled) {
            Record r = new Record();
            r.action = action;
            r.timestamp = Long.toString(DeviceUtils.currentTimeSeconds());
            pendingRecords.add(r);
            CacheUtil.prepareFile(GamePaths.operateLogFile);
            CacheUtil.writeLines(GamePaths.operateLogFile, serializeRecords(pendingRecords), false);
            flushHandler.removeMessages(0);
            flushHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * These enums do not override toString, so each constant's name is recorded unchanged as the
     * action string.
     */
    public enum GameAction {
        gis,
        gib,
        gbl,
        gba,
        gbac,
        gbc,
    }

    public enum StateAction {
        stp,
        stc,
        sbc,
        sbs,
        sbl,
        slp,
        sld,

        sblg,
        sbsu,
        sbsr,

        sbfa,
        sbfw,
    }

    public enum LoginAction {
        lta,
        ltpw,
        lbs,

        lbl,
        llu,
        lld,

        lbe,
        lblg,

        lbsp,
        lbsr,
        lbfa,
        lbfw,
    }

    public enum OpAction {
        ota,
        otpw,

        obe,
        obs,
        obr,

        obsp,
        obsg,
        obsl,
    }

    public enum RoleAction {
        rtp,
        rtc,
        rtpw,

        rbe,
        rbc,

        rbs,
        rbr,
        rbsu,
        rbsg,
        rbsl,
    }

    public enum FeedbackAction {
        ftp,
        ftc,
        fbc,
        fbcl,
        fbf,
    }

    public enum PayAction {
        ptnp,
        ptrp,
        pbne,
        pbre,

        pbcl,
        pbf,

    }

    public enum HelpAction {
        hla,
        hbcl,
    }

    public enum ButtonAction {
        btp,
        btc,
        btpw,

        bbe,
        bbc,

        bbcl,
        bbb,
        bbsu,
    }

    public enum ClickAction {
        cta,
        ctpw,

        cbe,
        cbcl,
        cbb,
        cbsp,
    }

    public enum ItemAction {
        itic,
        itn,
        ibcl,
        ibau,
    }

    // serialized keys are the short ones given in @SerializedName
    class Record {
        @SerializedName("a")
        public String action;
        @SerializedName("b")
        public String timestamp;
    }

    /**
     * Filled in buildUploadParams; deviceInfo comes straight from GameState.deviceInfo(), and
     * records is the batch being sent.
     */
    class RecordPayload {
        @SerializedName("a")
        String sdkChannel;
        @SerializedName("b")
        String gameChannel;
        @SerializedName("c")
        String gameVersion;
        @SerializedName("d")
        String deviceId;
        @SerializedName("e")
        String deviceInfo;
        @SerializedName("f")
        List<Record> records;
    }
}
