// Stand-in for the Google Maps renderer (Play services' maps module, which cannot run here): play-services-maps asks
// com.google.android.gms.maps.internal.zzbz for its module's creator; this Robolectric shadow answers with one that keeps
// the camera, markers, polygons, polylines, settings and listeners as data. The map view is a plain panel showing the
// open info window; a tap on it clicks the marker there (its listener, else its info window opens and the camera
// centres on it) or else the map at that point (Web Mercator around the camera), a tap on the info window clicks it,
// and a press on a draggable marker drags it (the drag listener's start, drag and end). The map is ready once its
// fragment resumes, as on a device. Play services count as available (GoogleApiAvailability answers success).
package stubdevices;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(className = "com.google.android.gms.maps.internal.zzbz", isInAndroidSdk = false)
public class MapsStandIn {

	private static Object creator;
	private static MapState last;

	@Implementation
	protected static com.google.android.gms.maps.internal.zze zza(Context context) {
		if (creator == null) {
			creator = proxy(com.google.android.gms.maps.internal.zze.class, (p, m, a) -> {
				switch (m.getName()) {
					case "zzc": return proxy(m.getReturnType(), new FragmentState());
					case "zze": return proxy(m.getReturnType(), (q, f, b) -> wrap(f.getName(), b));
					case "zzf": return proxy(m.getReturnType(), (q, f, b) -> ObjectWrapper.wrap(b == null ? f.getName() : b[0]));
					default: return dflt(m);
				}
			});
		}
		return (com.google.android.gms.maps.internal.zze) creator;
	}

	/** The shapes of the last map shown ("Marker", "Polygon", "Polyline"): their properties by the SDK's names. */
	public static List<Map<String, Object>> shapes(String kind) {
		List<Map<String, Object>> result = new ArrayList<>();
		for (Shape s : last.shapes) {
			if (s.kind.equals(kind)) result.add(s.props);
		}
		return result;
	}

	/** The title of the last map's open info window, or null. */
	public static Object infoWindow() {
		return last.shown == null ? null : last.shown.props.get("Title");
	}

	/** Drags the last map's draggable marker to the point, as a finger would. */
	public static void drag(LatLng point) {
		Point from = last.panel.draggable();
		Point to = last.toScreen(point);
		long now = android.os.SystemClock.uptimeMillis();
		last.panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
		last.panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
		last.panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to.x, to.y, 0));
	}

	/** Taps the info window of the last map's marker of that title. */
	public static void clickInfoWindow(String title) {
		for (Shape s : last.shapes) {
			if (s.kind.equals("Marker") && title.equals(s.props.get("Title"))) last.fire("OnInfoWindowClickListener", s.proxy);
		}
	}

	private static IObjectWrapper wrap(String name, Object[] args) {
		Object[] update = new Object[(args == null ? 0 : args.length) + 1];
		update[0] = name;
		if (args != null) System.arraycopy(args, 0, update, 1, args.length);
		return ObjectWrapper.wrap(update);
	}

	static Object proxy(Class<?> type, InvocationHandler h) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
			if (m.getDeclaringClass() != Object.class) return h.invoke(p, m, a);
			if (m.getName().equals("equals")) return p == a[0];
			return m.getName().equals("hashCode") ? (Object) System.identityHashCode(p) : type.getSimpleName();
		});
	}

	static Object dflt(Method m) {
		Class<?> t = m.getReturnType();
		if (t == boolean.class) return false;
		if (t == int.class) return 0;
		if (t == float.class) return 0f;
		if (t == long.class) return 0L;
		if (t == double.class) return 0d;
		return null;
	}

	/** A property bag: setX stores X, getX/isX read it. */
	static Object bag(Map<String, Object> props, Method m, Object[] a) {
		String n = m.getName();
		if (n.startsWith("set") && a != null && a.length == 1) {
			props.put(n.substring(3), a[0]);
			return m.getReturnType() == boolean.class ? true : null;
		}
		String key = n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : null;
		return key != null && props.containsKey(key) ? props.get(key) : dflt(m);
	}

	/** The fragment's side of the module: its view, and the map handed out once the fragment resumes. */
	static class FragmentState implements InvocationHandler {
		final MapState map = new MapState();
		final List<Object> waiting = new ArrayList<>();
		boolean resumed;

		@Override
		public Object invoke(Object p, Method m, Object[] a) throws Throwable {
			switch (m.getName()) {
				case "onCreateView":
					map.view(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) a[0])).getContext());
					return ObjectWrapper.wrap(map.panel);
				case "getMapAsync":
					waiting.add(a[0]);
					if (resumed) deliver();
					return null;
				case "onResume":
					resumed = true;
					deliver();
					return null;
				case "onPause":
					resumed = false;
					return null;
				case "getMap": return map.proxy;
				case "isReady": return true;
				default: return dflt(m);
			}
		}

		private void deliver() {
			final List<Object> callbacks = new ArrayList<>(waiting);
			waiting.clear();
			new Handler(Looper.getMainLooper()).post(() -> {
				last = map;
				for (Object callback : callbacks) {
					call(callback, "zza", map.proxy);
				}
			});
		}
	}

	static Object call(Object target, String name, Object... args) {
		if (target == null) return null;
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
				try {
					m.setAccessible(true);
					return m.invoke(target, args);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e.getCause());
				}
			}
		}
		return null;
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) return false;
		for (int i = 0; i < types.length; i++) {
			if (args[i] != null && !types[i].isPrimitive() && !types[i].isInstance(args[i])) return false;
		}
		return true;
	}

	/** The map: camera, shapes, settings, listeners. */
	static class MapState implements InvocationHandler {
		final Object proxy = proxy(com.google.android.gms.maps.internal.IGoogleMapDelegate.class, this);
		final Map<String, Object> props = new HashMap<>();
		final Map<String, Object> ui = new HashMap<>();
		final Map<String, Object> listeners = new HashMap<>();
		final Map<String, Class<?>> listenerTypes = new HashMap<>();
		final List<Shape> shapes = new ArrayList<>();
		LatLng target = new LatLng(0, 0);
		float zoom = 2;
		Panel panel;
		TextView info;
		Shape shown;
		Shape pressed;
		boolean dragging;

		void view(Context ctx) {
			panel = new Panel(ctx, this);
			panel.setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
			info = new TextView(ctx);
			info.setBackgroundColor(Color.WHITE);
			info.setTextColor(Color.BLACK);
			info.setPadding(16, 8, 16, 8);
			info.setVisibility(android.view.View.GONE);
			info.setOnClickListener(v -> fire("OnInfoWindowClickListener", shown.proxy));
			panel.addView(info, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
			panel.setOnTouchListener((v, e) -> {
				LatLng at = fromScreen(e.getX(), e.getY());
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					pressed = markerAt(e.getX(), e.getY());
					dragging = false;
				} else if (e.getAction() == MotionEvent.ACTION_MOVE && pressed != null && Boolean.TRUE.equals(pressed.props.get("Draggable"))) {
					// A drag starts on the first move after the press, where the SDK starts one
					// only on a long press.
					if (!dragging) call(listeners.get("OnMarkerDragListener"), "zzb", pressed.proxy);
					dragging = true;
					pressed.props.put("Position", at);
					call(listeners.get("OnMarkerDragListener"), "zzd", pressed.proxy);
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					if (dragging) {
						call(listeners.get("OnMarkerDragListener"), "zzc", pressed.proxy);
					} else if (pressed != null) {
						Object handled = call(listeners.get("OnMarkerClickListener"), "zza", pressed.proxy);
						if (!Boolean.TRUE.equals(handled)) {
							if (pressed.props.get("Title") != null) showInfo(pressed);
							// This default moves the camera at once, where the SDK animates it to
							// the marker.
							move(new Object[] {"newLatLng", pressed.props.get("Position")});
						}
					} else {
						fire("OnMapClickListener", at);
					}
					pressed = null;
					dragging = false;
				}
				return true;
			});
		}

		/** The visible marker drawn at the screen point (within 30 px of its position), topmost first. */
		Shape markerAt(double x, double y) {
			for (int i = shapes.size() - 1; i >= 0; i--) {
				Shape s = shapes.get(i);
				if (s.kind.equals("Marker") && !Boolean.FALSE.equals(s.props.get("Visible"))) {
					Point p = toScreen((LatLng) s.props.get("Position"));
					// The hit test is a 30 px circle around the position, not the icon's bounds as
					// in the SDK.
					if (Math.hypot(p.x - x, p.y - y) <= 30) return s;
				}
			}
			return null;
		}

		void fire(String listener, Object... args) {
			Object l = listeners.get(listener);
			if (l != null) call(l, listenerTypes.get(listener).getDeclaredMethods()[0].getName(), args);
		}

		Point toScreen(LatLng l) {
			return new Point((int) (width() / 2.0 + (l.longitude - target.longitude) * scale()),
					(int) (height() / 2.0 - (mercY(l.latitude) - mercY(target.latitude)) * scale()));
		}

		void showInfo(Shape s) {
			shown = s;
			if (info == null) return;
			info.setVisibility(s == null ? android.view.View.GONE : android.view.View.VISIBLE);
			if (s != null) {
				Object snippet = s.props.get("Snippet");
				info.setText(s.props.get("Title") + (snippet == null ? "" : "\n" + snippet));
			}
		}

		int width() {
			return panel != null && panel.getWidth() > 0 ? panel.getWidth() : 1080;
		}

		int height() {
			return panel != null && panel.getHeight() > 0 ? panel.getHeight() : 1600;
		}

		/** Pixels per degree of longitude, and the Mercator y of a latitude in degrees of longitude. */
		double scale() {
			return 256 * Math.pow(2, zoom) / 360;
		}

		static double mercY(double lat) {
			return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
		}

		LatLng fromScreen(double x, double y) {
			double lon = target.longitude + (x - width() / 2.0) / scale();
			double my = mercY(target.latitude) - (y - height() / 2.0) / scale();
			return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(my))) - Math.PI / 2), lon);
		}

		void move(Object[] u) {
			switch ((String) u[0]) {
				case "newLatLng": target = (LatLng) u[1]; break;
				case "newLatLngZoom": target = (LatLng) u[1]; zoom = (Float) u[2]; break;
				case "newCameraPosition": target = ((CameraPosition) u[1]).target; zoom = ((CameraPosition) u[1]).zoom; break;
				case "zoomTo": zoom = (Float) u[1]; break;
				case "zoomBy": case "zoomByWithFocus": zoom += (Float) u[1]; break;
				// Zoom is never clamped here except for newLatLngBounds, which is capped at 21,
				// where the SDK keeps zoom within the map's min and max zoom.
				case "zoomIn": zoom++; break;
				case "zoomOut": zoom--; break;
				case "scrollBy": target = fromScreen(width() / 2.0 + (Float) u[1], height() / 2.0 + (Float) u[2]); break;
				default: // newLatLngBounds(bounds, padding[, width, height])
					LatLngBounds b = (LatLngBounds) u[1];
					target = b.getCenter();
					int pad = (Integer) u[u.length == 3 ? 2 : 4];
					double lon = Math.max(b.northeast.longitude - b.southwest.longitude, 1e-6);
					double lat = Math.max(mercY(b.northeast.latitude) - mercY(b.southwest.latitude), 1e-6);
					double fit = Math.min((width() - 2 * pad) / lon, (height() - 2 * pad) / lat) * 360 / 256;
					zoom = (float) Math.min(21, Math.log(fit) / Math.log(2));
			}
			// Only the change and idle listeners hear a move, and synchronously; the SDK also
			// calls its move-started and move listeners.
			fire("OnCameraChangeListener", new CameraPosition(target, zoom, 0, 0));
			fire("OnCameraIdleListener");
		}

		@Override
		public Object invoke(Object p, Method m, Object[] a) throws Throwable {
			String n = m.getName();
			switch (n) {
				case "addMarker": case "addPolygon": case "addPolyline": case "addCircle": case "addGroundOverlay": case "addTileOverlay":
					Shape s = new Shape(this, n.substring(3), m.getReturnType(), a[0]);
					shapes.add(s);
					return s.proxy;
				case "clear":
					shapes.clear();
					showInfo(null);
					return null;
				// Bearing and tilt are always 0 here, since moving to a CameraPosition keeps only
				// its target and zoom.
				case "getCameraPosition": return new CameraPosition(target, zoom, 0, 0);
				case "moveCamera": case "animateCamera": case "animateCameraWithCallback": case "animateCameraWithDurationAndCallback":
					move((Object[]) ObjectWrapper.unwrap((IObjectWrapper) a[0]));
					// The camera lands at once and onFinish follows straight away, where the SDK
					// animates first and calls back when done.
					Object done = a[a.length - 1];
					if (a.length > 1 && done != null) call(done, "onFinish");
					return null;
				// UI settings are only stored, so toggling gestures or controls changes nothing
				// the panel does.
				case "getUiSettings": return proxy(m.getReturnType(), (q, f, b) -> bag(ui, f, b));
				case "getProjection": return proxy(m.getReturnType(), (q, f, b) -> {
					if (f.getName().equals("fromScreenLocation")) {
						Point pt = (Point) ObjectWrapper.unwrap((IObjectWrapper) b[0]);
						return fromScreen(pt.x, pt.y);
					}
					if (f.getName().equals("toScreenLocation")) {
						return ObjectWrapper.wrap(toScreen((LatLng) b[0]));
					}
					if (f.getName().equals("getVisibleRegion")) {
						LatLng nl = fromScreen(0, height()), nr = fromScreen(width(), height()), fl = fromScreen(0, 0), fr = fromScreen(width(), 0);
						return new VisibleRegion(nl, nr, fl, fr, new LatLngBounds(nl, fr));
					}
					return dflt(f);
				});
				case "getMapAsync":
					call(a[0], "zza", proxy);
					return null;
				default:
					if (n.startsWith("setOn") && n.endsWith("Listener")) {
						listeners.put(n.substring(3), a[0]);
						listenerTypes.put(n.substring(3), m.getParameterTypes()[0]);
						return null;
					}
					return bag(props, m, a);
			}
		}
	}

	/** The map's view: a plain panel; the start driver reads what it shows and where a point is on it. */
	public static class Panel extends FrameLayout {
		private final MapState map;

		Panel(Context context, MapState map) {
			super(context);
			this.map = map;
		}

		/** The screen point of a coordinate, in the panel's pixels. */
		public Point toScreen(double latitude, double longitude) {
			return map.toScreen(new LatLng(latitude, longitude));
		}

		/** The visible markers in view, each by its title (or "marker") and position, draggable ones marked. */
		public List<String> shown() {
			List<String> shown = new ArrayList<>();
			for (Shape s : map.shapes) {
				if (!s.kind.equals("Marker") || Boolean.FALSE.equals(s.props.get("Visible"))) continue;
				LatLng l = (LatLng) s.props.get("Position");
				Point p = map.toScreen(l);
				if (p.x < 0 || p.y < 0 || p.x >= getWidth() || p.y >= getHeight()) continue;
				Object title = s.props.get("Title");
				shown.add((title == null ? "marker" : title) + String.format(java.util.Locale.ROOT, " @ %.5f,%.5f", l.latitude, l.longitude)
						+ (Boolean.TRUE.equals(s.props.get("Draggable")) ? " (draggable)" : ""));
			}
			return shown;
		}

		/** The screen point of the last draggable marker, or null. */
		public Point draggable() {
			Point found = null;
			for (Shape s : map.shapes) {
				if (s.kind.equals("Marker") && Boolean.TRUE.equals(s.props.get("Draggable"))) found = map.toScreen((LatLng) s.props.get("Position"));
			}
			return found;
		}
	}

	/** A marker, polygon, polyline...: its options' properties, changed by its setters. */
	static class Shape implements InvocationHandler {
		final MapState map;
		final String kind;
		final Object proxy;
		final Map<String, Object> props = new HashMap<>();

		Shape(MapState map, String kind, Class<?> type, Object options) throws ReflectiveOperationException {
			this.map = map;
			this.kind = kind;
			this.proxy = proxy(type, this);
			for (Method m : options.getClass().getMethods()) {
				String n = m.getName();
				if (m.getParameterTypes().length == 0 && !n.equals("getClass") && (n.startsWith("get") || n.startsWith("is"))) {
					props.put(n.substring(n.startsWith("get") ? 3 : 2), icon(m.invoke(options)));
				}
			}
		}

		/** A bitmap descriptor is kept as what it was made of (a Bitmap, a resource id...). */
		private static Object icon(Object value) {
			return value instanceof com.google.android.gms.maps.model.BitmapDescriptor
					? ObjectWrapper.unwrap(((com.google.android.gms.maps.model.BitmapDescriptor) value).zzb()) : value;
		}

		@Override
		public Object invoke(Object p, Method m, Object[] a) throws Throwable {
			String n = m.getName();
			int args = a == null ? 0 : a.length;
			if (n.equals("remove")) {
				map.shapes.remove(this);
				if (map.shown == this) map.showInfo(null);
				return null;
			}
			// Ids here are the kind's initial and an identity hash, not the SDK's counter-based
			// ones.
			if (n.equals("getId")) return kind.charAt(0) + "" + System.identityHashCode(this);
			if (args == 1 && m.getParameterTypes()[0] == m.getDeclaringClass()) {
				return a[0] == proxy;
			}
			if (args == 0 && m.getReturnType() == int.class && n.startsWith("zz")) return System.identityHashCode(this);
			if (n.equals("zzg")) {
				props.put("Icon", ObjectWrapper.unwrap((IObjectWrapper) a[0]));
				return null;
			}
			if (n.equals("zze")) {
				props.put("Tag", a[0]);
				return null;
			}
			if (n.equals("zzk")) return props.get("Tag");
			if (n.equals("showInfoWindow") || n.equals("hideInfoWindow")) {
				map.showInfo(n.equals("showInfoWindow") ? this : null);
				return null;
			}
			if (n.equals("isInfoWindowShown")) return map.shown == this;
			return bag(props, m, a);
		}
	}
}
