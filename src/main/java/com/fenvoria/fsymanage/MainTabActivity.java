/*
 * Hosts the app's tab bar and routes incoming push notifications. onCreate finds the radio buttons
 * and matches the JPush stopped or resumed state to the stored preference. It then fetches the
 * unread-message count into a badge and queues the alias registration on mHandler. Finally it
 * builds the tab fragments through updateUI and handles any extras in the launching intent. Push
 * extras are parsed as JSON and, by content_type, open a screen, check a tab, look up an order
 * approval or load a task; onNewIntent repeats this for each new intent. On the approval path, an
 * expired token triggers a re-login with the stored credentials and a retry.
 */
package com.fenvoria.fsymanage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fenvoria.fsymanage.app.App;
import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.fsymanage.app.PreferenceStorage;
import com.fenvoria.vehiclemanager.bean.TaskInfo;
import com.fenvoria.vehiclemanager.db.bean.Task;
import com.fenvoria.vehiclemanager.db.service.TaskService;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.CanApproveListener;
import com.fenvoria.vehiclemanager.webservice.GetNewMsgNumsListener;
import com.fenvoria.vehiclemanager.webservice.GetTaskDetailListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MsgFragment's unread-count callback so the message tab can ask this activity to
 * refresh the badge.
 */
public class MainTabActivity extends FragmentActivity implements
		MsgFragment.IUpdateMsgNumListener {
	
	private RadioGroup rgs;
	private RadioButton mRbMsg;
	private RadioButton mRbVehicle;
	private RadioButton mRbFunction;
	private RadioButton mRbSettings;
	/**
	 * Tab pages handed to FragmentTabAdapter in this order; the index the adapter reports to the
	 * checked-change listener below is switched on against this order.
	 */
	public List<Fragment> fragments = new ArrayList();
	private FragmentTabAdapter tabAdapter;
	
	private MsgFragment mMsgFragment;
	private VehicleFragment mVehicleFragment;
	private FunctionFragment mFunctionFragment;
	private SettingsFragment mSettingsFragment;

	private static final String TAG = "vehiclemanager";

	/**
	 * Message code on mHandler that triggers JPush alias registration; the message's obj carries
	 * the alias string.
	 */
	private static final int MSG_SET_ALIAS = 1001;

	private TextView tv_message_count;
	
	/**
	 * Values compared against the push payload's content_type field in processPushMessage.
	 */
	private static final String PUSH_VIOLATION = "1001";    //违法提醒
    private static final String PUSH_TASK = "1002";      //任务提醒
    private static final String PUSH_MESSAGE = "1003";    //系统消息
    private static final String PUSH_APPROVE = "1004";  //审批结果通知
    private static final String PUSH_APPROVE_CANCEL = "1005";   //审批结果通知
    
    /**
     * Push payload parsed by processExtraData; processPushMessage reads it, so it must be set
     * before that call.
     */
    private JSONObject mPushMessage;
    
    private void saveDevice(){
    }

	/**
	 * Builds the fragments and their tab adapter, starting with the message tab highlighted and
	 * active. It styles the radio buttons directly, so it must run after onCreate has found them
	 * and rgs. Each call appends another set of fragments to the shared list.
	 */
	private void updateUI(){
		mMsgFragment = new MsgFragment();
		mVehicleFragment = new VehicleFragment();
		mFunctionFragment = new FunctionFragment();
		// SettingsFragment receives mLogout so it can switch to the function tab.
		mSettingsFragment = new SettingsFragment(mLogout);
		
		// A selected tab gets blue rgb(0, 179, 227) text and its "_selected" icon; the others get
		// grey rgb(153, 153, 153) and the plain icon.
		mRbMsg.setTextColor(Color.rgb(0, 179, 227));
		mRbMsg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_msg_selected, 0, 0);
		
		mRbVehicle.setTextColor(Color.rgb(153, 153, 153));
		mRbVehicle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_che, 0, 0);
		
		mRbFunction.setTextColor(Color.rgb(153, 153, 153));
		mRbFunction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_function, 0, 0);
		
		mRbSettings.setTextColor(Color.rgb(153, 153, 153));
		mRbSettings.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_settings, 0, 0);
		
		mMsgFragment.setActived(true);
		mVehicleFragment.setActived(false);
		mFunctionFragment.setActived(false);
		mSettingsFragment.setActived(false);
		fragments.add(mMsgFragment);
		fragments.add(mVehicleFragment);
		fragments.add(mVehicleFragment);
		fragments.add(mFunctionFragment);
		fragments.add(mSettingsFragment);
		tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content,
				rgs);
		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {

			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
					int checkedId, int index) {
				// Each handled case restyles all four buttons and marks exactly one fragment
				// active, so the highlight and the active flag stay in step; index 1 changes
				// nothing.
				switch (index) {
				case 0:
					mRbMsg.setTextColor(Color.rgb(0, 179, 227));
					mRbMsg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_msg_selected, 0, 0);
					
					
					mRbVehicle.setTextColor(Color.rgb(153, 153, 153));
					mRbVehicle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_che, 0, 0);
					
					mRbFunction.setTextColor(Color.rgb(153, 153, 153));
					mRbFunction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_function, 0, 0);
					
					mRbSettings.setTextColor(Color.rgb(153, 153, 153));
					mRbSettings.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_settings, 0, 0);
					
					mMsgFragment.setActived(true);
					mVehicleFragment.setActived(false);
					mFunctionFragment.setActived(false);
					mSettingsFragment.setActived(false);
					break;
				case 1:
					break;
				// Index 2 highlights the vehicle tab and activates the vehicle fragment.
				case 2:
					mRbMsg.setTextColor(Color.rgb(153, 153, 153));
					mRbMsg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_msg, 0, 0);
					
					mRbVehicle.setTextColor(Color.rgb(0, 179, 227));
					mRbVehicle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_che_selected, 0, 0);
					
					mRbFunction.setTextColor(Color.rgb(153, 153, 153));
					mRbFunction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_function, 0, 0);
					
					mRbSettings.setTextColor(Color.rgb(153, 153, 153));
					mRbSettings.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_settings, 0, 0);
					
					mMsgFragment.setActived(false);
					mVehicleFragment.setActived(true);
					mFunctionFragment.setActived(false);
					mSettingsFragment.setActived(false);
					break;
				case 3:
					mRbMsg.setTextColor(Color.rgb(153, 153, 153));
					mRbMsg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_msg, 0, 0);
					
					mRbVehicle.setTextColor(Color.rgb(153, 153, 153));
					mRbVehicle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_che, 0, 0);
					
					mRbFunction.setTextColor(Color.rgb(0, 179, 227));
					mRbFunction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_function_selected, 0, 0);
					
					mRbSettings.setTextColor(Color.rgb(153, 153, 153));
					mRbSettings.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_settings, 0, 0);
					
					mMsgFragment.setActived(false);
					mVehicleFragment.setActived(false);
					mFunctionFragment.setActived(true);
					mSettingsFragment.setActived(false);
					break;
				case 4:
					mRbMsg.setTextColor(Color.rgb(153, 153, 153));
					mRbMsg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_msg, 0, 0);
					
					mRbVehicle.setTextColor(Color.rgb(153, 153, 153));
					mRbVehicle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_che, 0, 0);
					
					mRbFunction.setTextColor(Color.rgb(153, 153, 153));
					mRbFunction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_function, 0, 0);
					
					mRbSettings.setTextColor(Color.rgb(0, 179, 227));
					mRbSettings.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_settings_selected, 0, 0);
					
					mMsgFragment.setActived(false);
					mVehicleFragment.setActived(false);
					mFunctionFragment.setActived(false);
					mSettingsFragment.setActived(true);
					break;
				default:
					break;
				}

			}
		});
	}
	
	/**
	 * Callback that SettingsFragment uses to move to the function tab by checking its radio
	 * button.
	 */
	SettingsFragment.Logout mLogout = new SettingsFragment.Logout() {
		
		@Override
		public void toFunction() {
			mRbFunction.setChecked(true);
		}
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that processExtraData, which reads getIntent(), sees this
		// new intent's extras rather than those of the intent that first launched the activity.
		setIntent(intent);
		processExtraData();
	}

	/**
	 * A true token_expired flag selects the function tab; otherwise a non-empty JPush extra string
	 * is parsed as JSON and dispatched. An absent token_expired reads as false through
	 * getBoolean's default.
	 */
	private void processExtraData(){
		Intent intent = this.getIntent();
		if(intent != null){
			Bundle bundle = this.getIntent().getExtras();
			if(bundle != null){
				boolean token_expired = bundle.getBoolean("token_expired");
				if(token_expired){
					mRbFunction.setChecked(true);
				}else {
					String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
					if(!TextUtils.isEmpty(msg)){
						try {
							// JSON that fails to parse is caught here, and the push is then
							// ignored.
							mPushMessage = new JSONObject(msg);
							processPushMessage();
						} catch (JSONException e) {
							
						}
						
					}
				}
			}
		}
	}

	/**
	 * optString returns an empty string for missing keys, so a payload without content_type
	 * matches no branch and does nothing.
	 */
	private void processPushMessage(){
		String content_type = mPushMessage.optString("content_type");
		String reference_id = mPushMessage.optString("reference_id");
		// 违法提醒
		if(content_type.equals(PUSH_VIOLATION)){
			Intent intent = new Intent(MainTabActivity.this,ActivityVoilList.class);
			startActivity(intent);
		}else if(content_type.equals(PUSH_TASK)){ // 任务提醒
			OpenTask(reference_id);
		}else if(content_type.equals(PUSH_MESSAGE)){ // 系统消息
			mRbMsg.setChecked(true);
		}else if(content_type.equals(PUSH_APPROVE)){ //审批结果通知
			// Approval and cancellation pushes share handleApprove but pass different types, 1007
			// and 1008; the type also decides which screen opens.
			handleApprove(reference_id,APPROVE_TYPE);
		}else if(content_type.equals(PUSH_APPROVE_CANCEL)){ // 审批结果通知
			handleApprove(reference_id,CANCEL_RENT_TYPE);
		}
	}

	/**
	 * Message types sent to CanApprove and compared again in its success callback.
	 */
	final String APPROVE_TYPE = "1007";
	final String CANCEL_RENT_TYPE = "1008";
	
	/**
	 * Shows a non-cancelable progress dialog and asks the server whether order vr_id can be edited
	 * or signed, then opens the matching screen with request code 1. vr_id must be a decimal
	 * integer string because it goes through Integer.parseInt. Every callback path dismisses the
	 * dialog.
	 */
	private void handleApprove(final String vr_id,final String msgType){
		final MyProgressDialog pd = new MyProgressDialog(MainTabActivity.this,getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		
		VehicleManagerWebService.CanApprove(Integer.parseInt(vr_id),msgType, new CanApproveListener() {
			
			@Override
			public void onSuccess(String code, String msg, boolean can_edit, boolean can_sign) {
				pd.dismiss();
				// For approval results, an editable order opens ActivityOrderDetail with can_sign;
				// otherwise ActivityOrderCancel opens with can_edit forced to false.
				if(APPROVE_TYPE.equals(msgType)){
					if(can_edit){
						Intent intent = new Intent(MainTabActivity.this, ActivityOrderDetail.class);
						Bundle bundle = new Bundle();
						bundle.putString("vr_id", vr_id);
						bundle.putBoolean("can_sign", can_sign);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}else{
						Intent intent = new Intent(MainTabActivity.this,ActivityOrderCancel.class);
						Bundle bundle = new Bundle();
						bundle.putString("vr_id", vr_id);
						bundle.putBoolean("can_edit", false);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					}
				}else if(CANCEL_RENT_TYPE.equals(msgType)){
					Intent intent = new Intent(MainTabActivity.this,ActivityOrderCancel.class);
					Bundle bundle = new Bundle();
					bundle.putString("vr_id", vr_id);
					bundle.putBoolean("can_edit", can_edit);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			}
			
			@Override
			public void onTokenExpired() {
				// The re-login uses the credentials stored in the web service.
				final String login_name = VehicleManagerWebService.getLoginName();
				final String login_password = VehicleManagerWebService.getPassword();
				VehicleManagerWebService.login( login_name, login_password, new LoginListener() {
					
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), MainTabActivity.this);
						pd.dismiss();
						// The retry calls handleApprove again, which shows a fresh dialog; the old
						// one is dismissed just before.
						handleApprove(vr_id,msgType);
					}
					
					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg, MainTabActivity.this);
						pd.dismiss();
						// After a failed re-login the stored token, login name and password are
						// set to empty strings. The login screen then starts with NEW_TASK and
						// CLEAR_TOP, and this activity finishes.
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						Intent i = new Intent(MainTabActivity.this, ActivityLogin.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
				});
			}
			
			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
			}
		} );
	}
	
	/**
	 * Fetches the task from the server and writes it into the local task store. It then places the
	 * stored copy on App.instance and opens ActivityDetailTask without intent extras. An expired
	 * token or an error leaves everything unchanged.
	 */
	private void OpenTask(final String taskId){
		final TaskService taskService = new TaskService(this);
		
		VehicleManagerWebService.getTaskDetail(taskId, new GetTaskDetailListener() {
			
			@Override
			public void onTokenExpired() {
			}
			
			@Override
			public void onSuccess(String code, String msg, TaskInfo data) {
				Task task = null;
				// Reuses the local task with this id when one exists, otherwise starts a new Task;
				// either way every listed field is overwritten from the server data.
				task = taskService.getTaskById(data.getTask_id());
				if(task == null){
					task = new Task();
				}
				
				task.setTask_id(data.getTask_id());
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
				taskService.updateTask(task);
				// The task is read back from the store by the pushed taskId after the update,
				// rather than reusing the in-memory object.
				App.instance.setTask(taskService.getTaskById(taskId));
				Intent intent = new Intent(MainTabActivity.this,ActivityDetailTask.class);
				startActivity(intent);
			}
			
			@Override
			public void onError(String code, String msg) {
			}
		});
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		mRbMsg = (RadioButton) findViewById(R.id.tab_rb_violation);
		mRbVehicle = (RadioButton) findViewById(R.id.tab_rb_fuel);
		mRbFunction = (RadioButton) findViewById(R.id.tab_rb_keeper);
		mRbSettings = (RadioButton) findViewById(R.id.tab_rb_settings);

		tv_message_count = (TextView) findViewById(R.id.tv_message_count);
		
		// 设置推送功能开启或关闭
		if(PreferenceStorage.getIsPushMessageOn()){
			// Matches the JPush service to the stored preference, resuming it only if it is
			// stopped and stopping it only if it is running.
			if(JPushInterface.isPushStopped(getApplicationContext())){
				JPushInterface.resumePush(getApplicationContext());
			}
		}else{
			if(!JPushInterface.isPushStopped(getApplicationContext())){
				JPushInterface.stopPush(getApplicationContext());
			}
		}

		// 获取未读消息数量
		VehicleManagerWebService.getMsgNums(new GetNewMsgNumsListener() {

			@Override
			public void onTokenExpired() {
			}

			// A count above zero is shown as text, so "3" shows "3"; "0" hides the badge.
			// message_nums must be an integer string for parseInt.
			@Override
			public void onSuccess(String code, String msg, String message_nums) {

				// 显示未读消息
				if (Integer.parseInt(message_nums) > 0) {
					tv_message_count.setText(message_nums);
					tv_message_count.setVisibility(View.VISIBLE);
				} else {
					tv_message_count.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(String code, String msg) {
			}
		});

		// 极光推送设置别名
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, VehicleManagerWebService.getImei()));
		
		saveDevice();
		// updateUI runs before processExtraData because a push or token flag may check a tab
		// button, which needs the fragments and adapter built first.
		updateUI();
		processExtraData();
	}


/**
 * Result of the alias registration. Code 0 only logs success. Code 6002, logged as a timeout,
 * reposts the same alias to mHandler after 60,000 ms when the device is online, so retries repeat
 * as long as that code returns. Any other code is logged as an error.
 */
private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		String logs;
		switch (code) {
		case 0:
			logs = "Set tag and alias success";
			Log.i(TAG, logs);
			break;

		case 6002:
			logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
			Log.i(TAG, logs);
			if (Util.isConnected(getApplicationContext())) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias),	1000 * 60);
			} else {
				Log.i(TAG, "No network");
			}
			break;

		default:
			logs = "Failed with errorCode = " + code;
			Log.e(TAG, logs);
		}

	}

};

/**
 * Handler() binds to the Looper of the thread that constructs the activity. MSG_SET_ALIAS
 * registers msg.obj as the JPush alias with no tags and reports the result to mAliasCallback.
 */
private final Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MSG_SET_ALIAS:
			Log.d(TAG, "Set alias in handler.");
			JPushInterface.setAliasAndTags(getApplicationContext(),
					(String) msg.obj, null, mAliasCallback);
			break;

		default:
			Log.i(TAG, "Unhandled msg - " + msg.what);
		}
	}
};

/**
 * Called through MsgFragment.IUpdateMsgNumListener; refreshes the unread badge with the same rules
 * as the request in onCreate.
 */
@Override
public void UpdateMsgNum() {
	// 获取未读消息数量
	VehicleManagerWebService.getMsgNums(new GetNewMsgNumsListener() {

		@Override
		public void onTokenExpired() {
		}

		@Override
		public void onSuccess(String code, String msg, String message_nums) {

			// 显示未读消息
			if (Integer.parseInt(message_nums) > 0) {
				tv_message_count.setText(message_nums);
				tv_message_count.setVisibility(View.VISIBLE);
			} else {
				tv_message_count.setVisibility(View.GONE);
			}
		}

		@Override
		public void onError(String code, String msg) {
		}
	});
}


}
