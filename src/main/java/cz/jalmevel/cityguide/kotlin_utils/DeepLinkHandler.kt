/*
 * Shares an Item through a Firebase short dynamic link. It shows a spinning busy overlay and
 * builds the link from string resources plus the item's guid, with iOS, Android and social-preview
 * parameters. It then requests the short link asynchronously. The completion listener opens a
 * share chooser with the short link as plain text and hides the overlay on both success and
 * failure. The overlay is optional: without the imgBusy and flBusy views, sharing still proceeds.
 */
package cz.jalmevel.cityguide.kotlin_utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.entity.Item
import cz.jalmevel.util.ResourceUtils

class DeepLinkHandler {
    companion object {
        fun shareItem(context: Activity, item: Item){
            val imgBusy: View? = context.findViewById(R.id.imgBusy)
            val flBusy: View? = context.findViewById(R.id.flBusy)
            // Both views are required for the spinner; if either is missing, no overlay appears.
            if (imgBusy!=null&&flBusy!=null) {
                // Both pivot coordinates come from the same dimension resource, and the spin is
                // linear at 2000 ms per turn, restarting without end.
                val anim = RotateAnimation(0.0f, 360.0f,
                        (context.resources.getDimensionPixelSize(cz.jalmevel.utils.R.dimen.busy_rotation_pivot)).toFloat(),
                        (context.resources.getDimensionPixelSize(cz.jalmevel.utils.R.dimen.busy_rotation_pivot)).toFloat())
                anim.setInterpolator(LinearInterpolator())
                anim.setDuration(2000)
                anim.setRepeatCount(Animation.INFINITE)
                anim.setRepeatMode(Animation.RESTART)
                imgBusy!!.startAnimation(anim)
                flBusy!!.visibility = View.VISIBLE
            }
            val dynamicLink = FirebaseDynamicLinks.getInstance()
                    .createDynamicLink()
                    .setLink(Uri.parse(context.getString(R.string.dynamic_link_link) + "/" + item.guid))
                    .setDomainUriPrefix(context.getString(R.string.dynamic_link_domain))
                    .setIosParameters(DynamicLink.IosParameters.Builder(context.getString(R.string.dynamic_link_app_bundle_id))
                            .setMinimumVersion(context.getString(R.string.dynamic_link_ios_minversion))
                            .setAppStoreId(context.getString(R.string.dynamic_link_app_store_id))
                            .build())
                    .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())
            val builder = DynamicLink.SocialMetaTagParameters.Builder()
            builder.setTitle(item.title)
            builder.setDescription(item.text)
            //endPoint for image
            if (item.thumbnailPath != null) builder.setImageUrl(Uri.fromFile(ResourceUtils.pathFile(context, item.thumbnailPath)))
            dynamicLink.setSocialMetaTagParameters(builder.build())
                    .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                    .addOnCompleteListener {
                        if (it.isSuccessful) {
                            val shareIntent = Intent()
                            shareIntent.setAction(Intent.ACTION_SEND)
                            shareIntent.putExtra(Intent.EXTRA_TITLE, item.title)
                            shareIntent.putExtra(Intent.EXTRA_TEXT, it.result?.shortLink.toString())
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.title)
                            shareIntent.setType("text/plain")
                            val intentTitle = context.getString(R.string.share_dialog_chooser_title)
                            val intent = Intent.createChooser(shareIntent, intentTitle)
                            // The chooser starts only if some app handles ACTION_SEND with
                            // text/plain; otherwise nothing is shown but the overlay is still
                            // hidden.
                            if (shareIntent.resolveActivity(context.packageManager) != null) {
                                context.startActivity(intent)
                            }
                            if (flBusy!=null) flBusy!!.visibility = View.GONE
                        } else {
                            if (flBusy!=null) flBusy!!.visibility = View.GONE
                        }
                    }
        }
    }
}
