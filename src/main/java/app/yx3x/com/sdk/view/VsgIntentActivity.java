/*
 * Splash subclass that, once the images have played, reads GAME_ACTIVITY_NAME from its own
 * manifest meta-data and starts that activity using the splash animations. It then finishes itself
 * so Back does not return to the splash. A NameNotFoundException is only printed, leaving the
 * splash on screen.
 */
package app.yx3x.com.sdk.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import app.core.com.ResourceUtil;

public class VsgIntentActivity extends SplashActivity {
    @Override
    public void onSplashFinish() {
        try {
            ActivityInfo actInfo = getApplicationContext().getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String intentActivity = String.valueOf(actInfo.metaData.get("GAME_ACTIVITY_NAME"));
            Intent intent = new Intent();
            intent.setClassName(this, intentActivity);
            startActivity(intent);
            overridePendingTransition(ResourceUtil.getResourceId(this, "anim", "vsg_sdk_splash_in"),
                    ResourceUtil.getResourceId(this, "anim", "vsg_sdk_splash_out"));
            finish();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
