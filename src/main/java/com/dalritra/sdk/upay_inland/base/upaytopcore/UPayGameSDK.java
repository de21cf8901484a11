/*
 * Public entry point of the game SDK: a single eagerly created instance that forwards
 * initialization, login, lifecycle, payment, achievement, push and customer-service calls to one
 * static UPayGame. It adds little logic of its own. pay resets the notice URL, rounds the amount
 * to two decimals and blocks a second pay for two seconds. setGameOrientation stores the
 * orientation in shared preferences, and the channel getters read UPayinland.properties from
 * assets. initApplication sets the debug flag, and initActivity is expected from the main
 * activity's onCreate before the other calls.
 */
package com.dalritra.sdk.upay_inland.base.upaytopcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameAction;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameAntiAddiction;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameBind2Thrid;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameExit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameRealNameRegistration;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameUpdate;
import com.dalritra.sdk.upay_inland.base.commoncallback.UpayGameGetPrice;
import com.dalritra.sdk.upay_inland.base.core.UPayGame;
import com.dalritra.sdk.upay_inland.base.upaytopbean.ChannelBean;
import com.dalritra.sdk.upay_inland.base.upaytopbean.CpInfo;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginRequest;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 初始化方法需要在主Activity的onCreate方法中被调用
 */
public class UPayGameSDK {
    /**
     * Set by initApplication; it is static and mutable, so it holds the value from the most recent
     * call.
     */
    public static boolean isDebug;
    /**
     * Both objects are created when the class loads; the private constructor keeps getInstance
     * returning this one object, and every instance method shares the single UPayGame.
     */
    private static final UPayGameSDK upayGameSDK = new UPayGameSDK();
    private static final UPayGame upayGame = new UPayGame();

    private UPayGameSDK() {
    }

    public static UPayGameSDK getInstance() {
        return upayGameSDK;
    }

    /**
     * Created with the no-argument constructor while the singleton is built at class load, so it
     * binds to that thread's looper; the pay re-enable runnable runs there.
     */
    private Handler handler = new Handler();
    /**
     * Cleared when a payment starts and set back two seconds later by the handler; pay calls in
     * between return without paying.
     */
    private boolean isCanPay = true;// 是否可以发起支付操作

    /**
     * 1.1、application初始化方法
     */
    public void initApplication(final Context context, boolean debug) {
        isDebug = debug;
        // Only the context reaches the core; the debug flag stays in this class.
        upayGame.initApplication(context);
    }

    /**
     * 1.2、SDK初始化方法，需要在Activity的OnCreate方法中调用
     */
    public void initActivity(final Activity activity, final UPayGameInit init) {
        // Mode setup runs before the core init here, whereas the overload that takes CpInfo does
        // not call initMode.
        UPayGameUtils.initMode(activity);
        upayGame.initActivity(activity, init);
    }

    /**
     * 1.3、带服务器信息的初始化
     *
     * @param activity
     * @param init
     * @param info
     */
    public void initActivity(final Activity activity, final UPayGameInit init, final CpInfo info) {
        upayGame.initActivity(activity, init, info);
    }

    /**
     * 2.1、程序退出执行方法
     *
     * @param context
     */
    public void destoryApplication(final Context context) {
        upayGame.destoryApplication(context);
    }

    /**
     * 3.1、登录功能
     */
    public void login(final Activity activity, final UPayGameLogin login) {
        upayGame.login(activity, login);
    }

    /**
     * 3.2、UPay账号登陆功能
     **/
    public void bindLogin(final Activity activity, final UPayGameLogin login, final LoginRequest loginRequest) {
        upayGame.bindLogin(activity, login, loginRequest);
    }

    /**
     * 3.3、游客登陆绑定第三方账号
     **/
    public void visitorBind2Thrid(final Activity activity, final UPayGameBind2Thrid bind2Thrid, final LoginRequest loginRequest) {
        upayGame.visitorBind2Thrid(activity, bind2Thrid, loginRequest);
    }

    /**
     * 3.4、检查更新接口（空实现）
     *
     * @param activity
     * @param update
     */
    public void checkUpdate(final Activity activity, final UPayGameUpdate update) {
    }

    /**
     * 服务器数据提交接口，用于向渠道报送角色等信息。
     */
    public void submmitChannelData(final ChannelBean channelBean) {
        upayGame.submmitChannelData(channelBean);
    }

    /**
     * 服务器数据提交接口，附带环境标识
     *
     * @param channelBean
     * @param stateTag
     */
    public void submmitChannelData(final ChannelBean channelBean, final int stateTag) {
        upayGame.submmitChannelData(channelBean, stateTag);
    }

    /**
     * 设置游戏屏幕方向
     *
     * @param activity
     * @param orientation
     */
    public void setGameOrientation(Object activity, String orientation) {
        try {
            LogHelper.out("UPayGameSDK>---setGameOrientation>---屏幕方向====", orientation);
            // Accepts Object and casts it to Context; a non-Context argument throws
            // ClassCastException, which the catch absorbs, so nothing is stored.
            Context context = (Context) activity;
            // The value goes to the private Orientation preferences file under the key
            // orientation; commit writes it synchronously.
            SharedPreferences sP = context.getSharedPreferences("Orientation", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sP.edit();
            editor.putString("orientation", orientation);
            editor.commit();
        } catch (Exception e) {// 捕获异常，防止崩溃
            e.printStackTrace();
        }
    }

    /**
     * 4.2、登出功能。
     */
    public void logout(final Activity activity, final UPayGameLogout logout) {
        upayGame.logout(activity, logout);
    }

    /**
     * 5.1、退出游戏。
     */
    public void exit(final Activity activity, final UPayGameExit exit) {
        upayGame.exit(activity, exit);
    }

    /**
     * 6.1、支付
     *
     * @param activity
     * @param product
     * @param pay
     */
    public void pay(final Activity activity, UserOrder product, final UPayGamePay pay) {
        // The order returned by resetNoticeUrl replaces the one passed in, and that order is what
        // gets rounded and paid.
        product = UPayGameUtils.resetNoticeUrl(product);
        resetAmountAndStartPay(activity, product, pay, UPayGameSDK.upayGame);
    }

    /*
     * 金额保留两位小数后发起支付；支付按钮连续点击做了屏蔽处理，2秒内只允许一次支付
     */
    private void resetAmountAndStartPay(final Activity activity, final UserOrder product,
                                        final UPayGamePay pay, final UPayGame upayGame) {
        LogHelper.out("UPayGameSDK>---pay>---支付转换前的金额：amount= ", product.getAmount());
        // The amount goes through its decimal string so that BigDecimal rounds the printed value
        // rather than the binary double: with HALF_UP, 9.995 becomes 10.0 and 12.3449 becomes
        // 12.34.
        BigDecimal b = new BigDecimal(new StringBuilder(String.valueOf(product.getAmount())).toString());
        double amount = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        String parm = new StringBuilder(String.valueOf(amount)).toString();
        // The rounded value is written back to the order before the throttle check, so a dropped
        // call still leaves the amount rounded.
        product.setAmount(Double.valueOf(parm));
        LogHelper.out("UPayGameSDK>---pay>---支付转换后的金额：amount= ", product.getAmount());
        LogHelper.out("UPayGameSDK>---pay>---从UPaySDK源头单例模式中判断是否可以启动支付：isCanPay=", isCanPay);
        // A second pay within two seconds of the last accepted one is dropped without calling the
        // pay listener.
        if (!isCanPay) {
            LogHelper.out("UPayGameSDK>---pay>---从UPaySDK源头控制连续点击支付的操作：连续点击支付--无效-- return", "");
            return;// 防止连续点击
        }
        // The flag is cleared before upayGame.pay, so a call made during that payment is dropped
        // too.
        isCanPay = false;
        // 启动支付操作
        upayGame.pay(activity, product, pay);
        // Re-enables paying after 2000 ms whatever the payment outcome.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isCanPay = true;
                LogHelper.out("UPayGameSDK>---pay>---", "2秒之后isCanPay=" + isCanPay);
            }
        }, 2 * 1000);
    }

    /**
     * 7.1、生命周期管理
     *
     * @param activity
     */
    public void onCreate(final Activity activity) {
        // Each lifecycle hook passes unchanged to the core, so the host activity must call them
        // from its matching callbacks.
        upayGame.onCreate(activity);
    }

    public void onStop(final Activity activity) {
        upayGame.onStop(activity);
    }

    public void onDestroy(final Activity activity) {
        upayGame.onDestroy(activity);
    }

    public void onResume(final Activity activity) {
        upayGame.onResume(activity);
    }

    public void onPause(final Activity activity) {
        upayGame.onPause(activity);
    }

    public void onRestart(final Activity activity) {
        upayGame.onRestart(activity);
    }

    public void cleanSdk(Activity activity) {
        try {
            LogHelper.out("UPayGameSDK>---cleanSdk>---", "SDK 游戏cleanSdk启动");
        } catch (Exception e) {
        }
    }

    /**
     * 8.1、获取防沉迷
     *
     * @param uerId
     * @param activity
     * @param antiAddiction
     */
    public void antiAddiction(final String uerId, final Activity activity, final UPayGameAntiAddiction antiAddiction) {
        upayGame.antiAddiction(uerId, activity, antiAddiction);
    }

    /**
     * 8.2、实名认证
     *
     * @param uerId
     * @param activity
     * @param realNameRegistration
     */
    public void realNameRegistration(final String uerId, final Activity activity, final UPayGameRealNameRegistration realNameRegistration) {
        upayGame.realNameRegistration(uerId, activity, realNameRegistration);
    }

    /**
     * 8.3、SDK内部启动Activity后返回事件。
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // Results of activities started by the SDK reach the core only through this call, so the
        // host must relay its own onActivityResult here.
        upayGame.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 8.4、获取默认货币类型
     *
     * @param activity
     * @return 货币类型代码
     */
    public int getDefaultCurrency(final Activity activity) {

        return upayGame.getDefaultCurrency(activity);
    }

    /**
     * 8.5、通过google获取商品的价格
     *
     * @param activity
     * @param price
     * @param lstPrice
     */
    public void getGooglePrice(final Activity activity, final UpayGameGetPrice price,
                               ArrayList<String> lstPrice) {
        upayGame.getGooglePrice(activity, price, lstPrice);
    }

    /**
     * 9.1、设置相关回调Action。
     *
     * @param activity
     * @param action
     */
    public void setAction(final Activity activity, final UPayGameAction action) {
        upayGame.setAction(activity, action);

    }

    /**
     * 9.2、打开用户中心
     *
     * @param activity
     */
    public void openUserCenter(final Activity activity) {
        upayGame.openUserCenter(activity);

    }

    /**
     * 10.1、传递新的Intent
     *
     * @param intent
     */
    public void onNewIntent(final Intent intent) {
        upayGame.onNewIntent(intent);
    }

    /**
     * 11.1、获取是否允许切换账号的标识。
     *
     * @param context
     * @return true：允许切换 false：不允许切换。
     */
    public boolean getSwitchAccountEnable(Context context) {
        String enable = UPayGameUtils.getSwitchAccount(context);
        // Only the exact lowercase string true enables switching; null or any other value,
        // including TRUE, gives false.
        return enable != null && enable.equals("true");
    }

    /**
     * 11.2、获取渠道信息
     *
     * @param context
     * @return
     */
    public String getPubChannel(final Context context) {
        // Loads UPayinland.properties from assets on every call and returns the pubChannel value,
        // or null when the file is missing, the key is absent or reading fails; the finally block
        // closes the stream on both paths.
        Properties pros = new Properties();
        InputStream open = null;
        try {
            open = context.getAssets().open("UPayinland.properties");
            pros.load(open);
            return pros.getProperty("pubChannel");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (open != null) {
                try {
                    open.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 11.3、获取渠道ID
     *
     * @param context
     * @return
     */
    public String getPubChannelId(final Context context) {
        // Same lookup as getPubChannel, but for the pubChannelId key.
        Properties pros = new Properties();
        InputStream open = null;
        try {
            open = context.getAssets().open("UPayinland.properties");
            pros.load(open);
            return pros.getProperty("pubChannelId");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (open != null) {
                try {
                    open.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Google 解锁成就
     *
     * @param activity
     * @param achievementId
     */
    public void unlockGoogleAchievement(Activity activity, String achievementId) {
        upayGame.unlockGoogleAchievement(activity,achievementId);
    }

    /**
     * Google 显示成就
     *
     * @param activity
     */
    public void showAchievements(Activity activity) {
        upayGame.showAchievements(activity);
    }
    /**
     * Google 累加成就进度
     *
     * @param activity
     * @param achievementId
     * @param incremNum
     */
    public void incremGoogleAchievement(Activity activity, String achievementId,int incremNum) {
        upayGame.incremGoogleAchievement(activity,achievementId,incremNum);
    }

    /**
     * Google 提交分数
     *
     * @param activity
     * @param leaderboardId
     * @param score
     */
    public void submitScore(Activity activity, String leaderboardId,long score) {
        upayGame.submitScore(activity,leaderboardId,score);
    }

    /**
     * Google 显示排行榜
     *
     * @param activity
     * @param leaderboardId
     */
    public void showLeaderboard(Activity activity, String leaderboardId) {
        upayGame.showLeaderboard(activity,leaderboardId);
    }
	/**
     * 打开naver cafe
     *
     * @param activity
     */
    public void openNaverCafe(Activity activity) {
        upayGame.openNaverCafe(activity);
    }

    public void onBackPressed() {
        upayGame.onBackPressed();
    }

    public void onStart(Activity activity) {
        upayGame.onStart(activity);
    }

    public void loginByGooglePlus(Activity activity, UPayGameLogin login) {
        upayGame.loginByGooglePlus(activity,login);
    }

    public void loadUnionAd(Activity activity) {
        upayGame.loadUnionAd(activity);
    }

    /*
     * 推送注册状态
     */
    public boolean checkIsRegisterJpush() {
        return upayGame.checkIsRegisterJpush();
    }
    public void setRegisterJpushInWork(boolean makeJpushInWork) {
        upayGame.setRegisterJpushInWork(makeJpushInWork);
    }

/********************************************Elva************************************************/
    public void showElva(String gameName, String userName, String userId, String serverId, String vip) {
        // The Elva calls pass their arguments unchanged to the core.
        upayGame.showElva( gameName,  userName,  userId,  serverId,  vip);
    }
    public void showElvaChatService(String serverId) {
        upayGame.showElvaChatService( serverId);
    }
    public void showElvaFAQList() {
        upayGame.showElvaFAQList();
    }
    public void setElvaLanguage(String language) {
        upayGame.setElvaLanguage(language);
    }
}
