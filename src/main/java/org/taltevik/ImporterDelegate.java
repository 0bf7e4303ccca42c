/*
 * Callbacks an application supplies to name downloaded files, follow progress and receive imported
 * objects.
 */
package org.taltevik;

import java.net.URL;
import java.util.Set;

public interface ImporterDelegate {

	/** @return the local file name for a downloaded address */
	String resolveImportFileName(URL sourceUrl);

	/**
	 * Called after every progress change, with the shared tracker.
	 */
	void onProgress(ImportProgress importProgress);

	/** Receives the objects about to be stored; it may add its own. */
	void addData(Set set);

	/** Receives the objects that were stored. */
	void retreiveData(Set set);
}
