/*
 * Receives a code string from the user, or a cancellation instead.
 */
package app.landenor.syncrogest.interfaces;

public interface TwoFACallback {

    void onCode(String code);

    void onCancel();

}
