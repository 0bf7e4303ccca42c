/*
 * Imports preparator data into the Room database while keeping items the user hid hidden across
 * imports. The overrides give PreparatorRepository its import call, its update-URL LiveData and
 * its default URL. In saveResponseToDB, when C.deleteDbBeforeImport is set, hidden guids are first
 * copied into CityguidePrefs and then the tables are cleared. After the items are reinserted,
 * every saved guid that still exists is flagged hidden again.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_importer.data.PreparatorRepository
import cz.jalmevel.et_kutils.normalize
import cz.jalmevel.et_kutils.network.api.ApiResponse

import kotlin.reflect.KFunction

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CityguidePreparatorRepository : PreparatorRepository<CityguidePreparatorResponse>() {
    override val importLiveDataCall: KFunction<LiveData<ApiResponse<CityguidePreparatorResponse>>> =
            CityguideClient.instance::import
    override val updateContentUrlLiveData = DB.contentDao().getUpdateContentUrl()
    override val defaultUrl = C.preparatorUrl

    override fun saveResponseToDB(response: CityguidePreparatorResponse) {
        response.entities?.also {
            val database = DB
            // Hidden flags live on the item rows, so they must be copied to prefs before
            // clearAllTables wipes them.
            if (C.deleteDbBeforeImport) {
                backupHiddenItems()
                database.clearAllTables()
            }
            // This is launched on the Default dispatcher and not awaited, so it runs alongside the
            // inserts below.
            GlobalScope.launch(Dispatchers.Default) {
                saveResponseToDb(database)
            }

            // The normalized title is filled in here so that loadBySearchText can match it against
            // normalized search text.
            it.item?.forEach { item ->
                item.titleNormalized = item.title?.normalize()
            }

            database.sectionDao().insertOrUpdate(it.section)
            database.itemDao().insertOrUpdate(it.item)

            // keep only hidden items that still exist and mark them hidden again
            val allGuids = database.itemDao().getAllGuids()
            // This must run after the items are inserted. Example: prefs hold {1,2,3} and the
            // table holds 1 and 3. The set becomes {1,3}, prefs are rewritten because 2 differs
            // from 3, and items 1 and 3 are set hidden.
            CityguidePrefs.hiddenItems.let { hiddenGuids ->
                hiddenGuids.filter { allGuids.contains(it) }.toHashSet().also {
                    if (it.size != hiddenGuids.size) {
                        CityguidePrefs.hiddenItems = it
                    }
                }
            }.also {
                if (it.isNotEmpty()) {
                    database.itemDao().setHidden(it.toList(), true)
                }
            }
            database.attributeDao().insertOrUpdate(it.attribute)
            database.controlDao().insertOrUpdate(it.control)
            database.optionDao().insertOrUpdate(it.option)
            database.dateDao().insertOrUpdate(it.date)
            database.contactCardDao().insertOrUpdate(it.contactCard)
            database.contactDao().insertOrUpdate(it.contact)

            // Content is stored only when it carries an updateContentUrl.
            if (it.content?.updateContentUrl != null) {
                database.contentDao().insertOrUpdate(listOf(it.content!!))
            }
        }
    }

    fun backupHiddenItems() {
        try {
            // Adds to the stored set rather than replacing it. Any failure is printed and ignored,
            // and the caller then clears the tables anyway.
            DB.itemDao().getAllHiddenGuids().takeIf { it.isNotEmpty() }?.forEach {
                CityguidePrefs.addHiddenItem(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
