/*
 * Full-screen splash that loads numbered raw images for the current orientation into a
 * ViewSwitcher and steps through them on a Handler timer. onCreate builds the image list and posts
 * the first message. Each message advances one image and posts the next, until the message code
 * reaches the child count and the subclass's onSplashFinish takes over.
 */
package app.yx3x.com.sdk.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import app.core.com.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

abstract class SplashActivity extends Activity {
    private static final long DURATION = 2000;
    private static final String PIC_VERTICAL_NAME = "vsg_sdk_vertical_";
    private static final String PIC_HORIZONTAL_NAME = "vsg_sdk_horizontal_";
    /**
     * First message code. Codes count up from here and are compared with the number of switcher
     * children, so each image stays for DURATION milliseconds.
     */
    private static final int FIRST = 1;
    private ViewSwitcher mViewSwitcher;
    private List<ImageView> mImageViews = new ArrayList<>();
    private Handler mHandler = new SplashHandler(this);

    // collects the numbered raw images (prefix0, prefix1, ...) until one is missing
    private List<ImageView> initSplash(String resName, String lastResName) {
        ImageView imageView = new ImageView(this);
        int resId = ResourceUtil.getResourceId(this, "raw", resName);
        if (resId == 0) {
            return mImageViews;
        }
        imageView.setBackgroundResource(resId);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageViews.add(imageView);
        // The list size doubles as the next suffix: after prefix0 is added the size is 1, so the
        // next lookup is prefix1. Recursion stops at the first name with no raw resource.
        return initSplash(lastResName + mImageViews.size(), lastResName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A window feature must be requested before setContentView, which would otherwise throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getResourceId(this, "layout", "vsg_sdk_activity_splash"));

        mViewSwitcher = (ViewSwitcher) findViewById(ResourceUtil.getResourceId(this, "id", "vsg_sdk_splash"));
        mViewSwitcher.setInAnimation(this, ResourceUtil.getResourceId(this, "anim", "vsg_sdk_splash_in"));
        mViewSwitcher.setOutAnimation(this, ResourceUtil.getResourceId(this, "anim", "vsg_sdk_splash_out"));

        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            // Emptying the list first makes the first name end in 0.
            mImageViews.clear();
            mImageViews = initSplash(PIC_HORIZONTAL_NAME + mImageViews.size(), PIC_HORIZONTAL_NAME);
        } else {
            mImageViews.clear();
            mImageViews = initSplash(PIC_VERTICAL_NAME + mImageViews.size(), PIC_VERTICAL_NAME);
        }

        if (mImageViews.size() > 0) {
            for (ImageView view : mImageViews) {
                mViewSwitcher.addView(view);
            }
            // With three images: at 2 s code 1 is below 3 and shows image two, at 4 s code 2 shows
            // image three, and at 6 s code 3 ends the splash, so each image gets 2 seconds.
            mHandler.sendEmptyMessageDelayed(FIRST, DURATION);
        } else {
            // Without images the first message is sent at once instead of after DURATION.
            mHandler.sendEmptyMessage(FIRST);
        }
    }

    public abstract void onSplashFinish();

    static class SplashHandler extends Handler {
        /**
         * A weak reference keeps pending delayed messages from holding a finished activity. Once
         * the activity is collected, a message does nothing.
         */
        private WeakReference<SplashActivity> activityRef;

        SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity == null)
                return;

            if (msg.what < activity.mViewSwitcher.getChildCount()) {
                activity.mViewSwitcher.showNext();
                activity.mHandler.sendEmptyMessageDelayed(msg.what + 1, DURATION);
            } else {
                // The list is emptied before handing over, so the image views are dropped.
                activity.mImageViews.clear();
                activity.onSplashFinish();
            }
        }
    }
}
