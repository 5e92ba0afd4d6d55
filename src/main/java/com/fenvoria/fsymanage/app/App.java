/*
 * Application subclass that publishes itself in the static instance field, opens the default
 * shared preferences, and then starts the preference cache, two web-service helpers and JPush in
 * that order. It also holds the Task chosen on one screen so other screens can read it, and offers
 * string and boolean writes to the default preferences. getVersionName reads through the static
 * instance, so it works only after onCreate has run.
 */
package com.fenvoria.fsymanage.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

import com.fenvoria.vehiclemanager.db.bean.Task;
import com.fenvoria.vehiclemanager.webservice.GbosWebService;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

public class App extends Application {
	public static App instance;
	public SharedPreferences mPreference;
	/**
	 * Starts as a new Task, so getTask never returns null unless a caller passes null to setTask.
	 */
	private Task mSelectedTask = new Task();

	@Override
	public void onCreate() {
		super.onCreate();
		// This must come before init(): loading PreferenceStorage builds its first-launch key by
		// calling getVersionName, which dereferences instance and would throw while it is still
		// null.
		instance = this;
		mPreference = PreferenceManager.getDefaultSharedPreferences(this);
		init();
	}
	
	private void init() {
		PreferenceStorage.init(this);
		VehicleManagerWebService.init(this);
		GbosWebService.init(this);
		JPushInterface.setDebugMode(false); // 关闭调试日志
		JPushInterface.init(this);
	}
	
	public void save(String key, String value) {
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}

	public void save(String key, boolean value) {
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	public void setTask(Task t){
		this.mSelectedTask=t;
	}
	public Task getTask(){
		return this.mSelectedTask;
	}

	public static String getVersionName() {
		// Stays empty if the package lookup below throws.
		String versionName = ""; 
		// 获取packagemanager的实例
		PackageManager packageManager = instance.getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(instance.getPackageName(),0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
