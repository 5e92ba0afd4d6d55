/*
 * Shows the user's vehicles in a pull-to-refresh list and keeps them in step with a web service
 * through a local database. A resume while the fragment is marked active, or a pull-down, runs
 * getVehicleListNew. That method finds the newest stored update time, asks the server for vehicles
 * changed since then, and saves the reply. getVehicleList then reloads the used vehicles from the
 * database into mVehicleList and notifies MyAdapter, which reads that field directly. An expired
 * token triggers a re-login with the stored credentials; if that fails, the credentials are
 * cleared and MainTabActivity is restarted.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.pulltorefresh.PullToRefreshLayout;
import com.fenvoria.pulltorefresh.PullableListView;
import com.fenvoria.vehiclemanager.bean.VehicleInfo;
import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.fenvoria.vehiclemanager.db.service.VehicleService;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.GetVehicleListListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.List;

public class VehicleFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
	
	private Activity mActivity;
	TextView btn_bar_monitor_vehicle;
	PullToRefreshLayout refresh_view;

	// 存放车辆清单的List
	private List<Vehicle> mVehicleList = new ArrayList<Vehicle>();
	private List<VehicleInfo> mList = new ArrayList<VehicleInfo>();
	/**
	 * 列表
	 */
	private PullableListView mLvList;
	/**
	 * 适配器
	 */
	private MyAdapter mAdapter;
	/**
	 * Vehicle DB Service
	 */
	private VehicleService mVehicleService;
	/**
	 * 进度框
	 */
	private ProgressDialog mProgressDlg;

	private View rootView;
	
	/**
	 * Kept across calls, so each sync starts from the newest update time already seen.
	 */
	private String last_update_time = "";
	
	/**
	 * Set from outside; onResume contacts the server only while this is true.
	 */
	public void setActived(boolean isActived) {
		mIsActived = isActived;
	}
	
	public boolean getActived() {
		return mIsActived;
	}
	
	private boolean mIsActived = false;
	
	/**
	 * On a successful login it starts a server sync; failures are ignored.
	 */
	LoginListener mLoginListener = new LoginListener() {

		@Override
		public void onSuccess(String code, String msg) {
			getVehicleListNew();	
		}

		@Override
		public void onError(String code, String msg) {
						
		}		
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vehicle, null);

		mProgressDlg = new ProgressDialog(getActivity());
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDlg.setIndeterminate(false);
        
        // Must be set before init(), because setAdapter builds the database service, the adapter
        // and the click intents from mActivity.
        mActivity = getActivity();
		
		init();
		
		
        return rootView;
    }
	
	private void init() {
		// Views are looked up first because setAdapter wires listeners onto them.
		findView();
		setAdapter();
	}

	private void findView() {
        btn_bar_monitor_vehicle = (TextView) rootView.findViewById(R.id.btn_bar_monitor_vehicle);
    	refresh_view = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        mLvList = (PullableListView) rootView.findViewById(R.id.lv_list); 
	}

	/**
	 * 适配作业 设置适配 加设监听及调用数据库
	 */
	private void setAdapter() {
        
		mVehicleService = new VehicleService(mActivity);
		mAdapter = new MyAdapter(mActivity);
		// The list view shows this view in place of the rows while the adapter reports zero
		// vehicles.
		mLvList.setEmptyView(rootView.findViewById(R.id.empty_view));
		mLvList.setAdapter(mAdapter);
		refresh_view.setOnRefreshListener(this);
		
		//“车辆监控”按钮事件
		btn_bar_monitor_vehicle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, VehicleMonitoringMapActivity.class);
				Bundle b = new Bundle();
				
				List<String> vsList = new ArrayList<String>();
				// Vehicles with a null or empty relation code are left out, so the map only gets
				// vehicles that can be tracked. An empty array is passed when none qualify.
				for(Vehicle vehicle:mVehicleList){
					if(vehicle.getGbos_relation_code() != null && !vehicle.getGbos_relation_code().equals("")){
					   vsList.add(vehicle.getGbos_relation_code());
				    }
				}
				
				b.putStringArray("car_ids", vsList.toArray(new String[vsList.size()]));
				intent.putExtras(b);
				
				startActivity(intent);
			}
		});
	}

	/**
	 * 得到车辆清单
	 */
	private void getVehicleList() {
		// Only vehicles the service marks as used are listed.
		mVehicleList = mVehicleService.getIsUsedVehicle();
        updateVehicleListAppearance();
	}
	
	/**
	 * get vehicle list from server
	 */
	private void getVehicleListNew() {
		final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();	
		
		// Every stored vehicle, used or not, is read into a list of its own, so the list the adapter
		// reads keeps the used vehicles until getVehicleList() reloads them.
		List<Vehicle> allVehicleList = mVehicleService.getAllVehicle();
				
		// Keeps the largest update time by string comparison; for stored times "b", "d" and "c",
		// starting from "", it ends at "d".
		if(allVehicleList.size() != 0){
		  for(Vehicle v:allVehicleList){
		    if(v.getUpdate_time().compareTo(last_update_time) > 0 || last_update_time == "")
		      last_update_time = v.getUpdate_time(); 
		  }
		}
		
	    // The server is asked only for changes newer than last_update_time, so the first sync,
	    // with "", asks with an empty value.
	    VehicleManagerWebService.getVehicleList(last_update_time, new GetVehicleListListener() {
	      // The first dialog is closed before the login dialog opens, so only one is ever on
	      // screen.
	      public void onTokenExpired(){
	  			pd.dismiss();
	  			
           	String login_name = VehicleManagerWebService.getLoginName();	
           	String login_password = VehicleManagerWebService.getPassword();	
  			
           	final MyProgressDialog pd1 = new MyProgressDialog(mActivity, mActivity.getResources().getString(R.string.logining));
           	pd1.setCancelable(false);
           	pd1.show();

           	VehicleManagerWebService.login(login_name, login_password, new LoginListener() {

           		@Override
           		public void onSuccess(String code, String msg) {
           			Util.showToast(mActivity.getString(R.string.login_success), mActivity);
           			pd1.dismiss();

           			// After a re-login the list is reloaded from the database only; no new server
           			// request is made here.
           			getVehicleList();
           		}

           		@Override
           		public void onError(String code, String msg) {
           			Util.showToast(msg, mActivity);
           			pd1.dismiss();
           			
           			// Token, login name and password are all blanked so the stored credentials are
           			// not reused after a failed login.
           			VehicleManagerWebService.saveToken("");
           			VehicleManagerWebService.saveLoginName("");
           			VehicleManagerWebService.savePassword("");
      			  
           			Intent i = new Intent(mActivity, MainTabActivity.class);
           			Bundle bundle = new Bundle();
           			bundle.putBoolean("token_expired", true);
           			i.putExtras(bundle);
           			// NEW_TASK with CLEAR_TOP brings MainTabActivity to the top and drops the
           			// activities above it, and the token_expired extra tells it why.
           			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
           			mActivity.startActivity(i);
           		}
           	});

  		  }

			@Override
			public void onSuccess(String code, String msg, List<VehicleInfo> data) {
			  	System.out.println("------data--------"+data.size());
			  
				// Saving comes before the reload so getVehicleList reads the server's changes.
				mVehicleService.saveServerVehicleInfoList2DB(data);
				pd.dismiss();
				
        getVehicleList();
			}

			@Override
			public void onError(String code, String msg) {
				// The shown list is left as it was when the request fails.
				pd.dismiss();				
			}									
		});			
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		//更新车辆清单
		if (mIsActived) {
		  VehicleManagerWebService.getToken();
			getVehicleListNew();
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either request code leads to no action.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				break;

			default:
				break;
			}
			
		}
	}
	
	/**刷新车辆列表显示 */
	private void updateVehicleListAppearance() {
		mAdapter.notifyDataSetChanged();
	}
		
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				getVehicleListNew();
				
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(2);
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * 车辆列表适配器类
	 */

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mVehicleList.size();
		}

		public Object getItem(int position) {
			return mVehicleList.get(position);
		}

		/**
		 * The row position serves as the id, so ids are not stable across reloads.
		 */
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Holder holder;
			final Vehicle item = mVehicleList.get(position);
			// New row views get a Holder in their tag so recycled views skip the findViewById
			// lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.vehicle_list_item, null);
				holder.tv_vehicle_number = (TextView)convertView.findViewById(R.id.tv_vehicle_number);
				holder.tvt_vehicle_statu = (ImageView)convertView.findViewById(R.id.tvt_vehicle_statu);
				holder.btn_monitor = (TextView)convertView.findViewById(R.id.btn_monitor);
				holder.btn_history = (TextView)convertView.findViewById(R.id.btn_history);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}			
			
			holder.tv_vehicle_number.setText(item.getVehicle_no());
			
			// The status icon and both buttons are shown only for vehicles with a non-null,
			// non-empty relation code, because both buttons pass that code on.
			if(item.getGbos_relation_code() != null && !item.getGbos_relation_code().equals("")){
			  holder.tvt_vehicle_statu.setVisibility(View.VISIBLE);
			  holder.btn_monitor.setVisibility(View.VISIBLE);
			  holder.btn_history.setVisibility(View.VISIBLE);
			}else{
			  holder.tvt_vehicle_statu.setVisibility(View.GONE);
			  holder.btn_monitor.setVisibility(View.GONE);
			  holder.btn_history.setVisibility(View.GONE);
			}
						
			// The listeners are set again on every bind because a recycled view may have shown
			// another vehicle; the final item captured here is the row's current vehicle.
			holder.btn_monitor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				  Intent intent = new Intent(mActivity, VehicleMonitoringMapActivity.class);
					Bundle b = new Bundle();
					// The same car_ids key as the toolbar button, with a one-element array, opens
					// the map for this vehicle alone.
					b.putStringArray("car_ids", new String[]{item.getGbos_relation_code()});
					intent.putExtras(b);
					
					startActivity(intent);
				}
			});
											
			holder.btn_history.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, VehicleMonitoringTraceActivity.class);
					Bundle b = new Bundle();
					// The trace screen takes a single code under car_id rather than an array.
					b.putString("car_id", item.getGbos_relation_code());
					intent.putExtras(b);
					startActivity(intent);
				}
			});			
			
			return convertView;
		}

		private class Holder {

			TextView tv_vehicle_number;
			ImageView tvt_vehicle_statu;
			TextView btn_monitor;
			TextView btn_history;			
			
		}
	}

}
