/*
 * Stand-in for Glide's DataSource (Glide isn't served here): where a loaded image came from.
 */
package com.bumptech.glide.load;

public enum DataSource {
    REMOTE,
    MEMORY_CACHE
}
