/*
 * Callback that TicketOpenRunnable's mode 1 passes on to AppHelpers.saveAgreedVersion.
 */
package app.ui;

public interface ReadCompleteCallback {
    void onReadComplete();
}
