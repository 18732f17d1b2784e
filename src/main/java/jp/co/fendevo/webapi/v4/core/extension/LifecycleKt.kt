package jp.co.fendevo.webapi.v4.core.extension

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Observing a LiveData for as long as this owner's lifecycle is active; body gets every value posted, null
 * included, except for observeNonNull, which skips nulls. The screens name the same thing by what they observe
 * (data, a failure, an event, a result), so each name runs the same observation.
 */
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, body: (T) -> Unit) =
    liveData.observe(this, Observer { body(it) })

fun <T> LifecycleOwner.observeNonNull(liveData: LiveData<T>, body: (T & Any) -> Unit) =
    liveData.observe(this, Observer { if (it != null) body(it) })

@JvmName("observeNonNullOf")
fun <T> observeNonNull(owner: LifecycleOwner, liveData: LiveData<T>, body: (T & Any) -> Unit) =
    owner.observeNonNull(liveData, body)

fun <T> observeResult(owner: LifecycleOwner, liveData: LiveData<T>, body: (T) -> Unit) = owner.observe(liveData, body)

fun <T> LifecycleOwner.observeData(liveData: LiveData<T>, body: (T) -> Unit) = observe(liveData, body)

fun <T> LifecycleOwner.observeLiveData(liveData: LiveData<T>, body: (T) -> Unit) = observe(liveData, body)

fun <T> LifecycleOwner.observeSuccess(liveData: LiveData<T>, body: (T) -> Unit) = observe(liveData, body)

fun <T> LifecycleOwner.observeSerials(liveData: LiveData<T>, body: (T) -> Unit) = observe(liveData, body)

fun <T> LifecycleOwner.observeLogoutResult(liveData: LiveData<T>, body: (T) -> Unit) = observe(liveData, body)

fun <T> LifecycleOwner.observeEvent(liveData: LiveData<T>, body: (T) -> Unit) = observe(liveData, body)

/** A failure LiveData: body gets each failure posted. */
fun <T> LifecycleOwner.failure(liveData: LiveData<T>, body: (T) -> Unit) = observe(liveData, body)

fun <T> LifecycleOwner.observeFailure(liveData: LiveData<T>, body: (T) -> Unit) = observe(liveData, body)

fun <T> LifecycleOwner.observeFailureEvent(liveData: LiveData<T>, body: (T) -> Unit) = observe(liveData, body)

// The same observations called with the owner as first argument.
@JvmName("observeDataOf")
fun <T> observeData(owner: LifecycleOwner, liveData: LiveData<T>, body: (T) -> Unit) = owner.observe(liveData, body)

@JvmName("observeFailureOf")
fun <T> observeFailure(owner: LifecycleOwner, liveData: LiveData<T>, body: (T) -> Unit) = owner.observe(liveData, body)
