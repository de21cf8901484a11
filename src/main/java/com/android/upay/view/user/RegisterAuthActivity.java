/*
 * Collects a username, email and password typed twice, checks them, and then sends a registration
 * request from TaskRegister on a background thread. The result goes to the host through
 * CallbackCpUser's static success and error calls. The create button is enabled only while all
 * four text fields are non-empty, and afterTextChanged keeps it updated. The terms screen is
 * started for result 1004 and its answer sets the checkbox. TaskRequestVerifyCode posts to a given
 * URL and puts the returned code into the pin field.
 */
package com.android.upay.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.upay.db.DbTool;
import com.android.upay.interfaceUpay.CallbackCpUser;
import com.android.upay.net.ConnectionNet;
import com.android.upay.statistics.DataStatics;
import com.android.upay.util.Constants;
import com.android.upay.util.CusRes;
import com.android.upay.util.Logger;
import com.android.upay.util.UPayUtils;
import com.android.upay.util.UQUtils;
import com.android.upay.widget.UPayProgressDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class RegisterAuthActivity extends Activity implements View.OnClickListener,
		TextWatcher {
	private CheckBox cb_register_read_terms_service;
	private Button bt_create_your_acount;
	private RelativeLayout layout_back;

	private EditText et_user_name_register;
	private EditText et_user_psw_register;
	private EditText edit_register_email;
	private EditText et_user_pin_register;
	private EditText edit_usr_psw_again;

	private LinearLayout ll_select_region;
	private LinearLayout ll_terms_service;
	private TextView tv_regionname;

	private PopupWindow popupWindow = null;
	/**
	 * Both tasks share this dialog: each onPreExecute replaces it and each onPostExecute dismisses
	 * it.
	 */
	private UPayProgressDialog showUpayDialog;

	/**
	 * Taken from the Intent extras and sent with the registration form.
	 */
	private String clientId;
	private String clientSecret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = CusRes.getIns().getResLayoutId("u360_activity_register");
		setContentView(layoutId);

		// Order matters: initView finds the views that initListener and initInfo then use.
		initView();

		initListener();

		initInfo();
	}

	private void initInfo() {
		// The region shown here is read back later as the request's region parameter.
		String regionName = UQUtils.getCountryName(getApplicationContext());
		tv_regionname.setText(regionName);
	}

	private void initListener() {
		ll_terms_service.setOnClickListener(RegisterAuthActivity.this);

		bt_create_your_acount.setOnClickListener(this);

		layout_back.setOnClickListener(this);

		// All four fields share one watcher, so any edit re-checks the whole form; the pin field
		// is not watched.
		et_user_name_register.addTextChangedListener(this);
		edit_register_email.addTextChangedListener(this);
		et_user_psw_register.addTextChangedListener(this);
		edit_usr_psw_again.addTextChangedListener(this);
	}

	private void initView() {
		// The launching Intent must carry extras, or getExtras() returns null and this line
		// throws.
		clientId = getIntent().getExtras().getString("clientId");
		clientSecret = getIntent().getExtras().getString("clientSecret");

		int layout_id_back = CusRes.getIns().getRestViewID(
				"upay_sdk_back_to_game");
		layout_back = (RelativeLayout) findViewById(layout_id_back);

		int et_user_name_register_id = CusRes.getIns().getRestViewID(
				"et_user_name_register");
		et_user_name_register = (EditText) findViewById(et_user_name_register_id);

		int edit_register_email_id = CusRes.getIns().getRestViewID(
				"uq_edit_user_email");
		edit_register_email = (EditText) findViewById(edit_register_email_id);

		int et_user_psw_register_id = CusRes.getIns().getRestViewID(
				"et_user_psw_register");
		et_user_psw_register = (EditText) findViewById(et_user_psw_register_id);
		et_user_psw_register.setTypeface(Typeface.DEFAULT);

		int edit_usr_psw_again_id = CusRes.getIns().getRestViewID(
				"et_user_psw_register_again");
		edit_usr_psw_again = (EditText) findViewById(edit_usr_psw_again_id);
		edit_usr_psw_again.setTypeface(Typeface.DEFAULT);

		int cb_register_read_terms_service_id = CusRes.getIns()
				.getRestViewID("cb_register_read_terms_service");
		cb_register_read_terms_service = (CheckBox) this
				.findViewById(cb_register_read_terms_service_id);
		int bt_create_your_acount_id = CusRes.getIns().getRestViewID(
				"bt_create_your_acount");
		bt_create_your_acount = (Button) findViewById(bt_create_your_acount_id);

		int ll_select_region_id = CusRes.getIns().getRestViewID(
				"ll_select_region");
		ll_select_region = (LinearLayout) findViewById(ll_select_region_id);

		int tv_regionname_id = CusRes.getIns().getRestViewID("tv_regionname");
		tv_regionname = (TextView) findViewById(tv_regionname_id);

		int ll_terms_service_id = CusRes.getIns().getRestViewID(
				"ll_terms_service");
		ll_terms_service = (LinearLayout) findViewById(ll_terms_service_id);

		cb_register_read_terms_service
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});

		UQUtils.setPageTitle("uq_txt_register_title", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the terms screen is used; a missing "flag" extra counts as false
		// and unchecks the box.
		if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
			boolean flag = data.getBooleanExtra("flag", false);
			cb_register_read_terms_service.setChecked(flag);
		}
	}

	/**
	 * Check password and its confirmation
	 */
	private boolean checkPasswordAgain() {
		boolean isPass = true;
		// Both values are trimmed, so trailing spaces do not cause a mismatch; two empty fields
		// count as equal.
		String pw = et_user_psw_register.getText().toString().trim();
		String pw_again = edit_usr_psw_again.getText().toString().trim();
		if (!pw.equals(pw_again)) {
			String msg = CusRes.getIns().getResString("upay_sdk_txt_registe_note");
			UQUtils.showNote(this, msg);
			isPass = false;
		}
		return isPass;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The fields are checked untrimmed, so a single space enables the button even though the
		// later trimmed value is "".
		String pw = et_user_psw_register.getText().toString();
		String pwa = edit_usr_psw_again.getText().toString();
		String userName = et_user_name_register.getText().toString();
		String email = edit_register_email.getText().toString();

		List<String> list = new ArrayList<String>();
		list.add(pw);
		list.add(pwa);
		list.add(userName);
		list.add(email);
		boolean isEmpty = false;
		for (String string : list) {
			if (TextUtils.isEmpty(string)) {
				isEmpty = true;
				break;
			}
		}
		if (!isEmpty) {
			bt_create_your_acount.setEnabled(true);
		} else {
			bt_create_your_acount.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference against the stored fields.
		if (v == ll_select_region) {
			// region selection is not handled here
		} else if (v == ll_terms_service) {
			Intent intent = new Intent(this, TermsServiceActivity.class);
			startActivityForResult(intent, 1004);
		} else if (v == bt_create_your_acount) {
			// Before each attempt the three rows get the same background that onPostExecute uses
			// for a failed field.
			int res_id_bg = CusRes.getIns().getDrawableId("u360_input_box_bg");
			int rowId = CusRes.getIns().getRestViewID("layout_username");
			findViewById(rowId).setBackgroundResource(res_id_bg);
			rowId = CusRes.getIns().getRestViewID("layout_email");
			findViewById(rowId).setBackgroundResource(res_id_bg);
			rowId = CusRes.getIns().getRestViewID("layout_pw");
			findViewById(rowId).setBackgroundResource(res_id_bg);
			
			String userName = et_user_name_register.getEditableText()
					.toString().trim();
			// The checks run in order: username pattern, matching passwords, password pattern,
			// then email pattern. The first failure shows its note and stops the rest;
			// checkPasswordAgain shows its own note.
			if (!UQUtils.checkUsernamePattern(userName)) {
				String msg = CusRes.getIns().getResString("uq_txt_invalid_username");
				UQUtils.showNote(getApplicationContext(), msg);
			} else if (checkPasswordAgain()) {
				String pw = et_user_psw_register.getText().toString().trim();
				if(!UQUtils.checkPasswordPattern(pw)) {
					String msg = CusRes.getIns().getResString("uq_txt_invalid_password");
					UQUtils.showNote(getApplicationContext(), msg);
				} else {
					String email = edit_register_email.getText().toString().trim();
					if (!UQUtils.checkEmailPattern(email)) {
						String msg = CusRes.getIns().getResString("uq_txt_invalid_email");
						UQUtils.showNote(getApplicationContext(), msg);
					} else {
						// This URL is also the fallback inside doInBackground.
						new TaskRegister().execute(Constants.URL_UPAY_USER_REGIST);
					}
				}
			}
		} else if (v == layout_back) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Reports code 100 to the host both for the system Back key and for the back layout.
		super.onBackPressed();
		CallbackCpUser
				.callBackError(100, "user cancel");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		if (showUpayDialog != null) {
			showUpayDialog.dismiss();
		}
		// Sets the shared flag to true on every destroy, whatever the checkbox state.
		Constants.isTermsServiceChecked = true;
	}

	/**
	 * Builds the registration form and posts it. The parsed JSON is returned, or null when any
	 * exception is thrown.
	 */
	class TaskRegister extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject register_json_result = null;
			try {
				String url = Constants.URL_UPAY_USER_REGIST;
				// execute() is called with one URL, so params[0] is that URL.
				if (params != null) {
					url = params[0];
				}
				HashMap<String, String> params_map = new HashMap<String, String>();
				params_map
						.put(Constants.HTTP_USER_NAME, et_user_name_register
								.getEditableText().toString().trim());
				params_map.put(Constants.PASS_WORD,
						et_user_psw_register.getEditableText().toString()
								.trim());
				params_map.put(Constants.EMAIL,
						edit_register_email.getText().toString().trim());
				params_map.put(Constants.HTTP_REGION,
						tv_regionname.getText().toString().trim());
				params_map.put("clientId", clientId);
				params_map.put("clientSecret", clientSecret);
				// The returned array is read by position: 0 is channelId, 1 is appId and 2 is
				// cpId.
				String[] receiveAppInfor = UQUtils
						.getAppInfor(getApplicationContext());
				params_map.put("channelId", receiveAppInfor[0]);
				params_map.put("appId", receiveAppInfor[1]);
				params_map.put("cpId", receiveAppInfor[2]);
				String deviceId = UQUtils
						.getDeviceID(getApplicationContext());
				params_map.put("deviceId", deviceId);
				register_json_result = ConnectionNet.connectService(url,
						params_map, getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return register_json_result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showUpayDialog = UPayUtils
					.showUpayDialog(new UPayProgressDialog(
							RegisterAuthActivity.this));
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (showUpayDialog != null) {
					showUpayDialog.dismiss();
				}
				// Null covers both a caught exception in doInBackground and a null reply from
				// connectService.
				if (result == null) {
					String msg = CusRes.getIns().getResString("upay_sdk_note_net_time_ou");
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				} else {
					// optInt returns 0 when the status is missing, which falls through to the
					// toast branch.
					int statusCode = result.optInt(Constants.STATUSCODE);
					String statusinfor = result.optString(Constants.STATURSINFOR);
					if (statusCode == 200) {
						// On success statusinfor is itself a JSON string holding accessToken,
						// userId and user. If it fails to parse, control jumps to the catch block
						// and reports error 101.
						JSONObject object = new JSONObject(statusinfor);
						String token = object.optString("accessToken");
						String userId = object.optString("userId");
						String userInfor = object.optString("user");
						Logger.d("TaskRegister userInfor123:" + userInfor);
						// The user is stored locally before the success callback fires.
						DbTool.insterUserData(RegisterAuthActivity.this,
								userInfor, token);
						Bundle successBundle = UQUtils.getSuccessBundle(token,
								userId, "",0);
						CallbackCpUser.callBackSuccess(successBundle);
						DataStatics.getInstance(RegisterAuthActivity.this)
								.recordRegister(token, userId, "1",
										RegisterAuthActivity.this);
						finish();
					} else if(statusCode == 621){
						CallbackCpUser.callBackError(200, "Invalid clientId or clientSecret");
						finish();
					} else if(statusCode == 624){
						CallbackCpUser.callBackError(624, statusinfor);
						finish();
					} else if(statusCode == 625){
						CallbackCpUser.callBackError(625, statusinfor);
						finish();
					} else if(statusCode == 500){
						CallbackCpUser.callBackError(101, statusinfor );
						finish();
					} else {
						Toast.makeText(getApplicationContext(), statusinfor, Toast.LENGTH_SHORT).show();
					}
					
					// This runs for every non-null result, including those that have already
					// called finish().
					int res_id_bg = CusRes.getIns().getDrawableId("u360_input_box_bg");
					int rowId = CusRes.getIns().getRestViewID("layout_username");

					// Codes that point to a field set that field's row background; 455 is only
					// logged. The first value of rowId is always overwritten.
					switch (statusCode) {
					case 451:
					case 456:
						rowId = CusRes.getIns().getRestViewID("layout_username");
						findViewById(rowId).setBackgroundResource(res_id_bg);
						break;
					case 452:
						rowId = CusRes.getIns().getRestViewID("layout_pw");
						findViewById(rowId).setBackgroundResource(res_id_bg);
						break;
					case 453:
					case 457:
						rowId = CusRes.getIns().getRestViewID("layout_email");
						findViewById(rowId).setBackgroundResource(res_id_bg);
						break;
					case 455:
						Logger.d("注册地区不合法: " + statusinfor);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				CallbackCpUser
						.callBackError(101, "system error");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Get Verification Code
	 */
	class TaskRequestVerifyCode extends AsyncTask<String, Void, String> {

		/**
		 * Sends an empty POST to params[0] and saves the response cookies in the "Cookie"
		 * preferences. It returns the "result" field, or null on any exception.
		 */
		@Override
		protected String doInBackground(String... params) {
			String verifyStr = null;
			try {
				HttpClient newHttpClient = UQUtils
						.getNewHttpClient(getApplicationContext());
				HttpPost httpPost = new HttpPost(params[0]);
				HttpResponse httpResponse = newHttpClient.execute(httpPost);
				UQUtils.SaveCookies(httpResponse, getApplicationContext(),
						getSharedPreferences("Cookie", Context.MODE_PRIVATE));
				InputStream stream = httpResponse.getEntity().getContent();
				String resultStr = UQUtils.convertStreamToString(stream);
				JSONObject jsonObject = new JSONObject(resultStr);
				verifyStr = jsonObject.getString("result");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return verifyStr;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showUpayDialog = UPayUtils
					.showUpayDialog(new UPayProgressDialog(
							RegisterAuthActivity.this));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (showUpayDialog != null) {
				showUpayDialog.dismiss();
			}
			// A null result shows a toast, and setText(null) below still runs and clears the pin
			// field.
			if (result == null) {
				String msg = CusRes.getIns().getResString("upay_sdk_note_net_time_ou");
				Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
			}
			et_user_pin_register.setText(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
