/*
 * Shows the contacts that the web service returns for the org_id in the launching intent, and
 * hands the one the user taps back to the caller. onCreate runs findView, setAdapter and
 * getContact in that order. The adapter reads the activity's mList directly, so a fetch only swaps
 * that list and notifies. An expired token leads to a login with the stored name and password and
 * then a new fetch; a failed login clears those values and opens the login screen.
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

public class ActivityContactorOne extends Activity{
	
	private ImageView img_back;
	private ListView mListView;
	private Activity mActivity;
		
	/**
	 * The adapter reads this field on every call instead of keeping its own reference, so
	 * getContact can replace the whole list and just notify.
	 */
	private List<ContactInfo> mList = new ArrayList<ContactInfo>();
	private String mContent = "";
	private MyAdapter mAdapter;
	private String org_id;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_contact_one);
		init();
	}
	
	/**
	 * setAdapter must run before getContact, because the success callback calls
	 * notifyDataSetChanged on mAdapter.
	 */
	private void init(){
		mActivity = this;
		findView();
		setAdapter();
		getContact();
	}
	
	private void findView(){
		img_back = (ImageView) findViewById(R.id.img_back);
		mListView = (ListView) findViewById(R.id.list_call);
		
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void getContact() {
		// org_id is read from the intent on each call, so a retry after re-login asks for the same
		// organisation.
		org_id = getIntent().getStringExtra("org_id");
		final MyProgressDialog pd = new MyProgressDialog(mActivity,getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.getContactList(org_id,new GetContactListener() {

			@Override
			public void onSuccess(String code, String msg, List<ContactInfo> data) {
				pd.dismiss();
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
				// The fetch dialog is closed and a login dialog shown; a successful login reruns
				// getContact, which opens its own new dialog.
				pd.dismiss();
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				final MyProgressDialog pd = new MyProgressDialog(mActivity,getResources().getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener(){
					
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), mActivity);
						pd.dismiss();
						getContact();
					}

					@Override
					public void onError(String code, String msg) {
						// A failed login empties the stored token, name and password, opens the
						// login screen and closes this one.
						Util.showToast(msg, mActivity);
						pd.dismiss();
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						Intent in=new Intent(mActivity, ActivityLogin.class);
						mActivity.startActivity(in);
						mActivity.finish();
					}
					
				});
			}
		});
	}

	
	private void setAdapter(){
		mAdapter = new MyAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		
	}
	
	private class MyAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		
		public MyAdapter(Context context) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView == null){
				holder = new Holder();
				convertView = inflater.inflate(R.layout.call_list_item, null);
				holder.img_call = (ImageView) convertView.findViewById(R.id.img_select);
				holder.call_name = (TextView) convertView.findViewById(R.id.call_name);			
				holder.call_number = (TextView)convertView.findViewById(R.id.call_phone);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			// The holder's bean is rebound on every call, so a recycled row always points at the
			// contact at this position.
			holder.bean = mList.get(position);
			holder.call_name.setText(holder.bean.getUser_name());			
			holder.call_number.setText(holder.bean.getLogin_id());
			// Type 0 hides the icon and 1 shows it; any other value leaves the icon as the
			// recycled row last had it.
			if(holder.bean.getType()==0){
				holder.img_call.setVisibility(View.GONE);
			}else if(holder.bean.getType()==1){
				holder.img_call.setVisibility(View.VISIBLE);
			}
			// All rows share one listener, which finds its row's contact through the view's tag.
			convertView.setOnClickListener(mClick);
			return convertView;
		}
		private class Holder {
			ContactInfo bean;
			ImageView img_call;
			TextView call_name;			
			TextView call_number;
		}
		
		View.OnClickListener mClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Holder holder = (Holder) view.getTag();
				// The launching intent is reused as the result, so it carries org_id back along
				// with the contact's user id and name.
				Intent intent=getIntent();

				// The bean is marked type 1 and its icon shown just before the screen closes with
				// RESULT_OK.
				holder.bean.setType(1);
				holder.img_call.setVisibility(View.VISIBLE);

				intent.putExtra("contact", holder.bean.getUser_id());
				intent.putExtra("contact_name",holder.bean.getUser_name());
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		};
	}

}
