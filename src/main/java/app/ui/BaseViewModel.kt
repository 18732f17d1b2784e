/*
 * A base ViewModel that logs each failure and publishes it once to observers through a
 * SingleLiveEvent.
 */
package app.ui

import androidx.lifecycle.ViewModel
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.extension.logInfoMessage

abstract class BaseViewModel : ViewModel() {

    val failureEvent = SingleLiveEvent<Failure>()

    protected fun handleFailure(failure: Failure) {
        logInfoMessage(this, "handleFailure", failure)
        failureEvent.setValue(failure)
    }
}
