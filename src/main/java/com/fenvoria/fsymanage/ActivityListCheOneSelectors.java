/*
 * Lists the vehicles available between the start and end times given in the launching intent, lets
 * the user choose one, and returns its id, number, seat and type as string extras. The chosen
 * vehicle is kept in four string fields: row clicks set them, and the confirm button reads them.
 * Data flows from getVehicleListNew through showVehicles into mList, which the adapter reads. An
 * expired token triggers a fresh login and a retry; if that login fails, the saved credentials are
 * cleared and ActivityLogin opens.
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
import com.fenvoria.vehiclemanager.bean.VehicleInfo;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.GetVehicleListListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆选择
 */
public class ActivityListCheOneSelectors extends Activity {
	private Activity mActivity;
	private ImageView img_back;
	private TextView btn_sure;
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Fields of the chosen vehicle: they are null before any click and empty strings after a
	 * deselect, and confirm treats both cases as no selection.
	 */
	private String vehicle_id,vehicle_no,vehicle_seat,vehicle_type;
    private List<VehicleInfo> mList = new ArrayList<VehicleInfo>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_che_one);
		init();
	}
	/**
	 * findView assigns mListView before setAdapter uses it, and the adapter exists before the
	 * fetch callback notifies it.
	 */
	private void init(){
		mActivity = this;
		findView();
		setAdapter();
		getVehicleListNew();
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
				// The vehicle id alone decides whether a selection exists; the other three extras
				// are sent as they stand.
				if(vehicle_id != null && !"".equals(vehicle_id)){
					Intent intent = getIntent();
					intent.putExtra("vehicle_id",vehicle_id);
					intent.putExtra("vehicle_no",vehicle_no);
					intent.putExtra("vehicle_seat",vehicle_seat);
					intent.putExtra("vehicle_type",vehicle_type);
					mActivity.setResult(RESULT_OK, intent);
					mActivity.finish();
				}else{
					Util.showToast("\u8bf7\u5148\u9009\u62e9\u8f66\u8f86",mActivity);
				}
			}
		});
	}

	/**
	 * 获取可用车辆列表
     */
	private void getVehicleListNew(){
		final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		//获取传递的参数
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras with start_time and end_time.
		String start_time = bundle.getString("start_time");
		String end_time = bundle.getString("end_time");
		VehicleManagerWebService.getCanUseVehicleList(start_time, end_time, new GetVehicleListListener() {
			@Override
			public void onSuccess(String code, String msg, List<VehicleInfo> data) {
				System.out.println("------data--------"+data.size());
				pd.dismiss();
				showVehicles(data);
			}

			@Override
			public void onError(String code, String msg) {
				// On error the dialog is only dismissed, with no toast, and the list keeps
				// whatever it showed before.
				pd.dismiss();
			}

			@Override
			public void onTokenExpired() {
				// Logs in again with the stored name and password, then calls getVehicleListNew
				// again, which shows a new dialog.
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
						getVehicleListNew();
					}

					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg,mActivity);
						pd1.dismiss();
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						Intent in = new Intent(mActivity, ActivityLogin.class);
						// CLEAR_TOP means that if a login activity is already in the task, the
						// activities above it are closed instead of a second copy being stacked.
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mActivity.startActivity(in);
						mActivity.finish();
					}
				});

			}
		});
	}


	/**
	 * 用获取到的车辆刷新列表
	 */
	public void showVehicles(List<VehicleInfo> data){
		// The selection fields aren't reset here, so a vehicle chosen before a refresh can still
		// be returned.
		mList = data;
		mAdapter.notifyDataSetChanged();
	}

	//list设置适配器
	private void setAdapter(){
		mAdapter = new MyAdapter(mActivity);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * listView的适配器
	 */
	private class MyAdapter extends BaseAdapter{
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
			return position;
		}
		private class Holder{
			TextView call_name, call_number;
			VehicleInfo bean;
			ImageView img_call;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				holder = new Holder();
				convertView = inflater.inflate(R.layout.che_list_item, null);
				holder.img_call = (ImageView) convertView.findViewById(R.id.img_select);
				holder.call_name = (TextView)convertView.findViewById(R.id.call_name);
				holder.call_number = (TextView)convertView.findViewById(R.id.call_phone);
				convertView.setTag(holder);
			}else {
				holder = (Holder)convertView.getTag();
			}
			holder.bean = mList.get(position);
			// Only the vehicle number is bound; call_number is never set by this adapter.
			holder.call_name.setText(holder.bean.getVehicle_no());
			if (holder.bean.getType() == 0) {
				holder.img_call.setVisibility(View.GONE);
			} else if (holder.bean.getType() == 1) {
				holder.img_call.setVisibility(View.VISIBLE);
			}
			// All rows share one listener, which reads the row's vehicle from the Holder in the
			// tag.
			convertView.setOnClickListener(mClick);
			return convertView;
		}

		View.OnClickListener mClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Holder holder = (Holder)view.getTag();
				// Selecting a row unselects every vehicle and resets the rows currently attached to
				// the ListView, then records this vehicle as the result.
				if(holder.bean.getType() == 0){
					for(VehicleInfo info : mList) info.setType(0);
					// Visible rows are reset directly, while off-screen rows get type 0 from mList
					// when getView next binds them.
					for(int i=0; i<mListView.getChildCount(); i++){
						Holder v = (Holder)mListView.getChildAt(i).getTag();
						v.bean.setType(0);
						v.img_call.setVisibility(View.GONE);
					}
					holder.bean.setType(1);
					holder.img_call.setVisibility(View.VISIBLE);
					vehicle_id = holder.bean.getVehicle_id();
					vehicle_no = holder.bean.getVehicle_no();
					vehicle_seat = holder.bean.getVehicle_seat();
					vehicle_type = holder.bean.getVehicle_type();
				}else if(holder.bean.getType() == 1){
					// Deselecting blanks all four fields, so confirm falls back to the toast until
					// another row is chosen.
					holder.bean.setType(0);
					holder.img_call.setVisibility(View.GONE);
					vehicle_id = "";
					vehicle_no = "";
					vehicle_seat = "";
					vehicle_type = "";
				}

			}
		};
	}
}
