package cz.jalmevel.et_kutils

import androidx.lifecycle.LiveData


fun <T> observeOnce(liveData: LiveData<T>, observer: (T) -> Unit) = liveData.observeOnce(observer)

