/*
 * Robolectric tests of launch, log-in, token expiry and the main tabs, each run against servers
 * started in setUp and stopped in tearDown. Each test builds activities, clicks their views and
 * then uses await to run the main looper until the web answers have changed the screen or the
 * stored session. The static helpers text and login are shared with TasksTest, which uses them to
 * read a TextView and to log a user in before opening other screens.
 */
package com.fenvoria.fsymanage;

import static com.fenvoria.fsymanage.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvoria.vehiclemanager.util.MD5Util;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J1 start, J2 log in, J4 token expiry, J5 main tabs: through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSessionTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/**
	 * Casts without checking, so the id must name a TextView in the activity's current layout or
	 * this throws.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Logs in through the web service directly, sending the MD5 of password 123456 as the screens
	 * do, and blocks until the success callback has run; an error callback throws on the looper
	 * and fails the test.
	 */
	static void login(String name) {
		// A one-element array lets the anonymous listener set a flag that the lambda below can
		// read.
		boolean[] done = {false};
		VehicleManagerWebService.login(name, MD5Util.GetMD5Code("123456"), new LoginListener() {
			public void onSuccess(String code, String msg) {
				done[0] = true;
			}

			public void onError(String code, String msg) {
				throw new AssertionError(msg);
			}
		});
		await(() -> done[0]);
	}

	@Test
	public void launcherShowsTheBackEndsLogoAndTitleAndTheCachedOnesOnError() {
		Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		// The title comes from the back end, so this waits for the answer rather than asserting at
		// once.
		await(() -> text(login, R.id.tv_title).equals("车辆管理平台"));
		// The logo attachment with id 1 must be downloaded to its local path before the id is
		// checked.
		await(() -> new File(VehicleManagerWebService.getAttachmentPath("1", login)).exists());
		assertEquals("1", VehicleManagerWebService.getLogoAttachmentId());

		// With the backend stopped, a fresh login screen has to show the same title from what the
		// first launch stored.
		StandIns.backend.stop();
		Activity offline = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		await(() -> text(offline, R.id.tv_title).equals("车辆管理平台"));
	}

	@Test
	public void loginOpensTheMainTabsOrSaysWhyNot() {
		Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		EditText name = login.findViewById(R.id.edt_name);
		EditText password = login.findViewById(R.id.edt_password);
		login.findViewById(R.id.btn_login).performClick();
		// With both fields empty the required-field error is set on the name field before anything
		// is sent.
		assertEquals(login.getString(R.string.error_field_required), String.valueOf(name.getError()));

		name.setText("zhangsan");
		password.setText("wrong");
		login.findViewById(R.id.btn_login).performClick();
		await(() -> "用户名或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// A rejected password starts no activity, so the queue of started intents is empty.
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		password.setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// On success the login screen finishes itself after starting MainTabActivity, and the web
		// service keeps the user type and the password hash.
		await(() -> login.isFinishing());
		assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1001", VehicleManagerWebService.getUser_type());
		assertEquals(MD5Util.GetMD5Code("123456"), VehicleManagerWebService.getPassword());
	}

	@Test
	public void aStaleTokenLogsInAgainOrSendsTheUserToTheLoginScreen() {
		login("zhangsan");
		String first = VehicleManagerWebService.getToken();
		Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Lets the main screen's first requests finish, so only the click below runs with the
		// expired token.
		StandIns.settle();
		StandIns.backend.expireTokens();
		main.findViewById(R.id.tab_rb_fuel).performClick();
		// The stale token makes the app log in again with the stored name and hash, which yields a
		// new token.
		await(() -> !VehicleManagerWebService.getToken().equals(first));
		assertEquals("zhangsan", VehicleManagerWebService.getLoginName());

		// the stored hash no longer matches: the credentials go and the login screen opens
		StandIns.settle();
		StandIns.backend.expireTokens();
		// A hash that no longer matches makes the automatic log-in fail.
		VehicleManagerWebService.savePassword(MD5Util.GetMD5Code("changed elsewhere"));
		main.findViewById(R.id.tab_rb_keeper).performClick();
		// The failed re-login clears the login name and token and starts ActivityLogin.
		await(() -> VehicleManagerWebService.getLoginName().isEmpty());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
		assertEquals("", VehicleManagerWebService.getToken());
	}

	@Test
	public void tabsSwitchAndTheBadgeShowsTheUnreadCount() {
		login("zhangsan");
		Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The badge stays hidden until the unread count arrives; the backend's data gives 8.
		await(() -> main.findViewById(R.id.tv_message_count).getVisibility() == View.VISIBLE);
		assertEquals("8", text(main, R.id.tv_message_count));
		// Pairs of a tab's id name and the title expected on its page; ids are resolved by name
		// through getIdentifier.
		String[][] tabs = {{"tab_rb_fuel", "车辆"}, {"tab_rb_keeper", "功能"}, {"tab_rb_settings", "设置"}, {"tab_rb_violation", "消息"}};
		for (String[] tab : tabs) {
			int id = main.getResources().getIdentifier(tab[0], "id", main.getPackageName());
			main.findViewById(id).performClick();
			// The condition holds at once, so this is a single looper pass that applies the tab
			// switch.
			await(() -> true);
			ViewGroup content = main.findViewById(R.id.tab_content);
			TextView title = null;
			// The visible child of tab_content is the page on show; if none were visible, title
			// would stay null and the assertion would throw.
			for (int i = 0; i < content.getChildCount(); i++) {
				View page = content.getChildAt(i);
				if (page.getVisibility() == View.VISIBLE) {
					title = page.findViewById(R.id.tv_title);
				}
			}
			assertEquals(tab[1], title.getText().toString());
		}
		// The hidden radio button is not shown.
		assertTrue(main.findViewById(R.id.tab_rb_hidden).getVisibility() != View.VISIBLE);
	}
}
