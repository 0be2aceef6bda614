/*
 * Empty marker interface; implementers provide no methods.
 */
package app.ui;

public interface AppAction {
}
