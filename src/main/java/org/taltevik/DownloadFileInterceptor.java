/*
 * Hook that may return a different source address for an object's file download.
 */
package org.taltevik;

import java.net.URL;

/**
 * May replace the address of a file before it is downloaded for the given object property.
 */
public interface DownloadFileInterceptor {

	URL intercept(SyncObject object, String tableName, String remoteKey, URL url);
}
