/*
 * A mutable holder of two public string fields, with no behaviour of its own.
 */
package app.ui;

public final class StringPair2 {
    public String first;
    public String second;
}
