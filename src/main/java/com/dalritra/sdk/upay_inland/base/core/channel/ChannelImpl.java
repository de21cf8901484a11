/*
 * Maps the game-facing channel calls of AddextraInterface onto the UPay plugin objects.
 * initActivity must run first: it reads the client credentials from manifest meta-data and creates
 * the user, payment and third-party plugins, and many later methods do nothing while these are
 * null. Login, bindLogin and loginByGooglePlus all get their results through loginListener, which
 * prefixes the user id with the pub channel id and notifies whichever game login callbacks are
 * stored. pay gets a transaction id on a worker thread, then runs PayRunnable on the UI thread,
 * and the PaymentListener reports back to the stored UPayGamePay. Fields such as activitycp,
 * login, pay and productOrder hold only the latest call's objects, so overlapping logins or
 * payments replace one another.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.upay.interfaceUpay.CallbackCpUser;
import com.android.upay.interfaceUpay.PaymentPlugin;
import com.android.upay.interfaceUpay.ThirdSDKPlugin;
import com.android.upay.interfaceUpay.UserPlugin;
import com.android.upay.listener.CallbackListener;
import com.android.upay.listener.InitCallback;
import com.android.upay.listener.PaymentListener;
import com.android.upay.listener.PriceCallBack;
import com.android.upay.listener.UQBind2Thrid;
import com.android.upay.statistics.DataStatics;
import com.android.upay.util.Logger;
import com.android.upay.util.UQUtils;
import com.google.gson.Gson;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameBind2Thrid;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameExit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.commoncallback.UpayGameGetPrice;
import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;
import com.dalritra.sdk.upay_inland.base.core.AddextraInterface;
import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;
import com.dalritra.sdk.upay_inland.base.upaytopbean.ChannelBean;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginRequest;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;
import com.dalritra.sdk.upay_inland.base.upaytopcore.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class ChannelImpl extends AddextraInterface {
	// 定义日志显示标志
	private String TAG = "UQ";
	// 与游戏接口调用行为
	private String action = "UQ";
	// 是否测试模式
	private boolean isTestMode = false;
	// 设置主线程
	Handler handler = new Handler();
	// 定义我方接口对象
	private UserPlugin plugin;
	private ThirdSDKPlugin thirdPlugin;
	// 产品
	private UserOrder productOrder;
	/**
	 * Zone id from the last submmitChannelData call. PayRunnable copies it into each payment order
	 * as the server id, so it is empty until the game submits its channel data.
	 */
	private String serverId = "";
	/**
	 * When true, the next Login call skips the login UI, hands mLoginResult to the game and clears
	 * the flag. exitListener's loginSucess sets it, and so does the first delayed test login.
	 */
	boolean bFloatViewLogin = false;
	private HashMap<String, Object> hashMap;
	private UPayGameLogin login;
	/**
	 * Activity given to initActivity. The push settings and the login statistics in loginListener
	 * use it as their context.
	 */
	private Activity mActivity;
	/**
	 * Activity of the latest login, bind, pay or Google login call. It is the context for the
	 * transaction id request, the payment UI, getUrl's asset read and the logout statistics in
	 * exitListener.
	 */
	private Activity activitycp;
	/**
	 * Base context taken in Login, and only set there. exitListener reads the pub channel id from
	 * it.
	 */
	private Context contextCp;
	private UPayGamePay pay;

	// 测试登录使用的用户信息
	String testUserId;
	String testToken;
	/**
	 * Set to true by the test-login listeners. TestLoginDelayClickListener reads it before setting
	 * it, so that its trigger dialog is scheduled only on the first test login.
	 */
	boolean isLogin = false;

	/**
	 * 测试登录后记录登录时间
	 */
	void startTestLoginTiming(long time) {
		// The start time and the reference time get the same value, so the elapsed seconds
		// reported at logout count from this test login. A positive time also passes the loginTime
		// > 0 check that gates those reports.
		loginTime = time;
		targetTime = loginTime;
	}

	/**
	 * 测试登录后上报登录统计
	 */
	void recordTestLogin(String token, String userId, String type, Activity activity) {
		statics.recordLogin(token, userId, type, activity);
	}

	/**
	 * 获取订单号
	 */
	String requestTransId(UserOrder order, Context context) {
		// GetTransIdThread calls this from its own worker thread.
		return statics.getTransId(order, context);
	}

	/**
	 * @param channelBean
	 *            登入游戏后，保存参数调用接口
	 */
	@Override
	public void submmitChannelData(ChannelBean channelBean) {
		super.submmitChannelData(channelBean);
		// The zone id is kept for later payment orders, where PayRunnable sets it as the server
		// id.
		serverId = channelBean.getZoneId();
		Gson gson = new Gson();
		Bundle bundle = new Bundle();
		bundle.putString("serviceRegion",
				channelBean.getZoneName());
		bundle.putString("zoneId",
				channelBean.getZoneId());
		bundle.putString("extra",
				gson.toJson(channelBean));
		// plugin is null until initActivity runs, so before then the game info is only logged and
		// never saved.
		if (plugin != null) {
			plugin.saveUserGameInfor(bundle, activitycp);
		}
		LogHelper.out("渠道参数：", gson.toJson(channelBean));
	}

	/**
	 * @param activity
	 *            获取google play 商城物品价格
	 */
	@Override
	public void getGooglePrice(Activity activity,
			final UpayGameGetPrice upayPrice, ArrayList<String> lstPrice) {
		// If any argument is null the call returns without invoking upayPrice. A null price list
		// from the plugin is also dropped. In both cases the game gets no callback.
		if (activity != null && upayPrice != null && lstPrice != null) {
			if (plugin != null) {
				plugin.getProductPrices(activity, new PriceCallBack() {
					/**
					 * 获取谷歌地区商城价格
					 */
					@Override
					public void priceCallBack(List<String> prices) {
						if (prices != null) {
							upayPrice.priceCallBack(prices);
						}
					}
				}, lstPrice);
			}
		}
	}

	/**
	 * @param activity
	 *            打开用户中心
	 */
	@Override
	public void openUserCenter(Activity activity) {

		if (plugin != null) {
			plugin.openUserCenter(activity);
		}
	}

	/**
	 * @param activity
	 *            , login
	 *            关联用户中心，绑定账号
	 */
	@Override
	public void bindLogin(Activity activity, UPayGameLogin login,
			LoginRequest loginRequest) {
		super.bindLogin(activity, login, loginRequest);
		this.login = login;
		activitycp = activity;
		loginRequestbindLogin = loginRequest;
		LogHelper.out("绑定登录请求参数：", "loginRequest="
				+ new Gson().toJson(loginRequest));
		// The credentials read in initActivity are written into the caller's own LoginRequest
		// object before it is converted. plugin is then used without a null check, so initActivity
		// must have run first.
		loginRequestbindLogin.setClientId(clientId);
		loginRequestbindLogin.setClientSecret(clientSecret);
		com.android.upay.bean.LoginRequest uqLoginRequest = UsdkUpayUtil
				.getRequestParams(activity, loginRequestbindLogin);
		// The result arrives in loginListener, which reports it to the this.login stored above. It
		// also reports to any googleLogin left over from an earlier call.
		plugin.bindLogin(activity, loginListener, uqLoginRequest);

	}

	/**
	 * 游客账号绑定第三方账号
	 */
	@Override
	public void visitorBind2Thrid(Activity activity,
			final UPayGameBind2Thrid bind2Thrid, LoginRequest loginRequest) {
		super.visitorBind2Thrid(activity, bind2Thrid, loginRequest);
		loginRequestvisitorBind2Thrid = loginRequest;
		com.android.upay.bean.LoginRequest uqLoginRequest = UsdkUpayUtil
				.getRequestParamsForVistorBind2GP(activity,
						loginRequestvisitorBind2Thrid);
		// Both outcomes are forwarded unchanged to the game's callback first and logged
		// afterwards.
		plugin.visitorBind2Thrid(activity, new UQBind2Thrid() {

			@Override
			public void onBind2ThridSuccess(Object extinfo) {
				bind2Thrid.onBind2ThridSuccess(extinfo);
				LogHelper.out(TAG, "游客账号绑定GP+账号成功。");
			}

			@Override
			public void onBind2ThridFailed(Object extinfo) {
				bind2Thrid.onBind2ThridFailed(extinfo);
				LogHelper.out(TAG, "游客账号绑定GP+账号失败！！ 原因：" + extinfo);
			}
		}, uqLoginRequest);

	}

	private LoginRequest loginRequestbindLogin;
	private LoginRequest loginRequestvisitorBind2Thrid;

	/**
	 * App生命周期，获取当前App显示的Activity 初始化Activity
	 */
	@Override
	public void initActivity(Activity activity, final UPayGameInit init) {
		super.initActivity(activity, init);
		mActivity = activity;
		out("媒体 initActivity", ": run");
		out(TAG, "CP当前线程：" + Thread.currentThread().getName());
		UPayGameGloableParams.context = activity;
		long time = UPayGameChannelHelper.getTime() / 1000;
		out(TAG, "initActivity0: " + time);
		String extra = "{}";
		// The credentials come from the manifest meta-data keys clientId and clientSecret.
		// bindLogin and loginByGooglePlus reuse them later.
		clientId = (String) UPayGameChannelHelper.getMetaDataValue(activity,
				"clientId");
		clientSecret = (String) UPayGameChannelHelper.getMetaDataValue(
				activity, "clientSecret");
		plugin = UserPlugin.getInstance(clientId, clientSecret, extra, activity);
		isTestMode = UPayGameChannelHelper.getDebugMode(activity);
		logDebugMode = UPayGameChannelHelper.getLogDebugMode(activity);
		LogHelper.out("isTestMode=  ", isTestMode);
		LogHelper.out("logDebugMode=  ", logDebugMode);
		// Logging, test mode and the exit callback are all set on the plugin before its
		// initialisation starts.
		plugin.enableLog(logDebugMode);
		plugin.setTestMode(isTestMode);

		Logger.d("isTestMode: " + isTestMode);
		Logger.d("logDebugMode: " + logDebugMode);
		plugin.setExitCallBack(exitListener);
		// 初始化链接
		plugin.initActivity(activity, new InitCallback() {
			@Override
			public void onInitSuccess() {
				// Success is re-posted to handler, which was created without a looper and so is
				// bound to the thread that constructed this object. Failure is reported directly
				// on whatever thread the plugin calls back on.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Logger.d("upay initActivity 初始化成功 ");
						init.onInitSuccess();
					}
				});

			}

			@Override
			public void onInitFailed() {

				Logger.d("upay initActivity 初始化失败 ");
				init.onInitFailed();
			}
		});
		// The payment and third-party plugins are created only here. Before this runs, pay has no
		// payment plugin to use and the thirdPlugin wrappers do nothing.
		payMent = PaymentPlugin.getInstance(activity);
		thirdPlugin = ThirdSDKPlugin.getInstance(activity);
		thirdPlugin.initPlugin();

	}

	/**
	 * application创建后 初始化application
	 */
	@Override
	public void initApplication(Context context) {
		out("媒体 initApplication", ": run");
	}

	private String clientId;
	private String clientSecret;
	boolean logDebugMode;

	/**
	 * 登录
	 */
	@Override
	public void Login(Activity activity, UPayGameLogin login) {
		Logger.d(TAG + "登录");
		this.login = login;
		contextCp = activity.getBaseContext();
		activitycp = activity;
		if (plugin != null) {
			// Normally this opens the plugin's login UI with loginListener. When bFloatViewLogin
			// is set, the stored mLoginResult, which may still be null, goes straight to the game,
			// and the flag is reset so that the next call shows the UI again.
			if (!bFloatViewLogin) {
				plugin.openLogin(activity, loginListener);
			} else {

				if (login != null) {
					login.onLoginSuccess(mLoginResult);
					statics.recordPreLogin("", "", "2", activity);
				}
				bFloatViewLogin = false;

			}
		}
	}

	/**
	 * 将输入流读取为字符串
	 */
	public String convertStreamToString(InputStream is) {
		// Reads line by line and joins the lines without separators, so line breaks are lost:
		// "a\nb" becomes "ab". A read error keeps the lines read so far, and the stream is closed
		// either way. The method returns null when creating the reader throws, and a null stream
		// leads to that too.
		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;

			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private UPayGameLogin googleLogin;

	/**
	 * 登出
	 */
	@Override
	public void logout(Activity activity, UPayGameLogout logout) {
		super.logout(activity, logout);
		// The plugin is logged out and the game is told to release the user before the play
		// duration is reported.
		plugin.loginOut(activity);
		logout.onLogoutSuccessAndDoReleaseUser();

		// 计算单机游戏的时长
		// 退出记录
		long logoutTime = UPayGameChannelHelper.getTime();
		// Elapsed seconds since targetTime. For example, a logout at 125000 ms with targetTime
		// 5000 ms gives (125000 - 5000) / 1000 = 120. It is reported only if a login time was
		// recorded.
		long logoutTempTime = (logoutTime - targetTime) / 1000;
		if (loginTime > 0) {
			statics.recordGameOnLogout("", UPayGameChannelHelper.getDivceUserId(activity),
					"13",
					logoutTempTime + "",
					activity);
		}
	}

	/**
	 * Reads usdk_currency from the application meta-data. Returns null if the package lookup
	 * fails, if there is no meta-data or if the key is absent.
	 */
	public String getCurrency(Context context) {
		String currency = null;
		Bundle metaData = null;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			if (ai != null) {
				metaData = ai.metaData;
			}
			if (metaData != null) {
				currency = metaData.getString("usdk_currency");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return currency;
	}

	private PaymentPlugin payMent;
	private boolean isCanPay = true;

	@Override
	public void pay(final Activity activity, final UserOrder product,
			UPayGamePay pay) {

		super.pay(activity, product, pay);
		try {
			product.setChannelTransId("");
			out("ChannelImpl--->currency: ", product.getCurrency()
					+ "amount: " + product.getAmount());
			out("ChannelImpl--->pay--->", new Gson().toJson(product));

			String cpCurrency = product.getCurrency();
			// An empty currency from the game falls back to the manifest value, which may itself
			// be null.
			if (TextUtils.isEmpty(cpCurrency)) {
				String currency = getCurrency(activity);
				product.setCurrency(currency);
			}
			// 设置activity，为了获得上下文。
			activitycp = activity;
			// The order, activity and callback are stored in fields because the worker thread,
			// PayRunnable and the PaymentListener all read them later. A second pay call made
			// before the first one finishes replaces them.
			productOrder = product;
			this.pay = pay;
			// 获取transId
			new Thread() {
				@Override
				public void run() {
					// The id is requested with the stored order and activity, not the parameters,
					// so a newer pay call can change what this thread reads.
					String transId = statics.getTransId(productOrder, activitycp);
					productOrder.setTransId(transId);
					if (TextUtils.isEmpty(transId) || transId == "") {
						// A null productOrder makes PayRunnable report payment failure.
						productOrder = null;
					}
					// This is set before PayRunnable copies the order, so the copy carries the
					// channel id.
					product.setChannelId(UPayGameChannelHelper.getPubChannelId(activity));
					// PayRunnable's constructor runs here on the worker thread and copies the
					// order there. Only run() executes on the UI thread.
					activitycp.runOnUiThread(new PayRunnable(productOrder));
				}
			}.start();

		} catch (Exception e) {
			// This catches only exceptions thrown while the payment is being prepared. Anything
			// thrown inside the worker thread does not reach this block.
			out(TAG, "  支付异常信息：" + e.getMessage());
			isCanPay = true;
			out(TAG, "  catch (Exception e)>>>>>支付异常还原标记为isCanPay="
					+ isCanPay);
			pay.onPayFail();
		}

	}

	/**
	 * Result listener passed to payMent.pay. It reports to the pay callback stored by the latest
	 * pay call.
	 */
	private PaymentListener callback = new PaymentListener() {
		@Override
		public void payError(int arg0, String arg1, String arg2) {
			// Error code 100 reaches the game as a cancel. Every other code reaches it as a
			// failure.
			switch (arg0) {
			case 100:
				pay.onPayCancel();
				break;
			default:
				pay.onPayFail();
				break;
			}

		}

		@Override
		public void paySucess(Bundle bundle) {

			// The game receives the transaction id that was stored on the order before the id from
			// the result bundle overwrites it. The statistics report that follows carries the
			// bundle's id.
			String transId = bundle.getString("transId");
			Logger.d("支付成功: " + transId);
			pay.onPaySuccess(productOrder.getTransId());
			productOrder.setTransId(transId);
			double temp = productOrder.getAmount();
			int tempInt = (int) (temp * 100);
			double d = tempInt / (double) 100;
			Logger.d("上报支付成功的数据: " + new Gson().toJson(productOrder));
			statics.reportPayInfo(productOrder, activitycp);

		}

	};

	/**
	 * Reads notifyUrl from the UPayinland.properties asset through activitycp. A missing asset or
	 * key gives null, and PayRunnable then falls back to a built-in host.
	 */
	public String getUrl() {
		InputStream in = null;
		Properties props = new Properties();
		String property = null;
		try {
			AssetManager asset = activitycp.getAssets();

			in = asset.open("UPayinland.properties");
			props.load(in);

			property = props.getProperty("notifyUrl");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return property;
	}

	@Override
	public void exit(Activity activity, UPayGameExit exit) {
		// The game is asked to show its exit UI only when the plugin exists, so before
		// initActivity the call does nothing.
		if (plugin != null) {
			plugin.onExitActivity(activity);
			exit.onShowExit();
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		if (plugin != null) {
			plugin.onDestoryActivity(activity);
		}
		// As in the other lifecycle calls, thirdPlugin exists only once initActivity has run.
		if (thirdPlugin != null) {
			thirdPlugin.onDestroy();
		}
	}

	@Override
	public void onResume(Activity activity) {

		out(TAG, "onResume: " + activity + "  plugin: " + plugin);
		// Both the start hook and the resume hook of the plugin are driven from onResume.
		if (plugin != null) {
			plugin.onStartActivity(activity);
			plugin.onResumeActivity(activity);
		}
	}

	@Override
	public void onPause(Activity activity) {

		if (plugin != null) {
			out(TAG, "Upay onPause: 执行了");
			plugin.onPauseActivity(activity);
		}
	}

	/**
	 * Converts the channel's order into the plugin's order type in its constructor and starts the
	 * payment when run.
	 */
	class PayRunnable implements Runnable {
		com.android.upay.bean.UserOrder orderUpay;

		public PayRunnable(UserOrder order) {
			if (order != null) {
				copyOrderInfor(order);
			}
			// The source order is logged even when it is null, which Gson writes as "null".
			out("order0", new Gson().toJson(order));
		}

		public void copyOrderInfor(UserOrder order) {
			Gson gson = new Gson();
			out("order", gson.toJson(order));
			orderUpay = new com.android.upay.bean.UserOrder();
			orderUpay.setAmount(order.getAmount());
			orderUpay.setAppId(order.getAppId());
			orderUpay.setAppName(order.getAppName());
			orderUpay.setChannelId(order.getChannelId());
			orderUpay.setChannelTransId(order.getChannelTransId());
			orderUpay.setCpId(order.getCpId());
			orderUpay.setCpName(order.getCpName());
			orderUpay.setCurrency(order.getCurrency());
			orderUpay.setGoodsName(order.getGoodsName());
			// The mark message joins the transaction id and the game's mark with a dash. For
			// example, transaction id T1 and mark gold give T1-gold.
			orderUpay.setMarkMsg(order.getTransId() + "-" + order.getMarkMsg());
			orderUpay.setLanguage(order.getLanguage());
			out("orderUpay1", gson.toJson(orderUpay));

			// 获取地址
			String url = getUrl();
			// 当直连模式下获取不到notifyUrl时
			if (TextUtils.isEmpty(url) && !isTestMode) {

				url = "http://usdk.sdk-host.example/";
			} else if (TextUtils.isEmpty(url) && isTestMode) {
				url = "http://testweb.sdk-host.example/upay_sdk/";
			}
			// The base URL gets an "SI-" prefix and the channel notify path as a suffix. For
			// example, base X/ gives SI-X/channel/UQ/notify, so the base needs its trailing slash.
			String notifyUrl = "SI-" + url + "channel/UQ/notify";
			orderUpay.setNoticeUrl(notifyUrl);
			orderUpay.setPubChannel(order.getPubChannel());
			orderUpay.setRSA_PRIVATE(order.getRSA_PRIVATE());
			orderUpay.setRSA_UPAY_PUBLIC(order.getRSA_UPAY_PUBLIC());
			orderUpay.setTransId(order.getTransId());
			orderUpay.setUserId(order.getUserId());
			orderUpay.setProductId(order.getProductId());
			orderUpay.setProductDesc(order.getPriceDesc());
			Logger.d("商品id: " + order.getProductId());
			// The server id comes from the last submmitChannelData call and is empty if there was
			// none.
			orderUpay.setServerId(serverId);
			out("orderUpay2", gson.toJson(orderUpay));

		}

		@Override
		public void run() {

			// orderUpay is null only when the constructor was given a null order.
			if (orderUpay == null) {
				isCanPay = true;
				out(TAG, "  MyRunable>>>>run()>>>>>isCanPay=" + isCanPay);
				pay.onPayFail();
			} else {
				payMent.pay(activitycp, callback, orderUpay);

			}
		}
	}

	/**
	 * 退出处理接口
	 */
	CallbackListener exitListener = new CallbackListener() {
		// A login reported through the exit callback. As in loginListener, the user id is
		// prefixed with the channel id.
		@Override
		public void loginSucess(Bundle bundle) {

			String userId = UPayGameChannelHelper.getPubChannelId(contextCp) + bundle.getString("userId");
			String token = bundle.getString("accessToken");
			// An existing result is updated in place; otherwise a new one is created with the same
			// four fields. Region and extra info are never set on this path.
			if (mLoginResult != null) {
				mLoginResult.setChannelAction(action);
				mLoginResult.setChannelId(UPayGameChannelHelper.getPubChannelId(contextCp));
				mLoginResult.setToken(token);
				mLoginResult.setUserId(userId);
			} else {

				mLoginResult = new LoginResult();
				mLoginResult.setChannelAction(action);
				mLoginResult.setChannelId(UPayGameChannelHelper.getPubChannelId(contextCp));
				mLoginResult.setToken(token);
				mLoginResult.setUserId(userId);
			}
			Gson gson = new Gson();
			String loginresult = gson.toJson(mLoginResult);
			out(TAG, "悬浮窗体登陆结果loginresult=" + loginresult);
			// The serialised result is handed to the game through setAction with ACTION_LOGOUT.
			setAction(ACTION_LOGOUT, loginresult);

			// 计算单机游戏的时长
			// 退出记录
			long logoutTime = UPayGameChannelHelper.getTime();
			// Same duration rule as logout: seconds since targetTime, reported only when loginTime
			// > 0.
			long logoutTempTime = (logoutTime - targetTime) / 1000;
			if (loginTime > 0) {
				statics.recordGameOnLogout("",
						UPayGameChannelHelper.getDivceUserId(activitycp), "13",
						logoutTempTime + "", activitycp);
			}
			// Marks the stored result to be replayed by the next Login call instead of opening the
			// login UI.
			bFloatViewLogin = true;
		}

		@Override
		public void loginError(int errorCode, String errorInfor) {

		}

		@Override
		public void bingSucess(String userId) {

		}

		@Override
		public void onAccessRevoked(boolean isSuccess) {

		}

	};

	/**
	 * Login result built by exitListener's loginSucess. Login replays it when bFloatViewLogin is
	 * set, and it stays null until that callback fires.
	 */
	private LoginResult mLoginResult = null;

	/**
	 * 登录处理接口
	 */
	CallbackListener loginListener = new CallbackListener() {

		@Override
		public void loginSucess(Bundle bundle) {
			// Stamps the statistics action time with the elapsed realtime at which the login
			// arrived.
			DataStatics.actionTime = SystemClock.elapsedRealtime();
			String userId = bundle.getString("userId");
			String token = bundle.getString("accessToken");
			String region = bundle.getString("region");
			String googleAccountRegion = bundle.getString("AccountRegion");
			out(TAG, "loginSucess>>>>token=" + token);
			String channelId = UPayGameChannelHelper.getPubChannelId(activitycp);
			// The user id becomes the channel id followed by the plugin's user id. For example,
			// channel 12 and user 345 give 12345.
			userId = channelId + userId;
			LoginResult result = new LoginResult();
			result.setUserId(userId);
			result.setToken(token);
			result.setChannelId(channelId);
			result.setChannelAction(action);
			result.setRegion(region);
			// AccountRegion overrides region when it is present.
			if (null != googleAccountRegion) {
				result.setRegion(googleAccountRegion);
			}
			out(TAG, "loginSucess>>>>result=" + new Gson().toJson(result));

			// The normal callback and the Google login callback are each notified when set, and
			// each records a pre-login statistic. Neither field is ever cleared, so a callback
			// stored by an earlier call is notified again.
			if (login != null) {
				login.onLoginSuccess(result);
				statics.recordPreLogin("", "", "2", mActivity);
			}
			if (googleLogin != null) {
				googleLogin.onLoginSuccess(result);
				statics.recordPreLogin("", "", "2", mActivity);
			}

		}

		@Override
		public void loginError(int errorCode, String errorInfor) {
			out(TAG, "errorCode:" + errorCode + "--->" + "errorInfor: "
					+ errorInfor);

			// Failures follow the same rule: every stored login callback hears of them.
			if (login != null) {
				login.onLoginFailed();
			}
			if (googleLogin != null) {
				googleLogin.onLoginFailed();
			}

		}

		@Override
		public void bingSucess(String userId) {

		}

		@Override
		public void onAccessRevoked(boolean isSuccess) {

		}

	};

	@Override
	public void openNaverCafe(Activity activity) {
		if (thirdPlugin != null) {
			out(TAG, "openNaverCafe 被调用了!!!!");
			thirdPlugin.openNaverCafe(activity);
		}
	}

	/*************************************************************************************
	 * 
	 * 谷歌成就相关
	 * 
	 **************************************************************************************/
	@Override
	public void unlockGoogleAchievement(Activity activity, String achievementId) {
		if (thirdPlugin != null) {
			thirdPlugin.unlockGoogleAchievement(activity, achievementId);
		}
	}

	@Override
	public void showAchievements(Activity activity) {
		if (thirdPlugin != null) {
			thirdPlugin.showAchievements(activity);
		}
	}

	@Override
	public void incremGoogleAchievement(Activity activity, String achievementId,
			int incremNum) {
		if (thirdPlugin != null) {
			thirdPlugin.incremGoogleAchievement(activity, achievementId, incremNum);
		}
	}

	@Override
	public void submitScore(Activity activity, String leaderboardId, long score) {
		if (thirdPlugin != null) {
			thirdPlugin.submitScore(activity, leaderboardId, score);
		}
	}

	@Override
	public void showLeaderboard(Activity activity, String leaderboardId) {
		if (thirdPlugin != null) {
			thirdPlugin.showLeaderboard(activity, leaderboardId);
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		if (thirdPlugin != null) {
			thirdPlugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onStart(Activity activity) {
		if (thirdPlugin != null) {
			thirdPlugin.onStart();
		}
	}

	@Override
	public void onStop(Activity activity) {
		if (thirdPlugin != null) {
			thirdPlugin.onStop();
		}
	}

	@Override
	public void onBackPressed() {
		if (thirdPlugin != null) {
			thirdPlugin.onBackPressed();
		}
	}

	/**
	 * 开启谷歌登录
	 */
	@Override
	public void loginByGooglePlus(Activity activity, UPayGameLogin login) {
		System.out.println("启动谷歌登录");
		try {
			this.googleLogin = login;
			activitycp = activity;
			// The result comes back to loginListener through CallbackCpUser. If the activity class
			// is absent, the game's login callback hears of the failure.
			CallbackCpUser.setCpActivity(activity);
			CallbackCpUser.setCallback(loginListener);
			// The activity class is loaded by name at run time. The credentials from initActivity
			// and LoginType "login" are passed as intent extras, with keys and values matched by
			// position.
			Class<?> targetClass = Class
					.forName("com.cybelio.googleplus.account.GooglePlusControlActivity");
			String[] keys = { "clientId", "clientSecret", "LoginType" };
			String[] values = { clientId, clientSecret, "login" };
			UQUtils.openActivity(activity, targetClass, keys, values, null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			if (login != null) {
				login.onLoginFailed();
			}
		}
	}

	@Override
	public void loadUnionAd(Activity activity) {
		if (thirdPlugin != null) {
			thirdPlugin.loadUnionAd(activity);
		}
	}

	/**
	 * @param makeJpushInWork
	 *            启动推送
	 */
	@Override
	public void setRegisterJpushInWork(boolean makeJpushInWork) {
		// Without mActivity nothing is stored and push is left unchanged.
		if (mActivity != null) {
			SharedPreferences sp = mActivity
					.getSharedPreferences("IsShowJpush",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("isRegister", makeJpushInWork);
			// The choice is written with commit, which is synchronous and comes before push is
			// started or stopped. So checkIsRegisterJpush reflects the new value at once, even
			// when plugin is still null.
			edit.commit();

			if (plugin != null) {
				if (makeJpushInWork) {
					plugin.startJpush(mActivity);
				} else {
					plugin.stopJpush(mActivity);
				}
			}
		} else {
			LogHelper.out("setRegisterJpushInWork 失败", "activity未初始化");
		}

	}

	/**
	 * 获得推送是否注册
	 */
	@Override
	public boolean checkIsRegisterJpush() {
		boolean result = false;
		if (mActivity != null) {
			SharedPreferences sp = mActivity
					.getSharedPreferences("IsShowJpush",
							Context.MODE_PRIVATE);
			// An unset preference reads as true. Before initActivity has run, however, the method
			// returns false.
			result = sp.getBoolean("isRegister", true);
		} else {
			LogHelper.out("checkIsRegisterJpush 失败", "activity未初始化");
		}
		return result;

	}

	@Override
	public void showElva(String gameName, String userName, String userId,
			String serverId, String vip) {
		if (thirdPlugin != null) {
			thirdPlugin.showElva(gameName, userName, userId, serverId, vip);
		}
	}

	@Override
	public void showElvaChatService(String serverId) {
		if (thirdPlugin != null) {
			thirdPlugin.showElvaChatService(serverId);
		}
	}

	@Override
	public void showElvaFAQList() {
		if (thirdPlugin != null) {
			thirdPlugin.showElvaFAQList();
		}
	}

	@Override
	public void setElvaLanguage(String language) {
		if (thirdPlugin != null) {
			thirdPlugin.setElvaLanguage(language);
		}
	}
}
