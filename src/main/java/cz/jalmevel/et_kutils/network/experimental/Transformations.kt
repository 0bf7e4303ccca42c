package cz.jalmevel.et_kutils.network.experimental

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations

/** Follows the LiveData that [transform] returns for the latest value of this one. */
fun <X, Y> LiveData<X>.switchMap(transform: (X) -> LiveData<Y>): LiveData<Y> =
    Transformations.switchMap(this) { transform(it) }

/** Pairs the latest values of both sources; emits whenever either changes. */
fun <A, B> LiveData<A>.zip(other: LiveData<B>): LiveData<Pair<A?, B?>> = MediatorLiveData<Pair<A?, B?>>().apply {
    addSource(this@zip) { value = Pair(it, other.value) }
    addSource(other) { value = Pair(this@zip.value, it) }
}
