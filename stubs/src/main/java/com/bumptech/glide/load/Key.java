/*
 * Stand-in for Glide's cache key (Glide isn't served here): a request's signature, part of its memory-cache key.
 */
package com.bumptech.glide.load;

public interface Key {
    /** The text this key adds to a cache key. */
    String cacheKey();
}
