/*
 * Static cache over the private preference file "commonPreference". init reads four values into
 * static fields once. The getters return those cached values without touching storage, and each
 * save method updates the cache and then commits to disk. init must run first: the save methods
 * dereference mContext, and before init the getters return Java defaults (false or null) rather
 * than the defaults used below.
 */
package com.fenvoria.fsymanage.app;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStorage {
	private static final String PREFS_NAME = "commonPreference";

	/**
	 * Built once when the class loads, and this needs App.instance to be set. The version name is
	 * appended, so a version "1.2" gives "is_first_launched1.2", and each new version starts with
	 * the flag reading true again.
	 */
	private static final String PREF_FIRST_LAUNCHED_KEY = "is_first_launched" + App.getVersionName();
	private static final String PREF_PUSHMESSAGE_KEY = "push_message";
	private static final String PREF_APPLY_TO_JOIN_ORG_KEY = "apply_to_join_org";
	private static final String PREF_APPLY_TO_JOIN_ORG_ID_KEY = "apply_to_join_org_id";

	private static Context mContext;
	private static boolean mIsFirstLaunched;
	private static boolean mIsPushMessageOn;
	private static boolean mApplyToJoinOrg;
	private static String mApplyToJoinOrgId;

	public static void init(Context context) {
		mContext = context;
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// When nothing is stored, first-launch and push default to true, apply-to-join defaults to
		// false, and the organisation id defaults to an empty string.
		mIsFirstLaunched = pref.getBoolean(PREF_FIRST_LAUNCHED_KEY, true);
		mIsPushMessageOn = pref.getBoolean(PREF_PUSHMESSAGE_KEY, true);
		mApplyToJoinOrg = pref.getBoolean(PREF_APPLY_TO_JOIN_ORG_KEY, false);
		mApplyToJoinOrgId = pref.getString(PREF_APPLY_TO_JOIN_ORG_ID_KEY, "");
	}

	public static boolean getIsFirstLaunched() {
		return mIsFirstLaunched;
	}

	public static void saveIsFirstLaunched(boolean isFirstLaunched) {
		mIsFirstLaunched = isFirstLaunched;
		SharedPreferences pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_FIRST_LAUNCHED_KEY, isFirstLaunched);
		// 提交更改到系统
		editor.commit();
	}

	public static boolean getIsPushMessageOn() {
		return mIsPushMessageOn;
	}

	public static void saveIsPushMessageOn(boolean isPushMessageOn) {
		mIsPushMessageOn = isPushMessageOn;
		SharedPreferences pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// mIsPushMessageOn was just set from the argument, so this stores the same value the other
		// save methods store.
		editor.putBoolean(PREF_PUSHMESSAGE_KEY, mIsPushMessageOn);
		// 提交更改到系统
		editor.commit();
	}

	public static boolean getApplyToJoinOrg() {
		return mApplyToJoinOrg;
	}

	public static void saveApplyToJoinOrg(boolean applyToJoinOrg) {
		mApplyToJoinOrg = applyToJoinOrg;
		SharedPreferences pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_APPLY_TO_JOIN_ORG_KEY, applyToJoinOrg);
		// 提交更改到系统
		editor.commit();
	}

	public static String getApplyToJoinOrgId() {
		return mApplyToJoinOrgId;
	}

	public static void saveApplyToJoinOrgId(String applyToJoinOrgId) {
		mApplyToJoinOrgId = applyToJoinOrgId;
		SharedPreferences pref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_APPLY_TO_JOIN_ORG_ID_KEY, applyToJoinOrgId);
		// 提交更改到系统
		editor.commit();
	}
}
