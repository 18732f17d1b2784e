/*
 * Empty abstract class with no members; it cannot be instantiated itself.
 */
package io.karte.android.notifications.internal;

public abstract class NotificationPayload {
}
