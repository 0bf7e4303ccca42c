/*
 * Fills the {width} and {height} placeholders of image URLs with sizes taken from the screen or a
 * dimension resource, and switches c=1 to c=0.
 */
package cz.jalmevel.cityguide.action;

import android.content.Context;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.R;
import cz.jalmevel.util.ScreenUtils;
import cz.jalmevel.util.StringUtils;

public class UrlReplacer {

    public static String replaceSliderImageSlides(String url) {
        if (StringUtils.isNotEmpty(url)) {
            Context context = Application.App.getContext();
            int minWidth = ScreenUtils.getScreenMinSize(context);
            // The width is the screen's smaller side, and the height is the slider image height
            // resource in pixels.
            int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.slider_image_height);
            url = replaceImageUrl(url, minWidth, maxHeight);
        }
        return url;
    }

    public static String replaceGalleryImages(String url) {
        if (StringUtils.isNotEmpty(url)) {
            Context context = Application.App.getContext();
            int maxWidth = ScreenUtils.getScreenMaxSize(context);
            int minWidth = ScreenUtils.getScreenMinSize(context);
            // Here the screen's larger side goes into the height slot.
            url = replaceImageUrl(url, minWidth, maxWidth);
        }
        return url;
    }

    /**
     * A null or empty URL comes back unchanged, and every occurrence of each placeholder is
     * replaced. Example: img/{width}x{height}?c=1 with 720 and 1280 becomes img/720x1280?c=0.
     */
    public static String replaceImageUrl(String url, int minWidth, int maxHeight) {
        if (StringUtils.isNotEmpty(url)) {
            if (url.contains("{width}")) {
                url = url.replaceAll("\\{width\\}", String.valueOf(minWidth));
            }
            if (url.contains("{height}")) {
                url = url.replaceAll("\\{height\\}", String.valueOf(maxHeight));
            }
            if (url.contains("c=1")) {
                url = url.replaceAll("c=1", "c=0");
            }
        }
        return url;
    }
}
