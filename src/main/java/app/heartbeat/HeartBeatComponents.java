package app.heartbeat;

import com.google.firebase.components.Component;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;

public abstract class HeartBeatComponents {

    public static Component create() {
        // Adds an anonymous HeartBeatConsumer to the set of HeartBeatConsumer the heartbeat
        // controller reads.
        return Component.intoSet(new HeartBeatConsumer() {
        }, HeartBeatConsumer.class);
    }
}
