/*
 * Stand-in for the Cocos2d-x engine's GL view, not the engine: there is no GL thread here, so
 * queueEvent runs the event on the main looper.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Not a View; the engine's class extends GLSurfaceView.
 */
public class Cocos2dxGLSurfaceView {
    private static final Cocos2dxGLSurfaceView instance = new Cocos2dxGLSurfaceView();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    public void queueEvent(Runnable event) {
        handler.post(event);
    }
}
