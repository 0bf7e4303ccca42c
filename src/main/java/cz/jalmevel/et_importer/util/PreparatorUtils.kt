package cz.jalmevel.et_importer.util

import cz.jalmevel.et_kutils.appContext

import java.io.File

// Files the import keeps on the device, named by their path in the import.
object PreparatorUtils {

    // The local file of an imported path; null when it is not on the device.
    fun getLocalFilePath(path: String?): String? =
        path?.let { File(appContext.filesDir, it.trimStart('/')) }?.takeIf { it.isFile }?.absolutePath
}
