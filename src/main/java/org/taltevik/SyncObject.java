/*
 * Base of imported entities, holding guid and timestamp and setting or reading fields by property
 * name.
 */
package org.taltevik;

/**
 * Base of every imported entity: the importer sets and reads its fields by property name.
 */
public abstract class SyncObject {

    protected Long guid;
    protected Long timestamp;

    public Long getGuid() {
        return guid;
    }

    public void setGuid(Long guid) {
        this.guid = guid;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Names other than guid and timestamp are ignored here. A value that is neither a Long nor
     * null makes the cast throw.
     */
    public void updateProperty(String propertyName, Object propertyValue) {
        if (propertyName.equals("guid")) {
            guid = (Long) propertyValue;
        } else if (propertyName.equals("timestamp")) {
            timestamp = (Long) propertyValue;
        }
    }

    public Object getProperty(String propertyName) {
        if (propertyName.equals("guid")) {
            return guid;
        } else if (propertyName.equals("timestamp")) {
            return timestamp;
        }
        // Unknown names give null.
        return null;
    }
}
