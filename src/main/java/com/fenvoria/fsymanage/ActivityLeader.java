/*
 * Shows the contacts that the web service returns for the vehicle ids and time window passed in
 * the launching intent, lets the user pick one, and hands the pick back to the caller as a result.
 * onCreate wires the views, attaches the adapter and then fetches the list into mList. Row clicks
 * keep a selection flag on each ContactInfo and fill three parallel string lists, which the
 * confirm button packs into the returned intent. When the token has expired, it logs in again with
 * the saved credentials and retries the fetch. If that login fails, it clears the saved
 * credentials and opens ActivityLogin.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.ContactInfo;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.GetContactListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.List;

public class ActivityLeader extends Activity {
	/**
	 * Holds this activity so the anonymous listeners can reach it.
	 */
	private Activity mActivity;
	private ImageView img_back;
	private TextView btn_sure;
	private ListView mListView;
	private MyAdapter mAdapter;
	private String mContent = "";
    /**
     * Backs the adapter and is replaced as a whole on a successful fetch; a type of 1 marks the
     * selected contact and 0 an unselected one.
     */
    private List<ContactInfo> mList = new ArrayList<>();
    /**
     * Parallel with the two lists below, so index i in each one describes the same contact; the
     * click handler clears them before each add, so each holds at most one entry.
     */
    private ArrayList<String> mList_Contact = new ArrayList<String>();
    private ArrayList<String> mList_Contact_name = new ArrayList<String>();
    private ArrayList<String> mList_User_mobile = new ArrayList<String>();
    
	private int dept_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_contact);
		init();
	}
	
	/**
	 * findView must run before setAdapter because it assigns mListView, and setAdapter must run
	 * before getContact because the success callback calls mAdapter.
	 */
	private void init(){
		mActivity = this;
		findView();
		setAdapter();
		getContact();
	}
	
	private void findView(){
		img_back = (ImageView)findViewById(R.id.img_back);
		btn_sure = (TextView)findViewById(R.id.btn_sure);
		mListView = (ListView)findViewById(R.id.list_call);
		img_back.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected, the user gets a toast and the screen stays open.
				if(mList_Contact.size() > 0){
					// Reusing the launching intent sends its original extras, such as start_time,
					// back to the caller along with the selection.
					Intent intent = getIntent();
					intent.putStringArrayListExtra("contact", mList_Contact);
					intent.putStringArrayListExtra("contact_name", mList_Contact_name);
					intent.putStringArrayListExtra("user_mobile", mList_User_mobile);
					System.out.println("---setResult--->>"+mList_Contact_name.size());
					mActivity.setResult(RESULT_OK, intent);
					mActivity.finish();
				}else{
				    Util.showToast("\u8bf7\u5148\u9009\u62e9\u8054\u7cfb\u4eba", mActivity);
				}
			}
		});
	}
	
	 /**
     * 得到定义的开始时间和结束时间，获取服务器端列表
     */
    public void getContact(){
    	// The launching intent must carry extras holding start_time, end_time and vehicle_ids.
    	Bundle bundle = getIntent().getExtras();
		final String start_time = bundle.getString("start_time");
		final String end_time = bundle.getString("end_time");
		final String vehicle_ids = bundle.getString("vehicle_ids");
		final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.data_updating));
		// The dialog can't be cancelled, so the screen stays blocked until a callback dismisses
		// it; every callback path dismisses it.
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.getUserList(vehicle_ids, start_time, end_time, new GetContactListener() {
			@Override
			public void onSuccess(String code, String msg, List<ContactInfo> data) {
				pd.dismiss();
				// The adapter reads mList on every call, so swapping the reference and notifying
				// is enough to redraw.
				mList = data;
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, mActivity);
			}
			
			@Override
			public void onTokenExpired() {
				pd.dismiss();
				 String login_name = VehicleManagerWebService.getLoginName();
			        String login_password = VehicleManagerWebService.getPassword();
			        final MyProgressDialog pd1 = new MyProgressDialog(mActivity, getResources().getString(R.string.logining));
					pd1.setCancelable(false);
					pd1.show();
			        VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
						@Override
						public void onSuccess(String code, String msg) {
							Util.showToast(getString(R.string.login_success),mActivity);
							pd1.dismiss();
							getContact();
						}
						@Override
						public void onError(String code, String msg) {
							Util.showToast(msg,mActivity);
							pd1.dismiss();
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

	//list设置适配器
    private void setAdapter(){
    	mAdapter = new MyAdapter(mActivity);
        mListView.setAdapter(mAdapter);
    }
    
    /**
     * listView的适配器
     */
    private class MyAdapter extends BaseAdapter {
    	private LayoutInflater inflater;
    	public MyAdapter(Context context){
    		inflater = LayoutInflater.from(context);
    	}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; no stable ids are used.
			return position;
		}
		
		/**
		 * Cached in each row's tag; bean is reassigned in getView, so a recycled row always points
		 * at the contact it currently shows.
		 */
		private class Holder{
			TextView call_name, call_number;
			ContactInfo bean;
			ImageView img_call;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				holder = new Holder();
				convertView = inflater.inflate(R.layout.call_list_item, null);
				holder.img_call = (ImageView) convertView.findViewById(R.id.img_select);
				holder.call_name = (TextView)convertView.findViewById(R.id.call_name);
				holder.call_number = (TextView)convertView.findViewById(R.id.call_phone);
				convertView.setTag(holder);
			}else {
				holder = (Holder)convertView.getTag();
			}
			holder.bean = mList.get(position);
			holder.call_name.setText(holder.bean.getUser_name());
			// The second text line shows the person id, not the mobile number.
			holder.call_number.setText(String.valueOf(holder.bean.getPerson_id()));
			if (holder.bean.getType() == 0) {
				holder.img_call.setVisibility(View.GONE);
			} else if (holder.bean.getType() == 1) {
				holder.img_call.setVisibility(View.VISIBLE);
			}
			// One shared listener serves all rows and finds the row's contact through the tag.
			convertView.setOnClickListener(mClick);
			return convertView;
		}
		
		 View.OnClickListener mClick = new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	Holder holder = (Holder)view.getTag();
	            	// Selecting a new row first clears the result lists, unselects every contact
	            	// and resets the rows currently attached to the ListView.
	            	if(holder.bean.getType() == 0){
	            		mList_Contact.clear();
	            		mList_Contact_name.clear();
	            		mList_User_mobile.clear();
	            		for(ContactInfo c : mList) c.setType(0);
	            		 // Only rows on screen are children of the ListView; off-screen rows pick
	            		 // up the cleared type from their bean the next time getView binds them.
	            		 for(int i=0; i<mListView.getChildCount(); i++){
	  	                   Holder v = (Holder)mListView.getChildAt(i).getTag();
		            	   v.bean.setType(0);
		            	   v.img_call.setVisibility(View.GONE);
		               }
	            		holder.bean.setType(1);
	            		holder.img_call.setVisibility(View.VISIBLE);
	            		mList_Contact.add(holder.bean.getPerson_id() + "");
	            		mList_Contact_name.add(holder.bean.getUser_name());
	            		mList_User_mobile.add(holder.bean.getUser_mobile());
	            	}else if(holder.bean.getType() == 1){
	            		holder.bean.setType(0);
	            		holder.img_call.setVisibility(View.GONE);
	            		mList_Contact.remove(holder.bean.getPerson_id() + "");
	            		mList_Contact_name.remove(holder.bean.getUser_name());
	            		mList_User_mobile.remove(holder.bean.getUser_mobile());
	            	}
	            	
	            }
	        };
    }
}
