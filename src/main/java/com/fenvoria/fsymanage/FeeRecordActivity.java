/*
 * Creates or edits one vehicle fee record. The form holds a date, an amount, a fee type taken from
 * a server dictionary, a station, a remark and photo attachments. The record is sent to the web
 * service and then stored in the local database, whether or not the server accepted it. onCreate
 * reads vehicle_id and loc_id from the intent, wires the views, and loads the vehicle and, in edit
 * mode, the stored fee; updateAppearance then copies that fee into the form. Fee types arrive
 * asynchronously into mFeeTypeList, which saveFee indexes by spinner position. Each photo is taken
 * with the camera, shrunk and uploaded, and its server id goes into mAttachmentIds, the list the
 * thumbnail adapter shows and saveFee joins.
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
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.BaseDicInfo;
import com.fenvoria.vehiclemanager.db.bean.Fee;
import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.fenvoria.vehiclemanager.db.service.FeeService;
import com.fenvoria.vehiclemanager.db.service.FeeTypeService;
import com.fenvoria.vehiclemanager.db.service.VehicleService;
import com.fenvoria.vehiclemanager.util.BitmapUtil;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.view.HorizontalListView;
import com.fenvoria.vehiclemanager.webservice.AttachmentUploadListener;
import com.fenvoria.vehiclemanager.webservice.BaseListener;
import com.fenvoria.vehiclemanager.webservice.GetBaseDicListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Expects a vehicle_id extra, and an optional loc_id extra that switches it to edit mode. It
 * finishes itself after the server answers a save with either success or error.
 */
public class FeeRecordActivity extends Activity {

	private Button btn_bar_back;
	private Button btn_bar_save;
	private TextView tv_vehicle_number;
	private RelativeLayout rl_gas_station;
	private RelativeLayout rl_fuel_type;
	private Button btn_time;
	private EditText et_fee_money;
	private Spinner sp_fee_type;
	private TextView tv_gas_station_value;
	private HorizontalListView hlv_photos;
	private Button btn_take_picture;
	private EditText et_remark;
	
	private boolean mEditMode;  //是否编辑模式，否则为新建模式
	private FeeService mFeeService;
	private Vehicle mVehicle;
	private Fee mFee;
	private FeeTypeService mFeeTypeService;
	private VehicleService mVehicleService;
	private String mVehicleId;  //车辆id，用于创建新记录
	private String mLocId;  //本地记录id，编辑时需要用到
	/**
	 * Full-size photo path chosen before the camera starts. onActivityResult reads it to make the
	 * small copy, so it must hold across the camera round trip.
	 */
	private String mImageFilePath;
	private HorizontalListViewAdapter mAdapter;
	private static final int FEE_TYPE = 1;
	private static final int GAS_STATION = 2;  //加油地点的activity请求码
	private static final int CAMERA = 3;  //拍照的activity请求码
	private static final String VR_FEE_TYPE_ID = "FeeType";  //费用类型的字典表编码
	private String mGasStation;
	private String mDate;
	
	/**
	 * Server ids of uploaded photos, in display order. The adapter keeps this same list by
	 * reference, so deletions made in the adapter and additions made after an upload are both seen
	 * by saveFee.
	 */
	List<String> mAttachmentIds = new ArrayList<String>();
	
	/**
	 * One map per fee type, with keys item_code and item_name. Spinner positions index straight
	 * into this list.
	 */
	private List<Map<String, String>> mFeeTypeList = new ArrayList<Map<String, String>>();
	SimpleAdapter mFeeTypeAdapter;
	
	/**
	 * The month uses Calendar's zero-based numbering, as DatePickerDialog expects. onCreate
	 * replaces all three fields with today's date before the date button is wired to anything that
	 * reads them.
	 */
	private int mDateYear = 2014;
	private int mDateMonthOfYear = 4;
	private int mDateDayOfMonth = 13;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee_record);
		
		Bundle bundle = getIntent().getExtras();
		mVehicleId = bundle.getString("vehicle_id");
		mLocId = bundle.getString("loc_id");
		
		// A null loc_id gives new mode. Any non-null loc_id, even an empty one, gives edit mode.
		if (mLocId == null && mLocId != "")
			mEditMode = false;
		else 
			mEditMode = true;
		
		btn_bar_back = (Button)findViewById(R.id.btn_bar_back);
		tv_vehicle_number = (TextView)findViewById(R.id.tv_vehicle_number);
		btn_bar_save = (Button)findViewById(R.id.btn_bar_save);
		btn_time = (Button)findViewById(R.id.btn_time);
		rl_fuel_type = (RelativeLayout)findViewById(R.id.rl_fuel_type);
		rl_gas_station = (RelativeLayout)findViewById(R.id.rl_gas_station);
		tv_gas_station_value = (TextView)findViewById(R.id.tv_gas_station_value);
		hlv_photos = (HorizontalListView)findViewById(R.id.hlv_photos);
		btn_take_picture = (Button)findViewById(R.id.btn_take_picture);
		et_remark = (EditText)findViewById(R.id.et_remark);
		et_fee_money = (EditText)findViewById(R.id.et_fee_money);
		sp_fee_type = (Spinner)findViewById(R.id.sp_fee_type);
		
		// Fills the fee type spinner from the server dictionary. The same request is made again
		// near the end of onCreate, and that callback also selects the stored type.
		VehicleManagerWebService.getBaseDic(VR_FEE_TYPE_ID, new GetBaseDicListener() {

			@Override
			public void onTokenExpired() {
			}

			@Override
			public void onSuccess(String code, String msg,
					List<BaseDicInfo> feeTypes) {
				// Clearing first stops the list from doubling when both dictionary callbacks run.
				mFeeTypeList.clear();
				for (BaseDicInfo ft : feeTypes) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("item_code", ft.getItem_code());
					map.put("item_name", ft.getItem_name());
					mFeeTypeList.add(map);
				}
				
				mFeeTypeAdapter = new SimpleAdapter(FeeRecordActivity.this, mFeeTypeList,
						R.layout.spinner_item_simple_right, new String[]{"item_code", "item_name"},
						new int[]{R.id.tv_code, R.id.tv_name});
				sp_fee_type.setAdapter(mFeeTypeAdapter);
			}
			@Override
			public void onError(String code, String msg) {
			}
		});
		
		mFeeService = new FeeService(this);
		mFeeTypeService = new FeeTypeService(this);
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
				saveFee();
			}
		});
		
		// The adapter keeps mAttachmentIds itself, not a copy, so later changes to the list only
		// need notifyDataSetChanged.
		mAdapter = new HorizontalListViewAdapter(getApplicationContext(), mAttachmentIds);
		hlv_photos.setAdapter(mAdapter);
		
		rl_gas_station.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeeRecordActivity.this, FeeStationActivity.class);
				startActivityForResult(intent, GAS_STATION);
			}
		});
		
		btn_take_picture.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Without mounted external storage, the click does nothing.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					return;
				}

				new DateFormat();
				// A timestamped name gives each capture its own file. EXTRA_OUTPUT asks the camera
				// to write there, and the result comes back to onActivityResult under CAMERA.
				CharSequence s = DateFormat.format("yyyyMMdd_hhmmssSSS",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";
				
				mImageFilePath = VehicleManagerWebService.getAttachmentPath(s.toString(), FeeRecordActivity.this);
				File imageFile = new File(mImageFilePath);
				Uri imageFileUri = Uri.fromFile(imageFile);

				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);

				startActivityForResult(i, CAMERA);
			}		
		});
		
		btn_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Calendar.getInstance();

				// 创建日期对话框，显示当前选择的日期，用户按确定按钮时通过监听器更新日期
				Dialog dateDialog = new DatePickerDialog(FeeRecordActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								mDateYear = year;
								mDateMonthOfYear = monthOfYear;
								mDateDayOfMonth = dayOfMonth;// 改变后的日期
								// 将用户指定的日期以yyyy-MM-dd的格式显示在btn_time上
								mDate = new StringBuilder()
									.append(mDateYear).append("-")
									.append(mDateMonthOfYear + 1 < 10 ? "0" + (mDateMonthOfYear + 1) : (mDateMonthOfYear + 1)).append("-")
									.append(mDateDayOfMonth < 10 ? "0" + mDateDayOfMonth : mDateDayOfMonth).toString();
								btn_time.setText(mDate);
							}
						}, mDateYear, mDateMonthOfYear,
						mDateDayOfMonth);// 设置初始日期
				dateDialog.show();// 对话框显示出来
			}
		});
		
		// updateAppearance below dereferences mVehicle, and in edit mode mFee, so both lookups
		// must happen before it.
		mVehicle = mVehicleService.getVehicleById(mVehicleId);
		if (mEditMode) {
			mFee = mFeeService.getFeeById(mLocId);
		}
		
		// Today's date is the default. In edit mode, updateAppearance runs after this and replaces
		// it with the stored fee date.
		Calendar c = Calendar.getInstance();
		mDateYear = c.get(Calendar.YEAR);
		mDateMonthOfYear = c.get(Calendar.MONTH);
		mDateDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		mDate = new StringBuilder()
			.append(mDateYear).append("-")
			.append(mDateMonthOfYear + 1 < 10 ? "0" + (mDateMonthOfYear + 1) : (mDateMonthOfYear + 1)).append("-")
			.append(mDateDayOfMonth < 10 ? "0" + mDateDayOfMonth : mDateDayOfMonth).toString();
		btn_time.setText(mDate);
		
		updateAppearance();
		
		//费用类型列表
		VehicleManagerWebService.getBaseDic(VR_FEE_TYPE_ID, new GetBaseDicListener() {

			@Override
			public void onTokenExpired() {
			}

			@Override
			public void onSuccess(String code, String msg,
					List<BaseDicInfo> feeTypes) {
				mFeeTypeList.clear();
				for (BaseDicInfo ft : feeTypes) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("item_code", ft.getItem_code());
					map.put("item_name", ft.getItem_name());
					mFeeTypeList.add(map);
				}
				
				mFeeTypeAdapter = new SimpleAdapter(FeeRecordActivity.this, mFeeTypeList,
						R.layout.spinner_item_simple_right, new String[]{"item_code", "item_name"},
						new int[]{R.id.tv_code, R.id.tv_name});
				sp_fee_type.setAdapter(mFeeTypeAdapter);
				
				// In edit mode, the stored type is selected again now that the list exists,
				// because updateAppearance ran earlier and may have found it empty. If codes
				// repeat, the last match wins because this loop does not break.
				if (mFee != null) {
					for (int i = 0; i < mFeeTypeList.size(); i++) {
						if (mFeeTypeList.get(i).get("item_code").equals(mFee.getFee_type())) {
							sp_fee_type.setSelection(i, true);
						}
					}
				}
			}
			@Override
			public void onError(String code, String msg) {
			}
		});
	}
	
	/**
	 * Validates the form, copies it into mFee and uploads it, then writes it locally. On success
	 * it updates or inserts the record with is_submit true. On error it stores is_submit false
	 * with an error data_type. When the token has expired it logs in again and, if that works,
	 * runs this method again from the start, rereading the form.
	 */
	private void saveFee() {
		final String vehicle_id = mVehicleId;
		final String fee_time = mDate;
		final String fee_money = et_fee_money.getText().toString();
		
		if (TextUtils.isEmpty(fee_money)) {
			Util.showToast("请输入金额", this);
			return;
		}
		// So does a type list that has not arrived (nothing is selected then).
		if (sp_fee_type.getSelectedItemPosition() < 0) {
			Util.showToast(getResources().getString(R.string.please_enter_items), this);
			return;
		}
		
		// The spinner position indexes mFeeTypeList directly, which works because the adapter was
		// built from that list.
		final String fee_type = mFeeTypeList.get(sp_fee_type.getSelectedItemPosition()).get("item_code");
		final String fee_type_name = mFeeTypeList.get(sp_fee_type.getSelectedItemPosition()).get("item_name");
		final String remark = et_remark.getText().toString();
		final String station_name = tv_gas_station_value.getText().toString();
		
		// Non-empty ids are joined with a trailing comma, which is then cut off: ["a", "", "b"]
		// gives "a,b," and then "a,b". An empty list leaves "".
		String attachment_key_list = "";
		for (String id : mAttachmentIds)
			if (!id.isEmpty())
				attachment_key_list += id + ",";
		if (attachment_key_list.length() > 0)
			attachment_key_list = attachment_key_list.substring(0, attachment_key_list.length() - 1);
		
		// Edit mode changes the loaded record in place and keeps its loc_id and fee_id. If the
		// amount is not numeric, parseDouble throws after the setters above it have run. Those
		// values stay on mFee in memory, but nothing is sent or saved.
		if (mEditMode) {
			try {
				mFee.setFee_time(fee_time);
				mFee.setFee_type_string(fee_type_name);
				mFee.setFee_type(fee_type);
				mFee.setFee_money(Double.parseDouble(fee_money));
				mFee.setRemark(remark);
				mFee.setStation_address(station_name);
				
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
				Date date = new Date();
				String dateString = sdf.format(date);
				mFee.setUpdate_time(dateString);
				mFee.setIs_submit(true);
				// 1000 is the data_type set on every save attempt; the error callback replaces it
				// with 1001 or 1002.
				mFee.setData_type(1000);
			} catch (NumberFormatException e) {
				Util.showToast(getResources().getString(R.string.please_enter_items), this);
				return;
			}
		} else {
			// A new record gets a random local id and fee_id 0, and that fee_id is what goes to
			// the server for it.
			mFee = new Fee();
			mFee.setLoc_id(UUID.randomUUID().toString());
			mFee.setFee_id(0);
			mFee.setVehicle(mVehicleService.getVehicleById(vehicle_id));
			mFee.setFee_avg_number(0.0);
			
			try {
				mFee.setFee_time(fee_time);
				mFee.setFee_type_string(fee_type_name);
				mFee.setFee_type(fee_type);
				mFee.setFee_money(Double.parseDouble(fee_money));
				mFee.setRemark(remark);
				mFee.setStation_address(station_name);
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
				Date date = new Date();
				String dateString = sdf.format(date);
				mFee.setUpdate_time(dateString);
				mFee.setIs_submit(true);
				mFee.setData_type(1000);
			} catch (NumberFormatException e) {
				Util.showToast(getResources().getString(R.string.please_enter_items), this);
				return;
			}
		}
		// The attachment list is set after either branch, so both modes store the same joined
		// string.
		mFee.setAttachment_ids(attachment_key_list);

		// The dialog cannot be cancelled, so the form stays blocked while the request is in
		// flight.
		final MyProgressDialog pd = new MyProgressDialog(FeeRecordActivity.this, getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		// The amount goes to the server as the typed string, while mFee holds the parsed double.
		VehicleManagerWebService.saveFee(vehicle_id, mFee.getFee_id(), fee_time, fee_money, fee_type, remark, 
				station_name, attachment_key_list, new BaseListener() {				
				@Override
				public void onSuccess(String code, String msg) {
					pd.dismiss();
					
					Util.showToast(msg, FeeRecordActivity.this);
					//本地保存
					if (mEditMode) {
						mFeeService.updateFee(mFee);
					} else 
						mFeeService.saveFee(mFee);
					finish();
				}

				@Override
				public void onError(String code, String msg) {
					pd.dismiss();
					
					Util.showToast(msg, FeeRecordActivity.this);
					//提交失败，将提交标志置否，本地缓存
					mFee.setIs_submit(false);
					if (mEditMode) {
						mFee.setData_type(1002); //表示编辑失败
						mFeeService.updateFee(mFee);
					} else {
						mFee.setData_type(1001);   //表示新增失败
						mFeeService.saveFee(mFee);
					}
					finish();
				}
				
				@Override
				public void onTokenExpired() {
					pd.dismiss();
					// Retries with the stored credentials. The inner pd is a new login dialog; the
					// save dialog was dismissed just above.
					String login_name = VehicleManagerWebService.getLoginName();
					String login_password = VehicleManagerWebService.getPassword();
					
					final MyProgressDialog pd = new MyProgressDialog(FeeRecordActivity.this, getResources().getString(R.string.logining));
					pd.setCancelable(false);
					pd.show();
					VehicleManagerWebService.login(login_name, login_password, new LoginListener() {	
						@Override
						public void onSuccess(String code, String msg) {
							Util.showToast(getString(R.string.login_success), FeeRecordActivity.this);
							pd.dismiss();
							
							// Restarts the whole save. In new mode this builds another Fee with a
							// fresh loc_id; in edit mode it updates mFee again.
							saveFee();
						}
						
						@Override
						public void onError(String code, String msg) {
							Util.showToast(msg, FeeRecordActivity.this);
							pd.dismiss();
							
							// After a failed login, the stored token and credentials are blanked.
							// MainTabActivity is then started with token_expired set and
							// CLEAR_TOP, which removes activities above an existing instance of it
							// in the task.
							VehicleManagerWebService.saveToken("");
							VehicleManagerWebService.saveLoginName("");
							VehicleManagerWebService.savePassword("");
							
							Intent i = new Intent(FeeRecordActivity.this, MainTabActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("token_expired", true);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
						}
					});
				}
			});
	}
	
	/**
	 * Shows the vehicle number and, in edit mode, copies the stored fee into the form. It needs
	 * mVehicle, and in edit mode mFee, loaded before it runs.
	 */
	private void updateAppearance() {
		tv_vehicle_number.setText(mVehicle.getVehicle_no());
		
		if (mEditMode) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date;
			try {
				// parse reads only as far as the yyyy-MM-dd pattern needs, so a stored value with
				// a trailing time still parses. On ParseException the date set in onCreate stays.
				date = formatter.parse(mFee.getFee_time());
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				
				mDateYear = c.get(Calendar.YEAR);
				mDateMonthOfYear = c.get(Calendar.MONTH);
				mDateDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
				mDate = new StringBuilder()
					.append(mDateYear).append("-")
					.append(mDateMonthOfYear + 1 < 10 ? "0" + (mDateMonthOfYear + 1) : (mDateMonthOfYear + 1)).append("-")
					.append(mDateDayOfMonth < 10 ? "0" + mDateDayOfMonth : mDateDayOfMonth).toString();
				btn_time.setText(mDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// If the type list is still empty this loop finds nothing, and the second dictionary
			// callback in onCreate makes the selection instead.
			for (int i = 0; i < mFeeTypeList.size(); i++) {
				if (mFeeTypeList.get(i).get("item_code").equals(mFee.getFee_type())) {
					sp_fee_type.setSelection(i, true);
					break;
				}
			}
			
			// String.valueOf on a double shows 30 as "30.0" and 12.5 as "12.5".
			et_fee_money.setText(String.valueOf(mFee.getFee_money()));
			et_remark.setText(mFee.getRemark());
			tv_gas_station_value.setText(mFee.getStation_address());
			
			mAttachmentIds.clear();
			// The stored ids are comma-joined; empty pieces are skipped, so "" yields no id.
			for (String id : Arrays.asList(mFee.getAttachment_ids().split(",")))
				if (!TextUtils.isEmpty(id))
					mAttachmentIds.add(id);
			// mAdapter is replaced with an adapter over the refilled list, so later notify calls
			// reach the adapter that hlv_photos actually uses.
			mAdapter = new HorizontalListViewAdapter(getApplicationContext(), mAttachmentIds);
			hlv_photos.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// FeeStationActivity returns the chosen station under the gas_station key. The text view
		// holds it, and saveFee reads it from there.
		if (requestCode == GAS_STATION && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			mGasStation = bundle.getString("gas_station");
			tv_gas_station_value.setText(mGasStation);
		} else if (requestCode == CAMERA && resultCode == Activity.RESULT_OK) {
			// The small copy gets its own timestamped name ending in _small.jpg, in the same
			// attachment folder.
			new DateFormat();
			CharSequence s = DateFormat.format("yyyyMMdd_hhmmssSSS",
					Calendar.getInstance(Locale.CHINA)) + "_small.jpg";
			
			BitmapUtil.getPath(this);
			final String smallImageFilePath = VehicleManagerWebService.getAttachmentPath(s.toString(), FeeRecordActivity.this);
			// Writes a reduced copy of the captured photo to smallImageFilePath; only this copy is
			// uploaded.
			BitmapUtil.getSmallBitmap(mImageFilePath, smallImageFilePath);
			HashMap<String, String> attachments = new HashMap<String, String>();
			attachments.put(s.toString(), smallImageFilePath);
			// The upload map's key is the small file's name and its value is the file's path.
			VehicleManagerWebService.UploadAttachment(attachments, new AttachmentUploadListener() {			
				@Override
				public void onSuccess(String code, String msg, String id) {
					AttachmentIdPath attachment = new AttachmentIdPath();
					attachment.setId(id);
					//把图片放到指定位置
					File file = new File(smallImageFilePath);
					// The small file is moved to the path built from the server id, the same path
					// the adapter and image viewer build from an id. A directory at that path is
					// deleted first. An existing file there is left as it is.
					File newFile = new File(VehicleManagerWebService.getAttachmentPath(id, FeeRecordActivity.this));
					if (newFile.isDirectory())
						newFile.delete();
					if (!newFile.exists() || newFile.isDirectory()) {
						file.renameTo(newFile);
					}
					attachment.setPath(VehicleManagerWebService.getAttachmentPath(id, FeeRecordActivity.this));
					// The id is added after the move, so getView finds the file when it builds the
					// path from the id.
					mAttachmentIds.add(id);
					mAdapter.notifyDataSetChanged();
				}			
				@Override
				public void onError(String code, String msg) {
					Util.showToast(msg, FeeRecordActivity.this);
				}
			});
		}
	}
	
	/**
	 * Pairs an uploaded attachment's server id with its local path.
	 */
	public class AttachmentIdPath {
		String id;
		String path;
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
	
	/**
	 * Shows one thumbnail per attachment id in the horizontal strip. A tap opens the full image in
	 * ImageViewerActivity, and a long press offers to remove the id. The list of ids is shared
	 * with the activity.
	 */
	public class HorizontalListViewAdapter extends BaseAdapter {
		private int selectIndex = -1;
		private Context mContext;
		private LayoutInflater mInflater;
		private List<String> ids;
		Bitmap iconBitmap;

		/**
		 * The caller's list is kept by reference, so the code changes that list and calls
		 * notifyDataSetChanged to refresh the strip.
		 */
		public HorizontalListViewAdapter(Context context, List<String> ids) {
			this.mContext = context;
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
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int index = position;
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.horizontal_list_item,
						null);
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The local file is found from the attachment id, at the path where the upload
			// callback moved the photo.
			iconBitmap = this.getPropThumnail(VehicleManagerWebService.getAttachmentPath(ids.get(position), FeeRecordActivity.this));
			holder.iv_photo.setImageBitmap(iconBitmap);
			
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ImageViewerActivity.class);
					Bundle b = new Bundle();
					b.putString("image_path", VehicleManagerWebService.getAttachmentPath(ids.get(index), FeeRecordActivity.this));
					intent.putExtras(b);
					startActivity(intent);
				}
			});
			
			// A long press asks for confirmation, then removes the id at this position from the
			// shared list, which also drops it from what saveFee will send. Only the id is removed
			// here.
			holder.iv_photo.setOnLongClickListener(new View.OnLongClickListener() {			
				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(FeeRecordActivity.this)
						.setTitle(getResources().getString(R.string.string_detele))
						.setMessage(getResources().getString(R.string.string_whether_detele))
						.setPositiveButton(getResources().getString(R.string.string_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										ids.remove(index);
										// mAdapter is the outer field, the adapter currently set
										// on hlv_photos.
										mAdapter.notifyDataSetChanged();
									}
								})
						.setNegativeButton(getResources().getString(R.string.string_cancel), null)
						.show();
					return true;
				}
			});
			return convertView;
		}

		/**
		 * Decodes the whole file at full size, then ThumbnailUtils scales and centre-crops it to
		 * 150 by 150.
		 */
		private Bitmap getPropThumnail(String path) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			Bitmap b = BitmapFactory.decodeFile(path, opt);
			final int w = 150, h = 150;
			return ThumbnailUtils.extractThumbnail(b, w, h);
		}

		public void setSelectIndex(int i) {
			selectIndex = i;
		}

		/**
		 * Keeps the row's ImageView in the view tag, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			private ImageView iv_photo;
		}
	}
}
