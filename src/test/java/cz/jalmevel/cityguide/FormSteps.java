/*
 * Helpers the activity tests share to act on widget-list forms and to play the system's part when
 * a screen starts another for a result. runAction, and the opened/returned pair, match a captured
 * for-result request with a built activity. They then pass that activity's result code and intent
 * back through callOnActivityResult under the original request code. OPENED holds each opened
 * screen's request between opened and returned, so returned must follow opened for the same
 * screen. idleUntil puts an upper bound on every wait.
 */
package cz.jalmevel.cityguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cz.jalmevel.action.ActionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/** What a user does on the static widget forms, and the OS's part in the server calls they make. */
final class FormSteps {

	/** The view of the form's row i. */
	static View row(Activity form, int i) {
		// Row i is the widget list's i-th child, counting from zero.
		return ((ViewGroup) form.findViewById(R.id.widgetList)).getChildAt(i);
	}

	static void type(Activity form, int row, String text) {
		((EditText) row(form, row).findViewById(R.id.editValue)).setText(text);
	}

	static void tapAction(Activity screen) {
		screen.findViewById(R.id.actionbar_txtAction1).performClick();
	}

	/** Runs the progress screen the caller opened for a result and hands its result back to the caller. */
	static void runAction(Activity caller) throws InterruptedException {
		ShadowActivity.IntentForResult request = request(caller, ActionActivity.class);
		ActivityController<ActionActivity> screen = Robolectric.buildActivity(ActionActivity.class, request.intent).setup();
		// Setting up the action screen starts ActionService, but Robolectric does not run started
		// services, so the service is built and started here by hand.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// startCommand(0, 1) delivers the intent with flags 0 and start id 1.
		Robolectric.buildService(ActionService.class, started).create().startCommand(0, 1);
		// Waits up to 400 × 50 ms = 20 s for the action screen to finish before its result is
		// read.
		idleUntil(() -> screen.get().isFinishing());
		shadowOf(caller).callOnActivityResult(request.requestCode, shadowOf(screen.get()).getResultCode(),
				shadowOf(screen.get()).getResultIntent());
	}

	/**
	 * Takes the newest request for the screen: one naming it, or for a device stand-in (stubdevices) the phone's
	 * implicit intent that it answers. Newer requests for other screens are passed over.
	 */
	static ShadowActivity.IntentForResult request(Activity caller, Class<? extends Activity> screen) {
		for (ShadowActivity.IntentForResult r; (r = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
			ComponentName named = r.intent.getComponent();
			// An explicit intent must name the class exactly. An implicit one matches only when
			// the wanted class is in the stubdevices package.
			if (named == null ? screen.getName().startsWith("stubdevices.") : named.getClassName().equals(screen.getName())) {
				return r;
			}
		}
		// By this point every queued request has been consumed without a match.
		throw new AssertionError("no request for " + screen.getName());
	}

	/** The requests of the screens opened, each until its result is handed back. */
	private static final Map<Activity, ShadowActivity.IntentForResult> OPENED = new HashMap<>();

	/** Opens the screen the caller started for a result, as the system would. */
	static <T extends Activity> T opened(Activity caller, Class<T> screen) {
		ShadowActivity.IntentForResult request = request(caller, screen);
		// The screen is built from a copy of the request's intent.
		T opened = Robolectric.buildActivity(screen, new Intent(request.intent)).setup().get();
		OPENED.put(opened, request);
		return opened;
	}

	/** Hands the finished screen's result back to the caller that opened it, under the code it asked with. */
	static void returned(Activity caller, Activity screen) {
		// The screen must have come from opened and be handed back only once; otherwise remove
		// yields null.
		shadowOf(caller).callOnActivityResult(OPENED.remove(screen).requestCode,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each sleep, so one already true costs nothing. After 400
		// rounds the method returns without failing, leaving the caller's own assertions to report
		// the problem.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
