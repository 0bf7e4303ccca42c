/*
 * Supplies the notification and its id for an action run as a foreground service.
 */
package cz.jalmevel.action;

import android.app.Notification;
import android.content.Context;

/**
 * An action that runs in a foreground service under its own notification.
 */
public interface INotifiableForegroundAction {

	Notification getForegroundNotification(Context context);

	int getNotifyId();
}
