/*
 * Stand-in for Glide's ObjectKey (Glide isn't served here): a signature made from any object's text.
 */
package com.bumptech.glide.signature;

import com.bumptech.glide.load.Key;

public final class ObjectKey implements Key {
    private final Object object;

    public ObjectKey(Object object) {
        this.object = object;
    }

    @Override
    public String cacheKey() {
        return String.valueOf(object);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectKey && cacheKey().equals(((ObjectKey) o).cacheKey());
    }

    @Override
    public int hashCode() {
        return cacheKey().hashCode();
    }
}
