/*
 * Subclasses supply the download function, the stored update URL, the fallback URL and the saving
 * step, and import chains them through a MediatorLiveData. It takes the first stored URL value and
 * starts one download. On success it saves on a single thread shared by every repository, so two
 * imports never save at once.
 */
package cz.jalmevel.et_importer.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.room.RoomDatabase

import cz.jalmevel.et_kutils.network.api.ApiEmptyResponse
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.network.vo.Resource

import java.util.concurrent.Executors

import kotlin.reflect.KFunction

// Downloads the preparator JSON and hands it to saveResponseToDB on a background thread.
abstract class PreparatorRepository<T> {
    abstract val importLiveDataCall: KFunction<LiveData<ApiResponse<T>>>
    abstract val updateContentUrlLiveData: LiveData<String?>
    abstract val defaultUrl: String

    abstract fun saveResponseToDB(response: T)

    // From the url given, else the update URL the last import stored, else defaultUrl:
    // LOADING, then SUCCESS once saved, or ERROR.
    fun import(url: String? = null): LiveData<Resource<T>> = MediatorLiveData<Resource<T>>().apply {
        // Nothing below starts until the returned LiveData has an active observer.
        value = Resource.loading(null)
        addSource(updateContentUrlLiveData) { stored ->
            removeSource(updateContentUrlLiveData)
            val call = importLiveDataCall.call(url ?: stored ?: defaultUrl, null)
            addSource(call) { response ->
                removeSource(call)
                when (response) {
                    is ApiSuccessResponse -> executor.execute {
                        try {
                            saveResponseToDB(response.body)
                            postValue(Resource.success(response.body))
                        } catch (e: Exception) {
                            postValue(Resource.error(e.message, null, null, e))
                        }
                    }
                    is ApiEmptyResponse -> value = Resource.success(null)
                    is ApiErrorResponse -> value = Resource.error(response.errorMessage, null, response.code, response.exception)
                }
            }
        }
    }

    // Tells the database's observers that the import changed the tables.
    open fun saveResponseToDb(db: RoomDatabase) {
        // Room re-checks its tables in the background and notifies observers of the ones that
        // changed.
        db.invalidationTracker.refreshVersionsAsync()
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor()
    }
}
