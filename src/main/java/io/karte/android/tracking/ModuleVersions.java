/*
 * Builds a JSON object that maps the name of each enabled module in the AppContainer to that
 * module's version, then adds a fixed core entry.
 */
package io.karte.android.tracking;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import io.karte.android.core.AppContainer;
import io.karte.android.modules.ModuleInfo;

final class ModuleVersions {
    public ModuleVersions() {}

    public JSONObject collectModuleVersions() throws JSONException {
        JSONObject result = new JSONObject();
        Iterable modules = (Iterable) AppContainer.Companion.getInstance().getModules();
        ArrayList<ModuleInfo> enabledModules = new ArrayList<>();
        for (Object element : modules) {
            // Disabled modules are left out of the result entirely.
            if (((ModuleInfo) element).isEnabled()) {
                enabledModules.add((ModuleInfo) element);
            }
        }

        for (ModuleInfo module : enabledModules) {
            // If two modules share a name, put keeps the version of the one that comes later.
            result.put(module.getName(), module.getVersion());
        }

        // Written last, so it overrides any module that is also named core.
        result.put("core", "2.25.0");
        return result;
    }
}
