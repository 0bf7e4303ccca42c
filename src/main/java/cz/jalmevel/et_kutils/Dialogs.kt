/*
 * Top-level helpers show a toast or an AlertDialog with OK, OK and Cancel, or Yes and No buttons,
 * and return the dialog already shown. Every button closes its dialog; a null callback, the Cancel
 * button and the No button do nothing more.
 */
package cz.jalmevel.et_kutils

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

fun toast(context: Context, message: String, length: Int = Toast.LENGTH_SHORT) =
    Toast.makeText(context, message, length).show()

/**
 * A fragment that is not attached has no context, and then no toast is shown.
 */
fun toast(fragment: Fragment, message: String, length: Int = Toast.LENGTH_SHORT) {
    fragment.context?.let { toast(it, message, length) }
}

/**
 * Uses the builder's own context, so code that holds only the builder can still raise a toast.
 */
fun toast(builder: AlertDialog.Builder, message: String, length: Int = Toast.LENGTH_SHORT) =
    toast(builder.context, message, length)

fun showOkDialog(context: Context, title: String?, message: String?, okCallback: ((DialogInterface, Int) -> Unit)? = null): Dialog? =
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { d, w -> okCallback?.invoke(d, w) }
        .show()

/**
 * okText and cancelText fall back to the system OK and Cancel strings.
 */
fun showOkCancelDialog(
    context: Context, title: String?, message: String?, okCallback: (DialogInterface, Int) -> Unit,
    okText: String? = null, cancelText: String? = null
): Dialog? = AlertDialog.Builder(context)
    .setTitle(title)
    .setMessage(message)
    .setPositiveButton(okText ?: context.getString(android.R.string.ok), okCallback)
    .setNegativeButton(cancelText ?: context.getString(android.R.string.cancel), null)
    .show()

/**
 * The Yes and No labels come from this library's string resources.
 */
fun showYesNoDialog(context: Context, title: String?, message: String?, listener: (DialogInterface, Int) -> Unit): Dialog? =
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.etkutils_yes, listener)
        .setNegativeButton(R.string.etkutils_no, null)
        .show()
