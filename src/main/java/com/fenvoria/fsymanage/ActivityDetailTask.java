/*
 * Shows one task's details and lets the user accept or complete it. The task starts as the one
 * held by App.instance. When the network is up, getTaskDetail fetches it from the server, copies
 * the reply into the stored record, makes that the App task and redraws; otherwise the cached task
 * is drawn as is. The action button and confirmTask both work off the status code: 1001 is sent to
 * accept and becomes 1002, 1002 is sent to complete and becomes 1003, and the result is stored
 * before the screen closes. An expired token in either call leads to a login with the stored
 * credentials and a retry of the same call, and attachment paths feed a strip of thumbnails whose
 * items open a viewer or the task editor.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.App;
import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.TaskInfo;
import com.fenvoria.vehiclemanager.db.bean.Task;
import com.fenvoria.vehiclemanager.db.bean.TaskAttachment;
import com.fenvoria.vehiclemanager.db.service.TaskService;
import com.fenvoria.vehiclemanager.util.NetUtil;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.view.HorizontalListView;
import com.fenvoria.vehiclemanager.webservice.ConfirmTaskListener;
import com.fenvoria.vehiclemanager.webservice.GetNetBitmapListener;
import com.fenvoria.vehiclemanager.webservice.GetTaskDetailListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ActivityDetailTask extends Activity implements View.OnClickListener {

	private TextView task_start_time, task_end_time, task_leader, task_che,
			task_fee;
	private Button btn_bar_back, btn_bar_save;
	private TextView task_content, task_detail;
	private Activity mActivity;
	private Task mTask;
	/**
	 * Status codes compared against the task's status string; only 1001 and 1002 leave the action
	 * button visible.
	 */
	private static final String TASK_STATUS_UNCONFIRM = "1001";
	private static final String TASK_STATUS_ONGOING = "1002";
	private static final String TASK_STATUS_COMPLETED = "1003";
	private static final String TASK_STATUS_CANCELED = "1004";
	private TaskService mTaskService;
	private HorizontalListView hlv_photos;
	private HorizontalListViewAdapter mHlAdapter;
	/**
	 * The same list object is handed to the strip adapter, so adding a path here and calling
	 * notifyDataSetChanged is enough to show it.
	 */
	private List<String> mAttachmentPathList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_task);

		mActivity = this;
		mTaskService = new TaskService(mActivity);
		init();
	}

	private void init() {
		findView();
		// Offline the cached App task is shown; online the refreshed task is shown through setData
		// too, which fills the attachment strip.
		if (NetUtil.isConnnected(mActivity)) {
			getTaskDetail();
		}else{
			setData();
		}
	}

	private void findView() {
		task_leader = (TextView) findViewById(R.id.task_leader);
		task_che = (TextView) findViewById(R.id.task_che);
		task_start_time = (TextView) findViewById(R.id.task_start_time);
		task_end_time = (TextView) findViewById(R.id.task_end_time);
		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		btn_bar_save = (Button) findViewById(R.id.btn_bar_save);
		task_content = (TextView) findViewById(R.id.task_content);
		task_detail = (TextView) findViewById(R.id.task_detail);
		task_fee = (TextView) findViewById(R.id.task_fee);
		hlv_photos = (HorizontalListView) findViewById(R.id.hlv_photos);
		
		btn_bar_back.setOnClickListener(this);
		btn_bar_save.setOnClickListener(this);
		mHlAdapter = new HorizontalListViewAdapter(mActivity, mAttachmentPathList);
		hlv_photos.setAdapter(mHlAdapter);
		
	}
	
	/**
	 * Draws the App task and rebinds mTask to it, so confirmTask acts on whatever task was last
	 * set in App.
	 */
	private void setData(){
		mTask = App.instance.getTask();

		// For example, status 1001 labels the button accept and 1002 labels it finish; 1003, 1004
		// or any other code hides it.
		if (mTask.getTask_status().equals(TASK_STATUS_UNCONFIRM)) {
			btn_bar_save.setVisibility(View.VISIBLE);
			btn_bar_save.setText("接受");
		} else if (mTask.getTask_status().equals(TASK_STATUS_ONGOING)) {
			btn_bar_save.setVisibility(View.VISIBLE);
			btn_bar_save.setText("完成");
		} else {
			btn_bar_save.setVisibility(View.GONE);
		}

		task_leader.setText(mTask.getTask_manager());
		task_che.setText(mTask.getVehicle_nos());
		task_start_time.setText("开始时间：   " + mTask.getTask_begin_time());
		task_end_time.setText("结束时间：   " + mTask.getTask_end_time());

		task_content.setText("任务内容：  " + mTask.getTask_title());
		task_detail.setText("任务详情：  " + mTask.getTask_content());
		task_fee.setText(mTask.getTask_fee());
		
		//载入附件列表
		Collection<TaskAttachment> attachments = mTask.getTaskAttachmentList();
		// Each attachment's path is appended to the list the strip reads; earlier entries are
		// kept.
		for (TaskAttachment attachment:attachments) {
			mAttachmentPathList.add(attachment.getTask_attachment_path());
			System.out.println("----------TaskAttachment----------" + attachment.getTask_attachment_path());
		}
		mHlAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Overwrites the same text views from the server's TaskInfo, with the fee taken from getFee.
	 * It leaves the attachment strip and mTask untouched, which is why getTaskDetail calls setData
	 * first.
	 */
	private void setDataOnline(TaskInfo taskin){
		if (taskin.getTask_status().equals(TASK_STATUS_UNCONFIRM)) {
			btn_bar_save.setVisibility(View.VISIBLE);
			btn_bar_save.setText("接受");
		} else if (taskin.getTask_status().equals(TASK_STATUS_ONGOING)) {
			btn_bar_save.setVisibility(View.VISIBLE);
			btn_bar_save.setText("完成");
		} else {
			btn_bar_save.setVisibility(View.GONE);
		}

		task_leader.setText(taskin.getTask_manager());
		task_che.setText(taskin.getVehicle_nos());
		task_start_time.setText("开始时间：   " + taskin.getTask_begin_time());
		task_end_time.setText("结束时间：   " + taskin.getTask_end_time());

		task_content.setText("任务内容：  " + taskin.getTask_title());
		task_detail.setText("任务详情：  " + taskin.getTask_content());
		task_fee.setText(taskin.getFee());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bar_back:
			finish();
			break;
		case R.id.btn_bar_save:
			confirmTask();
			break;
		}
	}

	private void confirmTask() {
		// The current status is sent as the operation type. mTask must already be set by setData
		// or getTaskDetail before the button can be used.
		String task_id = mTask.getTask_id();
		String operation_type = mTask.getTask_status();
		final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources()
				.getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.confirmTask(task_id, operation_type,
				new ConfirmTaskListener() {

					@Override
					public void onSuccess(String code, String msg) {
						pd.dismiss();
						String s = "";
						// mTask still holds the status that was sent, so it picks the next one:
						// 1002 becomes 1003 and is locked with can_edit "false", while any other
						// status becomes 1002.
						if (mTask.getTask_status().equals(TASK_STATUS_ONGOING)) {
							// 当前任务状态为进行中时，点击完成，此时更新该任务为已完成
							s = "任务已完成";
							mTask.setTask_status(TASK_STATUS_COMPLETED);
							mTask.setCan_edit("false");
						} else {
							s = "任务已接受";
							mTask.setTask_status(TASK_STATUS_ONGOING);
						}
						Util.showToast(s, mActivity);
						// The new status is written through TaskService before the screen closes.
						mTaskService.updateTask(mTask);// 更新任务
						mActivity.finish();
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, mActivity);
					}

					@Override
					public void onTokenExpired() {
						// The first dialog is closed and a second dialog, also named pd, is shown
						// while logging in again with the stored name and password. A successful
						// login reruns confirmTask, which reads mTask afresh.
						pd.dismiss();
						String login_name = VehicleManagerWebService
								.getLoginName();
						String login_password = VehicleManagerWebService
								.getPassword();
						final MyProgressDialog pd = new MyProgressDialog(
								mActivity, getResources().getString(
										R.string.logining));
						pd.setCancelable(false);
						pd.show();
						VehicleManagerWebService.login(login_name,
								login_password, new LoginListener() {

									@Override
									public void onSuccess(String code,
											String msg) {
										Util.showToast(
												getString(R.string.login_success),
												mActivity);
										pd.dismiss();
										confirmTask();
									}

									@Override
									public void onError(String code, String msg) {
										// A failed login empties the stored token, name and
										// password, then starts the login screen with CLEAR_TOP
										// and NEW_TASK.
										Util.showToast(msg, mActivity);
										pd.dismiss();
										VehicleManagerWebService.saveToken("");
										VehicleManagerWebService
												.saveLoginName("");
										VehicleManagerWebService.savePassword("");
										Intent intent = new Intent(mActivity,
												ActivityLogin.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}

								});
					}
				});
	}

	// 获取任务详情
	public void getTaskDetail() {
		// mTask is taken from App first, both for the id sent to the server and so that
		// confirmTask has a task while the reply is pending.
		mTask = App.instance.getTask();
		final MyProgressDialog pd = new MyProgressDialog(mActivity, mActivity
				.getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.getTaskDetail(mTask.getTask_id(),
				new GetTaskDetailListener() {
					@Override
					public void onSuccess(String code, String msg,
							TaskInfo data) {
						//缓存详情
						pd.dismiss();
						// The reply is copied field by field into the stored record with the same
						// id, so fields not set here, such as the attachment list and can_edit,
						// keep their stored values.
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
						// 更新任务
						mTaskService.updateTask(task);// 更新任务
						// The refreshed task becomes the App task and mTask, which confirmTask reads,
						// and its attachments fill the strip; the screen shows the server data.
						App.instance.setTask(task);
						setData();
						setDataOnline(data);
					}
					
					@Override
					public void onError(String code, String msg) {
						// On error the fields stay empty, and the server's message is shown.
						pd.dismiss();
						Util.showToast(msg, mActivity);
					}
					
					@Override
					public void onTokenExpired() {
						// Same re-login as in confirmTask; success repeats getTaskDetail,
						// including its progress dialog and server call.
						pd.dismiss();
						String login_name = VehicleManagerWebService.getLoginName();
						String login_password = VehicleManagerWebService.getPassword();
						final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.logining));
						pd.setCancelable(false);
						pd.show();
						VehicleManagerWebService.login(login_name,login_password, 
								new LoginListener() {
							@Override
							public void onSuccess(String code, String msg) {
								Util.showToast(getString(R.string.login_success), mActivity);
								pd.dismiss();
								getTaskDetail();
							}

							@Override
							public void onError(String code, String msg) {
								Util.showToast(msg, mActivity);
								pd.dismiss();
								VehicleManagerWebService.saveToken("");
								VehicleManagerWebService.saveLoginName("");
								VehicleManagerWebService.savePassword("");
								Intent intent = new Intent(mActivity, ActivityLogin.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
										Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}

						});
					}
				});
	}

	/**
	 * Adapter for the attachment strip; mPaths is the activity's own list, not a copy.
	 */
	public class HorizontalListViewAdapter extends BaseAdapter {

		Bitmap iconBitmap;
		private LayoutInflater mInflater;
		private List<String> mPaths;
		private Context mContext;
		private int selectIndex = -1;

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
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Copied to a final local so that the photo listener opens the path at this position.
			final int index = position;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.horizontal_list_item,
						null);
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every bind decodes the file at the path and crops it again; iconBitmap only holds
			// the most recent result.
			iconBitmap = this.getPropThumnail(mPaths.get(position));
			holder.iv_photo.setImageBitmap(iconBitmap);
			// Both listeners are set again on each bind, so a recycled row never opens an earlier
			// row's path.
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImageViewerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("image_path", mPaths.get(index));
					intent.putExtras(bundle);
					ActivityDetailTask.this.startActivity(intent);
				}
			});
			holder.btn_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Edit opens the task editor for mTask, whichever photo the button sits under.
					Intent intent = new Intent(mContext, ActivityCreatTask.class);
					Bundle bundle = new Bundle();
					// The editor switches to edit mode on the "task_id" key.
					bundle.putString("task_id", mTask.getTask_id());
					intent.putExtras(bundle);
					ActivityDetailTask.this.startActivity(intent);
				}
			});
			return convertView;
		}

		// 制作缩略图
		private Bitmap getPropThumnail(String path) {
			// decodeFile yields null for a missing or unreadable file, and extractThumbnail then
			// returns null, leaving the image empty. Otherwise the image is scaled so its shorter
			// side is 150 and then center-cropped: a 600x300 photo becomes 300x150, then its
			// middle 150x150.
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
			private Button btn_edit;
		}
		
	}
	

	/**
	 * Downloads an image and saves it as a JPEG in a vehiclemanager folder on external storage,
	 * named after the text following the URL's last slash, then adds the saved path to the strip.
	 * For a URL ending in /files/p1.jpg the file is vehiclemanager/p1.jpg.
	 */
	private void getNetBitmap(final String url) {
		System.out.println("--------getNetBitmap---------->" + url);
		VehicleManagerWebService.getNetBitmap(url, new GetNetBitmapListener(){
			
			@Override
			public void onSuccess(Bitmap bitmap) {
				final String name = url.substring(url.lastIndexOf('/') + 1);
				FileOutputStream out = null;
				String base_path = Environment.getExternalStorageDirectory().getPath();
				File file = new File(base_path + "/vehiclemanager/");  
				// mkdirs creates the folder when it is missing and does nothing when it exists.
				file.mkdirs();
				String fileName = base_path + "/vehiclemanager/" + name;  
				try {
					out = new FileOutputStream(fileName);
					// Quality 100 keeps the most detail; the output is JPEG whatever extension the
					// name has.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					// Flushing and closing in finally releases the file handle whether or not
					// writing succeeded.
					try {
						if (out != null) {
							out.flush();
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mAttachmentPathList.add(fileName);
				System.out.println(">>>>>>>fileName>>>>>>.>" + fileName);
				mHlAdapter.notifyDataSetChanged();
			}
			
			// A failed download adds nothing to the strip.
			@Override
			public void onError() {
			}
		});
	}
	
}
