/*
 * Settings page whose rows open change-password, message settings, about and the team page
 * (FunctionTabActivity with tag "keeper"). Logout first switches the host to its function page
 * through the Logout callback, when one was given, and runs that transaction at once, then clears
 * token, login name and password and goes to the login screen. A successful password change,
 * reported back through onActivityResult, also ends at the login screen.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

/**
 * 设置：修改密码、消息设置、关于、组织、注销
 */
public class SettingsFragment extends Fragment {

	private static final int REQUEST_CHANGE_PASSWORD = 1;

	private View rootView;
	private TextView tv_title;
	private RelativeLayout rl_change_password, rl_message_setting, rl_about, rl_org;
	private Button btn_logout;

	/**
	 * Null when the no-argument constructor is used; logout then skips the switch to the function
	 * page.
	 */
	private Logout mLogout;

	/** 标识该Fragment是否处于活动状态 */
	private boolean mIsActived = false;

	public interface Logout {
		public void toFunction();
	}

	/**
	 * The system recreates fragments through this public no-argument constructor, and a fragment
	 * made that way has no Logout callback.
	 */
	public SettingsFragment() {
	}

	public SettingsFragment(Logout logout) {
		mLogout = logout;
	}

	public void setActived(boolean isActived) {
		mIsActived = isActived;
	}

	public boolean getActived() {
		return mIsActived;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_settings, null);

		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		rl_change_password = (RelativeLayout) rootView.findViewById(R.id.rl_change_password);
		rl_message_setting = (RelativeLayout) rootView.findViewById(R.id.rl_message_setting);
		rl_about = (RelativeLayout) rootView.findViewById(R.id.rl_about);
		rl_org = (RelativeLayout) rootView.findViewById(R.id.rl_org);
		btn_logout = (Button) rootView.findViewById(R.id.btn_logout);

		tv_title.setText("设置");

		rl_change_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActivityChangePassword.class);
				startActivityForResult(intent, REQUEST_CHANGE_PASSWORD);
			}
		});
		rl_message_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MessageSettingActivity.class);
				startActivity(intent);
			}
		});
		rl_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
			}
		});
		rl_org.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FunctionTabActivity.class);
				intent.putExtra("tag", "keeper");
				startActivity(intent);
			}
		});
		btn_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 注销：切到功能页，清除登录信息，回到登录界面。
				// 功能页现在就建好，它的请求还带着有效的token；否则它在清除之后才请求，
				// 得到token过期，用空账号重新登录失败，再弹一次登录界面
				if (mLogout != null) {
					mLogout.toFunction();
					getActivity().getSupportFragmentManager().executePendingTransactions();
				}
				VehicleManagerWebService.saveToken("");
				VehicleManagerWebService.saveLoginName("");
				VehicleManagerWebService.savePassword("");
				toLogin();
			}
		});
		return rootView;
	}

	private void toLogin() {
		// Finishing the host after starting login takes it off the back stack, so back from login
		// does not return to settings.
		Intent intent = new Intent(getActivity(), ActivityLogin.class);
		startActivity(intent);
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 修改密码成功后登录信息已被清除，需要重新登录
		if (requestCode == REQUEST_CHANGE_PASSWORD && resultCode == Activity.RESULT_OK) {
			toLogin();
		}
	}
}
