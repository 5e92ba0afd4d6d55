package com.fenvoria.fsymanage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.LinkedList;

import cn.jpush.android.api.JPushInterface;

/**
 * Starts the app as its users do: the stand-in servers on 127.0.0.1, the app's settings pointed at
 * them, and the manifest's launcher activity (ActivityLogin) in Robolectric. Then it reads commands
 * from standard input, one a line, and prints the screen after each:
 * show | type ID TEXT | click ID-or-TEXT | item ID POSITION | pull ID down-or-up | tap MAP-ID MARKER-TEXT | push JSON | back | wait | quit
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private final LinkedList<Activity> screens = new LinkedList<>();
	private final LinkedList<Intent> intents = new LinkedList<>();
	/** Each screen's lifecycle: the one below pauses and stops when another opens, and resumes when that one goes. */
	private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> lives =
			new java.util.IdentityHashMap<>();

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		StandIns.start();
		// the device's storage is there (the screens that take photos ask)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		System.out.println("back end " + StandIns.backend.baseUrl() + ", GPS platform " + StandIns.gbos.baseUrl()
				+ "; users zhangsan, lisi, wangwu with password 123456");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		open(launch);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			String[] w = line.trim().split(" ", 3);
			// a dialog on top (a date picker, say) takes the commands first
			View v = w.length > 1 && dialog() != null ? find(dialog().getWindow().getDecorView(), w[1]) : null;
			v = v == null && w.length > 1 ? find(screens.peek().getWindow().getDecorView(), w[1]) : v;
			if (w[0].equals("type") && v instanceof EditText) {
				((EditText) v).setText(w.length > 2 ? w[2] : "");
			} else if (w[0].equals("click") && v != null) {
				v.performClick();
			} else if (w[0].equals("item") && v instanceof android.widget.Spinner) {
				// the user opens the spinner and picks that entry
				((android.widget.Spinner) v).setSelection(Integer.parseInt(w[2]));
			} else if (w[0].equals("item") && v instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v;
				int i = Integer.parseInt(w[2]);
				if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
					// the user scrolls to it first
					list.setSelection(i);
					View decor = screens.peek().getWindow().getDecorView();
					decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
					decor.layout(0, 0, decor.getWidth(), decor.getHeight());
				}
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				if (row != null && row.hasOnClickListeners()) {
					// a row with a listener of its own takes the tap itself
					row.performClick();
				} else {
					list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				}
			} else if (w[0].equals("pull") && v != null) {
				pull(v, w.length > 2 && w[2].equals("up") ? -1 : 1);
			} else if (w[0].equals("tap") && v instanceof com.amap.api.maps2d.MapView && w.length > 2) {
				tap((com.amap.api.maps2d.MapView) v, w[2]);
			} else if (w[0].equals("push")) {
				push(line.trim().substring(4).trim());
			} else if (w[0].equals("back")) {
				screens.peek().onBackPressed();
			} else if (!w[0].equals("show") && !w[0].equals("wait")) {
				System.out.println("? " + line);
			}
			settle();
			show();
		}
		StandIns.stop();
	}

	/** A finger taps the map where the marker whose title holds the text is drawn. */
	private static void tap(com.amap.api.maps2d.MapView v, String text) {
		com.amap.api.maps2d.AMap map = v.getMap();
		for (com.amap.api.maps2d.model.Marker m : map.getMapScreenMarkers()) {
			if (m.getTitle() != null && m.getTitle().contains(text)) {
				android.graphics.Point p = map.getProjection().toScreenLocation(m.getPosition());
				long t = SystemClock.uptimeMillis();
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
				return;
			}
		}
	}

	/** A finger drags the view down (1) or up (-1) by 400dp and lets go. */
	private static void pull(View v, int direction) {
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		float step = 40 * v.getResources().getDisplayMetrics().density * direction;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
	}

	/**
	 * A pushed message as the push SDK delivers it (unless push is stopped): an Intent to MainTabActivity
	 * carrying the JSON under EXTRA_EXTRA; MainTabActivity is singleTop, so on top it gets onNewIntent.
	 */
	private void push(String json) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		if (JPushInterface.isPushStopped(app)) {
			System.out.println("(push is stopped: not delivered)");
			return;
		}
		Intent intent = new Intent(app, MainTabActivity.class).putExtra(JPushInterface.EXTRA_EXTRA, json)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (screens.peek() instanceof MainTabActivity) {
			lives.get(screens.peek()).newIntent(intent);
		} else {
			open(intent);
		}
	}

	private void open(Intent intent) throws Exception {
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		Activity below = screens.peek();
		if (below != null && !below.isFinishing()) {
			lives.get(below).pause();
		}
		org.robolectric.android.controller.ActivityController<? extends Activity> life =
				Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
		if (below != null && !below.isFinishing()) {
			lives.get(below).stop();
		}
		lives.put(life.get(), life);
		screens.push(life.get());
		intents.push(intent);
		settle();
		show();
	}

	/** Lets answers arrive, opens what the screen started and drops what it finished. */
	private void settle() throws Exception {
		idle();
		Intent next = shadowOf(screens.peek()).getNextStartedActivity();
		boolean back = false;
		while (screens.size() > 1 && screens.peek().isFinishing()) {
			back = true;
			Activity done = screens.pop();
			Intent started = intents.pop();
			lives.get(done).pause();
			lives.get(screens.peek()).restart();
			try {
				shadowOf(screens.peek()).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			} catch (RuntimeException e) {
				// it was not started for a result
			}
			// one that finished while taking the result is not resumed (as on Android 9 and later)
			if (!screens.peek().isFinishing()) {
				lives.get(screens.peek()).resume();
			}
			lives.remove(done).stop().destroy();
			// the screen below may answer the result by starting another (and finishing)
			Intent more = shadowOf(screens.peek()).getNextStartedActivity();
			next = more != null ? more : next;
		}
		if (back) {
			// the screen below asks afresh as it resumes: its answers arrive first
			idle();
			Intent more = shadowOf(screens.peek()).getNextStartedActivity();
			next = more != null ? more : next;
		}
		if (next != null && android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) {
			// the camera app: it writes a small photo where the screen asked and answers RESULT_OK
			android.net.Uri out = next.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
			try (java.io.FileOutputStream o = new java.io.FileOutputStream(out.getPath())) {
				android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
						.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
			}
			lives.get(screens.peek()).pause().stop().restart();
			shadowOf(screens.peek()).receiveResult(next, Activity.RESULT_OK, null);
			lives.get(screens.peek()).resume();
			idle();
		}
		if (next != null && next.getComponent() != null) {
			Activity below = screens.peek();
			open(next);
			if (below.isFinishing()) {
				screens.remove(1);
				intents.remove(1);
				lives.remove(below).pause().stop().destroy();
			}
		}
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			Thread.sleep(20);
		}
	}

	/** The dialog showing over the screen on top, if any. */
	private android.app.Dialog dialog() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		Context c = d == null ? null : d.getContext();
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return d != null && d.isShowing() && c == screens.peek() ? d : null;
	}

	private static View find(View root, String key) {
		if (root.getId() != View.NO_ID && root.getId() > 0 && root.isShown()) {
			try {
				if (root.getResources().getResourceEntryName(root.getId()).equals(key)) {
					return root;
				}
			} catch (RuntimeException e) {
				// an id made in code has no name
			}
		}
		if (root instanceof TextView && root.isShown() && key.equals(String.valueOf(((TextView) root).getText()))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), key);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private void show() {
		Activity a = screens.peek();
		View decor = a.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		System.out.println("== " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView(), "");
		if (dialog() != null) {
			System.out.println("-- dialog");
			print(dialog().getWindow().getDecorView(), "");
		}
		CharSequence toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("toast: " + toast);
			org.robolectric.shadows.ShadowToast.reset();
		}
	}

	private static void print(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		String id = "";
		try {
			id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + " " : "";
		} catch (RuntimeException e) {
			id = "";
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String state = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "";
			String error = t.getError() != null ? " error: " + t.getError() : "";
			System.out.println(indent + id + "\"" + t.getText() + "\"" + state + error);
		} else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			System.out.println(indent + id + "(" + v.getClass().getSimpleName() + ", "
					+ ((AdapterView<?>) v).getAdapter().getCount() + " items, " + v.getHeight() + "px high)");
		} else if (!id.isEmpty()) {
			System.out.println(indent + id + "(" + v.getClass().getSimpleName() + ")");
		}
		if (v instanceof com.amap.api.maps2d.MapView) {
			// the map draws its markers itself: their titles, icons (as Robolectric describes a bitmap drawn
			// from a drawable) and where they are
			com.amap.api.maps2d.AMap map = ((com.amap.api.maps2d.MapView) v).getMap();
			for (com.amap.api.maps2d.model.Marker m : map.getMapScreenMarkers()) {
				android.graphics.Point p = map.getProjection().toScreenLocation(m.getPosition());
				java.util.regex.Matcher icon = java.util.regex.Pattern.compile("drawable/(\\w+?)(?=background|\\W|$)")
						.matcher(m.getIcons() == null || m.getIcons().isEmpty() ? "" : shadowOf(m.getIcons().get(0).getBitmap()).getDescription());
				System.out.println(indent + "  marker \"" + m.getTitle() + "\"" + (icon.find() ? " " + icon.group(1) : "") + " at " + p.x + " " + p.y);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
			}
		}
	}
}
