/*
 * Small static helpers for the device IMEI, short toasts, empty-string checks and connectivity,
 * plus a re-login flow. reLogin reuses the credentials cached by VehicleManagerWebService and
 * holds the screen with a dialog that cannot be cancelled. It then either runs the caller's retry
 * or clears the stored token, name and password and returns to the login screen.
 */
package com.fenvoria.vehiclemanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.fenvoria.fsymanage.ActivityLogin;
import com.fenvoria.fsymanage.R;
import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

public class Util {

	/** 设备的IMEI */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/** 短时间显示提示 */
	public static void showToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** null或空字符串 */
	public static boolean isEmpty(String s) {
		// Only null and "" count as empty; a string made only of spaces does not.
		return s == null || s.length() == 0;
	}

	/** 网络是否已连接 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 重新登录；成功后执行 retry，失败时清除登录信息并回到登录界面。
	 */
	public static void reLogin(final Activity activity, final Runnable retry) {
		// The cached values are sent back unchanged, so login receives the password in whatever
		// form savePassword last stored.
		String login_name = VehicleManagerWebService.getLoginName();
		String login_password = VehicleManagerWebService.getPassword();
		final MyProgressDialog pd = new MyProgressDialog(activity, activity.getResources().getString(R.string.logining));
		// The dialog cannot be cancelled, so the user stays on the screen while the login request
		// is pending. Both outcomes dismiss it before doing anything else.
		pd.setCancelable(false);
		pd.show();
		VehicleManagerWebService.login(login_name, login_password, new LoginListener() {
			@Override
			public void onSuccess(String code, String msg) {
				pd.dismiss();
				retry.run();
			}

			@Override
			public void onError(String code, String msg) {
				pd.dismiss();
				showToast(msg, activity);
				// Empty strings are stored, not nulls, so getters keep returning non-null values
				// and a later reLogin has nothing to reuse.
				VehicleManagerWebService.saveToken("");
				VehicleManagerWebService.saveLoginName("");
				VehicleManagerWebService.savePassword("");
				Intent in = new Intent(activity, ActivityLogin.class);
				// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing login activity
				// in the task. Calling finish also takes the current activity off the back stack.
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(in);
				activity.finish();
			}
		});
	}
}
