/*
 * Robolectric tests, run against StandIns, of the message list on the main tab, opening messages,
 * pushed messages, the settings rows, logout, changing a password and recovering a forgotten one.
 * loggedInMain logs in and waits for the first page of ten messages. row asks the adapter for a
 * fresh row, whose click listener the tests fire. pull moves the main looper's clock and feeds a
 * synthetic drag to the pull-to-refresh view. next takes the next started activity's class name.
 * Results from screens built separately are passed back by hand with receiveResult.
 */
package com.fenvoria.fsymanage;

import static com.fenvoria.fsymanage.StandIns.await;
import static com.fenvoria.fsymanage.StartAndSessionTest.login;
import static com.fenvoria.fsymanage.StartAndSessionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fenvoria.fsymanage.app.App;
import com.fenvoria.fsymanage.app.PreferenceStorage;
import com.fenvoria.pulltorefresh.PullToRefreshLayout;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J7 message list, J8 opening a message, J6 pushed messages, J30 settings tab, J3 forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class MessagesAndSettingsTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	static MainTabActivity loggedInMain() {
		login("zhangsan");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Ten rows is the first page; one pull up raises it to twelve.
		await(() -> ((ListView) main.findViewById(R.id.lv_list)).getCount() == 10);
		return main;
	}

	/** The row as the list draws it, with its own click listener. */
	static View row(Activity a, int position) {
		ListView list = a.findViewById(R.id.lv_list);
		// With no convertView, the adapter inflates a new row and sets the listeners that
		// performClick fires.
		return list.getAdapter().getView(position, null, list);
	}

	static String inRow(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Tests compare this value with the lightgray and black colour resources to tell read titles
	 * from unread ones.
	 */
	static int titleColour(View row) {
		return ((TextView) row.findViewById(R.id.tv_message_title)).getCurrentTextColor();
	}

	/** A finger drags the pull-to-refresh view down (1) or up (-1) and lets go, with the list scrolled to that end. */
	static void pull(Activity a, int direction) {
		// the last pull's result shows for a second first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		ListView list = a.findViewById(R.id.lv_list);
		// A pull down needs the list at its top, and a pull up needs it at its last row.
		list.setSelection(direction > 0 ? 0 : list.getCount() - 1);
		View decor = a.getWindow().getDecorView();
		// The decor view is measured and laid out at its present size so that the refresh view has
		// real geometry for its touch handling.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		View v = a.findViewById(R.id.refresh_view);
		// Each move travels 40 dp with the sign of the direction. At density 1, a pull up goes
		// from y 100 to 100 + 10 × −40 = −300.
		float step = 40 * v.getResources().getDisplayMetrics().density * direction;
		long t = SystemClock.uptimeMillis();
		// Every event uses the same time t; only the positions change.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 + i * step, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 + 10 * step, 0));
		// the list waits a second before it asks the back end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	static String next(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Gives null when nothing was started. It removes the intent it returns, as
		// getNextStartedActivity does.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void messageListPagesUntilTheLastAndRefreshes() {
		MainTabActivity main = loggedInMain();
		// the first page was asked for once, under one progress dialog
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		int read = main.getResources().getColor(R.color.lightgray);
		int unread = main.getResources().getColor(R.color.black);
		assertEquals("使用说明", inRow(row(main, 0), R.id.tv_message_title));
		assertEquals("12-12 09:00", inRow(row(main, 0), R.id.tv_message_time));
		assertEquals(read, titleColour(row(main, 0)));
		assertEquals(unread, titleColour(row(main, 1)));
		ListView list = main.findViewById(R.id.lv_list);

		pull(main, -1);
		// The second page adds two messages, for twelve in all.
		await(() -> list.getCount() == 12);
		assertEquals("通知1", inRow(row(main, 11), R.id.tv_message_title));

		// the back end said there are no more: the next pull asks nothing and says so
		pull(main, -1);
		PullToRefreshLayout layout = main.findViewById(R.id.refresh_view);
		// The footer is the layout's last child, and its text reports that there is nothing more
		// to load.
		TextView foot = (TextView) layout.getChildAt(layout.getChildCount() - 1);
		assertEquals(main.getString(R.string.ptr_no_more), foot.getText().toString());

		pull(main, 1);
		// A pull down reloads from the first page, so the count drops back to ten.
		await(() -> list.getCount() == 10);
	}

	@Test
	public void openingAMessageMarksItReadOrOpensItsPageOrItsApproval() {
		MainTabActivity main = loggedInMain();
		// The unread count starts at 8.
		await(() -> "8".equals(text(main, R.id.tv_message_count)));
		// the list asks for its first page more than once: let those answers in first
		StandIns.settle();

		View plain = row(main, 4);
		assertEquals("通知8", inRow(plain, R.id.tv_message_title));
		// A plain message only becomes read: the count goes from 8 to 7 and no screen starts.
		plain.performClick();
		await(() -> "7".equals(text(main, R.id.tv_message_count)));
		await(() -> main.getResources().getColor(R.color.lightgray) == titleColour(row(main, 4)));
		assertNull(next(main));

		// Row 0 opens a web page, started directly with the URL it loads.
		row(main, 0).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebView_Test.class.getName(), web.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(WebView_Test.class, web).setup().get();
		assertEquals("http://127.0.0.1/help.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		// Row 2 is an approval and opens the order detail for vr_id "1" with signing allowed. That
		// start waits for a back-end answer.
		row(main, 2).performClick();
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent approve = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityOrderDetail.class.getName(), approve.getComponent().getClassName());
		assertEquals("1", approve.getStringExtra("vr_id"));
		assertTrue(approve.getBooleanExtra("can_sign", false));

		// Row 1 opens the cancellation screen for vr_id "2" with editing allowed.
		row(main, 1).performClick();
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent cancel = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityOrderCancel.class.getName(), cancel.getComponent().getClassName());
		assertEquals("2", cancel.getStringExtra("vr_id"));
		assertTrue(cancel.getBooleanExtra("can_edit", false));
		// Opening both order messages marked them as read: 7 − 2 = 5.
		await(() -> "5".equals(text(main, R.id.tv_message_count)));
	}

	static Intent push(String json) {
		// Builds the intent that a push opens, carrying the push's JSON in
		// JPushInterface.EXTRA_EXTRA.
		return new Intent(App.instance, MainTabActivity.class).putExtra(JPushInterface.EXTRA_EXTRA, json);
	}

	@Test
	public void pushFollowsTheSettingAndAPushedMessageOpensByItsType() {
		login("zhangsan");
		PreferenceStorage.saveIsPushMessageOn(false);
		// Built with push off, the main tab leaves JPush stopped.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		assertTrue(JPushInterface.isPushStopped(App.instance));
		PreferenceStorage.saveIsPushMessageOn(true);

		// Turning push back on and opening a type 1001 push restarts JPush and starts the
		// violation list.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, push("{\"content_type\":\"1001\"}")).setup().get();
		assertFalse(JPushInterface.isPushStopped(App.instance));
		assertEquals(ActivityVoilList.class.getName(), next(main));

		// MainTabActivity is singleTop: later pushes reach it through onNewIntent
		ActivityController<MainTabActivity> top = Robolectric.buildActivity(MainTabActivity.class).setup();
		// Type 1002 fetches task 1, stores it on App and then opens the task detail.
		top.newIntent(push("{\"content_type\":\"1002\",\"reference_id\":\"1\"}"));
		await(() -> shadowOf(top.get()).peekNextStartedActivity() != null);
		assertEquals(ActivityDetailTask.class.getName(), next(top.get()));
		assertEquals("送货到仓库", App.instance.getTask().getTask_title());

		top.get().findViewById(R.id.tab_rb_settings).performClick();
		// Type 1003 does not start a screen. It switches to the violation tab, even from the
		// settings tab.
		top.newIntent(push("{\"content_type\":\"1003\"}"));
		assertTrue(((RadioButton) top.get().findViewById(R.id.tab_rb_violation)).isChecked());

		// Types 1004 and 1005 open the order detail and the cancellation screens, each after a
		// back-end answer.
		top.newIntent(push("{\"content_type\":\"1004\",\"reference_id\":\"1\"}"));
		await(() -> shadowOf(top.get()).peekNextStartedActivity() != null);
		assertEquals(ActivityOrderDetail.class.getName(), next(top.get()));
		top.newIntent(push("{\"content_type\":\"1005\",\"reference_id\":\"2\"}"));
		await(() -> shadowOf(top.get()).peekNextStartedActivity() != null);
		assertEquals(ActivityOrderCancel.class.getName(), next(top.get()));
	}

	@Test
	public void settingsRowsOpenTheirScreensAndLogOutGoesToTheLoginScreen() {
		MainTabActivity main = loggedInMain();
		main.findViewById(R.id.tab_rb_settings).performClick();
		// The settings views exist only once that tab's fragment is shown.
		await(() -> main.findViewById(R.id.btn_logout) != null);

		main.findViewById(R.id.rl_message_setting).performClick();
		Activity setting = Robolectric.buildActivity(MessageSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Switch on = setting.findViewById(R.id.swt_setting);
		// The switch changes JPush and the stored preference together. A second click turns both
		// back on.
		on.performClick();
		assertTrue(JPushInterface.isPushStopped(App.instance));
		assertFalse(PreferenceStorage.getIsPushMessageOn());
		on.performClick();
		assertFalse(JPushInterface.isPushStopped(App.instance));
		assertTrue(PreferenceStorage.getIsPushMessageOn());

		main.findViewById(R.id.rl_about).performClick();
		Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The logo loads asynchronously.
		await(() -> ((ImageView) about.findViewById(R.id.iv_logo)).getDrawable() != null);
		assertTrue(text(about, R.id.tv_1).startsWith("车辆管理"));

		main.findViewById(R.id.rl_org).performClick();
		Intent org = shadowOf(main).getNextStartedActivity();
		assertEquals(FunctionTabActivity.class.getName(), org.getComponent().getClassName());
		// The org row opens the functions screen with tag "keeper", the screen that
		// OrganisationTest drives.
		assertEquals("keeper", org.getStringExtra("tag"));

		main.findViewById(R.id.btn_logout).performClick();
		// Logout starts the login screen, finishes the main tab and clears the token, login name
		// and password to empty strings.
		assertEquals(ActivityLogin.class.getName(), next(main));
		assertTrue(main.isFinishing());
		assertEquals("", VehicleManagerWebService.getToken());
		assertEquals("", VehicleManagerWebService.getLoginName());
		assertEquals("", VehicleManagerWebService.getPassword());
		// the Logout callback switched to the functions tab; that tab's fetch must not open a second login screen
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_keeper)).isChecked());
		// Resetting the toasts means that any toast found afterwards came from the tab's fetch.
		ShadowToast.reset();
		// Once the task count is visible, the tab's fetch has ended.
		await(() -> main.findViewById(R.id.tv_task_count).getVisibility() == View.VISIBLE);
		assertNull(next(main));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChangedPasswordSendsTheUserToTheLoginScreen() {
		MainTabActivity main = loggedInMain();
		main.findViewById(R.id.tab_rb_settings).performClick();
		await(() -> main.findViewById(R.id.rl_change_password) != null);
		main.findViewById(R.id.rl_change_password).performClick();
		Intent change = shadowOf(main).getNextStartedActivity();
		// The old password and two matching new passwords are entered before submitting.
		Activity screen = Robolectric.buildActivity(ActivityChangePassword.class, change).setup().get();
		((EditText) screen.findViewById(R.id.et_old_password)).setText("123456");
		((EditText) screen.findViewById(R.id.et_password)).setText("654321");
		((EditText) screen.findViewById(R.id.et_re_password)).setText("654321");
		screen.findViewById(R.id.btn_submit).performClick();
		await(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// The change screen's result is passed back by hand. The main tab then opens the login
		// screen and clears the token.
		shadowOf(main).receiveResult(change, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals(ActivityLogin.class.getName(), next(main));
		assertEquals("", VehicleManagerWebService.getToken());
	}

	@Test
	public void forgottenPasswordAsksTheBackEndForTheLoginName() {
		Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		login.findViewById(R.id.btn_forget).performClick();
		Activity find = Robolectric.buildActivity(FindPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		EditText name = find.findViewById(R.id.et_login_name);

		name.setText("nobody");
		find.findViewById(R.id.btn_submit).performClick();
		// An unknown login name gives a toast and leaves the screen open.
		await(() -> "用户不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(find.isFinishing());

		name.setText("lisi");
		find.findViewById(R.id.btn_submit).performClick();
		// A known name finishes the screen, with a toast whose text begins with the message about
		// the new password.
		await(find::isFinishing);
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("新密码已发送到手机"));
	}
}
