/*
 * Adds a vehicle from four text fields. Save requires only a non-empty plate number; the other
 * fields are trimmed and sent even when empty. Once the server accepts the vehicle, the vehicle
 * list is fetched again and stored locally. The activity then finishes with RESULT_OK whether that
 * sync succeeded or failed. An expired token at either step goes through Util.reLogin with a
 * runnable that repeats that step.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.VehicleInfo;
import com.fenvoria.vehiclemanager.db.service.VehicleService;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.BaseListener;
import com.fenvoria.vehiclemanager.webservice.GetVehicleListListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.List;

/**
 * 添加车辆：车牌号、座位数、车型、GPS编号提交到服务器，成功后同步本地车辆并返回。
 */
public class AddOrEditVehicleActivity extends Activity {
	private Activity mActivity;
	private TextView tv_title;
	private Button btn_bar_back;
	private Button btn_bar_save;
	private EditText et_vehicle_no;
	private EditText et_vehicle_seat;
	private EditText et_vehicle_type;
	private EditText et_gbos_relation_code;
	private VehicleService mVehicleService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_or_edit_vehicle);
		mActivity = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		btn_bar_save = (Button) findViewById(R.id.btn_bar_save);
		et_vehicle_no = (EditText) findViewById(R.id.et_vehicle_no);
		et_vehicle_seat = (EditText) findViewById(R.id.et_vehicle_seat);
		et_vehicle_type = (EditText) findViewById(R.id.et_vehicle_type);
		et_gbos_relation_code = (EditText) findViewById(R.id.et_gbos_relation_code);
		tv_title.setText("添加车辆");
		mVehicleService = new VehicleService(this);

		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_bar_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the plate is checked; because of trim(), a plate of only spaces counts as
				// empty.
				if (TextUtils.isEmpty(et_vehicle_no.getText().toString().trim())) {
					et_vehicle_no.setError(getString(R.string.error_field_required));
					et_vehicle_no.requestFocus();
					return;
				}
				saveVehicle();
			}
		});
	}

	private void saveVehicle() {
		final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.committing));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.saveVehicle("", et_vehicle_no.getText().toString().trim(),
				et_vehicle_seat.getText().toString().trim(), et_vehicle_type.getText().toString().trim(),
				et_gbos_relation_code.getText().toString().trim(), new BaseListener() {
					@Override
					public void onSuccess(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, mActivity);
						// Syncs before closing so the local vehicle table already contains the new
						// vehicle when the caller reloads.
						getVehicleList();
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, mActivity);
					}

					@Override
					public void onTokenExpired() {
						pd.dismiss();
						Util.reLogin(mActivity, new Runnable() {
							@Override
							public void run() {
								saveVehicle();
							}
						});
					}
				});
	}

	/**
	 * 同步本地车辆后返回上一界面。
	 */
	private void getVehicleList() {
		final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.getVehicleList("", new GetVehicleListListener() {
			@Override
			public void onSuccess(String code, String msg, List<VehicleInfo> data) {
				mVehicleService.saveServerVehicleInfoList2DB(data);
				pd.dismiss();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				// RESULT_OK is still returned on sync failure because the vehicle was already
				// accepted by the server.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onTokenExpired() {
				pd.dismiss();
				Util.reLogin(mActivity, new Runnable() {
					@Override
					public void run() {
						getVehicleList();
					}
				});
			}
		});
	}
}
