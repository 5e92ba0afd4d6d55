/*
 * Lets the user approve or refuse a request to cancel a vehicle rent. onCreate reads the rent id
 * and the can_edit flag from the intent extras and shows the two answer buttons only when can_edit
 * is true. It then fetches the rent detail and turns each title group and its values into rows
 * stacked in rl_main. Either button opens a dialog for an opinion, then submits ApproveCancelRent
 * with "1001" to agree or "1002" to refuse. On success the activity finishes. An expired token
 * leads to a re-login that reopens the dialog, or to ActivityLogin when that login fails.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.bean.GetRentDetailResponse;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.BaseListener;
import com.fenvoria.vehiclemanager.webservice.GetRentDetailListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.List;

public class ActivityOrderCancel extends Activity {
	Button btn_ok;
	String mDate;
	int mDateYear, mDateMonthOfYear, mDateDayOfMonth;
	String mGetOnAddress;
	String mStoreName;
	int mStoreId;
	Button mBtnBarBack;
	RelativeLayout rl_main;
	/**
	 * Rent id parsed from the "vr_id" extra. It is used both to load the detail and for the
	 * approval call.
	 */
	int vr_id;
	String mdate;
	/**
	 * Read from the "can_edit" extra, and a missing extra reads as false. False hides rl_button,
	 * so no approval can be started.
	 */
	boolean can_edit;
	Button btn_no;
	LinearLayout rl_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_cancel);
		mBtnBarBack = (Button) findViewById(R.id.btn_bar_back);
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_no = (Button) findViewById(R.id.btn_no);
		rl_button = (LinearLayout) findViewById(R.id.rl_button);
		Bundle bundle = getIntent().getExtras();
		// The extra must be a string holding a decimal integer; anything else makes
		// Integer.parseInt throw and onCreate fails.
		vr_id = Integer.parseInt(bundle.getString("vr_id"));
		can_edit = bundle.getBoolean("can_edit");
		if (can_edit) {
			rl_button.setVisibility(View.VISIBLE);
		} else {
			rl_button.setVisibility(View.GONE);
		}
		mBtnBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelRentApprove("1001");
			}
		});
		
		btn_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelRentApprove("1002");
			}
		});
		
		VehicleManagerWebService.getRentDetail(vr_id, new GetRentDetailListener() {

			@Override
			public void onTokenExpired() {
				 
			}

			@Override
			public void onSuccess(String code, String error_message,
					List<GetRentDetailResponse.TitleGroup> rent_detailList, boolean can_cancel) {
				
				// Every inflated row, header or value, takes the next id from 100000 up, and each
				// row after the first is placed BELOW the previous row's id. Example: group A with
				// 1 value and group B with 2 values give A=100000 and its value 100001, then
				// B=100002 below 100001, followed by 100003 and 100004.
				int i = 100000;
				int lastId = 100000;
				LayoutInflater inflater = LayoutInflater
						.from(ActivityOrderCancel.this);
				for (GetRentDetailResponse.TitleGroup tv1 : rent_detailList) {
					View itemView = inflater.inflate(R.layout.rent_detail_item,
							null);
					itemView.setId(i);
					itemView.setBackgroundColor(Color.parseColor("#E0E0E0"));
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// Only the very first row, while i is still 100000, gets no BELOW rule, so it
					// sits at the top of rl_main.
					if (i > 100000) {
						lp.addRule(RelativeLayout.BELOW, lastId);
					}
					itemView.setLayoutParams(lp);
					lastId = itemView.getId();
					++i;
					TextView tvGroupTitle = (TextView) itemView
							.findViewById(R.id.tv_title);
					tvGroupTitle.setText(tv1.getTitle());
					tvGroupTitle.setTextSize(16);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					// Group headers are vertically centred and indented by 30 pixels. Their value
					// and time fields are blanked because the layout is shared with value rows.
					params.leftMargin = 30;
					tvGroupTitle.setLayoutParams(params);
					((TextView) itemView.findViewById(R.id.tv_value))
							.setText("");
					((TextView) itemView.findViewById(R.id.tv_time)).setText("");
					rl_main.addView(itemView);

					List<GetRentDetailResponse.TitleValue> list2 = tv1.getValue();
					for (GetRentDetailResponse.TitleValue tv2 : list2) {
						View itemView2 = inflater.inflate(
								R.layout.rent_detail_item, null);
						itemView2.setId(i);
						RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Value rows always get a BELOW rule, since at least their group header
						// precedes them.
						lp2.addRule(RelativeLayout.BELOW, lastId);
						itemView2.setLayoutParams(lp2);
						lastId = itemView2.getId();
						++i;
						TextView tvTitle = (TextView) itemView2
								.findViewById(R.id.tv_title);
						tvTitle.setText(tv2.getTitle());
						tvTitle.setTextColor(Color.parseColor("#E8B25C"));
						((TextView) itemView2.findViewById(R.id.tv_value))
								.setText(tv2.getValue());
						((TextView) itemView2.findViewById(R.id.tv_time))
								.setText(tv2.getTime());
						rl_main.addView(itemView2);
					}
				}
			}

			@Override
			public void onError(String code, String msg) {
				Util.showToast(msg, ActivityOrderCancel.this);
			}
		});
	}
	

	/**
	 * 
	 * @param approve_action
	 *            1001同意,1002拒绝
	 */
	private void cancelRentApprove(final String approve_action) {
		final EditText etOpinion = new EditText(this);
		etOpinion.setLines(3);
		etOpinion.setGravity(Gravity.TOP);
		etOpinion.setHint("请输入审批意见");
		etOpinion
				.setBackgroundResource(R.drawable.edittext_rectangle_bg);
		
		new AlertDialog.Builder(this)
				.setTitle("取消用车审批")
				.setView(etOpinion)
				.setPositiveButton(
						getResources().getString(R.string.string_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Typed text is sent unchanged. An empty field sends a default
								// agree text for "1001" and a default refuse text for any other
								// action. Whitespace-only input does not count as empty.
								String opinion = "拒绝取消用车申请";
								if(etOpinion.getText().toString().equals("")){
									if(approve_action.equals("1001")){
										opinion = "同意取消用车申请";
									}
								}else{
									opinion = etOpinion.getText().toString();
								}

								final MyProgressDialog pd = new MyProgressDialog(
										ActivityOrderCancel.this,
										getResources().getString(
												R.string.committing));
								pd.setCancelable(false);
								pd.show();
								// pd stays open until a callback dismisses it. On token expiry it
								// is dismissed only after the login attempt returns.
								VehicleManagerWebService.ApproveCancelRent(
										vr_id, opinion,
										approve_action, new BaseListener() {
											@Override
											public void onTokenExpired() {

												String login_name = VehicleManagerWebService
														.getLoginName();
												String login_password = VehicleManagerWebService
														.getPassword();

												VehicleManagerWebService
														.login(login_name,
																login_password,
																new LoginListener() {

																	@Override
																	public void onSuccess(
																			String code,
																			String msg) {
																		// After a successful re-login the whole method runs
																		// again, so the dialog reopens with an empty opinion
																		// field and the user must confirm once more.
																		Util.showToast(
																				getString(R.string.login_success),
																				ActivityOrderCancel.this);
																		pd.dismiss();

																		// 重续登录成功，继续执行业务请求
																		cancelRentApprove(approve_action);
																	}

																	@Override
																	public void onError(
																			String code,
																			String msg) {
																		Util.showToast(
																				msg,
																				ActivityOrderCancel.this);

																		pd.dismiss();

																		// 登录失效时，需要清空Token等信息，重新登录
																		VehicleManagerWebService
																				.saveToken("");
																		VehicleManagerWebService
																				.saveLoginName("");
																		VehicleManagerWebService
																				.savePassword("");

																		Intent i = new Intent(
																				ActivityOrderCancel.this,
																				ActivityLogin.class);
																		// If ActivityLogin is already in the task, CLEAR_TOP
																		// removes the activities above it; finish() closes
																		// this screen either way.
																		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
																		startActivity(i);
																		finish();
																	}
																});
											}

											@Override
											public void onSuccess(
													String code, String msg) {
												pd.dismiss();
												Util.showToast("审批成功",
														ActivityOrderCancel.this);
												// Success closes the screen. An error only shows a
												// toast and closes the dialog, leaving the user here
												// to try again.
												finish();
											}

											@Override
											public void onError(String code,
													String msg) {
												Util.showToast(msg,
														ActivityOrderCancel.this);
												pd.dismiss();
											}
										});
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.string_cancel), null)
				.show();
	}
}
