/*
 * Activity shown as a dialog that asks the server to create an organization under the typed name.
 * OK sends the name through applyCreateOrg. On success it stores "union" under "msg" via
 * App.instance, returns RESULT_OK with the starting intent and closes; on error it shows a toast
 * and stays open. An expired token triggers a login with the stored credentials and a retry with
 * the same name.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.App;
import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.ApplyToCreateOrgListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

public class CreateOrgDialog extends Activity {
	private Activity mActivity;
	private TextView btn_dialog_cancel;
	private TextView btn_dialog_ok;
	private EditText et_name_create;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_create_org);
		// Kept so the anonymous listeners below can reach the activity for dialogs, toasts and
		// finish.
		mActivity = this;
		init();
	}

	private void init() {
		findView();
		setOnclick();
	}

	private void findView() {
		btn_dialog_cancel = (TextView) findViewById(R.id.btn_dialog_cancel);
		btn_dialog_ok = (TextView) findViewById(R.id.btn_dialog_ok);
		et_name_create = (EditText)findViewById(R.id.et_name_create);
	}

	private void setOnclick() {
		btn_dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyCreateOrg(et_name_create.getText().toString());	
			}
		});
		btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}
	private void applyCreateOrg(final String orgName) {
		// An empty name does nothing: no request is sent and no message is shown.
		if(!TextUtils.isEmpty(orgName)){
			final MyProgressDialog pd = new MyProgressDialog(mActivity, getResources().getString(R.string.data_updating));
			pd.setCancelable(false);
			pd.show();
			VehicleManagerWebService.applyToCreateOrg(orgName,new ApplyToCreateOrgListener() {
				@Override
				public void onSuccess(String code, String msg) {
					pd.dismiss();
					App.instance.save("msg", "union");
					// The caller gets back the intent that started this activity as its result
					// data.
					CreateOrgDialog.this.setResult(Activity.RESULT_OK, CreateOrgDialog.this.getIntent());
					CreateOrgDialog.this.mActivity.finish();			
				}

				@Override
				public void onError(String code, String msg) {
					pd.dismiss();
					Util.showToast(msg, CreateOrgDialog.this.mActivity);
				}

				@Override
				public void onTokenExpired() {
					// Closes the update dialog before showing a separate login dialog, pds.
					pd.dismiss();
					String login_name = VehicleManagerWebService.getLoginName();
					String login_password = VehicleManagerWebService.getPassword();
					final MyProgressDialog pds = new MyProgressDialog(CreateOrgDialog.this.mActivity, getResources().getString(R.string.logining));
					pds.setCancelable(false);
					pds.show();
					VehicleManagerWebService.login(login_name, login_password, new LoginListener(){

						@Override
						public void onSuccess(String code, String msg) {
							Util.showToast(getString(R.string.login_success), CreateOrgDialog.this.mActivity);
							pds.dismiss();
							// Retries with the same name after a fresh login.
							applyCreateOrg(orgName);
						}

						@Override
						public void onError(String code, String msg) {
							Util.showToast(msg, CreateOrgDialog.this.mActivity);
							pds.dismiss();
							// A failed re-login clears the stored token and credentials, then
							// returns to MainTabActivity with token_expired true and clears the
							// activities above it.
							VehicleManagerWebService.saveToken("");
							VehicleManagerWebService.saveLoginName("");
							VehicleManagerWebService.savePassword("");
							Intent i = new Intent(CreateOrgDialog.this.mActivity, MainTabActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("token_expired", true);
							i.putExtras(bundle);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);						
						}});					
				}});
		}
	}



}
