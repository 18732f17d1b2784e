/*
 * Tracks seek events for one session. The first seeking event of a run sends a report request, and
 * each completed seek adds to a running count, total and maximum playhead difference, which are
 * dispatched as PlaybackStats.
 */
package app.playback;

import com.mux.stats.sdk.core.PlaybackSession;
import com.mux.stats.sdk.core.StatsMessage;
import com.mux.stats.sdk.core.events.ReportRequest;
import com.mux.stats.sdk.core.events.PlayerEvent;
import com.mux.stats.sdk.core.model.PlaybackStats;

public class SeekTracker extends AbstractEventTracker {

  private long seekStartPosition = 0;
  private boolean seeking = false;

  private int seekCount = 0;
  private long totalSeekTime = 0;
  private long maxSeekTime = 0;

  public SeekTracker(PlaybackSession session) {
    super(session);
  }

  @Override
  protected void onEvent(PlayerEvent event) {
    String type = event.getType();

    if (type == "seeking") {
      Long position = event.getPlayerData().getPlayheadTime();

      // Only the first seeking event of a run sends the report; later seeking events only move the
      // start position.
      if (!seeking) {
        seeking = true;
        ReportRequest report = new ReportRequest(event.getEventData());
        report.setFlag(false);
        report.setPlayerData(event.getPlayerData());
        this.dispatch(report);
      }

      seekStartPosition = position;
    } else if (type == "seeked") {
      Long position = event.getPlayerData().getPlayheadTime();
      // A start position of 0 means no seek is open, so a seek that began at playhead 0 is not
      // counted. For example, a start at 5000 with seeked at 65000 gives a seekTime of 60000.
      if (seekStartPosition > 0) {
        seekCount++;

        long seekTime = position - seekStartPosition;
        totalSeekTime += seekTime;

        if (seekTime > maxSeekTime) {
          maxSeekTime = seekTime;
        }

        PlaybackStats stats = new PlaybackStats();
        stats.setSeekCount(seekCount);
        stats.setTotalSeekTime(totalSeekTime);
        stats.setMaxSeekTime(maxSeekTime);

        this.dispatch(new StatsMessage(stats));
      }

      seeking = false;
      seekStartPosition = 0;
    } else if (type == "viewend") {
      // Clears only the seeking flag, so the next seeking event sends a fresh report.
      seeking = false;
    }
  }
}
