package cz.jalmevel.et_kutils

import android.content.Context

/** Plain-function form of [appContext] (kept in its own file: same JVM name as the property's getter). */
fun getAppContext(): Context = appContext
