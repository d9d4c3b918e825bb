/*
 * Unchanged subclass that PopupManager launches as the pay page.
 */
package app.vsg3.com.talralor.view;

public class VsgWebViewActivity extends app.yx3x.com.sdk.view.VsgWebViewActivity {
}
