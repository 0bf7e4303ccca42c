/*
 * Told of each failing command before the importer decides whether to continue.
 */
package org.taltevik;

import org.taltevik.command.Command;

public interface OnImporterErrorListener {

	void onCommandErrorOccured(Command command, ImporterException cause);
}
