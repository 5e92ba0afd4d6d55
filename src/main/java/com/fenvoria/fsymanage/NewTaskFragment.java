/*
 * Shows the new tasks held in the local store as a list and lets the user open, edit or confirm
 * one. update(), run on every resume, reads the list from TaskService into mTaskList, refreshes
 * the adapter and the empty-state views, then asks the host TaskActivity to refresh its tabs.
 * getTaskList() first sends server tasks from VehicleManagerWebService to the local store and then
 * does the same refresh. Both remote calls handle an expired token by logging in again with the
 * saved credentials and repeating themselves, and on a failed login they clear those credentials
 * and restart MainTabActivity. MyAdapter and the list listeners share mTaskList and mSelectedTask
 * with the fragment.
 */
package com.fenvoria.fsymanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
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
import com.fenvoria.vehiclemanager.db.service.TaskAttachmentService;
import com.fenvoria.vehiclemanager.db.service.TaskService;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.view.HorizontalListView;
import com.fenvoria.vehiclemanager.webservice.ConfirmTaskListener;
import com.fenvoria.vehiclemanager.webservice.GetTaskListListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewTaskFragment extends Fragment{
	private ViewGroup rootView;
	private RelativeLayout rl_no_data,rl_detail_bg;
	private ListView lv_task;
	private View visibleView;
	
	private TextView tv_subject_value;//任务标题
	private TextView tv_content_value;//任务内容
	private TextView tv_person_in_charge_value;//任务负责人
	private TextView tv_assistant_value;//协助人员
	private TextView tv_begin_time_value;//任务开始时间
	private TextView tv_end_time_value;//任务结束时间
	private TextView tv_task_fee_value;//任务费用
	private Button btn_ok;//确认任务
	
	// 前台显示为：未确认、待处理、已处理、已取消。
	//后台接口值为：1001（未确认）、1002（已确认，代表待处理）、1003（已完成，代表已处理）、1004（已取消）
	private static final String TASK_STATUS_UNCONFIRM = "1001";
	private static final String TASK_STATUS_ONGOING = "1002";
	private static final String TASK_STATUS_COMPLETED = "1003";
	private static final String TASK_STATUS_CANCELED = "1004";
	
	/**
	 * Sent to the server as the operation type in confirmTask; it has the same text as
	 * TASK_STATUS_UNCONFIRM but is never stored as a task status.
	 */
	private static final String CONFIRM_TASK = "1001";
	
	
	private MyAdapter mAdapter;
	private HorizontalListView hlv_photos;
	private HorizontalListViewAdapter mHlAdapter;
	private TaskService mTaskService;
	private TaskAttachmentService mTaskAttachmentService;
	/**
	 * Task the user last tapped or chose to edit; confirmTask reads it, and only a successful
	 * confirmation sets it back to null.
	 */
	private Task mSelectedTask;
	
	/**
	 * Parses stored update times, which end with a space and a millisecond field after the
	 * seconds; sdfShow writes the same instant without that field.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");//时间格式转换
	SimpleDateFormat sdfShow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//时间格式转换
	
	/**
	 * Maps each four-digit status code to its localized label; it is filled in onCreate because
	 * resources need an attached activity.
	 */
	private HashMap<String, String> mTaskStatus = new HashMap<String, String>();
	/**
	 * Handed by reference to mHlAdapter, so the thumbnail strip always shows this exact list.
	 */
	private List<String> mAttachmentPathList = new ArrayList<String>();
	/**
	 * getNewTaskList replaces this reference instead of filling it, and MyAdapter reads the field
	 * on every call, so the adapter follows the new list once notified.
	 */
	private List<Task> mTaskList = new ArrayList<Task>();
	
	
	/**
	 * Query first, then notify the adapter, then the tabs: the later steps read the list the first
	 * step just loaded.
	 */
	public void update() {
		Log.d("--update", "------");
		getNewTaskList();//查询新任务
		updateTaskListAppearance();
		updateTabUI();
	}
	
	//得到任务清单
	public void getTaskList(){
		Log.d("--geList","------");
		
		String last_update_time= "2015-01-01 00:00:00";
		List<Task> tList=mTaskService.getAllTaskList();
		for (Task t : tList) {
			if (t.getUpdate_time().equals(last_update_time)) {
				last_update_time= t.getUpdate_time();
			}
		}
		// Not cancelable, so the user cannot leave the dialog open-ended; every callback below
		// dismisses it.
		final MyProgressDialog pd = new MyProgressDialog(getActivity(), getActivity().getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		
		
		VehicleManagerWebService.getTaskList(last_update_time,new GetTaskListListener() {

			@Override
			public void onTokenExpired() {
				// The outer dialog is closed before the login dialog opens; the inner pd below
				// shadows it for the login callbacks.
				pd.dismiss();
				
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				final MyProgressDialog pd = new MyProgressDialog(getActivity(), getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), getActivity());
						pd.dismiss();
						
						// Repeats the whole fetch after the new login, now with the fresh token.
						getTaskList();
					}
					
					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg, getActivity());
						
						pd.dismiss();
						
						// Empties the saved token, login name and password before returning to
						// MainTabActivity with token_expired set; CLEAR_TOP removes any activities
						// above it if it is already in the back stack.
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						
						Intent i = new Intent(getActivity(),MainTabActivity.class);
				     	  Bundle bundle = new Bundle();
				     	  bundle.putBoolean("token_expired", true);
				     	  i.putExtras(bundle);
				     	  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				     	  startActivity(i);
					}
				});
				
			}

			@Override
			public void onSuccess(String code, String msg, List<TaskInfo> data) {
				// Server data goes into the local store first; the list is then re-read from that
				// store, so the screen shows what getNewTaskList returns, not the raw response.
				mTaskService.emptyAndSaveServerTaskList2DB(data);
				pd.dismiss();
				
				getNewTaskList();
				updateTaskListAppearance();
				updateTabUI();
			}

			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				
				Util.showToast(msg,getActivity());
				
				// Even on failure the list is refreshed from the local store, so tasks stored
				// earlier stay on screen.
				getNewTaskList();
				updateTaskListAppearance();
				updateTabUI();
			}
		});
	}
	
	/**
	 * Replaces mTaskList with the service's current set of new tasks; callers must then call
	 * updateTaskListAppearance for the list to redraw.
	 */
	private void getNewTaskList(){
		mTaskList=mTaskService.getNewTaskList();
		System.out.println("------mTaskList.size()-----------:"+mTaskList.size());
	}
	
	/**
	 * Needs mSelectedTask to be non-null; the task id is read when the request is built, so a
	 * retry after re-login sends the same task again.
	 */
	private void confirmTask() {
		String task_id = mSelectedTask.getTask_id();
		String operation_type = CONFIRM_TASK;//1001
		final MyProgressDialog pd = new MyProgressDialog(getActivity(), getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.confirmTask(task_id, operation_type, new ConfirmTaskListener() {
			@Override
			public void onSuccess(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, getActivity());
				
				// Records the confirmation in the local store so the re-query below sees the new
				// status without another server fetch.
				mSelectedTask.setTask_status(TASK_STATUS_ONGOING);//将确认任务存到本地数据中，1002--待处理
				mTaskService.updateTask(mSelectedTask);
				// Cleared only here: after a token expiry, the retry at confirmTask() still needs
				// the selection.
				mSelectedTask = null;
				hideDialog();
				
				getNewTaskList();//重新查询，更新显示列表
				updateTaskListAppearance();
				updateTabUI();
			}
			
			@Override
			public void onError(String code, String msg) {
				// On failure the selection and detail panel are left as they were, so the user can
				// try again.
				pd.dismiss();
				Util.showToast(msg, getActivity());
			}
			
			@Override
			public void onTokenExpired() {
				pd.dismiss();
				
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				final MyProgressDialog pd = new MyProgressDialog(getActivity(), getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), getActivity());
						pd.dismiss();
						
						confirmTask();
					}
					
					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg, getActivity());
						
						pd.dismiss();
						
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						
						Intent i = new Intent(getActivity(),MainTabActivity.class);
			        	  Bundle bundle = new Bundle();
			        	  bundle.putBoolean("token_expired", true);
			        	  i.putExtras(bundle);
			        	  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			        	  startActivity(i);
					}
				});
			}
		});
	}

	 /**
	  * Casts the host, so this fragment must be attached to a TaskActivity.
	  */
	 private void updateTabUI(){
	    ((TaskActivity)getActivity()).updateTabUI();
	 }
    
   public static NewTaskFragment create(){
	    return new NewTaskFragment();
     }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           // Both services are bound to the host activity here, before onCreateView and onResume
           // use them.
           mTaskService = new TaskService(getActivity());
           mTaskAttachmentService = new TaskAttachmentService(getActivity());

     	  // Clearing first keeps the map to exactly these four codes.
     	  mTaskStatus.clear();
     	  mTaskStatus.put(TASK_STATUS_UNCONFIRM, getResources().getString(R.string.task_status_unconfirm));
     	  mTaskStatus.put(TASK_STATUS_ONGOING, getResources().getString(R.string.task_status_ongoing));
     	  mTaskStatus.put(TASK_STATUS_COMPLETED, getResources().getString(R.string.task_status_completed));
     	  mTaskStatus.put(TASK_STATUS_CANCELED, getResources().getString(R.string.task_status_canceled));
           
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
    	rootView = (ViewGroup) inflater.inflate(R.layout.fragment_new_task,
    			container, false);
    	
    	rl_no_data=(RelativeLayout)rootView.findViewById(R.id.rl_no_data);   	
    	lv_task=(ListView)rootView.findViewById(R.id.lv_task);
    	rl_detail_bg = (RelativeLayout) rootView.findViewById(R.id.rl_detail_bg);
    	
    	tv_subject_value = (TextView) rootView.findViewById(R.id.tv_subject_value);
        tv_content_value = (TextView) rootView.findViewById(R.id.tv_content_value);
        tv_person_in_charge_value = (TextView) rootView.findViewById(R.id.tv_person_in_charge_value);
        tv_assistant_value = (TextView) rootView.findViewById(R.id.tv_assistant_value);
        tv_begin_time_value = (TextView) rootView.findViewById(R.id.tv_begin_time_value);
        tv_end_time_value = (TextView) rootView.findViewById(R.id.tv_end_time_value);
        tv_task_fee_value = (TextView) rootView.findViewById(R.id.tv_task_fee_value);
        hlv_photos = (HorizontalListView) rootView.findViewById(R.id.hlv_photos);
        btn_ok = (Button) rootView.findViewById(R.id.btn_ok);
    	
    	mAdapter = new MyAdapter(getActivity());
    	// The empty view is registered with the ListView, and updateTaskListAppearance also swaps
    	// rl_no_data and the list by hand.
    	lv_task.setEmptyView(rootView.findViewById(R.id.empty_view));
    	lv_task.setAdapter(mAdapter);
    	
    	mHlAdapter = new HorizontalListViewAdapter(getActivity(), mAttachmentPathList);
    	hlv_photos.setAdapter(mHlAdapter);
    	
    	
    	btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmTask();
			}
		});
    	
    	// The position indexes mTaskList directly, which matches the rows because MyAdapter is
    	// backed by the same list.
    	lv_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedTask = mTaskList.get(position);
				showDialog();
			}
		});
    	
    	// Tapping the dark background behind the detail panel closes it.
    	rl_detail_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideDialog();
			}
		});
    	    	
    	return rootView;
    } 
    
    /**
     * The data-change notice must come after mTaskList is reassigned; the no-data layout then
     * replaces the list when there is nothing to show.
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
        // Re-reads the local store every time the fragment resumes, for example when the user
        // comes back from a detail or edit screen it started.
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
     * The task is handed to ActivityDetailTask through the shared App instance rather than through
     * intent extras.
     */
    private void showDialog(){
    	App.instance.setTask(mSelectedTask);
    	Intent intent = new Intent(getActivity(),ActivityDetailTask.class);
		getActivity().startActivity(intent);
    }
    
    /**
     * Blanks every detail field as well as hiding the panel, so the next task shown never carries
     * old text.
     */
    private void hideDialog(){
    	rl_detail_bg.setVisibility(View.GONE);
    	
    	tv_subject_value.setText("");
        tv_content_value.setText("");
        tv_person_in_charge_value.setText("");
        tv_assistant_value.setText("");
        tv_begin_time_value.setText("");
        tv_end_time_value.setText("");
        tv_task_fee_value.setText("");
    }
    
	/**
	 * Shows each file path in mPaths as a small thumbnail; tapping one opens it full-size in
	 * ImageViewerActivity.
	 */
	public class HorizontalListViewAdapter extends BaseAdapter {
		private int selectIndex = -1;
		private Context mContext;
		Bitmap iconBitmap;
		private List<String> mPaths;

		public void setSelectIndex(int i) {
			selectIndex = i;
		}

		private LayoutInflater mInflater;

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
			// Copied into a final local so the click listener, which runs later, opens the photo
			// this row was bound to.
			final int index = position;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The file is decoded again each time a row is bound; thumbnails are not cached
			// between binds.
			iconBitmap = this.getPropThumnail(mPaths.get(position));
			holder.iv_photo.setImageBitmap(iconBitmap);
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					  Intent intent = new Intent(mContext,ImageViewerActivity.class);
					  Bundle b = new Bundle();
					  b.putString("image_path", mPaths.get(index));
					  intent.putExtras(b);
					  startActivity(intent);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private ImageView iv_photo;
		}

		/**
		 * Decodes the whole image, then scales and center-crops it to 150 by 150 pixels;
		 * decodeFile yields null for a path it cannot decode.
		 */
		private Bitmap getPropThumnail(String path) {
			Bitmap b = BitmapFactory.decodeFile(path);
			int w = 150;
			int h = 150;
			return ThumbnailUtils.extractThumbnail(b, w, h);
		}

	}
    
    /**
     * Binds each task in mTaskList to a row that shows its update time and title, plus an edit
     * button when editing is allowed.
     */
    private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mTaskList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Captured as final so the edit listener keeps this row's task even after the view is
			// recycled.
			final Task item = mTaskList.get(position);
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.task_list_item, null);
				holder.tv_datetime = (TextView) convertView.findViewById(R.id.tv_datetime);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
				holder.btn_edit = (ImageView) convertView.findViewById(R.id.btn_edit);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			Date update_time = null;
			try {
				// A time that does not match sdf's pattern raises ParseException and leaves the
				// time cell blank rather than showing stale text.
				update_time = sdf.parse(item.getUpdate_time());
				holder.tv_datetime.setText(sdfShow.format(update_time));
			} catch (ParseException e) {
				holder.tv_datetime.setText("");
			}
			holder.tv_task_name.setText(item.getTask_title());
			// Only the exact string "false" hides the edit button; any other value shows it.
			if (item.getCan_edit().equals("false")) {
				holder.btn_edit.setVisibility(View.GONE);
			} else {
				holder.btn_edit.setVisibility(View.VISIBLE);
			}
			
			// The listener is set again on every bind because recycled rows would otherwise still
			// point at the task they showed before.
			holder.btn_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSelectedTask = item;
					// The task is shared through App as in showDialog, and its id is also passed
					// as the "task_id" extra.
					App.instance.setTask(mSelectedTask);
					Intent intent = new Intent(getActivity(),ActivityCreatTask.class);
					Bundle b = new Bundle();
					b.putString("task_id", item.getTask_id());
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			
			return convertView;
		}

		private class Holder {
			RelativeLayout rl_data;
			TextView tv_datetime;
			TextView tv_task_name;
			TextView tv_state;
			ImageView btn_edit;
		}

	}
    
}
