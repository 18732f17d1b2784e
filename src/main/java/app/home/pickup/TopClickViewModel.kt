package app.home.pickup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Shared by the home pages: set when the user taps the current tab again. */
class TopClickViewModel : ViewModel() {
    private val topClicked = MutableLiveData(false)

    val isTopClicked: LiveData<Boolean> get() = topClicked

    fun setTopClicked(clicked: Boolean) {
        topClicked.value = clicked
    }
}
