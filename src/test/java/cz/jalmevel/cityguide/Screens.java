/*
 * Helpers that the screen tests call between building an activity and asserting on it.
 * importSampleContent fills the database before each test through the real update path. await and
 * settle pump the Robolectric main looper while background work runs on real threads. rows
 * flattens a ListView into strings with the help of texts. runAction and started read what an
 * activity launched, so they consume Robolectric's recorded intents in order.
 */
package cz.jalmevel.cityguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cz.jalmevel.cityguide.action.ContentImportTest;
import stubserver.StubServer;

/** What the activity-generation tests share: the sample content, waiting for loads, reading rows. */
final class Screens {

	/** The server stand-in's full export, imported as the dashboard's first update does. */
	static void importSampleContent() throws Exception {
		// The server must be running before the import fetches the configured content URL.
		StubServer.start();
		ContentImportTest.update(RuntimeEnvironment.getApplication().getString(R.string.content_output_url));
	}

	/**
	 * Polls up to 200 times at 20 ms, about four seconds, then returns silently; the caller's own
	 * assertion then reports the failure.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A final idle runs tasks posted by the step that made done true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a started load or a posted change finish. */
	static void settle() throws InterruptedException {
		// A fixed wait of 15 rounds, about 300 ms, for changes that have no condition to poll.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The texts of the list's rows, top to bottom (each row's texts joined by " | "). */
	static List<String> rows(Activity a) {
		ListView list = a.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<>();
			// Passing null as convertView makes the adapter inflate a fresh row, so rows that are
			// not on screen are read too.
			texts(list.getAdapter().getView(i, null, list), texts);
			// Rows without any visible text are left out, so they do not count as rows.
			if (!texts.isEmpty()) rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	static void texts(View v, List<String> out) {
		// A hidden view hides its whole subtree, so none of its texts are collected.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Runs the progress screen the activity started for a server call and hands its result back. */
	static void runAction(Activity from) throws InterruptedException {
		// The request that from started for ActionActivity carries the intent that builds the
		// progress screen.
		ShadowActivity.IntentForResult asked = FormSteps.request(from, ActionActivity.class);
		ActivityController<ActionActivity> screen = Robolectric.buildActivity(ActionActivity.class, asked.intent).setup();
		ContentImportTest.runActionService(() -> screen.get().isFinishing());
		ShadowActivity done = shadowOf(screen.get());
		// Hands back the request code, result code and intent, so the calling activity's
		// onActivityResult runs as it would on a real return.
		shadowOf(from).callOnActivityResult(asked.requestCode, done.getResultCode(), done.getResultIntent());
	}

	/** The class names of the activities started from this one, in order (Robolectric hands the latest first). */
	static List<String> started(Activity a) {
		List<String> names = new ArrayList<>();
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
			// Explicit intents give the class name, and implicit ones give action and data
			// instead; inserting at index 0 reverses Robolectric's latest-first order.
			names.add(0, i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString());
		}
		return names;
	}
}
