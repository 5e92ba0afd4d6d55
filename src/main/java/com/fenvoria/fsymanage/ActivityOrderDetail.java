/*
 * Shows one vehicle request for approval, lets the approver adjust its vehicle and driver details,
 * and posts an approve, reject or add-signer decision. onCreate reads the request id and sign flag
 * from the launching Intent, finds the views and prepares the picker listeners, then fetches the
 * detail asynchronously. When the detail arrives, the form is filled, and the flow level decides
 * whether it is read-only or editable. bindAdapter fills the three spinners, two of them from
 * server dictionaries, and three containers are filled with history rows. bindListener is called
 * last. Picker results flow back through onActivityResult into both the form and the shared
 * approveDetailResponse, which ApproveRent reads when submitting.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.BaseDicInfo;
import com.fenvoria.vehiclemanager.bean.GetApproveDetailResponse;
import com.fenvoria.vehiclemanager.bean.GetApproveDetailResponse.TitleValue;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.ApproveRentListener;
import com.fenvoria.vehiclemanager.webservice.GetApproveDetailListener;
import com.fenvoria.vehiclemanager.webservice.GetBaseDicListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityOrderDetail extends Activity {
	Button btn_ok;
	Button btn_no;
	Button btn_jump;
	Button mBtnBarBack;
	EditText et_vehicle_no;
	EditText et_vehicle_seat;
	EditText et_driver;
	EditText et_user_mobile;
	EditText et_fee;
	EditText et_rent_company_name;
	EditText et_approval_opinion;
	EditText et_send_user;
	RelativeLayout rl_apply_approve;
	RelativeLayout rl_cancel_approve;
	RelativeLayout rl_main;
	RelativeLayout top_layout;
	Spinner sp_is_own;
	Spinner sp_vehicle_type;
	Spinner sp_rent_type;
	LinearLayout rl_rent_type;
	LinearLayout rl_rent_company_name;
	LinearLayout rl_send_user;

	/**
	 * Kept as fields so the is-own spinner handler can reattach the picker behaviour after
	 * switching back from rented to owned.
	 */
	OnClickListener vehicleNoClickListener;
	OnClickListener driverClickListener;

	/**
	 * Request id sent to both getApproveDetail and ApproveRent.
	 */
	int vr_id;
	/**
	 * When true, the add-signer button is shown once the detail loads.
	 */
	boolean can_sign;
	/**
	 * Detail model returned by the server. The is-own handler and onActivityResult overwrite its
	 * vehicle and driver fields in place, and ApproveRent reads vehicle_id and person_id from it
	 * rather than from the form.
	 */
	GetApproveDetailResponse approveDetailResponse;

	/**
	 * Each entry maps "item_code" to the value sent to the server and "item_name" to the displayed
	 * label. Spinner positions index straight into these lists.
	 */
	List<Map<String, String>> mIsOwnList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> mVehicleTypeList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> mRentTypeList = new ArrayList<Map<String, String>>();

	SimpleAdapter mIsOwnAdapter;
	SimpleAdapter mVehicleTypeAdapter;
	SimpleAdapter mRentTypeAdapter;
	/**
	 * Dictionary keys passed to getBaseDic to load the vehicle-type and rent-type options.
	 */
	String VR_VEHICLE_TYPE_ID = "VehicleType";
	String VR_RENT_TYPE_ID = "RentType";

	String mDate;
	int mDateYear;
	int mDateMonthOfYear;
	int mDateDayOfMonth;
	String mGetOnAddress;
	String mStoreName;
	int mStoreId;
	String mdate;
	/**
	 * Last handled is-own position. Starting it at the position bindAdapter selects keeps the
	 * first selection callback from wiping the loaded form.
	 */
	int sp_is_ownSelectedPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		Bundle bundle = getIntent().getExtras();
		// The id arrives as a String extra and is parsed here, so a missing or non-numeric value
		// throws before any view is set up.
		vr_id = Integer.parseInt(bundle.getString("vr_id"));
		can_sign = bundle.getBoolean("can_sign");

		findView();
		init();

		VehicleManagerWebService.getApproveDetail(vr_id,
				new GetApproveDetailListener() {

					@Override
					public void onTokenExpired() {

					}

					@Override
					public void onSuccess(String code, String error_message,
							GetApproveDetailResponse response) {
						// Stored before anything else because the listeners and picker results
						// attached later all dereference this model.
						approveDetailResponse = response;

						if (approveDetailResponse.getVehicle_no() != null) {
							et_vehicle_no.setText(approveDetailResponse
									.getVehicle_no());
						}
						if (approveDetailResponse.getVehicle_seat() != null) {
							et_vehicle_seat.setText(approveDetailResponse
									.getVehicle_seat());
						}
						if (approveDetailResponse.getUser_name() != null) {
							et_driver.setText(approveDetailResponse
									.getUser_name());
						}
						if (approveDetailResponse.getUser_mobile() != null) {
							et_user_mobile.setText(approveDetailResponse
									.getUser_mobile());
						}
						if (approveDetailResponse.getRent_company_name() != null) {
							et_rent_company_name.setText(approveDetailResponse
									.getRent_company_name());
						}
						// Fee and send user are only written when non-empty. An empty send user
						// hides its whole row instead.
						if (approveDetailResponse.getFee() != null
								&& !approveDetailResponse.getFee().isEmpty()) {
							et_fee.setText(approveDetailResponse.getFee());
						}
						if (approveDetailResponse.getSend_user() != null
								&& !"".equals(approveDetailResponse
										.getSend_user())) {
							et_send_user.setText(approveDetailResponse
									.getSend_user());
						} else {
							rl_send_user.setVisibility(View.GONE);
						}

						// Level "2" shows the decision buttons over a read-only form, and level
						// "1" shows them with every field editable. Any other level shows the
						// "already handled" toast and closes the screen.
						String level = approveDetailResponse
								.getCur_flow_level();
						if (level.equals("2")) {
							btn_ok.setVisibility(View.VISIBLE);
							btn_no.setVisibility(View.VISIBLE);
							et_vehicle_no.setEnabled(false);
							et_vehicle_seat.setEnabled(false);
							et_driver.setEnabled(false);
							et_user_mobile.setEnabled(false);
							et_rent_company_name.setEnabled(false);
							et_fee.setEnabled(false);
							et_send_user.setEnabled(false);
							sp_is_own.setEnabled(false);
							sp_rent_type.setEnabled(false);
							sp_vehicle_type.setEnabled(false);

						} else if (level.equals("1")) {
							btn_ok.setVisibility(View.VISIBLE);
							btn_no.setVisibility(View.VISIBLE);
							et_vehicle_no.setEnabled(true);
							et_vehicle_seat.setEnabled(true);
							et_driver.setEnabled(true);
							et_user_mobile.setEnabled(true);
							et_rent_company_name.setEnabled(true);
							et_fee.setEnabled(true);
							et_send_user.setEnabled(true);
							sp_is_own.setEnabled(true);
							sp_rent_type.setEnabled(true);
							sp_vehicle_type.setEnabled(true);
						} else {
							Util.showToast("该信息已处理！", ActivityOrderDetail.this);
							// finish() only schedules the close, so the remaining steps of this
							// callback still run.
							finish();
						}

						if (can_sign == true) {
							btn_jump.setVisibility(View.VISIBLE);
						} else {
							btn_jump.setVisibility(View.GONE);
						}

						// Spinner selections are restored from the loaded is_own, vehicle_type_id
						// and rent_type values.
						bindAdapter(approveDetailResponse.getIs_own(),
								approveDetailResponse.getVehicle_type_id(),
								approveDetailResponse.getRent_type());

						// The header row takes id 100000. Because id still equals 100000 at the
						// check below, it gets no BELOW rule and sits at the top of rl_main. Each
						// later row is placed below the previous id; for example, row 100001 goes
						// below 100000 and row 100002 goes below 100001.
						int id = 100000;
						int last_id = id;
						LayoutInflater mInflater = LayoutInflater
								.from(ActivityOrderDetail.this);
						View itemView = mInflater.inflate(
								R.layout.rent_detail_item, null);
						itemView.setId(id);
						itemView.setBackgroundColor(Color
								.parseColor("#E0E0E0"));
						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						if (id > 100000) {
							rlp.addRule(RelativeLayout.BELOW, last_id);
						}
						itemView.setLayoutParams(rlp);
						last_id = itemView.getId();
						id++;
						TextView tv_title = (TextView) itemView
								.findViewById(R.id.tv_title);
						tv_title.setText("订单信息");
						tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						// The header title is re-laid-out as vertically centred with a left
						// margin, and its value and time texts are blanked.
						params.leftMargin = 30;
						tv_title.setLayoutParams(params);
						TextView tv_value = (TextView) itemView
								.findViewById(R.id.tv_value);
						tv_value.setText("");
						TextView tv_time = (TextView) itemView
								.findViewById(R.id.tv_time);
						tv_time.setText("");
						rl_main.addView(itemView);

						// One row per approve_detail entry, each with a fresh id and a BELOW rule
						// on the row before it, so the entries stack in list order.
						for (TitleValue tv : response.getApprove_detail()) {
							itemView = mInflater.inflate(
									R.layout.rent_detail_item, null);
							itemView.setId(id++);
							rlp = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							rlp.addRule(RelativeLayout.BELOW, last_id);
							itemView.setLayoutParams(rlp);
							last_id = itemView.getId();
							tv_title = (TextView) itemView
									.findViewById(R.id.tv_title);
							tv_title.setText(tv.getTitle());
							tv_title.setTextColor(Color.parseColor("#E8B25C"));
							tv_value = (TextView) itemView
									.findViewById(R.id.tv_value);
							tv_value.setText(tv.getValue());
							tv_time = (TextView) itemView
									.findViewById(R.id.tv_time);
							tv_time.setText(tv.getTime());
							rl_main.addView(itemView);
						}

						// The approval section restarts its ids at 100000. This works because
						// RelativeLayout rules only resolve among siblings, and rl_apply_approve
						// is a separate container from rl_main.
						int id1 = 100000;
						int last_id1 = id1;
						LayoutInflater mInflater1 = LayoutInflater
								.from(ActivityOrderDetail.this);
						View itemView1 = mInflater1.inflate(
								R.layout.rent_detail_item, null);
						itemView1.setId(id1);
						itemView1.setBackgroundColor(Color
								.parseColor("#E0E0E0"));
						RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						if (id1 > 100000) {
							rlp1.addRule(RelativeLayout.BELOW, last_id1);
						}
						itemView1.setLayoutParams(rlp1);
						last_id1 = itemView1.getId();
						id1++;
						TextView tv_title1 = (TextView) itemView1
								.findViewById(R.id.tv_title);
						tv_title1.setText("审批信息");
						tv_title1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params1.addRule(RelativeLayout.CENTER_VERTICAL);
						params1.leftMargin = 30;
						tv_title1.setLayoutParams(params1);
						TextView tv_value1 = (TextView) itemView1
								.findViewById(R.id.tv_value);
						tv_value1.setText("");
						TextView tv_time1 = (TextView) itemView1
								.findViewById(R.id.tv_time);
						tv_time1.setText("");
						rl_apply_approve.addView(itemView1);

						// The loop reuses the first section's inflater and row variables, but the
						// ids and anchors come from id1 and last_id1.
						for (TitleValue tv : response.getApply_approve()) {
							itemView = mInflater.inflate(
									R.layout.rent_detail_item, null);
							itemView.setId(id1++);
							rlp = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							rlp.addRule(RelativeLayout.BELOW, last_id1);
							itemView.setLayoutParams(rlp);
							last_id1 = itemView.getId();
							tv_title = (TextView) itemView
									.findViewById(R.id.tv_title);
							tv_title.setText(tv.getTitle());
							tv_title.setTextColor(Color.parseColor("#E8B25C"));
							tv_value = (TextView) itemView
									.findViewById(R.id.tv_value);
							tv_value.setText(tv.getValue());
							tv_time = (TextView) itemView
									.findViewById(R.id.tv_time);
							tv_time.setText(tv.getTime());
							rl_apply_approve.addView(itemView);
						}
						// The cancel-approval section follows the same pattern in its own
						// container, again with ids from 100000.
						int id2 = 100000;
						int last_id2 = id2;
						LayoutInflater mInflater2 = LayoutInflater
								.from(ActivityOrderDetail.this);
						View itemView2 = mInflater2.inflate(
								R.layout.rent_detail_item, null);
						itemView2.setId(id2);
						itemView2.setBackgroundColor(Color
								.parseColor("#E0E0E0"));
						RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						if (id2 > 100000) {
							rlp2.addRule(RelativeLayout.BELOW, last_id2);
						}
						itemView2.setLayoutParams(rlp2);
						last_id2 = itemView2.getId();
						id2++;
						TextView tv_title2 = (TextView) itemView2
								.findViewById(R.id.tv_title);
						tv_title2.setText("取消审批信息");
						tv_title2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params2.addRule(RelativeLayout.CENTER_VERTICAL);
						params2.leftMargin = 30;
						tv_title2.setLayoutParams(params2);
						TextView tv_value2 = (TextView) itemView2
								.findViewById(R.id.tv_value);
						tv_value2.setText("");
						TextView tv_time2 = (TextView) itemView2
								.findViewById(R.id.tv_time);
						tv_time2.setText("");
						rl_cancel_approve.addView(itemView2);

						for (TitleValue tv : response.getCancel_approve()) {
							itemView2 = mInflater2.inflate(
									R.layout.rent_detail_item, null);
							itemView2.setId(id2++);
							rlp2 = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							rlp2.addRule(RelativeLayout.BELOW, last_id2);
							itemView2.setLayoutParams(rlp2);
							last_id2 = itemView2.getId();
							tv_title2 = (TextView) itemView2
									.findViewById(R.id.tv_title);
							tv_title2.setText(tv.getTitle());
							tv_title2.setTextColor(Color.parseColor("#E8B25C"));
							tv_value2 = (TextView) itemView2
									.findViewById(R.id.tv_value);
							tv_value2.setText(tv.getValue());
							tv_time2 = (TextView) itemView2
									.findViewById(R.id.tv_time);
							tv_time2.setText(tv.getTime());
							rl_cancel_approve.addView(itemView2);
						}
						// A section whose list is empty is hidden completely, header included,
						// although its header row was already added.
						if (response.getApply_approve().size() == 0) {
							rl_apply_approve.setVisibility(View.GONE);
						}
						if (response.getCancel_approve().size() == 0) {
							rl_cancel_approve.setVisibility(View.GONE);
						}

						// Listeners, including the back button, are attached only here, after
						// approveDetailResponse is set, because the click and selection handlers
						// read or write it. If getApproveDetail fails, the message is shown and
						// the screen closes.
						bindListener();
					}

					@Override
					public void onError(String code, String msg) {
						Util.showToast(msg, ActivityOrderDetail.this);
						finish();
					}
				});

	}

	/**
	 * Binds every view field from activity_order_detail. It must run before init or any callback
	 * touches these fields.
	 */
	private void findView() {
		mBtnBarBack = (Button) findViewById(R.id.btn_bar_back);
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		rl_apply_approve = (RelativeLayout) findViewById(R.id.rl_apply_approve);
		rl_cancel_approve = (RelativeLayout) findViewById(R.id.rl_cancel_approve);
		top_layout = (RelativeLayout) findViewById(R.id.top_layout);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_no = (Button) findViewById(R.id.btn_no);
		btn_jump = (Button) findViewById(R.id.btn_jump);
		sp_is_own = (Spinner) findViewById(R.id.sp_is_own);
		et_vehicle_no = (EditText) findViewById(R.id.et_vehicle_no);
		sp_vehicle_type = (Spinner) findViewById(R.id.sp_vehicle_type);
		et_vehicle_seat = (EditText) findViewById(R.id.et_vehicle_seat);
		et_driver = (EditText) findViewById(R.id.et_driver);
		et_user_mobile = (EditText) findViewById(R.id.et_user_mobile);
		sp_rent_type = (Spinner) findViewById(R.id.sp_rent_type);
		et_rent_company_name = (EditText) findViewById(R.id.et_rent_company_name);
		et_fee = (EditText) findViewById(R.id.et_fee);
		et_send_user = (EditText) findViewById(R.id.et_send_user);
		et_approval_opinion = (EditText) findViewById(R.id.et_approval_opinion);
		rl_rent_type = (LinearLayout) findViewById(R.id.rl_rent_type);
		rl_rent_company_name = (LinearLayout) findViewById(R.id.rl_rent_company_name);
		rl_send_user = (LinearLayout) findViewById(R.id.rl_send_user);

	}

	/**
	 * Builds the two picker listeners without attaching them. bindListener attaches them later,
	 * once approveDetailResponse exists.
	 */
	private void init() {
		vehicleNoClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityOrderDetail.this,
						ActivityListCheOneSelectors.class);
				// The vehicle picker is given the request's pickup and end times. Its result comes
				// back under request code 1.
				intent.putExtra("start_time",
						approveDetailResponse.getGet_on_time());
				intent.putExtra("end_time", approveDetailResponse.getEnd_time());
				startActivityForResult(intent, 1);
			}
		};
		driverClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A driver can only be picked after a vehicle id is known, whether it came from
				// the loaded detail or from the vehicle picker. The driver picker receives that id
				// with an empty end time, and its result comes back under request code 2.
				if (approveDetailResponse.getVehicle_id() != null
						&& !"".equals(approveDetailResponse.getVehicle_id())) {
					Intent intent = new Intent(ActivityOrderDetail.this,
							ActivityLeader.class);
					intent.putExtra("vehicle_ids",
							approveDetailResponse.getVehicle_id());
					intent.putExtra("start_time",
							approveDetailResponse.getGet_on_time());
					intent.putExtra("end_time", "");
					startActivityForResult(intent, 2);
				} else {
					Util.showToast("请先选择车辆", ActivityOrderDetail.this);
				}
			}
		};

	}

	/**
	 * Attaches all click and selection handlers. It is called only from the detail success
	 * callback.
	 */
	private void bindListener() {
		et_vehicle_no.setOnClickListener(vehicleNoClickListener);

		et_driver.setOnClickListener(driverClickListener);

		mBtnBarBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sp_is_own.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				// Reacts only to a real change of position, so re-selecting the current value, or
				// the initial callback after setSelection, leaves the form alone.
				if (position != sp_is_ownSelectedPosition) {
					sp_is_ownSelectedPosition = position;
					et_vehicle_no.setText("");
					sp_vehicle_type.setSelection(0);
					et_vehicle_seat.setText("");
					et_driver.setText("");
					et_user_mobile.setText("");
					sp_rent_type.setSelection(0);
					et_rent_company_name.setText("");
					et_fee.setText("");

					// Switching ownership clears every vehicle and driver field in the model. The
					// seat and fee fields are set to "0" and is_own to "Y" in the model. The
					// submitted is_own, however, is read from the spinner in ApproveRent.
					approveDetailResponse.setVehicle_id("");
					approveDetailResponse.setVehicle_no("");
					approveDetailResponse.setVehicle_type("");
					approveDetailResponse.setVehicle_type_id("");
					approveDetailResponse.setUser_name("");
					approveDetailResponse.setUser_mobile("");
					approveDetailResponse.setPerson_id("");
					approveDetailResponse.setIs_own("Y");
					approveDetailResponse.setVehicle_seat("0");
					approveDetailResponse.setFee("0");
					approveDetailResponse.setRent_type("");
					approveDetailResponse.setRent_company_name("");

					// Position 0 is the "Y" entry. Its rent rows are hidden, and the two fields
					// become non-focusable so a tap runs the picker instead of opening the
					// keyboard.
					if (position == 0) {
						rl_rent_type.setVisibility(View.GONE);
						rl_rent_company_name.setVisibility(View.GONE);
						et_vehicle_no
								.setOnClickListener(vehicleNoClickListener);
						et_driver.setOnClickListener(driverClickListener);
						et_vehicle_no.setFocusable(false);
						et_driver.setFocusable(false);
						et_vehicle_no.setFocusableInTouchMode(false);
						et_driver.setFocusableInTouchMode(false);
					} else {
						// Position 1 is the "N" entry. Its rent rows are shown, the picker
						// listeners are replaced with no-ops, and the fields become focusable so
						// plate and driver are typed by hand.
						rl_rent_type.setVisibility(View.VISIBLE);
						rl_rent_company_name.setVisibility(View.VISIBLE);
						et_vehicle_no
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								});
						et_driver.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
						et_vehicle_no.setFocusableInTouchMode(true);
						et_driver.setFocusableInTouchMode(true);
						et_vehicle_no.setFocusable(true);
						et_driver.setFocusable(true);
					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {

			}
		});

		// The three buttons differ only in the action code posted: "1001" from btn_ok, "1002" from
		// btn_no and "1003" from btn_jump.
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ApproveRent("1001");
			}
		});
		btn_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ApproveRent("1002");
			}
		});

		btn_jump.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ApproveRent("1003");
			}
		});
	}

	/**
	 * Collects the form and posts the decision with the given action code. The spinner positions
	 * index mRentTypeList, mIsOwnList and mVehicleTypeList, so both dictionary requests must have
	 * loaded first; until then a spinner has no adapter and the decision is refused with a message.
	 */
	private void ApproveRent(final String action) {
		// The is-own list is always filled in bindAdapter, so only the two server dictionaries are
		// checked. An empty list would make the spinner positions index nothing.
		if (mRentTypeList.isEmpty() || mVehicleTypeList.isEmpty()) {
			Util.showToast(getString(R.string.data_error), ActivityOrderDetail.this);
			return;
		}
		final String vehicle_id = approveDetailResponse.getVehicle_id();
		final String vehicle_no = et_vehicle_no.getText().toString();
		final String vehicle_seat = et_vehicle_seat.getText().toString();
		final String fee = et_fee.getText().toString();
		// Each spinner's selected position is mapped back to its list entry, and the server
		// receives the entry's item_code rather than the label.
		final String rent_type = mRentTypeList.get(
				sp_rent_type.getSelectedItemPosition()).get("item_code");
		final String rent_company_name = et_rent_company_name.getText()
				.toString();
		final String is_own = mIsOwnList.get(
				sp_is_own.getSelectedItemPosition()).get("item_code");
		final String vehicle_type = mVehicleTypeList.get(
				sp_vehicle_type.getSelectedItemPosition()).get("item_code");
		final String driver_id = approveDetailResponse.getPerson_id();
		final String driver_name = et_driver.getText().toString();
		final String driver_mobile = et_user_mobile.getText().toString();
		String approval_opinion = et_approval_opinion.getText().toString();
		// An empty opinion is replaced by a default word chosen by the action code. An unknown
		// code leaves it empty.
		if (approval_opinion == null || "".equals(approval_opinion)) {
			if (action.equals("1001")) {
				approval_opinion = "同意";
			} else if (action.equals("1002")) {
				approval_opinion = "拒绝";
			} else if (action.equals("1003")) {
				approval_opinion = "加签";
			}
		}

		// The dialog cannot be cancelled, so it stays up until one of the callbacks below
		// dismisses it.
		final MyProgressDialog pd = new MyProgressDialog(
				ActivityOrderDetail.this, getResources().getString(
						R.string.committing));
		pd.setCancelable(false);
		pd.show();

		VehicleManagerWebService.ApproveRent(vr_id, vehicle_id, vehicle_no,
				vehicle_seat, fee, rent_type, rent_company_name, is_own,
				vehicle_type, driver_id, driver_name, driver_mobile,
				approval_opinion, action, new ApproveRentListener() {
					@Override
					public void onSuccess(String code, String msg) {
						pd.dismiss();
						Util.showToast("审批成功", ActivityOrderDetail.this);
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onTokenExpired() {// token过期，重新登录
						// Logs in again with the stored credentials. On success, ApproveRent runs
						// again from the start: it re-reads the form and shows a new dialog after
						// dismissing this one.
						final String login_name = VehicleManagerWebService
								.getLoginName();
						final String login_password = VehicleManagerWebService
								.getPassword();

						VehicleManagerWebService.login(login_name,
								login_password, new LoginListener() {
									@Override
									public void onSuccess(String code,
											String msg) {
										Util.showToast(
												getString(R.string.login_success),
												ActivityOrderDetail.this);
										pd.dismiss();
										ApproveRent(action);
									}

									@Override
									public void onError(String code, String msg) {
										Util.showToast(msg,
												ActivityOrderDetail.this);
										pd.dismiss();
										// 直接到登录界面
										VehicleManagerWebService.saveToken("");
										VehicleManagerWebService
												.saveLoginName("");
										VehicleManagerWebService
												.savePassword("");

										// NEW_TASK with CLEAR_TOP opens the login screen after the
										// saved token, name and password have been blanked, and
										// this screen closes too.
										Intent i = new Intent(
												ActivityOrderDetail.this,
												ActivityLogin.class);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
										finish();
									}
								});
					}

					@Override
					public void onError(String code, String msg) {
						// On a plain error, the screen stays open with the form unchanged, so the
						// user can retry.
						pd.dismiss();
						Util.showToast(msg, ActivityOrderDetail.this);
					}
				});
	}

	/**
	 * Fills the fixed two-entry is-own list and selects it synchronously. It then starts the two
	 * dictionary requests, which fill their spinners whenever they return. Errors and token expiry
	 * from those requests are ignored, leaving the lists empty.
	 */
	private void bindAdapter(String is_own, final String vehicle_type_id,
			final String rent_type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("item_code", "Y");
		map.put("item_name", "是");
		mIsOwnList.add(map);
		map = new HashMap<String, String>();
		map.put("item_code", "N");
		map.put("item_name", "否");
		mIsOwnList.add(map);
		mIsOwnAdapter = new SimpleAdapter(ActivityOrderDetail.this,
				mIsOwnList, R.layout.spinner_item_simple, new String[] {
						"item_code", "item_name" }, new int[] {
						R.id.tv_code, R.id.tv_name });
		sp_is_own.setAdapter(mIsOwnAdapter);
		// Any value other than "N", including null, selects "Y". Choosing "N" also records
		// position 1 in sp_is_ownSelectedPosition and shows the rent rows.
		if (!"N".equals(is_own)) {
			sp_is_own.setSelection(0, true);
		} else {
			sp_is_own.setSelection(1, true);
			sp_is_ownSelectedPosition = 1;
			rl_rent_type.setVisibility(View.VISIBLE);
			rl_rent_company_name.setVisibility(View.VISIBLE);
		}
		VehicleManagerWebService.getBaseDic(VR_VEHICLE_TYPE_ID,
				new GetBaseDicListener() {
					@Override
					public void onTokenExpired() {
					}

					@Override
					public void onSuccess(String code, String msg,
							List<BaseDicInfo> data) {
						for (BaseDicInfo dic : data) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("item_code", dic.getItem_code());
							map.put("item_name", dic.getItem_name());
							mVehicleTypeList.add(map);
						}
						mVehicleTypeAdapter = new SimpleAdapter(
								ActivityOrderDetail.this, mVehicleTypeList,
								R.layout.spinner_item_simple, new String[] {
										"item_code", "item_name" },
								new int[] { R.id.tv_code, R.id.tv_name });
						sp_vehicle_type.setAdapter(mVehicleTypeAdapter);
						if (vehicle_type_id != null) {
							final SpinnerAdapter adapter = sp_vehicle_type
									.getAdapter();
							for (int i = 0; i < adapter.getCount(); i++) {
								Map<String, String> map = (Map<String, String>) adapter
										.getItem(i);
								// The vehicle type is matched against item_code. If nothing
								// matches, the spinner keeps its default first entry.
								if (map.get("item_code").equals(vehicle_type_id)) {
									sp_vehicle_type.setSelection(i, true);
									break;
								}
							}
						}
					}

					@Override
					public void onError(String code, String msg) {
					}
				});
		VehicleManagerWebService.getBaseDic(VR_RENT_TYPE_ID,
				new GetBaseDicListener() {
					@Override
					public void onTokenExpired() {
					}

					@Override
					public void onSuccess(String code, String msg,
							List<BaseDicInfo> data) {
						for (BaseDicInfo dic : data) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("item_code", dic.getItem_code());
							map.put("item_name", dic.getItem_name());
							mRentTypeList.add(map);
						}
						mRentTypeAdapter = new SimpleAdapter(
								ActivityOrderDetail.this, mRentTypeList,
								R.layout.spinner_item_simple, new String[] {
										"item_code", "item_name" },
								new int[] { R.id.tv_code, R.id.tv_name });
						sp_rent_type.setAdapter(mRentTypeAdapter);
						if (rent_type != null) {
							final SpinnerAdapter adapter = sp_rent_type
									.getAdapter();
							for (int i = 0; i < adapter.getCount(); i++) {
								Map<String, String> map = (Map<String, String>) adapter
										.getItem(i);
								// Rent type is matched against item_name, not item_code, so the
								// loaded rent_type must equal a display label to be selected.
								if (map.get("item_name").equals(rent_type)) {
									sp_rent_type.setSelection(i, true);
									break;
								}
							}
						}
					}

					@Override
					public void onError(String code, String msg) {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled pickers, or any result other than RESULT_OK, leave the form and model
		// untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The returned vehicle_type is looked up by item_code. When found, the spinner and
				// both model type fields are updated. When it is not found, they keep their
				// previous values.
				et_vehicle_no.setText(data.getStringExtra("vehicle_no"));
				String vehicle_typeString = data.getStringExtra("vehicle_type");
				for (int i = 0; i < mVehicleTypeList.size(); i++) {
					if (mVehicleTypeList.get(i).get("item_code")
							.equals(vehicle_typeString)) {
						sp_vehicle_type.setSelection(i, true);
						approveDetailResponse.setVehicle_type_id(mVehicleTypeList.get(i)
								.get("item_code"));
						approveDetailResponse.setVehicle_type(mVehicleTypeList.get(i)
								.get("item_name"));
						break;
					}
				}
				et_vehicle_seat.setText(data.getStringExtra("vehicle_seat"));
				// A new vehicle invalidates the chosen driver, so the driver fields and person_id
				// are cleared, and the driver must be picked again.
				et_driver.setText("");
				et_user_mobile.setText("");

				approveDetailResponse.setVehicle_id(data.getStringExtra("vehicle_id"));
				approveDetailResponse.setVehicle_no(data.getStringExtra("vehicle_no"));
				approveDetailResponse.setVehicle_seat(data
						.getStringExtra("vehicle_seat"));
				approveDetailResponse.setPerson_id("");
				approveDetailResponse.setUser_name("");
				approveDetailResponse.setUser_mobile("");
				break;

			case 2:
				// The driver picker returns parallel lists. Only index 0 of contact, contact_name
				// and user_mobile is used, and only when contact is present and non-empty.
				if (data.getStringArrayListExtra("contact") != null && data.getStringArrayListExtra("contact").size()>0) {
					et_driver.setText(data
							.getStringArrayListExtra("contact_name").get(0));
					et_user_mobile.setText(data
							.getStringArrayListExtra("user_mobile").get(0));

					approveDetailResponse.setPerson_id(data.getStringArrayListExtra("contact")
							.get(0));
					approveDetailResponse.setUser_name(data.getStringArrayListExtra(
							"contact_name").get(0));
					approveDetailResponse.setUser_mobile(data.getStringArrayListExtra(
							"user_mobile").get(0));
				}
				break;
			}
		}
	}

}
