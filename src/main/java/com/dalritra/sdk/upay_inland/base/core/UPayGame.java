/*
 * Loads a channel implementation whose class name comes from an asset properties file, builds it
 * by reflection and keeps it in a shared static so later calls reach it. initActivity, login and
 * loginByGooglePlus first test the device and target API level and a permission-check setting,
 * then either start a permission activity or call the channel directly. Other methods forward to
 * the channel: some inside try blocks that print the error and report failure to the callback, and
 * some only when the channel also implements AddextraInterface. Logging goes through a static
 * method found once by reflection when the class loads.
 */
package com.dalritra.sdk.upay_inland.base.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameAction;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameAntiAddiction;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameBind2Thrid;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameExit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameRealNameRegistration;
import com.dalritra.sdk.upay_inland.base.commoncallback.UpayGameGetPrice;
import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;
import com.dalritra.sdk.upay_inland.base.core.permission.PermissionCheckActivity;
import com.dalritra.sdk.upay_inland.base.core.permission.PermissionFloatViewActivity;
import com.dalritra.sdk.upay_inland.base.upaytopbean.ChannelBean;
import com.dalritra.sdk.upay_inland.base.upaytopbean.CpInfo;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginRequest;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Facade over the channel implementation kept in UPayGameGloableParams.channel. Almost every
 * method forwards to it, so initApplication must have loaded it first; otherwise the unguarded
 * methods throw to the caller.
 */
public class UPayGame {



	/**
	 * Passed to Intent.setFlags by loginByGooglePlus, in the place where login passes the literal
	 * 123.
	 */
	private int loginByGoogle = 456;


	/**
	 * Filled by the static block below; if the class or method cannot be found, both stay null and
	 * the error is only printed.
	 */
	private static Class<?> logHelperClass = null;
	private static Method method = null;
	static {
		try {
			logHelperClass = Class.forName("com.dalritra.sdk.upay_inland.base.upaytopcore.LogHelper");
			// Looks for a static out(Object, Object) on the logging class; getDeclaredMethod also
			// finds non-public methods.
			method = logHelperClass.getDeclaredMethod("out", Object.class,
					Object.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the looked-up static method with a null receiver. If the lookup failed, method is null
	 * and the NullPointerException is caught and printed, so logging never throws into the caller.
	 */
	public void out(Object key, Object value) {
		try {
			// Needed because getDeclaredMethod may return a non-public method, which invoke would
			// otherwise refuse.
			method.setAccessible(true);
			method.invoke(null, key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static String PAY_GOOGLE = "googlePlay";
	/**
	 * Set by initChannelImpl from the payStyle key. It stays null if the key is absent or the
	 * properties file could not be read; getDefaultCurrency depends only on it.
	 */
	private static String payStyle = null;

	/**
	 * 初始化Application
	 */
	public void initApplication(Context context) {
		try {
			// If the class name is missing, cannot be loaded or cannot be built, channel is
			// left unset. The error is only printed, so later calls fail instead.
			out("UPayGame>---initApplication>---","");
			// 得到实现类全称
			String channelImpl = initChannelImpl(context);
			if(channelImpl!=null){
				Class<?> clazz = Class.forName(channelImpl);
				// The named class must implement UPayGameProxy and have a no-argument constructor.
				// Otherwise the cast or newInstance throws into the catch below, and channel is
				// not assigned.
				UPayGameGloableParams.channel = (UPayGameProxy) clazz
						.newInstance();
				// Runs only after channel is assigned, so by this point the shared field already
				// holds the new instance.
				UPayGameGloableParams.channel.initApplication(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}



	}

	/**
	 * 销毁Application
	 */
	public void destoryApplication(Context context) {

		UPayGameGloableParams.channel.destoryApplication(context);
	}

	/**
	 * 初始化Activity
	 */
	public void initActivity(final Activity activity, UPayGameInit init) {
		out("UPayGame>---initActivity>---","");
		try {
			// Stored before any branch, so activity and callback are set even when the method
			// returns early or hands off to PermissionCheckActivity.
			UPayGameGloableParams.gameActivity = activity;
			UPayGameGloableParams.init = init;
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(), 0);
			//应用已声明的SDK版本
			final int targetSdkVersion = appInfo.targetSdkVersion;
			// Both sides must be at least API 23. For example, a device at 28 with
			// targetSdkVersion 22 gives false and takes the direct channel path at the bottom.
			boolean usesRuntimePermissions = (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&targetSdkVersion >= Build.VERSION_CODES.M);
			if(usesRuntimePermissions){//android6.0以上
				final String isUSDKPermissionCheck = UPayGameChannelHelper.getIsUSDKPermissionCheck(activity);
				System.out.println("isUSDKPermissionCheck" + isUSDKPermissionCheck);
				// A null or empty setting does not run the channel's initActivity; the game hears that
				// init failed.
				if (TextUtils.isEmpty(isUSDKPermissionCheck)) {
					init.onInitFailed();
					return;
				}
				//需要泰奇check
				if(isUSDKPermissionCheck.equals("true")){
					out("UPayGame>---initActivity>---","依赖泰奇check,编译版本>=23");
					Intent mIntent = new Intent(activity, PermissionCheckActivity.class);
					activity.startActivity(mIntent);
				}else{

					out("UPayGame>---initActivity>---","不依赖泰奇check,编译版本>=23");
					UPayGameGloableParams.channel.initActivity(activity, init);
				}
			}else{
				out("UPayGame>---initActivity>---","非6.0，编译版本<=23");
				UPayGameGloableParams.channel.initActivity(activity, init);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reached on failures such as NameNotFoundException or an unset channel. If init
			// itself is null, this call throws out of the method.
			init.onInitFailed();
		}

	}

	/**
	 * This overload skips the permission checks. It also does not store activity or init in
	 * UPayGameGloableParams.
	 */
	public void initActivity(Activity activity, UPayGameInit init,
			CpInfo cpinfo) {

		out("UPayGame>---initActivity>cpinfo---","");
		try {
			UPayGameGloableParams.channel.initActivity(activity, init,
					cpinfo);
		} catch (Exception e) {
			e.printStackTrace();
			init.onInitFailed();
		}

	}

	/**
	 * Returns the channelImpl value from the asset, or null if the file or key is missing. As a
	 * side effect it sets payStyle, which is assigned before channelImpl is read.
	 */
	private String initChannelImpl(Context context) {

		out("UPayGame>---initChannelImpl>---","");
		String impl = null;
		InputStream is = null;
		try {
			Properties properties = new Properties();
			is = context.getAssets().open("UPayinland.properties");
			properties.load(is);
			payStyle = properties.getProperty("payStyle");
			out("UPayGame>---initChannelImpl>---","渠道实现类全称："+properties.getProperty("channelImpl")+" payStyle: "+payStyle);
			impl = properties.getProperty("channelImpl");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the asset stream is released even when load or getProperty
			// throws.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return impl;
	}

	/**
	 * 登陆
	 */
	public void login(Activity activity, UPayGameLogin login) {

		// Stored before the try, so the permission activity path can find them in the shared
		// params.
		UPayGameGloableParams.login = login;
		UPayGameGloableParams.loginActivity = activity;
		try {
			//应用已声明的SDK版本
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),0 );
			final int targetSdkVersion = appInfo.targetSdkVersion;
			boolean usesRuntimePermissions = (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&targetSdkVersion >= Build.VERSION_CODES.M);
			if(usesRuntimePermissions){//android6.0
				out("UPayGame>---initActivity>---","登录check权限,编译版本>=23");
				String  isUSDKPermissionCheck= UPayGameChannelHelper.getIsUSDKPermissionCheck(activity);
				// Unlike initActivity there is no empty check. A null setting throws
				// NullPointerException and ends in onLoginFailed. Only the exact value "false"
				// opens PermissionFloatViewActivity; any other non-null value calls the channel's
				// Login directly.
				if(isUSDKPermissionCheck.equals("false")){
					Intent intent = new Intent(UPayGameGloableParams.loginActivity,PermissionFloatViewActivity.class);
					intent.setFlags(123);
					UPayGameGloableParams.loginActivity.startActivity(intent);
				}else{
					out("UPayGame>---initActivity>---","依赖泰奇check");
					UPayGameGloableParams.channel.Login(activity, login);
				}
			}else{
				//编译版本小于23
				out("UPayGame>---initActivity>---","编译版本<23");
				UPayGameGloableParams.channel.Login(activity, login);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in the checks or in the channel's synchronous Login ends here as a
			// failed login.
			login.onLoginFailed();
		}

	}

	/**
	 * 提交 游戏数据
	 */
	public void submmitChannelData(ChannelBean channelBean) {
		// Errors are only printed; the caller gets no signal that submission failed.
		try {
		UPayGameGloableParams.channel.submmitChannelData(channelBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void submmitChannelData(ChannelBean channelBean,int roleCreateTag) {
		try {
		// roleCreateTag is passed to the interface parameter named stateTag.
		UPayGameGloableParams.channel.submmitChannelData(channelBean,roleCreateTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注销
	 */
	public void logout(Activity activity, UPayGameLogout logout) {
		try {
		UPayGameGloableParams.channel.logout(activity, logout);
		} catch (Exception e) {
			e.printStackTrace();
			// The callback hears of failure only for exceptions thrown synchronously by the
			// channel.
			logout.onLogoutFail();
		}

	}

	/**
	 * 退出游戏
	 */
	public void exit(Activity activity, UPayGameExit exit) {
		UPayGameGloableParams.channel.exit(activity, exit);
	}

	/**
	 * 支付
	 */
	public void pay(Activity activity, UserOrder product, UPayGamePay pay) {

		try {
		UPayGameGloableParams.channel.pay(activity, product, pay);
		} catch (Exception e) {
			e.printStackTrace();
			// Same pattern as logout: a synchronous exception from the channel becomes onPayFail.
			pay.onPayFail();
		}
	}

	/**
	 * 生命周期
	 */

	public void onCreate(Activity activity) {

		// None of the lifecycle forwards below has a try block, so an exception from the channel
		// reaches the host activity's lifecycle method.
		UPayGameGloableParams.channel.onCreate(activity);
	}

	public void onStop(Activity activity) {

		UPayGameGloableParams.channel.onStop(activity);
	}

	public void onDestroy(Activity activity) {
		UPayGameGloableParams.channel.onDestroy(activity);
	}

	public void onResume(Activity activity) {

		UPayGameGloableParams.channel.onResume(activity);
	}

	public void onPause(Activity activity) {
		UPayGameGloableParams.channel.onPause(activity);
	}

	public void onRestart(Activity activity) {
		UPayGameGloableParams.channel.onRestart(activity);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		UPayGameGloableParams.channel.onActivityResult(activity, requestCode, resultCode,
				data);
	}

	/**
	 * 防沉迷
	 * @param uerId
	 * @param activity
	 * @param antiAddiction
	 */
	public void antiAddiction(String uerId, Activity activity, UPayGameAntiAddiction antiAddiction){
		UPayGameGloableParams.channel.antiAddiction(uerId, activity, antiAddiction);
	}
	/**
	 * 实名登记
	 * @param userId
	 * @param activity
	 * @param callback
	 */
	public void realNameRegistration(String userId, Activity activity, UPayGameRealNameRegistration callback){
		UPayGameGloableParams.channel.realNameRegistration(userId, activity, callback);
	}

	//增强型GET法
	/**
	 * 获得当前渠道属于国内渠道还是海外渠道
	 */
	public int getDefaultCurrency(Activity activity){
		// Returns 1 whenever the payStyle key was present with any value, and 0 when it was absent
		// or unread. The activity argument does not affect the result.
		return payStyle==null?0:1;
	}
	/**
	 * 获取商品定价列表
	 * @param activity
	 * @param callback 获取结果回调
	 * @param lstPriceId 商品ID
	 */
	public void getGooglePrice(Activity activity, UpayGameGetPrice callback, ArrayList<String> lstPriceId){
		// Unlike setAction below, the cast has no instanceof check and no try, so a channel that
		// does not implement AddextraInterface makes this throw ClassCastException to the caller.
		out("UPayGame>---getGooglePrice>---","获取商品定价列表");
		out("UPayGame>---getGooglePrice>---payStyle:",payStyle);
			((AddextraInterface) UPayGameGloableParams.channel).getGooglePrice(activity,callback,lstPriceId);

	}

	//增强型SET法
	/**
	 * 设置客户端实现的Action回调
	 * @param activity
	 * @param action
	 */
	public void setAction(Activity activity, UPayGameAction action) {
		try {
			// If the channel does not implement AddextraInterface, nothing happens and the caller
			// is not told. openUserCenter, onNewIntent, bindLogin and visitorBind2Thrid follow the
			// same rule.
			if (UPayGameGloableParams.channel instanceof AddextraInterface) {
				((AddextraInterface) UPayGameGloableParams.channel).setAction(activity,action);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 打开会员中心
	 */
	public void openUserCenter(Activity activity) {
		try {

			if (UPayGameGloableParams.channel instanceof AddextraInterface) {
				((AddextraInterface) UPayGameGloableParams.channel).openUserCenter(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用新的onNewIntent方法
	 * @param intent
     */
	public void onNewIntent(Intent intent){
		try {

			if (UPayGameGloableParams.channel instanceof AddextraInterface) {
				((AddextraInterface) UPayGameGloableParams.channel).onNewIntent(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 绑定登录
	 * @param activity
	 * @param callback
	 * @param loginRequest
	 */
	public void bindLogin(Activity activity, UPayGameLogin callback, LoginRequest loginRequest){
		try {

			// When the channel lacks AddextraInterface, the login callback is never invoked.
			if (UPayGameGloableParams.channel instanceof AddextraInterface) {
				((AddextraInterface) UPayGameGloableParams.channel).bindLogin(activity, callback, loginRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 游客绑定第三方
	 */
	public void visitorBind2Thrid(Activity activity, UPayGameBind2Thrid bind2Thrid, LoginRequest loginRequest){
		try {

			if (UPayGameGloableParams.channel instanceof AddextraInterface) {
				((AddextraInterface) UPayGameGloableParams.channel).visitorBind2Thrid(activity, bind2Thrid, loginRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//游戏服务相关API
	/**
	 * 解锁成就
	 * @param activity
	 */
	public void unlockGoogleAchievement(Activity activity, String achievementId) {
		// The game-service calls from here to onStart forward without a try block, so channel
		// exceptions reach the caller.
		UPayGameGloableParams.channel.unlockGoogleAchievement( activity,  achievementId);
	}

	/**
	 * 显示成就
	 * @param activity
     */
	public void showAchievements(Activity activity) {
		UPayGameGloableParams.channel.showAchievements(activity);
	}

	/**
	 * 提交（单机、多阶段）成就进度
	 * @param activity
	 * @param achievementId 成就ID
	 * @param incremNum 进度数额
	 */
	public void incremGoogleAchievement(Activity activity, String achievementId, int incremNum){
		UPayGameGloableParams.channel.incremGoogleAchievement( activity,  achievementId, incremNum);
	}
	/**
	 * 提交排行榜
	 * @param activity
	 * @param leaderboardId 排行榜ID
	 * @param score 积分
	 */
	public void submitScore(Activity activity, String leaderboardId, long score) {
		UPayGameGloableParams.channel.submitScore(activity, leaderboardId, score);
	}

	/**
	 * 显示排行榜
	 * @param activity
	 * @param leaderboardId 排行榜ID
	 */
	public void showLeaderboard(Activity activity, String leaderboardId) {
		UPayGameGloableParams.channel.showLeaderboard(activity, leaderboardId);
	}
	/**
	 * 打开(韩国)论坛
	 * @param activity
     */
	public void openNaverCafe(Activity activity){
		UPayGameGloableParams.channel.openNaverCafe(activity);
	}
	/**
	 * 返回键
	 */
	public void onBackPressed(){
		UPayGameGloableParams.channel.onBackPressed();
	}
	public void onStart(Activity activity){
		UPayGameGloableParams.channel.onStart(activity);
	}

	/**
	 * googleplus登陆
	 */
	public void loginByGooglePlus(Activity activity, UPayGameLogin login){

		// Mirrors login, except that it calls the channel's loginByGooglePlus and passes
		// loginByGoogle as the intent flags.
		UPayGameGloableParams.login = login;
		UPayGameGloableParams.loginActivity = activity;
		try {
			//应用已声明的SDK版本
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),0 );
			final int targetSdkVersion = appInfo.targetSdkVersion;
			boolean usesRuntimePermissions = (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&targetSdkVersion >= Build.VERSION_CODES.M);
			if(usesRuntimePermissions){//android6.0
				out("UPayGame>---loginByGooglePlus>---","登录check权限,编译版本>=23");
				String  isUSDKPermissionCheck= UPayGameChannelHelper.getIsUSDKPermissionCheck(activity);
				// As in login, a null setting leads to onLoginFailed through the catch, and only
				// "false" opens the permission activity.
				if(isUSDKPermissionCheck.equals("false")){
					Intent intent = new Intent(UPayGameGloableParams.loginActivity,PermissionFloatViewActivity.class);
					intent.setFlags(loginByGoogle);
					UPayGameGloableParams.loginActivity.startActivity(intent);
				}else{
					out("UPayGame>---loginByGooglePlus>---","依赖泰奇check");
					UPayGameGloableParams.channel.loginByGooglePlus(activity, login);
				}
			}else{
				//编译版本小于23
				out("UPayGame>---loginByGooglePlus>---","编译版本<23");
				UPayGameGloableParams.channel.loginByGooglePlus(activity, login);
			}
		} catch (Exception e) {
			e.printStackTrace();
			login.onLoginFailed();
		}

	}
	/**
	 * SDK加载聯盟廣告接口
	 */
	public void loadUnionAd(Activity activity){
		UPayGameGloableParams.channel.loadUnionAd(activity);
	}


	/**
	 * 检查 Jpush 是否已经注册成功
	 *
	 */
	public boolean checkIsRegisterJpush(){
		// The result comes straight from the channel; with no channel set this throws
		// NullPointerException instead of returning false.
		return UPayGameGloableParams.channel.checkIsRegisterJpush();
	}

	/**
	 * 注册 jpush 推送
	 * @param makejPush  false：不注册；  true：注册
     */
	public void setRegisterJpushInWork(boolean makejPush){

		UPayGameGloableParams.channel.setRegisterJpushInWork( makejPush );
	}

	/**
	 * QA服务
	 * @param mGameName
	 * @param mUserName
	 * @param mPlateFormId
	 * @param mServerId
	 * @param mVip
	 */
	public void showElva(String mGameName, String mUserName, String mPlateFormId, String mServerId, String mVip){

		// The question-and-answer service calls are passed through unchanged and unguarded, down
		// to setElvaLanguage.
		UPayGameGloableParams.channel.showElva(mGameName,  mUserName,  mPlateFormId,  mServerId,  mVip);
	};
	/**
	 * QA服务
	 */
	public void showElvaChatService(String serverId){

		UPayGameGloableParams.channel.showElvaChatService( serverId);

	}
	/**
	 * QA服务
	 */
	public void showElvaFAQList(){

		UPayGameGloableParams.channel.showElvaFAQList();

	}

	/**
	 * QA服务
	 */
	public void setElvaLanguage(String mLanguage){

		UPayGameGloableParams.channel.setElvaLanguage(mLanguage);

	}
}
