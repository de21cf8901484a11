package com.android.upay.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The SDK's wait dialog; UPayUtils.showUpayDialog shows it.
 */
public class UPayProgressDialog extends ProgressDialog {

	public UPayProgressDialog(Context context) {
		super(context);
		setIndeterminate(true);
	}
}
