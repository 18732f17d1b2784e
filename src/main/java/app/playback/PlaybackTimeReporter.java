/*
 * Reports the media clock's current time for every player event except the internal heartbeats,
 * sending it as a PlaybackStats message through the tracker's dispatch.
 */
package app.playback;

import com.mux.stats.sdk.core.ClockListener;
import com.mux.stats.sdk.core.PlaybackSession;
import com.mux.stats.sdk.core.StatsMessage;
import com.mux.stats.sdk.core.events.PlayerEvent;
import com.mux.stats.sdk.core.model.PlaybackStats;
import com.mux.stats.sdk.core.util.MediaClock;

import java.util.HashSet;

public class PlaybackTimeReporter extends AbstractEventTracker
        implements ClockListener {
  private MediaClock clock;

  final private HashSet heartbeatTypes = new HashSet();

  public PlaybackTimeReporter(PlaybackSession session) {
    super(session);

    // onEvent skips these two types, so periodic heartbeat ticks do not produce time reports of
    // their own.
    heartbeatTypes.add("internalheartbeat");
    heartbeatTypes.add("internalheartbeatend");

    setClock(new MediaClock());
  }

  @Override
  protected void onEvent(PlayerEvent event) {
    if (!this.heartbeatTypes.contains(event.getType())) {
      PlaybackStats stats = new PlaybackStats();
      stats.setCurrentTime(this.currentTime());

      this.dispatch(new StatsMessage(stats));
    }
  }

  public long currentTime() {
    return this.clock.now();
  }

  /**
   * Replaces the clock that currentTime reads; the constructor already installs a new MediaClock.
   */
  public void setClock(MediaClock clock) {
    this.clock = clock;
  }
}
