/*
 * Sharing helpers for content items. They pick a thumbnail URL from an item's online image
 * attributes, open an item from a Firebase dynamic link or else run a fallback after a delay, and
 * check connectivity with an alert when offline. Sharing itself is handed to DeepLinkHandler.
 */
package cz.jalmevel.cityguide.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.DashboardActivity;
import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.kotlin_utils.DeepLinkHandler;
import cz.jalmevel.util.NetworkUtils;
import cz.jalmevel.util.StringUtils;

import java.util.List;

public class ShareUtils {

    /**
     * Delay in milliseconds before the fallback runnable runs on the application handler.
     */
    private static final int DELAY_MS = 3000;

    public static Uri getThumbnailImageUrl(Item item) {
        List<Attribute> attributeList = AppUtils.extractAttributes(AttributeType.ONLINE_IMAGE, item.getItemAttributes());
        // Returns the first attribute with a non-empty URL, in list order, and null when none has
        // one.
        for (Attribute a : attributeList) {
            if (StringUtils.isNotEmpty(a.getUrl()))
                return Uri.parse(a.getUrl());
        }
        return null;
    }

    /**
     * Opens the item from a pending dynamic link; when there is none or it
     * cannot be parsed, runs the given runnable after a delay.
     */
    public static void handleDeeplink(final Activity activity, Runnable handleIntentRunnable) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(activity.getIntent())
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            // The item id is the last path segment, e.g. a link ending in /item/42
                            // gives 42.
                            String itemId = deepLink.getLastPathSegment();
                            try {
                                // A null or non-numeric segment throws here and falls through to
                                // the delayed fallback, the same as having no link or a failed
                                // lookup.
                                Long idItem = Long.parseLong(itemId);
                                activity.startActivity(DashboardActivity.intent(activity, idItem));
                                // Finishing closes the current activity once the dashboard has
                                // been opened for the item.
                                activity.finish();
                            } catch (Exception e) {
                                Application.App.getHandler().postDelayed(handleIntentRunnable, DELAY_MS);
                            }
                        } else {
                            Application.App.getHandler().postDelayed(handleIntentRunnable, DELAY_MS);
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Application.App.getHandler().postDelayed(handleIntentRunnable, DELAY_MS);
                    }
                });
    }

    public static boolean checkConnection(Activity activity) {
        final boolean connected = NetworkUtils.checkConnection(activity);

        // The dialog does not block, so the method returns false right after showing it and
        // callers must stop sharing themselves.
        if (!connected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Pro sdílení je nutné připojení k internetu.")
                    .setTitle("Žádné připojení k internetu")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                        }
                    });
            // create and show the alert dialog
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        return connected;
    }

    public static void shareItem(Activity activity, Item item) {
        // Delegates entirely to DeepLinkHandler; no connection check is done here.
        DeepLinkHandler.Companion.shareItem(activity, item);
    }
}
