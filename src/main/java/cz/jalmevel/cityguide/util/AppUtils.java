/*
 * Static helpers for screens. Content and item reads are handed to DB. The login state and update
 * address come from the content row, so a first call may create that row. It also filters
 * attribute, gallery-point and media-card lists, builds image slider entries, and does small
 * Android chores: Play services checks, linkifying, sampled bitmap decoding and copying non-image
 * assets into storage. Nothing is kept between calls.
 */
package cz.jalmevel.cityguide.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import cz.jalmevel.cityguide.action.UrlReplacer;
import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.constant.MediaCardType;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.Content;
import cz.jalmevel.cityguide.entity.GalleryGuide;
import cz.jalmevel.cityguide.entity.GalleryGuideGalleryPoint;
import cz.jalmevel.cityguide.entity.GalleryPoint;
import cz.jalmevel.cityguide.entity.GalleryPointMediaCard;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.MediaCard;
import cz.jalmevel.util.IOUtils;
import cz.jalmevel.util.ResourceUtils;
import cz.jalmevel.util.StringUtils;

import cz.jalmevel.widget.dynamics.ImageSliderWidget;

import org.taltevik.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AppUtils {

    /**
     * DB.loadContent inserts the content row on first use, so this never returns null.
     */
    public static Content loadContent() {
        return DB.loadContent();
    }

    /**
     * Null when no item has the guid.
     */
    public static Item loadItem(long guid) {
        return DB.loadItem(guid);
    }

    /** Logged in: the content row holds the user's token. */
    public static boolean isLogged() {
        // A null or empty token counts as logged out.
        return StringUtils.isNotEmpty(loadContent().getUserToken());
    }

    /** The address of the next content update. */
    public static String getUpdateUrl() {
        return loadContent().getUpdateContentUrl();
    }

    /**
     * Keeps the input order. Attributes with a null type never match.
     */
    public static List<Attribute> extractAttributes(AttributeType type, List<Attribute> attributes) {
        List<Attribute> result = new ArrayList<Attribute>();
        for (Attribute a : attributes) {
            if (a.getType() != null && a.getType().intValue() == type.type) {
                result.add(a);
            }
        }
        return result;
    }

    /**
     * The item's images as slider slides: the downloaded file, else the url sized for the slider.
     * With checkPortrait, a downloaded image taller than wide is marked portrait (shown whole).
     */
    public static List<ImageSliderWidget.SliderImage> createImageSliderWidgetKeys(Context context, long itemGuid, boolean checkPortrait) {
        List<ImageSliderWidget.SliderImage> keys = new ArrayList<ImageSliderWidget.SliderImage>();
        // DB returns the attributes sorted by sortIndex, so slides keep that order.
        for (Attribute a : DB.loadAttributes(itemGuid, AttributeType.IMAGE)) {
            String uri = ResourceUtils.resourceURI(context, UrlReplacer.replaceSliderImageSlides(a.getUrl()), a.getPath());
            // Attributes that give no URI are left out of the slider rather than shown empty.
            if (StringUtils.isEmpty(uri)) {
                continue;
            }
            boolean portrait = false;
            // Only with checkPortrait, and only when a file is given for the path, is the image
            // measured.
            File file = checkPortrait ? ResourceUtils.pathFile(context, a.getPath()) : null;
            if (file != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads the size without loading pixels. An 800×1200 image
                // gives portrait true. An unreadable file leaves both sizes at -1, so it stays
                // false.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                portrait = options.outHeight > options.outWidth;
            }
            keys.add(new ImageSliderWidget.SliderImage(a.getGuid(), uri, portrait));
        }
        return keys;
    }

    /** The attribute types of the street events the user keeps reminders for (street cleaning in settings). */
    public static List<Integer> getSubscribedAttributeTypes(Context context) {
        List<Integer> types = new ArrayList<Integer>();
        // The street-cleaning setting counts as on when never set, and it adds the
        // garbage-collection attribute type. With it off, the list is empty.
        if (SettingsUtils.getCheckedState(context, SettingsUtils.STREET_CISTENI_SUBSCRIBED_KEY, true)) {
            types.add(AttributeType.GARBAGE_COLLECTION.type);
        }
        return types;
    }

    public static List<GalleryPoint> extractGalleryPoints(GalleryGuide guide) {
        List<GalleryPoint> result = new ArrayList<GalleryPoint>();
        // Links without a gallery point are skipped, and link order is kept.
        for (GalleryGuideGalleryPoint link : guide.getGalleryGuideGalleryPoints()) {
            if (link.getGalleryPoint() != null) {
                result.add(link.getGalleryPoint());
            }
        }
        return result;
    }

    public static List<MediaCard> extractMediaCards(GalleryPoint point, EnumSet<MediaCardType> types) {
        List<MediaCard> result = new ArrayList<MediaCard>();
        for (GalleryPointMediaCard link : point.getGalleryPointMediaCards()) {
            MediaCard card = link.getMediaCard();
            // Links with a null card are skipped. Otherwise the card's MediaCardType must be in
            // the set.
            if (card != null && types.contains(MediaCardType.valueOf(card))) {
                result.add(card);
            }
        }
        return result;
    }

    /** Lower-case-insensitive search needs texts without diacritics: "Žižkov" gives "Zizkov". */
    public static String stripAccents(String s) {
        // NFD splits an accented letter into its base letter plus combining marks, and \p{M}
        // deletes every mark. Null stays null.
        return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** Shows Google's dialog where Play services are missing or old; true where they can be used. */
    public static boolean handleGooglePlayServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(activity);
        // The dialog appears only for errors the user can resolve. Other failures just return
        // false.
        if (status != ConnectionResult.SUCCESS && availability.isUserResolvableError(status)) {
            availability.getErrorDialog(activity, status, 0).show();
        }
        return status == ConnectionResult.SUCCESS;
    }

    /** HTML text with its e-mail addresses as links. */
    public static void linkifyTextViewEmails(TextView textView, String html) {
        textView.setText(Html.fromHtml(html));
        // addLinks works on the text already set, so it must follow setText. Web URLs are linked
        // as well as e-mail addresses.
        Linkify.addLinks(textView, Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
    }

    /** The image decoded at the smallest power-of-two scale still covering the size. */
    public static Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while halving again still meets both requested sizes. For 4000×3000
        // with 1000×700 requested: 2 gives 2000×1500, 4 gives 1000×750, and 8 would give 500, so 4
        // is used. An unreadable file skips the loop and the second decode returns null.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        // inSampleSize is always a power of two here.
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Copies the asset folder's files but images into the storage's caches. */
    public static void copyAssetsNonImage(Context context, String folder) {
        AssetManager am = context.getAssets();
        try {
            for (String name : am.list(folder)) {
                // The match is case-insensitive, so "logo.PNG" is skipped while "data.json" is
                // copied.
                if (name.matches("(?i).*\\.(png|jpe?g|gif|webp)$")) {
                    continue;
                }
                InputStream is = am.open(folder + "/" + name);
                // The stream's available() count is passed to saveFile as the size. With no
                // destination, nothing is copied but the stream is still closed.
                File dest = StorageHelper.getInstance().saveFile(name, is.available());
                if (dest != null) {
                    IOUtils.copyFile(is, dest);
                }
                IOUtils.closeSilently(is);
            }
        } catch (IOException e) {
            // The first IOException ends the loop, so later files are not copied. It is logged,
            // not rethrown.
            Log.e("AppUtils", "Cannot copy assets of " + folder, e);
        }
    }
}
