/*
 * Drives the app under Robolectric as a phone and its user would. main() passes its arguments
 * through a system property to the single JUnit test, which reads the optional --dev, --main or
 * --intent switches, launches the first activity and then plays each step in order. After the
 * launch and after every step, settle() runs the main looper for a second and calls follow() to
 * start what the app asked for and pop finished activities; capture() then writes a numbered text
 * dump and PNG into target/screens. The activity stack, the running services with their start ids,
 * the job bookkeeping and the clock offset are instance state that all steps share. Views are
 * looked up only among the showing windows, topmost first.
 */
package cz.jalmevel.cityguide.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.fourmob.datetimepicker.date.SimpleMonthView;
import com.google.android.material.textfield.TextInputLayout;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.ScreenCoordinate;
import com.sleepbot.datetimepicker.time.RadialTextsView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubdevices.BrowserStandIn;
import stubdevices.CameraStandIn;
import stubdevices.MapsStandIn;
import stubdevices.ShareStandIn;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's driver (./start): runs the app under Robolectric through its real Application, plays the
 * user's steps and writes target/screens/NN.png and NN.txt after each. It touches the app only as a user and the
 * system would: intents, views, back; started activities and services are followed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {stubdevices.GeocoderStandIn.class, stubdevices.ResultReceiverStandIn.class})
public class Start {

	// System property that main() fills with its arguments joined by newlines; run() splits it
	// back on newlines, so an argument must not contain one.
	private static final String ARGS = "start.args";
	private static final File OUT = new File("target/screens");
	// Used only in the unknown-step error message, as the list of accepted step forms.
	private static final String STEPS = "tap:TEXT, tap:#id, type:#id=TEXT, type:@HINT=TEXT, back, wait:N, swipe:TEXT, menu, "
			+ "date:YYYY-MM-DD, time:HH:MM, rate:N, rotate, push:TITLE|ALERT[|GUID], hours:N, restart, tapmap:LAT,LNG, drag:LAT,LNG, location:LAT,LNG";

	// Started activities, topmost at the head: push and peek work on the first element, so
	// stack.stream() in reuse() and follow() walks from the top down.
	private final Deque<Entry> stack = new ArrayDeque<>();
	/** Running services by class, with the last start id each was given. */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	// Counts up from 1 per service class through merge. follow() destroys a service only when its
	// stop id is 0 or equals this latest id, so a stop for an older start leaves the service
	// running.
	private final Map<String, Integer> startIds = new HashMap<>();
	// Numbers the capture files: %02d gives 00, 01 and so on, and grows a digit past 99.
	private int shot = 0;
	/** The phone's job scheduler: its pending jobs by id with the uptime it first held each, their running services. */
	private final Map<Integer, Long> jobsHeld = new HashMap<>();
	private final Map<String, ServiceController<? extends JobService>> jobServices = new HashMap<>();
	/** How far hours: has moved the phone's clock on. */
	private long movedOn = 0;
	// How many of the shown toasts capture() has already written, so each toast appears only in
	// the first dump after it shows.
	private int toasts = 0;
	/** Where the phone is (location:): its providers report that fix again each second, as a phone's GPS does. */
	private String at;
	// Identity set of the permission requests allow() has answered. The shadow keeps returning the
	// last request, so without this set the same request would be answered again in every follow()
	// round.
	private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());

	// One started activity: its controller, the intent it was started with, and the request code
	// its result goes back with (-1 when it was not started for a result).
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	// Runs the test class in this process with JUnitCore, prints each failure's trace to stderr,
	// and exits with 0 only if the run passed.
	public static void main(String[] args) {
		System.setProperty(ARGS, String.join("\n", args));
		Result result = new JUnitCore().run(Start.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		StubServer.start();
		phone();
		// Splitting an empty property gives one empty string, which is removed next, so with no
		// arguments there is just the launch and its capture.
		List<String> args = new ArrayList<>(Arrays.asList(System.getProperty(ARGS, "").split("\n")));
		args.removeIf(String::isEmpty);
		Application app = RuntimeEnvironment.getApplication();
		if (!args.isEmpty() && args.get(0).equals("--dev")) {
			args.remove(0);
			// The developer switch DevPrefs reads (a debug build's developer items: settings' reload buttons, dashboard's menu).
			app.getSharedPreferences("dev_prefs", 0).edit().putBoolean("DEV_MODE", true).commit();
		}
		Intent intent;
		// --main starts MainActivity by class name. --intent takes an action, then an optional
		// data URI (any argument with a colon) or '-' to skip it, then key=value string extras.
		// Otherwise the package's launch intent is used. For example, --intent ACTION - id=5
		// tap:OK gives an intent with extra id=5 and leaves tap:OK as the first step.
		if (!args.isEmpty() && args.get(0).equals("--main")) {
			args.remove(0);
			intent = new Intent().setClassName(app, "cz.jalmevel.cityguide.MainActivity");
		} else if (!args.isEmpty() && args.get(0).equals("--intent")) {
			args.remove(0);
			intent = new Intent(args.remove(0));
			if (!args.isEmpty() && !args.get(0).equals("-") && args.get(0).contains(":")) {
				intent.setData(Uri.parse(args.remove(0)));
			} else if (!args.isEmpty() && args.get(0).equals("-")) {
				args.remove(0);
			}
			// An argument with a colon ends the extras, and so does one without '=', so an extra's
			// value cannot contain a colon.
			while (!args.isEmpty() && args.get(0).contains("=") && !args.get(0).contains(":")) {
				String[] kv = args.remove(0).split("=", 2);
				intent.putExtra(kv[0], kv[1]);
			}
		} else {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		}
		// Old screens are removed so the folder holds only this run's numbered files.
		deleteDir(OUT);
		OUT.mkdirs();
		launch(intent, -1);
		settle(1);
		capture("start");
		// Each step gets a one-second settle before its capture, and the capture is named after
		// the step text.
		for (String step : args) {
			step(step);
			settle(1);
			capture(step);
		}
	}

	private void step(String step) throws Exception {
		// Back first closes the latest showing dialog; only when no dialog is showing does the top
		// activity get onBackPressed.
		if (step.equals("back")) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				d.dismiss();
			} else {
				top().onBackPressed();
			}
		} else if (step.startsWith("wait:")) {
			settle(Integer.parseInt(step.substring(5)));
		} else if (step.startsWith("tap:")) {
			// A shown view with that text wins over a notification. Only when no such view is
			// shown is a notification with that title or text tapped. If none matches either,
			// find() scrolls the lists looking for the view and fails if it never appears.
			if (findShown(step.substring(4)) != null || !tapNotification(step.substring(4))) {
				click(find(step.substring(4)));
			}
		} else if (step.startsWith("type:#") || step.startsWith("type:@")) {
			// substring(5) keeps the # or @, so find() knows whether to match by id or by hint.
			// Everything after the first = is set as the text, even if it contains another =.
			String[] kv = step.substring(5).split("=", 2);
			View v = find(kv[0]);
			((EditText) v).setText(kv[1]);
		} else if (step.startsWith("swipe:")) {
			swipe(find(step.substring(6)));
		} else if (step.equals("menu")) {
			top().openOptionsMenu();
		} else if (step.startsWith("date:")) {
			date(step.substring(5));
		} else if (step.startsWith("time:")) {
			time(step.substring(5));
		} else if (step.startsWith("rate:")) {
			rate(Integer.parseInt(step.substring(5)));
		} else if (step.equals("rotate")) {
			rotate();
		} else if (step.startsWith("push:")) {
			push(step.substring(5));
		} else if (step.startsWith("hours:")) {
			hours(Integer.parseInt(step.substring(6)));
		} else if (step.equals("restart")) {
			restart();
		} else if (step.startsWith("tapmap:")) {
			tapMap(step.substring(7));
		} else if (step.startsWith("drag:")) {
			drag(step.substring(5));
		} else if (step.startsWith("location:")) {
			// The fix is kept in at so settle() reports it again each second.
			at = step.substring(9);
			location(at);
		} else {
			throw new IllegalArgumentException("unknown step " + step + " (" + STEPS + ")");
		}
	}

	// Throws if the stack is empty; follow(), roots() and capture() check isEmpty() before calling
	// it.
	private Activity top() {
		return stack.peek().controller.get();
	}

	/** The shown map: the Mapbox stand-in's MapView or the Google Maps stand-in's panel. */
	private View shownMap() {
		// Windows are searched topmost first, so a map in a dialog wins over one in the activity.
		for (View root : roots()) {
			View map = map(root);
			if (map != null) {
				return map;
			}
		}
		throw new IllegalStateException("no map shown");
	}

	// Depth-first search for the first shown map view. A hidden view ends the search below it,
	// since none of its descendants is shown either. A map view is returned without searching
	// inside it.
	private static View map(View v) {
		if (!v.isShown() || v instanceof MapView || v instanceof MapsStandIn.Panel) {
			return v.isShown() ? v : null;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View map = map(((ViewGroup) v).getChildAt(i));
			if (map != null) {
				return map;
			}
		}
		return null;
	}

	/** The point of the map's view showing LAT,LNG, through the map's projection. */
	private static float[] onMap(View map, String latLng) {
		String[] p = latLng.split(",");
		double lat = Double.parseDouble(p[0]);
		double lng = Double.parseDouble(p[1]);
		if (map instanceof MapsStandIn.Panel) {
			android.graphics.Point at = ((MapsStandIn.Panel) map).toScreen(lat, lng);
			return new float[] {at.x, at.y};
		}
		// Point.fromLngLat takes longitude first, so the order is swapped from the step's LAT,LNG.
		ScreenCoordinate at = ((MapView) map).getMapboxMap().pixelForCoordinate(Point.fromLngLat(lng, lat));
		return new float[] {(float) at.getX(), (float) at.getY()};
	}

	// Sends one motion event whose down time and event time are both now, in the view's own
	// coordinates. The event is recycled after dispatch.
	private static void touch(View v, int action, float[] at) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	// A finger taps the shown map at LAT,LNG: on a marker or feature drawn there, else on the map.
	private void tapMap(String latLng) {
		View map = shownMap();
		float[] at = onMap(map, latLng);
		// A down and an up at the same point, with no move between, read as a tap rather than a
		// drag.
		touch(map, MotionEvent.ACTION_DOWN, at);
		touch(map, MotionEvent.ACTION_UP, at);
	}

	// A finger presses the shown map's draggable marker and drags it to LAT,LNG.
	private void drag(String latLng) {
		View map = shownMap();
		float[] to = onMap(map, latLng);
		float[] from;
		if (map instanceof MapsStandIn.Panel) {
			android.graphics.Point at = ((MapsStandIn.Panel) map).draggable();
			from = at == null ? null : new float[] {at.x, at.y};
		} else {
			ScreenCoordinate at = ((MapView) map).draggable();
			from = at == null ? null : new float[] {(float) at.getX(), (float) at.getY()};
		}
		if (from == null) {
			throw new IllegalStateException("no draggable marker shown");
		}
		touch(map, MotionEvent.ACTION_DOWN, from);
		// Two moves and then an up at the target give the drag a path. For example, from (100,200)
		// to (300,400) the finger passes (200,300).
		touch(map, MotionEvent.ACTION_MOVE, new float[] {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
		touch(map, MotionEvent.ACTION_MOVE, to);
		touch(map, MotionEvent.ACTION_UP, to);
	}

	// The phone is at LAT,LNG: its GPS and network providers report that fix (last known, and to their listeners).
	private static void location(String latLng) {
		String[] p = latLng.split(",");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location fix = new Location(provider);
			fix.setLatitude(Double.parseDouble(p[0]));
			fix.setLongitude(Double.parseDouble(p[1]));
			fix.setAccuracy(5);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(fix);
		}
	}

	/** The phone's activity manager lists the running services (Ion serves a service's requests only while it runs). */
	private void listServices() {
		// Rebuilt from the services map after each change made here (a start, a stop or a
		// restart), so the activity manager's list matches the services this driver runs.
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (ServiceController<? extends Service> sc : services.values()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(sc.get(), sc.get().getClass());
			running.add(info);
		}
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	/** A permission request is answered as a user tapping Allow: granted, and the activity gets its result. */
	private boolean allow(Activity activity) {
		// Returns false when there is no request or the request was already answered. Otherwise it
		// grants every requested permission and reports them all as granted: a new int array is
		// all zeros, which is PERMISSION_GRANTED.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request == null || !answered.add(request)) {
			return false;
		}
		shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
		return true;
	}

	private void launch(Intent intent, int requestCode) throws Exception {
		if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
			// the chooser: the user picks the app that answers the intent it offers
			intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		// Without an explicit component, the package manager resolves the intent. If nothing
		// answers, the top activity is restarted and resumed, since follow() paused and stopped it
		// before calling launch().
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (ri == null) {
				System.out.println("no activity answers " + intent);
				if (!stack.isEmpty()) {
					stack.peek().controller.restart().resume();
				}
				return;
			}
			cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			intent.setComponent(cn);
		}
		Class<?> cls;
		try {
			// A resolved class missing from the test classpath is reported and skipped instead of
			// failing the run.
			cls = Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			System.out.println("not in the build: " + cn.getClassName());
			return;
		}
		// A service is created once per class and then reused. Each start gets the next start id,
		// 1 for the first, so repeated starts deliver onStartCommand again, each with its own
		// intent.
		if (Service.class.isAssignableFrom(cls)) {
			ServiceController<? extends Service> sc = services.get(cls.getName());
			if (sc == null) {
				sc = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
				services.put(cls.getName(), sc);
				listServices();
			}
			int id = startIds.merge(cls.getName(), 1, Integer::sum);
			sc.withIntent(intent).startCommand(0, id);
			return;
		}
		if (reuse(intent, cls)) {
			return;
		}
		System.out.println("-> " + cls.getName());
		// setup() runs create, start, postCreate, resume and visible. The entry is pushed first,
		// so its activity is already the top while it starts.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent);
		stack.push(new Entry(c, intent, requestCode));
		c.setup();
	}

	/**
	 * Starts the intent as the phone's activity manager would where its flags or the activity's launch mode say so:
	 * CLEAR_TASK finishes the whole stack first; singleTask and CLEAR_TOP finish the activities above one of that class,
	 * which then gets the intent as a new one (singleTask, singleTop) or is finished too (CLEAR_TOP alone, a new one
	 * starts); singleTop hands it to that activity on top. True if an activity there took the intent.
	 */
	private boolean reuse(Intent intent, Class<?> cls) throws Exception {
		// The launch mode comes from the package manager's activity info, starting from standard.
		int flags = intent.getFlags();
		int mode = ActivityInfo.LAUNCH_MULTIPLE;
		try {
			mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			// not declared: standard
		}
		// CLEAR_TASK destroys every entry without pausing or stopping it, and returning false lets
		// launch() start a fresh activity on the empty stack.
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!stack.isEmpty()) {
				stack.pop().controller.destroy();
			}
			return false;
		}
		boolean single = mode == ActivityInfo.LAUNCH_SINGLE_TOP || mode == ActivityInfo.LAUNCH_SINGLE_TASK
				|| (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		boolean clear = mode == ActivityInfo.LAUNCH_SINGLE_TASK || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
		// Without clear, only the top entry can match (singleTop). With clear, the topmost entry
		// of that class anywhere on the stack matches, since the stream runs from the top.
		Entry found = stack.stream().filter(e -> e.controller.get().getClass() == cls && (clear || e == stack.peek()))
				.findFirst().orElse(null);
		// A standard launch, even onto an activity of the same class on top, always starts a new
		// instance.
		if (found == null || !single && !clear) {
			return false;
		}
		while (stack.peek() != found) {
			stack.pop().controller.destroy();
		}
		// CLEAR_TOP without single finishes the found activity too, and returning false makes
		// launch() create a new one in its place. For example, a stack A, B, C with CLEAR_TOP for
		// B destroys C and B and starts a new B above A.
		if (!single) {
			stack.pop().controller.destroy();
			return false;
		}
		System.out.println("-> " + cls.getName() + " (new intent)");
		// The kept activity gets onNewIntent and is then restarted and resumed, as it comes back
		// to the front.
		found.controller.newIntent(intent).restart().resume();
		return true;
	}

	/**
	 * Follows what the app started (activities, services), returns from finished activities (a result goes to the
	 * nearest activity below that is not finishing itself) and destroys services that stopped themselves.
	 */
	private void follow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Up to 20 rounds. Each round handles at most one finished activity, one permission
		// request, one started activity and one started service, then idles the looper. It returns
		// early once a round changes nothing, so a longer chain of starts is picked up at the next
		// settle tick.
		for (int round = 0; round < 20; round++) {
			boolean changed = false;
			if (!stack.isEmpty() && top().isFinishing()) {
				Entry done = stack.pop();
				ShadowActivity sa = shadowOf(done.controller.get());
				// The shadow still holds the result code and intent set by setResult, and they are
				// read after destroy.
				done.controller.pause().stop().destroy();
				if (!stack.isEmpty()) {
					// Only entries started for a result (requestCode >= 0) send one back. It goes
					// to the topmost activity that is not finishing, or to the top if every
					// activity is finishing.
					if (done.requestCode >= 0) {
						Activity to = stack.stream().map(e -> (Activity) e.controller.get()).filter(a -> !a.isFinishing())
								.findFirst().orElse(top());
						shadowOf(to).callOnActivityResult(done.requestCode, sa.getResultCode(), sa.getResultIntent());
					}
					stack.peek().controller.restart().resume();
				}
				changed = true;
			}
			if (!stack.isEmpty() && allow(top())) {
				changed = true;
			}
			for (String name : new ArrayList<>(services.keySet())) {
				ShadowService ss = shadowOf(services.get(name).get());
				// A stop id of 0, or one equal to the latest start id, stops the service. An older
				// id leaves it running: after starts 1 and 2, a stop for id 1 is ignored.
				if (ss.isStoppedBySelf() && (ss.getStopSelfId() == 0 || ss.getStopSelfId() == startIds.get(name))) {
					services.remove(name).destroy();
					startIds.remove(name);
					listServices();
				}
			}
			// Activity starts queue up on the application shadow, and one is taken per round.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
				// the system's permission dialog: answered by allow() as a user tapping Allow
				shadowOf(top()).getNextStartedActivityForResult();
				next = null;
				changed = true;
			}
			if (next != null) {
				// The top activity's own record tells whether the start asked for a result. Its
				// request code is used only when that record's intent equals this one by
				// filterEquals; otherwise -1 is used. The top activity is paused and stopped
				// before the new one starts.
				ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
				if (!stack.isEmpty()) {
					stack.peek().controller.pause().stop();
				}
				launch(next, forResult != null && forResult.intent.filterEquals(next) ? forResult.requestCode : -1);
				changed = true;
			}
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				launch(service, -1);
				changed = true;
			}
			if (!changed) {
				return;
			}
			// Idling lets the app react to this round's changes before the next round looks again.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Runs the main looper for the given seconds of app and real time, so background work (imports) finishes too,
	 * following what the app starts meanwhile as a device would.
	 */
	private void settle(int seconds) throws Exception {
		// The first pass idles for no time and sleeps 50 ms. Each of the next seconds*4 passes
		// moves the looper clock 250 ms and sleeps 250 ms of real time, so background threads
		// progress too. settle(1) thus makes 5 passes and reports the location at passes 0 and 4.
		for (int i = 0; i <= seconds * 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 0 : 250));
			Thread.sleep(i == 0 ? 50 : 250);
			if (at != null && i % 4 == 0) {
				location(at);
			}
			follow();
		}
		// A final idle runs whatever the last follow() posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The showing windows, topmost first: a popup (dropdown, popup menu), a dialog, the activity. */
	private List<View> roots() {
		// Only the latest popup and the latest dialog are considered; an earlier one still showing
		// is not listed.
		List<View> roots = new ArrayList<>();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (p != null && p.isShowing()) {
			roots.add(p.getContentView().getRootView());
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			roots.add(d.getWindow().getDecorView());
		}
		if (!stack.isEmpty()) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots;
	}

	// The view shown with that text or id; the screen's lists scroll on (down, then back up) until one shows it, as a finger would.
	private View find(String what) {
		// Each pass scrolls every shown scrollable view by half its height, starting downward.
		// When nothing can scroll down any more, the direction switches to up once. The search
		// fails when nothing can scroll in the current direction or after 100 scrolls. For
		// example, a target above the visible part of a list already at its end is found by the
		// upward passes.
		int down = 1;
		for (int scrolls = 0; ; scrolls++) {
			View v = findShown(what);
			if (v != null) {
				return v;
			}
			List<View> scrollable = new ArrayList<>();
			for (View root : roots()) {
				scrollables(root, down, scrollable);
			}
			if (scrollable.isEmpty() && down == 1) {
				down = -1;
				continue;
			}
			if (scrollable.isEmpty() || scrolls == 100) {
				throw new IllegalStateException("nothing shown matches " + what);
			}
			// scrollListBy moves a list through its adapter's rows, while scrollBy on a list would
			// only offset its drawn content.
			for (View s : scrollable) {
				if (s instanceof AbsListView) {
					((AbsListView) s).scrollListBy(down * s.getHeight() / 2);
				} else {
					s.scrollBy(0, down * s.getHeight() / 2);
				}
			}
			// Idling lets the lists lay out their new rows before the next search.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// Collects every shown view that can still scroll in that direction, both outer and nested, so
	// all of them move together.
	private static void scrollables(View v, int direction, List<View> out) {
		if (v.isShown() && v.canScrollVertically(direction)) {
			out.add(v);
		}
		if (v.isShown() && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				scrollables(((ViewGroup) v).getChildAt(i), direction, out);
			}
		}
	}

	// For #id, the name is looked up as an id in the app's package, in cz.jalmevel.cityguide and
	// in android. A name found in none of them leaves the list empty, so nothing matches.
	private View findShown(String what) {
		Application app = RuntimeEnvironment.getApplication();
		List<Integer> ids = new ArrayList<>();
		for (String pkg : new String[] {app.getPackageName(), "cz.jalmevel.cityguide", "android"}) {
			int id = what.startsWith("#") ? app.getResources().getIdentifier(what.substring(1), "id", pkg) : 0;
			if (id != 0) {
				ids.add(id);
			}
		}
		// The first window with a hit wins, so a match in a dialog hides one behind it. Within a
		// window, the first hit in depth-first order is taken.
		for (View root : roots()) {
			List<View> hits = new ArrayList<>();
			collect(root, what, ids, hits);
			if (!hits.isEmpty()) {
				return hits.get(0);
			}
		}
		return null;
	}

	// A shown view by id (#id), hint (@hint, also a TextInputLayout's, giving its field) or text/content description.
	private static void collect(View v, String text, List<Integer> ids, List<View> hits) {
		if (!v.isShown()) {
			return;
		}
		// A TextView gives its hint for @ and its text otherwise. A TextInputLayout gives its hint
		// only for @. Any other view can match only by its content description.
		CharSequence shown = v instanceof TextView ? text.startsWith("@") ? ((TextView) v).getHint() : ((TextView) v).getText()
				: v instanceof TextInputLayout && text.startsWith("@") ? ((TextInputLayout) v).getHint() : null;
		// Shown texts are trimmed before comparing, while the content description is compared with
		// the whole step text, including any @.
		if (text.startsWith("#") ? v.getId() != View.NO_ID && ids.contains(v.getId())
				: shown != null && shown.toString().trim().equals(text.startsWith("@") ? text.substring(1) : text)
				|| text.equals(String.valueOf(v.getContentDescription()))) {
			// A TextInputLayout hit yields its EditText, so type:@HINT sets the field's text.
			hits.add(v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), text, ids, hits);
			}
		}
	}

	/** Swipes the view's row toward the end, as a finger across the screen. */
	private static void swipe(View v) {
		// Ten points across the window, from 5% to 95% of its width, at the row's vertical centre.
		// For a 720-pixel-wide window, x runs 36, 108, and so on up to 684.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		int w = v.getRootView().getWidth();
		float[][] path = new float[10][];
		for (int i = 0; i < path.length; i++) {
			path[i] = new float[] {w * (0.05f + 0.1f * i), at[1] + v.getHeight() / 2f};
		}
		touch(v.getRootView(), path);
	}

	/** A finger down at the path's first point, moving along it and up at its last (window coordinates). */
	private static void touch(View root, float[]... path) {
		// All events share one down time, and each later point comes 20 ms after the one before,
		// so a ten-point path spans 180 ms. The first event is DOWN, the last is UP and the ones
		// between are MOVE; a two-point path is a tap.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < path.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, path[i][0], path[i][1], 0);
			root.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap at the point of the view (its own coordinates). */
	private static void tapAt(View v, float x, float y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Adds the view's window location to convert its own coordinates into the window
		// coordinates the root expects.
		touch(v.getRootView(), new float[] {at[0] + x, at[1] + y}, new float[] {at[0] + x, at[1] + y});
	}

	/** The texts the view draws itself (canvas-drawn pickers), each with where it is drawn: {text, x, y}. */
	private static List<Object[]> drawn(View v) {
		List<Object[]> out = new ArrayList<>();
		// Draws the view onto a throwaway bitmap, at least 1x1 so that a zero-sized view still
		// draws, whose canvas records each drawText call. The y is raised a third of the text size
		// from the baseline toward the glyphs' middle, so a tap there lands on the text.
		v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				out.add(new Object[] {text, x, y - paint.getTextSize() / 3});
			}
		});
		return out;
	}

	private static void shown(View v, Class<?> type, List<View> out) {
		// A fully transparent view is skipped, but its children are still searched.
		if (v.isShown() && v.getAlpha() > 0 && type.isInstance(v)) {
			out.add(v);
		}
		if (v.isShown() && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				shown(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	private List<View> shown(Class<?> type) {
		List<View> out = new ArrayList<>();
		for (View root : roots()) {
			shown(root, type, out);
		}
		return out;
	}

	private View first(Class<?> type) {
		List<View> shown = shown(type);
		if (shown.isEmpty()) {
			throw new IllegalStateException("no " + type.getSimpleName() + " shown");
		}
		return shown.get(0);
	}

	/**
	 * Picks the day in the showing date picker: the platform's is set as its calendar's tap would; in the
	 * canvas-drawn one the month list is scrolled to the month and its drawn day tapped.
	 */
	private void date(String ymd) {
		String[] p = ymd.split("-");
		// The month is 1-based in the step and 0-based for the pickers, so 03 becomes 2.
		int year = Integer.parseInt(p[0]), month = Integer.parseInt(p[1]) - 1, day = Integer.parseInt(p[2]);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof android.app.DatePickerDialog && d.isShowing()) {
			((android.app.DatePickerDialog) d).getDatePicker().updateDate(year, month, day);
			return;
		}
		DatePickerDialog picker = null;
		for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
			// The last visible DatePickerDialog fragment is the one kept.
			picker = f instanceof DatePickerDialog && f.isVisible() ? (DatePickerDialog) f : picker;
		}
		AbsListView months = (AbsListView) first(SimpleMonthView.class).getParent();
		// Month rows count from January of the picker's minimum year, so March of the year after
		// it is row 12 + 2 = 14.
		int position = (year - picker.getMinYear()) * 12 + month;
		for (int scrolls = 0; scrolls < 1000; scrolls++) {
			int firstShown = months.getFirstVisiblePosition();
			// Once the month's row is laid out, its drawn day is tapped if that text's y lies
			// inside the list; otherwise the list scrolls so the day moves toward the middle. A
			// row off screen is approached half a list height per pass, for at most 1000 passes.
			if (position >= firstShown && position < firstShown + months.getChildCount()) {
				View monthView = months.getChildAt(position - firstShown);
				for (Object[] t : drawn(monthView)) {
					float y = monthView.getTop() + (Float) t[2];
					if (t[0].equals(String.valueOf(day)) && y > 0 && y < months.getHeight()) {
						tapAt(monthView, (Float) t[1], (Float) t[2]);
						return;
					} else if (t[0].equals(String.valueOf(day))) {
						months.scrollListBy((int) y - months.getHeight() / 2);
					}
				}
			} else {
				months.scrollListBy(position < firstShown ? -months.getHeight() / 2 : months.getHeight() / 2);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new IllegalStateException("no day " + ymd + " in the picker");
	}

	/** Picks the time in the showing time picker: the platform's is set; on the drawn clock the hour, then the minute is tapped. */
	private void time(String hm) {
		int hour = Integer.parseInt(hm.split(":")[0]), minute = Integer.parseInt(hm.split(":")[1]);
		List<View> platform = shown(TimePicker.class);
		if (!platform.isEmpty()) {
			((TimePicker) platform.get(0)).setHour(hour);
			((TimePicker) platform.get(0)).setMinute(minute);
			return;
		}
		// The hour is picked first and then the minute. The shown clock is looked up again for
		// each one, and each tap is followed by a second of looper time for the picker to update.
		for (int value : new int[] {hour, minute}) {
			View clock = first(RadialTextsView.class);
			Object[] hit = null;
			for (Object[] t : drawn(clock)) {
				// The last drawn text equal to the value wins; every text drawn on the clock is
				// parsed as an integer.
				hit = Integer.parseInt((String) t[0]) == value ? t : hit;
			}
			if (hit == null) {
				throw new IllegalStateException("no " + value + " drawn on the clock");
			}
			// a pixel beside the text's centre: no finger is exactly on the clock's axis, where the picker reads no angle
			tapAt(clock, (Float) hit[1] + 1, (Float) hit[2]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** Sets the showing rating bar's stars with a tap on the n-th star. */
	private void rate(int stars) {
		RatingBar bar = (RatingBar) first(RatingBar.class);
		// Each star gets an equal share of the width inside the padding, and the tap lands in the
		// middle of the n-th star. With 5 stars over 500 pixels, rate:3 taps 250 pixels in from
		// the left padding.
		float starWidth = (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / (float) bar.getNumStars();
		tapAt(bar, bar.getPaddingLeft() + starWidth * (stars - 0.5f), bar.getHeight() / 2f);
	}

	/** Turns the phone: the configuration's orientation changes, recreating the activity unless it handles that itself. */
	private void rotate() {
		boolean land = top().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// The + qualifier keeps w360dp-h640dp-xhdpi and flips only between port and land. The new
		// configuration goes only to the top activity.
		RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
		stack.peek().controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration()).visible();
	}

	/**
	 * Clicks the view, or the nearest clickable view around it, or the list row holding it; else the clickable
	 * view drawn under its centre (e.g. a tile's button beneath its label).
	 */
	private static void click(View v) {
		// Walks up from the view and clicks the first clickable ancestor. Reaching a list row (a
		// child of an AdapterView that is not a spinner) clicks that list item instead.
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.isClickable()) {
				c.performClick();
				return;
			}
			if (c.getParent() instanceof AdapterView && !(c.getParent() instanceof AbsSpinner)) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		// If nothing on the way up takes the click, the view is brought on screen and the topmost
		// clickable view under its centre is clicked, falling back to the view itself.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		View hit = hit(v.getRootView(), at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
		(hit != null ? hit : v).performClick();
	}

	// Children are tried last first, since later children draw on top. A point outside the view,
	// or a hidden view, gives null, and so does a non-clickable view with no clickable child under
	// the point.
	private static View hit(View v, int x, int y) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		if (!v.isShown() || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View h = hit(g.getChildAt(i), x, y);
				if (h != null) {
					return h;
				}
			}
		}
		return v.isClickable() ? v : null;
	}

	private void capture(String step) throws Exception {
		// The text dump starts with the step and the top activity. Then come the new toasts, each
		// window's texts in reading order (by y, then x) with the map's shown items, and finally
		// every active notification's title and text.
		String name = String.format("%02d", shot++);
		List<View> roots = roots();
		try (PrintWriter w = new PrintWriter(new File(OUT, name + ".txt"), "UTF-8")) {
			w.println("# " + step + (stack.isEmpty() ? "" : " @ " + top().getClass().getName()));
			List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
			for (; toasts < shown.size(); toasts++) {
				// The toast's text is read by reflection from its shadow's field named text.
				w.println("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
			}
			for (View root : roots) {
				List<Object[]> texts = new ArrayList<>();
				texts(root, texts);
				texts.sort((a, b) -> (Integer) a[0] != (int) (Integer) b[0] ? (Integer) a[0] - (Integer) b[0] : (Integer) a[1] - (Integer) b[1]);
				for (Object[] t : texts) {
					w.println(t[2]);
				}
				View map = map(root);
				for (String item : map instanceof MapView ? ((MapView) map).shown()
						: map instanceof MapsStandIn.Panel ? ((MapsStandIn.Panel) map).shown() : new ArrayList<String>()) {
					w.println("map: " + item);
				}
			}
			for (StatusBarNotification n : notifications().getActiveNotifications()) {
				for (String extra : new String[] {Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
					if (n.getNotification().extras.getCharSequence(extra) != null) {
						w.println("notification: " + n.getNotification().extras.getCharSequence(extra));
					}
				}
			}
		}
		// With no window showing, only the text dump is written.
		if (roots.isEmpty()) {
			return;
		}
		// The activity window is drawn on white. The topmost popup or dialog is drawn over it on a
		// half-black scrim, centred on the screen rather than at its own position. With both a
		// popup and a dialog showing, only the popup is drawn over the activity.
		View root = roots.get(roots.size() - 1);
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		if (roots.size() > 1) {
			View dialog = roots.get(0);
			int[] at = new int[2];
			dialog.getLocationOnScreen(at);
			canvas.drawColor(0x80000000);
			canvas.translate(Math.max(0, (root.getWidth() - dialog.getWidth()) / 2), Math.max(0, (root.getHeight() - dialog.getHeight()) / 2));
			dialog.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(name + " " + step);
	}

	/** The phone's answers: online with internet, alarms and work that run when due, a browser and an app taking shares. */
	private static void phone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
		shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		// The active network gets the internet capability, so code checking
		// NET_CAPABILITY_INTERNET sees the phone as online.
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
		// With auto-schedule on, Robolectric runs alarms when the looper's clock reaches them.
		ShadowAlarmManager.setAutoSchedule(true);
		// the app runs in its default process, named as its package (WorkManager runs work only there)
		app.getApplicationInfo().processName = app.getPackageName();
		IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
		browser.addCategory(Intent.CATEGORY_DEFAULT);
		browser.addCategory(Intent.CATEGORY_BROWSABLE);
		browser.addDataScheme("http");
		browser.addDataScheme("https");
		// Each install registers a component in the stubdevices package with its filter, so
		// resolveActivity() in launch() finds an answer for browser, share, camera and gallery
		// intents. The camera class also answers both gallery actions.
		install(BrowserStandIn.class, browser);
		IntentFilter share = new IntentFilter(Intent.ACTION_SEND, "text/*");
		share.addCategory(Intent.CATEGORY_DEFAULT);
		install(ShareStandIn.class, share);
		IntentFilter camera = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.addCategory(Intent.CATEGORY_DEFAULT);
		install(CameraStandIn.class, camera);
		for (String action : new String[] {Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK}) {
			IntentFilter gallery = new IntentFilter(action, "image/*");
			gallery.addCategory(Intent.CATEGORY_DEFAULT);
			gallery.addCategory(Intent.CATEGORY_OPENABLE);
			install(CameraStandIn.class, gallery);
		}
		CameraStandIn.pickerFiles(app);
	}

	private static void install(Class<? extends Activity> cls, IntentFilter filter) {
		// addActivityIfNotPresent lets the same class be installed again with another filter.
		ComponentName cn = new ComponentName("stubdevices", cls.getName());
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(cn);
		pm.addIntentFilterForActivity(cn, filter);
	}

	/** A push as the push service's notification tap delivers it: the com.parse.Data JSON of TITLE|ALERT[|GUID]. */
	private static void push(String spec) throws Exception {
		// The split makes at most three parts, so only the GUID may contain |. For example, A|B
		// sets title A and alert B with no guid.
		String[] p = spec.split("\\|", 3);
		JSONObject data = new JSONObject().put("title", p[0]);
		if (p.length > 1) {
			data.put("alert", p[1]);
		}
		if (p.length > 2) {
			data.put("guid", p[2]);
		}
		Application app = RuntimeEnvironment.getApplication();
		// The start is queued on the application's shadow, and follow() then launches it.
		app.startActivity(new Intent().setClassName(app, "cz.jalmevel.cityguide.PushNotificationActivity")
				.putExtra("com.parse.Data", data.toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Moves the phone's clock on by hours, a minute at a time: the alarms, handler tasks and scheduled jobs that fall
	 * due run (a job once its minimum latency has passed since the phone first held it: WorkManager's delayed work).
	 * The JVM's wall clock is not moved: the app's own dates stay today's. The phone's wall clock (the JVM's, moved on by
	 * these hours) fires the RTC alarms it reaches, which Robolectric would time by the elapsed realtime.
	 */
	private void hours(int hours) throws Exception {
		JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Each minute advances the system clock, idles the looper, fires the RTC alarms due by the
		// JVM time plus movedOn, runs the jobs whose latency has passed and follows what they
		// started. hours:2 makes 120 such passes.
		for (int minute = 0; minute < hours * 60; minute++) {
			ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
			movedOn += 60_000;
			shadowOf(Looper.getMainLooper()).idle();
			// The alarm list is copied so firing an alarm can change the scheduled list while it
			// is walked.
			for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(shadowOf(alarms).getScheduledAlarms())) {
				if ((alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP)
						&& alarm.triggerAtTime <= System.currentTimeMillis() + movedOn) {
					shadowOf(alarms).fireAlarm(alarm);
				}
			}
			for (JobInfo job : scheduler.getAllPendingJobs()) {
				// A job first seen at some minute with 15 minutes of latency runs 15 minutes
				// later. It is cancelled first, so getAllPendingJobs no longer lists it, and its
				// held time is dropped.
				long held = jobsHeld.computeIfAbsent(job.getId(), id -> SystemClock.elapsedRealtime());
				if (SystemClock.elapsedRealtime() - held >= job.getMinLatencyMillis()) {
					jobsHeld.remove(job.getId());
					scheduler.cancel(job.getId());
					runJob(job);
				}
			}
			follow();
		}
	}

	/**
	 * Restarts the phone as far as the app can see: its screens and services end, the alarms and notifications are gone
	 * (a phone forgets them) and the receivers the manifest registers for BOOT_COMPLETED get it.
	 */
	private void restart() {
		// With the stack left empty, the next capture writes only its text dump unless a boot
		// receiver starts an activity.
		while (!stack.isEmpty()) {
			stack.pop().controller.pause().stop().destroy();
		}
		for (String name : new ArrayList<>(services.keySet())) {
			services.remove(name).destroy();
			startIds.remove(name);
		}
		listServices();
		Application app = RuntimeEnvironment.getApplication();
		((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancelAll();
		notifications().cancelAll();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
	}

	/** Runs the job in its job service, as the phone's job scheduler does; the service stays for its later jobs. */
	private void runJob(JobInfo job) throws Exception {
		String name = job.getService().getClassName();
		ServiceController<? extends JobService> sc = jobServices.get(name);
		if (sc == null) {
			sc = Robolectric.buildService(Class.forName(name).asSubclass(JobService.class)).create();
			jobServices.put(name, sc);
		}
		// The JobParameters carry the job's id, extras and transient extras; all other fields are
		// null, 0 or false.
		sc.get().onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0,
				false, false, false, null, null, null));
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Taps the posted notification with that title or text: its content intent is sent, an auto-cancel one goes. */
	private static boolean tapNotification(String text) throws Exception {
		// Matches the exact title or text of an active notification and acts on the first match
		// only. Sending its content intent starts what it holds, which settle() then follows.
		for (StatusBarNotification n : notifications().getActiveNotifications()) {
			Notification shown = n.getNotification();
			if (text.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)))
					|| text.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				if (shown.contentIntent != null) {
					shown.contentIntent.send();
				}
				if ((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
					notifications().cancel(n.getTag(), n.getId());
				}
				return true;
			}
		}
		return false;
	}

	// Records each shown TextView's trimmed, non-empty text with its screen y and x, which
	// capture() sorts by. Hidden subtrees are skipped.
	private static void texts(View v, List<Object[]> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (!t.isEmpty()) {
				int[] at = new int[2];
				v.getLocationOnScreen(at);
				out.add(new Object[] {at[1], at[0], t});
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), out);
			}
		}
	}

	// Deletes depth-first, because a directory must be empty before it can be deleted. listFiles
	// gives null for a plain file or a missing path, and either one is then just tried with
	// delete.
	private static void deleteDir(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteDir(c);
			}
		}
		f.delete();
	}
}
