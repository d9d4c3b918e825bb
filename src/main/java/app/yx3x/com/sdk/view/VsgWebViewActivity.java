/*
 * Portrait WebView host for SDK pages such as payment. onCreate reads url and tag from the intent
 * extras, marks a pay view when tag is "pay", and loads the page through showWebView. showWebView
 * enables JavaScript, adds the TalraLor bridge and routes links. Pages close the activity through
 * bridge calls that set result codes, or the user presses Back. Every exit passes through finish,
 * which clears PopupManager.paying.
 */
package app.yx3x.com.sdk.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.core.com.DeviceUtils;
import app.core.com.PopupManager;
import app.core.com.ProgressDialog;
import app.core.com.Logger;
import app.core.com.ResourceUtil;
import app.core.com.SdkController;
import app.core.com.ToastUtil;

import com.tencent.bugly.yx3x.crashreport.CrashReport;

public class VsgWebViewActivity extends Activity {

    private WebView webView;
    private ProgressDialog progressDlg;
    /**
     * Last value the page reported through chargeDone. It is read only when Back is pressed on a
     * pay view.
     */
    private boolean mPayStatus = false;
    private boolean isPayView = false;
    /**
     * URL of the first page loaded. Its host decides which links stay inside the view, and it is
     * reloaded after a failed external launch.
     */
    private String payUrl ;

    private void showWebView(String url) {
        // Returning here skips setting payUrl and installing the clients, so nothing is loaded.
        if (!DeviceUtils.isNetworkAvailable(this)) {
            ToastUtil.show(this, "网络不可用，请检查网络状态");
            return;
        }

        payUrl = url ;

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Page scripts reach JsBridge under the name TalraLor. Methods marked @JavascriptInterface
        // run on the WebView's background thread, not the UI thread.
        webView.addJavascriptInterface(new JsBridge(), "TalraLor");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // This runs on every progress change, so the crash reporter's JavaScript monitor
                // is set again on each update of each page.
                CrashReport.setJavascriptMonitor(view, true);
                super.onProgressChanged(view, progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog("正在加载...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                removeProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                removeProgressDialog();
                // Load errors close the activity only when the network is down; other errors leave
                // the error page showing.
                if (!DeviceUtils.isNetworkAvailable(getBaseContext())) {
                    ToastUtil.show(getBaseContext(), "网络不可用，请检查网络状态");
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // only the SDK's own host stays in the view, with its bridge; other pages open outside
                if (url.startsWith("http") && Uri.parse(payUrl).getHost().equals(Uri.parse(url).getHost())) {
                    Logger.debug("client:" + url);
                    view.loadUrl(url);
                } else {
                    // other hosts and schemes (e.g. payment apps) are handed to the system
                    try {
                        // URLs with non-web schemes open in whichever installed app handles them.
                        // When no app can, startActivity throws ActivityNotFoundException and the
                        // catch below runs.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.show(getBaseContext(), "使用微信支付必须安装微信APP");
                        webView.loadUrl(payUrl);
                        CrashReport.postCatchedException(e);
                    }
                }
                // Returning true stops the WebView from loading the URL itself, since both
                // branches have already handled it.
                return true;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Result codes set here: 101 switchAccount, 102 logout, 103 clickOnSuccess and 104
     * clickOnFailure. Each of these finishes the activity, while clickOnClose finishes without
     * setting any result.
     */
    class JsBridge {
        @JavascriptInterface
        public void clickOnClose() {
            finish();
        }

        @JavascriptInterface
        public void clickOnSuccess() {
            Logger.debug("pay:onsuccess");
            setResult(103, new Intent());
            finish();
        }

        @JavascriptInterface
        public void clickOnFailure() {
            Logger.debug("pay:onFailure");
            setResult(104, new Intent());
            finish();
        }

        @JavascriptInterface
        public void chargeDone(boolean status) {
            Log.d("WebView", "=============chargeDone: " + status);
            // The value is only stored; it takes effect when the user presses Back on a pay view.
            mPayStatus = status;
        }

        @JavascriptInterface
        public void clickOnCopy(String name) {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text is the string passed by the page, stored with an empty label.
            ClipData mClipData = ClipData.newPlainText("", name);
            cm.setPrimaryClip(mClipData);
            Toast.makeText(VsgWebViewActivity.this, "已复制到剪切板！", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void upgradeAccount(String name, String pwd) {
            // The credentials go to the controller without closing the page.
            SdkController.getInstance().switchAccount(name, pwd);
        }

        @JavascriptInterface
        public void switchAccount() {
            setResult(101, new Intent());
            finish();
        }

        @JavascriptInterface
        public void logout() {
            setResult(102, new Intent());
            finish();
        }
    }

    public void showProgressDialog(String msg) {
        // The dialog is created on first use and reused, so repeated page starts share one dialog.
        if (progressDlg == null) {
            progressDlg = new ProgressDialog(this);
        }
        progressDlg.showMessage(msg);
    }

    public void removeProgressDialog() {
        if (progressDlg != null) {
            progressDlg.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set; here the request also comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResourceUtil.getResourceId(this, "layout", "yx3x_sdk_2_activity_web_view"));
        webView = (WebView) findViewById(ResourceUtil.getResourceId(getBaseContext(), "id", "vsg_sdk_main_webview"));
        // Without the web view, the activity stays open and blank.
        if (webView == null) {
        	Logger.debug("webview null");
            return;
        }
        Logger.debug("webview load ...");
        Bundle bundle = this.getIntent().getExtras();
        String url = bundle.getString("url");
        String tag = bundle.getString("tag");
        // Any tag other than "pay", or none, makes Back finish without setting a result.
        if (tag != null && tag.equals("pay")) {
            isPayView = true;
        }
        showWebView(url);
    }

    // on a pay page the result reports whether the charge completed
    @Override
    public void onBackPressed() {
        // Example: if the page called chargeDone(true) and the user then pressed Back, the result
        // is 103. If chargeDone was never called or reported false, the result is 104.
        if (isPayView) {
            if (mPayStatus) {
                setResult(103, new Intent());
            } else {
                setResult(104, new Intent());
            }
        }
        finish();
    }

    @Override
    public void finish() {
        // Bridge calls, Back, and load errors with no network all pass through here, so the flag
        // is cleared however the page closes.
        PopupManager.paying = false;
        super.finish();
    }

}
