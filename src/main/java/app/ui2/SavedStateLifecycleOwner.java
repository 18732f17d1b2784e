/*
 * Combines LifecycleOwner with access to a SavedStateRegistry in one interface type.
 */
package app.ui2;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public interface SavedStateLifecycleOwner extends LifecycleOwner {
    SavedStateRegistry getSavedStateRegistry();
}
