/*
 * Stand-in for the crash-report service, not the service: it only logs what it is given.
 */
package com.tencent.bugly.yx3x.crashreport;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class CrashReport {
    private static final String TAG = "CrashReportStandIn";

    public static void setSdkExtraData(Context context, String appId, String version) {
        Log.i(TAG, "sdk extra data: " + appId + " " + version);
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "init: " + appId + " debug=" + isDebug);
    }

    public static void postCatchedException(Throwable thr) {
        Log.w(TAG, "caught exception", thr);
    }

    public static boolean setJavascriptMonitor(WebView webView, boolean autoInject) {
        Log.i(TAG, "javascript monitor: " + autoInject);
        // Always true and the WebView is untouched; Bugly would inject its JavaScript monitor.
        return true;
    }
}
