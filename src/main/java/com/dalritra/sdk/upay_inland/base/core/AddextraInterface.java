/*
 * Base UPayGameProxy for channel subclasses: it sets the game orientation and statistics reporting
 * when the activity starts, and records pre-login, server-change and suspend events. Most other
 * hooks only log or do nothing. initActivity must run before Login, onStop, onRestart or
 * submmitChannelData, since they use the statics object it creates, and submmitChannelData also
 * uses the stored activity. onStop starts a 30-second timer that, if it runs out, marks the game
 * stopped and reports how long it ran. onRestart cancels that timer and reports the return only
 * after such a stop. serverId stops the same zone from being reported twice and is reset to -1 on
 * logout and on login or logout actions.
 */
package com.dalritra.sdk.upay_inland.base.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;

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
import com.dalritra.sdk.upay_inland.base.core.log.USDKCrashHandler;
import com.dalritra.sdk.upay_inland.base.upaytopbean.ChannelBean;
import com.dalritra.sdk.upay_inland.base.upaytopbean.CpInfo;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginRequest;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;
import com.dalritra.sdk.upay_inland.base.upaytopcore.LogHelper;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;

import java.util.ArrayList;

public abstract class AddextraInterface implements UPayGameProxy {
	protected long onCreateTime;
	protected long onStopTime;
	protected long onPauseTime;
	protected long onRestartTime;
	protected long onResumeTime;
	protected long onDestroyTime;
	/**
	 * loginTime and targetTime gate suspend reporting: onStop starts its timer only when both are
	 * positive, and onRestart reports only when loginTime is positive.
	 */
	protected long loginTime;
	protected long onActivityResultTime;
	/**
	 * Set true only when the onStop timer runs out; onRestart reports a restart only in that case.
	 */
	protected boolean isOnStop = false;
	protected long targetTime;
	/**
	 * Used in the restart log; it starts at 1 and grows only after a reported restart.
	 */
	protected int countOnRestart = 1;
	protected UPayGameStaticsImpl statics;

	/**
	 * Seconds from targetTime to the last onPause, e.g. targetTime 100000 ms and onPauseTime
	 * 159999 ms give 59 after integer division.
	 */
	protected long reStartTempTime; // 挂起时间
	/**
	 * Codes handled by setAction(int, String); any other code is ignored.
	 */
	protected final static int ACTION_LOGIN = 10000;
	protected final static int ACTION_LOGOUT = 10001;
	protected final static int ACTION_SWITCH = 10002;
	protected final static int ACTION_EXIT = 10003;
	// 扩展参数类型--五大接口以外
	protected final static int ACTION_EXTEND = 10004;
	// 暂停计时器
	protected CountDownTimer timer;

	public void out(Object tag, Object msg) {
		LogHelper.out(tag, msg);
	}

	/**
	 * activity初始化前调用此方法
	 * @param mActivity
	 */
	@Override
	public void initActivity(Activity mActivity, UPayGameInit initcallback) {
		this.activity = mActivity;
		int currentOrientation = activity.getRequestedOrientation();
		out("AddextraInterface>---initActivity>---", "requestedOrientation="
				+ currentOrientation);
		// Orientations outside these three, such as unspecified or plain sensor, leave the game
		// orientation unset.
		boolean isLandscape = currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		if (isLandscape) {
			UPayGameSDK.getInstance().setGameOrientation(mActivity,
					"landscape");// 横屏

		}
		boolean isPortrait = currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
				| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		if (isPortrait) {
			UPayGameSDK.getInstance().setGameOrientation(mActivity,
					"portrait");// 竖屏
		}
		// Publishes the activity as the global context in UPayGameGloableParams.
		UPayGameGloableParams.context = mActivity;

		//初始化统计接口
		statics = new UPayGameStaticsImpl();
		//记录数据上报开始的时间戳
		statics.initReport(mActivity);
		statics.reportUserInfo(mActivity);

		// 初始化全局异常处理类
		USDKCrashHandler.getInstance().init(mActivity);
	}

	/**
	 * Repeats the two-argument initialization step for step.
	 */
	@Override
	public void initActivity(Activity mActivity, UPayGameInit initcallback,
			CpInfo cpInfo) {
		this.activity = mActivity;
		int currentOrientation = mActivity.getRequestedOrientation();
		out("AddextraInterface>---initActivity>---", "requestedOrientation="
				+ currentOrientation);
		boolean isLandscape = currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		if (isLandscape) {
			UPayGameSDK.getInstance().setGameOrientation(mActivity,
					"landscape");// 横屏

		}

		boolean isPortrait = currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
				| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				| currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		if (isPortrait) {
			UPayGameSDK.getInstance().setGameOrientation(mActivity,
					"portrait");// 竖屏
		}

		UPayGameGloableParams.context = mActivity;

		//初始化统计接口
		statics = new UPayGameStaticsImpl();
		//记录数据上报开始的时间戳
		statics.initReport(mActivity);
		statics.reportUserInfo(mActivity);

		// 初始化全局异常处理类
		USDKCrashHandler.getInstance().init(mActivity);
	}

	/**
	 * applicationt初始化前调用此方法
	 */
	@Override
	public void initApplication(Context context) {

	}

	/**
	 * 销毁application的时候调用此方法
	 */
	@Override
	public void destoryApplication(Context context) {

	}

	/**
	 * 登陆接口
	 */
	@Override
	public void Login(final Activity activity, UPayGameLogin login) {
		//开始记录 预登陆事件
		statics.recordPreLogin("", "", "2", activity);
		// Relies on statics, so initActivity must have run first; token and uid go in empty here.
		LogHelper.out("AddextraInterface-->Login:run，", "并且记录本次预登录事件。");
	}

	/**
	 * 登出的回调接口
	 */
	@Override
	public void logout(Activity activity, UPayGameLogout logout) {
		// Resetting to -1 makes the next submmitChannelData report the zone again, even if it is
		// unchanged.
		serverId = "-1";
	}

	/**
	 * 调用网关支付接口前需要调用此接口
	 */
	@Override
	public void pay(Activity activity, UserOrder product, UPayGamePay mPay) {
		// Stamps the order with the zone id of the ChannelBean last passed to submmitChannelData,
		// so that call must come first.
		product.setServerId(channelBean.getZoneId());
	}

	/**
	 * 退出接口的回调
	 */
	@Override
	public void exit(Activity activity, UPayGameExit exit) {
	}

	/**
	 * Last reported zone id; -1 means nothing has been reported since start, logout or a login or
	 * logout action.
	 */
	private String serverId = "-1";
	private ChannelBean channelBean;

	/**
	 * 提交渠道数据的回调
	 */
	@Override
	public void submmitChannelData(ChannelBean cb) {
		// Stored before the zone check so pay sees the newest bean even when no report is sent.
		this.channelBean = cb;
		String token = LoginResult.LoginResultCopy.getLoginResultInstance()
				.getToken();
		String uid = LoginResult.LoginResultCopy.getLoginResultInstance()
				.getUserId();
		String provinceCode = LoginResult.LoginResultCopy
				.getLoginResultInstance().getExtInfo();

		String practiceMode = LoginResult.LoginResultCopy
				.getLoginResultInstance().getChannelAction();
		final String channelId = UPayGameChannelHelper
				.getPubChannelId(activity);
		final String appId = UPayGameChannelHelper.getAppId(activity);
		final String cpId = UPayGameChannelHelper.getCpId(activity);
		LogHelper.out("AddextraInterface------------>submmitChannelData",
				"游戏的ServerId = " + cb.getZoneId());
		// Reports only when the zone differs from the last one, e.g. two submits with zone 5
		// report once, but a logout in between makes the second report again.
		if (!serverId.equals(cb.getZoneId())) {
			//记录游戏上报服务器的时间戳
			serverId = cb.getZoneId();
			String type = "2";
			statics.recordServerId(token, uid, type, serverId, activity);
			// Debug mode uses the test base URL with upay_sdk/common/reportStatGameServer,
			// otherwise the online base URL with common/reportStatGameServer.
			boolean debugMode = UPayGameChannelHelper.getDebugMode(activity);
			String usdkUrl = null;
			if (debugMode) {
				// 非正式环境
				usdkUrl = UPayGameChannelHelper.getUsdkUrlTest(activity)
						+ "upay_sdk/common/reportStatGameServer";
			} else {
				// 正式
				usdkUrl = UPayGameChannelHelper.getUsdkUrlOnline(activity)
						+ "common/reportStatGameServer";
			}
			//每次游戏上报服务器成功时，给USDK服务器也上报一份。
			try {
				// The task receives its arguments by position: URL, uid, token, zone, practice
				// mode, channel id, province code, app id and cp id.
				ConnectServerUtil.getConnectInstance().new TaskForUploadServerId()
						.execute(
								new String[] { usdkUrl, uid, token,
										cb.getZoneId(), practiceMode, channelId,
										provinceCode, appId, cpId });
			} catch (Exception e) {
				// serverId was already updated, so a task that fails to start is not retried for
				// the same zone.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void submmitChannelData(ChannelBean channelBean, int stateTag) {
		// Delegates to the one-argument form.
		this.submmitChannelData(channelBean);
	}

	/**
	 * 反沉迷回调
	 */
	@Override
	public void antiAddiction(String userName, Activity activity,
			UPayGameAntiAddiction antiAddiction) {

	}

	/**
	 * 实名注册回调
	 */
	@Override
	public void realNameRegistration(String userName, Activity activity,
			UPayGameRealNameRegistration realNameRegistration) {

	}

	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onRestart(Activity activity) {
		// Cancelling first keeps a pending suspend timer from firing after the game is back, so a
		// return within 30 seconds is never reported as a suspend.
		if (timer != null)
			timer.cancel();
		if (isOnStop) {
			out("AddextraInterface>---onRestart>---", "  run");
			onRestartTime = UPayGameChannelHelper.getTime();
			// The next suspend duration is measured from this restart.
			targetTime = onRestartTime;
			out("AddextraInterface>---onRestart>---onRestartTime=",
					onRestartTime + "，第 " + countOnRestart + "次");
			// With loginTime zero, isOnStop stays true and the next restart checks again.
			if (loginTime > 0) {
				statics.recordGameOnRestart("", "", "12", "", activity);
				countOnRestart++;
				isOnStop = false;
			}
		}
	}

	@Override
	public void onStart(Activity activity) {
		out("AddextraInterface>---onStart>---", "  run");
	}

	/**
	 * Set by initActivity and used by submmitChannelData for the channel helper lookups.
	 */
	private Activity activity;

	@Override
	public void onResume(Activity activity) {
		out("AddextraInterface>---onResume>---", "  run");
		onResumeTime = UPayGameChannelHelper.getTime();
		out("AddextraInterface>---onResume>---onResumeTime=", onResumeTime);
	}

	@Override
	public void onPause(Activity activity) {
		out("AddextraInterface>---onPause>---onPause", "  run");
		// onStop uses this timestamp to compute the suspend duration.
		onPauseTime = UPayGameChannelHelper.getTime();
		out("AddextraInterface>---onPause>---onPauseTime=", onPauseTime);
	}

	@Override
	public void onStop(final Activity activity) {
		out("AddextraInterface>---onStop>---", "  run");
		onStopTime = UPayGameChannelHelper.getTime();
		out("AddextraInterface>---onStop>---onStopTime=", onStopTime);
		// Measured up to the last pause rather than this stop, and truncated to whole seconds.
		reStartTempTime = (onPauseTime - targetTime) / 1000;
		// No timer runs before a login: the channel sets targetTime with loginTime, and onRestart
		// sets it again after a suspend.
		if (loginTime > 0 && targetTime > 0) {
			// Fires onFinish after 30 seconds unless onRestart cancels it first; onTick does
			// nothing.
			timer = new CountDownTimer(30000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					try {
						// Set before the report, so onRestart treats this as a suspend even if the
						// report throws.
						isOnStop = true;
						// Reports the seconds computed when onStop ran, not the time at expiry.
						statics.recordGameOnStop("", "", "11", reStartTempTime
								+ "", activity);
					} catch (Exception e) {
						e.printStackTrace();
						out("AddextraInterface>---onStop>---",
								" 结束挂起事件上报异常。。。。。。");
					}
				}
			};
			timer.start();

		}
	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

	}

	public void getGooglePrice(Activity activity, UpayGameGetPrice mprice,
			ArrayList<String> skuDetailsList) {

	}

	private UPayGameAction action;

	/**
	 * Must be called before setAction(int, String), which calls this action for every handled
	 * code.
	 */
	public void setAction(Activity activity, UPayGameAction mAction) {
		this.action = mAction;
	}

	public void setAction(int actionCode, String extInfo) {

		switch (actionCode) {

		case ACTION_LOGIN:
			action.setLogIn();
			// Clearing the reported zone makes the next submmitChannelData report again.
			serverId = "-1";
			break;

		case ACTION_LOGOUT:
			action.setLogOut();
			serverId = "-1";
			break;

		case ACTION_SWITCH:
			action.setSwitch();
			// 切换后继续按扩展参数处理
		case ACTION_EXTEND:
			// For a switch, setExtend receives ACTION_SWITCH as its code; a null extInfo skips the
			// extend call in both cases.
			if (extInfo != null) {
				action.setExtend(actionCode, extInfo);
			}
			break;

		case ACTION_EXIT:
			action.setExit();
			break;
		default:
			break;

		}

	}

	public void openUserCenter(Activity activity) {
	}

	public void onNewIntent(Intent intent) {
		out("AddextraInterface>---onNewIntent>---", "启动微信登陆需求接口");

	}

	@Override
	public void bindLogin(Activity activity, UPayGameLogin login,
			LoginRequest request) {
		out("AddextraInterface>---bindLogin>---", "run");
	}

	@Override
	public void visitorBind2Thrid(Activity activity,
			UPayGameBind2Thrid mBind2Thrid, LoginRequest loginRequest) {
		out("AddextraInterface>---visitorBind2Thrid>---", "run");
	}

	@Override
	public void unlockGoogleAchievement(Activity activity,
			String achievementID) {
		out("AddextraInterface>---unlockGoogleAchievement>---", "run");
	}

	@Override
	public void showAchievements(Activity activity) {
		out("AddextraInterface>---showAchievements>---", "run");
	}

	@Override
	public void incremGoogleAchievement(Activity activity,
			String achievementID, int numSteps) {
		out("AddextraInterface>---incremGoogleAchievement>---", "run");
	}

	@Override
	public void submitScore(Activity activity, String leaderboardID, long score) {
		out("AddextraInterface>---submitScore>---", "run");
	}

	@Override
	public void showLeaderboard(Activity activity, String leaderboardID) {
		out("AddextraInterface>---showLeaderboard>---", "run");
	}

	@Override
	public void openNaverCafe(Activity activity) {
		out("AddextraInterface>---openNaverCafe>---", "run");
	}

	@Override
	public void onBackPressed() {
		out("AddextraInterface>---onBackPressed>---", "run");
	}

	@Override
	public void loginByGooglePlus(Activity activity, UPayGameLogin login) {
		out("AddextraInterface>---LoginByGooglePlus>---", "run");
	}

	@Override
	public void loadUnionAd(Activity activity) {
		out("AddextraInterface>---loadUnionAd>---", "run");
	}

	@Override
	public boolean checkIsRegisterJpush() {
		out("AddextraInterface>---checkIsRegisterJpush>---", "false");
		// Always reports that no registration exists; subclasses can override this.
		return false;
	}

	@Override
	public void setRegisterJpushInWork(boolean isJpushPost) {
		out("AddextraInterface>---setRegisterJpushInWork>---", isJpushPost);
	}

	@Override
	public void showElva(String gameName,
							 String userName,
							 String userId,
							 String serverId,
							 String vip) {

	}

	@Override
	public void showElvaChatService(String serverId) {

	}

	@Override
	public void showElvaFAQList() {

	}

	@Override
	public void setElvaLanguage(String languageCode) {

	}

}
