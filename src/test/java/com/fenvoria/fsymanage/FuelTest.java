/*
 * Robolectric tests that drive the refuelling-record screens from end to end against the StandIns
 * back end, which setUp starts and tearDown stops around each test. openFunction logs in, opens an
 * entry on the functions tab and builds the FunctionTabActivity that the click started. page, row
 * and rows then find the pager page shown for one vehicle through its "vehicle_id" argument and
 * read that page's Oil items by mileage. Child screens are reached through start, which takes the
 * next started intent and builds its activity; results are fed back to the caller by hand with
 * receiveResult. Most lookups sit inside await, because the lists fill asynchronously.
 */
package com.fenvoria.fsymanage;

import static com.fenvoria.fsymanage.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoria.vehiclemanager.db.bean.Oil;
import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.fenvoria.vehiclemanager.db.service.VehicleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** J15-J18: fuel records through FunctionFragment's "加油管理" entry, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FuelTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/** Logs in and opens the functions tab's entry (rel_fuel or rel_fee): the FunctionTabActivity it starts. */
	static ActivityController<FunctionTabActivity> openFunction(String user, int entry) {
		// The main tab is built after login, so it starts with the session in place.
		StartAndSessionTest.login(user);
		Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The keeper radio button shows the tab that holds the rel_fuel and rel_fee entries.
		main.findViewById(R.id.tab_rb_keeper).performClick();
		// The condition is already true, so this call gives the tab switch only await's own wait
		// before the entry is clicked.
		await(() -> true);
		main.findViewById(entry).performClick();
		// Building from the started intent keeps its extras. The controller, not the activity, is
		// returned so that tests can call pause().resume() to make the screen refresh.
		return Robolectric.buildActivity(FunctionTabActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** The list of the page (FuelPageFragment or FeePageFragment) of one vehicle, once it is shown. */
	static ListView page(FragmentActivity a, String vehicleId, int listId) {
		// Pager pages are child fragments of a top-level fragment, so both fragment managers are
		// walked.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// getFragments can give null when no child has been added, and an empty list is used
			// in that case.
			for (Fragment p : f.getChildFragmentManager().getFragments() == null ? new ArrayList<Fragment>()
					: f.getChildFragmentManager().getFragments()) {
				// a page in the pager now (pages of an earlier refresh are taken out of it)
				if (p != null && p.getView() != null && p.getView().getParent() != null
						&& vehicleId.equals(p.getArguments().getString("vehicle_id"))) {
					// This is null if that page's layout has no view with listId.
					return p.getView().findViewById(listId);
				}
			}
		}
		// Null means no page for that vehicle is in the pager yet. Callers test for it inside
		// await until one appears.
		return null;
	}

	/** The row of the vehicle's fuel list with this mileage, or -1. */
	static int row(FragmentActivity a, String vehicleId, int mileage) {
		ListView list = page(a, vehicleId, R.id.lv_fuel);
		// A null list gives -1 at once. The first match wins: for mileages 12500, 12000 and a
		// query of 12000, the result is 1.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			if (((Oil) list.getAdapter().getItem(i)).getOil_mileage() == mileage) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts the rows with this mileage, where row only finds the first. Tests use it to check
	 * that a record appears once rather than once locally and once from the back end.
	 */
	static int rows(FragmentActivity a, String vehicleId, int mileage) {
		ListView list = page(a, vehicleId, R.id.lv_fuel);
		int n = 0;
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			n += ((Oil) list.getAdapter().getItem(i)).getOil_mileage() == mileage ? 1 : 0;
		}
		return n;
	}

	/** A button of a list row, as the row shows it. */
	static View button(ListView list, int position, int id) {
		// A fresh row is asked from the adapter with no convertView, so this works whether or not
		// the list has laid out children. The returned button carries whatever listener getView
		// set on it.
		return list.getAdapter().getView(position, null, list).findViewById(id);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so two calls check two successive
	 * starts.
	 */
	static <T extends Activity> T start(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static void pick(Activity a, int listId, String text) {
		AdapterView<?> list = a.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) v.findViewById(R.id.tv_name)).getText().toString())) {
				// Position and id are both passed as i. The click goes through the list's
				// item-click listener, as a tap would.
				list.performItemClick(v, i, i);
				return;
			}
		}
		// An AssertionError names the missing text, so the test fails at this point instead of
		// clicking a wrong row.
		throw new AssertionError(text + " not listed");
	}

	/**
	 * setText runs the field's text watchers. The amount calculation checked in the tests depends
	 * on them.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The photo strip's thumbnails (HorizontalListView holds them in one row). */
	static ViewGroup photos(Activity a) {
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.hlv_photos)).getChildAt(0);
	}

	/** Takes a photo: the camera writes a small image where the screen asked and answers RESULT_OK. */
	static void takePhoto(Activity a) throws Exception {
		// External storage is reported mounted before the button is clicked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.btn_take_picture).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen chose this output Uri, and the file is written at its path so the screen
		// finds an image there.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			// A 64×48 ARGB bitmap compressed as JPEG at quality 90 gives a small but valid image
			// file.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The data intent is null because, with EXTRA_OUTPUT, the image is read from the file and
		// not from the result.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Opens the camera and cancels it: nothing is written and no photo is added. */
	static void cancelPhoto(Activity a) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.btn_take_picture).performClick();
		// The camera intent is taken from the queue and answered with RESULT_CANCELED, so no file
		// is ever written.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// settle lets any pending work finish, so the zero-thumbnail check is not made too early.
		StandIns.settle();
		assertEquals(0, photos(a).getChildCount());
	}

	/** These vehicles are no longer in use in the stored list (as a refresh while offline finds it). */
	/** The back end comes back, the screen resumes and is closed while its pages' requests are answered "token expired". */
	static void reopenAndCloseWhileThePagesSendOnAStaleToken(ActivityController<FunctionTabActivity> tab, int listId)
			throws Exception {
		// Stopping gbos and calling StandIns.start again brings the back end back. Login runs
		// afterwards so the session matches the restarted back end.
		StandIns.gbos.stop();
		StandIns.start();
		StartAndSessionTest.login("zhangsan");
		// pause().resume() makes the screen refresh: first the vehicle list, then one request per
		// page.
		tab.pause().resume();
		// the vehicle list is answered; the pages' requests wait until the screen is closed
		Thread.sleep(1000);
		// While this block holds the backend monitor, the tokens are expired and the screen is
		// destroyed. Requests released afterwards therefore meet a stale token and an activity
		// that is already gone.
		synchronized (StandIns.backend) {
			StandIns.backend.expireTokens();
			// Waiting for v2's page shows that the pages were created, and so that their requests
			// were sent, before the screen is torn down.
			await(() -> page(tab.get(), "v2", listId) != null);
			tab.pause().stop().destroy();
		}
		// Lets the answers that were held back arrive after destroy.
		StandIns.settle();
	}

	/**
	 * Writes straight to the device database through VehicleService, with no request to the back
	 * end. Every id must exist, since getVehicleById's result is used without a check.
	 */
	static void stopUsing(Context c, String... ids) {
		VehicleService vehicles = new VehicleService(c);
		for (String id : ids) {
			Vehicle v = vehicles.getVehicleById(id);
			v.setIs_used("N");
			vehicles.updateVehicle(v);
		}
	}

	@Test
	public void onePagePerVehicleInUseAndUnsubmittedRecordsAreSentFirst() throws Exception {
		// The fuel list opens on v1's page. The tip "1/3" means the first of three pages, one for
		// each vehicle in use.
		ActivityController<FunctionTabActivity> tab = openFunction("zhangsan", R.id.rel_fuel);
		await(() -> row(tab.get(), "v1", 12500) >= 0);
		assertEquals("京A12345", text(tab.get(), R.id.tv_title));
		assertEquals("1/3", text(tab.get(), R.id.tv_tip));

		// recorded while the back end cannot be reached: kept on the device, unsubmitted
		StandIns.backend.stop();
		addRecord(tab, "13600");
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());

		// the back end is back (with fresh tokens): the screen sends the record, then lists the back end's
		StandIns.gbos.stop();
		StandIns.start();
		tab.pause().resume();
		// The unsubmitted record has to reach the back end and come back in its list before the
		// rows are compared.
		await(() -> row(tab.get(), "v1", 13600) >= 0);
		// v2's page is shown and lacks 13600, so the record went only to the vehicle it was made
		// for.
		await(() -> row(tab.get(), "v2", 13600) < 0 && page(tab.get(), "v2", R.id.lv_fuel) != null);
		// Exactly one row proves that the sent record was not also listed a second time from the
		// device copy.
		assertEquals(1, rows(tab.get(), "v1", 13600));
		assertEquals(1, rows(tab.get(), "v1", 12500));
	}

	@Test
	public void aRefuellingIsRecordedWithTypeStationAndPhotoThenEdited() throws Exception {
		ActivityController<FunctionTabActivity> tab = openFunction("zhangsan", R.id.rel_fuel);
		await(() -> row(tab.get(), "v1", 12500) >= 0);
		// The add button opens the form for the vehicle of the current page.
		tab.get().findViewById(R.id.btn_bar_add).performClick();
		FuelRecordActivity record = start(tab.get(), FuelRecordActivity.class);
		assertEquals("京A12345", text(record, R.id.tv_vehicle_number));

		record.findViewById(R.id.rl_fuel_type).performClick();
		FuelTypeActivity types = start(record, FuelTypeActivity.class);
		// A new fuel type is added through the dialog and then picked from the list.
		types.findViewById(R.id.rl_add_oil_type).performClick();
		type(types, R.id.et_oil_type, "95#");
		types.findViewById(R.id.btn_dialog_ok).performClick();
		pick(types, R.id.lv_oil_type, "95#");
		// Robolectric does not route a result between activities built separately, so the picker's
		// result code and intent are passed back by hand.
		shadowOf(record).receiveResult(types.getIntent(), shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		record.findViewById(R.id.rl_gas_station).performClick();
		GasStationActivity stations = start(record, GasStationActivity.class);
		type(stations, R.id.et_station_name, "中石油望京站");
		stations.findViewById(R.id.btn_add_station).performClick();
		pick(stations, R.id.lv_station, "中石油望京站");
		shadowOf(record).receiveResult(stations.getIntent(), shadowOf(stations).getResultCode(), shadowOf(stations).getResultIntent());
		assertEquals("95#", text(record, R.id.tv_fuel_type_value));
		assertEquals("中石油望京站", text(record, R.id.tv_gas_station_value));

		type(record, R.id.et_mileage, "13000");
		type(record, R.id.et_unit_price, "8");
		type(record, R.id.et_price, "300");
		// The amount is the price divided by the unit price: 300 / 8 = 37.5.
		assertEquals("37.5", text(record, R.id.et_amount));
		// a lone "." is no number yet: the amount stays
		type(record, R.id.et_unit_price, ".");
		assertEquals("37.5", text(record, R.id.et_amount));
		// The unit price is set back to 8 so later edits compute from it.
		type(record, R.id.et_unit_price, "8");
		// Cancelling first proves that no thumbnail comes from a cancel. After taking a photo,
		// exactly one thumbnail is expected.
		cancelPhoto(record);
		takePhoto(record);
		await(() -> photos(record).getChildCount() == 1);
		photos(record).getChildAt(0).findViewById(R.id.iv_photo).performClick();
		ImageViewerActivity viewer = start(record, ImageViewerActivity.class);
		// The viewer is given a path to a file that really exists.
		assertTrue(new File(viewer.getIntent().getStringExtra("image_path")).isFile());
		record.findViewById(R.id.btn_bar_save).performClick();
		await(record::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// listed from the back end; editing fetches the detail (photo included) and saves the change
		tab.pause().resume();
		await(() -> row(tab.get(), "v1", 13000) >= 0);
		ListView list = page(tab.get(), "v1", R.id.lv_fuel);
		button(list, row(tab.get(), "v1", 13000), R.id.btn_edit).performClick();
		// Editing first fetches the record's detail, so the form starts only after that answer
		// arrives.
		await(() -> shadowOf(tab.get()).peekNextStartedActivity() != null);
		FuelRecordActivity edit = start(tab.get(), FuelRecordActivity.class);
		assertEquals("95#", text(edit, R.id.tv_fuel_type_value));
		assertEquals("中石油望京站", text(edit, R.id.tv_gas_station_value));
		assertEquals(1, photos(edit).getChildCount());
		type(edit, R.id.et_price, "320");
		// The new amount is 320 / 8 = 40.
		assertEquals("40", text(edit, R.id.et_amount));
		edit.findViewById(R.id.btn_bar_save).performClick();
		await(edit::isFinishing);
		tab.pause().resume();
		await(() -> row(tab.get(), "v1", 13000) >= 0);
		Oil saved = (Oil) page(tab.get(), "v1", R.id.lv_fuel).getAdapter().getItem(row(tab.get(), "v1", 13000));
		assertEquals(320.0, saved.getOil_money(), 0);
		assertEquals(40.0, saved.getOil_number(), 0);
		// Still one row at 13000: the edit changed the record and did not add another one.
		assertEquals(1, rows(tab.get(), "v1", 13000));
	}

	@Test
	public void aRecordsPhotosAreShownAndItIsDeletedOnlyWhenConfirmed() {
		ActivityController<FunctionTabActivity> tab = openFunction("zhangsan", R.id.rel_fuel);
		await(() -> row(tab.get(), "v1", 12500) >= 0 && row(tab.get(), "v1", 12000) >= 0);
		ListView list = page(tab.get(), "v1", R.id.lv_fuel);
		button(list, row(tab.get(), "v1", 12500), R.id.btn_attachment).performClick();
		await(() -> shadowOf(tab.get()).peekNextStartedActivity() != null);
		FuelAttachmentActivity attachments = start(tab.get(), FuelAttachmentActivity.class);
		GridView grid = attachments.findViewById(R.id.gv_photos);
		// The first record carries exactly one photo.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		ImageViewerActivity viewer = start(attachments, ImageViewerActivity.class);
		assertTrue(new File(viewer.getIntent().getStringExtra("image_path")).isFile());

		// a record without photos opens for editing once, also on a stale token
		StandIns.backend.expireTokens();
		button(list, row(tab.get(), "v1", 12000), R.id.btn_edit).performClick();
		await(() -> shadowOf(tab.get()).peekNextStartedActivity() != null);
		assertEquals("12000", text(start(tab.get(), FuelRecordActivity.class), R.id.et_mileage));
		// After everything has settled, no second form may have been started.
		StandIns.settle();
		assertEquals(null, shadowOf(tab.get()).getNextStartedActivity());

		button(list, row(tab.get(), "v1", 12000), R.id.btn_remove).performClick();
		// The negative button leaves the record in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The condition is already true, so this gives the dialog's outcome await's own wait
		// before the row is checked.
		await(() -> true);
		assertTrue(row(tab.get(), "v1", 12000) >= 0);
		button(list, row(tab.get(), "v1", 12000), R.id.btn_remove).performClick();
		// The positive button deletes the record and the row disappears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> row(tab.get(), "v1", 12000) < 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// A refresh from the back end confirms that the deletion was stored there and not only
		// removed from the list.
		tab.pause().resume();
		await(() -> row(tab.get(), "v1", 12500) >= 0);
		assertEquals(-1, row(tab.get(), "v1", 12000));
	}

	@Test
	public void withFewerVehiclesInUseALaterPageGivesWayToTheLastOne() {
		ActivityController<FunctionTabActivity> tab = openFunction("zhangsan", R.id.rel_fuel);
		await(() -> row(tab.get(), "v1", 12500) >= 0);
		((ViewPager) tab.get().findViewById(R.id.pager)).setCurrentItem(2);
		assertEquals("3/3", text(tab.get(), R.id.tv_tip));
		// offline, the stored list has v1 alone
		StandIns.backend.stop();
		// v2 and v3 are marked as not in use in the stored vehicle list, while the back end is
		// unreachable.
		stopUsing(tab.get(), "v2", "v3");
		// The refresh falls back to the stored list, which now holds only v1. Page index 2 no
		// longer exists, so the screen shows v1 as page 1 of 1.
		tab.pause().resume();
		await(() -> row(tab.get(), "v1", 12500) >= 0);
		assertEquals("京A12345", text(tab.get(), R.id.tv_title));
		assertEquals("1/1", text(tab.get(), R.id.tv_tip));
	}

	/** Adds a refuelling of 320 at 8 with the given mileage and waits for the form to close. */
	private static void addRecord(ActivityController<FunctionTabActivity> tab, String mileage) {
		// The form opens for the current page's vehicle. The toast is left for callers to check.
		tab.get().findViewById(R.id.btn_bar_add).performClick();
		FuelRecordActivity record = start(tab.get(), FuelRecordActivity.class);
		type(record, R.id.et_mileage, mileage);
		type(record, R.id.et_unit_price, "8");
		type(record, R.id.et_price, "320");
		record.findViewById(R.id.btn_bar_save).performClick();
		// Waiting for isFinishing covers both outcomes: a save to the back end and a record kept
		// on the device.
		await(record::isFinishing);
	}

	@Test
	public void aPageClosedWhileItSendsOnAStaleTokenKeepsTheRecordForItsNextVisit() throws Exception {
		ActivityController<FunctionTabActivity> tab = openFunction("zhangsan", R.id.rel_fuel);
		await(() -> row(tab.get(), "v1", 12500) >= 0);
		StandIns.backend.stop();
		// The record is made offline and so stays unsubmitted on the device.
		addRecord(tab, "13900");
		// This visit is torn down before its pages can send the record.
		reopenAndCloseWhileThePagesSendOnAStaleToken(tab, R.id.lv_fuel);
		// A new visit must find the kept record and send it, after which the back end lists it.
		ActivityController<FunctionTabActivity> again = openFunction("zhangsan", R.id.rel_fuel);
		await(() -> row(again.get(), "v1", 13900) >= 0);
	}

	@Test
	public void withNoVehicleInUseTheEmptyViewsOfferToAddOne() {
		// This user has no vehicle in use, so the empty view appears and the add button is hidden.
		ActivityController<FunctionTabActivity> tab = openFunction("wangwu", R.id.rel_fuel);
		await(() -> tab.get().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.get().findViewById(R.id.btn_bar_add).getVisibility());
		// The fee screen is built directly with tag "fee" to show that it also falls back to the
		// empty view.
		Activity fee = Robolectric.buildActivity(FunctionTabActivity.class,
				new Intent().putExtra("tag", "fee")).setup().get();
		await(() -> fee.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

		tab.get().findViewById(R.id.btn_add_vehicle).performClick();
		AddOrEditVehicleActivity add = start(tab.get(), AddOrEditVehicleActivity.class);
		// The default of -1 tells a missing extra apart from the expected 0.
		assertEquals(0, add.getIntent().getIntExtra("has_cha", -1));
		type(add, R.id.et_vehicle_no, "京F11111");
		type(add, R.id.et_vehicle_seat, "5");
		add.findViewById(R.id.btn_bar_save).performClick();
		await(add::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		tab.pause().resume();
		// After a refresh, the new vehicle becomes the only page and the content view replaces the
		// empty view.
		await(() -> text(tab.get(), R.id.tv_title).equals("京F11111"));
		assertEquals("1/1", text(tab.get(), R.id.tv_tip));
		assertEquals(View.VISIBLE, tab.get().findViewById(R.id.content_view).getVisibility());
		assertEquals(View.VISIBLE, tab.get().findViewById(R.id.btn_bar_add).getVisibility());
	}
}
