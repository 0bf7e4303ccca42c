/*
 * Reads this process's log buffer once, when the view is created, and shows it as selectable text
 * inside a scroll view. The text is not refreshed afterwards.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.dp

// The app's own log lines (this process's logcat), newest last.
class LoggerFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val log = try {
            // -d dumps the buffer and exits, so readText can finish, and --pid keeps only lines
            // from this process. Any exception leaves the log empty, which shows the logger_empty
            // text.
            Runtime.getRuntime().exec(arrayOf("logcat", "-d", "--pid=${Process.myPid()}")).inputStream.bufferedReader().readText()
        } catch (e: Exception) {
            ""
        }
        return ScrollView(inflater.context).apply {
            addView(TextView(inflater.context).apply {
                id = R.id.loggerTextView
                setTextIsSelectable(true)
                setPadding(8.dp, 8.dp, 8.dp, 8.dp)
                text = log.ifBlank { getString(R.string.logger_empty) }
            })
        }
    }
}
