/*
 * Drives the keeper-organisation screen, a Fragment that, while active and logged in, refreshes
 * data in a fixed chain and then picks which panels to show. getVehicleList stores the server's
 * vehicles, then calls getOrgList, which stores the orgs and calls updateOrgAppearance. That
 * method acts on the first stored org only, and when its status is ORG_STATUS_OK it calls
 * getOrgMessageList, which fills mOrgMessageList, the list MyAdapter reads. Each network call
 * treats an expired token the same way: it logs in again with the saved name and password and then
 * repeats the call, and if that login fails it clears the credentials and switches to
 * ActivityLogin. onCreate must build the services and onStart must cache mActivity before onResume
 * starts the chain, and the host has to call setActived(true) or onResume skips everything.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.App;
import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.MessageInfo;
import com.fenvoria.vehiclemanager.bean.OrgInfo;
import com.fenvoria.vehiclemanager.bean.VehicleInfo;
import com.fenvoria.vehiclemanager.db.bean.Message;
import com.fenvoria.vehiclemanager.db.bean.Org;
import com.fenvoria.vehiclemanager.db.bean.Task;
import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.fenvoria.vehiclemanager.db.service.MessageService;
import com.fenvoria.vehiclemanager.db.service.OrgService;
import com.fenvoria.vehiclemanager.db.service.TaskAttachmentService;
import com.fenvoria.vehiclemanager.db.service.TaskService;
import com.fenvoria.vehiclemanager.db.service.VehicleService;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.ApplyToCreateOrgListener;
import com.fenvoria.vehiclemanager.webservice.CancelApplyOrgListener;
import com.fenvoria.vehiclemanager.webservice.GetOrgListListener;
import com.fenvoria.vehiclemanager.webservice.GetOrgMessageListListener;
import com.fenvoria.vehiclemanager.webservice.GetVehicleListListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.List;

public class KeeperFragment extends Fragment{
	/**
	 * Message handling codes: the accept button passes ORG_MESSAGE_JOIN to handleOrgMessage and
	 * the reject button passes ORG_MESSAGE_REJECT.
	 */
	private static final String ORG_MESSAGE = "2001";
	private static final String ORG_MESSAGE_JOIN = "200101";
	private static final String ORG_MESSAGE_JOIN_APPLY = "300101";
	private static final String ORG_MESSAGE_REJECT = "200102";
	private static final String ORG_MESSAGE_REJECT_REJECT = "300102"; 
	
	private static final String NORMAL_MESSAGE = "1001";
	private static final String ORG_APPLY_MESSAGE = "3001";

	/**
	 * Used two ways: as the value of org_message_action that selects notification mode, and as the
	 * message_type that setAdapterListNtc keeps.
	 */
	private static final String ORG_NOTIFICATION_MESSAGE = "4001";
	/**
	 * Compared with the status of the first org in updateOrgAppearance; a status matching none of
	 * these three hides every org panel.
	 */
	private static final String ORG_STATUS_INVITING = "1001"; // 邀请但未同意
	private static final String ORG_STATUS_OK = "1002";	// 已经加入保管车组织
	private static final String ORG_STATUS_APPLYING = "1003"; // 申请加入保管车组织中
	
	private static final String MESSAGE_OP_DEFAULT = "";
	
	private TextView tv_title;
	private View rootView;	
	private RelativeLayout btn_creat_orgs;
	private RelativeLayout btn_join_orgs;
	private RelativeLayout rl_content;
	private Button btn_bar_back;
	
	/**
	 * Both are created in onCreate and used by the refresh chain, so they must exist before
	 * onResume runs.
	 */
	private OrgService mOrgService;
	private VehicleService mVehicleService;
	
	private RelativeLayout rl_task;
	private TextView tv_task_count;
	private TextView tv_task_time;
	private TextView tv_task_content;
	private List<Task> mNewTaskList;
	private List<Task> mTaskList;
	private TaskService mTaskService;
	private TaskAttachmentService mTaskAttachmentService;
	
	private RelativeLayout rl_org_message_list;
	private ListView lv_org_message;
	private Button btn_more;	// 加载更多
	
	private RelativeLayout rl_detail_bg;
	private TextView tv_message_title;
	private TextView tv_message_content;
	private Button btn_message_ok;
	private Button btn_message_reject;
	private Button btn_org_setting;
	
	private RelativeLayout rl_no_org; 
	private RelativeLayout rl_no_org_with_apply; 
	private TextView tv_apply_1; 
	private Button btn_cancel_apply_org; 
	private RelativeLayout rl_org; 
	
	/**
	 * Set only when a message row is tapped; handleOrgMessage and showDialog read it, so a row
	 * must have been tapped before either runs.
	 */
	private Message mSelectedOrgMessage;
	/**
	 * Copied from the first stored org whenever getOrgList loads a non-empty list; an empty list
	 * leaves the earlier value in place.
	 */
	private String mOrg_id;	// 当前组织ID    TODO 这里只保存第1个org
	/**
	 * Bound once in onCreateView; every later change works by refilling mOrgMessageList in place
	 * and calling notifyDataSetChanged.
	 */
	private MyAdapter mAdapter;
	private List<Message> mUnreadOrgMessageList;
	/**
	 * MyAdapter reads this exact object, so it is cleared and refilled but never replaced.
	 */
	private List<Message> mOrgMessageList = new ArrayList<Message>();
	private MessageService mOrgMessageService;	
	private String mVehicleIds;
	private Activity mActivity;
	/**
	 * Holds every stored message in the order getMessageListOrderByTimeD returns them;
	 * setAdapterListSys or setAdapterListNtc copies from it into mOrgMessageList.
	 */
	private List<Message> mList=new ArrayList<Message>();
	/**
	 * Replaced from the database by getOrgList; updateOrgAppearance, the settings button and
	 * cancelApplyOrg all read index 0.
	 */
	private List<Org> mOrgList=new ArrayList<Org>();
	/**
	 * Set in onResume to ORG_NOTIFICATION_MESSAGE when the "msg" preference is "notice", and to ""
	 * otherwise; it picks which filter fills mOrgMessageList.
	 */
	private String org_message_action="";
	
	/**
	 * When this is "我的团队", updateOrgAppearance shows the first org's name instead; any other value
	 * is shown as the title unchanged.
	 */
	private String msg_title="";
	
	private List<Vehicle> mUnBindVehicleList=new ArrayList<Vehicle>();
	// 注意：在Activity里面，有可能出现getActivity为空，如果使用getActivity，要判断是否为空
	
	private boolean mIsActived=false;
	
	/**
	 * onResume does nothing unless this has been set to true, so the host must call it before the
	 * fragment resumes.
	 */
	public void setActived(boolean isActived){
		this.mIsActived=isActived;
	}
	
	public boolean getActived(){
		return this.mIsActived;
	}
	
    /**
     * Views of the create-org panel; hideCreateDialog hides it and clears the name field.
     */
    private RelativeLayout rl_detail_bg_create;
    private Button btn_dialog_cancel;     
    private Button btn_dialog_ok;  
    private EditText et_name_create;
    private TextView btn_bar_back2;

	
	/**
	 * First step of the refresh chain. It blanks the title and every org panel, then asks the
	 * server for vehicles. Success and error both go on to getOrgList, so the org part of the
	 * screen is rebuilt even when the vehicle fetch fails.
	 */
	private void getVehicleList() {
		final MyProgressDialog pd =new MyProgressDialog(getActivity(),getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		
		// Hiding everything first keeps the previous org state off the screen until
		// updateOrgAppearance decides what to show.
		btn_org_setting.setVisibility(View.GONE);
		rl_no_org.setVisibility(View.GONE);
		rl_no_org_with_apply.setVisibility(View.GONE);
		tv_title.setText("");
		rl_org.setVisibility(View.GONE);
		
		rl_org_message_list.setVisibility(View.GONE);
		rl_task.setVisibility(View.GONE);
		
		VehicleManagerWebService.getVehicleList("", new GetVehicleListListener() {
			@Override
			public void onSuccess(String code, String msg,List<VehicleInfo> data) {
				// Stores the vehicles before the chain moves on to orgs.
				mVehicleService.saveServerVehicleInfoList2DB(data);
				pd.dismiss();
				getOrgList();
			}
			
			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, mActivity);
				getOrgList();
			}

			@Override
			public void onTokenExpired() {
				// The outer dialog is closed first because the login dialog declared below shadows
				// the name pd, so the login callbacks can reach only the new one.
				pd.dismiss();
				// token过期后，重新登录获取新的token
				final String login_name = VehicleManagerWebService.getLoginName();
				final String login_password = VehicleManagerWebService.getPassword();
				
				final MyProgressDialog pd = new MyProgressDialog(getActivity(),getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), getActivity());
						pd.dismiss();
						// Restarts the chain from the vehicle step using the fresh token.
						getVehicleList();
					}

					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg,getActivity());
						pd.dismiss();
						// Clearing the token, name and password before ActivityLogin opens means
						// the next launch has no saved credentials; finish then closes the host
						// activity.
						VehicleManagerWebService.saveToken("");
						// 不管是什么错误原因，都先注销，然后跳转到登录界面
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						Intent in = new Intent(mActivity, ActivityLogin.class);
						mActivity.startActivity(in);
						mActivity.finish();
					}

				});
			}
		});
	}
	
	/**
	 * Replaces the local org list with the server's list. On error it falls back to whatever is
	 * already stored. Both paths read back from the database, so mOrgList and mOrg_id always come
	 * from the stored orgs. Once the fragment is detached it does nothing.
	 */
	public void getOrgList() {
		// The callbacks build dialogs and views from the activity, so a detached fragment returns
		// before it makes any request.
		if(getActivity()==null){
			return;
		}
		final MyProgressDialog pd = new MyProgressDialog(getActivity(),getActivity().getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		
		VehicleManagerWebService.getOrgList(new GetOrgListListener() {
			@Override
			public void onSuccess(String code, String msg,List<OrgInfo> data) {				
				// The method name says the stored org table is emptied and then filled with the
				// server's list, so the read below returns only what the server sent.
				mOrgService.emptyAndSaveServerOrgList2Db(data);
				pd.dismiss();
				mOrgList = mOrgService.getAllOrg();
				
				// Only the first org drives the screen; any further orgs are stored but ignored
				// here.
				if(mOrgList!=null&&mOrgList.size()>0){ // TODO 目前只处理第1个组织
					mOrg_id = mOrgList.get(0).getOrg_id();
				}
				
				// Every path through this method ends here, so the panels always match mOrgList as
				// it was just read.
				updateOrgAppearance();
			}
			
			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, mActivity);
				// Reads the orgs already stored, so the screen can still show the last known org
				// when the request fails.
				mOrgList = mOrgService.getAllOrg();
				
				if(mOrgList!=null&&mOrgList.size()>0){ // TODO 目前只处理第1个组织
					mOrg_id = mOrgList.get(0).getOrg_id();
				}
				
				updateOrgAppearance();
			}

			@Override
			public void onTokenExpired() {
				pd.dismiss();
				
				// token过期后，重新登录获取新的token
				final String login_name = VehicleManagerWebService.getLoginName();
				final String login_password = VehicleManagerWebService.getPassword();
				
				final MyProgressDialog pd = new MyProgressDialog(getActivity(),getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), getActivity());
						pd.dismiss();
						// Repeats the org request with the fresh token; the vehicle step is not
						// run again.
						getOrgList();
					}

					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg,getActivity());
						pd.dismiss();
						VehicleManagerWebService.saveToken("");
						// 不管是什么错误原因，都先注销，然后跳转到登录界面
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						Intent in = new Intent(mActivity, ActivityLogin.class);
						mActivity.startActivity(in);
						mActivity.finish();
					}

				});
			}
		});
	}
	
	// TODO 保管车组织消息要有处理结果的状态:1	未处理	
	// org_message_op
	// org_message_handle	不处理   之后不再弹消息对话框
	
	/**
	 * 
	 * @param org_message_handle：保管车组织消息消息处理方式
	 */
	private void handleOrgMessage(String org_message_handle){
		System.out.println("--------handleOrgMessage---------->>"+org_message_handle);
		final String org_id = mOrg_id;
		final String message_id = mSelectedOrgMessage.getMessage_id();
		
		// TODO 调用网络接口处理组织消息
		final MyProgressDialog pd =new MyProgressDialog(getActivity(),getActivity().getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();

	}
	
	/**
	 * Requests the first page of ten messages, because last_message_id is "". A success stores
	 * them and shows the org message list. Once the fragment is detached it does nothing.
	 */
	public void getOrgMessageList() {
		if(getActivity()==null){
			return;
		}
		// An empty cursor asks for the newest page; getMoreOrgMessageList sends a real id to get
		// the next one.
		String last_message_id = "";
		String request_message_number = "10";
		final MyProgressDialog pd =new MyProgressDialog(getActivity(),getActivity().getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		
		VehicleManagerWebService.getOrgMessageList(last_message_id,request_message_number,new GetOrgMessageListListener(){
			@Override
			public void onSuccess(String code, String msg,
					List<MessageInfo> data, Boolean isFinish) { 
				pd.dismiss();
				// 更新数据库
				mOrgMessageService.saveServerOrgMessageList2Db(data);
				// TODO 检查是否有组织申请消息  判断是否弹出dialog
				
				// 查询未阅读消息 显示列表ListView
				mList=mOrgMessageService.getMessageListOrderByTimeD();
				// Notification mode keeps only type ORG_NOTIFICATION_MESSAGE; any other action
				// shows every stored message.
				if(org_message_action.equals(ORG_NOTIFICATION_MESSAGE)){
					setAdapterListNtc();
				}else {
					setAdapterListSys();
				}
				// The unread list is refreshed alongside the displayed list, but
				// updateOrgMessageAppearance bases its decision only on mOrgMessageList.
				mUnreadOrgMessageList = mOrgMessageService.getUnreadOrgMessageList();
				updateOrgMessageAppearance();
			}
			
			@Override
			public void onError(String code, String msg) {
				// On failure it only closes the dialog, so the list and panel keep whatever they
				// showed before.
				pd.dismiss();
			}

			@Override
			public void onTokenExpired() {
				pd.dismiss();
				
				// token过期后，重新登录获取新的token
				final String login_name = VehicleManagerWebService.getLoginName();
				final String login_password = VehicleManagerWebService.getPassword();
				
				final MyProgressDialog pd = new MyProgressDialog(getActivity(),getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), getActivity());
						pd.dismiss();
						getOrgMessageList();
					}

					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg,getActivity());
						pd.dismiss();
						VehicleManagerWebService.saveToken("");
						// 不管是什么错误原因，都先注销，然后跳转到登录界面
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						Intent in = new Intent(mActivity, ActivityLogin.class);
						mActivity.startActivity(in);
						mActivity.finish();
					}

				});
			}
		});
	}
	/**
	 * Copies every stored message. Clearing and adding into the same list keeps the adapter's
	 * reference valid, so notifyDataSetChanged is enough to redraw.
	 */
	private void setAdapterListSys(){
		mOrgMessageList.clear();
		mOrgMessageList.addAll(mList);
	}
	
	/**
	 * For example, if mList holds messages of types 1001, 4001 and 3001, only the 4001 entry is
	 * kept.
	 */
	private void setAdapterListNtc(){
		// Only the org notifications.
		mOrgMessageList.clear();
		for(Message m : mList){
			if(ORG_NOTIFICATION_MESSAGE.equals(m.getMessage_type())){
				mOrgMessageList.add(m);
			}
		}
	}
	

	
	// 获取保管车组织消息列表
	@SuppressWarnings("unused")
	public void getMoreOrgMessageList() {
		// Paging cursor sent to the server; it stays "" only when mOrgMessageList is empty.
		String last_message_id = "";
		String request_message_number = "10";
		
		// The displayed list is rebuilt from the database before the cursor is read, so the cursor
		// comes from the stored messages under the current filter rather than from a list that may
		// be stale.
		mList=mOrgMessageService.getMessageListOrderByTimeD();
		
	    if(org_message_action.equals(ORG_NOTIFICATION_MESSAGE)){
	    	setAdapterListNtc();	    	   	
	    }else {
	    	setAdapterListSys();	
	    }
	    
		// 如果已经有一些组织消息，将最后一条消息的ID作为last_message_id传递给接口
		if(!mOrgMessageList.isEmpty() ){
			// The cursor is the id of the last displayed entry; with ten entries it is the id at
			// index 9. After onResume clears the list, an empty list keeps "" and fetches the
			// first page again.
			last_message_id = mOrgMessageList.get(mOrgMessageList.size()-1).getMessage_id();
		}
		
		final MyProgressDialog pd =new MyProgressDialog(getActivity(),getActivity().getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		
		VehicleManagerWebService.getOrgMessageList(last_message_id,request_message_number,new GetOrgMessageListListener(){
			@Override
			public void onSuccess(String code, String msg,
					List<MessageInfo> data, Boolean isFinish) {
				// 保存到数据库
				mOrgMessageService.saveServerOrgMessageList2Db(data);
				
				pd.dismiss();
				
				// The whole list is rebuilt from the database, so the new page is merged with
				// earlier pages in the order the database returns, rather than appended to the
				// end.
				mList=mOrgMessageService.getMessageListOrderByTimeD();
			    
			    if(org_message_action.equals(ORG_NOTIFICATION_MESSAGE)){
			    	setAdapterListNtc();	    	   	
			    }else {
			    	setAdapterListSys();	
			    }
				
				// TODO 查询未阅读消息Dialog 操作未阅读消息显示列表ListView
			    mUnreadOrgMessageList = mOrgMessageService.getUnreadOrgMessageList();
			    
			    // TODO 跟新未选消息列表View
		        updateOrgMessageAppearance();
			}
			
			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, getActivity());
				// Even on error the list is rebuilt from the database and shown, so messages
				// stored earlier stay visible.
				mList=mOrgMessageService.getMessageListOrderByTimeD();				
			    if(org_message_action.equals(ORG_NOTIFICATION_MESSAGE)){
			    	setAdapterListNtc();	    	   	
			    }else {
			    	setAdapterListSys();	
			    }
			    
				// TODO 查询未阅读消息Dialog 操作未阅读消息显示列表ListView
			    mUnreadOrgMessageList = mOrgMessageService.getUnreadOrgMessageList();
			    
			    // TODO 跟新未选消息列表View
		        updateOrgMessageAppearance();
			}

			@Override
			public void onTokenExpired() {
				pd.dismiss();
				
				// token过期后，重新登录获取新的token
				final String login_name = VehicleManagerWebService.getLoginName();
				final String login_password = VehicleManagerWebService.getPassword();
				
				final MyProgressDialog pd = new MyProgressDialog(getActivity(),getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), getActivity());
						pd.dismiss();
						// Asks for the next page again with the fresh token; the cursor is worked
						// out again from the database.
						getMoreOrgMessageList();
					}

					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg,getActivity());
						pd.dismiss();
						VehicleManagerWebService.saveToken("");
						// 不管是什么错误原因，都先注销，然后跳转到登录界面
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						Intent in = new Intent(mActivity, ActivityLogin.class);
						mActivity.startActivity(in);
						mActivity.finish();
					}

				});
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every service is built from the host activity here, before any view or network callback
		// needs it.
		super.onCreate(savedInstanceState);
		mOrgService = new OrgService(getActivity());
		mVehicleService = new VehicleService(getActivity());
		mTaskService = new TaskService(getActivity());
        mTaskAttachmentService = new TaskAttachmentService(getActivity());
		mOrgMessageService = new MessageService(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Inflated with no parent; the returned view becomes the fragment's root and is searched
		// for every widget below.
		rootView=inflater.inflate(R.layout.fragment_keeper,null);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		btn_creat_orgs = (RelativeLayout) rootView.findViewById(R.id.btn_creat_orgs);
		btn_join_orgs = (RelativeLayout) rootView.findViewById(R.id.btn_join_orgs);
		btn_bar_back=(Button) rootView.findViewById(R.id.btn_bar_back);
		
		rl_content = (RelativeLayout) rootView.findViewById(R.id.rl_content);
		
		rl_task = (RelativeLayout)  rootView.findViewById(R.id.rl_task);
		tv_task_count = (TextView)  rootView.findViewById(R.id.tv_task_count);
		tv_task_time = (TextView)  rootView.findViewById(R.id.tv_task_time);
		tv_task_content = (TextView)  rootView.findViewById(R.id.tv_task_content);
		
		rl_org_message_list = (RelativeLayout) rootView.findViewById(R.id.rl_org_message_list);
		lv_org_message = (ListView) rootView.findViewById(R.id.lv_org_message);
		btn_more = (Button) rootView.findViewById(R.id.btn_more);
		
		rl_detail_bg = (RelativeLayout) rootView.findViewById(R.id.rl_detail_bg);
		tv_message_title = (TextView) rootView.findViewById(R.id.tv_message_title);
		tv_message_content = (TextView) rootView.findViewById(R.id.tv_message_content);
		btn_message_ok = (Button) rootView.findViewById(R.id.btn_message_ok);
		btn_message_reject = (Button) rootView.findViewById(R.id.btn_message_reject);
		
		btn_org_setting = (Button) rootView.findViewById(R.id.btn_org_setting);
		
		rl_no_org = (RelativeLayout) rootView.findViewById(R.id.rl_no_org);
		rl_no_org_with_apply = (RelativeLayout) rootView.findViewById(R.id.rl_no_org_with_apply);
		tv_apply_1 = (TextView) rootView.findViewById(R.id.tv_apply_1);
		btn_cancel_apply_org = (Button) rootView.findViewById(R.id.btn_cancel_apply_org);
		rl_org = (RelativeLayout) rootView.findViewById(R.id.rl_org);
		
		rl_detail_bg_create  = (RelativeLayout) rootView.findViewById(R.id.rl_detail_bg_create);
		btn_dialog_cancel  = (Button) rootView.findViewById(R.id.btn_dialog_cancel);
		btn_dialog_ok  = (Button) rootView.findViewById(R.id.btn_dialog_ok);
		et_name_create  = (EditText) rootView.findViewById(R.id.et_name_create);
		btn_bar_back2=(TextView) rootView.findViewById(R.id.btn_bar_back2);
		
		
		// 组织消息列表
		mAdapter = new MyAdapter(getActivity());
		// The adapter reads mOrgMessageList, which is empty until a message fetch fills it.
		lv_org_message.setAdapter(mAdapter);
		
		// This listener is empty, so tapping this view has no effect.
		btn_bar_back2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
			}
		});
		btn_creat_orgs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started from the fragment with code 1, so onActivityResult below gets the result
				// and opens the org page with an empty org_id.
				Intent intent = new Intent(mActivity, CreateOrgDialog.class); 	   
				// Started from the fragment with request code 1, so the result arrives in this
				// fragment's onActivityResult.
				startActivityForResult(intent, 1);				
			}
		});
		
		btn_join_orgs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), JoinOrgActivity.class);
		    	startActivity(intent);
			}
		});
		
		// applyCreateOrg does nothing for an empty name, so tapping with a blank field has no
		// effect.
		btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 申请创建组织
				applyCreateOrg(et_name_create.getText().toString());
			}
		});
		
		btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideCreateDialog();
			}
		});
		
		
		// Closes the whole host activity, not only this fragment.
		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		btn_cancel_apply_org.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 取消申请加入组织				
				cancelApplyOrg();
			}
		});
		
		// Tapping the task area opens TaskActivity.
		rl_task.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TaskActivity.class);
		    	startActivity(intent);
			}
		});
		
		// 消息确认框
		rl_detail_bg.setOnClickListener(new View.OnClickListener() {
			// An empty listener still marks the panel as clickable, so taps on it are consumed and
			// do not reach the views underneath.
			@Override
			public void onClick(View v) {
				// 不做任何事
			}
		});
		// Sends the join code for the message tapped most recently.
		btn_message_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 处理消息 确认加入保管车组织
				handleOrgMessage(ORG_MESSAGE_JOIN);
			}
		});
		btn_message_reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 处理消息 拒绝加入保管车组织
				handleOrgMessage(ORG_MESSAGE_REJECT);
			}
		});
		
		// Loads the page that follows the last message shown.
		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加载更多信息
				getMoreOrgMessageList();
			}
		});
		
		// updateOrgAppearance shows this button only when the first org's status is ORG_STATUS_OK,
		// so mOrgList has an entry whenever it can be tapped. Each user-type branch opens an org
		// page with that org's id and request code 0, and returning RESULT_OK finishes the host.
		// An empty user type refreshes the org list instead, and any other value does nothing.
		btn_org_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置
				if (VehicleManagerWebService.getUser_type().equals(
						"1001")) {
					// 企业类型
					Intent intent = new Intent(getActivity(),
							OrganizationMyOpActivity.class);
					Bundle b = new Bundle();
					b.putString("org_id", mOrgList.get(0).getOrg_id());
					intent.putExtras(b);
					startActivityForResult(intent, 0);
				} else if (VehicleManagerWebService.getUser_type()
						.equals("1002")
						|| VehicleManagerWebService.getUser_type()
								.equals("1003")) {
					// 企业员工 和个人类型
					Intent intent = new Intent(getActivity(),
							OrganizationOpActivity.class);
					Bundle b = new Bundle();
					b.putString("org_id", mOrgList.get(0).getOrg_id());
					intent.putExtras(b);
					startActivityForResult(intent, 0);
				} else {
					// User_type为空
					if (Util.isEmpty(VehicleManagerWebService.getUser_type())) {
						getOrgList();
					}
				}
			}
		});
		
		return rootView;
	}	
	
	/**
	 * A null or empty name does nothing. On success the create panel is hidden and its field
	 * cleared; on an expired token it logs in again and repeats the request with the same name.
	 */
	private void applyCreateOrg(String orgName){
		if(!TextUtils.isEmpty(orgName)){
			final MyProgressDialog pd =new MyProgressDialog(getActivity(),
					getResources().getString(R.string.data_updating));
			pd.setCancelable(false);
			pd.show();
			VehicleManagerWebService.applyToCreateOrg(orgName,new ApplyToCreateOrgListener() {			
				@Override
				public void onTokenExpired() {
					pd.dismiss();
					// token过期后，重新登录获取新的token
					final String login_name = VehicleManagerWebService.getLoginName();
					final String login_password = VehicleManagerWebService.getPassword();
					
					// Uses the cached mActivity for the context, unlike most other calls, which
					// use getActivity.
					final MyProgressDialog pds = new MyProgressDialog(mActivity,getResources().getString(R.string.logining));
					pds.setCancelable(false);
					pds.show();
					VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
						@Override
						public void onSuccess(String code, String msg) {
							Util.showToast(getString(R.string.login_success), mActivity);
							pds.dismiss();
							// The retry repeats the whole request, progress dialog included, with
							// the name the user typed.
							applyCreateOrg(orgName);//重连下
						}

						@Override
						public void onError(String code, String msg) {
							Util.showToast(msg,mActivity);
							pds.dismiss();
							VehicleManagerWebService.saveToken("");
							// 不管是什么错误原因，都先注销，然后跳转到登录界面
							VehicleManagerWebService.saveLoginName("");
							VehicleManagerWebService.savePassword("");
							Intent in = new Intent(mActivity, ActivityLogin.class);
							mActivity.startActivity(in);
							mActivity.finish();
						}
					});
					
				}
				
				@Override
				public void onSuccess(String code, String msg) {
					// 申请创建保管车组织成功
					pd.dismiss();	
					// Closing the panel also clears the typed name, so the next attempt starts
					// empty.
					hideCreateDialog();
				}
				
				@Override
				public void onError(String code, String msg) {
					pd.dismiss();
					Util.showToast(msg, mActivity);				
				}
			});
		}		
	}
	
	
	// 取消申请加入组织
	private void cancelApplyOrg(){
		// The cancel button sits on the panel shown only when the first org's status is
		// ORG_STATUS_APPLYING, so mOrgList is non-empty whenever this runs.
		final String org_id = mOrgList.get(0).getOrg_id();
		
		final MyProgressDialog pd =new MyProgressDialog(getActivity(),getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.cancelApplyOrg(org_id,new CancelApplyOrgListener() {			
			@Override
			public void onTokenExpired() {
				pd.dismiss();
				// token过期后，重新登录获取新的token
				final String login_name = VehicleManagerWebService.getLoginName();
				final String login_password = VehicleManagerWebService.getPassword();
				
				final MyProgressDialog pds = new MyProgressDialog(
						getActivity(),getResources().getString(R.string.logining));
				pds.setCancelable(false);
				pds.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), 
								getActivity());
						pds.dismiss();
						cancelApplyOrg();//重连下
					}

					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg,getActivity());
						pds.dismiss();
						VehicleManagerWebService.saveToken("");
						// 不管是什么错误原因，都先注销，然后跳转到登录界面
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						Intent in = new Intent(mActivity, ActivityLogin.class);
						mActivity.startActivity(in);
						mActivity.finish();
					}
				});
				
			}
			
			@Override
			public void onSuccess(String code, String msg) {
				// 取消申请加入保管车组织成功
				pd.dismiss();	
				Util.showToast(msg, getActivity());
				
				// After a successful cancel it switches straight to the no-org layout without
				// fetching the org list again; the stored org row is not changed here.
				btn_org_setting.setVisibility(View.GONE);
				rl_no_org.setVisibility(View.VISIBLE);
				rl_no_org_with_apply.setVisibility(View.GONE);
				tv_title.setText("我的团队");
				rl_org.setVisibility(View.GONE);
			}
			
			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, getActivity());				
			}
		});
	}
	
	/**
	 * The cached activity is used by the callbacks and the adapter, so they rely on onStart having
	 * run first.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mActivity = getActivity();
	}
	
	/**
	 * Runs only when active. Without a token it finishes the host; otherwise it shows the content
	 * and starts the refresh chain. org_message_action and msg_title are assigned after
	 * getVehicleList is started, and updateOrgAppearance and the message callbacks read them
	 * later.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(mIsActived){
			if(TextUtils.isEmpty(VehicleManagerWebService.getToken())){
				mActivity.finish();
			}else{
				showContentView();
				getVehicleList();
			}
			
			// TODO 获取保管车组织列表数据
			// 1、	js只获取1个组织 有就显示提示邀请  没有就显示提示申请或者创建
			// 2、调用js获取保管车组织消息/提醒消息
			
			// TODO 1处理邀请弹框  2处理未读组织消息列表 3调用JS接口处理
			// 如果是服务类型， 获取提示消息列表  显示:topic+周数据控件
			// 要换图标和tittle
			
			if(App.instance.mPreference.getString("msg", "") .equals("notice")){
				// The "msg" preference picks notification mode: that title, plus a list filtered
				// to notifications.
				org_message_action=ORG_NOTIFICATION_MESSAGE;
				msg_title="通知消息";
			}else {
				org_message_action="";
				msg_title="我的团队";		
			}	
			// Clearing here resets the paging cursor in getMoreOrgMessageList, so each resume starts
			// again from the first page.
			mOrgMessageList.clear();
		}
	}
	
	
	/**
	 * Fills the message panel from the tapped message, so mSelectedOrgMessage must be set first.
	 */
	private void showDialog(){
	   	rl_detail_bg.setVisibility(View.VISIBLE);
	   	tv_message_title.setText(mSelectedOrgMessage.getMessage_title());
	   	tv_message_content.setText(mSelectedOrgMessage.getMessage_content());
	}
	
	/**
	 * Empties the panel's texts as well as hiding it, then redraws the list.
	 */
	private void hideDialog(){
	   	rl_detail_bg.setVisibility(View.GONE);
	   	tv_message_title.setText("");
	   	tv_message_content.setText("");
	   	mAdapter.notifyDataSetChanged();
	}
    /**
     * Hides the create-org panel and clears the name so the next opening starts empty.
     */
    private void hideCreateDialog(){
    	rl_detail_bg_create.setVisibility(View.GONE);
	   	et_name_create.setText("");
	   	mAdapter.notifyDataSetChanged();
	}
	/**
	 * Holds no data of its own; every count and row is read from mOrgMessageList at the moment the
	 * view is drawn.
	 */
	private class MyAdapter  extends BaseAdapter{
		private LayoutInflater inflater;  
		public MyAdapter(Context context) {  
            inflater = LayoutInflater.from(context);  
        } 
		
		@Override
		public int getCount() {
			return mOrgMessageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrgMessageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change whenever the list is rebuilt in a new
			// order.
			return position;
		}
		
		/**
		 * Stored in the row's tag, so a recycled row skips the findViewById calls.
		 */
		private class Holder{
			TextView tv_message_title;
			TextView tv_message_time;
			TextView tv_message_content;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Message item = mOrgMessageList.get(position);
			Holder holder;
			// A null convertView means a fresh row is inflated and its holder tagged; otherwise
			// the holder is taken from the recycled row's tag.
			if (convertView == null) {  
				holder = new Holder();
                convertView = inflater.inflate(R.layout.org_message_list_item,null);  
                holder.tv_message_title=(TextView) convertView.findViewById(R.id.tv_message_title);
                holder.tv_message_time=(TextView) convertView.findViewById(R.id.tv_message_time);
                holder.tv_message_content=(TextView) convertView.findViewById(R.id.tv_message_content);
                convertView.setTag(holder);
            }else{
            	holder = (Holder) convertView.getTag();  
            }
			
			holder.tv_message_title.setText(item.getMessage_title());
			
			// Only an update_time of at least ten characters is shown, cut to the characters at
			// indices 5 to 9; for a value of length 10 that means its last five characters.
			// Shorter values leave the time view as it was.
			if(item.getUpdate_time().length()>9){
				holder.tv_message_time.setText(item.getUpdate_time().substring(5,10));
			}
			
			// The eight leading spaces indent the content text.
			holder.tv_message_content.setText("        "+item.getMessage_content());
			// Only "Y" counts as read; any other value is drawn in black as unread.
			if(item.getIs_read().equals("Y")){
				// 已读显示浅灰色 未读显示黑色
				holder.tv_message_title.setTextColor(mActivity.getResources().getColor(R.color.lightgray));
				holder.tv_message_time.setTextColor(mActivity.getResources().getColor(R.color.lightgray));
				holder.tv_message_content.setTextColor(mActivity.getResources().getColor(R.color.lightgray));
			}else{
				holder.tv_message_title.setTextColor(mActivity.getResources().getColor(R.color.black));
				holder.tv_message_time.setTextColor(mActivity.getResources().getColor(R.color.black));
				holder.tv_message_content.setTextColor(mActivity.getResources().getColor(R.color.black));
			}
			
			
			// A new listener is attached on every bind so it captures the current item; a tap only
			// records the selection.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedOrgMessage = item;
					// TODO 是否需要 显示对话框
				}
			});	
			return convertView; 
		}	
	}
	
	/**
	 * Gives the first index of the last block of ten rows. For example, 25 gives mod 5 and pos 20,
	 * 30 gives mod 0 and pos 20, and 10 gives 0. A size of 0 would give -10, but the only caller
	 * runs it only when the list is non-empty.
	 */
	private int  computeListViewSelectedPos(int listSize){
		int mod = listSize%10;

		int pos = 0;
		if(mod==0){
			pos=listSize-10+1-1;
		}else{
			pos = listSize-mod+1-1;
		}
		return pos;
	}
	
	/**
	 * An empty list hides the message panel. Otherwise it redraws the rows and scrolls to the
	 * start of the last page of ten.
	 */
	private void updateOrgMessageAppearance(){					
		if(mOrgMessageList.isEmpty()){
			// TODO 设置 未读组织消息由来 
			rl_org_message_list.setVisibility(View.GONE);
		}else{
			// TODO 设置 未读组织消息由来 
			rl_org_message_list.setVisibility(View.VISIBLE);
			// 更新未选ListView
			mAdapter.notifyDataSetChanged();
			// Scrolling to the start of the last ten-row block puts the most recently loaded page
			// in view after loading more.
			int pos = computeListViewSelectedPos(mOrgMessageList.size());
			lv_org_message.smoothScrollToPosition(pos);			
		}	
	}
	
	/**
	 * Sets the panels and title from the first org's status only. An empty list shows the no-org
	 * panel; "applying" shows the pending-application panel; "OK" shows the org panel and the
	 * settings button and starts the message fetch; "inviting" shows the org panel without
	 * settings; any other status hides all three panels.
	 */
	private void updateOrgAppearance(){
		if(mOrgList.isEmpty()){
			btn_org_setting.setVisibility(View.GONE);
			rl_no_org.setVisibility(View.VISIBLE);
			rl_no_org_with_apply.setVisibility(View.GONE);
			tv_title.setText(msg_title);
			rl_org.setVisibility(View.GONE);
		}else {
			// With the default team title the org's own name is shown; in notification mode the
			// title stays as set in onResume.
			if(msg_title.equals("我的团队")){
			    tv_title.setText(mOrgList.get(0).getOrg_name());
			}else{
				tv_title.setText(msg_title);
			}
			// 状态上
			if(mOrgList.get(0).getStatus().equals(ORG_STATUS_APPLYING)){
				btn_org_setting.setVisibility(View.GONE);
				rl_no_org_with_apply.setVisibility(View.VISIBLE);
				// The pending-application panel names the org the user asked to join.
				tv_apply_1.setText("您已申请加入"+mOrgList.get(0).getOrg_name());
				
				rl_no_org.setVisibility(View.GONE);
				rl_org.setVisibility(View.GONE);
			}else if(mOrgList.get(0).getStatus().equals(ORG_STATUS_OK)){
				btn_org_setting.setVisibility(View.VISIBLE);
				rl_no_org.setVisibility(View.GONE);
				rl_no_org_with_apply.setVisibility(View.GONE);				
	        	rl_org.setVisibility(View.VISIBLE);		
	        	
				// TODO 控制显示边框
				// 消息
				getOrgMessageList();		
				
			}else if(mOrgList.get(0).getStatus().equals(ORG_STATUS_INVITING)){
				btn_org_setting.setVisibility(View.GONE);
				rl_no_org.setVisibility(View.GONE);
				rl_no_org_with_apply.setVisibility(View.GONE);				
				rl_org.setVisibility(View.VISIBLE);
			}else{
				btn_org_setting.setVisibility(View.GONE);
				rl_no_org.setVisibility(View.GONE);
				rl_no_org_with_apply.setVisibility(View.GONE);				
				rl_org.setVisibility(View.GONE);
			}			
		}
	}

	/**
	 * onResume calls this before starting the refresh chain.
	 */
	private void showContentView() {
		rl_content.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// Any result other than RESULT_OK is ignored for both request codes.
		if (resultCode ==  Activity.RESULT_OK) { 
            switch (requestCode) {
            // Request code 0 comes from the settings button; returning OK closes the host
            // activity.
            case 0:
				
            	mActivity.finish();
            	
				break;	
            // Request code 1 comes from the create-org dialog; it opens OrganizationMyOpActivity
            // with an empty org_id and then finishes the host.
            case 1: {
            	System.out.println("-----onActivityResult------");
            	Intent intent = new Intent(mActivity, OrganizationMyOpActivity.class); 
		    	Bundle b = new Bundle();
		    	b.putString("org_id","");
		        intent.putExtras(b);
		    	
		    	startActivity(intent);

		    	mActivity.finish();
 
            }            		
				
				break;	
            
			default:
				break;
			}
		}
	}
	
}
