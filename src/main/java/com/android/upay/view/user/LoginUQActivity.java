/*
 * Runs the sign-in screen, which shows either a page for a cached account or a plain page with
 * login, register, quick-play and third-party buttons. onCreate applies the theme, inflates the
 * layout, wires the buttons and reads the caller's callback. It then starts a worker thread that
 * loads cached users from the database, keeps at most 30, and posts them to userListHandler, whose
 * updateUI picks the page. Clicks lead to quick registration, the login or register screens, token
 * auto-login for a cached account, or a third-party login. The two listener fields receive the
 * results and pass success or failure on to the caller's listenerCp, which most paths then set to
 * null.
 */
package com.android.upay.view.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.upay.bean.ThirdLoginsInfor;
import com.android.upay.db.DbTool;
import com.android.upay.db.UserData;
import com.android.upay.interfaceUpay.CallbackCpUser;
import com.android.upay.interfaceUpay.UserPlugin;
import com.android.upay.listener.CallbackListener;
import com.android.upay.statistics.DataStatics;
import com.android.upay.util.CacheZone;
import com.android.upay.util.CusRes;
import com.android.upay.util.Logger;
import com.android.upay.util.ThirdLoginTools;
import com.android.upay.util.ThirdLoginToolsUtil;
import com.android.upay.util.UPayUtils;
import com.android.upay.util.UQUtils;
import com.android.upay.widget.UPayProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 类描述： uq登录页面
 * 
 */
public class LoginUQActivity extends Activity implements View.OnClickListener {
	/**
	 * Third-party buttons 01 to 04 are filled in list order by init; each one's tag holds the
	 * login class name that onClick passes on.
	 */
	private Button btn_play_now, btn_uq, btn_uq_login,
			btn_uq_register, btn_login_third01, btn_login_third02,
			btn_login_third03, btn_login_third04, btn_login_cache;
	private LinearLayout layout_login1, layout_login2, layout_login_userName;

	private RelativeLayout layout_btn_back, layout_navigation;

	/**
	 * Assigned only after initLogin has returned, so it still holds its previous value while init
	 * runs, and it is set even when init has called finish().
	 */
	static public LoginUQActivity instance = null;
	private PopupWindow popupWindow = null;
	private TextView txtUserName, login_other;
	private UserPlugin plugin;
	/**
	 * The cached account that loginUqCache uses. updateUI(true) sets it to the first cached row;
	 * the popup list and the delete button change it.
	 */
	private HashMap<String, String> currentUserInfor;
	/**
	 * Rows read from the database. It is assigned only when the query returns at least one row,
	 * and the adapter and popup read it directly.
	 */
	private ArrayList<HashMap<String, String>> cacheData;
	/** 是不是用户缓存登录页面 */
	private boolean isCachePage = false;
	/**
	 * The progress dialog currently shown, or null; cancelDilaog clears it.
	 */
	public Dialog dialog;
	private CachedUserAdapter userAdapter;
	/**
	 * The caller's callback, captured in init before onClick replaces the global one with
	 * quickRegisterListener.
	 */
	private CallbackListener listenerCp;
	private String clientId, clientSecret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before initLogin calls setContentView, so the layout is inflated with
		// this style.
		int themeId = CusRes.getInstance(getApplicationContext())
				.getResStyle("uq_dialog_login");
		setTheme(themeId);
		initLogin();
		instance = this;
	}

	/**
	 * 
	 * 方法描述：根据具体的dpi进行高度适配
	 * 
	 * @param dpi
	 */
	@SuppressWarnings("deprecation")
	public void changePosition(int dpi) {
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// Scales the offset from a 480 dpi reference using integer math: dpi 300 gives 300 at 480
		// dpi, 150 at 240 dpi and 200 at 320 dpi.
		int height = metrics.densityDpi * dpi / 480;
		WindowManager.LayoutParams layoutParams = LoginUQActivity.this.getWindow()
				.getAttributes();
		// The y field of the window attributes moves the window vertically from the position its
		// gravity gives.
		layoutParams.y = height;
		LoginUQActivity.this.getWindow().setAttributes(layoutParams);
	}

	/**
	 * 
	 * 方法描述：将dp值换算成当前屏幕的像素值
	 * 
	 * @param dpi
	 * @return 对应的像素值
	 */
	@SuppressWarnings("deprecation")
	public int getDistance(int dpi) {
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// Converts dp to px against the 160 dpi baseline and truncates: 27 dp is 54 px at 320 dpi
		// and 40 px at 240 dpi (40.5 truncated).
		return metrics.densityDpi * dpi / 160;
	}

	public void initLogin() {
		int id = CusRes.getIns().getResLayoutId("uq_activity_login");
		setContentView(id);
		UQUtils.setPageTitle("uq_txt_login_title", this);
		init();
		// The query must follow init, because updateUI on the handler uses views that init looks
		// up, such as layout_login2, layout_navigation and login_other.
		queryUser();
	}

	private void init() {
		// The launching intent must carry extras; getExtras() returns null otherwise and this line
		// throws.
		clientId = getIntent().getExtras().getString("clientId");
		clientSecret = getIntent().getExtras().getString("clientSecret");
		int btn_id = CusRes.getIns().getRestViewID("uq_btn_play_now");
		this.btn_play_now = (Button) this.findViewById(btn_id);
		btn_id = CusRes.getIns().getRestViewID("uq_btn_uq");
		this.btn_uq = (Button) this.findViewById(btn_id);
		btn_id = CusRes.getIns().getRestViewID("upay_sdk_btn_login");
		this.btn_uq_login = (Button) this.findViewById(btn_id);
		btn_id = CusRes.getIns().getRestViewID("upay_sdk_btn_register");
		this.btn_uq_register = (Button) this.findViewById(btn_id);
		btn_id = CusRes.getIns().getRestViewID("uq_btn_third01");
		this.btn_login_third01 = (Button) this.getWindow().getDecorView()
				.findViewById(btn_id);
		btn_id = CusRes.getIns().getRestViewID("uq_btn_third02");
		this.btn_login_third02 = (Button) this.findViewById(btn_id);
		btn_id = CusRes.getIns().getRestViewID("uq_btn_third03");
		this.btn_login_third03 = (Button) this.findViewById(btn_id);
		btn_id = CusRes.getIns().getRestViewID("uq_btn_third04");
		this.btn_login_third04 = (Button) this.findViewById(btn_id);
		btn_id = CusRes.getIns().getRestViewID("uq_layout_login2");
		this.layout_login2 = (LinearLayout) this.findViewById(btn_id);

		btn_id = CusRes.getIns().getRestViewID("upay_sdk_back_to_game");
		this.layout_btn_back = (RelativeLayout) this.findViewById(btn_id);

		btn_id = CusRes.getIns().getRestViewID("upay_sdk_back_to_game");
		layout_btn_back = (RelativeLayout) this.findViewById(btn_id);

		btn_id = CusRes.getIns().getRestViewID("uq_login_title");
		layout_navigation = (RelativeLayout) this.findViewById(btn_id);

		btn_id = CusRes.getIns().getRestViewID("uq_btn_login_other");
		login_other = (TextView) this.findViewById(btn_id);
		// setFlags replaces all of the paint's flags, leaving only the underline flag.
		login_other.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		btn_play_now.setOnClickListener(this);
		btn_uq.setOnClickListener(this);
		btn_uq_login.setOnClickListener(this);
		btn_uq_register.setOnClickListener(this);

		// The order of this list decides which button gets which provider. Buttons past the list's
		// size get no listener, icon or tag.
		ArrayList<ThirdLoginsInfor> lstLoginInfors = ThirdLoginTools
				.getInstance(this).thirdLoins();
		ThirdLoginsInfor infor;
		int size = lstLoginInfors.size();
		String iconStr;
		int resid;
		if (size > 0) {
			infor = lstLoginInfors.get(0);
			btn_login_third01.setOnClickListener(this);
			iconStr = infor.icon;
			// The icon variant depends on the provider count. Google+ takes the 01 icon when there
			// are fewer than three providers, and naver01 becomes naver when there are more than
			// two. For example, with two providers where Google+ comes first, button 01 shows
			// uq_googleplus01.
			if (iconStr.equals("uq_googleplus")) {
				if (size < 3) {
					iconStr = "uq_googleplus01";
				}
			} else if (iconStr.equals("uq_naver01")) {
				if (size > 2) {
					iconStr = "uq_naver";
				}
			}
			resid = CusRes.getIns().getDrawableId(iconStr);
			btn_login_third01.setBackgroundResource(resid);
			// The tag is read back as a string in onClick and handed to openThirdLogins.
			btn_login_third01.setTag(infor.loginClass);
		}

		if (size > 1) {
			infor = lstLoginInfors.get(1);
			btn_login_third02.setOnClickListener(this);
			iconStr = infor.icon;
			if (iconStr.equals("uq_googleplus")) {
				if (size < 3) {
					iconStr = "uq_googleplus01";
				}
			} else if (iconStr.equals("uq_naver01")) {
				if (size > 2) {
					iconStr = "uq_naver";
				}
			}
			resid = CusRes.getIns().getDrawableId(iconStr);
			btn_login_third02.setBackgroundResource(resid);
			btn_login_third02.setTag(infor.loginClass);
		}
		if (size > 2) {
			infor = lstLoginInfors.get(2);
			btn_login_third03.setOnClickListener(this);
			iconStr = infor.icon;
			if (iconStr.equals("uq_googleplus")) {
				if (size < 3) {
					iconStr = "uq_googleplus01";
				}
			} else if (iconStr.equals("uq_naver01")) {
				if (size > 2) {
					iconStr = "uq_naver";
				}
			}
			resid = CusRes.getIns().getDrawableId(iconStr);
			btn_login_third03.setBackgroundResource(resid);
			btn_login_third03.setTag(infor.loginClass);
			// The third and fourth buttons need a LinearLayout parent, because that parent is made
			// visible here; the separator line next to each is hidden.
			ViewParent parent = btn_login_third03.getParent();
			((LinearLayout) parent).setVisibility(View.VISIBLE);
			CusRes.getIns().getResView(getWindow().getDecorView(), "uq_line03")
					.setVisibility(View.INVISIBLE);
		}
		if (size > 3) {
			infor = lstLoginInfors.get(3);
			btn_login_third04.setOnClickListener(this);
			iconStr = infor.icon;
			if (iconStr.equals("uq_googleplus")) {
				if (size < 3) {
					iconStr = "uq_googleplus01";
				}
			} else if (iconStr.equals("uq_naver01")) {
				if (size > 2) {
					iconStr = "uq_naver";
				}
			}
			resid = CusRes.getIns().getDrawableId(iconStr);
			btn_login_third04.setBackgroundResource(resid);
			btn_login_third04.setTag(infor.loginClass);
			ViewParent parent = btn_login_third04.getParent();
			((LinearLayout) parent).setVisibility(View.VISIBLE);
			CusRes.getIns().getResView(getWindow().getDecorView(), "uq_line04")
					.setVisibility(View.INVISIBLE);
		}

		// finish() only schedules the close, so initLogin still goes on to queryUser after init
		// returns, even when no caller callback or plugin exists.
		listenerCp = CallbackCpUser.getCallback();
		if (listenerCp == null) {
			finish();
		} else {
			plugin = UserPlugin.getInstance();
			if (plugin == null) {
				if (listenerCp != null) {
					// Code 301 is the same code that quickRegisterListener maps to a server-error
					// note.
					listenerCp.loginError(301,
							"login fail");
				}
				finish();
			}
		}
	}

	/**
	 * 获取数据
	 */
	public void queryUser() {
		// The database read runs off the main thread, and the result reaches the UI only through
		// userListHandler.
		new QueryUserThread(this).start();
	}

	class QueryUserThread extends Thread {
		Context context = null;

		public QueryUserThread(Context c) {
			context = c;
		}

		@Override
		public void run() {
			super.run();
			ArrayList<HashMap<String, String>> lst = DbTool.queryUserInfor(
					context, null, null);
			// 最多保留30条缓存用户
			if (lst.size() > 30) {
				// When there are more than 30 rows, the id of the row at index 29 is the cutoff,
				// and every row whose COL_ID is below it is deleted. The in-memory list is then
				// cut to its first 30 entries. With 35 rows, the list keeps indexes 0 to 29.
				HashMap<String, String> map = lst.get(29);
				String id = map.get(UserData.COL_ID);
				String where = UserData.COL_ID + "<?";
				String[] whereArgs = { id };
				DbTool.deleteUserRecoder(context, where, whereArgs);
				while (lst.size() > 30) {
					lst.remove(lst.size() - 1);
				}
			}
			// userListHandler was created with the activity on the main thread, so updateUI runs on the
			// UI thread and not on this worker.
			Message msg = userListHandler.obtainMessage();
			msg.obj = lst;
			userListHandler.sendMessage(msg);
		}

	}

	/**
	 * 根据数据库信息删除一条用户信息
	 * 
	 * @param id
	 */
	public void deleteUserbyId(final String id) {
		// The row is deleted in the background with no result reported back; callers update
		// cacheData themselves.
		new Thread() {
			public void run() {
				super.run();
				UserData db = new UserData(LoginUQActivity.this);
				String whereClause = UserData.COL_ID + "=?";
				String[] whereArgs = { id };
				db.deleteUserRecoder(whereClause, whereArgs);
			}
		}.start();
	};

	/**
	 * A null or empty result shows the plain page and leaves cacheData as it was, so
	 * updateUI(true) only ever runs with at least one cached row.
	 */
	Handler userListHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>) msg.obj;
			if (result == null || result.size() == 0) {
				updateUI(false);
			} else {
				cacheData = result;
				updateUI(true);
			}
		}
	};

	/**
	 * 
	 * 方法描述：判断是否显示缓存登录
	 * 
	 * @param showCachePage
	 */
	public void updateUI(boolean showCachePage) {
		// onBackPressed reads this flag to decide whether Back returns to the plain page or
		// cancels the login.
		isCachePage = showCachePage;
		int id = CusRes.getIns().getRestViewID("uq_layout_login1");
		layout_login1 = (LinearLayout) this.findViewById(id);
		id = CusRes.getIns().getRestViewID("uq_cache_login_layout");
		LinearLayout layout = (LinearLayout) this.findViewById(id);

		// Cache page: shows the cached-account layout and the title bar, gives the container a
		// framed background with padding, and keeps the window at offset 0.
		if (showCachePage) {
			layout_login1.setVisibility(View.VISIBLE);
			layout_login2.setVisibility(View.GONE);
			layout_navigation.setVisibility(View.VISIBLE);
			login_other.setVisibility(View.VISIBLE);
			View parent = (View) layout.getParent();
			parent.setBackgroundResource(CusRes.getInstance(
					getApplicationContext()).getDrawableId(
					"upay_sdk_login_back"));
			// Padding is given in dp and converted with getDistance: 27 dp left and right, 42 dp
			// top and bottom.
			layout.setPadding(getDistance(27), getDistance(42),
					getDistance(27), getDistance(42));
			layout.setGravity(Gravity.CENTER_VERTICAL);
			changePosition(0);
			// Listeners are set each time this page is shown; setOnClickListener replaces any
			// earlier one, so none are doubled.
			login_other.setOnClickListener(this);

			id = CusRes.getIns().getRestViewID("uq_layout_username");
			layout_login_userName = (LinearLayout) this.findViewById(id);

			id = CusRes.getIns().getRestViewID("upay_sdk_btn_login_cache");
			btn_login_cache = (Button) this.findViewById(id);

			id = CusRes.getIns().getRestViewID("uq_txt_username");
			txtUserName = (TextView) this.findViewById(id);

			btn_login_cache.setOnClickListener(this);
			layout_login_userName.setOnClickListener(this);
			layout_btn_back.setOnClickListener(this);

			// The first cached row is the default selection until the user picks another one from
			// the popup.
			String userName = cacheData.get(0).get(UserData.COL_USERNAME);
			currentUserInfor = cacheData.get(0);
			txtUserName.setText(userName);

		} else {
			// Plain page: hides the cached-account parts, makes the background transparent,
			// removes the padding and moves the window down by changePosition(300).
			layout_login1.setVisibility(View.GONE);
			layout_login2.setVisibility(View.VISIBLE);
			layout_navigation.setVisibility(View.GONE);
			login_other.setVisibility(View.GONE);
			View parent = (View) layout.getParent();
			parent.setBackgroundColor(0x00000000);
			layout.setPadding(0, 0, 0, 0);
			changePosition(300);
		}

	}

	@Override
	public void onClick(View v) {
		// Every click, including the popup and back views, installs quickRegisterListener as the
		// global callback; the caller's own callback is still kept in listenerCp.
		CallbackCpUser.setCallback(quickRegisterListener);
		if (btn_play_now.equals(v)) {
			// The progress dialog stays up until quickRegisterListener calls cancelDilaog.
			showDialog();
			plugin.quickRegister(this, quickRegisterListener);
		} else if (btn_uq.equals(v) || v.equals(login_other)) {
			loginUq();
		} else if (btn_uq_login.equals(v)) {
			loginUq();
		} else if (btn_uq_register.equals(v)) {
			UQUtils.openActivity(this, RegisterAgreeActivity.class, new String[] {
					"clientId", "clientSecret" }, new String[] { clientId,
					clientSecret }, null);
		} else if (v.equals(btn_login_cache)) {
			loginUqCache();
		} else if (v.equals(layout_login_userName)) {
			createPopWindow(v);
		} else if (v.equals(layout_btn_back)) {
			updateUI(false);
		} else if (v.equals(btn_login_third01) || v.equals(btn_login_third02)
				|| v.equals(btn_login_third03) || v.equals(btn_login_third04)) {
			// The tag set in init names the third-party login class; the client id and secret are
			// passed through unchanged.
			ThirdLoginTools
					.getInstance(LoginUQActivity.this)
					.openThirdLogins(this, v.getTag().toString(), clientId,
							clientSecret);
		}
	}

	public void loginUqCache() {
		showDialog();
		// With no selected account, the dialog just shown is dismissed at once.
		if (currentUserInfor != null) {
			String accessToken = currentUserInfor.get(UserData.COL_TOKEN);
			String userType = currentUserInfor.get(UserData.COL_UERRTYPE);
			// 自动登录用户
			if ("FORMAL".equalsIgnoreCase(userType)
					|| "FORMAL_THIRD".equalsIgnoreCase(userType)) {
				// 自动登录
				plugin.aotoLogin(this, autoLoginLintener, accessToken);
			} else if (userType.equalsIgnoreCase("VISITOR")) {
				this.plugin.quickRegister(this, quickRegisterListener);
			}
		}else{
			cancelDilaog();
		}
	}

	/**
	 * 
	 * 方法描述：登陆uq
	 */
	public void loginUq() {
		// LoginAuthActivity receives the same client id and secret that this activity was started
		// with.
		UQUtils.openActivity(this, LoginAuthActivity.class, new String[] {
				"clientId", "clientSecret" }, new String[] { clientId,
				clientSecret }, null);
	}

	/** 快速注册的回调监听----内部注册的用户 */
	CallbackListener quickRegisterListener = new CallbackListener() {

		@Override
		public void loginSucess(Bundle bundle) {
			// Type 1 users must confirm a dialog before success is reported; any other type
			// reports success to the caller at once and closes.
			cancelDilaog();
			DataStatics.actionTime = SystemClock.elapsedRealtime();
			DataStatics.closeEvent = false;

			String token = bundle.getString("accessToken");
			String userId = bundle.getString("userId");
			int userType = bundle.getInt("userType");
			// Saves the token and user id with extra set to "true" before success is reported, so
			// the stored session is in place first.
			UQUtils.setInfor(new String[] { "accessToken", "userId", "extra" },
					new String[] { token, userId, "true" }, LoginUQActivity.this);
			bundle.putInt("userType", userType);

			CacheZone.loginType = userType;
			// 记录用户操作日志
			DataStatics.getInstance(LoginUQActivity.this).recordUserAction(
					token, userId, "2",
					LoginUQActivity.this, "1");
			if (userType == 1) {
				showConfirmDialog(bundle);
			} else {
				if (listenerCp != null) {
					listenerCp.loginSucess(bundle);
					listenerCp = null;
				}
				finish();
			}

		}

		@Override
		public void loginError(int errorCode, String error) {
			cancelDilaog();
			Logger.d("LogionUQActivity.loginError--->登录失败1: errorCode: "
					+ errorCode + " errorInfor: " + error);
			// Error handling by code: 103 shows a timeout note and 100 (user cancel) does nothing,
			// both keeping the page open. 102 shows the server's message and 301 a generic
			// server-error note. Any other code is passed to the caller, which is then set to
			// null, and the activity closes.
			if (errorCode == 103) {
				String errorStr = CusRes.getIns().getResString(
						"upay_sdk_txt_timeout");
				UQUtils.showNote(LoginUQActivity.this, errorStr);
				return;
			} else if (errorCode == 100) {
				// 用户取消，停留在当前页面
			}else {
				if (errorCode == 102) {
					UQUtils.showNote(LoginUQActivity.this, error);
				} else if (301 == errorCode) {
					String errorStr = CusRes.getIns().getResString(
							"uq_txt_server_error_tip");
					UQUtils.showNote(LoginUQActivity.this, errorStr);
				}else{
					if (listenerCp != null) {
						listenerCp.loginError(errorCode, error);
						listenerCp = null;
					}
					finish();
				}
			}
		}

		@Override
		public void bingSucess(String userId) {
		}

		@Override
		public void onAccessRevoked(boolean isSuccess) {

		}

	};

	/** 自动登录的回调监听接口 */
	CallbackListener autoLoginLintener = new CallbackListener() {

		@Override
		public void loginSucess(Bundle bundle) {
			// Mirrors quick-register success, but the user type is read with a default of 0, and
			// the result is always forwarded without a confirmation dialog.
			cancelDilaog();
			DataStatics.actionTime = SystemClock.elapsedRealtime();
			DataStatics.closeEvent = false;

			String token = bundle.getString("accessToken");
			String userId = bundle.getString("userId");
			CacheZone.loginType = bundle.getInt("userType", 0);
			UQUtils.setInfor(new String[] { "accessToken", "userId", "extra" },
					new String[] { token, userId, "true" },
					getApplicationContext());

			// 记录用户操作日志
			DataStatics.getInstance(LoginUQActivity.this).recordUserAction(
					token, userId, "2",
					LoginUQActivity.this, "1");

			listenerCp.loginSucess(bundle);

			Logger.d("autoLoginLintener loginSucess:"
					+ CacheZone.thirdServiceName);
			finish();
		}

		@Override
		public void loginError(int errorCode, String error) {
			// On auto-login failure, the error text is shown and the plain login page replaces the
			// cache page; the cached row itself stays in the database.
			Logger.d("token自动登录失败  autoLoginLintener errorCode:" + errorCode
					+ "---errorInfor:" + error);
			cancelDilaog();
			UQUtils.showNote(getApplicationContext(), error);
			clearThirdAccountLoginCache();
			updateUI(false);
		}

		@Override
		public void bingSucess(String userId) {

		}

		@Override
		public void onAccessRevoked(boolean isSuccess) {

		}
	};

	/**
	 * 清除第三方登录缓存
	 */
	private void clearThirdAccountLoginCache() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 显示等待框
	 */
	public void showDialog() {
		// Each call replaces the stored reference, so only the latest dialog can be cancelled
		// through cancelDilaog.
		dialog = UPayUtils.showUpayDialog(new UPayProgressDialog(
				LoginUQActivity.this));
	}

	/**
	 * 取消等待框
	 */
	public void cancelDilaog() {
		// Setting the field to null makes repeated calls harmless.
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}

	/**
	 * 创建弹出窗口
	 * 
	 * @param v
	 */
	public void createPopWindow(View v) {
		// Tapping the username row toggles the list: a showing popup is dismissed, otherwise it is
		// built and shown.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			initPopupWindow();
			// Anchored under the username row and raised by 25 px so it overlaps that row
			// slightly.
			popupWindow.showAsDropDown(v, 0, -25);

		}
	}

	/**
	 * 初始化弹出窗口
	 */
	private void initPopupWindow() {
		int layoutId = CusRes.getIns().getResLayoutId("uq_popupwindow");
		View popupView = getLayoutInflater().inflate(layoutId, null,
				false);
		popupView
				.setBackgroundResource(android.R.drawable.alert_light_frame);
		if (popupWindow == null) {
			// The window and adapter are created only once. Its width matches the username row as
			// measured at that moment, and it is focusable so it takes touches first.
			popupWindow = new PopupWindow(popupView,
					layout_login_userName.getWidth(),
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			// 设置背景，不设置的话点击listview之外的地方不会消失
			ColorDrawable dw = new ColorDrawable(0x00000000);
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			userAdapter = new CachedUserAdapter(cacheData);
		}
		ListView lst_userName = (ListView) CusRes.getIns().getResView(
				popupView, "uq_lst_name");
		lst_userName.setCacheColorHint(0);

		lst_userName.setAdapter(userAdapter);

		lst_userName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is checked against cacheData, because rows can be removed while the
				// list is open.
				if (position < cacheData.size()) {
					HashMap<String, String> map = cacheData.get(position);
					txtUserName.setText(map.get(UserData.COL_USERNAME));
					currentUserInfor = map;
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 缓存用户列表adapter
	 * 
	 */
	private class CachedUserAdapter extends BaseAdapter {
		/**
		 * getCount, getItem and getView all read the activity's cacheData, so removals from that
		 * list show up after notifyDataSetChanged.
		 */
		public ArrayList<HashMap<String, String>> lst = null;

		public CachedUserAdapter(ArrayList<HashMap<String, String>> lst) {
			super();
			this.lst = lst;

		}

		@Override
		public int getCount() {
			return cacheData.size();
		}

		@Override
		public Object getItem(int position) {
			return cacheData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, so ids shift when rows are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row is inflated only when no recycled view is given. Its text and delete image are
			// found by tag and kept in a RowViews holder stored as the view's tag.
			if (convertView == null) {
				int id = CusRes.getIns().getResLayoutId("uq_lst_items");
				convertView = getLayoutInflater().inflate(id, null);
				TextView txt = (TextView) convertView
						.findViewWithTag("uq_lst_item_name");
				ImageView img = (ImageView) convertView
						.findViewWithTag("uq_lst_item_img");
				img.setOnClickListener(imgListener);

				RowViews row = new RowViews(txt, img);
				convertView.setTag(row);
			}
			
			HashMap<String, String> map = cacheData.get(position);
			RowViews row = (RowViews) convertView.getTag();
			// 删除按钮记录当前行的位置
			row.imageView.setContentDescription(String.valueOf(position));
			row.name = map.get(UserData.COL_USERNAME);
			row.txt_userName.setText(row.name);
			String third_login = map.get(UserData.COL_THIRD_LOGIN);
			// Puts the provider logo for the row's third-party login type at the left of the name.
			Drawable  d = ThirdLoginToolsUtil.getLoginLogo(third_login);
			row.txt_userName.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			return convertView;
		}
		

		/**
		 * The row is removed from memory and the list redrawn right away, while the database row
		 * is deleted on a background thread. When the last user is removed, the popup closes and
		 * the plain login page is shown. When the selected user is removed, the first one left is
		 * selected instead.
		 */
		View.OnClickListener imgListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the row position that getView stored in the content description; for
				// example, the delete image of the third row holds "2" and removes index 2.
				String str = v.getContentDescription().toString();
				int index = Integer.parseInt(str);
				HashMap<String, String> map = cacheData.get(index);
				String id = map.get(UserData.COL_ID);
				cacheData.remove(map);
				userAdapter.notifyDataSetChanged();
				deleteUserbyId(id);
				if (cacheData.size() == 0) {
					popupWindow.dismiss();
					updateUI(false);
				} else if (map == currentUserInfor) {
					currentUserInfor = cacheData.get(0);
					txtUserName.setText(currentUserInfor.get(UserData.COL_USERNAME));
				}
			}
		};

	}

	/**
	 * 文本框和图片 ,控件
	 * 
	 */
	class RowViews {
		/**
		 * Holds a row's views so getView avoids repeated lookups; name keeps the username last
		 * shown.
		 */
		public TextView txt_userName;
		public String name;
		public ImageView imageView;

		public RowViews(TextView txt_userName, ImageView imageView) {
			this.txt_userName = txt_userName;
			this.imageView = imageView;
		}
	}

	/**
	 * 监听点击手机返回键，或者按返回按钮
	 */
	@Override
	public void onBackPressed() {
		// Back first closes the popup, then leaves the cache page for the plain page. Only on the
		// plain page does it report code 100 (user cancel) to the caller and close.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else if (isCachePage) {
			updateUI(false);
		} else {
			if (listenerCp != null) {
				listenerCp.loginError(100,
						"user cancel");
				listenerCp = null;
			}
			super.onBackPressed();
		}
	}

	/**
	 * 点击新手游戏显示配置推荐页面
	 * 
	 * @param bundle
	 */
	public void showConfirmDialog(final Bundle bundle) {
		// Shown only for quick-register users of type 1. It cannot be cancelled, so OK is the only
		// way out, and OK reports success and closes.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				LoginUQActivity.this);
		String ok = CusRes.getIns().getResString("upay_sdk_txt_confirm");
		String title = CusRes.getIns().getResString("uq_txt_play_now_title");
		String note = CusRes.getIns().getResString("uq_txt_play_now_note");
		builder.setTitle(title);
		builder.setMessage(note);
		builder.setCancelable(false);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listenerCp.loginSucess(bundle);
				listenerCp = null;
				finish();
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming an ACTION_DOWN outside the window keeps it from Activity's default handling,
		// which can close a dialog-styled activity when close-on-touch-outside is set.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(this, event)) {
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// The bounds grow by the window touch slop on each side: with a slop of 16 px and a 600 px
		// wide decor view, x of -10 counts as inside and 617 as outside.
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
}
