/*
 * Sums playhead progress between consecutive internal heartbeats into a running watch time and
 * dispatches the total after each step, starting from a zero report sent at construction.
 */
package app.playback;

import com.mux.stats.sdk.core.PlaybackSession;
import com.mux.stats.sdk.core.StatsMessage;
import com.mux.stats.sdk.core.events.PlayerEvent;
import com.mux.stats.sdk.core.model.PlaybackStats;

public class WatchTimeTracker extends AbstractEventTracker {

  private long lastHeartbeat = 0;
  private long accumulatedTime = 0;

  public WatchTimeTracker(PlaybackSession session) {
    super(session);

    PlaybackStats stats = new PlaybackStats();
    stats.setWatchTime(Long.valueOf(0));
    dispatch(new StatsMessage(stats));
  }

  private void accumulate(long position) {
    // A lastHeartbeat of 0 means there is no baseline, so the first heartbeat after construction
    // or after a heartbeat end only records its position. For example, heartbeats at 10000 and
    // 25000 add 15000.
    if (lastHeartbeat > 0) {
      accumulatedTime = accumulatedTime + (position - lastHeartbeat);
      PlaybackStats stats = new PlaybackStats();
      stats.setWatchTime(Long.valueOf(accumulatedTime));
      dispatch(new StatsMessage(stats));
    }
  }

  @Override
  protected void onEvent(PlayerEvent event) {
    String type = event.getType();

    if (type == "internalheartbeat") {
      long position = event.getPlayerData().getPlayheadTime();
      accumulate(position);
      lastHeartbeat = position;
    } else if (type == "internalheartbeatend") {
      long position = event.getPlayerData().getPlayheadTime();
      accumulate(position);
      // Resetting to 0 after adding the final stretch stops the gap before the next heartbeat from
      // being counted.
      lastHeartbeat = 0;
    }
  }
}
