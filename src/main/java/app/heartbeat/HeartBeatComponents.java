package app.heartbeat;

import components.Component;

public abstract class HeartBeatComponents {

    public static Component create() {
        // Passes an anonymous HeartBeatModule subclass together with the HeartBeatModule class.
        return Component.of(new HeartBeatModule() {
        }, HeartBeatModule.class);
    }
}
