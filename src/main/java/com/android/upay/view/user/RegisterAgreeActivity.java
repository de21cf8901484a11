/*
 * Shows two agreement pages in web views and four tappable labels that work as toggles. Each
 * toggle's state is kept in a boolean field and shown by swapping the label's left icon. Confirm
 * only moves on when both agreement toggles are on. It then opens RegisterAuthActivity with the
 * clientId and clientSecret it received, saves the two push choices to shared preferences, and
 * closes itself.
 */
package com.android.upay.view.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.upay.util.Constants;
import com.android.upay.util.CusRes;
import com.android.upay.util.Logger;
import com.android.upay.util.UQUtils;

@SuppressLint("SetJavaScriptEnabled")
public class RegisterAgreeActivity extends Activity implements View.OnClickListener {
	private RelativeLayout upay_sdk_back_to_game;
	private Button uq_sdk_agree_confirm;
	private TextView uq_accept_agree;
	private TextView uq_accept_agree1;
	private TextView uq_accept_JpushDay;
	private TextView uq_accept_JpushNight;
	private WebView webView_item;
	private WebView webView_service;

	/**
	 * Drawable ids for the unchecked and checked icons, looked up once in initView and shared by
	 * all four toggles.
	 */
	private int selected_defalut_id;
	private int selected_press_id;

	/**
	 * All toggles start false, so each label needs one tap before it counts as agreed.
	 */
	private boolean agree = false;
	private boolean agree1 = false;
	private boolean jpushDayAgree = false;
	private boolean jpushNightAgree = false;

	/**
	 * Read from the launching Intent and passed on unchanged to RegisterAuthActivity.
	 */
	private String clientId;
	private String clientSecret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = CusRes.getIns().getResLayoutId("upay_sdk_agree");
		setContentView(id);
		// initView must run first because initListener attaches listeners to the views it finds.
		initView();
		initListener();
	}

	private void initView() {
		// The launching Intent must carry extras; getExtras() returns null otherwise and this line
		// throws.
		clientId = getIntent().getExtras().getString("clientId");
		clientSecret = getIntent().getExtras().getString("clientSecret");

		int btn_id = CusRes.getIns().getRestViewID("upay_sdk_back_to_game");
		upay_sdk_back_to_game = (RelativeLayout) findViewById(btn_id);

		btn_id = CusRes.getIns().getRestViewID("uq_sdk_agree_confirm");
		uq_sdk_agree_confirm = (Button) findViewById(btn_id);
		
		btn_id = CusRes.getIns().getRestViewID("uq_accept_agree");
		uq_accept_agree = (TextView) findViewById(btn_id);

		btn_id = CusRes.getIns().getRestViewID("uq_accept_agree1");
		uq_accept_agree1 = (TextView) findViewById(btn_id);

		btn_id = CusRes.getIns().getRestViewID("uq_accept_JpushDay");
		uq_accept_JpushDay = (TextView) findViewById(btn_id);

		btn_id = CusRes.getIns().getRestViewID("uq_accept_JpushNight");
		uq_accept_JpushNight = (TextView) findViewById(btn_id);

		btn_id = CusRes.getIns().getRestViewID("uq_web_user_item_content");
		webView_item = (WebView) findViewById(btn_id);

		btn_id = CusRes.getIns().getRestViewID("uq_web_user_service_content");
		webView_service = (WebView) findViewById(btn_id);

		selected_defalut_id = CusRes.getIns().getDrawableId(
				"uq_selected_default");
		selected_press_id = CusRes.getIns().getDrawableId("uq_selected_press");

		UQUtils.setPageTitle("uq_txt_agreement_title", this);

		String url = CusRes.getIns().getResString("uq_url_user_agreement");
		// Uses a fixed address when the resource string is empty or missing.
		if (TextUtils.isEmpty(url)) {
			url = "http://www.sdk-vendor.example/html/agreement.html";
		}
		String region = UQUtils.getCountryName(this);
		// Both pages share the base URL and differ only in the region query value; for a region
		// "X" this gives url?<HTTP_REGION>=X.
		String item_url = url + "?" + Constants.HTTP_REGION + "=" + region;

		// The service page always uses a fixed region value instead of the device's country.
		String service_url = url + "?" + Constants.HTTP_REGION + "="
				+ "KR_COPY";

		// Both views share one client so that links in either page stay inside the app.
		webView_item.setWebViewClient(client);
		webView_service.setWebViewClient(client);
		webView_item.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		webView_item.getSettings().setJavaScriptEnabled(true);
		webView_item.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView_item.setVerticalScrollBarEnabled(false);
		webView_item.setHorizontalScrollBarEnabled(false);
		webView_item.getSettings().setLoadWithOverviewMode(true);
		webView_item.getSettings().setUseWideViewPort(true);
		webView_item.getSettings().setSupportZoom(true);

		webView_service.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		webView_service.getSettings().setJavaScriptEnabled(true);
		webView_service.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView_service.setVerticalScrollBarEnabled(false);
		webView_service.setHorizontalScrollBarEnabled(false);
		webView_service.getSettings().setLoadWithOverviewMode(true);
		webView_service.getSettings().setUseWideViewPort(true);
		webView_service.getSettings().setSupportZoom(true);

		webView_item.loadUrl(item_url);
		webView_service.loadUrl(service_url);
	}

	/**
	 * Loading the URL itself and returning true makes every link open in the same WebView instead
	 * of an outside browser.
	 */
	WebViewClient client = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};

	private void initListener() {
		upay_sdk_back_to_game.setOnClickListener(this);
		uq_sdk_agree_confirm.setOnClickListener(this);
		uq_accept_agree.setOnClickListener(this);
		uq_accept_agree1.setOnClickListener(this);
		uq_accept_JpushDay.setOnClickListener(this);
		uq_accept_JpushNight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each clickable view is checked in turn and only the first match is handled.
		if (upay_sdk_back_to_game.equals(v)) {
			finish();
		} else if (uq_sdk_agree_confirm.equals(v)) {
			// Only the two agreement toggles are required; the day and night push toggles are
			// optional.
			if (agree && agree1) {
				UQUtils.openActivity(
						this,
						RegisterAuthActivity.class,
						new String[] { "clientId", "clientSecret", },
						new String[] { clientId, clientSecret, }, null);
				Logger.d("uq_sdk_agree_confirm jpushDayAgree :"
						+ jpushDayAgree);
				// The day flag is passed in, while the night flag is read from its field inside
				// the method.
				setRegisterJpushInWork(jpushDayAgree);
				// Closing after the launch means Back from the next screen does not return here.
				finish();
			} else {
				String msg = CusRes.getIns().getResString(
						"upay_sdk_note_service_terms");
				UQUtils.showNote(this.getApplicationContext(), msg);
			}
		} else if (uq_accept_agree.equals(v)) {
			// Each toggle branch flips its flag and picks the icon for the new state; for example,
			// false becomes true and shows the pressed icon.
			int temp;
			if (agree) {
				agree = false;
				temp = selected_defalut_id;
			} else {
				agree = true;
				temp = selected_press_id;
			}
			setLeftDrawable(uq_accept_agree, temp);
		} else if (uq_accept_agree1.equals(v)) {
			int temp;
			if (agree1) {
				agree1 = false;
				temp = selected_defalut_id;
			} else {
				agree1 = true;
				temp = selected_press_id;
			}
			setLeftDrawable(uq_accept_agree1, temp);
		} else if (uq_accept_JpushDay.equals(v)) {
			int temp;
			if (jpushDayAgree) {
				jpushDayAgree = false;
				temp = selected_defalut_id;
			} else {
				jpushDayAgree = true;
				temp = selected_press_id;
			}
			setLeftDrawable(uq_accept_JpushDay, temp);
		} else if (uq_accept_JpushNight.equals(v)) {
			int temp;
			if (jpushNightAgree) {
				jpushNightAgree = false;
				temp = selected_defalut_id;
			} else {
				jpushNightAgree = true;
				temp = selected_press_id;
			}
			setLeftDrawable(uq_accept_JpushNight, temp);
		}
	}

	/**
	 * setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set to
	 * its minimum size first.
	 */
	private void setLeftDrawable(TextView textview, int drawableId) {
		Drawable img = getResources().getDrawable(drawableId);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		textview.setCompoundDrawables(img, null, null, null);
	}

	/**
	 * Whether to register the user to accept jpush information; the night choice is kept beside it
	 */
	public void setRegisterJpushInWork(boolean value) {
		// Both flags go into the private "IsShowJpush" file; commit() writes them before
		// returning.
		SharedPreferences sp = getSharedPreferences("IsShowJpush",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isRegister", value);
		edit.putBoolean("isRegisterNight", jpushNightAgree);
		edit.commit();
	}
}
