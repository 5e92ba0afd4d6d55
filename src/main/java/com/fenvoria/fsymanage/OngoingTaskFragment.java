/*
 * Shows the ongoing tasks stored in the local database and lets the user open, edit or complete
 * them. The list comes from TaskService into mTaskList, which MyAdapter reads on every call;
 * update() reloads it when the view is created and on every resume. A row tap or the edit icon
 * sets mSelectedTask and puts the task in App.instance before starting ActivityDetailTask or
 * ActivityCreatTask. confirmTask sends the selected task to the server and, on success, marks it
 * completed locally and refreshes the list and the host tabs. Each server call shows a progress
 * dialog the user cannot cancel; on token expiry the code logs in again with the saved credentials
 * and repeats the call.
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

public class OngoingTaskFragment extends Fragment
{
	private ViewGroup rootView;
	private RelativeLayout rl_no_data;
	private ListView lv_task;
	private RelativeLayout rl_detail_bg;
	private TextView tv_subject_value;
	private TextView tv_content_value;
	private TextView tv_person_in_charge_value;
	private TextView tv_assistant_value;
	private TextView tv_begin_time_value;
	private TextView tv_end_time_value;
	private HorizontalListView hlv_photos;
	private HorizontalListViewAdapter mHlAdapter;
	private Button btn_complete;
	private MyAdapter mAdapter;
	
	/**
	 * sdf parses stored update times, which carry milliseconds, and sdfShow drops them for
	 * display, so "2015-03-02 08:15:30 120" is shown as "2015-03-02 08:15:30".
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
	SimpleDateFormat sdfShow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * onCreate maps these codes to localized labels in mTaskStatus, and confirmTask writes
	 * TASK_STATUS_COMPLETED to a task once the server accepts it.
	 */
	private static final String TASK_STATUS_UNCONFIRM = "1001"; // 未确认
	private static final String TASK_STATUS_ONGOING = "1002"; // 进行中
	private static final String TASK_STATUS_COMPLETED = "1003"; // 完成
	private static final String TASK_STATUS_CANCELED = "1004"; // 取消
	
	/**
	 * Keys are the four status codes and values are their localized labels; the map is filled in
	 * onCreate, before any view exists.
	 */
	private HashMap<String, String> mTaskStatus = new HashMap<String, String>();
	
	/**
	 * The photo adapter is given this same list instance, so changes to its contents reach that
	 * adapter, but assigning a new list to the field would not.
	 */
	private List<String> mAttachmentPathList = new ArrayList<String>();
	/**
	 * getOngoingTaskList replaces this reference rather than changing its contents; MyAdapter and
	 * the row click listener read the field at call time, so they see the new list after the
	 * adapter is notified.
	 */
	private List<Task> mTaskList = new ArrayList<Task>();
	
	private TaskService mTaskService;
	private TaskAttachmentService mTaskAttachmentService;
	/**
	 * Set by a row tap or an edit-icon tap, read by confirmTask, and reset to null only after a
	 * successful confirm.
	 */
	private Task mSelectedTask;
	
	/**
	 * Operation type that confirmTask sends to the server for the selected task.
	 */
	private static final String COMPLETE_TASK = "1002";

	/**
	 * Order matters: the list is reloaded from the database before the adapter is notified, and
	 * the host tabs are refreshed last.
	 */
	public void update()
	{
		getOngoingTaskList();
		updateTaskListAppearance();
		updateTabUI();
	}
	
	public void getTaskList()
	{
		// 获取最后修改时间
		String last_update_time = "2015-01-01 00:00:00";
		// The time found here is sent to the server; with an empty database the loop visits
		// nothing and the default above is sent.
		List<Task> tList = mTaskService.getAllTaskList();
		for(Task t : tList)
		{
			if(t.getUpdate_time().equals(last_update_time))
				last_update_time = t.getUpdate_time();
		}
		
		// The dialog cannot be cancelled, so the user cannot act on stale data until a callback
		// dismisses it.
		final MyProgressDialog pd = new MyProgressDialog(this.getActivity(), this
				.getActivity().getResources().getString(
						R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		
		VehicleManagerWebService.getTaskList(last_update_time, new GetTaskListListener()
		{
			@Override
			public void onSuccess(String code, String msg, List<TaskInfo> info)
			{
				// The server list is written to the database before the reload, so
				// getOngoingTaskList reads the new data.
				mTaskService.emptyAndSaveServerTaskList2DB(info);
				pd.dismiss();
				getOngoingTaskList();
				updateTaskListAppearance();
				updateTabUI();
			}

			@Override
			public void onError(String code, String msg)
			{
				// On failure the list is still rebuilt from the local database, so the screen
				// shows whatever was stored last.
				pd.dismiss();
				Util.showToast(msg, getActivity());
				getOngoingTaskList();
				updateTaskListAppearance();
				updateTabUI();
			}
			
			// Login is tried again with the saved name and password: success calls getTaskList
			// again, and failure clears the saved credentials and returns to MainTabActivity.
			@Override
			public void onTokenExpired()
			{
				pd.dismiss();
				
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				
				// This dialog shadows the outer pd, which was already dismissed above.
				final MyProgressDialog pd = new MyProgressDialog(getActivity(),
						getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener()
				{

					@Override
					public void onSuccess(String code, String msg)
					{
						Util.showToast(
								getString(R.string.login_success),
								getActivity());
						
						pd.dismiss();
						getTaskList();
					}

					@Override
					public void onError(String code, String msg)
					{
						Util.showToast(msg, getActivity());
						pd.dismiss();
						
						// All three stored values are blanked, so no stale token or credentials
						// stay behind for the next login.
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						
						Intent intent = new Intent(getActivity(), MainTabActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("token_expired", true);
						intent.putExtras(bundle);
						// CLEAR_TOP removes the activities above an existing MainTabActivity, and
						// the token_expired extra tells that screen why it was opened.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}

				});
			}
		});
	}
	
	/**
	 * 下载
	 */
	private void getNetBitmap(final String url, final String task_id)
	{
		// Downloads the image at url, saves it as a JPEG under the vehiclemanager folder on
		// external storage, then records a TaskAttachment that links the task, the URL and the
		// local path.
		final MyProgressDialog pd = new MyProgressDialog(getActivity(), getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();

		// 向服务器请求 bitmap 类型的图片
		VehicleManagerWebService.getNetBitmap(url, new GetNetBitmapListener()
		{
			@Override
			public void onSuccess(Bitmap bitmap)
			{
				pd.dismiss();
				
				String name = url.substring(url.lastIndexOf('/') + 1);
				  
				String path = Environment.getExternalStorageDirectory().getPath(); // SDcard文件路径  
				File file = new File(path + "/vehiclemanager/");  
				// mkdirs returns false when the folder already exists; the result is ignored, so
				// the write below goes ahead either way.
				file.mkdirs();  
				String fileName = path + "/vehiclemanager/" + name; // SD卡中的图片路径  

				FileOutputStream fos = null;  

				try
				{  
					fos=new FileOutputStream(fileName);  
					  
					// The image is always written as JPEG at quality 100, whatever format the
					// server sent.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					  
				}
				catch (FileNotFoundException e)
				{  
					e.printStackTrace();  
					// Returning here still runs the finally block, and no attachment is recorded
					// when the file could not be opened.
					return;
				}
				finally
				{  
					  
					try
					{  
						if (fos != null)
						{
							fos.flush();  
							fos.close();  
						}
					}
					catch (IOException e)
					{  
						e.printStackTrace();  
					}  
					  
				}
				
				// Reached only after the stream was opened; the attachment gets a random UUID as
				// its id.
				TaskAttachment ta = new TaskAttachment();
				ta.setTask(mTaskService.getTaskById(task_id));
				ta.setTask_attachment_id(UUID.randomUUID().toString());
				ta.setTask_attachment_url(url);
				ta.setTask_attachment_path(fileName);
				mTaskAttachmentService.saveTaskAttachment(ta);
			}

			@Override
			public void onError()
			{
				pd.dismiss();
			}
		});
	}
	
	private void getOngoingTaskList()
	{
		// Replaces mTaskList with the service's ongoing-task query; callers must notify the
		// adapter afterwards.
		mTaskList = mTaskService.getOngoingTaskList();
	}
	
	private void confirmTask()
	{
		// mSelectedTask must be non-null here; a row or edit tap sets it.
		String task_id = mSelectedTask.getTask_id();
		String operation_type = COMPLETE_TASK;
		
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		
		VehicleManagerWebService.confirmTask(task_id, operation_type, new ConfirmTaskListener()
		{
			@Override
			public void onSuccess(String code, String msg)
			{
				pd.dismiss();
				Util.showToast(msg, getActivity());
				// The local status is changed only after the server confirms, so a failed request
				// leaves the stored task unchanged.
				mSelectedTask.setTask_status(TASK_STATUS_COMPLETED);
				mTaskService.updateTask(mSelectedTask);
				// Cleared before the reload, so a later tap on the complete button cannot reuse
				// the finished task.
				mSelectedTask = null;
				hideDialog();
				getOngoingTaskList();
				updateTaskListAppearance();
				updateTabUI();
			}

			@Override
			public void onError(String code, String msg)
			{
				pd.dismiss();
				Util.showToast(msg, getActivity());
			}
			
			@Override
			public void onTokenExpired()
			{
				pd.dismiss();
				
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				
				final MyProgressDialog pd = new MyProgressDialog(getActivity(),
						getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener()
				{

					@Override
					public void onSuccess(String code, String msg)
					{
						Util.showToast(
								getString(R.string.login_success),
								getActivity());
						
						pd.dismiss();
						// The retry still has a task to send, because mSelectedTask is cleared
						// only on success.
						confirmTask();
					}

					@Override
					public void onError(String code, String msg)
					{
						Util.showToast(msg, getActivity());
						pd.dismiss();
						
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						
						Intent intent = new Intent(getActivity(), MainTabActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("token_expired", true);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}

				});
			}
		});
	}
	
	private void updateTabUI()
	{
		((TaskActivity) getActivity()).updateTabUI();
	}
	
	public static OngoingTaskFragment create()
	{
		return new OngoingTaskFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The services are built here because onCreateView's update() and every later reload
		// depend on them.
		mTaskService = new TaskService(getActivity());
		mTaskAttachmentService = new TaskAttachmentService(getActivity());
		
		mTaskStatus.clear();
		mTaskStatus.put(TASK_STATUS_UNCONFIRM, getResources().getString(R.string.task_status_unconfirm));
		mTaskStatus.put(TASK_STATUS_ONGOING, getResources().getString(R.string.task_status_ongoing));
		mTaskStatus.put(TASK_STATUS_COMPLETED, getResources().getString(R.string.task_status_completed));
		mTaskStatus.put(TASK_STATUS_CANCELED, getResources().getString(R.string.task_status_canceled));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container.
			ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_ongoing_task,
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
			mHlAdapter = new HorizontalListViewAdapter(getActivity(), mAttachmentPathList);
			hlv_photos.setAdapter(mHlAdapter);

			btn_complete = (Button) rootView.findViewById(R.id.btn_complete);
			mAdapter = new MyAdapter(getActivity());
			// With an empty adapter the ListView shows this view in place of the rows.
			lv_task.setEmptyView(rootView.findViewById(R.id.empty_view));
			lv_task.setAdapter(mAdapter);
			btn_complete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					confirmTask();
				}
			});
			lv_task.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id)
				{
					// The position indexes mTaskList directly, matching MyAdapter.getItem.
					mSelectedTask = mTaskList.get(position);

					showDialog();
				}
			});
			rl_detail_bg.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hideDialog();
				}
			});// 点击弹出框身影藏弹出框
			
			// Fills the list on first display; onResume calls update again, so the data is loaded
			// twice on first start.
			update();
			
			return rootView;
	}

	/**
	 * Shows the no-data panel instead of the list when mTaskList is empty, and the list otherwise.
	 */
	private void updateTaskListAppearance()
	{
		mAdapter.notifyDataSetChanged();
		if(mTaskList.isEmpty())
		{
			rl_no_data.setVisibility(View.VISIBLE);
			lv_task.setVisibility(View.GONE);
		}
		else
		{
			rl_no_data.setVisibility(View.GONE);
			lv_task.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshing here picks up changes made in the detail or edit activities after the user
		// returns.
		update();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Binds rows straight from the fragment's mTaskList field, so it always reflects the latest
	 * reload.
	 */
	private class MyAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public MyAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return mTaskList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mTaskList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final Task item = mTaskList.get(position);
			Holder holder = null;
			// Inflates and caches the row's views only for new rows; recycled rows reuse the
			// Holder kept in the view tag.
			if (convertView == null)
			{
				holder = new Holder();
				convertView = inflater.inflate(R.layout.task_list_item, null);
				holder.tv_datetime = (TextView) convertView.findViewById(R.id.tv_datetime);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
				holder.btn_edit = (ImageView) convertView.findViewById(R.id.btn_edit);
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}
			
			// An update time that does not match sdf's pattern leaves the date cell empty instead
			// of failing the row.
			try
			{
				Date update_time = sdf.parse(item.getUpdate_time());
				holder.tv_datetime.setText(sdfShow.format(update_time));
			}
			catch (ParseException e)
			{
				holder.tv_datetime.setText("");
			}
			holder.tv_task_name.setText(item.getTask_title());
			// Only the exact string "false" hides the edit icon; any other value shows it, and a
			// null value would throw NullPointerException. Both branches set the visibility
			// because rows are reused.
			if(item.getCan_edit().equals("false"))
			{
				holder.btn_edit.setVisibility(View.GONE);
			}
			else
			{
				holder.btn_edit.setVisibility(View.VISIBLE);
			}
			// The listener is set again on each bind, so a reused row opens the task now shown in
			// it.
			holder.btn_edit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mSelectedTask = item;
					App.instance.setTask(mSelectedTask);
					Intent intent = new Intent(getActivity(), ActivityCreatTask.class);
					Bundle bundle = new Bundle();
					bundle.putString("task_id", item.getTask_id());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class Holder
		{
			TextView tv_datetime;
			TextView tv_task_name;
			TextView tv_state;
			ImageView btn_edit;
		}
	}
	
	private void showDialog()
	{
		// The task goes through App.instance, not the intent; the detail screen is expected to
		// read it from there.
		App.instance.setTask(mSelectedTask);
		Intent intent = new Intent(getActivity(), ActivityDetailTask.class);
		getActivity().startActivity(intent);
	}

	private void hideDialog()
	{
		// Hides the detail panel and clears each field, so no earlier task's text is shown if the
		// panel is made visible again.
		rl_detail_bg.setVisibility(View.GONE);
		tv_subject_value.setText("");
		tv_content_value.setText("");
		tv_person_in_charge_value.setText("");
		tv_assistant_value.setText("");
		tv_begin_time_value.setText("");
		tv_end_time_value.setText("");
	}
	
	/**
	 * Shows a 150x150 thumbnail for each image path and opens ImageViewerActivity with the tapped
	 * path.
	 */
	public class HorizontalListViewAdapter extends BaseAdapter
	{

		private Context mContext;
		private LayoutInflater mInflater;
		private List<String> mPaths;
		private int selectIndex = -1;
		Bitmap iconBitmap;

		public HorizontalListViewAdapter(Context context, List<String> paths)
		{
			mContext = context;
			mPaths = paths;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return mPaths.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position, not the path; callers must use mPaths to get the file.
			return position;
		}

		@Override
		public long getItemId(final int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// The final copy of the position lets the click listener look up this row's path
			// later.
			final int index = position;
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// The file is decoded again on every bind; nothing is cached between calls.
			iconBitmap = getPropThumnail(mPaths.get(position));
			holder.iv_photo.setImageBitmap(iconBitmap);
			holder.iv_photo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, ImageViewerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("image_path", mPaths.get(index));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}

		private class ViewHolder
		{
			private ImageView iv_photo;
		}

		private Bitmap getPropThumnail(String path)
		{
			// Decodes the whole file and then center-crops it to 150x150; decodeFile returns null
			// for a missing or unreadable file.
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			// 设置想要的大小
			int w = 150;
			int h = 150;
			return ThumbnailUtils.extractThumbnail(bitmap, w, h);
		}

		public void setSelectIndex(int i)
		{
			// Stores the selected index; getView does not read it.
			selectIndex = i;
		}
	}
}
