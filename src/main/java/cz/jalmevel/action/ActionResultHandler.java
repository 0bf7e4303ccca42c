/*
 * Reporting rules that an action screen reads from its intent, which is why the class is
 * Serializable. The builder methods return this, so calls can be chained.
 */
package cz.jalmevel.action;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Tells the action screen how to report each failure reason: with another message, or not at all
 * (the caller handles it).
 */
public class ActionResultHandler implements Serializable {

	/**
	 * Values are either Integer string resource ids or literal Strings; getMessage tells them
	 * apart with instanceof.
	 */
	private final Map<String, Serializable> messages = new HashMap<String, Serializable>();
	private final Set<String> handledByCaller = new HashSet<String>();

	public ActionResultHandler replaceMessage(String result, int messageRes) {
		messages.put(result, messageRes);
		return this;
	}

	public ActionResultHandler replaceMessage(String result, String message) {
		messages.put(result, message);
		return this;
	}

	public ActionResultHandler letMeHandle(String result) {
		handledByCaller.add(result);
		return this;
	}

	/** @return the message to show for the result, null when the caller handles it */
	public String getMessage(Context context, String result, String defaultMessage) {
		// Suppression wins over a replacement registered for the same result. A result with no
		// entry returns defaultMessage.
		if (handledByCaller.contains(result)) return null;
		Serializable message = messages.get(result);
		if (message instanceof Integer) return context.getString((Integer) message);
		return message != null ? (String) message : defaultMessage;
	}
}
