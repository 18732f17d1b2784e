package app.heartbeat;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.Collections;
import java.util.List;

/**
 * Gives Firebase the heartbeat consumer of HeartBeatComponents; the manifest names it among the
 * component registrars Firebase discovers.
 */
public class HeartBeatRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(HeartBeatComponents.create());
    }
}
