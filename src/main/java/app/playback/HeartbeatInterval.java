/*
 * Pairs a heartbeat period in milliseconds with a second value in seconds, either as one of two
 * fixed presets or derived from a duration.
 */
package app.playback;

public final class HeartbeatInterval {
  public static final HeartbeatInterval SHORT_INTERVAL = new HeartbeatInterval(10 * 1000, 5 * 60);
  static final HeartbeatInterval LONG_INTERVAL = new HeartbeatInterval(30 * 1000, 10 * 60);
  public final int intervalMillis;
  final int intervalSeconds;

  private HeartbeatInterval(int intervalMillis, int intervalSeconds) {
    this.intervalMillis = intervalMillis;
    this.intervalSeconds = intervalSeconds;
  }

  // Clamps the first value to 10000..60000 and the second to 300..1000.
  static HeartbeatInterval forDuration(int durationMillis) {
    int intervalMillis = durationMillis < 10 * 1000
            ? 10 * 1000
            : (durationMillis > 60 * 1000 ? 60 * 1000 : durationMillis);

    // Integer division drops the sub-second part first. For example, 25999 ms gives 25 * 30 = 750,
    // which is kept; 5000 ms gives 150, raised to 300; 40000 ms gives 1200, cut to 1000.
    int intervalSeconds = (durationMillis / 1000) * 30;
    if (intervalSeconds < 5 * 60) {
      intervalSeconds = 5 * 60;
    } else if (intervalSeconds > 1000) {
      intervalSeconds = 1000;
    }

    return new HeartbeatInterval(intervalMillis, intervalSeconds);
  }
}
