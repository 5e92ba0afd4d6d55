package com.fenvoria.fsymanage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

/**
 * Starts the app as its users do: the stand-in servers on 127.0.0.1, the app's settings pointed at
 * them, and the manifest's launcher activity (ActivityLogin) in Robolectric. Then it reads commands
 * from standard input, one a line, and prints the screen after each:
 * show | type ID TEXT | click ID-or-TEXT | item ID POSITION | back | wait | quit
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private final LinkedList<Activity> screens = new LinkedList<>();
	private final LinkedList<Intent> intents = new LinkedList<>();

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
		System.out.println("back end " + StandIns.backend.baseUrl() + ", GPS platform " + StandIns.gbos.baseUrl()
				+ "; users zhangsan, lisi, wangwu with password 123456");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		open(launch);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			String[] w = line.trim().split(" ", 3);
			View v = w.length > 1 ? find(screens.peek().getWindow().getDecorView(), w[1]) : null;
			if (w[0].equals("type") && v instanceof EditText) {
				((EditText) v).setText(w.length > 2 ? w[2] : "");
			} else if (w[0].equals("click") && v != null) {
				v.performClick();
			} else if (w[0].equals("item") && v instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v;
				int i = Integer.parseInt(w[2]);
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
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

	private void open(Intent intent) throws Exception {
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		screens.push(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get());
		intents.push(intent);
		settle();
		show();
	}

	/** Lets answers arrive, opens what the screen started and drops what it finished. */
	private void settle() throws Exception {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			Thread.sleep(20);
		}
		Intent next = shadowOf(screens.peek()).getNextStartedActivity();
		while (screens.size() > 1 && screens.peek().isFinishing()) {
			Activity done = screens.pop();
			Intent started = intents.pop();
			try {
				shadowOf(screens.peek()).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			} catch (RuntimeException e) {
				// it was not started for a result
			}
		}
		if (next != null && next.getComponent() != null) {
			Activity below = screens.peek();
			open(next);
			if (below.isFinishing()) {
				screens.remove(1);
				intents.remove(1);
			}
		}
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
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
			}
		}
	}
}
