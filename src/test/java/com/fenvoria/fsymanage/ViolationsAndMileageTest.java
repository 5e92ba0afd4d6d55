/*
 * Checks the violation list and the mileage entry screen reached from the functions tab, each test
 * starting StandIns before and stopping it after. fromFunctions logs in, opens the tab, clicks the
 * given entry on the visible page and builds the activity that click started; answered tells when
 * a dialog has been shown and is now closed; inRow reads one text of the first list row. The tests
 * call fromFunctions first and then wait on the list, spinner or dialog before checking.
 */
package com.fenvoria.fsymanage;

import static com.fenvoria.fsymanage.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvoria.vehiclemanager.db.bean.Mileage;
import com.fenvoria.vehiclemanager.db.dao.MileageDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** J13 violations and J14 mileage, from the functions tab. */
@RunWith(RobolectricTestRunner.class)
public class ViolationsAndMileageTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/** Logs in, opens the functions tab, clicks the entry and opens the screen it started. */
	static <T extends Activity> T fromFunctions(String user, int entry, Class<T> cls) {
		StartAndSessionTest.login(user);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Selects the functions tab, whose page holds the entry views passed in as entry.
		main.findViewById(R.id.tab_rb_keeper).performClick();
		await(() -> true);
		ViewGroup content = main.findViewById(R.id.tab_content);
		// Clicks the entry on every visible child; a visible child without that id gives null, and
		// performClick throws NullPointerException.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				content.getChildAt(i).findViewById(entry).performClick();
			}
		}
		// The intent the click queued; null if nothing was started, which fails on the next line.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static boolean answered() {
		// True only once a dialog exists and is no longer showing; false before any dialog has
		// appeared.
		return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
	}

	static String inRow(ListView list, int id) {
		// Always reads row 0, built fresh from the adapter.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void violationsOfTheUsersVehiclesListOrTheEmptyViewShows() {
		ActivityVoilList mine = fromFunctions("zhangsan", R.id.rel_viol, ActivityVoilList.class);
		ListView list = mine.findViewById(R.id.lv_violation);
		// Waits only for some rows; the exact count is checked next.
		await(() -> list.getCount() > 0);
		// lisi's violation is not among them
		assertEquals(1, list.getCount());
		assertEquals("京A12345", inRow(list, R.id.tv_vehicle_no));
		assertEquals("2026-12-03 14:20:00", inRow(list, R.id.tv_violation_time));
		assertEquals("长安街", inRow(list, R.id.tv_violation_address));
		assertEquals("违反禁令标志", inRow(list, R.id.tv_violation_reason));
		assertEquals("罚款：200.0元", inRow(list, R.id.tv_violation_fine));
		assertEquals("扣分：3", inRow(list, R.id.tv_violation_point));

		// a pushed violation notice opens the same list
		Intent pushed = new Intent().setClassName("com.fenvoria.fsymanage", MainTabActivity.class.getName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"content_type\":\"1001\"}");
		// A push extra with content_type 1001 makes the main screen start the violation list at
		// once.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, pushed).setup().get();
		assertEquals(ActivityVoilList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// wangwu has no vehicles, so no violations
		ShadowDialog.reset();
		ActivityVoilList none = fromFunctions("wangwu", R.id.rel_viol, ActivityVoilList.class);
		// An empty answer leaves the count at 0, which looks the same as not yet loaded, so the
		// wait is on the dialog closing instead.
		await(ViolationsAndMileageTest::answered);
		assertEquals(0, ((ListView) none.findViewById(R.id.lv_violation)).getCount());
		// With no rows the empty view is shown.
		assertEquals(View.VISIBLE, none.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void mileageOfAVehicleInUseIsStoredHereAndOnTheBackEndButNotEmpty() {
		ActivityMileageAdd add = fromFunctions("zhangsan", R.id.rel_mile, ActivityMileageAdd.class);
		Spinner vehicles = add.findViewById(R.id.sp_vehicle);
		// The spinner fills with three vehicles in use once the answer is in.
		await(() -> vehicles.getCount() == 3);
		// Saving with the mileage field empty shows a prompt toast and keeps the screen open.
		add.findViewById(R.id.btn_bar_save).performClick();
		assertEquals("请输入里程", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		vehicles.setSelection(1);
		add.findViewById(R.id.btn_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months start at 0 here, so 11 is December and the button then reads 2026-12-05.
		date.updateDate(2026, 11, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> true);
		assertEquals("2026-12-05", ((TextView) add.findViewById(R.id.btn_time)).getText().toString());
		((EditText) add.findViewById(R.id.et_mileage)).setText("12345");
		add.findViewById(R.id.btn_bar_save).performClick();
		// The screen finishes when saving is done; the toast is checked only after that.
		await(add::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		Mileage stored = null;
		// Keeps the last stored entry with 12345 and that date; if none matches, stored stays null
		// and the next line throws NullPointerException.
		for (Mileage m : new MileageDao(add).GetAll()) {
			stored = m.getMileage() == 12345 && "2026-12-05".equals(m.getMileage_time()) ? m : stored;
		}
		// Spinner position 1 stands for vehicle v2, so the entry is tied to that vehicle.
		assertEquals("v2", stored.getVehicle().getVehicle_id());
		assertEquals("zhangsan", stored.getLogin_name());
		// set once the back end has taken it
		assertTrue(stored.isIs_submit());
	}
}
