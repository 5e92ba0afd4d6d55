/*
 * A form that changes the login password. It reads the old, new and confirm fields, checks that
 * each is non-empty and that new equals confirm, and stops with a toast at the first failed check.
 * It then shows a progress dialog and calls changePassword. On success it clears the stored token,
 * login name and password, returns RESULT_OK with the starting intent and finishes. On error it
 * shows the server message and stays open.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.ChangePasswordListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

/**
 * 修改密码界面
 * 
 * 
 */
public class ActivityChangePassword extends Activity {

	private Button btn_bar_back;

	private EditText et_old_password;

	private EditText et_password;

	private EditText et_re_password;

	private Button btn_submit;

	// 修改密码
	private void modifyPassword() {

		VehicleManagerWebService.getLoginName();

		String old_password = et_old_password.getText().toString();

		if (TextUtils.isEmpty(old_password)) {
			Util.showToast(getResources().getString(R.string.please_enter_old_password), ActivityChangePassword.this);
			return;
		}

		String new_password = et_password.getText().toString();

		if (TextUtils.isEmpty(new_password)) {
			Util.showToast(getResources().getString(R.string.please_enter_new_password), ActivityChangePassword.this);
			return;
		}

		String confirm_password = et_re_password.getText().toString();

		if (TextUtils.isEmpty(confirm_password)) {
			Util.showToast(getResources().getString(R.string.please_enter_re_password), ActivityChangePassword.this);
			return;
		}

		// The comparison is exact, so case and spaces count, e.g. "abc" and "abc " are rejected as
		// different.
		if (!new_password.equals(confirm_password)) {
			Util.showToast(getResources().getString(R.string.password_not_same), ActivityChangePassword.this);
			return;
		}

		final MyProgressDialog pd = new MyProgressDialog(this, getResources().getString(R.string.data_updating));
		// The dialog cannot be dismissed with the back key, so it stays up until one of the
		// callbacks dismisses it.
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.changePassword(old_password, new_password,
				confirm_password, new ChangePasswordListener() {
					@Override
					public void onSuccess(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, ActivityChangePassword.this);
						// The stored credentials are cleared after success, so the old password,
						// which no longer matches, is not kept on the device.
						VehicleManagerWebService.saveToken("");
						VehicleManagerWebService.saveLoginName("");
						VehicleManagerWebService.savePassword("");
						// The starting intent is passed back unchanged as the result data.
						setResult(RESULT_OK, getIntent());
						finish();
					}

					@Override
					public void onError(String code, String msg) {
						pd.dismiss();
						Util.showToast(msg, ActivityChangePassword.this);
					}
				});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_password);

		btn_bar_back = (Button) findViewById(R.id.btn_bar_back);
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_password = (EditText) findViewById(R.id.et_password);
		et_re_password = (EditText) findViewById(R.id.et_re_password);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		btn_bar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});

	}

}
