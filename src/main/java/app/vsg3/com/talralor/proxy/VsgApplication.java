/*
 * Keeps Yx3xApplication's behavior unchanged under this package name.
 */
package app.vsg3.com.talralor.proxy;

import app.yx3x.com.sdk.Yx3xApplication;

public class VsgApplication extends Yx3xApplication {
}
