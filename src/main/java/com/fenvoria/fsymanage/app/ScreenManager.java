/*
 * Lazily created singleton that keeps one reference for each of several screen activities. Each
 * screen registers itself through its setter, and finishAllActivityExceptLogin later finishes
 * every registered screen except the login one. The fields are plain strong references, and only
 * the setters change them.
 */
package com.fenvoria.fsymanage.app;

import android.app.Activity;

public class ScreenManager {
	
	// 集中全部Activity，用于压出任务栈
	private static ScreenManager instance;
	/**
	 * The constructor is private, so getScreenManager is the only way to get an instance.
	 */
	private ScreenManager(){}
	public static ScreenManager getScreenManager(){
		// The first call creates the instance, and every later call returns that same object.
		if(instance == null) instance = new ScreenManager();
		return instance;
	}
	/**
	 * loginActivity has a getter and a setter but is never finished here, so the login screen
	 * survives finishAllActivityExceptLogin.
	 */
	private Activity loginActivity;
	private Activity mainActivity;

	private Activity followedVehiclesActivity;
	private Activity vehiclesPhotoActivity;
	private Activity vehiclesPhotoDetailsActivity;

	private Activity vehicleStatusActivity;

	private Activity vehicleMonitoringMapActivity;
	private Activity vehicleMonitoringTraceActivity;
	
	public Activity getLoginActivity() {
		return loginActivity;
	}

	public void setLoginActivity(Activity loginActivity) {
		this.loginActivity = loginActivity;
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public Activity getFollowedVehiclesActivity() {
		return followedVehiclesActivity;
	}

	public void setFollowedVehiclesActivity(Activity followedVehiclesActivity) {
		this.followedVehiclesActivity = followedVehiclesActivity;
	}

	public Activity getVehiclesPhotoActivity() {
		return vehiclesPhotoActivity;
	}

	public void setVehiclesPhotoActivity(Activity vehiclesPhotoActivity) {
		this.vehiclesPhotoActivity = vehiclesPhotoActivity;
	}

	public Activity getVehiclesPhotoDetailsActivity() {
		return vehiclesPhotoDetailsActivity;
	}

	public void setVehiclesPhotoDetailsActivity(Activity vehiclesPhotoDetailsActivity) {
		this.vehiclesPhotoDetailsActivity = vehiclesPhotoDetailsActivity;
	}

	public Activity getVehicleStatusActivity() {
		return vehicleStatusActivity;
	}

	public void setVehicleStatusActivity(Activity vehicleStatusActivity) {
		this.vehicleStatusActivity = vehicleStatusActivity;
	}

	public Activity getVehicleMonitoringMapActivity() {
		return vehicleMonitoringMapActivity;
	}

	public void setVehicleMonitoringMapActivity(Activity vehicleMonitoringMapActivity) {
		this.vehicleMonitoringMapActivity = vehicleMonitoringMapActivity;
	}

	public Activity getVehicleMonitoringTraceActivity() {
		return vehicleMonitoringTraceActivity;
	}

	public void setVehicleMonitoringTraceActivity(Activity vehicleMonitoringTraceActivity) {
		this.vehicleMonitoringTraceActivity = vehicleMonitoringTraceActivity;
	}

	/**
	 * 结束除登录界面外的所有Activity
	 */
	public void finishAllActivityExceptLogin() {
		// Null slots are skipped. The screens are finished from trace and map through status,
		// followed vehicles and the two photo screens, with main last. The fields are not cleared
		// afterwards, so they still point at the finished activities until a setter replaces them.
		if(vehicleMonitoringTraceActivity != null) {
			vehicleMonitoringTraceActivity.finish();
		}
		if(vehicleMonitoringMapActivity != null) {
			vehicleMonitoringMapActivity.finish();
		}
		if(vehicleStatusActivity != null) {
			vehicleStatusActivity.finish();
		}
		if(followedVehiclesActivity != null) {
			followedVehiclesActivity.finish();
		}
		if(vehiclesPhotoDetailsActivity != null) {
			vehiclesPhotoDetailsActivity.finish();
		}
		if(vehiclesPhotoActivity != null) {
			vehiclesPhotoActivity.finish();
		}
		if(mainActivity != null) {
			mainActivity.finish();
		}
	}
}
