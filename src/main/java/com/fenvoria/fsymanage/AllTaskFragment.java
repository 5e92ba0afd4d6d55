/*
 * Shows the locally stored task list, refreshes it from the web service, and moves a selected task
 * through its confirm and complete steps. Task rows come from TaskService into mTaskList, which
 * MyAdapter reads directly. Every refresh therefore runs getAllTaskList, then
 * updateTaskListAppearance, then updateTabUI on the host activity. Network calls show a
 * non-cancelable progress dialog. When the token has expired they log in again with the stored
 * credentials and repeat the call, and a failed re-login clears the credentials and restarts
 * MainTabActivity. Tapping a row hands the task to App.instance and opens a detail screen, while a
 * row's edit icon opens the task editor.
 */
package com.fenvoria.fsymanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.App;
import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.TaskInfo;
import com.fenvoria.vehiclemanager.db.bean.Task;
import com.fenvoria.vehiclemanager.db.bean.TaskAttachment;
import com.fenvoria.vehiclemanager.db.service.TaskAttachmentService;
import com.fenvoria.vehiclemanager.db.service.TaskService;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.view.HorizontalListView;
import com.fenvoria.vehiclemanager.webservice.ConfirmTaskListener;
import com.fenvoria.vehiclemanager.webservice.GetNetBitmapListener;
import com.fenvoria.vehiclemanager.webservice.GetTaskListListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AllTaskFragment extends Fragment {
	private TaskService					mTaskService;
	private TaskAttachmentService 		mTaskAttachmentService;
	private ListView 					lv_task;

	private HorizontalListView 			hlv_photos;

	private MyAdapter 					mAdapter;
	private ViewGroup 					rootView;
	private RelativeLayout				rl_no_data;

	private TextView 					tv_subject_value;
	private TextView 					tv_content_value;
	private TextView 					tv_person_in_charge_value;
	private TextView 					tv_assistant_value;
	private TextView 					tv_begin_time_value;
	private TextView 					tv_end_time_value;
	private RelativeLayout 				rl_detail_bg;
	private Button 						btn_ok_or_complete;

	/**
	 * Maps server status codes to localized labels. It is filled in onCreate, so it is empty
	 * before then, and codes outside the four status constants get no label.
	 */
	private HashMap<String, String>		mTaskStatus = new HashMap<String, String>();
	private HorizontalListViewAdapter 	mHlAdapter;

	/**
	 * Parses stored update times, which carry milliseconds; sdfShow drops them for display, e.g.
	 * "2015-03-02 08:15:00 123" is shown as "2015-03-02 08:15:00".
	 */
	SimpleDateFormat 					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
	SimpleDateFormat 					sdfShow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Task the user last picked from the list or from its edit icon. confirmTask reads it and sets
	 * it back to null only after a successful status change.
	 */
	private Task 						mSelectedTask;
	/**
	 * Handed by reference to the photo strip adapter, so the adapter shows whatever this list
	 * holds when notified.
	 */
	private List<String>				mAttachmentPathList = new ArrayList<String>();
	private List<Task>					mTaskList = new ArrayList<Task>();

	/**
	 * Task status codes as the server sends them. The operation codes below reuse the same strings
	 * but mean something else: they name the action sent to confirmTask.
	 */
	private static final String TASK_STATUS_UNCONFIRM = "1001";
	private static final String TASK_STATUS_ONGOING = "1002";
	private static final String TASK_STATUS_COMPLETED = "1003";
	private static final String TASK_STATUS_CANCELED = "1004";
	
	private static final String CONFIRM_TASK = "1001";
	private static final String COMPLETE_TASK = "1002";
	

	public void getTaskList() {
		String last_update_time = "2015-01-01 00:00:00";
		List<Task> tList = mTaskService.getAllTaskList();
		for (Task t : tList) {
			if (t.getUpdate_time().equals(last_update_time)) {
				last_update_time = t.getUpdate_time();
			}
		}
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getActivity().getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		// Every outcome except token expiry ends with the same refresh from the local database, so
		// the list is redrawn even when the server call fails, showing whatever was stored before.
		VehicleManagerWebService.getTaskList(
				last_update_time, new GetTaskListListener() {

					@Override
					public void onSuccess(String code, String msg, List<TaskInfo> data) {
						// The server result goes to the database first; the list is then reread
						// from the database rather than built from data directly.
						mTaskService.emptyAndSaveServerTaskList2DB(data);
						pd.dismiss();
						getAllTaskList();
						updateTaskListAppearance();
						updateTabUI();
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, getActivity());
						getAllTaskList();
						updateTaskListAppearance();
						updateTabUI();
					}

					@Override
					public void onTokenExpired() {
						// Re-login reuses the saved name and password. On success getTaskList runs
						// again from the start, with a fresh dialog and a fresh request.
						pd.dismiss();
						final String login_name = VehicleManagerWebService
								.getLoginName();
						final String login_password = VehicleManagerWebService
								.getPassword();
						final MyProgressDialog pd1 = new MyProgressDialog(
								getActivity(), getResources().getString(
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
												getActivity());
										pd1.dismiss();
										getTaskList();
									}

									@Override
									public void onError(String code, String msg) {
										Util.showToast(msg, getActivity());
										pd1.dismiss();
										// Blanks the stored token and credentials so a later call
										// cannot retry with them, then returns to MainTabActivity
										// with token_expired set; CLEAR_TOP drops activities
										// stacked above it.
										VehicleManagerWebService
												.saveToken("");
										VehicleManagerWebService
												.saveLoginName("");
										VehicleManagerWebService
												.savePassword("");
										Intent i = new Intent(getActivity(),
												MainTabActivity.class);
										Bundle bundle = new Bundle();
										bundle.putBoolean("token_expired", true);
										i.putExtras(bundle);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
									}

								});
					}
				});
	}

	/**
	 * Downloads one image and records it as an attachment of the given task. The file name is the
	 * URL text after the last slash, e.g. ".../img/a1.jpg" becomes a1.jpg under the vehiclemanager
	 * folder of external storage, so two URLs ending in the same name write to the same file.
	 */
	private void getNetBitmap(final String url, final String task_id) {
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.getNetBitmap(url,
				new GetNetBitmapListener() {

					@Override
					public void onSuccess(Bitmap bitmap) {
						pd.dismiss();
						String name = url.substring(url.lastIndexOf('/') + 1);
						String base_path = Environment
								.getExternalStorageDirectory().getPath();
						File file = new File(base_path + "/vehiclemanager/");
						file.mkdirs();
						String fileName = base_path + "/vehiclemanager/" + name;
						// Save the downloaded image locally, then record it as an attachment of the task
						FileOutputStream out = null;
						try {
							out = new FileOutputStream(fileName);
							// Re-encodes the downloaded image as JPEG at quality 100, whatever
							// format it arrived in.
							bitmap.compress(
									Bitmap.CompressFormat.JPEG,
									100, out);
						} catch (FileNotFoundException e) {
							// If the file cannot be opened, the method returns before any
							// attachment is recorded; the finally block still runs but finds out
							// still null.
							e.printStackTrace();
							return;
						} finally {
							if (out != null) {
								try {
									out.flush();
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						// Each saved download gets a new random attachment id, so fetching the
						// same URL twice records two attachments pointing at one file path.
						TaskAttachment ta = new TaskAttachment();
						ta.setTask(mTaskService
								.getTaskById(task_id));
						ta.setTask_attachment_id(UUID.randomUUID().toString());
						ta.setTask_attachment_url(url);
						ta.setTask_attachment_path(fileName);
						mTaskAttachmentService.saveTaskAttachment(ta);
					}

					@Override
					public void onError() {
						pd.dismiss();
					}
				});
	}

	/**
	 * Refreshes only from the local database; no network request is made here.
	 */
	public void update() {
		Log.d("--update", "------");
		getAllTaskList();
		updateTaskListAppearance();
		updateTabUI();
	}

	private void getAllTaskList() {
		mTaskList = mTaskService.getAllTaskList();
	}

	/**
	 * Advances the selected task one step. Unconfirmed (1001) sends operation 1001 and becomes
	 * ongoing (1002); ongoing sends operation 1002 and becomes completed (1003). Completed,
	 * canceled or any other status returns before any dialog or request. Requires mSelectedTask to
	 * be non-null.
	 */
	private void confirmTask() {
		final String task_id 		= mSelectedTask.getTask_id();
		final String task_status 	= mSelectedTask.getTask_status();
		String operation_type = "";
		if (task_status.equals(TASK_STATUS_UNCONFIRM)) {
			operation_type = CONFIRM_TASK;
		} else if (task_status.equals(TASK_STATUS_ONGOING)) {
			operation_type = COMPLETE_TASK;
		} else {
			return;
		}
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.confirmTask(
				task_id, operation_type, new ConfirmTaskListener() {

					@Override
					public void onSuccess(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, getActivity());
						// task_status was captured before the request, so the new status is chosen
						// from the state the operation was sent for.
						if (task_status.equals(TASK_STATUS_UNCONFIRM)) {
							mSelectedTask.setTask_status(TASK_STATUS_ONGOING);
						} else if (task_status.equals(TASK_STATUS_ONGOING)) {
							mSelectedTask.setTask_status(TASK_STATUS_COMPLETED);
						}
						// The new status is written to the database before the reload below,
						// because that reload reads tasks back from the database.
						mTaskService.updateTask(mSelectedTask);
						mSelectedTask = null;
						hideDialog();
						getAllTaskList();
						updateTaskListAppearance();
						updateTabUI();
					}

					@Override
					public void onError(String code, String msg) {
						// On a server error the task, its status and the selection stay unchanged,
						// so the user can press the button again.
						pd.dismiss();
						Util.showToast(msg, getActivity());
					}

					@Override
					public void onTokenExpired() {
						pd.dismiss();
						final String login_name = VehicleManagerWebService
								.getLoginName();
						final String login_password = VehicleManagerWebService
								.getPassword();
						final MyProgressDialog pd1 = new MyProgressDialog(
								getActivity(), getResources().getString(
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
												getActivity());
										pd1.dismiss();
										// Retries with mSelectedTask still set, since that field
										// is cleared only after a successful change.
										confirmTask();
									}

									@Override
									public void onError(String code, String msg) {
										Util.showToast(msg, getActivity());
										pd1.dismiss();
										VehicleManagerWebService
												.saveToken("");
										VehicleManagerWebService
												.saveLoginName("");
										VehicleManagerWebService
												.savePassword("");
										Intent i = new Intent(getActivity(),
												MainTabActivity.class);
										Bundle bundle = new Bundle();
										bundle.putBoolean("token_expired", true);
										i.putExtras(bundle);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
									}

								});
					}
				});
	}

	/**
	 * Requires the host activity to be a TaskActivity; any other host fails here with a
	 * ClassCastException.
	 */
	private void updateTabUI() {
		((TaskActivity) getActivity()).updateTabUI();
	}

	public static AllTaskFragment create() {
		return new AllTaskFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTaskService = new TaskService(getActivity());
		mTaskAttachmentService = new TaskAttachmentService(getActivity());

		// Cleared first so that repeated onCreate calls leave exactly the four status labels.
		mTaskStatus.clear();
		mTaskStatus.put(TASK_STATUS_UNCONFIRM, getResources().getString(R.string.task_status_unconfirm));
		mTaskStatus.put(TASK_STATUS_ONGOING, getResources().getString(R.string.task_status_ongoing));
		mTaskStatus.put(TASK_STATUS_COMPLETED, getResources().getString(R.string.task_status_completed));
		mTaskStatus.put(TASK_STATUS_CANCELED, getResources().getString(R.string.task_status_canceled));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_all_task,
				container, false);
		
		rl_no_data = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);
		lv_task = (ListView) rootView.findViewById(R.id.lv_task);
		
		rl_detail_bg = (RelativeLayout) rootView.findViewById(R.id.rl_detail_bg);
		tv_subject_value = (TextView) rootView.findViewById(R.id.tv_subject_value);
		tv_content_value = (TextView) rootView.findViewById(R.id.tv_content_value);
		tv_person_in_charge_value = (TextView) rootView.findViewById(R.id.tv_person_in_charge_value);
		tv_assistant_value = (TextView) rootView.findViewById(R.id.tv_assistant_value);
		tv_begin_time_value = (TextView) rootView.findViewById(R.id.tv_begin_time_value);
		tv_end_time_value = (TextView) rootView.findViewById(R.id.tv_end_time_value);
		hlv_photos = (HorizontalListView) rootView.findViewById(R.id.hlv_photos);
		btn_ok_or_complete = (Button) rootView.findViewById(R.id.btn_ok_or_complete);

		mAdapter = new MyAdapter(getActivity());
		// The empty view is registered with the ListView, while updateTaskListAppearance
		// separately toggles the rl_no_data panel.
		lv_task.setEmptyView(rootView.findViewById(R.id.empty_view));
		lv_task.setAdapter(mAdapter);
		mHlAdapter = new HorizontalListViewAdapter(getActivity(),
				mAttachmentPathList);
		hlv_photos.setAdapter(mHlAdapter);
		
		btn_ok_or_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmTask();
			}
		});

		// position indexes mTaskList directly, which holds because MyAdapter draws its rows from
		// the same list in the same order.
		lv_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectedTask = mTaskList.get(position);
				showDialog();
			}
		});
		
		rl_detail_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDialog();
			}
		});
		// Loads the list once the views exist; onResume calls update again, so the first display
		// reads the database twice.
		update();
		return rootView;
	}

	/**
	 * Must run after mTaskList is replaced: notifyDataSetChanged makes the adapter reread the
	 * field, and an empty list swaps the ListView for the no-data panel.
	 */
	private void updateTaskListAppearance() {
		mAdapter.notifyDataSetChanged();
		if (mTaskList.isEmpty()) {
			rl_no_data.setVisibility(View.VISIBLE);
			lv_task.setVisibility(View.GONE);
		} else {
			rl_no_data.setVisibility(View.GONE);
			lv_task.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		update();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the fragment's mTaskList field on every call instead of keeping its own copy.
	 * Reassigning that field and then calling notifyDataSetChanged is therefore enough to show new
	 * data.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mTaskList.size();
		}

		public Object getItem(int position) {
			return mTaskList.get(position);
		}

		/**
		 * Row ids are list positions, not task ids, so a task's id changes when the list order
		 * changes.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final Task item = mTaskList.get(position);
			final Holder holder;
			// Views are recycled through the Holder tag. Each call still rebinds every field and
			// replaces the edit listener, so a reused row never keeps the previous task.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.task_list_item, null);
				holder.tv_datetime = (TextView) convertView
						.findViewById(R.id.tv_datetime);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				holder.tv_task_name = (TextView) convertView
						.findViewById(R.id.tv_task_name);
				holder.btn_edit = (ImageView) convertView
						.findViewById(R.id.btn_edit);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			// An update time that does not match the millisecond pattern leaves the date blank
			// rather than failing the row.
			try {
				Date update_time = sdf.parse(item.getUpdate_time());
				holder.tv_datetime.setText(sdfShow.format(update_time));
			} catch (ParseException e) {
				holder.tv_datetime.setText("");
			}
			
			holder.tv_state
					.setText(mTaskStatus.get(item
							.getTask_status()));
			holder.tv_task_name.setText(item.getTask_title());
			// Only the exact string "false" hides the edit icon; any other value shows it.
			if (item.getCan_edit().equals("false")) {
				holder.btn_edit.setVisibility(View.GONE);
			} else {
				holder.btn_edit.setVisibility(View.VISIBLE);
			}
			holder.btn_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The task reaches ActivityCreatTask two ways: as the object stored in
					// App.instance and as a task_id extra.
					mSelectedTask = item;
					App.instance.setTask(mSelectedTask);
					Intent intent = new Intent(getActivity(),ActivityCreatTask.class);
					Bundle b=new Bundle();
					b.putString("task_id", item.getTask_id());
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class Holder {
			TextView 		tv_datetime;
			TextView 		tv_state;
			TextView 		tv_task_name;
			ImageView 		btn_edit;
		}
	}

	/**
	 * Opens the task detail as a separate activity, passing the task through App.instance rather
	 * than through the intent.
	 */
	private void showDialog() {
		App.instance.setTask(mSelectedTask);
		Intent intent = new Intent(getActivity(), ActivityDetailTask.class);
		getActivity().startActivity(intent);
	}

	/**
	 * Hides the in-fragment detail panel and blanks its subject, content, person-in-charge and
	 * assistant texts; the time fields and the photo strip keep their values.
	 */
	private void hideDialog() {
		rl_detail_bg.setVisibility(View.GONE);
		tv_subject_value.setText("");
		tv_content_value.setText("");
		tv_person_in_charge_value.setText("");
		tv_assistant_value.setText("");
	}

	/**
	 * Shows image files from a list of paths as 150 by 150 thumbnails; tapping one opens
	 * ImageViewerActivity with that file's path.
	 */
	public class HorizontalListViewAdapter extends BaseAdapter {

		private int 				selectIndex = -1;
		private Context 			mContext;
		private LayoutInflater 		mInflater;
		private List<String> 		mPaths;

		Bitmap iconBitmap;

		public HorizontalListViewAdapter(Context context, List<String> paths) {
			mContext = context;
			mPaths = paths;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the path; code needing the path reads mPaths
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int index = position;
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.horizontal_list_item,
						null);
				holder.iv_photo = (ImageView) convertView.findViewById(
						R.id.iv_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each bind decodes the full file again. iconBitmap holds only the latest thumbnail
			// and is overwritten by the next bind.
			iconBitmap = getPropThumnail(mPaths.get(position));
			holder.iv_photo.setImageBitmap(iconBitmap);
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ImageViewerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("image_path", mPaths.get(index));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}

		private Bitmap getPropThumnail(String path) {
			// extractThumbnail scales and center-crops to fill 150 by 150, so a 600 by 300 image
			// is scaled to 300 by 150 and cropped to its middle 150 pixels of width.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			int w = 150;
			int h = 150;
			return ThumbnailUtils.extractThumbnail(bitmap, w, h);
		}

		public void setSelectIndex(int i) {
			selectIndex = i;
		}

		private class ViewHolder {
			private ImageView iv_photo;
		}
	}
}
