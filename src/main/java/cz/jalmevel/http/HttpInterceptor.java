/*
 * Hooks around Apache HttpClient requests: adjust GET requests, or POST requests together with
 * their form pairs, replace the URIs they go to, and inspect the responses that come back.
 */
package cz.jalmevel.http;

import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Lets an action adjust the importer's requests and read its responses.
 */
public interface HttpInterceptor {

	void interceptGet(HttpRequestBase method);

	void interceptPost(HttpRequestBase method, List<NameValuePair> pairs);

	void interceptResponse(HttpResponse response);

	URI interceptPostURI(URI uri);

	URI interceptGetURI(URL url);
}
