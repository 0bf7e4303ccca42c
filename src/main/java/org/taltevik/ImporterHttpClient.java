/*
 * Transport used to fetch documents and files to a relative path, report progress and query remote
 * sizes.
 */
package org.taltevik;

import java.io.File;
import java.net.URL;

public interface ImporterHttpClient {

	File get(URL url, String relativePath, Parameters params, ImportProgress progress);

	File post(URL url, String relativePath, Parameters params, ImportProgress progress);

	long size(URL url);

	void close();
}
