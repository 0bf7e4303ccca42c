/*
 * Posts survey answers over HTTPS on a background thread and reports the outcome through three
 * abstract callbacks. doInBackground calls postHttpsEternal, which builds an SSLContext whose
 * trust store holds only the certificate from the raw resource. It writes the form-encoded body
 * from ParamsTemp and returns the status code and body as a Result. onPostExecute runs on the UI
 * thread and sends 200 to onSuccesfullRequest, 403 to onRejectedRequest, and any other code,
 * including -1 after an exception, to onErrorRequest.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public abstract class PostSurveyHttpsEternalAsyncTask extends AsyncTask<Void, Integer, PostSurveyHttpsEternalAsyncTask.Result>
{
    private ParamsTemp params;
    private String httpsUrl;
    private Context ctx;

    PostSurveyHttpsEternalAsyncTask(Context ctx, String httpsUrl, ParamsTemp params)
    {
        this.params = params;
        this.httpsUrl = httpsUrl;
        this.ctx = ctx;
    }

    @Override
    protected Result doInBackground(Void... arg0)
    {
        // Stays null for an empty URL or missing params, and in that case onPostExecute calls
        // no callback at all.
        Result result = null;

        if (StringUtils.isNotEmpty(httpsUrl) && params != null)
        {
            try
            {
                result = postHttpsEternal();
            }
            catch (Exception e)
            {
                // Crashlytics
                Crashlytics.logException(e);
                // -1 marks a request that failed with an exception (certificate, connection, or
                // parameter building), so onPostExecute sends it to onErrorRequest with an empty
                // body.
                result = new Result(-1, "");
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result)
    {
        // A null result (skipped request) produces no callback.
        if (result != null)
        {
            // HTTP_OK is 200, and only that exact code counts as success.
            if (result.resultCode == HttpsURLConnection.HTTP_OK)
            {
                onSuccesfullRequest(result.resultBody);
            }
            else if (result.resultCode == 403)
            {
                onRejectedRequest(result.resultBody);
            }
            else
            {
                onErrorRequest(result.resultBody);
            }
        }
    }

    public abstract void onSuccesfullRequest(String body);

    public abstract void onRejectedRequest(String body);

    public abstract void onErrorRequest(String body);

    private Result postHttpsEternal() throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException
    {
        String resultBody;
        // Placeholder only; getResponseCode always overwrites it before the Result is built.
        int resultCode = -1;
        Result result;

        // Load CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // The stream is closed in the finally block even when parsing the certificate throws.
        InputStream certInput = ctx.getResources().openRawResource(R.raw.preparator);
        Certificate ca;
        try
        {
            ca = cf.generateCertificate(certInput);
        }
        finally
        {
            certInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null creates an empty key store, which must happen before an entry can be
        // added.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and null randomness uses the
        // default source.
        context.init(null, tmf.getTrustManagers(), null);

        // Tell the URLConnection to use a SocketFactory from our SSLContext
        HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(httpsUrl).openConnection();
        // Only this connection uses the custom factory, so the server's chain must verify against
        // the bundled certificate or the request throws and ends as -1.
        urlConnection.setSSLSocketFactory(context.getSocketFactory());

        // Built after the connection is opened but before anything is written, so a failure in
        // getParamsUrl still ends in the -1 result.
        String urlParameters = params.getParamsUrl();
        // Enabling output makes HttpsURLConnection send the body with POST.
        urlConnection.setDoOutput(true);

        OutputStream os = urlConnection.getOutputStream();
        os.write(urlParameters.getBytes("UTF-8"));
        os.flush();
        os.close();

        resultCode = urlConnection.getResponseCode();

        InputStream in;
        // For error statuses such as 403 the input stream throws, so the body falls back to "" and
        // the callback still gets the status code.
        try
        {
            in = urlConnection.getInputStream();
            resultBody = convertStreamToString(in);
        }
        catch (Exception ex)
        {
            resultBody = "";
            Log.e("EX", ex.toString());
        }

        result = new Result(resultCode, resultBody);
        return result;
    }

    static String convertStreamToString(java.io.InputStream is)
    {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token. An empty stream gives "".
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Inner, non-static class, so each Result is tied to the task instance that created it.
     */
    class Result
    {
        public int resultCode;
        public String resultBody;

        public Result(int resultCode, String resultBody)
        {
            super();
            this.resultCode = resultCode;
            this.resultBody = resultBody;
        }

    }

    public static class ParamsTemp
    {
        public String email;
        public String surveyName;
        public List<String> questions;
        public List<String> answers;
        public Date validTo;

        /**
         * Example: questions [Q] and answers [A] give
         * email=...&surveyName=...&questions[0]=Q&answers[0]=A&validTo=...&oneSignalId=... The
         * brackets are left unencoded. answers must have at least as many entries as questions,
         * otherwise answers.get throws and the request ends as -1.
         */
        public String getParamsUrl()
        {
            // Create data variable for sent values to server
            StringBuilder sbParams = new StringBuilder()
                .append("email=").append(encode(email))
                .append("&surveyName=").append(encode(surveyName));
            for (int i = 0; i < questions.size(); i++)
            {
                sbParams.append("&questions[").append(i).append("]=").append(encode(questions.get(i)))
                    .append("&answers[").append(i).append("]=").append(encode(answers.get(i)));
            }
            // validTo is formatted as "dd.MM.yyyy HH:mm:ss" before encoding. The app's OneSignal
            // id is appended to every request.
            sbParams.append("&validTo=").append(encode(CalendarUtils.format(validTo, "dd.MM.yyyy HH:mm:ss")))
                .append("&oneSignalId=").append(encode(Application.App.getOneSignalId()));

            return sbParams.toString();
        }

        // Form-encodes a value so it cannot break out of its parameter.
        private static String encode(Object value)
        {
            // String.valueOf turns null into the text "null", which is then encoded and sent.
            String text = String.valueOf(value);
            try
            {
                return URLEncoder.encode(text, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // UTF-8 is a required Java charset, so this branch returns the value unencoded
                // only if that guarantee is broken.
                return text;
            }
        }

    }
}
