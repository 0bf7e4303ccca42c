/*
 * Kotlin entry points to the application context through Application.App; database and DB go
 * through that context on every read.
 */
package cz.jalmevel.cityguide

import android.content.Context

import cz.jalmevel.cityguide.preparator.LocalDatabase
import cz.jalmevel.cityguide.preparator.localDB

// The fragment generation's access to the application and its Room database.
object App {
    fun context(): Context = Application.App.getContext()

    val database: LocalDatabase
        get() = context().localDB
}

val DB: LocalDatabase
    get() = App.database
