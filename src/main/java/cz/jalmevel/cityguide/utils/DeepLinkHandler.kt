/*
 * Opens the system share chooser with a plain-text link made of RC.dynamicLink.url, a slash and
 * the item's guid, with the title as both title and subject.
 */
package cz.jalmevel.cityguide.utils

import android.app.Activity
import android.content.Intent

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.model.ItemFull

// Shares a Room item as a link into the app (the dynamic link address and the item's guid).
object DeepLinkHandler {

    fun shareItem(context: Activity, item: ItemFull, done: () -> Unit) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TITLE, item.title)
            putExtra(Intent.EXTRA_SUBJECT, item.title)
            putExtra(Intent.EXTRA_TEXT, RC.dynamicLink.url + "/" + item.guid)
            type = "text/plain"
        }
        // Skips the chooser when no app can take the intent, which avoids
        // ActivityNotFoundException; done runs in either case.
        if (shareIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_dialog_chooser_title)))
        }
        done()
    }
}
