/*
 * Leaves GET and POST requests, POST URIs and responses as they are. Its only work is turning a
 * GET URL into the URI that the HttpInterceptor contract returns.
 */
package cz.jalmevel.cityguide.action;

import cz.jalmevel.http.HttpInterceptor;

import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;

public class ImportActionInterceptor implements HttpInterceptor {

    @Override
    public void interceptGet(HttpRequestBase method) {
    }

    @Override
    public void interceptPost(HttpRequestBase method, List<NameValuePair> pairs) {

    }

    @Override
    public void interceptResponse(HttpResponse response) {

    }

    @Override
    public URI interceptPostURI(URI uri) {

        return uri;
    }

    @Override
    public URI interceptGetURI(URL uri) {
        // A null URL gives null. URI.create throws IllegalArgumentException for URL text that is
        // not a valid URI, such as text with unescaped spaces.
        if (uri != null) {
            return URI.create(uri.toString());
        }
        return null;
    }

}
