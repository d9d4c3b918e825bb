/*
 * Single-method callback used for a switch-account notice.
 */
package app.vsg3.com.talralor.callback;

public interface TalraLorSwitchAccountCallback {
    void switchAccount();
}
