/*
 * Single-method callback used for a logout notice.
 */
package app.vsg3.com.talralor.callback;

public interface TalraLorLogoutCallback {
    void logout();
}
