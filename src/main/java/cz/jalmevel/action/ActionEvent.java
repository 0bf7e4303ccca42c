/*
 * Immutable message from ActionService to its listeners. The private constructor allows only the
 * success, failure and shared HALTING forms.
 */
package cz.jalmevel.action;

/**
 * What ActionService tells its listeners: type 1 success, 2 failure (with the exception), 3 the service stopped.
 */
public class ActionEvent {

	/**
	 * A single shared instance, so listeners can test for it by identity.
	 */
	public static final ActionEvent HALTING = new ActionEvent(3, null);

	public final int type;
	public final Exception exception;

	private ActionEvent(int type, Exception exception) {
		this.type = type;
		this.exception = exception;
	}

	public static ActionEvent success() {
		return new ActionEvent(1, null);
	}

	public static ActionEvent failure(Exception exception) {
		return new ActionEvent(2, exception);
	}
}
