package cz.jalmevel.et_kutils.network.vo

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/** A value with its loading status; an error carries the server's message, the HTTP code and the exception. */
data class Resource<out T>(
    val status: Status,
    val data: T?,
    val message: String? = null,
    val code: Int? = null,
    val exception: Throwable? = null
) {
    companion object {
        fun <T> success(data: T?, code: Int? = null) = Resource(Status.SUCCESS, data, null, code)
        fun <T> error(msg: String?, data: T?, code: Int? = null, exception: Throwable? = null) =
            Resource(Status.ERROR, data, msg, code, exception)
        fun <T> loading(data: T?) = Resource(Status.LOADING, data)
    }
}

/** Delivers every state up to the first finished one (SUCCESS or ERROR), then stops observing. */
fun <T> LiveData<Resource<T>>.observeOnceWhenFinished(owner: LifecycleOwner, observer: (Resource<T>) -> Unit) {
    observe(owner, object : Observer<Resource<T>> {
        override fun onChanged(t: Resource<T>) {
            if (t.status != Status.LOADING) removeObserver(this)
            observer(t)
        }
    })
}
