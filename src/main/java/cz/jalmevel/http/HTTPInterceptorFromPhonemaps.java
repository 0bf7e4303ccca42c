/*
 * A hook with two calls: one returns the URL to use in place of the one given, and the other
 * receives the POST parameters, which it may change.
 */
package cz.jalmevel.http;

import java.net.URL;

import org.taltevik.Parameters;

/**
 * Lets HttpClientFromPhonemaps's user change the address and add form parameters to each request.
 */
public interface HTTPInterceptorFromPhonemaps {

	URL interceptURL(URL url);

	void interceptPost(Parameters parameters);
}
