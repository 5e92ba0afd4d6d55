/*
 * Shows vehicles that can be used between a start and end time passed in by the caller, lets the
 * user tick any number of them, and returns the ticked IDs and plate names as the activity result.
 * On create, the views and list adapter are set up first, then the list is fetched from the web
 * service behind a non-cancelable progress dialog. Each row is a ContactInfo whose type is 0 when
 * unticked and 1 when ticked. The two parallel string lists hold the ticked IDs and names, and
 * every click handler keeps them in step with those type flags. An expired token triggers one
 * re-login with the stored credentials and then a fresh fetch.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.ContactInfo;
import com.fenvoria.vehiclemanager.bean.VehicleInfo;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.GetVehicleListListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.List;

public class ActivityListCheSelectors extends Activity
{ 
	private ListView mListView;
	/**
	 * Row data shown by the adapter; each entry's type drives whether its tick image is visible (0
	 * hidden, 1 shown).
	 */
	private List<ContactInfo> mList = new ArrayList<ContactInfo>();

	/**
	 * IDs of ticked rows, kept in the same order as the names in mList_Contact_name so both extras
	 * line up index by index.
	 */
	private ArrayList<String> mList_Contact=new ArrayList<String>();
	private ArrayList<String> mList_Contact_name=new ArrayList<String>();
	
	private String org_id;
	private String mContent="";
	private TextView btn_sure,btn_select_all,btn_delete_all;
	private ImageView img_back;
	private Activity mActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_che);
		init();
	}

	/**
	 * 初始化界面
	 */
	private void init()
	{
		mActivity=this;
		findView();
		// The adapter must exist before the fetch, because the success callback calls
		// mAdapter.notifyDataSetChanged().
		setAdapter();
		getVehicleListNew();
	}
	
	private void findView()
	{
		img_back=(ImageView)findViewById(R.id.img_back);
		btn_sure=(TextView)findViewById(R.id.btn_sure);
		btn_select_all=(TextView)findViewById(R.id.btn_select_all);
		btn_delete_all=(TextView)findViewById(R.id.btn_delete_all);
		mListView=(ListView)findViewById(R.id.list_call);
		
		img_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		btn_select_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Both lists are cleared before refilling, so pressing select-all twice does not
				// add each vehicle twice.
				mList_Contact.clear();
				mList_Contact_name.clear();
				
				for (int i = 0; i < mList.size(); i++)
				{
					mList.get(i).setType(1);
					mList_Contact.add(mList.get(i).getUser_id());
					mList_Contact_name.add(mList.get(i).getUser_name());
				}
				
				mAdapter.notifyDataSetChanged();
			}
		});
		btn_delete_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{			
				// Unticks everything. The lists are emptied here, so the confirm button will
				// refuse until a row is ticked again.
				mList_Contact.clear();
				mList_Contact_name.clear();
				
				for (int i = 0; i < mList.size(); i++)
				{
					mList.get(i).setType(0);
				}
				
				mAdapter.notifyDataSetChanged();
			}
		});
		btn_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Returns only when at least one vehicle is ticked; otherwise a toast asks the
				// user to choose first and the screen stays open.
				if(mList_Contact.size()>0)
				{
					// The launching intent is reused as the result carrier, so the caller gets
					// back its own extras plus "contact" and "contact_name".
					Intent intent=getIntent();
					intent.putStringArrayListExtra("contact", mList_Contact);
					intent.putStringArrayListExtra("contact_name", mList_Contact_name);
					System.out.println("---setResult--->>"+mList_Contact_name.size());
					mActivity.setResult(RESULT_OK, intent);
					mActivity.finish();
				}else
				{
					Util.showToast("请先选择车辆", mActivity);
				}		
			}
		});
		
	}
	
	private void getVehicleListNew(){
		final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		
		// The caller must pass start_time and end_time as extras; getExtras() returns null when no
		// extras were given.
		Bundle bundle=getIntent().getExtras();
		String start_time=bundle.getString("start_time");
		String end_time=bundle.getString("end_time");
		
		VehicleManagerWebService.getCanUseVehicleList( start_time, end_time, 
				new GetVehicleListListener() {
			
			@Override
			public void onTokenExpired() {
				// Token expired: the stored login name and password are replayed. On success the
				// whole fetch is retried by calling this method again, which shows a new progress
				// dialog.
				pd.dismiss();
				String login_name=VehicleManagerWebService.getLoginName();
				String login_password=VehicleManagerWebService.getPassword();
				final MyProgressDialog pd1 = new MyProgressDialog(mActivity, getResources().getString(R.string.logining));
				pd1.setCancelable(false);
				pd1.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					
					@Override
					public void onSuccess(String code, String msg) {
						Util.showToast(getString(R.string.login_success), mActivity);
						pd1.dismiss();
						getVehicleListNew();
					}
					
					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg, mActivity);
						pd1.dismiss();
						// Re-login failed, so the stored token and credentials are blanked. The
						// login screen is then opened with FLAG_ACTIVITY_CLEAR_TOP so it replaces
						// this screen.
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						//跳到登录界面
						Intent in = new Intent(mActivity, ActivityLogin.class);
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清空Activity回到栈底
						mActivity.startActivity(in);
						mActivity.finish();
					}
				});
			}
			
			@Override
			public void onSuccess(String code, String msg, List<VehicleInfo> data) {
				System.out.println("------data--------"+data.size());
				pd.dismiss();
				showVehicles(data);
			}
			
			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
			}
		});
	}
	
	/**
	 * Appends one unticked row per vehicle, mapping vehicle_id to user_id and vehicle_no to
	 * user_name. login_id is set to "", so the second text line is blank. Rows are added, never
	 * cleared, so each successful call grows the list.
	 */
	public void showVehicles(List<VehicleInfo> data)
	{
		for (int i=0; i<data.size(); i++)
		{
			ContactInfo bean=new ContactInfo();
			bean.setUser_id(data.get(i).getVehicle_id());
			bean.setUser_name(data.get(i).getVehicle_no());
			bean.setLogin_id("");
			mList.add(bean);
		}
		mAdapter.notifyDataSetChanged();	
	}

	private void setAdapter()
	{
		mAdapter = new MyAdapter(mActivity);
		mListView.setAdapter(mAdapter);
	}
	
	private MyAdapter mAdapter;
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
			return mList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder;
			// Standard view recycling: the Holder is created once per inflated row and stored as
			// its tag. Later binds only swap holder.bean and refresh the texts and tick image.
			if(convertView == null)
			{
				holder = new Holder();
				convertView = inflater.inflate(R.layout.che_list_item, null);
				holder.img_call=(ImageView) convertView.findViewById(R.id.img_select);
				holder.call_name = (TextView) convertView.findViewById(R.id.call_name);
				holder.call_number = (TextView) convertView.findViewById(R.id.call_phone);
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}
			holder.bean = mList.get(position);
			holder.call_name.setText(holder.bean.getUser_name());
			holder.call_number.setText(holder.bean.getLogin_id());

			if(holder.bean.getType()==0)
			{
				holder.img_call.setVisibility(View.GONE);
			}else
				if(holder.bean.getType()==1)
				{
					holder.img_call.setVisibility(View.VISIBLE);
				}

			// The shared listener reads the Holder from the row's tag, so a recycled row always
			// acts on the bean it was last bound to.
			convertView.setOnClickListener(mClick);
			return convertView;
		}

		private class Holder
		{
			ContactInfo bean;
			TextView call_name;
			TextView call_number;
			ImageView img_call;
		}
		
		OnClickListener mClick = new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				Holder holder = (Holder)view.getTag();
				// Toggles one row in place without notifyDataSetChanged. Unticking removes by
				// value, so if two rows share an ID or name, the first equal entry in each list is
				// the one dropped.
				if(holder.bean.getType()==0)
				{
					holder.bean.setType(1);
					holder.img_call.setVisibility(View.VISIBLE);
					mList_Contact.add(holder.bean.getUser_id());
					mList_Contact_name.add(holder.bean.getUser_name());
				}else
				if(holder.bean.getType()==1)
				{
					holder.bean.setType(0);
					holder.img_call.setVisibility(View.GONE);
					mList_Contact.remove(holder.bean.getUser_id());
					mList_Contact_name.remove(holder.bean.getUser_name());
				}
			
			}
		};
	}
}
