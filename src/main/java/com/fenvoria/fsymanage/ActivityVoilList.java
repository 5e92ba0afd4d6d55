/*
 * Shows the server's violation records for the logged-in user in a ListView. onCreate wires the
 * adapter and an empty view, then fetches. On success mList is replaced and the adapter, which
 * reads mList on every call, is told to redraw. On an expired token it logs in again with the
 * stored name and password and repeats the fetch. If that login fails, it clears the stored token,
 * name and password and returns to the login screen.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.ViolationInfo;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.GetViolationListListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.List;

/**
 * 违章列表：列出服务器上当前用户车辆的违章记录。
 */
public class ActivityVoilList extends Activity {
	private Activity mActivity;
	private TextView tv_title;
	private Button btn_bar_back;
	private ListView lv_violation;
	/**
	 * Starts empty so getCount is 0 and the empty view shows until data arrives; on success the
	 * field is reassigned, not refilled.
	 */
	private List<ViolationInfo> mList = new ArrayList<ViolationInfo>();
	private MyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voil_list);
		mActivity = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		lv_violation = (ListView) findViewById(R.id.lv_violation);
		tv_title.setText("违章查询");
		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAdapter = new MyAdapter(this);
		lv_violation.setAdapter(mAdapter);
		// The list shows this view instead of rows whenever getCount returns 0.
		lv_violation.setEmptyView(findViewById(R.id.empty_view));
		getViolationList();
	}

	private void getViolationList() {
		final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.getViolationList(new GetViolationListListener() {
			@Override
			public void onSuccess(String code, String msg, List<ViolationInfo> data) {
				pd.dismiss();
				mList = data;
				// The adapter reads the outer mList field, so it sees the newly assigned list
				// after this notification.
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
				// Reuses the saved name and password for a silent re-login instead of sending the
				// user to the login screen.
				String login_name = VehicleManagerWebService.getLoginName();
				String login_password = VehicleManagerWebService.getPassword();
				final MyProgressDialog pd1 = new MyProgressDialog(mActivity, getResources().getString(R.string.logining));
				pd1.setCancelable(false);
				pd1.show();
				VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
					@Override
					public void onSuccess(String code, String msg) {
						pd1.dismiss();
						// After a successful re-login, the same fetch is run again with the new
						// session.
						getViolationList();
					}

					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg, mActivity);
						pd1.dismiss();
						// Clears the saved token and credentials before leaving, so this re-login
						// path won't reuse the pair that just failed.
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						Intent in = new Intent(mActivity, ActivityLogin.class);
						// FLAG_ACTIVITY_CLEAR_TOP: if ActivityLogin is already in the task, the
						// activities above it are finished and it is brought to the front.
						in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mActivity.startActivity(in);
						mActivity.finish();
					}
				});
			}
		});
	}

	private class MyAdapter extends BaseAdapter {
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
			// The row position serves as the id; the items carry no numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViolationInfo item = mList.get(position);
			Holder holder;
			// A new row view is inflated only when no recycled one is passed in; recycled rows
			// reuse the view references kept in their tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.violation_list_item, null);
				holder.tv_vehicle_no = (TextView) convertView.findViewById(R.id.tv_vehicle_no);
				holder.tv_violation_time = (TextView) convertView.findViewById(R.id.tv_violation_time);
				holder.tv_violation_address = (TextView) convertView.findViewById(R.id.tv_violation_address);
				holder.tv_violation_reason = (TextView) convertView.findViewById(R.id.tv_violation_reason);
				holder.tv_violation_fine = (TextView) convertView.findViewById(R.id.tv_violation_fine);
				holder.tv_violation_point = (TextView) convertView.findViewById(R.id.tv_violation_point);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv_vehicle_no.setText(item.getVehicle_no());
			holder.tv_violation_time.setText(item.getViolation_time());
			holder.tv_violation_address.setText(item.getViolation_address());
			holder.tv_violation_reason.setText(item.getViolation_reason());
			// A fine of 200 and 3 points display as "罚款：200元" and "扣分：3".
			holder.tv_violation_fine.setText("罚款：" + item.getViolation_fine() + "元");
			holder.tv_violation_point.setText("扣分：" + item.getViolation_point());
			return convertView;
		}

		private class Holder {
			TextView tv_vehicle_no;
			TextView tv_violation_time;
			TextView tv_violation_address;
			TextView tv_violation_reason;
			TextView tv_violation_fine;
			TextView tv_violation_point;
		}
	}
}
