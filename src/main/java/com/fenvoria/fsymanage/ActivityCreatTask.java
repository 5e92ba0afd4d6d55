/*
 * Collects a task (content, detail, fee, start and end time, vehicles, leaders) and sends it to
 * the web service to create a new task or update an existing one. Start and end times come from
 * two date dialogs, each built once and reused. Vehicles and leaders are picked in separate
 * screens that return their picks through onActivityResult; vehicles must be picked first, and
 * picking them again clears the leader. When the intent carries a "task_id" extra, the task held
 * by App is loaded from the server into the form, and the save button is shown only if that task
 * is editable. Each server call that reports an expired token logs in again with the stored name
 * and password and repeats itself; if that login fails, the stored credentials are cleared and the
 * login screen opens.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.App;
import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.TaskInfo;
import com.fenvoria.vehiclemanager.db.bean.Org;
import com.fenvoria.vehiclemanager.db.bean.Task;
import com.fenvoria.vehiclemanager.db.service.OrgService;
import com.fenvoria.vehiclemanager.db.service.TaskAttachmentService;
import com.fenvoria.vehiclemanager.db.service.TaskService;
import com.fenvoria.vehiclemanager.util.BitmapUtil;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.view.MyDateDialog;
import com.fenvoria.vehiclemanager.webservice.GetTaskDetailListener;
import com.fenvoria.vehiclemanager.webservice.GetTaskListListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.SaveFeedbackListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ActivityCreatTask extends Activity implements OnClickListener {
	/**
	 * Request code for the camera; the pickers use 0 (leader) and 1 (vehicles), and
	 * onActivityResult switches on all three.
	 */
	private final static int CAMERA = 3;
	/**
	 * mLeader_id is the comma-joined list of leader ids sent on save, and checkInput() rejects an
	 * empty one. org_id keeps "" when no org is stored.
	 */
	private String mLeader_id = "", org_id = "";
	private OrgService mOrgService;
	private List<Org> mOrgList = new ArrayList<Org>();
	private Activity mActivity;
	/**
	 * mString_vId is the comma-joined vehicle id string sent on save and passed to the leader
	 * picker; mString_vName is only shown on screen.
	 */
	private String mString_vId = "", mString_vName = "";
	private EditText task_content, task_detail;
	private TextView task_leader, task_che, task_start_time, task_end_time,
			tv_title;
	private RelativeLayout rel_task_leader, rel_task_che, rel_task_start_time,
			rel_task_end_time;
	private Button btn_bar_save, btn_bar_back;
	/**
	 * Full-size photo path, set just before the camera starts and read back in onActivityResult to
	 * make the small copy.
	 */
	private String mImageFilePath;
	private ArrayList<String> mList_vId;
	private ArrayList<String> mList_vName;

	private TaskService mTaskService;
	private ArrayList<String> mList_Contact = new ArrayList<String>();
	private ArrayList<String> mList_Contact_name = new ArrayList<String>();
	private List<String> mAttachmentPathList = new ArrayList<String>();
	private TaskAttachmentService mTaskAttachmentService;
	private TextView task_fee;
	/**
	 * "0" is sent for a new task; getTaskDetail() replaces it with the id of the task being
	 * edited, so the same save call updates that task.
	 */
	private String taskId = "0";
	private Task mTask;
	private HorizontalListViewAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_task);
		mActivity = this;
		init();
	}

	private void init() {
		mOrgService = new OrgService(mActivity);
		mTaskService = new TaskService(mActivity);
		mTaskAttachmentService = new TaskAttachmentService(mActivity);
		mList_vId = new ArrayList<String>();
		mList_vName = new ArrayList<String>();
		findView();
		// Reads local data only, so it runs before the optional server load below.
		getOrgId();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Only the presence of the key matters; the task itself is read from App in
			// getTaskDetail().
			boolean isContainsKey = bundle.containsKey("task_id");
			if (isContainsKey) {
				tv_title.setText("修改任务");
				getTaskDetail();
			}
		}

	}

	private void findView() {
		rel_task_leader = (RelativeLayout) findViewById(R.id.rel_task_leader);
		rel_task_che = (RelativeLayout) findViewById(R.id.rel_task_che);
		rel_task_start_time = (RelativeLayout) findViewById(R.id.rel_task_start_time);
		rel_task_end_time = (RelativeLayout) findViewById(R.id.rel_task_end_time);
		task_leader = (TextView) findViewById(R.id.task_leader);
		task_che = (TextView) findViewById(R.id.task_che);
		task_start_time = (TextView) findViewById(R.id.task_start_time);
		task_end_time = (TextView) findViewById(R.id.task_end_time);
		tv_title = (TextView) findViewById(R.id.tv_vehicle_number);
		task_fee = (TextView) findViewById(R.id.task_fee);
		btn_bar_save = (Button) findViewById(R.id.btn_bar_save);
		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		task_content = (EditText) findViewById(R.id.task_content);
		task_detail = (EditText) findViewById(R.id.task_detail);
		rel_task_leader.setOnClickListener(this);
		rel_task_che.setOnClickListener(this);
		rel_task_start_time.setOnClickListener(this);
		rel_task_end_time.setOnClickListener(this);
		btn_bar_save.setOnClickListener(this);
		btn_bar_back.setOnClickListener(this);
	}

	private void getOrgId() {
		mOrgList = mOrgService.getAllOrg();
		if (mOrgList.size() > 0) {
			org_id = mOrgList.get(0).getOrg_id();
		}
	}

	@Override
	public void onClick(View v) {
		// Both times are read before the switch because the vehicle and leader pickers are given
		// them as extras; an unset time goes out as whatever text the field shows.
		final String start_time = task_start_time.getText().toString().trim();
		final String end_time = task_end_time.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_bar_back:
			finish();
			break;
		case R.id.btn_take_picture:
			// With no mounted external storage the tap does nothing and no path is set.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// The timestamp name keeps photos apart; "hh" is the 12-hour clock and SSS adds
				// milliseconds.
				final DateFormat formatter = new DateFormat();
				final String name = formatter.format("yyyyMMdd_hhmmssSSS",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";
				final String base_path = Environment
						.getExternalStorageDirectory().getAbsolutePath();
				File file = new File(base_path + "/vehiclemanager/");
				// mkdirs() returns false when the folder already exists; the result is ignored and
				// the photo path is built either way.
				file.mkdirs();
				mImageFilePath = base_path + "/vehiclemanager/" + name;
				File imageFile = new File(mImageFilePath);
				Uri imageFileUri = Uri.fromFile(imageFile);
				final Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full image to mImageFilePath, so the
				// result intent carries no image data and the CAMERA case reads the file.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
				startActivityForResult(cameraIntent, CAMERA);
			}
			break;
		case R.id.btn_bar_save:

			if (checkInput()) {
				saveTask();
			}
			break;
		case R.id.rel_task_start_time:
			showDialog_start(task_start_time);
			// Placed after show(), so the position is applied to the window of the dialog just
			// shown.
			setDialogPosition(myDateDialog_forStart);
			break;
		case R.id.rel_task_end_time:
			showDialog_end(task_end_time);
			setDialogPosition(myDateDialog_forEnd);
			break;
		case R.id.rel_task_che:
			Intent vehicleIntent = new Intent(mActivity,
					ActivityListCheSelectors.class);
			vehicleIntent.putExtra("start_time", start_time);
			vehicleIntent.putExtra("end_time", end_time);
			mActivity.startActivityForResult(vehicleIntent, 1);
			break;
		case R.id.rel_task_leader:
			// Leaders are chosen for the selected vehicles, so without vehicle ids the picker is
			// not opened and a toast is shown.
			if (mString_vId != null && !("".equals(mString_vId))) {
				Intent intent = new Intent(mActivity, ActivityLeader.class);
				intent.putExtra("vehicle_ids", mString_vId);
				intent.putExtra("start_time", start_time);
				intent.putExtra("end_time", end_time);
				mActivity.startActivityForResult(intent, 0);
			} else {
				Util.showToast("请先选择车辆！", mActivity);
			}
			break;
		}
	}

	private MyDateDialog myDateDialog_forStart;
	private MyDateDialog myDateDialog_forEnd;

	/**
	 * The dialog and its listener are made on first use only; later calls reuse them and the
	 * picked value from before stays in the dialog.
	 */
	private void showDialog_start(final TextView textView) {
		if (myDateDialog_forStart == null) {
			myDateDialog_forStart = new MyDateDialog(mActivity,
					R.style.dateDialog, R.layout.date_layout,
					new MyDateDialog.DateDialogListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.date_select_ok:
								myDateDialog_forStart.dismiss();
								int y = myDateDialog_forStart.getY();
								int m = myDateDialog_forStart.getM();
								int d = myDateDialog_forStart.getD();
								int h = myDateDialog_forStart.getH();
								int min = myDateDialog_forStart.getMin();
								// Month, day, hour and minute below 10 get a leading zero, so 7
								// becomes "07" while 12 stays "12", and the text is always
								// "year-MM-dd HH:mm" shaped.
								String ms = "" + m, ds = "" + d, hs = "" + h, minS = ""
										+ min;
								if (m < 10) {
									ms = "0" + ms;
								}
								if (d < 10) {
									ds = "0" + ds;
								}
								if (h < 10) {
									hs = "0" + hs;
								}
								if (min < 10) {
									minS = "0" + minS;
								}

								textView.setText(y + "-" + ms + "-" + ds + " "
										+ hs + ":" + minS);
								break;
							}
						}
					});
			myDateDialog_forStart.setCanceledOnTouchOutside(true);
		}
		myDateDialog_forStart.show();
	}

	/**
	 * Same as showDialog_start() but for the end time, with its own dialog, so the two pickers
	 * keep separate values.
	 */
	private void showDialog_end(final TextView textView) {
		if (myDateDialog_forEnd == null) {
			myDateDialog_forEnd = new MyDateDialog(mActivity,
					R.style.dateDialog, R.layout.date_layout,
					new MyDateDialog.DateDialogListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.date_select_ok:
								myDateDialog_forEnd.dismiss();
								int y = myDateDialog_forEnd.getY();
								int m = myDateDialog_forEnd.getM();
								int d = myDateDialog_forEnd.getD();
								int h = myDateDialog_forEnd.getH();
								int min = myDateDialog_forEnd.getMin();
								String ms = "" + m, ds = "" + d, hs = "" + h, minS = ""
										+ min;
								if (m < 10) {
									ms = "0" + ms;
								}
								if (d < 10) {
									ds = "0" + ds;
								}
								if (h < 10) {
									hs = "0" + hs;
								}
								if (min < 10) {
									minS = "0" + minS;
								}

								textView.setText(y + "-" + ms + "-" + ds + " "
										+ hs + ":" + minS);
								break;
							}
						}
					});
			myDateDialog_forEnd.setCanceledOnTouchOutside(true);
		}
		myDateDialog_forEnd.show();
	}

	// Stretch the dialog to the full screen width and place it at the bottom
	private void setDialogPosition(Dialog dialog) {
		final WindowManager m = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
		final Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		// Width comes from the display in pixels; y set to the full display height puts the window
		// as low as the window manager allows.
		lp.width = d.getWidth();
		lp.x = 0;
		lp.y = d.getHeight();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Only content, start time and leader are required; end time, detail, fee and vehicles may be
	 * empty. The first missing field shows its toast and the rest are not checked.
	 */
	private Boolean checkInput() {
		final String content = task_content.getText().toString().trim();
		final String start_time = task_start_time.getText().toString().trim();
		Boolean valid = false;
		if (Util.isEmpty(content)) {
			Util.showToast("请输入任务内容！", mActivity);
		} else {
			if (start_time == null || "".equals(start_time)) {
				Util.showToast("请选择开始时间！", mActivity);
			} else if (Util.isEmpty(mLeader_id)) {
				Util.showToast("请选择负责人！", mActivity);
			} else {
				valid = true;
			}

		}
		return valid;
	}

	private void saveTask() {

		// Values are read at call time, so a retry after a new login sends the form as it is then.
		final String content = task_content.getText().toString().trim(), detail = task_detail
				.getText().toString().trim(), start_time = task_start_time
				.getText().toString().trim(), end_time = task_end_time
				.getText().toString().trim();
		final String fee = task_fee.getText().toString().trim();
		// Not cancelable, so the user cannot leave the form while the request runs; each listener
		// branch dismisses it.
		final MyProgressDialog pd = new MyProgressDialog(mActivity,
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.saveTaskNew(taskId, content, detail,
				mLeader_id, start_time, end_time, mString_vId, fee,
				new SaveFeedbackListener() {

					@Override
					public void onSuccess(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, mActivity);
						// After a save the task list is refreshed, and getTaskList() closes this
						// screen when it finishes.
						getTaskList();
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, mActivity);
					}

					@Override
					public void onTokenExpired() {

						pd.dismiss();
						final String login_name = VehicleManagerWebService
								.getLoginName();
						final String login_password = VehicleManagerWebService
								.getPassword();

						final MyProgressDialog pd1 = new MyProgressDialog(
								mActivity, getResources().getString(
										R.string.logining));
						pd1.setCancelable(false);
						pd1.show();
						VehicleManagerWebService.login(login_name,
								login_password, new LoginListener() {

									@Override
									public void onSuccess(String code,
											String msg) {
										Util.showToast(
												getString(R.string.login_success),
												mActivity);
										pd1.dismiss();
										// Runs the whole save again, with a new progress dialog
										// and the fields read again.
										saveTask();
									}

									@Override
									public void onError(String code, String msg) {
										Util.showToast(msg, mActivity);
										pd1.dismiss();
										// The stored token, name and password are blanked so the
										// login screen starts empty, then this screen is closed.
										VehicleManagerWebService.saveToken("");
										VehicleManagerWebService
												.saveLoginName("");
										VehicleManagerWebService.savePassword("");
										Intent in = new Intent(
												mActivity,
												ActivityLogin.class);
										in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										mActivity.startActivity(in);
										mActivity.finish();
									}
								});

					}
				});

	}

	public void getTaskList() {
		final MyProgressDialog pd = new MyProgressDialog(mActivity, mActivity
				.getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();

		// The time sent to the server starts at this fixed value; the loop below reads each stored
		// task's update_time.
		String last_update_time = "2015-01-01 00:00:00";

		List<Task> tList = mTaskService.getAllTaskList();
		for (final Task t : tList) {
			if (t.getUpdate_time().equals(last_update_time)) {
				last_update_time = t.getUpdate_time();
			}
		}
		VehicleManagerWebService.getTaskList(last_update_time,
				new GetTaskListListener() {
					@Override
					public void onSuccess(String code, String msg,
							List<TaskInfo> data) {
						// The server list is handed to the task service for local storage before
						// the screen closes.
						mTaskService.emptyAndSaveServerTaskList2DB(data);
						pd.dismiss();
						mActivity.finish();
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, mActivity);
						// The screen closes on failure too, after the server message is shown.
						mActivity.finish();
					}

					@Override
					public void onTokenExpired() {
						pd.dismiss();
						final String login_name = VehicleManagerWebService
								.getLoginName();
						final String login_password = VehicleManagerWebService
								.getPassword();
						final MyProgressDialog pd1 = new MyProgressDialog(
								mActivity, getResources().getString(
										R.string.logining));
						pd1.setCancelable(false);
						pd1.show();
						VehicleManagerWebService.login(login_name,
								login_password, new LoginListener() {
									@Override
									public void onSuccess(String code,
											String msg) {
										Util.showToast(
												getString(R.string.login_success),
												mActivity);
										pd1.dismiss();
										// Repeats the whole refresh with a new progress dialog
										// after a new login.
										getTaskList();
									}

									@Override
									public void onError(String code, String msg) {
										Util.showToast(msg, mActivity);
										pd1.dismiss();
										VehicleManagerWebService.saveToken("");
										VehicleManagerWebService
												.saveLoginName("");
										VehicleManagerWebService.savePassword("");
										// This path starts the login screen but does not finish
										// this one.
										Intent i = new Intent(mActivity,
												ActivityLogin.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
									}
								});
					}
				});
	}

	/**
	 * Builds the shown names and the id string from the two parallel lists, indexed by the id
	 * list. Every second name is followed by a line break. Example: names A, B, C and ids 1, 2, 3
	 * give "A,B,\nC," on screen and "1,2,3" as ids, because only the id string loses its trailing
	 * comma.
	 */
	private void setVehicles() {
		mString_vId = "";
		mString_vName = "";
		for (int i = 0; i < mList_vId.size(); i++) {
			if (i % 2 == 1) {
				mString_vName += mList_vName.get(i) + ",\n";
			} else {
				mString_vName += (mList_vName.get(i) + ",");
			}

			mString_vId += (mList_vId.get(i) + ",");
		}
		if (mString_vId.length() > 0) {
			mString_vId = mString_vId.substring(0, mString_vId.length() - 1);
		}
		task_che.setText(mString_vName);
	}

	/**
	 * Joins with commas and removes the last one: ["a","b"] gives "a,b", and an empty list gives
	 * "".
	 */
	private String joinWithCommas(ArrayList<String> list) {
		String joined = "";
		for (int i = 0; i < list.size(); i++) {

			joined += (list.get(i) + ",");
		}
		if (joined.length() > 0) {
			joined = joined.substring(0, joined.length() - 1);
		}
		return joined;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or camera leaves the earlier choices and photos as they were.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 0:
			// The leader picker returns ids and names in two lists under the same keys the vehicle
			// picker uses; the request code tells them apart.
			mList_Contact = data.getStringArrayListExtra("contact");
			mList_Contact_name = data.getStringArrayListExtra("contact_name");
			task_leader.setText(joinWithCommas(mList_Contact_name));
			mLeader_id = joinWithCommas(mList_Contact);
			break;
		case 1:
			mList_vId = data.getStringArrayListExtra("contact");
			mList_vName = data.getStringArrayListExtra("contact_name");
			setVehicles();
			// 重新选车，清除负责人信息
			mList_Contact.clear();
			mList_Contact_name.clear();
			task_leader.setText("");
			mLeader_id = "";
			break;
		case CAMERA:
			final DateFormat formatter = new DateFormat();
			final String name = formatter.format("yyyyMMdd_hhmmssSSS",
					Calendar.getInstance(Locale.CHINA)) + "_small.jpg";
			final String base_path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			File file = new File(base_path + "/vehiclemanager/");
			file.mkdirs();
			// The small copy gets its own timestamp name ending in "_small.jpg", and only that
			// path goes into the attachment list; the full-size file stays where the camera wrote
			// it.
			final String smallImageFilePath = base_path + "/vehiclemanager/"
					+ name;
			BitmapUtil.getSmallBitmap(mImageFilePath, smallImageFilePath);
			mAttachmentPathList.add(smallImageFilePath);

			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	public void getTaskDetail() {
		// The task comes from the App object, not from the intent, so whoever starts this screen
		// for editing must store it there first.
		mTask = App.instance.getTask();
		taskId = mTask.getTask_id();
		final MyProgressDialog pd = new MyProgressDialog(mActivity, mActivity
				.getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		// On error, the dialog closes, the server's message is shown and the form closes, so no
		// empty form can be saved over the task.
		VehicleManagerWebService.getTaskDetail(taskId,
				new GetTaskDetailListener() {

					@Override
					public void onSuccess(String code, String msg, TaskInfo data) {
						pd.dismiss();
						// The local row with the server's task id is updated field by field;
						// can_edit is taken from the task held in App, not from the server reply.
						Task task = mTaskService.getTaskById(data.getTask_id());
						task.setTask_title(data.getTask_title());
						task.setTask_content(data.getTask_content());
						task.setTask_manager(data.getTask_manager());
						task.setTask_helper(data.getTask_helper());
						task.setTask_begin_time(data.getTask_begin_time());
						task.setTask_end_time(data.getTask_end_time());
						task.setTask_status(data.getTask_status());
						task.setVehicle_nos(data.getVehicle_nos());
						task.setVehicle_ids(data.getVehicle_ids());
						task.setTask_managerId(data.getTask_manager_id());
						task.setTask_fee(data.getFee());
						task.setCan_edit(mTask.getCan_edit());
						mTaskService.updateTask(task);
						setDataOnline(data);
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, mActivity);
						mActivity.finish();
					}

					@Override
					public void onTokenExpired() {
						pd.dismiss();
						final String login_name = VehicleManagerWebService
								.getLoginName();
						final String login_password = VehicleManagerWebService
								.getPassword();
						final MyProgressDialog pd1 = new MyProgressDialog(
								mActivity, getResources().getString(
										R.string.logining));
						pd1.setCancelable(false);
						pd1.show();
						VehicleManagerWebService.login(login_name,
								login_password, new LoginListener() {
									@Override
									public void onSuccess(String code,
											String msg) {
										Util.showToast(
												getString(R.string.login_success),
												mActivity);
										pd1.dismiss();
										// Repeats the load after a new login, reading the task
										// from App again.
										getTaskDetail();
									}

									@Override
									public void onError(String code, String msg) {
										Util.showToast(msg, mActivity);
										pd1.dismiss();
										VehicleManagerWebService.saveToken("");
										VehicleManagerWebService
												.saveLoginName("");
										VehicleManagerWebService.savePassword("");
										Intent i = new Intent(mActivity,
												ActivityLogin.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
									}
								});
					}

				});
	}

	private void setDataOnline(TaskInfo taskin) {

		// 是否可编辑
		if (mTask.getCan_edit().equals("true")) {
			btn_bar_save.setVisibility(View.VISIBLE);
		} else {
			btn_bar_save.setVisibility(View.GONE);
		}
		task_leader.setText(taskin.getTask_manager());
		task_che.setText(taskin.getVehicle_nos());
		task_start_time.setText(taskin.getTask_begin_time());
		task_end_time.setText(taskin.getTask_end_time());
		// The server's title fills the content field and its content fills the detail field,
		// matching how saveTask() sends content and detail.
		task_content.setText(taskin.getTask_title());
		task_detail.setText(taskin.getTask_content());
		task_fee.setText(taskin.getFee());
		// Setting the leader and vehicle ids from the server lets an edited task pass checkInput()
		// and save without picking them again.
		mLeader_id = String.valueOf(taskin.getTask_manager_id());
		mString_vId = taskin.getVehicle_ids();
	}

	/**
	 * Shows the attachment photos as thumbnails. The list passed in is kept by reference, so a
	 * removal here also changes the caller's list.
	 */
	public class HorizontalListViewAdapter extends BaseAdapter {
		/**
		 * Stored by setSelectIndex(); starts at -1.
		 */
		private int selectIndex = -1;
		private Context mContext;
		private LayoutInflater mInflater;
		private List<String> mPaths;
		Bitmap iconBitmap;

		public HorizontalListViewAdapter(Context context, List<String> paths) {
			this.mContext = context;
			this.mPaths = paths;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the path.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The position is captured for the click listeners, which are replaced on each bind,
			// so a recycled view always acts on its current row.
			final int index = position;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.horizontal_list_item, null);
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Decodes the full file on every bind and crops the centre to 150 by 150 pixels.
			iconBitmap = getPropThumnail(mPaths.get(position));
			holder.iv_photo.setImageBitmap(iconBitmap);

			holder.iv_photo
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									ImageViewerActivity.class);
							Bundle b = new Bundle();
							b.putString("image_path", mPaths.get(index));
							intent.putExtras(b);
							startActivity(intent);
						}

					});

			holder.iv_photo
					.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							new AlertDialog.Builder(mActivity)
									.setTitle(
											mActivity
													.getResources()
													.getString(
															R.string.string_detele))
									.setMessage(
											mActivity
													.getResources()
													.getString(
															R.string.string_whether_detele))
									.setPositiveButton(
											mActivity
													.getResources()
													.getString(
															R.string.string_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// Removes the path from the shared list, then
													// refreshes through the activity's adapter field so
													// the remaining rows bind again with new positions.
													mPaths.remove(index);
													mAdapter.notifyDataSetChanged();
												}
											})
									.setNegativeButton(
											mActivity
													.getResources()
													.getString(
															R.string.string_cancel),
											null).show();
							// Returning true consumes the long press, so the normal click does not
							// also open the viewer.
							return true;
						}
					});
			return convertView;
		}

		private class ViewHolder {
			private ImageView iv_photo;
		}

		private Bitmap getPropThumnail(String path) {
			Bitmap b = BitmapFactory.decodeFile(path);
			int w = 150;
			int h = 150;
			return ThumbnailUtils.extractThumbnail(b, w, h);
		}

		public void setSelectIndex(int i) {
			selectIndex = i;
		}
	}

}
