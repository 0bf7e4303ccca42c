/*
 * Delegates to cz.jalmevel.util.Platform with the application context to get the version name and
 * code.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.et_kutils.appContext

// This build's version, as the dev dialog shows it.
object Platform {
    fun getAppVersionName(): String = cz.jalmevel.util.Platform.getAppVersionName(appContext)

    fun getAppVersionCode(): Int = cz.jalmevel.util.Platform.getAppVersionCode(appContext)
}
