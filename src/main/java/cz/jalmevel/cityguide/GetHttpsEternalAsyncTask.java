/*
 * Performs one GET off the main thread over TLS, anchored only at the bundled certificate, with
 * the user id as a query parameter. The body comes back only for a 200 answer, and exceptions are
 * logged to Crashlytics. onPostExecute then picks the success or the error hook.
 */
package cz.jalmevel.cityguide;

import android.app.Activity;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import cz.jalmevel.util.StringUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Fetches a document for the push user over HTTPS, trusting only the certificate bundled as R.raw.preparator
 * (the sibling of PostSurveyHttpsEternalAsyncTask). A 200 answer goes to onSuccesfullRequest.
 */
public abstract class GetHttpsEternalAsyncTask extends AsyncTask<Void, Integer, String>
{
    private Activity activity;
    private String httpsUrl;
    private String userId;
    /**
     * Stays -1 when no response code was read, e.g. after an exception before the request, which
     * routes to onErrorRequest.
     */
    private int resultCode = -1;

    GetHttpsEternalAsyncTask(Activity activity, String httpsUrl, String userId)
    {
        this.activity = activity;
        this.httpsUrl = httpsUrl;
        this.userId = userId;
    }

    @Override
    protected String doInBackground(Void... arg0)
    {
        // When StringUtils.isNotEmpty rejects the address, no request is made and the result is
        // null.
        if (StringUtils.isNotEmpty(httpsUrl))
        {
            try
            {
                return getHttpsEternal();
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result)
    {
        if (result != null && resultCode == HttpsURLConnection.HTTP_OK)
        {
            onSuccesfullRequest(result);
        }
        else
        {
            // Always reached with a null body, since a body is returned only together with a 200
            // answer.
            onErrorRequest(result);
        }
    }

    public abstract void onSuccesfullRequest(String body);

    public void onErrorRequest(String body)
    {
    }

    private String getHttpsEternal() throws Exception
    {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store that will hold just the one certificate.
        keyStore.load(null, null);
        InputStream certInput = activity.getResources().openRawResource(R.raw.preparator);
        try
        {
            keyStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(certInput));
        }
        finally
        {
            certInput.close();
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // The default trust managers are replaced, so only chains that lead to that certificate
        // pass; no client key is supplied.
        context.init(null, tmf.getTrustManagers(), null);

        // E.g. "path?a=1" becomes "path?a=1&userId=42" and "path" becomes "path?userId=42"; the id
        // is URL-encoded.
        String query = (httpsUrl.contains("?") ? "&" : "?") + "userId=" + URLEncoder.encode(String.valueOf(userId), "UTF-8");
        HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(httpsUrl + query).openConnection();
        urlConnection.setSSLSocketFactory(context.getSocketFactory());

        // getResponseCode opens the connection and sends the request.
        resultCode = urlConnection.getResponseCode();
        return resultCode == HttpsURLConnection.HTTP_OK
                ? PostSurveyHttpsEternalAsyncTask.convertStreamToString(urlConnection.getInputStream())
                : null;
    }
}
