/*
 * Re-exposes the SDK intent activity under this package with no changes.
 */
package app.vsg3.com.talralor.view;

public class VsgIntentActivity extends app.yx3x.com.sdk.view.VsgIntentActivity {
}
