/*
 * Two integer constants, plus a Context property that returns LocalDatabase.getDatabase(this).
 */
package cz.jalmevel.cityguide.preparator

import android.content.Context

const val DB_LOCAL_VERSION = 14

const val DB_PREPARATOR_VERSION = 86


val Context.localDB: LocalDatabase
    get() = LocalDatabase.getDatabase(this)
