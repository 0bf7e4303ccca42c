/*
 * Entity-name lookups used while parsing: each command builds its object here, and the comparator
 * orders the commands.
 */
package org.taltevik;

import java.util.Comparator;

/**
 * Maps the entity names of an import to the application's classes.
 */
public interface ObjectFactory {

	Class<? extends SyncObject> resolveClass(String entity);

	SyncObject createEntity(String entity, long guid);

	Comparator<SyncObject> getEntityComparator();
}
