/*
 * Keeps at most one floating view attached through one shared widget. getInstance creates it once
 * and reads the isShowFolat flag then. The add methods attach a view only when none is held, and
 * removeFloatView detaches it and clears the field so a later add can attach a new one.
 */
package com.android.upay.widget;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.android.upay.listener.FloatViewListener;
import com.android.upay.util.Logger;
import com.android.upay.util.UQUtils;

public class FloatViewWidget {
	public static FloatViewWidget widget;
	public WindowManager manager;
	private FloatView floatView;
	public static boolean isShowFolat = false;

	FloatViewWidget() {
	}

	/**
	 * Later calls ignore context, so the flag keeps the value read on the first call.
	 */
	public static FloatViewWidget getInstance(Context context) {
		if (widget == null) {
			isShowFolat = ((Boolean) UQUtils.getMetas(context, "isShowFolat"))
					.booleanValue();
			Logger.d("是否显示悬浮窗isShowFolat:" + isShowFolat);
			widget = new FloatViewWidget();
		}
		return widget;
	}

	public void addFloatView(Activity activity) {
		initManager(activity);
		// Unlike the listener overload, this one also requires isShowFolat, so with the flag false
		// nothing is added.
		if ((this.floatView == null) && (isShowFolat)) {
			this.floatView = new FloatView(activity);
			this.manager.addView(this.floatView, this.floatView.getWmParams());
		}
	}

	public void addFloatView(Activity activity, FloatViewListener listener) {
		initManager(activity);
		if (this.floatView == null) {
			this.floatView = new FloatView(activity);
			this.manager.addView(this.floatView, this.floatView.getWmParams());
			// Called only when a new view was attached; if one is already held, the listener is
			// not notified.
			listener.createComplete();
		}
	}

	public void removeFloatView(Activity activity) {
		initManager(activity);
		// Removes the view whichever add put it there, also when isShowFolat is false.
		if (this.floatView != null) {
			this.manager.removeView(this.floatView);
			this.floatView = null;
		}
	}

	public void initManager(Activity activity) {
		// Fetched once from the application context and reused by every later add and remove.
		if (this.manager == null) {
			this.manager = ((WindowManager) activity.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE));
		}
	}

	public FloatView getFloatView() {
		if (this.floatView != null) {
			return this.floatView;
		}
		return null;
	}
}
