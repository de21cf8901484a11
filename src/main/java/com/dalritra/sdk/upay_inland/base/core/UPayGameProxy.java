/*
 * Declares every operation a channel implementation must provide. UPayGame.initApplication creates
 * the class named in the properties file through its no-argument constructor and casts it to this
 * type; each UPayGame forward then calls one of these methods on that shared instance.
 */
package com.dalritra.sdk.upay_inland.base.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameAntiAddiction;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameBind2Thrid;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameExit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameRealNameRegistration;
import com.dalritra.sdk.upay_inland.base.upaytopbean.ChannelBean;
import com.dalritra.sdk.upay_inland.base.upaytopbean.CpInfo;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginRequest;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;

/**
 * Implementers need a public no-argument constructor, because UPayGame builds them with
 * newInstance.
 */
public interface UPayGameProxy {

	/**
	 * 初始化Application
	 */
	public void initApplication(Context context);

	/**
	 * 销毁Application
	 */
	public void destoryApplication(Context context);

	/**
	 * 初始化Activity
	 */
	public void initActivity(Activity activity, UPayGameInit init);

	/**
	 * 初始化Activity
	 */
	public void initActivity(Activity activity, UPayGameInit init, CpInfo cpinfo);

	/**
	 * 登陆
	 */
	public void Login(Activity activity, UPayGameLogin login);

	/**
	 * 渠道提交数据接口
	 */
	public void submmitChannelData(ChannelBean channelBean);


	/**
	 * Receives UPayGame's roleCreateTag argument unchanged.
	 */
	public void submmitChannelData(ChannelBean channelBean,int stateTag);
	/**
	 * 注销
	 */
	public void logout(Activity activity, UPayGameLogout logout);

	/**
	 * 退出游戏
	 */
	public void exit(Activity activity, UPayGameExit exit);

	/**
	 * 支付
	 */
	public void pay(Activity activity, UserOrder product, UPayGamePay pay);

	/**
	 *生命周期
	 */
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	/**
	 * UPayGame calls these lifecycle methods without catching exceptions, so implementations that
	 * throw will propagate into the host activity.
	 */
	void onDestroy(Activity activity);

	void onCreate(Activity activity);

	void onResume(Activity activity);

	void onRestart(Activity activity);

	void onPause(Activity activity);
	public void onStop(Activity activity);

	/**
	 *防沉迷
	 */
	public  void antiAddiction(String uerId, Activity activity, UPayGameAntiAddiction antiAddiction);

	/**
	 * 实名登记
	 */
	public  void realNameRegistration(String userId, Activity activity, UPayGameRealNameRegistration callback);

	/**
	 * 绑定登录
	 */
	public void bindLogin(Activity activity, UPayGameLogin callback, LoginRequest loginRequest);

	/**
	 * 游戏服务成就
	 * @param activity
	 */
	public void unlockGoogleAchievement(Activity activity, String achievementId);

	public void showAchievements(Activity activity);

	public void incremGoogleAchievement( Activity activity,  String achievementId, int incremNum );

	/**
	 * 游戏服务排行榜
	 * @param activity
	 */
	public void submitScore(Activity activity, String leaderboardId, long score);

	public void showLeaderboard(Activity activity, String leaderboardId);

	public void openNaverCafe(Activity activity);

	public void onBackPressed();

	public void onStart(Activity activity);
	/**
	 * UPayGame calls this directly when runtime permissions do not apply, or when the
	 * permission-check setting is not "false".
	 */
	public void loginByGooglePlus(Activity activity, UPayGameLogin login);

	public void loadUnionAd(Activity activity);

	/**
	 * UPayGame returns this value unchanged to the game.
	 */
	public boolean checkIsRegisterJpush();

	public void setRegisterJpushInWork(boolean makejPush);

	// QA服务相关方法
	public void showElva(String mGameName, String mUserName, String mPlateFormId, String mServerId, String mVip);
	public void showElvaChatService(String serverId);
	public void showElvaFAQList();
	public void setElvaLanguage(String language);

	/**
	 * UPayGame does not call this method; its visitorBind2Thrid calls the AddextraInterface method
	 * instead, and only when the channel implements that type.
	 */
	void visitorBind2Thrid(Activity activity, UPayGameBind2Thrid bind2Thrid, LoginRequest loginRequest);
}
