/*
 * Process-wide statics: an untyped concurrent map named requestCache and a fixed pool of four
 * worker threads, neither of which is ever cleared or shut down here.
 */
package app.ui;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AppTaskHub {
    final public static ConcurrentHashMap requestCache = new ConcurrentHashMap<>();
    final public static ExecutorService executor = Executors.newFixedThreadPool(4);
}
