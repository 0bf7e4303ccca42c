/*
 * Rewrites Google Drive file-page links into direct-download links with one regular expression.
 */
package cz.jalmevel.cityguide.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUtils {

    /**
     * matches needs the whole URL to fit. Group 1 takes the id up to the next "/" or "?", so
     * ".../file/d/ID/view" yields ID.
     */
    private static final Pattern GOOGLE_DRIVE_FILE = Pattern.compile("https?://drive\\.google\\.com/file/d/([^/?]+).*");

    /**
     * A Google Drive file page link becomes the file's direct download link; other links stay as they are.
     */
    public static String getGoogleContentUrl(String url) {
        Matcher m = GOOGLE_DRIVE_FILE.matcher(url);
        return m.matches() ? "https://drive.google.com/uc?export=download&id=" + m.group(1) : url;
    }
}
