/*
 * Unchecked, so it can pass through Runnable and Command without declarations; the Reason lets
 * callers tell failures apart.
 */
package org.taltevik;

/**
 * Failure of an import step; the reason tells the caller what went wrong.
 */
public class ImporterException extends RuntimeException {

	public enum Reason {
		DOWNLOADING_ERROR, DISK_WRITE_ERROR, INVALID_PATH, INTERRUPTED, UNAUTHORIZED, UNAUTHORIZED_TOO_MANY_ATTEMPTS,
		UNZIPPING_ERROR, SOURCE_DELETED, SOCKET_TIMEOUT_EXCEPTION, RESOURCE_DOES_NOT_EXIST, NO_SPACE_AVAILABLE,
		NOT_ACCEPTABLE, CONFLICT, CANNOT_CREATE_ENTITY, UNKNOWN_ENTITY_CLASS, APPLICATION_UPDATE_AVAILABLE,
		NO_CONNECTION_AVAILABLE, CANNOT_COPY_FILE
	}

	private final Reason reason;

	public ImporterException(Reason reason) {
		// Without a message, the reason's name is used; for example, NO_SPACE_AVAILABLE gives the
		// message "NO_SPACE_AVAILABLE".
		this(reason, reason.name(), null);
	}

	public ImporterException(Reason reason, String message) {
		this(reason, message, null);
	}

	public ImporterException(Reason reason, Throwable cause) {
		this(reason, reason.name(), cause);
	}

	public ImporterException(Reason reason, String message, Throwable cause) {
		super(message, cause);
		this.reason = reason;
	}

	public Reason getReason() {
		return reason;
	}
}
