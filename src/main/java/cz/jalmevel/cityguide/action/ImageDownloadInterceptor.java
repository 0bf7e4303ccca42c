package cz.jalmevel.cityguide.action;

import cz.jalmevel.cityguide.util.ImageUtils;

import java.net.URL;

import org.taltevik.DownloadFileInterceptor;
import org.taltevik.SyncObject;

/**
 * Interceptor that rewrites download URLs through ImageUtils.getGoogleContentUrl,
 * falling back to the original URL when that fails.
 */
public class ImageDownloadInterceptor implements DownloadFileInterceptor {
    /**
     * Any failure, including a null url, an unparsable rewritten link or an exception from the
     * rewrite, leaves the original URL in place, so a download is never dropped here.
     */
    @Override
    public URL intercept(SyncObject object, String tableName, String remoteKey, URL url) {
        URL newUrl;
        try {
            String sourceUrl = url.toString();
            String newLink = ImageUtils.getGoogleContentUrl(sourceUrl);
            newUrl = new URL(newLink);
        } catch (Exception e) {
            newUrl = url;
        }
        return newUrl;
    }
}
