/*
 * Receives a response's status code, body text and success flag.
 */
package app.ui;

public interface ResponseCallback3 {
    void onResponse(int responseCode, String responseBody, boolean isSuccess);
}
