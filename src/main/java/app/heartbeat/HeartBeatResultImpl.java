/*
 * Immutable HeartBeatResult that pairs a user agent string with a list of used dates. Both are
 * required non-null at construction, so the accessors, equals, hashCode and toString never need
 * null checks.
 */
package app.heartbeat;

import com.google.firebase.heartbeatinfo.HeartBeatResult;

import java.util.List;

final class HeartBeatResultImpl extends HeartBeatResult {
  private final String userAgent;
  private final List usedDates;

  HeartBeatResultImpl(String userAgent, List usedDates) {
    if (userAgent == null) {
      throw new NullPointerException("Null userAgent");
    }
    this.userAgent = userAgent;
    if (usedDates == null) {
      throw new NullPointerException("Null usedDates");
    }
    this.usedDates = usedDates;
  }

  @Override
  public List getUsedDates() {
    return this.usedDates;
  }

  @Override
  public String getUserAgent() {
    return this.userAgent;
  }

  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the getters of any HeartBeatResult, so an instance can equal another
    // subclass that holds the same user agent and dates.
    if (o instanceof HeartBeatResult) {
      HeartBeatResult other = (HeartBeatResult) o;
      return this.userAgent.equals(other.getUserAgent())
          && this.usedDates.equals(other.getUsedDates());
    }
    return false;
  }

  public int hashCode() {
    // Multiply-then-xor mixing over the same two fields that equals compares, keeping hash and
    // equality consistent.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.userAgent.hashCode();
    h$ *= 1000003;
    h$ ^= this.usedDates.hashCode();
    return h$;
  }

  public String toString() {
    return "HeartBeatResult{userAgent=" + this.userAgent + ", usedDates=" + this.usedDates + "}";
  }
}
