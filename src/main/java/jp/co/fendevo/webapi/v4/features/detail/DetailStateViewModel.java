/*
 * Holds view state: visibility and a selected index as observable LiveData, plus a plain shown
 * flag. Setters write through the mutable holders, while the getters expose those holders only as
 * read-only LiveData.
 */
package jp.co.fendevo.webapi.v4.features.detail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class DetailStateViewModel extends ViewModel {
    private final MutableLiveData<Boolean> visibleData = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectedIndexData = new MutableLiveData<>();
    /**
     * Plain field, not LiveData, so setting it notifies no observer.
     */
    private boolean shown;

    /**
     * LiveData.setValue must be called on the main thread; active observers receive the new value
     * at once.
     */
    public final void setVisible(boolean value) {
        this.visibleData.setValue(value);
    }

    /**
     * A null argument is stored as it is, so observers must allow for a null Integer.
     */
    public final void setSelectedIndex(Integer value) {
        this.selectedIndexData.setValue(value);
    }

    public final LiveData<Boolean> getVisibleData() {
        return this.visibleData;
    }

    public final LiveData<Integer> getSelectedIndexData() {
        return this.selectedIndexData;
    }

    public final boolean isShown() {
        return this.shown;
    }

    public final void setShown(boolean shown) {
        this.shown = shown;
    }
}
