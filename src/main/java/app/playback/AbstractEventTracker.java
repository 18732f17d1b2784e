package app.playback;

import com.mux.stats.sdk.core.PlaybackSession;
import com.mux.stats.sdk.core.events.PlayerEvent;

/**
 * Base of the playback trackers: each player event given to handle() goes to onEvent(), and what
 * a tracker computes goes to the session through dispatch().
 */
public abstract class AbstractEventTracker {

    private final PlaybackSession session;

    protected AbstractEventTracker(PlaybackSession session) {
        this.session = session;
    }

    public void handle(PlayerEvent event) {
        onEvent(event);
    }

    protected abstract void onEvent(PlayerEvent event);

    protected void dispatch(Object message) {
        session.dispatch(message);
    }
}
