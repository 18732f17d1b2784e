/*
 * Stand-in for Glide's FutureTarget (Glide isn't served here): a load whose resource is waited for with get(),
 * which must not be called on the main thread.
 */
package com.bumptech.glide.request;

import java.util.concurrent.Future;

public interface FutureTarget<R> extends Future<R> {
}
