package org.taltevik;

/**
 * An imported object that only binds two others.
 */
public abstract class RelationObject extends SyncObject {
}
