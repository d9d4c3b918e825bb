/*
 * Stand-in for the game's own Activity (the Cocos2d-x host), not the game: it shows the game's
 * splash layout, starts the SDK through PlatformSanxiang.initPlatform and forwards its lifecycle
 * and activity results to TalraLor, as the game does. The game's Lua calls come from the start
 * class and the tests.
 */
package com.yx3x.wyzsf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.talralor.com.talralor.TalraLor;

import com.game.platform.PlatformConfig;
import com.game.platform.PlatformSanxiang;

public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the splash layout is shown here; unlike a host built on Cocos2dxActivity, no GL
        // view or engine is created.
        setContentView(PlatformConfig.getLayoutSplash());
        PlatformSanxiang.initPlatform(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TalraLor.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TalraLor.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TalraLor.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TalraLor.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TalraLor.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        TalraLor.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TalraLor.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TalraLor.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
