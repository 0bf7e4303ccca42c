/*
 * Deletes the on-disk files of the database cityguide.db in the app's database directory.
 * clearShmWal removes only the -shm and -wal companion files, while clearAll removes the main file
 * as well. Any exception is swallowed, and delete results are ignored, so callers get no signal
 * about what was removed.
 */
package cz.jalmevel.cityguide.kotlin_utils

import cz.jalmevel.cityguide.Application

import java.io.File

class DbClearUtils {
    companion object {
        @JvmStatic
        fun clearShmWal() {
            try {
                // The -shm and -wal suffixes are SQLite's shared-memory and write-ahead-log files
                // kept beside a database in WAL mode.
                var path = Application.App.getContext().getDatabasePath("cityguide.db").path + "-shm"
                val shmFile: File = File(path)
                if (shmFile.exists()) shmFile.delete()

                path = Application.App.getContext().getDatabasePath("cityguide.db").path + "-wal"
                val walFile: File = File(path)
                if (walFile.exists()) walFile.delete()
            } catch (e: Exception) {
                //dont care
            }
        }

        @JvmStatic
        fun clearAll() {
            try {
                // The main file goes first; the companions follow regardless of whether it
                // existed.
                var path = Application.App.getContext().getDatabasePath("cityguide.db").path
                var dbFile: File = File(path)
                if (dbFile.exists()) dbFile.delete()

                path = Application.App.getContext().getDatabasePath("cityguide.db").path + "-shm"
                val shmFile: File = File(path)
                if (shmFile.exists()) shmFile.delete()

                path = Application.App.getContext().getDatabasePath("cityguide.db").path + "-wal"
                val walFile: File = File(path)
                if (walFile.exists()) walFile.delete()
            } catch (e: Exception) {
                //dont care
            }
        }
    }
}
