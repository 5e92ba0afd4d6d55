/*
 * Shows the signed-in user's messages in a pull-to-refresh list backed by a local message table.
 * getOrgMessageList replaces the table with the server's first page, and getMoreOrgMessageList
 * adds the page after the last stored message. Both then re-read the table into mOrgMessageList,
 * the list the adapter draws. Tapping a row records it in mSelectedOrgMessage, marks it read on
 * the server and then locally, and then opens an order screen, a web page or nothing, depending on
 * its type and link. Every server call reacts to an expired token by logging in again with the
 * saved name and password. The host activity must implement IUpdateMsgNumListener, because
 * onAttach casts it.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.pulltorefresh.PullToRefreshLayout;
import com.fenvoria.pulltorefresh.PullableListView;
import com.fenvoria.vehiclemanager.bean.MessageInfo;
import com.fenvoria.vehiclemanager.db.bean.Message;
import com.fenvoria.vehiclemanager.db.bean.Org;
import com.fenvoria.vehiclemanager.db.service.MessageService;
import com.fenvoria.vehiclemanager.db.service.OrgService;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.CanApproveListener;
import com.fenvoria.vehiclemanager.webservice.GetOrgMessageListListener;
import com.fenvoria.vehiclemanager.webservice.HandleOrgMessageListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also acts as the pull-to-refresh listener: onRefresh reloads the first page and onLoadMore
 * fetches further pages.
 */
public class MsgFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener{

	private RelativeLayout rl_content;
	
	
	private TextView btn_bar_back2;
	
	
	/**
	 * Both values are compared with a message's type on click; either one sends the tap to the
	 * approval check in handleApprove instead of the link or read-only path.
	 */
	final String APPROVE_TYPE="1007";
	final String CANCEL_RENT_TYPE="1008";
	

	PullToRefreshLayout refresh_view;
	
	/**
	 * sdf must match the stored update_time strings, milliseconds included; sdfShow reduces them
	 * to month, day, hour and minute for the row.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
	SimpleDateFormat sdfShow = new SimpleDateFormat("MM-dd HH:mm");
	
	
	private PullableListView mLvList;
	private MyAdapter mAdapter;

	private Activity mActivity;
	private MessageService mOrgMessageService;
	/**
	 * Set only by a row click; showDialog, handleOrgMessage and handleApprove all read it and need
	 * it to be non-null.
	 */
	private Message mSelectedOrgMessage;

	private RelativeLayout rl_detail_bg;
	private TextView tv_message_title;
	private TextView tv_message_content;
	/**
	 * Holds the server's isFinish flag from the last fetch; onLoadMore stops paging while it is
	 * true, and a refresh or a result with request code 1 resets it to false.
	 */
	private Boolean is_finish = false;

	/**
	 * The adapter reads this list directly, so it is only refilled in place by setAdapterListSys
	 * and each refill is followed by notifyDataSetChanged.
	 */
	private List<Message> mOrgMessageList = new ArrayList<Message>();

	/**
	 * Latest result of the ordered table query; it is copied into mOrgMessageList rather than
	 * handed to the adapter.
	 */
	private List<Message> mList = new ArrayList<Message>();

	private static final String NORMAL_MESSAGE = "1001";
	
	private static final String ORG_MESSAGE = "2001";

	private static final String ORG_APPLY_MESSAGE = "3001";

	private static final String ORG_STATUS_APPLYING = "1003";
	private static final String ORG_STATUS_OK = "1002";
	private static final String ORG_STATUS_INVITING = "1001";
	
	private static final String ORG_MESSAGE_JOIN = "200101";
	private static final String ORG_MESSAGE_REJECT = "200102";
	private static final String ORG_MESSAGE_JOIN_APPLY = "300101";
	private static final String ORG_MESSAGE_REJECT_REJECT = "300102";

	private static final String MESSAGE_OP_DEFAULT = "";

	private static final String ORG_NOTIFICATION_MESSAGE = "4001";

	private static final String ORG_TASK_MESSAGE = "6001";

	private static final String ORG_VOILATION_MESSAGE = "7001";

	private OrgService mOrgService;
	private String org_message_action = "1001,2001,3001,5001";

	private String mOrg_id = "1";

	private List<Org> mOrgList = new ArrayList<Org>();
	private String org_id = "";
	private String org_user_type = "";
	
	 /**
	  * onResume fetches the list only while this is true, so the host decides when the fragment
	  * loads.
	  */
	 private boolean mIsActived = false;  
	public void setActived(boolean isActived) {  
	       this.mIsActived = isActived;  
	  
	}
	public boolean getActived() {  
	       return mIsActived; 
	}
	public MsgFragment(){
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept here because every callback below uses this activity as its Context instead of
		// calling getActivity() again.
		mActivity = getActivity();
		mOrgMessageService = new MessageService(mActivity);
		
	}
	
	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_msg, null);
		rl_content = (RelativeLayout) rootView.findViewById(R.id.rl_content);
		rl_detail_bg = (RelativeLayout) rootView.findViewById(R.id.rl_detail_bg);
		tv_message_title = (TextView) rootView.findViewById(R.id.tv_message_title);
		tv_message_content = (TextView) rootView.findViewById(R.id.tv_message_content);
		btn_bar_back2 = (TextView) rootView.findViewById(R.id.btn_bar_back2);
		refresh_view = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
		mLvList = (PullableListView) rootView.findViewById(R.id.lv_list);
		
		// The adapter holds no data of its own and draws whatever mOrgMessageList holds at the
		// moment.
		mAdapter = new MyAdapter(mActivity);
		mLvList.setAdapter(mAdapter);	
		btn_bar_back2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		rl_detail_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clicking the background does nothing
			}
		});
		// without a token there is nothing to show; onResume fetches the list
		if (TextUtils.isEmpty(VehicleManagerWebService.getToken())) {
			// Finishes the host activity as a whole, not only this fragment.
			mActivity.finish();
		} else {
			//显示
			showContentView();
		}
		
		// Starts with an empty list; rows appear only after a fetch refills it.
		mOrgMessageList.clear();
		((PullToRefreshLayout) rootView.findViewById(R.id.refresh_view)).setOnRefreshListener(this);
			
        return rootView;
       }	
	
	@Override
	public void onStart(){
		
		super.onStart();
		
	}
	@Override
    public void onResume() { 
	    super.onResume(); 
	    
	    // When the host has not set the flag, the fragment keeps showing whatever it last loaded.
	    if(mIsActived){
	    	getOrgMessageList();
		}
    }	
	/**
	 * Fills the detail overlay from mSelectedOrgMessage, so a row must have been selected first.
	 */
	private void showDialog() {
		rl_detail_bg.setVisibility(View.VISIBLE);
		tv_message_title.setText(mSelectedOrgMessage.getMessage_title());
		tv_message_content.setText(mSelectedOrgMessage.getMessage_content());
	}

	/**
	 * Clears the overlay and redraws the list, so a message just marked read turns gray.
	 */
	private void hideDialog() {
		rl_detail_bg.setVisibility(View.GONE);
		tv_message_title.setText("");
		tv_message_content.setText("");
		mAdapter.notifyDataSetChanged();
	}

	// position of the first item of the last page of 10
	private int computeListViewSelectedPos(int listSize) {
		int pos = 0;
		// Example: 23 messages give mod 3 and position 20; 20 messages give mod 0 and position 10.
		// This method is only called with a non-empty list, so position stays at 0 or above.
		int mod = listSize % 10;
		if (mod == 0) {
			pos = listSize - 10 + 1 - 1;
		} else {
			pos = listSize - mod + 1 - 1;
		}
		return pos;
	}
	
	private void updateOrgMessageAppearance() {
		// With no messages the pull-to-refresh layout itself is hidden, so only onResume or
		// request code 1 can show the list again.
		if (mOrgMessageList.isEmpty()) {
			refresh_view.setVisibility(View.GONE);
			
		} else {
			refresh_view.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
			int pos = computeListViewSelectedPos(mOrgMessageList.size());
			
			// Scrolls to the start of the last block of ten, which after a load-more brings the
			// newest rows into view.
			mLvList.smoothScrollToPosition(pos);
			
			//通知得到新信息的数量
			iUpdateMsgNumListener.UpdateMsgNum();
		}
	}

	private void showContentView() {
		rl_content.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results act. Request code 1 is the one handleApprove uses for the order
		// screens, and code 0 closes the host.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				mActivity.finish();
				break;

			case 1:
				// Paging is re-enabled, because the reload below fetches the first page again.
				is_finish = false;
				getOrgMessageList();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Marks mSelectedOrgMessage read on the server and, after success, in the local table. The
	 * argument is only logged and passed on when the call is retried.
	 */
	private void handleOrgMessage(final String org_message_handle) {

		System.out.println("--------handleOrgMessage---------->>"+org_message_handle);
		
		// Captured in a final local so the callback updates the message selected when the call
		// began, even if another row has been tapped since.
		final Message message = mSelectedOrgMessage;
		String message_id = message.getMessage_id();
		VehicleManagerWebService.handleOrgMessage(message_id, new HandleOrgMessageListener() {
			@Override
			public void onSuccess(String code, String msg) {
				message.setIs_read("Y");
				mOrgMessageService.updateOrgMessage(message);
				
				//通知信息的数量变化
				iUpdateMsgNumListener.UpdateMsgNum();
				hideDialog(); 
				showContentView();
				
			}

			@Override
			public void onError(String code, String msg) {
				Util.showToast(msg, mActivity);
			}

			@Override
			public void onTokenExpired() {
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					@Override
					public void onSuccess(String code, String msg) {						
						Util.showToast(getString(R.string.login_success), mActivity);
						pd.dismiss();
						handleOrgMessage(org_message_handle);
					}

					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg, mActivity);
						pd.dismiss();
						// A failed re-login wipes the saved token, name and password before the
						// login screen opens, so the next start has nothing stale.
						VehicleManagerWebService.saveToken("");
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

	// fetches the first page of messages and replaces the stored ones
	public void getOrgMessageList() {
		// An empty last id asks for the first page, and ten per request matches the ten-row blocks
		// used by computeListViewSelectedPos.
		String last_message_id = "";
		String request_message_num = "10";
		final MyProgressDialog pd = new MyProgressDialog(mActivity, mActivity.getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.getOrgMessageList(last_message_id, request_message_num, new GetOrgMessageListListener() {

			@Override
			public void onSuccess(String code, String msg, List<MessageInfo> data,Boolean isFinish) {
				is_finish = isFinish;
				pd.dismiss();
				// The table is emptied before saving, so after a refresh it holds only this first
				// page.
				mOrgMessageService.deleteAllMessage();
				//save org message
				mOrgMessageService.saveServerOrgMessageList2Db(data);
				
				mList = mOrgMessageService.getMessageListOrderByTimeD();
				setAdapterListSys();
				updateOrgMessageAppearance();
			}

			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, mActivity);
				
				// If the request fails, whatever the table still holds is shown.
				mList = mOrgMessageService.getMessageListOrderByTimeD();
				setAdapterListSys();
						
				updateOrgMessageAppearance();
			}

			@Override
			public void onTokenExpired() {
				// The fetch dialog is closed before the login dialog, which shadows it under the
				// same name, is shown.
				pd.dismiss();
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				
				final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString( R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast( getString(R.string.login_success), mActivity);
						pd.dismiss();
						// Once logged in, the whole first-page fetch starts over with a new
						// progress dialog.
						getOrgMessageList();
					}

					@Override
					public void onError(String code, String msg) {
						Util.showToast( msg, mActivity);
						pd.dismiss();
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						
						Intent in = new Intent(mActivity,ActivityLogin.class);
						mActivity.startActivity(in);
						mActivity.finish();
					}
				});
			}
		});
	}


	/**
	 * Copies element by element into the same list object, because the adapter holds a reference
	 * to mOrgMessageList itself.
	 */
	private void setAdapterListSys() {
		mOrgMessageList.clear();
		for (int i = 0; i < mList.size(); i ++) {
			mOrgMessageList.add(mList.get(i));
		}
	}
	
	public void getMoreOrgMessageList() {
		String last_message_id = "";
		String request_message_num = "20";
		
		// The table is re-read first, so the last stored message decides where the next page
		// starts; on an empty table the id stays empty and the first page is asked for.
		mList = mOrgMessageService.getMessageListOrderByTimeD();
		setAdapterListSys();
		if (! mOrgMessageList.isEmpty()) {
			last_message_id = mOrgMessageList.get(mOrgMessageList.size() - 1).getMessage_id();
		}
		
		final MyProgressDialog pd = new MyProgressDialog(mActivity, mActivity.getResources().getString( R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.getOrgMessageList(last_message_id, request_message_num,new GetOrgMessageListListener() {

			@Override
			public void onSuccess(String code, String msg, List<MessageInfo> data,Boolean isFinish) {
				is_finish = isFinish;
				//save org message
				mOrgMessageService.saveServerOrgMessageList2Db(data);
				
				pd.dismiss();
				mList = mOrgMessageService.getMessageListOrderByTimeD();
				setAdapterListSys();
				updateOrgMessageAppearance();
			}

			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, mActivity);
				
				mList = mOrgMessageService.getMessageListOrderByTimeD();
				setAdapterListSys();
				updateOrgMessageAppearance();
			}

			@Override
			public void onTokenExpired() {
				pd.dismiss();
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString( R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					@Override
					public void onSuccess(String code, String msg) {						
						Util.showToast(getString(R.string.login_success), mActivity);
						pd.dismiss();
						
						getMoreOrgMessageList();
					}

					@Override
					public void onError(String code, String msg) {
						Util.showToast( msg, mActivity);
						pd.dismiss();
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						
						Intent in = new Intent(mActivity,ActivityLogin.class);
						mActivity.startActivity(in);
						mActivity.finish();
					}
				});
			}
		});
	}
	
	/**
	 * Asks the server what the user may do with the order the selected message refers to, and
	 * opens the matching order screen.
	 */
	private void handleApprove() {
		final MyProgressDialog pd = new MyProgressDialog(mActivity, mActivity.getResources().getString( R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		// reference_id must be a decimal integer string; Integer.parseInt throws
		// NumberFormatException otherwise.
		VehicleManagerWebService.CanApprove(
				Integer.parseInt(mSelectedOrgMessage.getReference_id()),
				mSelectedOrgMessage.getMessage_type(),
				
				new CanApproveListener() {
			
			@Override
			public void onTokenExpired() {
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), mActivity);
						pd.dismiss();
						handleApprove();
					}

					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg, mActivity);
						pd.dismiss();
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						Intent i = new Intent(mActivity, ActivityLogin.class);
						// Clears the task stack above the login screen so the user cannot go back
						// into the signed-out screens.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						mActivity.finish();
					}
				});
			}
			
			@Override
			public void onSuccess(String code, String msg, boolean can_edit, boolean can_sign) {
				pd.dismiss();
				// For approval messages, can_edit picks the screen: the order detail gets
				// can_sign, while the cancel screen opens read-only. Cancel-rent messages always
				// open the cancel screen with can_edit passed through. Any other type opens
				// nothing.
				if(APPROVE_TYPE.equals(mSelectedOrgMessage.getMessage_type())){
					if (can_edit) {						
						Intent intent = new Intent(mActivity, ActivityOrderDetail.class); 
						Bundle b = new Bundle();
						b.putString("vr_id", mSelectedOrgMessage.getReference_id());
						b.putBoolean("can_sign", can_sign);	
						intent.putExtras(b);
						// Request code 1 is the case in onActivityResult that reloads the list.
						mActivity.startActivityForResult(intent, 1);
					} else {
						Intent intent = new Intent(mActivity, ActivityOrderCancel.class);
						Bundle b = new Bundle();
						b.putString("vr_id", mSelectedOrgMessage.getReference_id());
						b.putBoolean("can_edit", false);
						intent.putExtras(b);
						mActivity.startActivityForResult(intent, 1);
					}
				}else if(CANCEL_RENT_TYPE.equals(mSelectedOrgMessage.getMessage_type())){
					Intent intent = new Intent(mActivity, ActivityOrderCancel.class);
					Bundle b = new Bundle();
					b.putString("vr_id", mSelectedOrgMessage.getReference_id());
					b.putBoolean("can_edit", can_edit);
					intent.putExtras(b);
					mActivity.startActivityForResult(intent, 1);
				}
		
			}
			
			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, mActivity);
			}
		});
	}

	
	/**
	 * Draws one row per entry of mOrgMessageList and holds the click logic for each row.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		

		public MyAdapter(Context context) {
			super();

			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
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
			// The position serves as the id, so ids move when the list is refilled.
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Message item=mOrgMessageList.get(position);
			
			final Holder holder;
			// Recycled rows keep their looked-up views in a Holder tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new Holder();			
				convertView = inflater.inflate(R.layout.org_message_list_item, null);
				holder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
				holder.tv_message_time = (TextView) convertView.findViewById(R.id.tv_message_time);
				holder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
				holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);

				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			// set the attributes of the list item
			holder.tv_message_title.setText(item.getMessage_title());
			try {
				// A time that does not match sdf's pattern leaves the time blank instead of
				// failing the row.
				Date update_time = sdf.parse(item.getUpdate_time());				
				holder.tv_message_time.setText(sdfShow.format(update_time));
			} catch (ParseException e) {
				holder.tv_message_time.setText("");
			}
						
			
			// The leading spaces indent the first line of the content.
			holder.tv_message_content.setText("        "+item.getMessage_content());

			
			// Only "Y" counts as read and is drawn gray; every other value is drawn black.
			if (item.getIs_read().equals("Y")) {
				holder.tv_message_title.setTextColor(mActivity.getResources().getColor(R.color.lightgray));
				holder.tv_message_time.setTextColor(mActivity.getResources().getColor(R.color.lightgray));
				holder.tv_message_content.setTextColor(mActivity.getResources().getColor(R.color.lightgray));
				
			} else {
				holder.tv_message_title.setTextColor(mActivity.getResources().getColor(R.color.black));
				holder.tv_message_time.setTextColor(mActivity.getResources().getColor(R.color.black));
				holder.tv_message_content.setTextColor(mActivity.getResources().getColor(R.color.black));
			}
			
			// the more icon is shown only for messages with a link
			if (Util.isEmpty(item.getPath_url())) {
				holder.iv_more.setVisibility(View.INVISIBLE);
			} else {	
				holder.iv_more.setVisibility(View.VISIBLE);					
			}
			
			// A new listener is set on every bind, so it refers to this position's item even in a
			// recycled row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedOrgMessage = item;
					// An unread approval or cancel-rent message is marked read, and the approval
					// check starts at once without waiting for that call.
					if (APPROVE_TYPE.equals(mSelectedOrgMessage.getMessage_type())||CANCEL_RENT_TYPE.equals(mSelectedOrgMessage.getMessage_type())) {
						if (mSelectedOrgMessage.getIs_read().equals("N")) {
							handleOrgMessage("");
						}
						handleApprove();
					} else {
						// A message without a link only needs to be marked read; if it is already
						// read the tap does nothing.
						if (Util.isEmpty(item.getPath_url())) {
							if(item.getIs_read().equals("Y"))
								return;
							VehicleManagerWebService.handleOrgMessage(item.getMessage_id(), new HandleOrgMessageListener() {
								@Override
								public void onSuccess(String code, String msg) {
									// The item itself is updated here, not mSelectedOrgMessage,
									// since the selection may have moved on before the reply.
									item.setIs_read("Y");
									mOrgMessageService.updateOrgMessage(item);
									
									// The list is redrawn, since the clicked row's holder may show
									// another message by now.
									mAdapter.notifyDataSetChanged();
									//通知信息的数量变化
									iUpdateMsgNumListener.UpdateMsgNum();
									
								}

								@Override
								public void onError(String code, String msg) {
									Util.showToast("操作失败", mActivity);
								}

								@Override
								public void onTokenExpired() {
									String login_name = VehicleManagerWebService.getLoginName();
									String login_password = VehicleManagerWebService.getPassword();
									MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.logining));
									pd.setCancelable(false);
									pd.show();
									VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
										// After the re-login the mark-read call is not repeated;
										// the user is asked to tap again.
										@Override
										public void onSuccess(String code, String msg) {						
											Util.showToast("操作失败，请重试", mActivity);
											pd.dismiss();
										}

										@Override
										public void onError(String code, String msg) {
											Util.showToast(msg, mActivity);
											pd.dismiss();
											VehicleManagerWebService.saveToken("");
											VehicleManagerWebService.saveLoginName("");
											VehicleManagerWebService.savePassword("");
											Intent in = new Intent(mActivity,ActivityLogin.class);
											mActivity.startActivity(in);
											mActivity.finish();
										}
									});
								}
							});	
						} else {
							// A message with a link is marked read only if it is still unread, and
							// the page opens at once without waiting for that call.
							if(mSelectedOrgMessage.getIs_read().equals("N")) {
								 handleOrgMessage("");
							}
							
							
							Intent intent = new Intent(mActivity, WebView_Test.class);
							intent.putExtra("web_url", mSelectedOrgMessage.getPath_url());
							mActivity.startActivity(intent);
						}
					}
				}
			});
			return convertView;
		}

		private class Holder {
			TextView tv_message_title;
			TextView tv_message_time;
			TextView tv_message_content;
			
			ImageView iv_more;
		}
		
	}
	
	
	
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Reloads the first page after a one-second delay. The pull spinner is closed as soon as
		// the request starts, and the progress dialog covers the wait.
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				is_finish = false;
				getOrgMessageList();
				pullToRefreshLayout.refreshFinish(0);			
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}
	
	/**
	 * Implemented by the host activity so it can update its message count display.
	 */
	public interface IUpdateMsgNumListener {
		public void UpdateMsgNum();
	}
	
	IUpdateMsgNumListener iUpdateMsgNumListener;
	
	@Override 
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// ClassCastException is thrown if the host activity does not implement the interface.
		iUpdateMsgNumListener = (IUpdateMsgNumListener)activity;
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				if(is_finish){
					pullToRefreshLayout.loadmoreFinish(2);
				}
				else{
					getMoreOrgMessageList();
					pullToRefreshLayout.loadmoreFinish(0);
					}			
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}


}
