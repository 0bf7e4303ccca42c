package cz.jalmevel.cityguide.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's driver (./start): runs the app under Robolectric through its real Application, plays the
 * user's steps and writes target/screens/NN.png and NN.txt after each. It touches the app only as a user and the
 * system would: intents, views, back; started activities and services are followed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	private static final String ARGS = "start.args";
	private static final File OUT = new File("target/screens");

	private final Deque<Entry> stack = new ArrayDeque<>();
	/** Running services by class, with the last start id each was given. */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<String, Integer> startIds = new HashMap<>();
	private int shot = 0;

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
		List<String> args = new ArrayList<>(Arrays.asList(System.getProperty(ARGS, "").split("\n")));
		args.removeIf(String::isEmpty);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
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
			while (!args.isEmpty() && args.get(0).contains("=") && !args.get(0).contains(":")) {
				String[] kv = args.remove(0).split("=", 2);
				intent.putExtra(kv[0], kv[1]);
			}
		} else {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		}
		deleteDir(OUT);
		OUT.mkdirs();
		launch(intent, -1);
		settle(1);
		capture("start");
		for (String step : args) {
			step(step);
			settle(1);
			capture(step);
		}
	}

	private void step(String step) throws Exception {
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
			View v = find(step.substring(4));
			click(v);
		} else if (step.startsWith("type:#") || step.startsWith("type:@")) {
			String[] kv = step.substring(5).split("=", 2);
			View v = find(kv[0]);
			((EditText) v).setText(kv[1]);
		} else {
			throw new IllegalArgumentException("unknown step " + step + " (tap:TEXT, tap:#id, type:#id=TEXT, type:@HINT=TEXT, back, wait:N)");
		}
	}

	private Activity top() {
		return stack.peek().controller.get();
	}

	private void launch(Intent intent, int requestCode) throws Exception {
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
			cls = Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			System.out.println("not in the build: " + cn.getClassName());
			return;
		}
		if (Service.class.isAssignableFrom(cls)) {
			ServiceController<? extends Service> sc = services.get(cls.getName());
			if (sc == null) {
				sc = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
				services.put(cls.getName(), sc);
			}
			int id = startIds.merge(cls.getName(), 1, Integer::sum);
			sc.withIntent(intent).startCommand(0, id);
			return;
		}
		System.out.println("-> " + cls.getName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent);
		stack.push(new Entry(c, intent, requestCode));
		c.setup();
	}

	/**
	 * Follows what the app started (activities, services), returns from finished activities (a result goes to the
	 * nearest activity below that is not finishing itself) and destroys services that stopped themselves.
	 */
	private void follow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (int round = 0; round < 20; round++) {
			boolean changed = false;
			if (!stack.isEmpty() && top().isFinishing()) {
				Entry done = stack.pop();
				ShadowActivity sa = shadowOf(done.controller.get());
				done.controller.pause().stop().destroy();
				if (!stack.isEmpty()) {
					if (done.requestCode >= 0) {
						Activity to = stack.stream().map(e -> (Activity) e.controller.get()).filter(a -> !a.isFinishing())
								.findFirst().orElse(top());
						shadowOf(to).callOnActivityResult(done.requestCode, sa.getResultCode(), sa.getResultIntent());
					}
					stack.peek().controller.restart().resume();
				}
				changed = true;
			}
			for (String name : new ArrayList<>(services.keySet())) {
				ShadowService ss = shadowOf(services.get(name).get());
				if (ss.isStoppedBySelf() && (ss.getStopSelfId() == 0 || ss.getStopSelfId() == startIds.get(name))) {
					services.remove(name).destroy();
					startIds.remove(name);
				}
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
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
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Runs the main looper for the given seconds of app and real time, so background work (imports) finishes too,
	 * following what the app starts meanwhile as a device would.
	 */
	private void settle(int seconds) throws Exception {
		for (int i = 0; i <= seconds * 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 0 : 250));
			Thread.sleep(i == 0 ? 50 : 250);
			follow();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			roots.add(d.getWindow().getDecorView());
		}
		if (!stack.isEmpty()) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots;
	}

	// The view shown with that text or id; the screen's lists scroll on until one shows it, as a finger would.
	private View find(String what) {
		for (int scrolls = 0; ; scrolls++) {
			View v = findShown(what);
			if (v != null) {
				return v;
			}
			List<View> scrollable = new ArrayList<>();
			for (View root : roots()) {
				scrollables(root, scrollable);
			}
			if (scrollable.isEmpty() || scrolls == 50) {
				throw new IllegalStateException("nothing shown matches " + what);
			}
			for (View s : scrollable) {
				s.scrollBy(0, s.getHeight() / 2);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void scrollables(View v, List<View> out) {
		if (v.isShown() && v.canScrollVertically(1)) {
			out.add(v);
		}
		if (v.isShown() && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				scrollables(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private View findShown(String what) {
		Application app = RuntimeEnvironment.getApplication();
		for (View root : roots()) {
			if (what.startsWith("#")) {
				for (String pkg : new String[] {app.getPackageName(), "cz.jalmevel.cityguide", "android"}) {
					int id = app.getResources().getIdentifier(what.substring(1), "id", pkg);
					View v = id == 0 ? null : root.findViewById(id);
					if (v != null && v.isShown()) {
						return v;
					}
				}
			} else {
				List<View> hits = new ArrayList<>();
				collect(root, what, hits);
				if (!hits.isEmpty()) {
					return hits.get(0);
				}
			}
		}
		return null;
	}

	private static void collect(View v, String text, List<View> hits) {
		if (!v.isShown()) {
			return;
		}
		CharSequence shown = v instanceof TextView ? text.startsWith("@") ? ((TextView) v).getHint() : ((TextView) v).getText() : null;
		if (shown != null && shown.toString().trim().equals(text.startsWith("@") ? text.substring(1) : text)
				|| text.equals(String.valueOf(v.getContentDescription()))) {
			hits.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), text, hits);
			}
		}
	}

	/**
	 * Clicks the view, or the nearest clickable view around it, or the list row holding it; else the clickable
	 * view drawn under its centre (e.g. a tile's button beneath its label).
	 */
	private static void click(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.isClickable()) {
				c.performClick();
				return;
			}
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				return;
			}
		}
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		View hit = hit(v.getRootView(), at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
		(hit != null ? hit : v).performClick();
	}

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
		String name = String.format("%02d", shot++);
		List<View> roots = roots();
		try (PrintWriter w = new PrintWriter(new File(OUT, name + ".txt"), "UTF-8")) {
			w.println("# " + step + (stack.isEmpty() ? "" : " @ " + top().getClass().getName()));
			for (View root : roots) {
				List<Object[]> texts = new ArrayList<>();
				texts(root, texts);
				texts.sort((a, b) -> (Integer) a[0] != (int) (Integer) b[0] ? (Integer) a[0] - (Integer) b[0] : (Integer) a[1] - (Integer) b[1]);
				for (Object[] t : texts) {
					w.println(t[2]);
				}
			}
		}
		if (roots.isEmpty()) {
			return;
		}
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
