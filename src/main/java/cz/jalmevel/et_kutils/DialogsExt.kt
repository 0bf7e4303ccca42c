/*
 * Extension functions on Context forward to the helpers in Dialogs.kt, with the receiver as the
 * context. Only the four-argument showYesNoDialog builds its dialog itself, so that it can take an
 * optional callback for No.
 */
package cz.jalmevel.et_kutils

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

// Receiver forms of the helpers in Dialogs.kt (a file of their own: the same JVM signatures)

fun Context.toast(message: String, length: Int = Toast.LENGTH_SHORT) = toast(this, message, length)

fun Context.showOkDialog(title: String?, message: String?, okCallback: ((DialogInterface, Int) -> Unit)? = null): Dialog? =
    showOkDialog(this, title, message, okCallback)

fun Context.showOkCancelDialog(
    title: String?, message: String?, okCallback: (DialogInterface, Int) -> Unit, okText: String? = null, cancelText: String? = null
): Dialog? = showOkCancelDialog(this, title, message, okCallback, okText, cancelText)

/**
 * A call with three arguments picks this form, since it needs no default values; passing a No
 * callback selects the next one.
 */
fun Context.showYesNoDialog(title: String?, message: String?, dialogListener: (DialogInterface, Int) -> Unit): Dialog? =
    showYesNoDialog(this, title, message, dialogListener)

fun Context.showYesNoDialog(
    title: String?, message: String?, yesCallback: (DialogInterface, Int) -> Unit, noCallback: ((DialogInterface, Int) -> Unit)? = null
): Dialog? = AlertDialog.Builder(this)
    .setTitle(title)
    .setMessage(message)
    .setPositiveButton(R.string.etkutils_yes, yesCallback)
    .setNegativeButton(R.string.etkutils_no) { d, w -> noCallback?.invoke(d, w) }
    .show()

