package com.android.upay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.upay.bean.UserOrder;
import com.android.upay.widget.UPayProgressDialog;

/**
 * Helpers of the pay screens.
 */
public class UPayUtils {

	/**
	 * Starts target with keys[i] = values[i] as string extras and the order, if any, under
	 * GloableParams.PAYINFOR_BEAN.
	 */
	public static void openActivity(Activity activity, Class<?> target, String[] keys, String[] values,
			UserOrder order) {
		Intent intent = new Intent(activity, target);
		if (keys != null && values != null) {
			for (int i = 0; i < keys.length && i < values.length; i++) {
				intent.putExtra(keys[i], values[i]);
			}
		}
		if (order != null) {
			intent.putExtra(GloableParams.PAYINFOR_BEAN, order);
		}
		activity.startActivity(intent);
	}

	/** shows the wait dialog, which neither back nor an outside touch closes */
	public static UPayProgressDialog showUpayDialog(UPayProgressDialog dialog) {
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/** a short toast, from any thread */
	public static void showToastOnUIThread(final Context context, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** the manifest meta-data usdk_currency, or null */
	public static String getCurrency(Context context) {
		return UQUtils.getMeta(context, "usdk_currency");
	}
}
