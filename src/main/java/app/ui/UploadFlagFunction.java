/*
 * Returns a new AtomicBoolean set to false on every call, whatever the key, so no two calls share
 * a flag.
 */
package app.ui;

import com.bralelix.client.UploadService;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

/**
 * 为每个键创建初始为 false 的标志。
 */
public final class UploadFlagFunction implements Function {
    @Override
    public final Object apply(Object key) {
        ConcurrentLinkedQueue queue = UploadService.queue;
        return new AtomicBoolean(false);
    }
}
