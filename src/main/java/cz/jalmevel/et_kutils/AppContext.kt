package cz.jalmevel.et_kutils

import android.app.Application
import android.content.Context

/** The running application's context, taken from the process's ActivityThread (no set-up needed). */
val appContext: Context
    get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
