/*
 * Submits a request to join an organisation by name and records the outcome in PreferenceStorage.
 * After a successful apply it stores the applying flag, then getOrgList stores the id of the first
 * organisation whose status is "1003"; either way the screen finishes with RESULT_OK, because the
 * application already went through. Any call that reports an expired token goes through relogin,
 * which logs in again with the stored credentials and reruns the same step, or clears them and
 * opens the login screen.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.fsymanage.app.PreferenceStorage;
import com.fenvoria.vehiclemanager.bean.OrgInfo;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.BaseListener;
import com.fenvoria.vehiclemanager.webservice.GetOrgListListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.List;

/**
 * 申请加入组织：输入组织名称提交申请
 */
public class JoinOrgActivity extends Activity {

	/**
	 * Compared against OrgInfo.getStatus() in getOrgList; only the first matching organisation's
	 * id is saved.
	 */
	private static final String ORG_STATUS_APPLYING = "1003"; // 申请加入组织中

	private Button btn_bar_back;
	private TextView tv_title;
	private EditText et_org_name;
	private Button btn_submit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_org);

		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_org_name = (EditText) findViewById(R.id.et_org_name);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		tv_title.setText("加入组织");

		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any earlier error first so a corrected field stops showing it.
				et_org_name.setError(null);
				String orgName = et_org_name.getText().toString();
				// Only empty input is rejected; the name is not trimmed, so a name of spaces alone
				// is submitted.
				if (TextUtils.isEmpty(orgName)) {
					et_org_name.setError(getString(R.string.error_field_required));
					et_org_name.requestFocus();
					return;
				}
				applyToJoinOrg(orgName);
			}
		});
	}

	private void applyToJoinOrg(final String orgName) {
		// Not cancelable, so back cannot dismiss it while the request runs; every callback
		// dismisses it first.
		final MyProgressDialog pd = new MyProgressDialog(this, getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.applyToJoinOrg(orgName, new BaseListener() {

			@Override
			public void onSuccess(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, JoinOrgActivity.this);
				PreferenceStorage.saveApplyToJoinOrg(true);
				// 申请中的组织ID从组织列表里取
				getOrgList();
			}

			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, JoinOrgActivity.this);
			}

			@Override
			public void onTokenExpired() {
				pd.dismiss();
				// Retries with the orgName captured from the first call, so the user does not
				// press submit again.
				relogin(new Runnable() {
					@Override
					public void run() {
						applyToJoinOrg(orgName);
					}
				});
			}
		});
	}

	private void getOrgList() {
		final MyProgressDialog pd = new MyProgressDialog(this, getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.getOrgList(new GetOrgListListener() {

			@Override
			public void onSuccess(String code, String msg, List<OrgInfo> orgInfos) {
				pd.dismiss();
				// Stops at the first applying organisation; if none matches, no id is stored but
				// the activity still finishes with RESULT_OK.
				for (OrgInfo org : orgInfos) {
					if (ORG_STATUS_APPLYING.equals(org.getStatus())) {
						PreferenceStorage.saveApplyToJoinOrgId(org.getOrg_id());
						break;
					}
				}
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, JoinOrgActivity.this);
				// 申请已经提交成功
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onTokenExpired() {
				pd.dismiss();
				relogin(new Runnable() {
					@Override
					public void run() {
						getOrgList();
					}
				});
			}
		});
	}

	/**
	 * token过期后用保存的登录名和密码重新登录，成功后重试；失败则注销并回到登录界面
	 */
	private void relogin(final Runnable retry) {
		// Credentials are read at the moment of the retry, so relogin works only while they are
		// still saved.
		String login_name = VehicleManagerWebService.getLoginName();
		String login_password = VehicleManagerWebService.getPassword();
		final MyProgressDialog pd = new MyProgressDialog(this, getResources().getString(R.string.logining));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.login(login_name, login_password, new LoginListener() {

			@Override
			public void onSuccess(String code, String msg) {
				Util.showToast(getString(R.string.login_success), JoinOrgActivity.this);
				pd.dismiss();
				// The dialog is dismissed before the retry runs, since the retried step shows its
				// own dialog.
				retry.run();
			}

			@Override
			public void onError(String code, String msg) {
				Util.showToast(msg, JoinOrgActivity.this);
				pd.dismiss();
				// Token, name and password are cleared together so the login screen starts with no
				// saved session; NEW_TASK|CLEAR_TOP drops activities above an existing login
				// instance.
				VehicleManagerWebService.saveToken("");
				VehicleManagerWebService.saveLoginName("");
				VehicleManagerWebService.savePassword("");
				Intent i = new Intent(JoinOrgActivity.this, ActivityLogin.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});
	}
}
