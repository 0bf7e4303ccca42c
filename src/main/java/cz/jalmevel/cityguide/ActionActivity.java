package cz.jalmevel.cityguide;

import android.app.Activity;
import android.content.Intent;

import cz.jalmevel.action.ActionResultHandler;
import cz.jalmevel.action.ActionService;
import cz.jalmevel.cityguide.action.ImportAction;
import cz.jalmevel.cityguide.action.ImportActionInterceptor;
import cz.jalmevel.util.B;

import org.taltevik.Parameters;

public class ActionActivity extends cz.jalmevel.ActionActivity {

	@Override
	public void launchActionService() {
		// Both extras are read here from the intent built by show.
		String url = B.getString(getIntent(), "url");
		Parameters params = (Parameters) B.getSerializable(getIntent(), "params");
		ActionService.execute(new ImportAction(new ImportActionInterceptor(), true, params, url));
	}
	
	public static void show(Activity activity, String url) {
		// Every overload without an explicit request code uses 55446, so results from these
		// launches share one code.
		show(activity, 55446, url, null, null);
	}

	public static void show(Activity activity, String url, ActionResultHandler resultHandler) {
		show(activity, 55446, url, null, resultHandler);
	}

	public static void show(Activity activity, String url, Parameters params) {
		show(activity, 55446, url, params);
	}

	public static void show(Activity activity, String url, Parameters params, ActionResultHandler resultHandler) {
		show(activity, 55446, url, params, resultHandler);
	}
	
	public static void show(Activity activity, int rc, String url, Parameters params) {
		show(activity, rc, url, params, null);
	}
	
	//TODO: predelat na INTENT
	public static void show(Activity activity, int rc, String url, Parameters params, ActionResultHandler resultHandler) {
		Intent i = new Intent(activity, ActionActivity.class);
		i.putExtra("url", url);
		i.putExtra("params", params);
		// The result handler is passed as an intent extra, so it must be serializable or
		// parcelable.
		i.putExtra("resultHandler", resultHandler);
		activity.startActivityForResult(i, rc);
		// A fade-in replaces the default animation of the newly opened screen; 0 leaves the
		// closing screen unanimated.
		activity.overridePendingTransition(R.anim.anim_fadein, 0);
	}

}
