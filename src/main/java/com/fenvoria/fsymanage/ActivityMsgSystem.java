/*
 * Shows the user's organization status and the organization's messages, after refreshing vehicles
 * and organizations from the server. onResume either finishes the screen when no token is stored,
 * or starts a chain: getVehicleList, then getOrgList, then updateOrgAppearance.
 * updateOrgAppearance picks one layout from the first organization's status and, depending on the
 * stored "msg" preference, loads messages or opens the settings screen. Every server call here
 * shows a non-cancelable progress dialog. On an expired token, each call logs in again with the
 * stored name and password and reruns itself. The methods share mOrgList, mOrgMessageList and
 * mSelectedOrgMessage.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class ActivityMsgSystem extends Activity {
	private EditText et_name_create;
	private Button btn_cancel_apply_org;//取消申请
	private Button btn_join_org;//加入企业
	private RelativeLayout rl_no_org_with_apply;//待审批时显示的布局
	/**
	 * Filled by updateOrgAppearance in the applying state with "您已申请加入" plus the first
	 * organization's name.
	 */
	private TextView tv_apply_1;

	/**
	 * Backs MyAdapter, since getCount, getItem and getView all read it. updateOrgMessageAppearance
	 * shows or hides the message list by whether it is empty. getMoreOrgMessageList takes its last
	 * element's id as the paging cursor. onResume clears it.
	 */
	private List<Message> mOrgMessageList = new ArrayList<Message>();

	private static final String ORG_APPLY_MESSAGE="3001";
	private static final String NORMAL_MESSAGE = "1001";
	
	/**
	 * Set only when a message row is tapped and read by showDialog and handleOrgMessage, so both
	 * need a tap first; until then it is null.
	 */
	private Message mSelectedOrgMessage;

	
	private VehicleService mVehicleService;
	private List<Vehicle> mUnBindVehicleList = new ArrayList<Vehicle>();
	private Activity mActivity;
	private Button btn_bar_back;
	private String org_message_action = "1001,2001,3001,5001";
	private OrgService mOrgService;

	private RelativeLayout rl_org;
	private List<Task> mTaskList;
	private String msg_title = "系统消息";
	private RelativeLayout rl_org_message_list;
	private ListView lv_org_message;
	private TaskService mTaskService;
	private TaskAttachmentService mTaskAttachmentService;
	private MessageService mOrgMessageService;
	private String mVehicleIds;

	private List<Message> mUnreadOrgMessageList;
	private List<Task> mNewTaskList;
	private List<Org> mOrgList = new ArrayList<Org>();
	
	private Button btn_org_setting;
	private MyAdapter mAdapter;
	private Button btn_more;
	private RelativeLayout rl_detail_bg;
	private TextView tv_message_title;
	private TextView tv_message_content;
	private Button btn_message_ok;
	private Button btn_message_reject;
	
	private RelativeLayout rl_detail_bg_create;
	private Button btn_dialog_cancel;
	private Button btn_dialog_ok;
	
	private RelativeLayout rl_no_org;
	private RelativeLayout rl_content;

	private String mUserName;
	private String mPassword;
	
	/**
	 * Compared, like ORG_STATUS_OK and ORG_STATUS_APPLYING below, against the first organization's
	 * status in updateOrgAppearance.
	 */
	private static final String ORG_STATUS_INVITING="1001";
	private static final String MESSAGE_OP_DEFAULT="";
	
	/**
	 * Refreshes the local vehicle table, then always continues to getOrgList, on success or error,
	 * so the organization state is reloaded even when the vehicle request fails.
	 */
	private void getVehicleList(){
		final MyProgressDialog pd = new MyProgressDialog(mActivity,
				getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		
		// All four organization-state views and the message list start hidden;
		// updateOrgAppearance, reached through getOrgList, reveals the right one once data
		// arrives.
		btn_org_setting.setVisibility(View.GONE);
		rl_no_org.setVisibility(View.GONE);
		rl_no_org_with_apply.setVisibility(View.GONE);
		rl_org.setVisibility(View.GONE);
		rl_org_message_list.setVisibility(View.GONE);
		VehicleManagerWebService.getVehicleList("", new GetVehicleListListener() {
			
			// On an expired token, the loading dialog is closed and a second dialog shows while
			// logging in with the stored name and password. If the login succeeds, getVehicleList
			// reruns from the start. If it fails, the stored token, name and password are emptied
			// and this screen is replaced by ActivityLogin.
			@Override
			public void onTokenExpired() {
				pd.dismiss();
				
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				// This pd shadows the outer one; the login listener below closes over this inner
				// dialog, not the loading dialog already dismissed.
				final MyProgressDialog pd = new MyProgressDialog(mActivity,
						getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password,
						new LoginListener() {

							@Override
							public void onError(String code, String msg) {
								Util.showToast(msg,
										mActivity);
								pd.dismiss();

								// Emptying all three stored values keeps the next attempt from
								// reusing the rejected credentials; onResume also finishes any
								// screen of this class once the token is empty.
								VehicleManagerWebService.saveToken("");
								VehicleManagerWebService.saveLoginName("");
								VehicleManagerWebService.savePassword("");
								Intent in = new Intent(mActivity, ActivityLogin.class);
								ActivityMsgSystem.this.mActivity.startActivity(in);
								mActivity.finish();
							}

							@Override
							public void onSuccess(String code, String msg) {
								Util.showToast(
										getString(R.string.login_success),
										mActivity);
								pd.dismiss();

								// Retrying restarts the whole chain, so the layouts are hidden
								// again and a fresh loading dialog is shown.
								getVehicleList();
							}
						});
			}
			
			@Override
			public void onSuccess(String code, String msg, List<VehicleInfo> data) {
				// Vehicles are written to the database before the dialog closes and before the
				// organization request starts.
				mVehicleService.saveServerVehicleInfoList2DB(data);
				pd.dismiss();
				
				getOrgList();
			}
			
			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg , mActivity);
				getOrgList();
			}
			
		});
	}

	// 企业相关定义
	public void getOrgList(){
		// On success the local organization table is emptied and refilled from the server; on
		// error it is left as it was. Either way mOrgList is re-read from the database, so
		// updateOrgAppearance always works from the stored rows rather than the raw response.
		final MyProgressDialog pd = new MyProgressDialog(mActivity, mActivity
				.getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		
		VehicleManagerWebService.getOrgList(new GetOrgListListener() {
			
			// Same re-login-and-retry handling as in getVehicleList, except that a successful
			// login reruns getOrgList.
			@Override
			public void onTokenExpired() {
				pd.dismiss();
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				final MyProgressDialog pd = new MyProgressDialog(mActivity,
						getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password,
						new LoginListener() {

							@Override
							public void onError(String code, String msg) {
								Util.showToast(msg,
										mActivity);
								pd.dismiss();

								VehicleManagerWebService.saveToken("");
								VehicleManagerWebService.saveLoginName("");
								VehicleManagerWebService.savePassword("");
								Intent in = new Intent(mActivity, ActivityLogin.class);
								ActivityMsgSystem.this.mActivity.startActivity(in);
								mActivity.finish();
							}

							@Override
							public void onSuccess(String code, String msg) {
								Util.showToast(getString(R.string.login_success),
										mActivity);
								pd.dismiss();

								getOrgList();
							}
						});
			}
			
			@Override
			public void onSuccess(String code, String msg, List<OrgInfo> data) {
				//存入数据库
				mOrgService.emptyAndSaveServerOrgList2Db(data);
				pd.dismiss();
				
				// The response list is not used directly; after the table is replaced, getAllOrg
				// supplies mOrgList, the same source used by the error branch.
				mOrgList = mOrgService.getAllOrg();
				updateOrgAppearance();
			}
			
			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg , mActivity);
				
				mOrgList = mOrgService.getAllOrg();
				updateOrgAppearance();
			}
		});
	}
	
	/**
	 * Called by the OK button with ORG_MESSAGE_JOIN and by the reject button with
	 * ORG_MESSAGE_REJECT. It prints the action code, then reads the id of mSelectedOrgMessage,
	 * which therefore must have been set by tapping a row.
	 */
	private void handleOrgMessage(String org_message_handle){
		System.out.println("--------handleOrgMessage---------->>"+org_message_handle);
		String message_id = mSelectedOrgMessage.getMessage_id();
		final MyProgressDialog pd = new MyProgressDialog(mActivity, mActivity
				.getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
	}
	
	private static final String ORG_NOTIFICATION_MESSAGE="4001";
	private static final String ORG_MESSAGE="2001";
	/**
	 * Action code passed by btn_message_ok; ORG_MESSAGE_REJECT below is the one passed by
	 * btn_message_reject.
	 */
	private static final String ORG_MESSAGE_JOIN="200101";
	private static final String ORG_MESSAGE_JOIN_APPLY = "300101";
	private static final String ORG_MESSAGE_REJECT="200102";
	private static final String ORG_MESSAGE_REJECT_REJECT="300102";
	
	private static final String ORG_STATUS_OK="1002";
	private static final String ORG_STATUS_APPLYING ="1003";
	
	/**
	 * Requests the first page of organization messages. On error it falls back to the local
	 * database, reloading mList in time order and the unread list, and then refreshes the message
	 * list view.
	 */
	public void getOrgMessageList() {
		
		// An empty cursor is sent here, while getMoreOrgMessageList sends the id of the last
		// message held in mOrgMessageList.
		String last_message_id = "";
		String request_message_number = "10";
		
		
		final MyProgressDialog pd = new MyProgressDialog(mActivity, mActivity
				.getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();

		VehicleManagerWebService.getOrgMessageList(last_message_id,
				request_message_number, new GetOrgMessageListListener() {

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, mActivity);
						mList=mOrgMessageService.getMessageListOrderByTimeD();
						setAdapterListSys();
						
						//获取未读消息
						mUnreadOrgMessageList = mOrgMessageService.getUnreadOrgMessageList();
						updateOrgMessageAppearance();
					}
					
					// Same re-login-and-retry handling as in getVehicleList, except that a
					// successful login reruns getOrgMessageList.
					@Override
					public void onTokenExpired() {
						pd.dismiss();
						String login_name = VehicleManagerWebService.getLoginName();
						String login_password = VehicleManagerWebService.getPassword();
						final MyProgressDialog pd = new MyProgressDialog(mActivity,
								getResources().getString(R.string.logining));
						pd.setCancelable(false);
						pd.show();
						VehicleManagerWebService.login(login_name, login_password,
								new LoginListener() {

									@Override
									public void onError(String code, String msg) {
										Util.showToast(msg,
												mActivity);
										pd.dismiss();

										VehicleManagerWebService.saveToken("");
										VehicleManagerWebService.saveLoginName("");
										VehicleManagerWebService.savePassword("");
										Intent in = new Intent(mActivity, ActivityLogin.class);
										ActivityMsgSystem.this.mActivity.startActivity(in);
										mActivity.finish();
									}

									@Override
									public void onSuccess(String code, String msg) {
										Util.showToast(getString(R.string.login_success),
												mActivity);
										pd.dismiss();

										getOrgMessageList();
										
									}
								});
					}
					
					@Override
					public void onSuccess(String code, String msg,
							List<MessageInfo> data, Boolean isFinish) {
						pd.dismiss();
					}
				});
	}
	
	/**
	 * Reloaded from the local message table, ordered by time, after each message request on both
	 * success and error.
	 */
	private List<Message> mList=new ArrayList<Message>();
	private void setAdapterListSys(){
	}
	/**
	 * Loads the next page, triggered by btn_more. mList is first reloaded from the database. The
	 * cursor is the id of the last element of mOrgMessageList, or empty when that list is empty,
	 * which makes this request match the first-page request. For example, with 10 messages held,
	 * the 10th message's id is sent and 10 more are asked for.
	 */
	public void getMoreOrgMessageList() {
		
		String last_message_id = "";
		String request_message_number = "10";
		
		mList=mOrgMessageService.getMessageListOrderByTimeD();
		setAdapterListSys();
		
		// Guards the get(size - 1) call, which would throw on an empty list.
		if (!mOrgMessageList.isEmpty()) {
			last_message_id = mOrgMessageList.get(
					mOrgMessageList.size() - 1).getMessage_id();
		}
		
		final MyProgressDialog pd = new MyProgressDialog(mActivity, mActivity
				.getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();

		VehicleManagerWebService.getOrgMessageList(last_message_id,
				request_message_number, new GetOrgMessageListListener() {

					// Same re-login-and-retry handling as in getVehicleList, except that a
					// successful login reruns getMoreOrgMessageList.
					@Override
					public void onTokenExpired() {
						pd.dismiss();
						String login_name = VehicleManagerWebService.getLoginName();
						String login_password = VehicleManagerWebService.getPassword();
						final MyProgressDialog pd = new MyProgressDialog(mActivity,
								getResources().getString(R.string.logining));
						pd.setCancelable(false);
						pd.show();
						VehicleManagerWebService.login(login_name, login_password,
								new LoginListener() {

									@Override
									public void onError(String code, String msg) {
										Util.showToast(msg,
												mActivity);
										pd.dismiss();

										VehicleManagerWebService.saveToken("");
										VehicleManagerWebService.saveLoginName("");
										VehicleManagerWebService.savePassword("");
										Intent in = new Intent(mActivity, ActivityLogin.class);
										ActivityMsgSystem.this.mActivity.startActivity(in);
										mActivity.finish();
									}

									@Override
									public void onSuccess(String code, String msg) {
										Util.showToast(getString(R.string.login_success),
												mActivity);
										pd.dismiss();

										getMoreOrgMessageList();
										
									}
								});
					}
					
					@Override
					public void onSuccess(String code, String msg,
							List<MessageInfo> data, Boolean is_finish) {
						// The new page is stored before the re-read below, so the time-ordered
						// mList and the unread list already include it.
						mOrgMessageService.saveServerOrgMessageList2Db(data);
						pd.dismiss();
						
						//获取消息
						mList=mOrgMessageService.getMessageListOrderByTimeD();
						setAdapterListSys();
						
						//获取未读消息
						mUnreadOrgMessageList = mOrgMessageService.getUnreadOrgMessageList();
						updateOrgMessageAppearance();
					}
					
					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, mActivity);
						mList=mOrgMessageService.getMessageListOrderByTimeD();
						setAdapterListSys();
						
						//获取未读消息
						mUnreadOrgMessageList = mOrgMessageService.getUnreadOrgMessageList();
						updateOrgMessageAppearance();
					}
				});
	}
	
	
	/**
	 * Withdraws the pending application for the first organization in mOrgList, which must be
	 * non-empty because get(0) is called before any request. It is reached from
	 * btn_cancel_apply_org.
	 */
	private void cancelApplyOrg(){
		String org_id = mOrgList.get(0).getOrg_id();
		
		final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources()
				.getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.cancelApplyOrg(org_id, new CancelApplyOrgListener() {
			
			@Override
			public void onTokenExpired() {
				pd.dismiss();
				
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				final MyProgressDialog pd = new MyProgressDialog(mActivity,
						getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password,
						new LoginListener() {

							@Override
							public void onError(String code, String msg) {
								Util.showToast(msg,
										mActivity);
								pd.dismiss();

								VehicleManagerWebService.saveToken("");
								VehicleManagerWebService.saveLoginName("");
								VehicleManagerWebService.savePassword("");
								Intent in = new Intent(mActivity, ActivityLogin.class);
								ActivityMsgSystem.this.mActivity.startActivity(in);
								mActivity.finish();
							}

							@Override
							public void onSuccess(String code, String msg) {
								Util.showToast(getString(R.string.login_success),
										mActivity);
								pd.dismiss();

								cancelApplyOrg();
							}
						});
				
			}
			
			@Override
			public void onSuccess(String code, String msg) {
				pd.dismiss();
				// On success the views switch to the same state as updateOrgAppearance's
				// empty-list branch, without re-fetching the organization list.
				Util.showToast(msg, mActivity);
				btn_org_setting.setVisibility(View.GONE);
				rl_no_org.setVisibility(View.VISIBLE);
				// Same preference gate as in updateOrgAppearance: only the value "union" keeps
				// rl_no_org shown, and any other value, including a missing key read as "", hides
				// it.
				if(!App.instance.mPreference.getString("msg", "").equals("union")){
					rl_no_org.setVisibility(View.GONE);
				}
				
				rl_no_org_with_apply.setVisibility(View.GONE);
				rl_org.setVisibility(View.GONE);
			}
			
			@Override
			public void onError(String code, String msg) {
				// On failure the application stays pending, and the views keep showing the waiting
				// layout.
				pd.dismiss();
				Util.showToast(msg, mActivity);
			}
		});
	}
	
	/**
	 * Only mOrgList.get(0) is examined, and its status picks one state. No rows gives no
	 * organization; "1003" gives applying; "1002" gives joined; "1001" gives invited; anything
	 * else hides everything. For example, status "1003" with name X shows rl_no_org_with_apply
	 * with the text "您已申请加入X". getStatus must not be null, since equals is called on it.
	 */
	private void updateOrgAppearance(){
		if (mOrgList.isEmpty()) {
			//没有企业
			btn_org_setting.setVisibility(View.GONE);
			rl_no_org.setVisibility(View.VISIBLE);
			// rl_no_org is first made visible and then hidden again unless the "msg" preference is
			// "union"; the result is visible only in that case.
			if(!App.instance.mPreference.getString("msg", "").equals("union")){
				rl_no_org.setVisibility(View.GONE);
			}
			rl_no_org_with_apply.setVisibility(View.GONE);
			rl_org.setVisibility(View.GONE);
		}else if (mOrgList.get(0).getStatus().equals(ORG_STATUS_APPLYING)) {
			//已申请，等待加入审批
			btn_org_setting.setVisibility(View.GONE);
			// Waiting for approval: only the apply layout shows, and the settings button stays
			// hidden.
			rl_no_org_with_apply.setVisibility(View.VISIBLE);
			tv_apply_1.setText("您已申请加入"+mOrgList.get(0).getOrg_name());
			rl_no_org.setVisibility(View.GONE);
			rl_org.setVisibility(View.GONE);
		}else if (mOrgList.get(0).getStatus().equals(ORG_STATUS_OK)) {
			//已加入
			btn_org_setting.setVisibility(View.VISIBLE);
			rl_no_org.setVisibility(View.GONE);
			rl_no_org_with_apply.setVisibility(View.GONE);
			rl_org.setVisibility(View.VISIBLE);
			
			//获取消息
			if(!App.instance.mPreference.getString("msg", "").equals("union")){
				getOrgMessageList();
			}else if(!Util.isEmpty(VehicleManagerWebService.getUser_type())){
				// The click handler reads mOrgList.get(0), which is non-empty in this branch. With no
				// stored user type it would only fetch the org list again and come back here.
				btn_org_setting.performClick();
			}

		}else if (mOrgList.get(0).getStatus().equals(ORG_STATUS_INVITING)) {
			//已受邀
			btn_org_setting.setVisibility(View.GONE);
			// Invited: rl_org shows but the settings button stays hidden, and messages load only
			// when the preference is not "union".
			rl_no_org.setVisibility(View.GONE);
			rl_no_org_with_apply.setVisibility(View.GONE);
			rl_org.setVisibility(View.VISIBLE);
			if(!App.instance.mPreference.getString("msg", "").equals("union")){
				getOrgMessageList();
			}
		}else{
			//数据出错
			btn_org_setting.setVisibility(View.GONE);
			// Any unrecognized status hides every organization view.
			rl_no_org.setVisibility(View.GONE);
			rl_no_org_with_apply.setVisibility(View.GONE);
			rl_org.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Creates the database services before binding views. Data loading is left to onResume, which
	 * runs after this and on every return to the screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_system);
		mActivity = this;
		mOrgService = new OrgService(mActivity);
		mVehicleService = new VehicleService(mActivity);
		mTaskService = new TaskService(mActivity);
		mTaskAttachmentService = new TaskAttachmentService(mActivity);
		mOrgMessageService = new MessageService(mActivity);

		onCreateView();
	}

	/**
	 * Binds every view field, attaches the adapter and registers the click handlers. It must run
	 * before anything that touches these fields, including the getVehicleList call made from
	 * onResume.
	 */
	public void onCreateView() {
		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		rl_org_message_list = (RelativeLayout) findViewById(R.id.rl_org_message_list);
		lv_org_message = (ListView) findViewById(R.id.lv_org_message);
		btn_more = (Button) findViewById(R.id.btn_more);
		rl_detail_bg = (RelativeLayout) findViewById(R.id.rl_detail_bg);
		tv_message_title = (TextView) findViewById(R.id.tv_message_title);
		tv_message_content = (TextView) findViewById(R.id.tv_message_content);
		btn_message_ok = (Button) findViewById(R.id.btn_message_ok);
		btn_message_reject = (Button) findViewById(R.id.btn_message_reject);
		
		btn_org_setting = (Button) findViewById(R.id.btn_org_setting);
		rl_no_org = (RelativeLayout) findViewById(R.id.rl_no_org);
		rl_no_org_with_apply = (RelativeLayout) findViewById(R.id.rl_no_org_with_apply);
		
		tv_apply_1 = (TextView) findViewById(R.id.tv_apply_1);
		btn_cancel_apply_org = (Button) findViewById(R.id.btn_cancel_apply_org);
		btn_join_org = (Button) findViewById(R.id.btn_join_org);
		
		rl_org = (RelativeLayout) findViewById(R.id.rl_org);
		
		rl_detail_bg_create = (RelativeLayout) findViewById(R.id.rl_detail_bg_create);
		btn_dialog_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
		btn_dialog_ok = (Button) findViewById(R.id.btn_dialog_ok);
		
		et_name_create = (EditText) findViewById(R.id.et_name_create);
		
		mAdapter = new MyAdapter(mActivity);
		lv_org_message.setAdapter(mAdapter);
		
		// The name is read when OK is tapped; applyCreateOrg ignores an empty one, leaving the
		// dialog open.
		btn_dialog_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//获取文本信息
				String orgName = et_name_create.getText().toString();
				applyCreateOrg(orgName);
			}
		});
		
		btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideCreateDialog();
			}
		});
		
		btn_bar_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		btn_join_org.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, JoinOrgActivity.class);
				startActivity(intent);		
			}
		});
		
		btn_cancel_apply_org.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelApplyOrg();
			}
		});

		// Registering a click listener makes the overlay clickable, so taps on it are consumed
		// instead of reaching the views beneath.
		rl_detail_bg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

			}
		});

		btn_message_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				handleOrgMessage(ORG_MESSAGE_JOIN);
			}
		});

		btn_message_reject.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				handleOrgMessage(ORG_MESSAGE_REJECT);
			}
		});

		btn_more.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getMoreOrgMessageList();
			}
		});
		
		// Chooses the settings screen by the stored user type. "1001" opens
		// OrganizationMyOpActivity, while "1002" or "1003" opens OrganizationOpActivity; both get
		// the first organization's id and request code 0. An empty type re-fetches the
		// organization list instead.
		btn_org_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (VehicleManagerWebService.getUser_type().equals("1001")) {
					
					Intent intent = new Intent(mActivity, OrganizationMyOpActivity.class);
					Bundle b = new Bundle();
					b.putString("org_id", mOrgList.get(0).getOrg_id());		
					intent.putExtras(b);
					// Request code 0 is what onActivityResult checks before finishing this screen.
					startActivityForResult(intent, 0);		
					
				}else if(VehicleManagerWebService.getUser_type().equals("1002") || VehicleManagerWebService.getUser_type().equals("1003")){
					Intent intent = new Intent(mActivity, OrganizationOpActivity.class);
					Bundle b = new Bundle();
					b.putString("org_id", mOrgList.get(0).getOrg_id());		
					intent.putExtras(b);
					startActivityForResult(intent, 0);		
				}else if(Util.isEmpty(VehicleManagerWebService.getUser_type())){
					getOrgList();
				}
				
			}
		});

	}
	
	/**
	 * Asks the server to create an organization named orgName, doing nothing for an empty name.
	 * Success closes and clears the create dialog. An error only shows a toast and keeps the typed
	 * name, so the user can try again.
	 */
	private void applyCreateOrg(String orgName){
		if (!TextUtils.isEmpty(orgName)) {
			final MyProgressDialog pd = new MyProgressDialog(mActivity,
					getResources().getString(R.string.data_updating));
			pd.setCancelable(false);
			pd.show();
			VehicleManagerWebService.applyToCreateOrg(orgName, new ApplyToCreateOrgListener() {
				
				// Same re-login-and-retry handling as in getVehicleList, except that a successful
				// login reruns applyCreateOrg with the same name.
				@Override
				public void onTokenExpired() {
					pd.dismiss();
					String login_name = VehicleManagerWebService.getLoginName();
					String login_password = VehicleManagerWebService.getPassword();
					final MyProgressDialog pd = new MyProgressDialog(mActivity,
							getResources().getString(R.string.logining));
					pd.setCancelable(false);
					pd.show();
					VehicleManagerWebService.login(login_name, login_password,
							new LoginListener() {

								@Override
								public void onError(String code, String msg) {
									Util.showToast(msg,
											mActivity);
									pd.dismiss();

									VehicleManagerWebService.saveToken("");
									VehicleManagerWebService.saveLoginName("");
									VehicleManagerWebService.savePassword("");
									Intent in = new Intent(mActivity, ActivityLogin.class);
									ActivityMsgSystem.this.mActivity.startActivity(in);
									mActivity.finish();
								}

								@Override
								public void onSuccess(String code, String msg) {
									Util.showToast(getString(R.string.login_success),
											mActivity);
									pd.dismiss();

									applyCreateOrg(orgName);
								}
							});
				}
				
				@Override
				public void onSuccess(String code, String msg) {
					pd.dismiss();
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
	
	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Runs the full load chain on every resume, so the state is refreshed when the user comes back
	 * from JoinOrgActivity or the settings screens. With no stored token the screen finishes
	 * instead.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (TextUtils.isEmpty(VehicleManagerWebService.getToken())) {
			mActivity.finish();
		} else {
			showContentView();
			
			getVehicleList();
		}
		
		// Runs on both paths, so the adapter's list starts empty after each resume.
		mOrgMessageList.clear();
	}
	
	private void showDialog(){
		rl_detail_bg.setVisibility(View.VISIBLE);
		tv_message_title.setText(mSelectedOrgMessage.getMessage_title());
		tv_message_content.setText(mSelectedOrgMessage.getMessage_content());
	}

	private void showCreateDialog(){
		rl_detail_bg_create.setVisibility(View.VISIBLE);
	}
	/**
	 * Emptying the input keeps the next opening of the create dialog from showing a stale name.
	 */
	private void hideCreateDialog(){
		rl_detail_bg_create.setVisibility(View.GONE);
		et_name_create.setText("");
		mAdapter.notifyDataSetChanged();
	}
	
	private void hideDialog(){
		rl_detail_bg.setVisibility(View.GONE);
		tv_message_title.setText("");
		tv_message_content.setText("");
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 计算选中消息在列表里面的位置
	 */
	private int computeListViewSelectedPos(int listSize) {
		// Returns the index of the first item of the last page. For 25 messages, mod is 5, giving
		// 25 - 5 = 20. For 20 messages, mod is 0, giving 20 - 10 = 10. The "+ 1 - 1" cancels out.
		// Only updateOrgMessageAppearance calls this, and only with a non-empty list.
		int pos = 0;
		// This page size must stay equal to the request_message_number sent by getOrgMessageList
		// and getMoreOrgMessageList, or the scroll target will not land on the start of the newest
		// page.
		int pageSize = 10;
		int mod = listSize % pageSize;
		if (mod == 0) {
			pos = listSize - pageSize + 1 - 1;
		} else {
			pos = listSize - mod + 1 - 1;
		}

		return pos;
	}

	/**
	 * Hides the message list when mOrgMessageList is empty. Otherwise it redraws the rows and
	 * scrolls to the start of the newest page.
	 */
	private void updateOrgMessageAppearance() {
		if (mOrgMessageList.isEmpty()) {
			rl_org_message_list.setVisibility(View.GONE);
		} else {
			rl_org_message_list.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
			int pos = computeListViewSelectedPos(mOrgMessageList.size());
			lv_org_message.smoothScrollToPosition(pos);
		}

	}

	private void showContentView() {
		rl_content.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reads the outer mOrgMessageList directly rather than a copy, so changes to that list show
	 * only after notifyDataSetChanged. Item ids are simply positions.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			return position;
		}

		/**
		 * Uses the view-holder pattern: a recycled convertView keeps its Holder in the tag, so
		 * inflation and findViewById run only for new rows. Messages whose read flag is "Y" are
		 * drawn in light gray and all others in black. getIs_read must not be null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder = null;
			final Message item = mOrgMessageList.get(position);

			if (convertView == null) {
				holder = new Holder();

				convertView = inflater.inflate(R.layout.org_message_list_item,
						null);

				holder.tv_message_title = (TextView) convertView
						.findViewById(R.id.tv_message_title);
				holder.tv_message_time = (TextView) convertView
						.findViewById(R.id.tv_message_time);
				holder.tv_message_content = (TextView) convertView
						.findViewById(R.id.tv_message_content);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.tv_message_title.setText(item.getMessage_title());
			holder.tv_message_time.setText(item.getUpdate_time());
			// Eight spaces are prepended as a first-line indent for the message body.
			holder.tv_message_content.setText("        "
					+ item.getMessage_content());
			if (item.getIs_read().equals("Y")) {
				holder.tv_message_title.setTextColor(ActivityMsgSystem.this
						.getResources().getColor(R.color.lightgray));
				holder.tv_message_time.setTextColor(ActivityMsgSystem.this
						.getResources().getColor(R.color.lightgray));
				holder.tv_message_content.setTextColor(ActivityMsgSystem.this
						.getResources().getColor(R.color.lightgray));
			} else {
				holder.tv_message_title.setTextColor(ActivityMsgSystem.this
						.getResources().getColor(R.color.black));
				holder.tv_message_time.setTextColor(ActivityMsgSystem.this
						.getResources().getColor(R.color.black));
				holder.tv_message_content.setTextColor(ActivityMsgSystem.this
						.getResources().getColor(R.color.black));
			}
			
			// The listener is set on every bind, so a recycled row always selects the message it
			// currently shows, not the one it was first created for.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					mSelectedOrgMessage = item;
				}
			});
			

			return convertView;
		}

		/**
		 * Caches the row's three text views so they are looked up once per inflated row.
		 */
		private class Holder {
			TextView tv_message_title;
			TextView tv_message_time;
			TextView tv_message_content;
		}
	}

	/**
	 * Both settings screens are started with request code 0, so a RESULT_OK from either also
	 * finishes this screen. Other results and request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) { 
			switch(requestCode){			
				case 0: {
		        	mActivity.finish();
		        }
				break;
				default:
			}		
		}
	}
	
}
