/*
 * Supplies the resource id of the splash layout.
 */
package com.game.platform;

import com.yx3x.wyzsf.R;

public class PlatformConfig {
	public static int getLayoutSplash() {
		return R.layout.splash;
	}
}
