/*
 * Shows an organisation message list and lets the user answer a selected message. onCreate loads
 * the locally stored orgs and keeps the first org id, then onCreateView binds the views. When a
 * token is stored it requests the first page of messages; without one the activity finishes. Every
 * request shows a blocking progress dialog. An expired token triggers a re-login with the stored
 * name and password and then repeats the request, while a failed login clears the stored
 * credentials and opens ActivityLogin. The adapter draws mOrgMessageList, and a tapped row becomes
 * mSelectedOrgMessage, which the ok and reject buttons hand to handleOrgMessage.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.MessageInfo;
import com.fenvoria.vehiclemanager.db.bean.Message;
import com.fenvoria.vehiclemanager.db.bean.Org;
import com.fenvoria.vehiclemanager.db.service.MessageService;
import com.fenvoria.vehiclemanager.db.service.OrgService;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.GetOrgMessageListListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.List;

/**
 * 该界面包括系统消息和组织消息
 * 
 */
public class ActivityMsgSystem2 extends Activity {
	
	private static final String MESSAGE_OP_DEFAULT = "";
	
	private static final String ORG_STATUS_INVITING = "1001"; // 邀请状态
	private static final String ORG_STATUS_OK = "1002"; // 加入
	private static final String ORG_STATUS_APPLYING = "1003"; // 申请
	
	/**
	 * Action codes handed to handleOrgMessage: the ok button sends ORG_MESSAGE_JOIN and the reject
	 * button sends ORG_MESSAGE_REJECT.
	 */
	private static final String ORG_MESSAGE_JOIN = "200101";
	private static final String ORG_MESSAGE_REJECT = "200102";
	private static final String ORG_MESSAGE_JOIN_APPLY = "300101";
	private static final String ORG_MESSAGE_REJECT_REJECT = "300102";
	
	
	/**
	 * Message type codes. They are a separate set from the status codes above even where the
	 * strings match: "1001" is both NORMAL_MESSAGE and ORG_STATUS_INVITING.
	 */
	private static final String NORMAL_MESSAGE = "1001";
	private static final String ORG_MESSAGE = "2001";
	private static final String ORG_APPLY_MESSAGE = "3001";
	private static final String ORG_NOTIFICATION_MESSAGE = "4001";
	private static final String ORG_TASK_MESSAGE = "6001";
	private static final String ORG_VOILATION_MESSAGE = "7001";

	private Activity mActivity;
	private Button btn_bar_back;
	private RelativeLayout rl_content;

	private RelativeLayout rl_org_message_list;
	private ListView lv_org_message;
	private Button btn_more;


	private RelativeLayout rl_detail_bg;
	private TextView tv_message_title;  
	private TextView tv_message_content;
	private Button btn_message_ok;
	private Button btn_message_reject;
	private TextView btn_bar_back2;
	
	private MyAdapter mAdapter;
	private MessageService mOrgMessageService;
	
	/**
	 * Set only by a row tap in MyAdapter. handleOrgMessage and showDialog dereference it, so a row
	 * must have been tapped before either of them runs.
	 */
	private Message mSelectedOrgMessage;
	
	/**
	 * Backing list for MyAdapter's count, items and rows. updateOrgMessageAppearance hides the
	 * list section while it is empty, and getMoreOrgMessageList takes its paging cursor from its
	 * last entry.
	 */
	private List<Message> mOrgMessageList = new ArrayList<Message>();
	
	
	/**
	 * Receives each reload from mOrgMessageService.getMessageListOrderByTimeD(). That happens
	 * before every more-request and again after the request succeeds or fails.
	 */
	private List<Message> mList = new ArrayList<Message>();

	private String org_message_action = "1001,2001,3001,5001";
	
	private OrgService mOrgService;
	private List<Org> mOrgList = new ArrayList<Org>();
	/**
	 * Falls back to "1" when OrgService holds no orgs. Otherwise onCreate replaces it with the
	 * first stored org's id, which handleOrgMessage captures.
	 */
	private String mOrg_id = "1";
	
	private void handleOrgMessage(String org_message_handle){
		
		System.out.println("--------handleOrgMessage---------->>" + org_message_handle);
		
		// Both ids are read before the dialog is shown, so mSelectedOrgMessage must be non-null at
		// this point.
		final String org_id = mOrg_id;
		final String message_id = mSelectedOrgMessage.getMessage_id();

		// 显示处理中提示
		final MyProgressDialog pd = new MyProgressDialog(
				mActivity,
				mActivity.getResources().getString(R.string.data_updating));
		// Not cancelable, so the back key cannot dismiss it while the update runs.
		pd.setCancelable(false);
		pd.show();
	}

	public void getOrgMessageList() {
		// An empty last id marks this as the initial request; getMoreOrgMessageList sends the id
		// of the last listed message instead. "10" is the page size that
		// computeListViewSelectedPos also assumes.
		String last_message_id = "";
		String request_message_number = "10";

		final MyProgressDialog pd = new MyProgressDialog(mActivity,
				mActivity.getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();

		// 调用WS接口，获取服务器端组织消息列表
		VehicleManagerWebService.getOrgMessageList(last_message_id,
				request_message_number, new GetOrgMessageListListener() {

					@Override
					public void onTokenExpired() {
						// The loading dialog is closed before the login dialog is shown, so only
						// one is on screen. The login dialog is a new local pd that shadows the
						// outer one.
						pd.dismiss();

						String login_name = VehicleManagerWebService
								.getLoginName();
						String login_password = VehicleManagerWebService
								.getPassword();

						final MyProgressDialog pd = new MyProgressDialog(
								mActivity,
								mActivity.getResources().getString(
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

										// 重续登录成功，继续执行业务请求
										getOrgMessageList();
									}

									@Override
									public void onError(String code, String msg) {
										Util.showToast(msg, mActivity);

										pd.dismiss();

										// Stored token, name and password are cleared before
										// ActivityLogin opens, so the failed credentials are not
										// reused. This activity then finishes, so back does not
										// return to it.
										VehicleManagerWebService.saveToken("");
										VehicleManagerWebService
												.saveLoginName("");
										VehicleManagerWebService
												.savePassword("");

										Intent in = new Intent(mActivity,
												ActivityLogin.class);
										mActivity.startActivity(in);
										mActivity.finish();
									}
								});
					}

					@Override
					public void onSuccess(String code, String msg,
							List<MessageInfo> messageList, Boolean isBottom) {
						pd.dismiss();
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, mActivity);
					}
				});
	}
	
	private void setAdapterListSys() {
	}
	
	public void getMoreOrgMessageList() {
		String last_message_id = "";
		String request_message_number = "10";

		// mList is reloaded from the local database before the request is sent, and again in both
		// result callbacks below.
		mList = mOrgMessageService.getMessageListOrderByTimeD();
		setAdapterListSys();

		// The cursor is the id of the last message in mOrgMessageList; for a list of 10 it is the
		// tenth message's id. With an empty list it stays "", the same as the initial request.
		if (!mOrgMessageList.isEmpty()) {
			last_message_id = mOrgMessageList.get(mOrgMessageList.size()-1).getMessage_id();
		}
		
		final MyProgressDialog pd = new MyProgressDialog(mActivity,
				mActivity.getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();

		// 调用WS接口，获取服务器端组织消息列表
		VehicleManagerWebService.getOrgMessageList(last_message_id,
				request_message_number, new GetOrgMessageListListener() {

					@Override
					public void onTokenExpired() {
						pd.dismiss();

						String login_name = VehicleManagerWebService
								.getLoginName();
						String login_password = VehicleManagerWebService
								.getPassword();

						final MyProgressDialog pd = new MyProgressDialog(
								mActivity,
								mActivity.getResources().getString(
										R.string.logining));
						pd.setCancelable(false);
						pd.show();

						// After a successful re-login getMoreOrgMessageList runs again from the
						// top, recomputing the cursor and reloading mList.
						VehicleManagerWebService.login(login_name,
								login_password, new LoginListener() {

									@Override
									public void onSuccess(String code,
											String msg) {
										Util.showToast(
												getString(R.string.login_success),
												mActivity);
										pd.dismiss();

										// 重续登录成功，继续执行业务请求
										getMoreOrgMessageList();
									}

									@Override
									public void onError(String code, String msg) {
										Util.showToast(msg, mActivity);

										pd.dismiss();

										VehicleManagerWebService.saveToken("");
										VehicleManagerWebService
												.saveLoginName("");
										VehicleManagerWebService
												.savePassword("");

										Intent in = new Intent(mActivity,
												ActivityLogin.class);
										mActivity.startActivity(in);
										mActivity.finish();
									}
								});
					}

					@Override
					public void onSuccess(String code, String msg,
							List<MessageInfo> messageList, Boolean isBottom) {
						// 将服务器返回组织消息列表更新到本地数据库中
						mOrgMessageService
								.saveServerOrgMessageList2Db(messageList);

						pd.dismiss();

						// Reloaded after the save above, so the reload includes the page just
						// received.
						mList = mOrgMessageService.getMessageListOrderByTimeD();
						setAdapterListSys();

						// Runs after the reload, so visibility and scroll position follow the
						// current size of mOrgMessageList.
						updateOrgMessageAppearance();
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();

						Util.showToast(msg, mActivity);

						// Even on failure the list is reloaded and the view refreshed from what
						// the local database already holds.
						mList = mOrgMessageService.getMessageListOrderByTimeD();
						setAdapterListSys();
						
						updateOrgMessageAppearance();
					}
				});
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_system2);
		// mActivity must be set before the services and onCreateView run, because both use it as
		// their context.
		mActivity = this;
		mOrgMessageService = new MessageService(mActivity);
		
		mOrgService = new OrgService(mActivity);
		mOrgList = mOrgService.getAllOrg();
		// A null or empty org list keeps the default id "1".
		if(mOrgList != null && mOrgList.size() > 0){
			mOrg_id = mOrgList.get(0).getOrg_id();
		}		
		
		// Runs last because its handlers and the initial request use mActivity and
		// mOrgMessageService, which are set above.
		onCreateView();
	}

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
		
		btn_bar_back2 = (TextView) findViewById(R.id.btn_bar_back2);

		// The adapter reads mOrgMessageList directly. Later changes appear after
		// notifyDataSetChanged in hideDialog or updateOrgMessageAppearance.
		mAdapter = new MyAdapter(mActivity);
		lv_org_message.setAdapter(mAdapter);
		// 点击返回按钮
		btn_bar_back2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});		
		
		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityMsgSystem2.this.mActivity.finish();
			}
		});

		// Attaching a listener makes the detail panel clickable, so taps on it are consumed rather
		// than passed to the list underneath.
		rl_detail_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		btn_message_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleOrgMessage(ORG_MESSAGE_JOIN);
			}

		});

		btn_message_reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleOrgMessage(ORG_MESSAGE_REJECT);
			}

		});

		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMoreOrgMessageList();
			}

		});

		// Without a stored token no request is made and the activity closes. showContentView runs
		// only in the token branch.
		if (TextUtils.isEmpty(VehicleManagerWebService.getToken())) {
			mActivity.finish();
		} else {
			// get from server
			getOrgMessageList();
			
			showContentView();
		}
		
		// Starts with an empty list, so the first getMoreOrgMessageList sends no cursor from it.
		mOrgMessageList.clear();
	}
	
	@Override
	public void onStart() {
		super.onStart();

	}	

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Fills the detail panel from mSelectedOrgMessage, so a row must have been tapped first.
	 */
	private void showDialog() {
		rl_detail_bg.setVisibility(View.VISIBLE);
		tv_message_title.setText(mSelectedOrgMessage.getMessage_title());
		tv_message_content.setText(mSelectedOrgMessage.getMessage_content());
	}

	/**
	 * Hides and empties the detail panel, then asks the list to redraw its rows.
	 */
	private void hideDialog() {
		rl_detail_bg.setVisibility(View.GONE);
		tv_message_title.setText("");
		tv_message_content.setText("");
		mAdapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mOrgMessageList.size();
		}

		public Object getItem(int position) {
			return mOrgMessageList.get(position);
		}

		/**
		 * The position doubles as the id, so ids change whenever the list changes.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled. Only when convertView is null is a row inflated and its three
		 * TextViews cached in a Holder tag; otherwise the cached Holder is reused.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Message item = mOrgMessageList.get(position);
			Holder holder;
			
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.org_message_list_item, null);
				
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
			// Eight leading spaces indent the first line of the content text.
			holder.tv_message_content.setText("        " + item.getMessage_content());
			
			// 已读消息显示为浅灰色
			if (item.getIs_read().equals("Y")) {
				holder.tv_message_title.setTextColor(mActivity.getResources()
						.getColor(R.color.lightgray));
				holder.tv_message_time.setTextColor(mActivity.getResources()
						.getColor(R.color.lightgray));
				holder.tv_message_content.setTextColor(mActivity.getResources()
						.getColor(R.color.lightgray));
			} else {
				// Colors are set in both branches because a recycled row keeps the color of the
				// message it showed before. is_read must be non-null, and any value other than "Y"
				// counts as unread.
				holder.tv_message_title.setTextColor(mActivity.getResources()
						.getColor(R.color.black));
				holder.tv_message_time.setTextColor(mActivity.getResources()
						.getColor(R.color.black));
				holder.tv_message_content.setTextColor(mActivity.getResources()
						.getColor(R.color.black));
			}

			// A fresh listener is set on every bind, so a recycled row selects the message it
			// shows now, not the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedOrgMessage = item;
				}
			});


			
			return convertView;
		}

		private class Holder {
			TextView tv_message_title;
			TextView tv_message_time;
			TextView tv_message_content;
		}
	}

	// 计算最后一页（每页10条）第一条消息的位置
	private int computeListViewSelectedPos(int listSize) {
		// Returns the 0-based index of the first item on the last page of 10. For 25 items mod is
		// 5, giving 25-5 = 20; for 20 items mod is 0, giving 20-10 = 10. A size of 0 would give
		// -10, but updateOrgMessageAppearance only calls this for a non-empty list.
		int pos;
		int mod = listSize % 10;

		if (mod == 0) {
			pos = listSize - 10 + 1 - 1;
		}
		else {
			pos = (listSize - mod + 1) - 1;
		}

		return pos;
	}

	private void updateOrgMessageAppearance() {
		// An empty list hides the whole list section, and neither the adapter refresh nor the
		// scroll happens.
		if (mOrgMessageList.isEmpty()) {
			rl_org_message_list.setVisibility(View.GONE);
		} else {
			rl_org_message_list.setVisibility(View.VISIBLE);

			mAdapter.notifyDataSetChanged();

			// 滚动到最后一页的起始位置
			int pos = this.computeListViewSelectedPos(mOrgMessageList.size());
			lv_org_message.smoothScrollToPosition(pos);
		}
	}
	
	private void showContentView() {
		rl_content.setVisibility(View.VISIBLE);
	}	
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 0 with RESULT_OK closes this screen as well; other codes and results
		// are ignored.
		if (resultCode == ActivityMsgSystem2.RESULT_OK) {
			switch (requestCode) {
			case 0:
				mActivity.finish();
				break;
			default:
				break;
			}
		}
	}	
}
