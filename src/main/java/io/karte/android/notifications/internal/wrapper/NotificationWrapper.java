/*
 * Exposes a notification's id, title, state flags and extras, and offers a clear operation.
 */
package io.karte.android.notifications.internal.wrapper;

import java.util.Map;

public interface NotificationWrapper {
  String getMessageId();

  boolean isEnabled();

  boolean isValid();

  boolean isRead();

  String getTitle();

  void clear();

  Map getExtras();
}
