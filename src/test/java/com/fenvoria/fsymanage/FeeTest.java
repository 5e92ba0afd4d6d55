/*
 * Robolectric tests of fee records opened from the function tab's fee entry, reusing FuelTest's
 * helpers, with StandIns started and stopped around each test. The helpers find a vehicle's fee
 * list through page and look up rows by exact amount, so the tests use amounts such as 35.5, 45
 * and 66.5 that compare equal as doubles. Tests stop the back end to force saving on the device,
 * bring it back, and pause and resume the tab so the pages reload. They cover editing, which
 * fetches the detail first, deletion behind a confirmation, fewer vehicles in use, and a page
 * closed while it sends on a stale token.
 */
package com.fenvoria.fsymanage;

import static com.fenvoria.fsymanage.FuelTest.cancelPhoto;
import static com.fenvoria.fsymanage.FuelTest.openFunction;
import static com.fenvoria.fsymanage.FuelTest.page;
import static com.fenvoria.fsymanage.FuelTest.photos;
import static com.fenvoria.fsymanage.FuelTest.reopenAndCloseWhileThePagesSendOnAStaleToken;
import static com.fenvoria.fsymanage.FuelTest.pick;
import static com.fenvoria.fsymanage.FuelTest.start;
import static com.fenvoria.fsymanage.FuelTest.stopUsing;
import static com.fenvoria.fsymanage.FuelTest.takePhoto;
import static com.fenvoria.fsymanage.FuelTest.text;
import static com.fenvoria.fsymanage.FuelTest.type;
import static com.fenvoria.fsymanage.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenvoria.vehiclemanager.db.bean.Fee;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** J19, J20: fee records through FunctionFragment's "费用管理" entry, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FeeTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/** The vehicle's page has listed its fees (there is at least the seed's or an earlier test's). */
	static boolean loaded(FragmentActivity a, String vehicleId) {
		ListView list = page(a, vehicleId, R.id.lv_fee);
		// page returns null before the vehicle's page exists, and an empty adapter also counts as
		// not loaded yet.
		return list != null && list.getAdapter().getCount() > 0;
	}

	/** The vehicle's fee listed with this amount, or null. */
	static Fee fee(FragmentActivity a, String vehicleId, double money) {
		ListView list = page(a, vehicleId, R.id.lv_fee);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			// Amounts are compared with ==, and the first matching row is returned.
			if (((Fee) list.getAdapter().getItem(i)).getFee_money() == money) {
				return (Fee) list.getAdapter().getItem(i);
			}
		}
		return null;
	}

	static int rows(FragmentActivity a, String vehicleId, double money) {
		ListView list = page(a, vehicleId, R.id.lv_fee);
		int n = 0;
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			// Counts every row with the amount, so a fee listed twice shows up as 2.
			n += ((Fee) list.getAdapter().getItem(i)).getFee_money() == money ? 1 : 0;
		}
		return n;
	}

	/** Clicks a view of the row showing this fee, as the list shows it. */
	static void click(FragmentActivity a, String vehicleId, double money, int id) {
		ListView list = page(a, vehicleId, R.id.lv_fee);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Fee) list.getAdapter().getItem(i)).getFee_money() == money) {
				// getView with no recycled view builds a fresh row from the adapter, so the row's
				// click listeners work even when that row is not on screen.
				list.getAdapter().getView(i, null, list).findViewById(id).performClick();
				return;
			}
		}
		throw new AssertionError(money + " not listed");
	}

	static String feeType(FeeRecordActivity a) {
		Spinner types = a.findViewById(R.id.sp_fee_type);
		return ((Map<?, ?>) types.getSelectedItem()).get("item_name").toString();
	}

	static void selectFeeType(FeeRecordActivity a, String name) {
		Spinner types = a.findViewById(R.id.sp_fee_type);
		// The loop does not stop at a match, so with duplicate names the last one is selected; an
		// unknown name leaves the selection unchanged.
		for (int i = 0; i < types.getCount(); i++) {
			if (name.equals(((Map<?, ?>) types.getItemAtPosition(i)).get("item_name"))) {
				types.setSelection(i);
			}
		}
	}

	@Test
	public void onePagePerVehicleUnsubmittedFeesSentFirstEditFetchesTheDetailDeleteAsks() throws Exception {
		ActivityController<FunctionTabActivity> tab = openFunction("zhangsan", R.id.rel_fee);
		await(() -> loaded(tab.get(), "v1"));
		assertEquals("京A12345", text(tab.get(), R.id.tv_title));
		// The tip reads position over page count: this is the first of three vehicles.
		assertEquals("1/3", text(tab.get(), R.id.tv_tip));

		// the connection drops while a fee is entered: kept on the device, unsubmitted
		FeeRecordActivity record = newFee(tab);
		record.findViewById(R.id.rl_gas_station).performClick();
		FeeStationActivity stations = start(record, FeeStationActivity.class);
		type(stations, R.id.et_station_name, "东直门停车场");
		stations.findViewById(R.id.btn_add_station).performClick();
		pick(stations, R.id.lv_station, "东直门停车场");
		// Hands the station picker's result back to the form, since Robolectric does not deliver
		// it.
		shadowOf(record).receiveResult(stations.getIntent(), shadowOf(stations).getResultCode(), shadowOf(stations).getResultIntent());
		// The back end goes down only after the station was added, so saving the fee itself fails
		// and it is kept on the device.
		StandIns.backend.stop();
		type(record, R.id.et_fee_money, "35.5");
		type(record, R.id.et_remark, "夜间停车");
		record.findViewById(R.id.btn_bar_save).performClick();
		await(record::isFinishing);
		// The form still finishes on failure; the toast is the only sign that the fee was not
		// sent.
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		StandIns.gbos.stop();
		StandIns.start();
		// Pausing and resuming reloads the pages, which is expected to send the kept fee before
		// listing.
		tab.pause().resume();
		await(() -> fee(tab.get(), "v1", 35.5) != null);
		await(() -> page(tab.get(), "v2", R.id.lv_fee) != null);
		// Exactly one row: the sent fee must not appear both as kept and as received.
		assertEquals(1, rows(tab.get(), "v1", 35.5));
		assertEquals("停车费", fee(tab.get(), "v1", 35.5).getFee_type_string());

		// edit fetches the detail first
		click(tab.get(), "v1", 35.5, R.id.ll_data);
		// The edit form starts only once the detail has arrived, so the test waits for the start
		// request.
		await(() -> shadowOf(tab.get()).peekNextStartedActivity() != null);
		FeeRecordActivity edit = start(tab.get(), FeeRecordActivity.class);
		assertEquals("v1", edit.getIntent().getStringExtra("vehicle_id"));
		assertEquals(fee(tab.get(), "v1", 35.5).getLoc_id(), edit.getIntent().getStringExtra("loc_id"));
		assertEquals("夜间停车", text(edit, R.id.et_remark));
		// the station chosen offline was kept and sent
		assertEquals("东直门停车场", text(edit, R.id.tv_gas_station_value));
		// The count of three shows that the types dictionary arrived, and the matching name shows
		// that the detail's type was applied to it.
		await(() -> ((Spinner) edit.findViewById(R.id.sp_fee_type)).getCount() == 3 && "停车费".equals(feeType(edit)));
		// no photos: the strip stays empty
		assertEquals(0, photos(edit).getChildCount());

		// delete asks first
		click(tab.get(), "v1", 35.5, R.id.btn_remove);
		// Deletion waits for the dialog's positive button; the row goes only after that.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> fee(tab.get(), "v1", 35.5) == null);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		tab.pause().resume();
		await(() -> loaded(tab.get(), "v1"));
		// After a reload the fee is still gone, so the deletion reached the back end.
		assertEquals(null, fee(tab.get(), "v1", 35.5));
	}

	@Test
	public void aFeeIsRecordedWithTypeStationRemarkAndPhotoThenEdited() throws Exception {
		ActivityController<FunctionTabActivity> tab = openFunction("zhangsan", R.id.rel_fee);
		await(() -> loaded(tab.get(), "v1"));
		FeeRecordActivity record = newFee(tab);
		type(record, R.id.et_fee_money, "45");
		type(record, R.id.et_remark, "往返");
		record.findViewById(R.id.rl_gas_station).performClick();
		FeeStationActivity stations = start(record, FeeStationActivity.class);
		type(stations, R.id.et_station_name, "京石高速收费站");
		stations.findViewById(R.id.btn_add_station).performClick();
		pick(stations, R.id.lv_station, "京石高速收费站");
		shadowOf(record).receiveResult(stations.getIntent(), shadowOf(stations).getResultCode(), shadowOf(stations).getResultIntent());
		assertEquals("京石高速收费站", text(record, R.id.tv_gas_station_value));
		// A cancelled capture must add nothing, so after one real photo the strip holds exactly
		// one.
		cancelPhoto(record);
		takePhoto(record);
		await(() -> photos(record).getChildCount() == 1);
		// (the screen asks for the "FeeType" dictionary twice; by now both answers are in)
		selectFeeType(record, "过路费");
		record.findViewById(R.id.btn_bar_save).performClick();
		await(record::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		tab.pause().resume();
		await(() -> fee(tab.get(), "v1", 45.0) != null);
		assertEquals("过路费", fee(tab.get(), "v1", 45.0).getFee_type_string());
		click(tab.get(), "v1", 45.0, R.id.ll_data);
		await(() -> shadowOf(tab.get()).peekNextStartedActivity() != null);
		FeeRecordActivity edit = start(tab.get(), FeeRecordActivity.class);
		await(() -> ((Spinner) edit.findViewById(R.id.sp_fee_type)).getCount() == 3 && "过路费".equals(feeType(edit)));
		assertEquals("往返", text(edit, R.id.et_remark));
		assertEquals("京石高速收费站", text(edit, R.id.tv_gas_station_value));
		assertEquals(1, photos(edit).getChildCount());
		// Changing type and amount in the edit form must replace the 45 fee, not add a new one
		// beside it.
		selectFeeType(edit, "维修费");
		type(edit, R.id.et_fee_money, "50");
		edit.findViewById(R.id.btn_bar_save).performClick();
		await(edit::isFinishing);
		tab.pause().resume();
		await(() -> fee(tab.get(), "v1", 50.0) != null);
		assertEquals("维修费", fee(tab.get(), "v1", 50.0).getFee_type_string());
		assertEquals(null, fee(tab.get(), "v1", 45.0));
	}

	@Test
	public void withFewerVehiclesInUseALaterPageGivesWayAndAFeeWaitsForItsTypes() {
		ActivityController<FunctionTabActivity> tab = openFunction("zhangsan", R.id.rel_fee);
		await(() -> loaded(tab.get(), "v1"));
		((ViewPager) tab.get().findViewById(R.id.pager)).setCurrentItem(2);
		// Moves to the last page, so a shrinking list must move the pager back.
		assertEquals("3/3", text(tab.get(), R.id.tv_tip));
		// offline, the stored list has v1 alone
		StandIns.backend.stop();
		// With the back end down, only v1 stays in use, so after resume the tab shows one page,
		// "1/1".
		stopUsing(tab.get(), "v2", "v3");
		tab.pause().resume();
		await(() -> loaded(tab.get(), "v1"));
		assertEquals("京A12345", text(tab.get(), R.id.tv_title));
		assertEquals("1/1", text(tab.get(), R.id.tv_tip));

		// the fee types never came: saving asks for the items
		tab.get().findViewById(R.id.btn_bar_add).performClick();
		FeeRecordActivity record = start(tab.get(), FeeRecordActivity.class);
		type(record, R.id.et_fee_money, "12");
		// With no types loaded the form can't save, and it asks for every item to be filled in.
		record.findViewById(R.id.btn_bar_save).performClick();
		assertEquals("请正确填写各项", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the form for a new fee and waits for its three types. */
	private static FeeRecordActivity newFee(ActivityController<FunctionTabActivity> tab) {
		tab.get().findViewById(R.id.btn_bar_add).performClick();
		FeeRecordActivity record = start(tab.get(), FeeRecordActivity.class);
		// Waiting for all three types keeps callers from choosing or saving before the dictionary
		// lands.
		await(() -> ((Spinner) record.findViewById(R.id.sp_fee_type)).getCount() == 3);
		return record;
	}

	@Test
	public void aPageClosedWhileItSendsOnAStaleTokenKeepsTheFeeForItsNextVisit() throws Exception {
		ActivityController<FunctionTabActivity> tab = openFunction("zhangsan", R.id.rel_fee);
		await(() -> loaded(tab.get(), "v1"));
		FeeRecordActivity record = newFee(tab);
		// The back end is stopped first, so this save stays on the device.
		StandIns.backend.stop();
		type(record, R.id.et_fee_money, "66.5");
		record.findViewById(R.id.btn_bar_save).performClick();
		await(record::isFinishing);
		reopenAndCloseWhileThePagesSendOnAStaleToken(tab, R.id.lv_fee);
		ActivityController<FunctionTabActivity> again = openFunction("zhangsan", R.id.rel_fee);
		// Opening the tab again must still send and list the fee kept by the closed page.
		await(() -> fee(again.get(), "v1", 66.5) != null);
	}
}
