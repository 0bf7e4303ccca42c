/*
 * Runs one action on a progress screen. Subclasses start the work in launchActionService, and the
 * activity listens to ActionService until the first event other than HALTING arrives. That event
 * becomes a result string. A failure shows a toast unless the intent's ActionResultHandler
 * replaces or suppresses it, and the string goes back through setResult. Callers read it with the
 * static onActionResult overloads, which map a missing result to SUCCESS or INTERRUPTED.
 */
package cz.jalmevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cz.jalmevel.action.ActionEvent;
import cz.jalmevel.action.ActionListener;
import cz.jalmevel.action.ActionResult;
import cz.jalmevel.action.ActionResultHandler;
import cz.jalmevel.action.ActionService;
import cz.jalmevel.utils.R;

import org.taltevik.ImporterException;

/**
 * Progress screen for one action: starts it, waits for its event, reports a failure unless the caller
 * handles it, and returns the result to the caller.
 */
public abstract class ActionActivity extends Activity implements ActionListener {

	/**
	 * The request code that the three-argument onActionResult checks against.
	 */
	private static final int DEFAULT_REQUEST_CODE = 55446;

	public abstract void launchActionService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action);
		// Registered before launching, so an event raised as soon as the action starts still
		// reaches this screen.
		ActionService.addListener(this);
		// Only on first creation: a screen recreated after rotation registers again and keeps
		// waiting instead of starting a second run.
		if (savedInstanceState == null) {
			launchActionService();
		}
	}

	@Override
	protected void onDestroy() {
		ActionService.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onActionEvent(ActionEvent event) {
		if (event == ActionEvent.HALTING || isFinishing()) return;
		// E.g. a failure carrying an IOException yields DOWNLOADING_ERROR, and type 1 yields
		// SUCCESS.
		String result = event.type == 1 ? "SUCCESS" : event.exception instanceof ImporterException
				? ((ImporterException) event.exception).getReason().name() : "DOWNLOADING_ERROR";
		ActionResultHandler handler = (ActionResultHandler) getIntent().getSerializableExtra("resultHandler");
		if (event.type != 1) {
			String defaultMessage = getString(R.string.action_failed);
			String message = handler != null ? handler.getMessage(this, result, defaultMessage) : defaultMessage;
			if (message != null) Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		setResult(RESULT_OK, new Intent().putExtra("result", result));
		finish();
	}

	/** @return the result of an action screen opened with requestCode, or null for another request */
	public static ActionResult onActionResult(int expectedRequestCode, int requestCode, int resultCode, Intent data) {
		if (requestCode != expectedRequestCode) return null;
		if (data != null && data.hasExtra("result")) return new ActionResult(data.getStringExtra("result"));
		// E.g. pressing back gives RESULT_CANCELED with no data, so the result is INTERRUPTED.
		return new ActionResult(resultCode == RESULT_OK ? "SUCCESS" : "INTERRUPTED");
	}

	public static ActionResult onActionResult(int requestCode, int resultCode, Intent data) {
		return onActionResult(DEFAULT_REQUEST_CODE, requestCode, resultCode, data);
	}
}
