/*
 * Writes one parsed object into the store. The constructor builds the object through the factory.
 * execute loads any stored copy, then deletes it, inserts the new object, or updates the stored
 * one unless its timestamp is not newer. Fields are set by name, with reflection supplying each
 * field's type.
 */
package org.taltevik.command;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;
import org.taltevik.ImporterConfig;
import org.taltevik.ImporterException;
import org.taltevik.ObjectContext;
import org.taltevik.SyncObject;

/**
 * Inserts, updates or (with no properties) deletes one object in the object context.
 */
public class DBModificatorCommand implements Command {

	private final ImporterConfig config;
	private final String entity;
	/**
	 * Null when the document gives none, which turns off the newer-than check.
	 */
	private final Long timestamp;
	private final JSONObject properties;
	private SyncObject object;

	public DBModificatorCommand(ImporterConfig config, String entity, long guid, Long timestamp, JSONObject properties) {
		this.config = config;
		this.entity = entity;
		this.timestamp = timestamp;
		this.properties = properties;
		// Created here so that sorting can compare commands by class before execute runs.
		this.object = config.getObjectFactory().createEntity(entity, guid);
	}

	/** @return the object to write, after execute the stored one */
	public SyncObject getObject() {
		return object;
	}

	public boolean isDeletion() {
		return properties == null;
	}

	@Override
	public void execute() {
		ObjectContext context = config.getObjectContext();
		SyncObject stored = context.load(entity, object.getGuid());
		if (isDeletion()) {
			// Deleting an object that is not stored does nothing.
			if (stored != null) context.delete(stored);
			return;
		}
		if (stored == null) {
			apply(object);
			context.insert(object);
			return;
		}
		// an update not newer than the stored object is skipped
		if (!config.isIgnoreTimestamps() && timestamp != null && stored.getTimestamp() != null
				&& timestamp <= stored.getTimestamp()) {
			// If the stored timestamp is 100, an incoming 100 is skipped and 101 is applied.
			// Either way, the stored instance becomes the result.
			object = stored;
			return;
		}
		apply(stored);
		context.update(stored);
		object = stored;
	}

	private void apply(SyncObject target) {
		// The class comes from the factory, so the field lookup follows the entity name rather
		// than the object's runtime class.
		Class<?> type = config.getObjectFactory().resolveClass(entity);
		try {
			Iterator<String> names = properties.keys();
			while (names.hasNext()) {
				String name = names.next();
				target.updateProperty(name, convert(fieldType(type, name), properties.get(name)));
			}
		} catch (ImporterException e) {
			// An ImporterException keeps its reason; other exceptions, such as a failed cast,
			// become CANNOT_CREATE_ENTITY.
			throw e;
		} catch (Exception e) {
			throw new ImporterException(ImporterException.Reason.CANNOT_CREATE_ENTITY, "Cannot set " + this, e);
		}
		// Set after the properties, so the command's timestamp wins over a timestamp key inside
		// properties.
		if (timestamp != null) target.updateProperty("timestamp", timestamp);
	}

	private static Class<?> fieldType(Class<?> type, String name) {
		// Walks from the class up through its superclasses, so the most derived field with the
		// name wins; private fields count too.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getName().equals(name)) return field.getType();
			}
		}
		throw new ImporterException(ImporterException.Reason.CANNOT_CREATE_ENTITY, "Unknown property " + type.getSimpleName() + "." + name);
	}

	private static Object convert(Class<?> type, Object value) {
		if (value == JSONObject.NULL) return null;
		if (type == String.class) return value.toString();
		// Dates are read as epoch milliseconds. Numbers are converted to the boxed field type, so
		// a JSON 5 parsed as an Integer becomes 5L for a Long field.
		if (type == Date.class) return new Date(((Number) value).longValue());
		if (type == Long.class) return ((Number) value).longValue();
		if (type == Integer.class) return ((Number) value).intValue();
		if (type == Short.class) return ((Number) value).shortValue();
		if (type == Float.class) return ((Number) value).floatValue();
		if (type == Double.class) return ((Number) value).doubleValue();
		// Other types are cast as they come, so a mismatch throws ClassCastException.
		return type.cast(value);
	}

	@Override
	public String toString() {
		return (isDeletion() ? "delete " : "write ") + entity + " " + object.getGuid();
	}
}
