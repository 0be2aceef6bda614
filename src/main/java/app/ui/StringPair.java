/*
 * Holds two public strings, key and value, and has no logic.
 */
package app.ui;

public final class StringPair {
    public String key;
    public String value;

    public StringPair() {
    }
}
