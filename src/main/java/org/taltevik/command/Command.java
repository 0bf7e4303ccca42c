/*
 * A single import step; Importer runs each one through execute.
 */
package org.taltevik.command;

/**
 * One step of an import.
 */
public interface Command {

	void execute();
}
