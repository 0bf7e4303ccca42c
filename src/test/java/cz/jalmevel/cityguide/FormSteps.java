package cz.jalmevel.cityguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** What a user does on the static widget forms, and the OS's part in the server calls they make. */
final class FormSteps {

	/** The view of the form's row i. */
	static View row(Activity form, int i) {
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
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		ActivityController<ActionActivity> screen = Robolectric.buildActivity(ActionActivity.class, request.intent).setup();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(ActionService.class, started).create().startCommand(0, 1);
		idleUntil(() -> screen.get().isFinishing());
		shadowOf(caller).receiveResult(request.intent, shadowOf(screen.get()).getResultCode(),
				shadowOf(screen.get()).getResultIntent());
	}

	/** Opens the screen the caller started for a result last, as the system would. */
	static <T extends Activity> T opened(Activity caller, Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(shadowOf(caller).peekNextStartedActivityForResult().intent)).setup().get();
	}

	/** Hands the finished screen's result back to the caller that opened it. */
	static void returned(Activity caller, Activity screen) {
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
