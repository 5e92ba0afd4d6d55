/*
 * Lets the user record a new fuel fill-up for one vehicle, or edit an existing one, then send it
 * to the web service and store it locally. onCreate reads the vehicle_id and loc_id extras; a
 * non-null loc_id selects edit mode and loads that record, and updateAppearance copies it into the
 * form. Typing a unit price or money total recalculates the amount, and the fuel type and gas
 * station come back from picker activities through onActivityResult. Photos are captured, shrunk,
 * uploaded, and their returned ids kept in mAttachmentIds, which the photo strip's adapter shares.
 * saveOil validates the form, calls the service, and on success, error or a failed re-login
 * decides how the record is kept.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.db.bean.Oil;
import com.fenvoria.vehiclemanager.db.bean.OilType;
import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.fenvoria.vehiclemanager.db.service.OilService;
import com.fenvoria.vehiclemanager.db.service.OilTypeService;
import com.fenvoria.vehiclemanager.db.service.VehicleService;
import com.fenvoria.vehiclemanager.util.BitmapUtil;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.view.HorizontalListView;
import com.fenvoria.vehiclemanager.webservice.AttachmentUploadListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.SaveOilListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class FuelRecordActivity extends Activity {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the fuel type picker,
	 * gas station picker and camera results apart by them.
	 */
	private static final int OIL_TYPE = 1;
	private static final int GAS_STATION = 2;
	private static final int CAMERA = 3;

	/**
	 * In edit mode this is the record loaded in onCreate; in new mode saveOil builds it. The save
	 * callbacks persist this object locally.
	 */
	private Oil mOil;

	/**
	 * Chooses between updating mOil and creating a new record in saveOil, updateAppearance and the
	 * save callbacks.
	 */
	private boolean mEditMode = false;
	private String mVehicleId;
	private String mLocId;
	private Vehicle mVehicle;

	private Button btn_bar_back;
	private TextView tv_vehicle_number;
	private Button btn_bar_save;

	private Button btn_time;
	private EditText et_mileage;
	private RelativeLayout rl_fuel_type;
	private TextView tv_fuel_type_value;
	private EditText et_unit_price;
	private EditText et_price;
	private EditText et_amount;
	private RelativeLayout rl_gas_station;
	private TextView tv_gas_station_value;
	private HorizontalListView hlv_photos;
	private Button btn_take_picture;
	private HorizontalListViewAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter, so uploads add to it, long-press deletes
	 * remove from it, and saveOil joins whatever it holds.
	 */
	List<String> mAttachmentIds = new ArrayList<String>();

	/**
	 * Date shown on btn_time and sent as the fuel time, in year-month-day form with month and day
	 * padded to two digits.
	 */
	private String mDate;
	private String mOilTypeName;
	private String mGasStation;
	/**
	 * Set just before the camera is launched; onActivityResult reads it to find the full-size
	 * photo the camera wrote.
	 */
	private String mImageFilePath;

	private OilService mOilService;
	private OilTypeService mOilTypeService;
	private VehicleService mVehicleService;
	private List<OilType> mOilTypeList = new ArrayList<OilType>();
	/**
	 * Month is zero-based, as Calendar and DatePickerDialog use it; onCreate overwrites all three
	 * with today's values before the picker can open.
	 */
	private int mDateYear = 2014;
	private int mDateMonthOfYear = 4;
	private int mDateDayOfMonth = 13;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuel_record);

		// Assumes the launching intent carries extras; getExtras returns null otherwise and the
		// getString calls would throw.
		Bundle b = this.getIntent().getExtras();
		mVehicleId = b.getString("vehicle_id");
		mLocId = b.getString("loc_id");
		if (mLocId == null && mLocId != "") {
			mEditMode = false;
		} else {
			mEditMode = true;
		}

		btn_bar_back = (Button) this.findViewById(R.id.btn_bar_back);
		tv_vehicle_number = (TextView) this
				.findViewById(R.id.tv_vehicle_number);
		btn_bar_save = (Button) this.findViewById(R.id.btn_bar_save);
		btn_time = (Button) this.findViewById(R.id.btn_time);
		et_mileage = (EditText) this.findViewById(R.id.et_mileage);
		rl_fuel_type = (RelativeLayout) this.findViewById(R.id.rl_fuel_type);
		tv_fuel_type_value = (TextView) this
				.findViewById(R.id.tv_fuel_type_value);
		et_unit_price = (EditText) this.findViewById(R.id.et_unit_price);
		et_price = (EditText) this.findViewById(R.id.et_price);
		et_amount = (EditText) this.findViewById(R.id.et_amount);
		rl_gas_station = (RelativeLayout) this.findViewById(R.id.rl_gas_station);
		tv_gas_station_value = (TextView) this.findViewById(R.id.tv_gas_station_value);
		hlv_photos = (HorizontalListView) this.findViewById(R.id.hlv_photos);
		btn_take_picture = (Button) this.findViewById(R.id.btn_take_picture);
		// Both price watchers recompute the amount after every edit, including text set from code
		// in updateAppearance.
		et_unit_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				computeAmount();
			}

		});

		et_price.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				computeAmount();
			}

		});
		mOilService = new OilService(this);
		mOilTypeService = new OilTypeService(this);
		mVehicleService = new VehicleService(this);

		mOilTypeList = mOilTypeService.getOilTypeList();
		// 返回
		btn_bar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FuelRecordActivity.this.finish();
			}
		});

		// 保存
		btn_bar_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveOil();
			}
		});

		// 加油站
		rl_gas_station.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FuelRecordActivity.this,
						GasStationActivity.class);
				startActivityForResult(intent, GAS_STATION);
			}
		});

		rl_fuel_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FuelRecordActivity.this,
						FuelTypeActivity.class);
				startActivityForResult(intent, OIL_TYPE);
			}
		});

		btn_take_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The capture only starts when external storage is mounted; otherwise the tap does
				// nothing.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 指定开启系统相机的Action
					DateFormat df = new DateFormat();
					String name = df.format("yyyyMMdd_hhmmssSSS",
							Calendar.getInstance(Locale.CHINA))
							+ ".jpg";
					// Builds a timestamped file name and asks the service for its storage path;
					// the camera writes the full photo to that file through EXTRA_OUTPUT.
					mImageFilePath = VehicleManagerWebService.getAttachmentPath(
							name, FuelRecordActivity.this);
					File out = new File(mImageFilePath);
					Uri uri = Uri.fromFile(out);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, CAMERA); // 拍照完保存图片并调用onActivityResult，
				}
			}
		});

		btn_time.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Calendar.getInstance();
				Dialog dialog = new DatePickerDialog(FuelRecordActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// DatePickerDialog reports a zero-based month, so one is added
								// before formatting. For example, month index 8 becomes "09" and
								// day 7 becomes "07".
								mDateYear = year;
								mDateMonthOfYear = monthOfYear;
								mDateDayOfMonth = dayOfMonth;
								mDate = mDateYear
										+ "-"
										+ ((mDateMonthOfYear + 1) < 10 ? "0"
												+ (mDateMonthOfYear + 1)
												: (mDateMonthOfYear + 1))
										+ "-"
										+ (mDateDayOfMonth < 10 ? "0"
												+ mDateDayOfMonth
												: mDateDayOfMonth);
								btn_time.setText(mDate);
							}
						}, mDateYear, mDateMonthOfYear, mDateDayOfMonth);
				dialog.show();
			}
		});

		// The adapter gets mAttachmentIds itself rather than a copy, which keeps the strip and the
		// saved id list in step.
		mAdapter = new HorizontalListViewAdapter(getApplicationContext(),
				mAttachmentIds);
		hlv_photos.setAdapter(mAdapter);

		
		// updateAppearance reads the vehicle number from this, so the lookup must succeed before
		// it runs.
		mVehicle = mVehicleService.getVehicleById(mVehicleId);
		if (mEditMode) {
			mOil = mOilService.getOilById(mLocId);
		}

		// Defaults the fuel date to today; in edit mode updateAppearance then replaces it with the
		// stored date.
		Calendar c = Calendar.getInstance();
		mDateYear = c.get(Calendar.YEAR);
		mDateMonthOfYear = c.get(Calendar.MONTH);
		mDateDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		mDate = mDateYear
				+ "-"
				+ ((mDateMonthOfYear + 1) < 10 ? "0"
						+ (mDateMonthOfYear + 1) : (mDateMonthOfYear + 1))
				+ "-"
				+ (mDateDayOfMonth < 10 ? "0" + mDateDayOfMonth
						: mDateDayOfMonth);
		btn_time.setText(mDate);
		updateAppearance();
	}

	/**
	 * Reads the form, checks required fields, fills mOil, and posts the values to the web service
	 * under a non-cancelable progress dialog. Local storage happens only in the service callbacks,
	 * so nothing is written if validation or number parsing fails.
	 */
	private void saveOil() {
		String vehicle_id = mVehicleId;
		String oil_time = mDate;
		String oil_mileage = et_mileage.getText().toString();
		// A blank mileage is saved as 0 rather than rejected.
		if (TextUtils.isEmpty(oil_mileage)) {
			oil_mileage = "0";
		}
		String oil_type_name = tv_fuel_type_value.getText().toString();
		String oil_price = et_unit_price.getText().toString();
		// Unit price, money and amount are checked in that order, and the first empty one stops
		// the save with its own message.
		if (TextUtils.isEmpty(oil_price)) {
			Util.showToast(
					getResources().getString(R.string.please_enter_unit_price),
					FuelRecordActivity.this);
			return;
		}
		String oil_money = et_price.getText().toString();
		if (TextUtils.isEmpty(oil_money)) {
			Util.showToast(
					getResources().getString(R.string.please_enter_money),
					FuelRecordActivity.this);
			return;
		}
		String oil_number = et_amount.getText().toString();
		if (TextUtils.isEmpty(oil_number)) {
			Util.showToast(
					getResources().getString(
							R.string.please_enter_price_and_money),
					FuelRecordActivity.this);
			return;
		}
		String station_name = tv_gas_station_value.getText().toString();
		// Joins the ids with commas and then drops the trailing one. For example, ids a and b give
		// "a,b," and then "a,b"; an empty list stays "".
		String attachment_key_list = "";
		for (String id : mAttachmentIds) {
			attachment_key_list = attachment_key_list + id + ",";
		}
		if(attachment_key_list.length() > 0) {
			attachment_key_list = attachment_key_list.substring(0, attachment_key_list.length() - 1);  //去掉最后的,
		}
		
		// Editing updates the loaded record in place, keeping its loc_id, oil_id and vehicle.
		if (mEditMode) {
			try {
				mOil.setOil_time(oil_time);
				mOil.setOil_mileage(Integer.parseInt(oil_mileage));
				mOil.setOil_type_name(oil_type_name);
				mOil.setOil_price(Double.parseDouble(oil_price));
				mOil.setOil_money(Double.parseDouble(oil_money));
				mOil.setOil_number(Double.parseDouble(oil_number));
				mOil.setStation_name(station_name);
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String dateString = sdf.format(date);
				mOil.setUpdate_time(dateString);
				mOil.setIs_submit(true);
				mOil.setData_type(1000);
			} catch(NumberFormatException e) {
				Util.showToast(getResources().getString(R.string.please_enter_items),  
						FuelRecordActivity.this);
				return;
			}
		} else {
			// A new record gets a random UUID as its local id, oil_id 0, and an average
			// consumption of 0.0.
			mOil = new Oil();
			mOil.setLoc_id(UUID.randomUUID().toString());
			mOil.setOil_id(0);
			mOil.setVehicle(mVehicleService.getVehicleById(vehicle_id));
			mOil.setOil_avg_number(0.0);
			
			// Any field that is not a valid number ends the save here with a toast, before the
			// progress dialog or network call.
			try {
				mOil.setOil_time(oil_time);
				mOil.setOil_mileage(Integer.parseInt(oil_mileage));
				mOil.setOil_type_name(oil_type_name);
				mOil.setOil_price(Double.parseDouble(oil_price));
				mOil.setOil_money(Double.parseDouble(oil_money));
				mOil.setOil_number(Double.parseDouble(oil_number));
				mOil.setStation_name(station_name);
				SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String dateString = sdf.format(date);
				mOil.setUpdate_time(dateString);
				mOil.setIs_submit(true);
				mOil.setData_type(1000);
				} catch (NumberFormatException e) {
						Util.showToast(
								getResources().getString(
										R.string.please_enter_items),
								FuelRecordActivity.this);
						return;
				}
		}
		mOil.setAttachment_ids(attachment_key_list);
		final MyProgressDialog pd = new MyProgressDialog(this, getResources()
				.getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		// The service receives the raw form strings, not mOil's parsed values, plus mOil's oil_id,
		// which is 0 for a new record.
		VehicleManagerWebService.saveOil(vehicle_id, mOil.getOil_id(),
				oil_time, oil_mileage, oil_type_name, oil_price, oil_money,
				oil_number, station_name, attachment_key_list,
				new SaveOilListener() {
					@Override
					public void onSuccess(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, FuelRecordActivity.this);
						if (mEditMode) {
							mOilService.updateOil(mOil);
						} else {
							mOilService.saveOil(mOil);
						}
						FuelRecordActivity.this.finish();
					}

					@Override
					public void onError(String code, String msg) {
						// On failure the record is still saved locally, only with is_submit false
						// and a different data type: 1002 when editing, 1001 when new.
						pd.dismiss();
						// 保存失败时标记为未提交，并按编辑或新建设置数据类型后保存到本地
						Util.showToast(msg, FuelRecordActivity.this);
						mOil.setIs_submit(false);
						if (mEditMode) {
							mOil.setData_type(1002);
							mOilService.updateOil(mOil);
						} else {
							mOil.setData_type(1001);
							mOilService.saveOil(mOil);
						}
						FuelRecordActivity.this.finish();
					}

					@Override
					public void onTokenExpired() {
						pd.dismiss();
						String login_name = VehicleManagerWebService.getLoginName();
						String login_password = VehicleManagerWebService
								.getPassword();
						final MyProgressDialog pd1 = new MyProgressDialog(
								FuelRecordActivity.this, FuelRecordActivity.this.getResources()
										.getString(R.string.logining));
						pd1.setCancelable(false);
						pd1.show();
						VehicleManagerWebService.login(login_name,
								login_password, new LoginListener() {
									@Override
									public void onSuccess(String code,
											String msg) {
										Util.showToast(getString(R.string.login_success),
												FuelRecordActivity.this);
										pd1.dismiss();
										// The retry re-reads the form from scratch, so in new mode
										// it builds another Oil with a fresh UUID.
										saveOil();
									}

									@Override
									public void onError(String code, String msg) {
										Util.showToast(msg,
												FuelRecordActivity.this);
										pd1.dismiss();
										// If re-login fails, the stored token and credentials are
										// cleared and the main tab screen is opened with a
										// token_expired flag. This activity is left running.
										VehicleManagerWebService.saveToken("");
										VehicleManagerWebService
												.saveLoginName("");
										VehicleManagerWebService
												.savePassword("");
										Intent i = new Intent(
												FuelRecordActivity.this,
												MainTabActivity.class);
										Bundle bundle = new Bundle();
										bundle.putBoolean("token_expired", true);
										i.putExtras(bundle);
										// NEW_TASK with CLEAR_TOP makes MainTabActivity come to
										// the front and removes any activities above an existing
										// instance of it.
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										FuelRecordActivity.this.startActivity(i);
									}
								});
					}
				});
	}

	/**
	 * Sets the amount to money divided by unit price, rounded to at most two decimals. For
	 * example, 100 and 7.5 give 13.333… and then "13.33". A unit price of 0 throws nothing: the
	 * double division gives an infinite value, which is formatted into the field.
	 */
	private void computeAmount() {
		String unitPrice = et_unit_price.getText().toString();
		String price = et_price.getText().toString();
		// This runs only when both fields hold text; otherwise, or when either is not a number
		// (a lone "." say), the amount field keeps its last value.
		if (!TextUtils.isEmpty(unitPrice) && !TextUtils.isEmpty(price)) {
			DecimalFormat df = new DecimalFormat("#.##");
			try {
				et_amount.setText(df.format(Double
						.parseDouble(price) / Double.parseDouble(unitPrice)));
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Always shows the vehicle number. In edit mode it also copies every stored field of mOil into
	 * the form and rebuilds the attachment id list.
	 */
	private void updateAppearance() {
		tv_vehicle_number.setText(mVehicle.getVehicle_no());
		if (mEditMode) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// parse(String) reads only as much of the text as the pattern needs, so a stored
				// time with a trailing clock part still parses. On failure the date stays at
				// today's value.
				Date date = format.parse(mOil.getOil_time());
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				mDateYear = c.get(Calendar.YEAR);
				mDateMonthOfYear = c.get(Calendar.MONTH);
				mDateDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
				mDate = mDateYear
						+ "-"
						+ ((mDateMonthOfYear + 1) < 10 ? "0"
								+ (mDateMonthOfYear + 1)
								: (mDateMonthOfYear + 1))
						+ "-"
						+ (mDateDayOfMonth < 10 ? "0" + mDateDayOfMonth
								: mDateDayOfMonth);
				btn_time.setText(mDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The price fields are set before the amount because their watchers recompute it;
			// setting the amount last keeps the stored value instead of the computed one.
			et_mileage.setText(String.valueOf(mOil.getOil_mileage()));
			tv_fuel_type_value.setText(mOil.getOil_type_name());
			et_unit_price.setText(String.valueOf(mOil.getOil_price()));
			et_price.setText(String.valueOf(mOil.getOil_money()));
			et_amount.setText(String.valueOf(mOil.getOil_number()));
			tv_gas_station_value.setText(mOil.getStation_name());
			mAttachmentIds.clear();
			// Splitting "" gives one empty piece, so the empty check keeps a record with no
			// attachments from getting a blank id.
			for(String id : Arrays.asList(mOil.getAttachment_ids().split(","))) {
				if (!TextUtils.isEmpty(id)) {
					mAttachmentIds.add(id);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles the three request codes only when the result is RESULT_OK; a canceled picker or
	 * camera leaves the form unchanged.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OIL_TYPE && resultCode == RESULT_OK) {
			// Expects the picker to return its choice under the oil_type_name extra; the gas
			// station picker uses gas_station.
			mOilTypeName = data.getExtras().getString("oil_type_name");
			tv_fuel_type_value.setText(mOilTypeName);
		} else if (requestCode == GAS_STATION && resultCode == RESULT_OK) {
			mGasStation = data.getExtras().getString("gas_station");
			tv_gas_station_value.setText(mGasStation);
		} else if (requestCode == CAMERA && resultCode == RESULT_OK) {
			/* 取得相片 */
			DateFormat df = new DateFormat();
			String name = df.format("yyyyMMdd_hhmmssSSS",
					Calendar.getInstance(Locale.CHINA))
					+ "_small.jpg";
			BitmapUtil.getPath(this);
			String smallImageFilePath = VehicleManagerWebService.getAttachmentPath(
					name, FuelRecordActivity.this);
			// 压缩图片，保存为小图
			BitmapUtil.getSmallBitmap(mImageFilePath, smallImageFilePath);
			HashMap<String, String> attachments = new HashMap<String, String>();
			attachments.put(name, smallImageFilePath);// 发送小图

			/* 发送到服务器，获取id 存入List，准备提交 。同时本地保存 */
			VehicleManagerWebService.UploadAttachment(attachments,
					new AttachmentUploadListener() {
						@Override
						public void onSuccess(String code, String msg, String id) {
							final AttachmentIdPath attachment = new AttachmentIdPath();
							attachment.setId(id);
								File file = new File(smallImageFilePath);
								// 将上传小图成功返回的id作为本地图片的名称
								File newFile = new File(VehicleManagerWebService
										.getAttachmentPath(id,
												FuelRecordActivity.this));
								// A directory at the target path is removed first. The small file
								// is renamed only when nothing blocks the target, so an existing
								// file with that id is kept.
								if (newFile.isDirectory()) {
									newFile.delete();
								}
								if (!newFile.exists() || newFile.isDirectory()) {
									file.renameTo(newFile);
								}

								attachment.setPath(VehicleManagerWebService
										.getAttachmentPath(id,
												FuelRecordActivity.this));

								// Adding to the shared list and notifying shows the new thumbnail
								// and includes the id in the next save.
								mAttachmentIds.add(id);
								mAdapter.notifyDataSetChanged();
						}
						@Override
						public void onError(String code, String msg) {
							Util.showToast(msg, FuelRecordActivity.this);
						}
					});
		}
	}

	/**
	 * Shows one thumbnail per attachment id, loading each image from the path the service builds
	 * for that id. Tapping a thumbnail opens it full screen, and a long press offers to delete it.
	 */
	public class HorizontalListViewAdapter extends BaseAdapter {
		Bitmap iconBitmap;
		private Context mContext;
		private int selectIndex = -1;
		private LayoutInflater mInflater;
		private List<String> ids;

		/**
		 * Keeps the caller's list reference, so the count and items follow later changes once
		 * notifyDataSetChanged is called.
		 */
		public HorizontalListViewAdapter(Context c, List<String> ids) {
			mContext = c;
			this.ids = ids;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return ids.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; callers needing the id read ids directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 自定义视图
			final int index = position;
			ViewHolder holder = null;
			// Reuses the recycled row and its cached ImageView when one is given, inflating a new
			// row only when none is.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.horizontal_list_item, null);
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Decodes the stored image on every bind and crops it to a 150 by 150 thumbnail.
			iconBitmap = getPropThumnail(VehicleManagerWebService
					.getAttachmentPath(ids.get(position),
							FuelRecordActivity.this));
			holder.iv_photo.setImageBitmap(iconBitmap);
			holder.iv_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ImageViewerActivity.class);
					Bundle b = new Bundle();
					b.putString("image_path", VehicleManagerWebService
							.getAttachmentPath(ids.get(index),
									FuelRecordActivity.this));
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			// The position is captured when the row is bound; confirming deletes that entry from
			// the shared id list, so the next save leaves it out.
			holder.iv_photo.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View v) {
		            // 创建删除对话框
		            AlertDialog deleteDialog = new AlertDialog.Builder(FuelRecordActivity.this).create();
		            // 设置对话框标题
		            deleteDialog.setTitle(getResources().getString(R.string.string_detele));
		            // 设置对话框消息
		            deleteDialog.setMessage(getResources().getString(R.string.string_whether_detele));
		            // 添加选择按钮并注册监听
		            deleteDialog.setButton(getResources().getString(R.string.string_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ids.remove(index);
							mAdapter.notifyDataSetChanged();
						}
		            });
		            deleteDialog.setButton2(getResources().getString(R.string.string_cancel), (DialogInterface.OnClickListener) null);
		            // 显示对话框
		            deleteDialog.show();
		            return true;
				}
			});
			return convertView;
		}

		/**
		 * Decodes the full image at its stored size, then extractThumbnail scales and center-crops
		 * it to fill w by h.
		 */
		private Bitmap getPropThumnail(String path) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			Bitmap b = BitmapFactory.decodeFile(path, opt);
			int w = 150;
			int h = 150;
			return ThumbnailUtils.extractThumbnail(b, w, h);
		}

		public void setSelectIndex(int i) {
			selectIndex = i;
		}

		private class ViewHolder {
			private ImageView iv_photo;
		}
	}

	/**
	 * Pairs an uploaded attachment's server id with the local path its image was renamed to;
	 * filled in the upload success callback.
	 */
	public class AttachmentIdPath {
		String id;
		String path;// 可用于存放本地图片路径

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}
}
