/*
 * Store the commands read and write, one object at a time, addressed by entity name and guid.
 */
package org.taltevik;

/**
 * The store the importer writes into.
 */
public interface ObjectContext {

	/** @return the stored object or null */
	SyncObject load(String entity, long guid);

	void insert(SyncObject object);

	void update(SyncObject object);

	/** Deletes the object together with the objects that hang on it. */
	void delete(SyncObject object);

	void runInTransaction(Runnable runnable);
}
