/*
 * Keeps one process-wide list of ad plug-ins and forwards each lifecycle call, event and
 * first-time-experience tag to every plug-in in list order. initApplication fills the list from
 * the UQAdPlugins key of an assets properties file, a JSON array of objects whose pluginName is a
 * class name. Each class is created through its no-argument constructor and cast to
 * UQAdMiddleLayer. Until that load runs, the list is empty and every forwarder does nothing.
 */
package com.android.uq.ad.plugin.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.uq.ad.plugin.core.bean.UQEvent;
import com.android.uq.ad.plugin.core.dev.UQAdMiddleLayer;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Hands each lifecycle call and event to the ad plug-ins listed in assets/uqAdPlugins.properties
 * (key UQAdPlugins: [{"pluginName":"class name"}, ...]). The list is read by initApplication.
 */
public class UQAdSDK {
	private static final String TAG = "UQAdSDK";
	private static final String PLUGINS_FILE = "uqAdPlugins.properties";
	private static final String PLUGINS_KEY = "UQAdPlugins";

	private static UQAdSDK instance;
	/**
	 * Written only by loadPlugins and read by each forwarder below.
	 */
	private final List<UQAdMiddleLayer> plugins = new ArrayList<UQAdMiddleLayer>();

	private UQAdSDK() {
	}

	public static synchronized UQAdSDK getInstance() {
		if (instance == null) {
			instance = new UQAdSDK();
		}
		return instance;
	}

	/** Called once at application start (by reflection from UPayGameApplication). */
	public static void initApplication(Context context) {
		getInstance().loadPlugins(context);
	}

	private void loadPlugins(Context context) {
		// Clearing first makes a second initApplication replace the list instead of adding every
		// plug-in twice.
		plugins.clear();
		try {
			InputStream in = context.getAssets().open(PLUGINS_FILE);
			Properties props = new Properties();
			props.load(in);
			in.close();
			// A missing key falls back to an empty array, so no plug-ins load.
			JSONArray list = new JSONArray(props.getProperty(PLUGINS_KEY, "[]"));
			for (int i = 0; i < list.length(); i++) {
				String name = list.getJSONObject(i).getString("pluginName");
				// Each plug-in is tried on its own. A class that is missing or not a
				// UQAdMiddleLayer is logged and skipped while the rest still load. An unreadable
				// file or bad JSON ends the whole load and keeps the plug-ins added so far.
				try {
					plugins.add((UQAdMiddleLayer) Class.forName(name).newInstance());
					Log.d(TAG, "plugin " + name);
				} catch (Exception e) {
					Log.e(TAG, "plugin " + name + " not loaded: " + e);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, PLUGINS_FILE + ": " + e);
		}
	}

	public void initUQAdSDK(Activity activity) {
		for (UQAdMiddleLayer plugin : plugins)
			plugin.initUQAdSDK(activity);
	}

	public void onCreate(Activity activity) {
		for (UQAdMiddleLayer plugin : plugins)
			plugin.onCreate(activity);
	}

	public void onStart(Activity activity) {
		for (UQAdMiddleLayer plugin : plugins)
			plugin.onStart(activity);
	}

	public void onResume(Activity activity) {
		for (UQAdMiddleLayer plugin : plugins)
			plugin.onResume(activity);
	}

	public void onPause(Activity activity) {
		for (UQAdMiddleLayer plugin : plugins)
			plugin.onPause(activity);
	}

	public void onStop(Activity activity) {
		for (UQAdMiddleLayer plugin : plugins)
			plugin.onStop(activity);
	}

	public void onDestroy(Activity activity) {
		for (UQAdMiddleLayer plugin : plugins)
			plugin.onDestroy(activity);
	}

	public void trackEvent(UQEvent event) {
		for (UQAdMiddleLayer plugin : plugins)
			plugin.trackEvent(event);
	}

	public void firstTimeExperience(String firstTimeExperience) {
		for (UQAdMiddleLayer plugin : plugins)
			plugin.firstTimeExperience(firstTimeExperience);
	}
}
