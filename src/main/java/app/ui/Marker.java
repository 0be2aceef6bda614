/*
 * Empty interface that declares no methods, so implementing it only adds a type.
 */
package app.ui;

public interface Marker {}
