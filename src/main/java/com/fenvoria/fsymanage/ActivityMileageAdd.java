/*
 * Records a mileage reading for one vehicle and sends it to the server. The spinner is filled from
 * the locally stored in-use vehicles once right away, and again after a server vehicle sync
 * succeeds or fails. On save, the reading is checked and stored locally as unsubmitted with a
 * fresh UUID, then uploaded. Only a successful reply marks it submitted and closes the screen.
 * mVehicleList and the spinner share positions, so the spinner's index picks the vehicle directly.
 * The date button's label is the formatted mCalendar date and is the value that gets saved.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.VehicleInfo;
import com.fenvoria.vehiclemanager.db.bean.Mileage;
import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.fenvoria.vehiclemanager.db.dao.MileageDao;
import com.fenvoria.vehiclemanager.db.service.VehicleService;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.BaseListener;
import com.fenvoria.vehiclemanager.webservice.GetVehicleListListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * 里程录入：选一辆在用车辆、日期和里程数，存入本地 Mileage 表并提交到服务器。
 */
public class ActivityMileageAdd extends Activity {
	private Activity mActivity;
	private TextView tv_title;
	private Button btn_bar_back;
	private Button btn_bar_save;
	private Spinner sp_vehicle;
	private Button btn_time;
	private EditText et_mileage;
	/**
	 * Same order as the spinner entries; replaced each time showVehicleList runs, so index i of
	 * the spinner is always element i here.
	 */
	private List<Vehicle> mVehicleList;
	private MileageDao mMileageDao;
	private VehicleService mVehicleService;
	/**
	 * Holds the chosen date. It starts at the current moment, and the picker changes only its
	 * year, month and day.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mileage_add);
		mActivity = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		btn_bar_save = (Button) findViewById(R.id.btn_bar_save);
		sp_vehicle = (Spinner) findViewById(R.id.sp_vehicle);
		btn_time = (Button) findViewById(R.id.btn_time);
		et_mileage = (EditText) findViewById(R.id.et_mileage);
		tv_title.setText("里程录入");

		mMileageDao = new MileageDao(this);
		mVehicleService = new VehicleService(this);
		// Local vehicles are shown before the network sync so the spinner has entries while the
		// progress dialog is up.
		showVehicleList();

		showDate();
		getVehicleList();
		btn_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePickerDialog and Calendar both use zero-based months, so the values
						// pass straight through without adjustment.
						mCalendar.set(year, monthOfYear, dayOfMonth);
						showDate();
					}
				}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
						mCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_bar_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * 在用车辆的车牌放进下拉框。
	 */
	private void showVehicleList() {
		mVehicleList = mVehicleService.getIsUsedVehicle();
		// Plates are added in list order, which keeps spinner positions aligned with mVehicleList.
		List<String> plates = new ArrayList<String>();
		for (Vehicle v : mVehicleList) {
			plates.add(v.getVehicle_no());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, plates);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_vehicle.setAdapter(adapter);
	}

	/**
	 * 先从服务器同步车辆，出错时用本地已有的车辆。
	 */
	private void getVehicleList() {
		final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.getVehicleList("", new GetVehicleListListener() {
			@Override
			public void onSuccess(String code, String msg, List<VehicleInfo> data) {
				// The server list is written to the local store first, so the showVehicleList call
				// below reads it back.
				mVehicleService.saveServerVehicleInfoList2DB(data);
				pd.dismiss();
				showVehicleList();
			}

			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				// On failure the spinner keeps whatever vehicles are already stored locally.
				showVehicleList();
			}

			@Override
			public void onTokenExpired() {
				pd.dismiss();
				// Hands Util.reLogin a runnable that repeats the whole sync.
				Util.reLogin(mActivity, new Runnable() {
					@Override
					public void run() {
						getVehicleList();
					}
				});
			}
		});
	}

	private void showDate() {
		// This label text is later stored as mileage_time, so the button doubles as the date
		// field's value.
		btn_time.setText(new SimpleDateFormat("yyyy-MM-dd").format(mCalendar.getTime()));
	}

	private void save() {
		// With no vehicles, the list lookup below would have no entry to return, so it stops
		// before reading the input.
		if (mVehicleList.isEmpty()) {
			Util.showToast(getString(R.string.inexistent_car), mActivity);
			return;
		}
		String mileage_text = et_mileage.getText().toString().trim();
		if (TextUtils.isEmpty(mileage_text)) {
			Util.showToast("请输入里程", mActivity);
			return;
		}
		Mileage mileage = new Mileage();
		try {
			// "12345" becomes 12345, while "12.5" or a number above Integer.MAX_VALUE throws and
			// shows the toast instead.
			mileage.setMileage(Integer.parseInt(mileage_text));
		} catch (NumberFormatException e) {
			Util.showToast(getString(R.string.please_enter_items), mActivity);
			return;
		}
		mileage.setMileage_id(UUID.randomUUID().toString());
		mileage.setLogin_name(VehicleManagerWebService.getLoginName());
		// The spinner's selected position indexes mVehicleList directly.
		mileage.setVehicle(mVehicleList.get(sp_vehicle.getSelectedItemPosition()));
		mileage.setMileage_time(btn_time.getText().toString());
		// Stored as unsubmitted before the upload, so the reading stays in the local table even if
		// the request fails.
		mileage.setIs_submit(false);
		mMileageDao.save(mileage);
		submitMileage(mileage);
	}

	private void submitMileage(final Mileage mileage) {
		final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.committing));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.saveMileage(mileage.getVehicle().getVehicle_id(), mileage.getMileage_time(),
				String.valueOf(mileage.getMileage()), new BaseListener() {
					@Override
					public void onSuccess(String code, String msg) {
						pd.dismiss();
						// After the server accepts the reading, the same record (same UUID) is
						// written again with the submitted flag set.
						mileage.setIs_submit(true);
						mMileageDao.saveOrUpdate(mileage);
						Util.showToast(msg, mActivity);
						finish();
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						// The screen stays open on error, and the local record remains marked
						// unsubmitted.
						Util.showToast(msg, mActivity);
					}

					@Override
					public void onTokenExpired() {
						pd.dismiss();
						Util.reLogin(mActivity, new Runnable() {
							@Override
							public void run() {
								submitMileage(mileage);
							}
						});
					}
				});
	}
}
