/*
 * Shows the function menu, with entries for violations, fuel, fees, tasks and mileage. Fuel and
 * fee both open FunctionTabActivity, told apart by a "tag" extra. The task entry is hidden when
 * the web service reports that the account lacks the "App.Task" function. The task badge shows the
 * count of new tasks fetched from the server. That count is requested when the view is built and
 * again on each resume. On an expired token it logs in again with the stored credentials. If that
 * login fails, it clears the credentials and opens ActivityLogin.
 */
package com.fenvoria.fsymanage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.fsymanage.app.MyProgressDialog;
import com.fenvoria.vehiclemanager.db.bean.Task;
import com.fenvoria.vehiclemanager.db.service.TaskService;
import com.fenvoria.vehiclemanager.util.TitlebarHelper;
import com.fenvoria.vehiclemanager.util.Util;
import com.fenvoria.vehiclemanager.webservice.GetNewTaskNumsListener;
import com.fenvoria.vehiclemanager.webservice.LoginListener;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import java.util.List;

public class FunctionFragment extends Fragment {
	private View rootView;
	private RelativeLayout rel_viol, rel_fuel, rel_fee, rel_task, rel_mile;
	private TextView tv_task_count, tv_task_line;

	/**
	 * Set in onCreateView and again in onStart; click handlers and dialogs use it as their
	 * context.
	 */
	private Activity mActivity;
	private List<Task> mNewTaskList;
	private TitlebarHelper mTitler;
	private ProgressDialog mProgressDlg;
	private TaskService mTaskService;

	/** 标识该Fragment是否处于活动状态 */
	private boolean mIsActived = false;

	/**
	 * checkFunction passes this code to the web service to decide whether the task row is shown.
	 */
	private String mTaskFunctionCode = "App.Task";

	public void setActived(boolean isActived) {
		mIsActived = isActived;
	}

	public boolean getActived() {
		return mIsActived;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_function, null);
		// 获取activity
		mActivity = getActivity();
		mProgressDlg = new ProgressDialog(getActivity());
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDlg.setIndeterminate(false);
		mTaskService = new TaskService(mActivity);
		// checkFunction needs rel_task, which findView sets, so findView must run first; findView
		// also starts the first task-count request.
		init();
		return rootView;
	}

	private void init() {
		setTitle();
		findView();
		checkFunction();
	}

	private void checkFunction() {
		// Hides both the task row and its separator line together.
		if (! VehicleManagerWebService.hasFunction(mTaskFunctionCode)) {
			rel_task.setVisibility(View.GONE);
			tv_task_line.setVisibility(View.GONE);
		}
	}

	private void findView() {
		rel_viol = (RelativeLayout) rootView.findViewById(R.id.rel_viol);
		rel_fuel = (RelativeLayout) rootView.findViewById(R.id.rel_fuel);
		rel_fee = (RelativeLayout) rootView.findViewById(R.id.rel_fee);
		rel_task = (RelativeLayout) rootView.findViewById(R.id.rel_task);
		rel_mile = (RelativeLayout) rootView.findViewById(R.id.rel_mile);
		tv_task_count = (TextView) rootView.findViewById(R.id.tv_task_count);
		tv_task_line = (TextView) rootView.findViewById(R.id.tv_task_line);
		rel_viol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ActivityVoilList.class);
				mActivity.startActivity(intent);
			}
		});
		rel_fuel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, FunctionTabActivity.class);
				// The "tag" value ("fuel" or "fee") selects which function the shared tab activity
				// opens.
				intent.putExtra("tag", "fuel");
				mActivity.startActivity(intent);
			}
		});
		rel_fee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, FunctionTabActivity.class);
				intent.putExtra("tag", "fee");
				mActivity.startActivity(intent);
			}
		});
		rel_task.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, TaskActivity.class);
				startActivity(intent);
			}
		});
		rel_mile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ActivityMileageAdd.class);
				startActivity(intent);
			}
		});

		// On first display this request and the one in onResume both run, each with its own
		// dialog.
		getTaskNums();
	}

	private void setTitle() {
		// 标题栏配置
		mTitler = new TitlebarHelper(mActivity, rootView);
		mTitler.setOnlyTitle("功能");
	}

	@Override
	public void onStart() {
		super.onStart();
		mActivity = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loads the new tasks from the local database; the badge itself is set from the server
		// count in getTaskNums.
		mNewTaskList = mTaskService.getNewTaskList();
		getTaskNums();
	}

	/**
	 * Blocks input with a dialog while counting. Success sets the badge from the returned string;
	 * an error only dismisses the dialog, leaving the badge unchanged.
	 */
	public void getTaskNums() {
		// 指示器
		final MyProgressDialog pd = new MyProgressDialog(mActivity, mActivity
				.getResources().getString(R.string.data_updating));
		pd.setCancelable(false);
		pd.show();

		VehicleManagerWebService.getTaskNums(new GetNewTaskNumsListener() {

			@Override
			public void onSuccess(String code, String msg, String nums) {
				pd.dismiss();
				updateTaskAppearance(nums);
			}

			@Override
			public void onError(String code,
					String msg) {
				pd.dismiss();
			}

			@Override
			public void onTokenExpired() {
				pd.dismiss();
				String login_name = VehicleManagerWebService
						.getLoginName();
				String login_password = VehicleManagerWebService
						.getPassword();

				// This local dialog hides the outer pd, so the login callbacks dismiss this one.
				final MyProgressDialog pd = new MyProgressDialog(mActivity,
						getResources()
								.getString(R.string.logining));
				pd.setCancelable(false);
				pd.show();
				VehicleManagerWebService.login(login_name,
						login_password, new LoginListener() {

							@Override
							public void onSuccess(String code,
									String msg) {
								// A successful login only shows a toast; the count is not fetched
								// again until the next getTaskNums call.
								Util.showToast(
										getString(R.string.login_success),
										mActivity);
								pd.dismiss();
							}

							@Override
							public void onError(String code,
									String msg) {
								Util.showToast(msg, mActivity);
								pd.dismiss();
								// Clears token, login name and password before sending the user to
								// the login screen.
								VehicleManagerWebService
										.saveToken("");
								VehicleManagerWebService
										.saveLoginName("");
								VehicleManagerWebService
										.savePassword("");
								Intent i = new Intent(mActivity,
										ActivityLogin.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							}
						});
			}
		});
	}

	/**
	 * Sets the badge from the local list size, e.g. three new tasks show "3"; a null or empty list
	 * hides it.
	 */
	private void updateTaskAppearance() {
		if (mNewTaskList != null && !mNewTaskList.isEmpty()) {
			tv_task_count.setVisibility(View.VISIBLE);
			tv_task_count.setText(mNewTaskList.size() + "");
		} else {
			tv_task_count.setVisibility(View.GONE);
		}
	}

	private void updateTaskAppearance(String nums) {
		// Hides the badge when the count is "0" or something Util.isEmpty treats as empty; "5"
		// shows as "5".
		if (!Util.isEmpty(nums) && !nums.equals("0")) {
			tv_task_count.setVisibility(View.VISIBLE);
			tv_task_count.setText(nums);
		} else {
			tv_task_count.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results reach the switch, and every request code falls to its default
		// branch.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}

}
