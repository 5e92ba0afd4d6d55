/*
 * Sends a login name to the server's password-recovery call. The only check before sending is that
 * the field is non-empty; the name is not trimmed, so surrounding spaces are sent as typed.
 * Success shows the server's message and closes the screen. An error shows the message and keeps
 * the screen open. An expired-token reply only closes the progress dialog, with no re-login.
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
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.BaseListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

/**
 * 找回密码：输入登录名，后台把新密码发给该用户
 */
public class FindPasswordActivity extends Activity {

	private Button btn_bar_back;
	private TextView tv_title;
	private EditText et_login_name;
	private Button btn_submit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);

		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_login_name = (EditText) findViewById(R.id.et_login_name);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		tv_title.setText("找回密码");

		btn_bar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the error marker from an earlier attempt before checking again.
				et_login_name.setError(null);
				String loginName = et_login_name.getText().toString();
				// Only a completely empty field is rejected; a name of just spaces is sent.
				if (TextUtils.isEmpty(loginName)) {
					et_login_name.setError(getString(R.string.error_field_required));
					et_login_name.requestFocus();
					return;
				}
				findPassword(loginName);
			}
		});
	}

	private void findPassword(String loginName) {
		final MyProgressDialog pd = new MyProgressDialog(this, getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.findPassword(loginName, new BaseListener() {

			@Override
			public void onSuccess(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, FindPasswordActivity.this);
				// The screen closes only after the server reports success.
				finish();
			}

			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				Util.showToast(msg, FindPasswordActivity.this);
			}

			@Override
			public void onTokenExpired() {
				pd.dismiss();
			}
		});
	}
}
