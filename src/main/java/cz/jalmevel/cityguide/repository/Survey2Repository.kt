/*
 * Loads surveys and sends answers through CityguideClient.survey2Instance. It keeps, in shared
 * preferences, the set of survey ids whose geolocationUnlocked flag is true. surveys sets that
 * flag on every loaded survey from the saved set, and updateSurvey writes one survey's current
 * flag back.
 */
package cz.jalmevel.cityguide.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData
import cz.jalmevel.et_kutils.tickets.Survey2ListRes

// Surveys of the city's ticket service; the surveys unlocked at their place are remembered on the device.
object Survey2Repository {
    /**
     * Preference key of the string set of unlocked survey ids.
     */
    private const val UNLOCKED = "survey2_unlocked"

    /**
     * Read anew on every access, from the preferences file named by the preference_file_key string
     * resource.
     */
    private val sharedPref
        get() = App.context().getSharedPreferences(App.context().getString(R.string.preference_file_key), Context.MODE_PRIVATE)

    // The surveys with the unlocked state saved here.
    fun surveys(): LiveData<Resource<Survey2ListRes>> = Transformations.map(
        object : NetworkOnlyResource<Survey2ListRes>() {
            // The map changes the Survey2 objects inside each emitted Resource in place and passes
            // the same Resource on. Emissions without data or without a list are left alone.
            override fun createCall() = CityguideClient.survey2Instance.getSurvey2()
        }.asLiveData()
    ) { res -> res.also { it.data?.body?.list?.forEach(::restore) } }

    fun sendAnswer(survey: Survey2, answers: List<Survey2AnswerData>): LiveData<Resource<BaseError>> =
        object : NetworkOnlyResource<BaseError>() {
            // The survey must have an id, because a null id throws when the call is created.
            override fun createCall() = CityguideClient.survey2Instance.sendSurvey2Answer(answers, survey.id!!)
        }.asLiveData()

    // Saves the survey's unlocked state.
    fun updateSurvey(survey: Survey2) {
        // The set returned by getStringSet must not be modified, so it is copied first. For
        // example, saved {"a"} plus unlocked survey "b" gives {"a","b"}.
        val unlocked = sharedPref.getStringSet(UNLOCKED, emptySet())!!.toMutableSet()
        // Locking a survey with a null id leaves the set unchanged, but unlocking one throws.
        if (survey.geolocationUnlocked) unlocked.add(survey.id!!) else unlocked.remove(survey.id)
        // apply writes in the background, and reads in this process already see the new set.
        sharedPref.edit().putStringSet(UNLOCKED, unlocked).apply()
    }

    private fun restore(survey: Survey2) {
        // An id never saved reads as false, so a survey starts locked until updateSurvey stores
        // it.
        survey.geolocationUnlocked = sharedPref.getStringSet(UNLOCKED, emptySet())!!.contains(survey.id)
    }
}
