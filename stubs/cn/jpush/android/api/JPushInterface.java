// Stand-in for the JPush Android client (cn.jpush.android.api.JPushInterface): no push server is reached;
// it keeps the registration, stopped state, tags and notification styles of this device in memory.
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static boolean debug;
	private static String registrationId = "";
	private static boolean stopped;
	private static Set<String> tags = new TreeSet<String>();
	private static String alias = "";
	private static final Map<Long, String> localNotifications = new HashMap<Long, String>();
	private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	/** Registers this app on this device; the id is derived from the package and the device id. */
	public static synchronized void init(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = context.getPackageName() + "|" + deviceId;
		registrationId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 19);
		if (debug)
			Log.d(TAG, "registered " + registrationId);
	}

	public static void onResume(Context context) {
		if (debug)
			Log.d(TAG, "onResume " + context);
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
		Log.i(TAG, "push stopped");
	}

	public static synchronized void resumePush(Context context) {
		stopped = false;
		Log.i(TAG, "push resumed");
	}

	/** Empty until init has registered the app. */
	public static synchronized String getRegistrationID(Context context) {
		return registrationId;
	}

	public static synchronized void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
		tags = new TreeSet<String>(newTags);
		Log.i(TAG, "tags " + tags);
		if (callback != null)
			callback.gotResult(0, null, tags);
	}

	public static synchronized void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
		builders.put(builderId, builder);
	}

	/** Binds this device to an account (the game's account id). */
	public static synchronized void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		Log.i(TAG, "alias " + alias);
		if (callback != null)
			callback.gotResult(0, alias, tags);
	}

	/** Schedules a notification shown at broadcastTime (ms); one of the same id is replaced. */
	public static synchronized void addLocalNotification(Context context, long id, String title, String content, long broadcastTime) {
		localNotifications.put(id, title + ": " + content + " @" + broadcastTime);
		Log.i(TAG, "local notification " + id + " " + localNotifications.get(id));
	}

	public static synchronized void clearLocalNotifications(Context context) {
		localNotifications.clear();
		Log.i(TAG, "local notifications cleared");
	}
}
