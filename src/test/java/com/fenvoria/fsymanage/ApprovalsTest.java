/*
 * Robolectric tests drive the order-detail and cancellation screens against a back end that
 * StandIns starts before each test and stops after it. The helpers open an activity from an
 * intent, wait with StandIns.await until its asynchronous loads land, and drive a picker by
 * opening the intent that the tapped view started, then feeding the picker's result back. Most
 * tests log in as one user, act, then log in as another and reopen the same order to check that
 * the decision carried over. Some reach into the back end's private store by reflection to change
 * seeded data before a screen loads it.
 */
package com.fenvoria.fsymanage;

import static com.fenvoria.fsymanage.StandIns.await;
import static com.fenvoria.fsymanage.StartAndSessionTest.login;
import static com.fenvoria.fsymanage.StartAndSessionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import stub.BackendServer;

/** J25 rental approval, J26 cancellation approval: the screens an approval message opens. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	static Activity open(Class<? extends Activity> cls, Intent intent) {
		// setClass points any intent at the class, so a bare intent or one a screen started both
		// work; setup() runs the activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** Opens the detail and waits until it and both dictionaries have arrived. */
	static Activity detail(String vrId, boolean canSign) {
		Activity d = open(ActivityOrderDetail.class, new Intent().putExtra("vr_id", vrId).putExtra("can_sign", canSign));
		// The wait also ends when the screen finishes, as it does for an already handled order, so
		// callers can then assert on the toast instead of waiting forever.
		await(() -> d.isFinishing() || ((Spinner) d.findViewById(R.id.sp_vehicle_type)).getAdapter() != null
				&& ((Spinner) d.findViewById(R.id.sp_rent_type)).getAdapter() != null);
		return d;
	}

	static String selected(Activity a, int spinner) {
		// Spinner items are maps, and the shown label is read from "item_name"; a null selection
		// would throw here.
		return ((Map<?, ?>) ((Spinner) a.findViewById(spinner)).getSelectedItem()).get("item_name").toString();
	}

	/** Taps the view, picks row `row` in the picker it starts and hands the choice back. */
	static void pick(Activity a, int view, int row) {
		a.findViewById(view).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		// Only the vehicle number field is taken to open the vehicle picker; any other view is
		// opened as ActivityLeader.
		Class<? extends Activity> cls = view == R.id.et_vehicle_no ? ActivityListCheOneSelectors.class : ActivityLeader.class;
		Activity picker = open(cls, started);
		ListView list = picker.findViewById(R.id.list_call);
		// The list fills asynchronously, so it needs more than row children before row can be
		// tapped.
		await(() -> list.getChildCount() > row);
		list.getChildAt(row).performClick();
		picker.findViewById(R.id.btn_sure).performClick();
		// Robolectric does not route a finished activity's result, so the picker's code and intent
		// are delivered to the caller by hand.
		shadowOf(a).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static void toast(String text) {
		// String.valueOf turns "no toast yet" into the text "null", so the comparison can't throw
		// while polling.
		await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void theFirstApproverChoosesVehicleAndDriverAndAddsASignerWhoThenAgrees() {
		login("zhangsan");
		Activity d = detail("1", true);
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_jump).getVisibility());
		assertEquals("申请用车：去机场", ((TextView) d.findViewById(R.id.rl_apply_approve).findViewById(100001).findViewById(R.id.tv_value)).getText().toString());
		d.findViewById(R.id.et_driver).performClick();
		// Choosing a driver before a vehicle is expected to be refused.
		toast("请先选择车辆");

		pick(d, R.id.et_vehicle_no, 1); // 京B23456, a 7-seat 商务车, free on the day
		assertEquals("京B23456", text(d, R.id.et_vehicle_no));
		assertEquals("7", text(d, R.id.et_vehicle_seat));
		assertEquals("商务车", selected(d, R.id.sp_vehicle_type));
		pick(d, R.id.et_driver, 1); // 李四
		assertEquals("13800000002", text(d, R.id.et_user_mobile));
		((EditText) d.findViewById(R.id.et_fee)).setText("300");
		d.findViewById(R.id.btn_jump).performClick();
		toast("审批成功");
		assertTrue(d.isFinishing());
		// Reopening the order after approving it should show that it is already handled.
		detail("1", true);
		toast("该信息已处理！");

		// the signer decides next, on the fields as chosen, without changing them
		login("wangwu");
		Activity w = detail("1", false);
		assertFalse(w.isFinishing());
		assertEquals("京B23456", text(w, R.id.et_vehicle_no));
		assertEquals("李四", text(w, R.id.et_driver));
		assertEquals("300", text(w, R.id.et_fee));
		assertEquals("商务车", selected(w, R.id.sp_vehicle_type));
		assertFalse(w.findViewById(R.id.et_vehicle_no).isEnabled());
		assertEquals(View.GONE, w.findViewById(R.id.btn_jump).getVisibility());
		// For the signer, the row with id 100001 in rl_main reads "加签".
		assertEquals("加签", ((TextView) w.findViewById(R.id.rl_main).findViewById(100001).findViewById(R.id.tv_value)).getText().toString());
		w.findViewById(R.id.btn_ok).performClick();
		toast("审批成功");
		Activity again = detail("1", false);
		toast("该信息已处理！");
		assertTrue(again.isFinishing());
	}

	@Test
	public void aRentedVehicleIsTypedInAndReachesTheNextApproverAsTyped() {
		login("zhangsan");
		Activity d = detail("1", true);
		((Spinner) d.findViewById(R.id.sp_is_own)).setSelection(1);
		await(() -> d.findViewById(R.id.rl_rent_type).getVisibility() == View.VISIBLE);
		((EditText) d.findViewById(R.id.et_vehicle_no)).setText("京Z99999");
		((EditText) d.findViewById(R.id.et_driver)).setText("租车司机");
		((EditText) d.findViewById(R.id.et_rent_company_name)).setText("快租公司");
		((Spinner) d.findViewById(R.id.sp_rent_type)).setSelection(1);
		d.findViewById(R.id.btn_jump).performClick();
		toast("审批成功");

		login("wangwu");
		Activity w = detail("1", false);
		assertEquals(View.VISIBLE, w.findViewById(R.id.rl_rent_type).getVisibility());
		// The rental choice and typed values are expected to come back unchanged for the next
		// approver.
		assertEquals("否", selected(w, R.id.sp_is_own));
		assertEquals("京Z99999", text(w, R.id.et_vehicle_no));
		assertEquals("租车司机", text(w, R.id.et_driver));
		assertEquals("快租公司", text(w, R.id.et_rent_company_name));
		assertEquals("时租", selected(w, R.id.sp_rent_type));
	}

	@Test
	public void theCancellationIsAgreedWithAnOpinionAndThenShowsNoButtons() {
		login("zhangsan");
		Activity c = open(ActivityOrderCancel.class, new Intent().putExtra("vr_id", "2").putExtra("can_edit", true));
		await(() -> texts(c).contains("行程取消"));
		c.findViewById(R.id.btn_ok).performClick();
		// The agree button opens a dialog whose view is the EditText for the opinion.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("行程确已取消");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("审批成功");
		assertTrue(c.isFinishing());

		Activity after = open(ActivityOrderCancel.class, new Intent().putExtra("vr_id", "2").putExtra("can_edit", false));
		// With can_edit false, the button bar is hidden, and the opinion given earlier appears
		// among the rows.
		assertEquals(View.GONE, after.findViewById(R.id.rl_button).getVisibility());
		await(() -> texts(after).contains("行程确已取消"));
	}

	/** The back end's store, for an order or a dictionary as another client left it. */
	static JsonObject store() throws ReflectiveOperationException {
		// The store field is private, so it is read by reflection from the running back end; edits
		// to the returned object change what later requests see.
		Field f = BackendServer.class.getDeclaredField("store");
		f.setAccessible(true);
		return (JsonObject) f.get(StandIns.backend);
	}

	/** Scrolls to row i and taps it. */
	static void tapRow(ListView list, int i) {
		scroll(list, i);
		// After scroll, only row i is laid out, so it is child 0.
		list.getChildAt(0).performClick();
	}

	/** Lays the list out one row high, as a small screen shows it, scrolled to row i. */
	static void scroll(ListView list, int i) {
		list.setSelection(i);
		// Measuring the list one pixel high leaves a single visible row, so the rows scrolled away
		// lose their views, as on a small screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 1);
		// Guards against setSelection not taking effect, which would make the later taps hit the
		// wrong row.
		assertEquals(i, list.getFirstVisiblePosition());
	}

	@Test
	public void aPickerKeepsOneChoiceWhenTheEarlierOneWasScrolledAway() {
		login("zhangsan");
		// One request serves both pickers; new Intent(asked) gives each picker its own copy.
		Intent asked = new Intent().putExtra("start_time", "2026-12-21 08:00").putExtra("end_time", "2026-12-21 18:00")
				.putExtra("vehicle_ids", "v2");
		for (Class<? extends Activity> cls : Arrays.asList(ActivityListCheOneSelectors.class, ActivityLeader.class)) {
			Activity picker = open(cls, new Intent(asked));
			ListView list = picker.findViewById(R.id.list_call);
			await(() -> list.getChildCount() > 0);
			tapRow(list, 2);
			tapRow(list, 0);
			scroll(list, 2);
			// Row 2 was chosen first, then row 0; once scrolled back into view, row 2 must no
			// longer show its check mark.
			assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.img_select).getVisibility());
		}
	}

	@Test
	public void anOrderOpenedAsRentedSwitchesBackToAnOwnVehicle() throws Exception {
		login("zhangsan");
		// Marks the first seeded rental as not own before the detail loads, so it opens as rented.
		store().getAsJsonArray("rents").get(0).getAsJsonObject().addProperty("is_own", "N");
		Activity d = detail("1", true);
		assertEquals("否", selected(d, R.id.sp_is_own));
		((Spinner) d.findViewById(R.id.sp_is_own)).setSelection(0);
		await(() -> true);
		assertEquals(View.GONE, d.findViewById(R.id.rl_rent_type).getVisibility());
	}

	@Test
	public void aFailedLoadSaysSoInsteadOfAnEmptyFormOrACrash() throws Exception {
		login("zhangsan");
		// No order has id 9, so the screen is expected to toast and finish rather than show an
		// empty form.
		Activity gone = open(ActivityOrderDetail.class, new Intent().putExtra("vr_id", "9").putExtra("can_sign", false));
		toast("用车申请不存在");
		assertTrue(gone.isFinishing());

		// Without the VehicleType dictionary, only the rent-type spinner ever fills, so the wait
		// is on that one alone.
		store().getAsJsonObject("dics").remove("VehicleType");
		Activity d = open(ActivityOrderDetail.class, new Intent().putExtra("vr_id", "1").putExtra("can_sign", true));
		await(() -> ((Spinner) d.findViewById(R.id.sp_rent_type)).getAdapter() != null);
		StandIns.settle();
		// Saving with a dictionary missing should toast "数据错误" and keep the screen open.
		d.findViewById(R.id.btn_ok).performClick();
		toast("数据错误");
		assertFalse(d.isFinishing());
	}

	static String texts(Activity a) {
		StringBuilder b = new StringBuilder();
		android.view.ViewGroup main = a.findViewById(R.id.rl_main);
		for (int i = 0; i < main.getChildCount(); i++) {
			// Each row's tv_value text is joined with '|' so callers can search every row's value
			// at once; a row without tv_value would throw here.
			b.append(((TextView) main.getChildAt(i).findViewById(R.id.tv_value)).getText()).append('|');
		}
		return b.toString();
	}
}
