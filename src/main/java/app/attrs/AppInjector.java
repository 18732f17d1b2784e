/*
 * Each of the four static methods hands one dependency to the matching AndroidApplication setter
 * and does nothing else, with no null or order checks. The application instance must already exist
 * when they are called.
 */
package app.attrs;

import app.download.DownloadController;

import jp.co.fendevo.webapi.v4.AndroidApplication;
import jp.co.fendevo.webapi.v4.features.detail.PlaybackNavigator;
import jp.co.fendevo.webapi.v4.features.detail.PlayerNotificationAdapter;
import jp.co.fendevo.webapi.v4.features.detail.PlayerSessionManager;

/**
 * Sets AndroidApplication's injected members, as the DI component's generated members injectors do.
 */
public final class AppInjector {
  /**
   * Private, so the class is never instantiated and only its static methods are used.
   */
  private AppInjector() {
  }

  public static void injectDownloadController(AndroidApplication instance, DownloadController downloadController) {
    instance.setDownloadUtil(downloadController);
  }

  public static void injectPlayerNotificationAdapter(AndroidApplication instance, PlayerNotificationAdapter adapter) {
    instance.setPlayerDescriptionAdapter(adapter);
  }

  public static void injectPlayerSessionManager(AndroidApplication instance, PlayerSessionManager manager) {
    instance.setPlayerHolder(manager);
  }

  public static void injectPlaybackNavigator(AndroidApplication instance, PlaybackNavigator navigator) {
    instance.setPlayerBackgroundManager(navigator);
  }
}
