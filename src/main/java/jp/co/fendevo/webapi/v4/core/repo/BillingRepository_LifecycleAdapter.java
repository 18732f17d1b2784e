/*
 * Routes lifecycle events to a BillingRepository: ON_CREATE calls create(), ON_DESTROY calls
 * destroy(), and any other event does nothing.
 */
package jp.co.fendevo.webapi.v4.core.repo;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BillingRepository_LifecycleAdapter implements GeneratedAdapter {
    final BillingRepository receiver;

    BillingRepository_LifecycleAdapter(BillingRepository receiver) {
        this.receiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Calls flagged onAny return at once, so only the specific event can reach create or
        // destroy.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            // With no logger the call always runs; otherwise it runs only if approveCall returns
            // true.
            if (!hasLogger || logger.approveCall("create", 1)) {
                receiver.create();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("destroy", 1)) {
                receiver.destroy();
            }
        }
    }
}
