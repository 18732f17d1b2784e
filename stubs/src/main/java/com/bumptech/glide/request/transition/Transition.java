/*
 * Stand-in for Glide's Transition (Glide isn't served here): how a resource is shown; this stand-in shows it at once
 * and passes null.
 */
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
