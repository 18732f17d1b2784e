/*
 * Gesture callbacks: implementers must handle move and scroll, while start and end default to
 * doing nothing.
 */
package jp.co.fendevo.webapi.v4.features.detail.doubletap;

public interface DoubleTapListener {
    default void onGestureStart(float x, float y) {}

    void onGestureMove(float x, float y);

    default void onGestureEnd() {}

    void onGestureScroll(float distanceX, float distanceY);
}
