/*
 * Turns a Failure into a string resource and shows it as a message. Specific failures such as
 * empty list, not found, maintenance and download URL are checked first, then the network, empty,
 * server and timeout failures. A null failure or any other type falls through to the unknown error
 * text. The show functions put the optional action text in front of the message.
 */
package jp.co.fendevo.webapi.v4.core.extension

import jp.co.fendevo.webapi.v4.core.exception.DownloadUrlError
import jp.co.fendevo.webapi.v4.core.exception.EmptyListError
import jp.co.fendevo.webapi.v4.core.exception.Failure
import jp.co.fendevo.webapi.v4.core.exception.MaintenanceError
import jp.co.fendevo.webapi.v4.core.exception.NotFoundError
import jp.co.fendevo.webapi.v4.core.exception.ServerError
import jp.co.fendevo.webapi.v4.core.exception.TimeoutError
import jp.co.fendevo.webapi.v4.R
import app.ui.BaseActivity
import app.ui.BaseFragment

private fun Failure?.toStringResId(): Int = when (this) {
    is Failure.NetworkError -> R.string.app_error_network
    is Failure.EmptyError -> R.string.app_error_empty
    is ServerError -> R.string.app_error_server
    is TimeoutError -> R.string.app_error_timeout
    else -> R.string.app_error_unknown
}

private fun Failure?.toCommonStringResId(): Int = when (this) {
    is EmptyListError -> R.string.app_error_message
    is NotFoundError -> R.string.app_error_episode
    is MaintenanceError -> R.string.app_error_maintenance
    is DownloadUrlError -> R.string.app_error_download
    else -> this.toStringResId()
}

fun Failure?.getErrorStringResId(): Int = toCommonStringResId()

fun Failure?.showError(fr: BaseActivity, action: String = "") {
    fr.showMessage(action + fr.getString(toCommonStringResId()))
}

fun Failure?.showErrorDialog(fr: BaseFragment, action: String = "") {
    fr.showMessage(action + fr.getString(toCommonStringResId()))
}
