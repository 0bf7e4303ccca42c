/*
 * Installs a TLSv1.2 SSLContext into Ion's default HTTP client. getInstance throws when the
 * platform lacks that protocol.
 */
package cz.jalmevel.cityguide.util;

import android.content.Context;

import com.koushikdutta.ion.Ion;

import javax.net.ssl.SSLContext;

/**
 * Prepares Ion's HTTPS: uploads go over TLS 1.2, which older devices do not offer by default.
 */
public class HttpsUtils {

    public static void init(Context context) throws Exception {
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        // The nulls select the default key managers, trust managers and random source.
        sslContext.init(null, null, null);
        Ion.getDefault(context).getHttpClient().getSSLSocketMiddleware().setSSLContext(sslContext);
    }
}
