/*
 * Robolectric tests of the functions hub and the task screens: listing, creating, editing,
 * accepting and completing tasks, and showing a task photo online and offline, with servers
 * started for each test through StandIns. Helpers log in and open TaskActivity, find the ListView
 * of the visible tab and a row by its title, and follow a started Intent by building the target
 * activity from it, because Robolectric only records startActivity. While a form or detail screen
 * is open, the test pauses and stops the TaskActivity controller, then restarts and resumes it so
 * the list reloads as it does when the user comes back.
 */
package com.fenvoria.fsymanage;

import static com.fenvoria.fsymanage.StandIns.await;
import static com.fenvoria.fsymanage.StartAndSessionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvoria.vehiclemanager.db.bean.TaskAttachment;
import com.fenvoria.vehiclemanager.db.service.TaskAttachmentService;
import com.fenvoria.vehiclemanager.db.service.TaskService;
import com.fenvoria.vehiclemanager.webservice.ConfirmTaskListener;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** J12 the functions hub, J21-J24 tasks: lists, create, edit, detail, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/**
	 * String.valueOf turns a missing toast into the text "null", so callers can compare with
	 * equals without a null check.
	 */
	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Logs in and opens the task screen, synced from the back end. */
	static ActivityController<TaskActivity> openTasks(String user) {
		// Waits until the all-tasks button's label carries the count 5, which shows the task list
		// has been synced from the back end.
		StartAndSessionTest.login(user);
		ActivityController<TaskActivity> c = Robolectric.buildActivity(TaskActivity.class).setup();
		await(() -> text(c.get(), R.id.rb_all_task).equals("全部(5)"));
		return c;
	}

	/** The list of the tab on show. */
	static ListView shownList(Activity a) {
		// Returns the lv_task of the first visible child of task_content, or null if no child is
		// visible.
		ViewGroup content = a.findViewById(R.id.task_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return content.getChildAt(i).findViewById(R.id.lv_task);
			}
		}
		return null;
	}

	/** The row with this title, as the list shows it. */
	static View row(ListView list, String title) {
		// Rows are built fresh from the adapter rather than taken from the list's children, so
		// rows scrolled out of view are found too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(((TextView) row.findViewById(R.id.tv_task_name)).getText().toString())) {
				// The row's position is kept as a tag so that openRow can pass it to
				// performItemClick; null is returned when no title matches.
				row.setTag(R.id.tv_task_name, i);
				return row;
			}
		}
		return null;
	}

	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from Robolectric's queue, so each call sees
		// the next start; building with that intent passes its extras on.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Taps the row, as the list passes it to its item listener. */
	static <T extends Activity> T openRow(Activity a, String title, Class<T> cls) {
		ListView list = shownList(a);
		View row = row(list, title);
		int i = (Integer) row.getTag(R.id.tv_task_name);
		// Passing the built row and its position calls the list's item listener, as a tap on that
		// row would.
		list.performItemClick(row, i, list.getAdapter().getItemId(i));
		return open(a, cls);
	}

	/** Picks the time in the date dialog the field opens. */
	static void pickTime(Activity a, int field, int day, int hour) {
		a.findViewById(field).performClick();
		// The dialog the field opened is the latest one shown; it is set to January of 2027 on the
		// given day, at the given hour with minute 0, so day 5 and hour 8 give 2027-01-05 08:00.
		Dialog d = ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.date_select_date)).updateDate(2027, 0, day);
		((TimePicker) d.findViewById(R.id.date_select_time)).setHour(hour);
		((TimePicker) d.findViewById(R.id.date_select_time)).setMinute(0);
		d.findViewById(R.id.date_select_ok).performClick();
	}

	/** Opens the picker the field starts, taps the row of this name and confirms: the result reaches the form. */
	static void pick(Activity form, int field, String name) {
		// The click starts the picker, which is built from that intent and awaited until its list
		// has loaded.
		form.findViewById(field).performClick();
		Intent started = shadowOf(form).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(pickerClass(started), started).setup().get();
		ListView list = picker.findViewById(R.id.list_call);
		await(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Every row whose name matches is clicked, not just the first.
			if (name.equals(((TextView) row.findViewById(R.id.call_name)).getText().toString())) {
				row.performClick();
			}
		}
		picker.findViewById(R.id.btn_sure).performClick();
		// Hands the picker's result code and data back to the form, as the system would when the
		// picker finishes.
		shadowOf(form).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> pickerClass(Intent started) {
		try {
			return (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void hubShowsTheTaskEntryOnlyWithItsFunctionCodeAndOpensEachEntry() {
		StartAndSessionTest.login("zhangsan");
		Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_keeper).performClick();
		// A single looper pass applies the tab switch before the badge is awaited.
		await(() -> true);
		await(() -> main.findViewById(R.id.tv_task_count).getVisibility() == View.VISIBLE);
		assertEquals("1", text(main, R.id.tv_task_count));
		// Each entry gives the view to click, the activity it must start and its expected "tag"
		// extra, where null means no such extra.
		Object[][] entries = {{R.id.rel_task, TaskActivity.class, null}, {R.id.rel_fuel, FunctionTabActivity.class, "fuel"},
				{R.id.rel_fee, FunctionTabActivity.class, "fee"}, {R.id.rel_viol, ActivityVoilList.class, null},
				{R.id.rel_mile, ActivityMileageAdd.class, null}};
		for (Object[] e : entries) {
			main.findViewById((Integer) e[0]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
			assertEquals(e[2], next.getStringExtra("tag"));
		}

		// For lisi the task entry and its divider line are gone from the same hub.
		StartAndSessionTest.login("lisi");
		Activity other = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		other.findViewById(R.id.tab_rb_keeper).performClick();
		await(() -> true);
		assertEquals(View.GONE, other.findViewById(R.id.rel_task).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.tv_task_line).getVisibility());
	}

	@Test
	public void taskScreenListsNewOngoingAndAllTasksFromTheBackEnd() {
		TaskActivity tasks = openTasks("zhangsan").get();
		// The default tab lists 2 new tasks and the ongoing tab 1; the row's date shows the task's
		// start time as the back end sent it.
		assertEquals("新任务(2)", text(tasks, R.id.rb_new_task));
		assertEquals("进行中(1)", text(tasks, R.id.rb_ongoing_task));
		assertEquals("2026-12-01 10:00:00", ((TextView) row(shownList(tasks), "送货到仓库").findViewById(R.id.tv_datetime)).getText().toString());
		tasks.findViewById(R.id.rb_ongoing_task).performClick();
		await(() -> shownList(tasks).getAdapter().getCount() == 1);
		assertNotNull(row(shownList(tasks), "接送客户"));
		tasks.findViewById(R.id.rb_all_task).performClick();
		await(() -> shownList(tasks).getAdapter().getCount() == 5);
		assertEquals("已完成", ((TextView) row(shownList(tasks), "年检").findViewById(R.id.tv_state)).getText().toString());

		tasks.findViewById(R.id.btn_bar_add).performClick();
		// The add button starts the form with no extras, whereas editing passes a task_id.
		assertNull(open(tasks, ActivityCreatTask.class).getIntent().getExtras());
	}

	@Test
	public void createdTaskIsSavedOnTheBackEndAndListedAsNew() {
		ActivityController<TaskActivity> c = openTasks("zhangsan");
		c.get().findViewById(R.id.btn_bar_add).performClick();
		Activity form = open(c.get(), ActivityCreatTask.class);
		// Pauses and stops the list as the form covers it; restarting it at the end reloads the
		// list from the back end.
		c.pause().stop();
		((EditText) form.findViewById(R.id.task_content)).setText("送文件");
		form.findViewById(R.id.rel_task_start_time).performClick();
		DatePicker date = ShadowDialog.getLatestDialog().findViewById(R.id.date_select_date);
		// Before any choice the date dialog starts in the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), date.getYear());
		pickTime(form, R.id.rel_task_start_time, 5, 8);
		pickTime(form, R.id.rel_task_end_time, 5, 18);
		assertEquals("2027-01-05 08:00", text(form, R.id.task_start_time));
		assertEquals("2027-01-05 18:00", text(form, R.id.task_end_time));

		form.findViewById(R.id.rel_task_leader).performClick();
		// A leader cannot be chosen before a vehicle; the form refuses with a toast.
		assertEquals("请先选择车辆！", toast());
		pick(form, R.id.rel_task_che, "京A12345");
		// Each chosen plate is followed by a comma in the vehicle field.
		assertEquals("京A12345,", text(form, R.id.task_che));
		pick(form, R.id.rel_task_leader, "李四");
		assertEquals("李四", text(form, R.id.task_leader));
		((EditText) form.findViewById(R.id.task_fee)).setText("50");
		form.findViewById(R.id.btn_bar_save).performClick();
		// A successful save finishes the form and shows a toast.
		await(form::isFinishing);
		assertEquals("保存成功", toast());

		c.restart().resume();
		// The new task raises the new-task count from 2 to 3.
		await(() -> text(c.get(), R.id.rb_new_task).equals("新任务(3)"));
		assertNotNull(row(shownList(c.get()), "送文件"));
	}

	@Test
	public void rowsEditIconOpensTheTaskForEditingAndSavesTheChange() {
		ActivityController<TaskActivity> c = openTasks("zhangsan");
		// the creator may edit a new task; a task someone else created has no edit icon
		assertEquals(View.GONE, row(shownList(c.get()), "送货到仓库").findViewById(R.id.btn_edit).getVisibility());
		View purchase = row(shownList(c.get()), "采购");
		assertEquals(View.VISIBLE, purchase.findViewById(R.id.btn_edit).getVisibility());
		purchase.findViewById(R.id.btn_edit).performClick();
		Activity form = open(c.get(), ActivityCreatTask.class);
		// The edit icon passes the task's id, 5 here, so the form loads that task.
		assertEquals("5", form.getIntent().getStringExtra("task_id"));
		c.pause().stop();
		// The form fills itself from the back end, so the leader appears only after the answer
		// arrives.
		await(() -> text(form, R.id.task_leader).equals("李四"));
		assertEquals("修改任务", text(form, R.id.tv_vehicle_number));
		assertEquals("采购", text(form, R.id.task_content));

		((EditText) form.findViewById(R.id.task_content)).setText("采购办公用品");
		form.findViewById(R.id.btn_bar_save).performClick();
		await(form::isFinishing);
		c.restart().resume();
		await(() -> row(shownList(c.get()), "采购办公用品") != null);
		// An edit changes the title but not the count of new tasks.
		assertEquals("新任务(2)", text(c.get(), R.id.rb_new_task));
	}

	@Test
	public void detailAcceptsANewTaskAndCompletesAnOngoingOne() {
		ActivityController<TaskActivity> c = openTasks("zhangsan");
		Activity detail = openRow(c.get(), "送货到仓库", ActivityDetailTask.class);
		c.pause().stop();
		// The button's label depends on the task's status and appears only once that status is
		// known.
		await(() -> text(detail, R.id.btn_bar_save).equals("接受"));
		detail.findViewById(R.id.btn_bar_save).performClick();
		await(detail::isFinishing);
		assertEquals("任务已接受", toast());
		c.restart().resume();
		c.get().findViewById(R.id.rb_ongoing_task).performClick();
		// The accepted task moves to the ongoing tab, which then holds 2 rows.
		await(() -> shownList(c.get()).getAdapter().getCount() == 2);

		Activity ongoing = openRow(c.get(), "送货到仓库", ActivityDetailTask.class);
		c.pause().stop();
		// Opened again, the same task now offers completion.
		await(() -> text(ongoing, R.id.btn_bar_save).equals("完成"));
		ongoing.findViewById(R.id.btn_bar_save).performClick();
		await(ongoing::isFinishing);
		assertEquals("任务已完成", toast());
		c.restart().resume();
		c.get().findViewById(R.id.rb_all_task).performClick();
		// Completion brings the ongoing count back to 1, and the all-tasks row shows the finished
		// state.
		await(() -> text(c.get(), R.id.rb_ongoing_task).equals("进行中(1)"));
		assertEquals("已完成", ((TextView) row(shownList(c.get()), "送货到仓库").findViewById(R.id.tv_state)).getText().toString());
	}

	@Test
	public void onlineDetailShowsTheStoredPhotoAndActsOnTheStatusTheServerHolds() throws Exception {
		ActivityController<TaskActivity> c = openTasks("zhangsan");
		// Stores a photo for task 1, then accepts the task on the server directly, so the server
		// holds it as ongoing while the local list still shows it as new.
		storePhoto(c.get(), "1");
		// accepted on another device after the list was read
		boolean[] accepted = {false};
		VehicleManagerWebService.confirmTask("1", "1001", new ConfirmTaskListener() {
			public void onSuccess(String code, String msg) {
				accepted[0] = true;
			}

			public void onError(String code, String msg) {
			}

			public void onTokenExpired() {
			}
		});
		await(() -> accepted[0]);

		Activity detail = openRow(c.get(), "送货到仓库", ActivityDetailTask.class);
		c.pause().stop();
		// The detail offers completion, so it acts on the status the server holds rather than the
		// one in the list.
		await(() -> text(detail, R.id.btn_bar_save).equals("完成"));
		assertNotNull(detail.findViewById(R.id.iv_photo));
		detail.findViewById(R.id.btn_bar_save).performClick();
		// Waits for either outcome; the assertion below fails the test if the status rejection is
		// what arrived.
		await(() -> detail.isFinishing() || toast().equals("任务状态不允许该操作"));
		assertEquals("任务已完成", toast());
	}

	/** A photo stored on the device as the task's attachment. */
	private static File storePhoto(Activity a, String taskId) throws Exception {
		// Writes an 8 by 6 PNG to the cache directory, then records a TaskAttachment with id p1
		// that links the task from the local database to that file.
		File photo = new File(a.getCacheDir(), "task" + taskId + ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TaskAttachment ta = new TaskAttachment();
		ta.setTask_attachment_id("p1");
		ta.setTask(new TaskService(a).getTaskById(taskId));
		ta.setTask_attachment_path(photo.getPath());
		new TaskAttachmentService(a).saveTaskAttachment(ta);
		return photo;
	}

	@Test
	public void offlineDetailShowsTheTasksStoredPhotoWhichOpensInTheViewer() throws Exception {
		ActivityController<TaskActivity> c = openTasks("zhangsan");
		File photo = storePhoto(c.get(), "5");
		// With no active network the app treats the device as offline, so the detail screen is
		// built from the locally stored task and attachment.
		shadowOf(c.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

		Activity detail = openRow(c.get(), "采购", ActivityDetailTask.class);
		assertEquals("任务内容：  采购", text(detail, R.id.task_content));
		detail.findViewById(R.id.iv_photo).performClick();
		Activity viewer = open(detail, ImageViewerActivity.class);
		// The viewer gets the stored file's path, and the width of 8 below matches the bitmap
		// storePhoto wrote.
		assertEquals(photo.getPath(), viewer.getIntent().getStringExtra("image_path"));
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.iv_image)).getDrawable();
		assertEquals(8, shown.getBitmap().getWidth());
	}
}
