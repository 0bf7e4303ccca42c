/*
 * Builds the address a WebView uses to load a file bundled in the app's assets.
 */
package cz.jalmevel.util;

public class AssetUtils {

    /** The address a WebView loads an asset from. */
    public static String getWebViewPath(String assetPath) {
        return "file:///android_asset/" + assetPath;
    }
}
