// Stand-in for the push SDK's JPushInterface: no network; it keeps the stopped state in the
// context's SharedPreferences and answers setAliasAndTags at once through the callback.
// A pushed message reaches the app as an Intent carrying its JSON under EXTRA_EXTRA.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;

public class JPushInterface {

	public static final String EXTRA_EXTRA = "cn.jpush.android.api.EXTRA_EXTRA";

	private static final String PREFS = "jpush_stand_in";
	private static final String KEY_STOPPED = "push_stopped";

	private static boolean sDebugMode;

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
		setStopped(context, true);
	}

	public static void resumePush(Context context) {
		setStopped(context, false);
	}

	public static boolean isPushStopped(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_STOPPED, false);
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		callback.gotResult(0, alias, tags);
	}

	private static void setStopped(Context context, boolean stopped) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_STOPPED, stopped).commit();
	}
}
