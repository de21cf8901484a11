/*
 * Implements SdkBridgeInterface on top of UPayGameSDK. Interface calls bring in init, login, pay,
 * logging and UI requests, and anonymous UPayGameSDK callbacks pass the results back through the
 * LorbeRixSdkBridge singleton. onInitSdk must run first: it stores the context that later SDK
 * calls cast to Activity, initialises TaiQiLog, loads the saved push choice and fills
 * GloableParams from metadata. Game reports flow into TaiQiLog, whose snapshot also supplies
 * payment records and each order's currency balance. Push settings are saved at once but reach the
 * SDK only after its init callback succeeds.
 */
package com.lorberix.dgs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.android.uq.ad.plugin.core.UQAdSDK;
import com.android.uq.ad.plugin.core.bean.UQEvent;
import com.android.uq.ad.plugin.params.UQAdConstantValue;
import com.google.gson.JsonObject;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameAction;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameExit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.lorberix.sdk.bridge.SdkBridgeInterface;
import com.lorberix.sdk.bridge.LorbeRixSdkBridge;
import com.lorberix.sdk.util.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TaiQiSdkBridge implements SdkBridgeInterface {

    /**
     * Set by onInitSdk and cast to Activity by the SDK calls, so it must be an Activity and must
     * be set before any other method runs.
     */
    private Context context;

    /**
     * One log per bridge; reporting, payment and login handling all share its role snapshot.
     */
    private TaiQiLog taiQiLog = new TaiQiLog();

    /**
     * Preference key storing "1" for push on and "0" for off.
     */
    private static final String OPEN_PUSH_KEY = "OPEN_PUSH_KEY";

    /**
     * Loaded from string resources in onInitSdk and attached to every order; both stay empty if
     * loading fails.
     */
    private String rasAppPrivate = "";
    private String rasTaiqiPublic = "";

    @Override
    public void onInitSdk(Context context) {
        this.context = context;
        // The cast fails unless the context passed in is an Activity.
        Activity act = (Activity) context;
        taiQiLog.init(act);
        // When no preference has been saved, push defaults to on ("1").
        String isOpen = PreferencesUtils.getString(context, OPEN_PUSH_KEY, "1");
        isOpenPush = "1".equals(isOpen);
        //泰奇初始化动作
        UPayGameSDK.getInstance().onCreate(act);
        //用户页面悬浮按钮
        UPayGameSDK.getInstance().openUserCenter(act);
        // Action callbacks are registered before initActivity starts initialisation, whose outcome
        // arrives in uPayGameInit.
        UPayGameSDK.getInstance().setAction(act, uPayGameAction);
        //初始化sdk
        UPayGameSDK.getInstance().initActivity(act, uPayGameInit);
        // Each metadata key overrides its GloableParams default only when present, using the
        // value's toString. If metaData is null or a resource lookup fails, the exception is only
        // logged and the remaining fields keep their defaults.
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo.metaData.containsKey("LORBERIX_TAIQI_PAY_NOTIFY_URL")) {
                GloableParams.noticeUrl = appInfo.metaData.get("LORBERIX_TAIQI_PAY_NOTIFY_URL").toString();
            }
            if (appInfo.metaData.containsKey("TAIQI_APP_ID")) {
                GloableParams.appId = appInfo.metaData.get("TAIQI_APP_ID").toString();
            }
            if (appInfo.metaData.containsKey("TAIQI_CP_ID")) {
                GloableParams.cpId = appInfo.metaData.get("TAIQI_CP_ID").toString();
            }
            if (appInfo.metaData.containsKey("TAIQI_APP_NAME")) {
                GloableParams.appName = appInfo.metaData.get("TAIQI_APP_NAME").toString();
            }
            if (appInfo.metaData.containsKey("TAIQI_CP_NAME")) {
                GloableParams.cpName = appInfo.metaData.get("TAIQI_CP_NAME").toString();
            }
            rasAppPrivate = act.getString(ResourceUtils.getResIdByName(context, "string", "rsa_app_private_key"));
            rasTaiqiPublic = act.getString(ResourceUtils.getResIdByName(context, "string", "rsa_taiqi_public_key"));
        } catch (Exception e) {
            Log.e("dgs-taiqi", e.toString());
        }
        // Runs whether or not the metadata block failed, so the channel id is passed to the bridge
        // either way.
        channelId = UPayGameSDK.getInstance().getPubChannelId(context);
        LorbeRixSdkBridge.getInstance().setChannel(channelId);
        //厂商多渠道统计
        UQAdSDK.getInstance().initUQAdSDK(act);
    }

    @Override
    public void onKeyDown(int keyID) throws JSONException {
        // Only key id 27 starts the exit flow; other ids are ignored.
        if (keyID == 27) {//返回键退出键
            onExit();
        }
    }

    @Override
    public void onExit() {
        // Only the SDK's onExit result is reported to the game, as exitSuccess; the other two
        // callbacks do nothing.
        UPayGameSDK.getInstance().exit((Activity) context, new UPayGameExit() {

            @Override
            public void onShowExit() {
            }

            @Override
            public void onExit() {
                LorbeRixSdkBridge.getInstance().exitSuccess("{}");
            }

            @Override
            public void onExceptionExit() {
            }
        });
    }

    @Override
    public void onLogData(int eventId, String data) throws JSONException {
        // Event ids follow TaiQiLog.logData: 1, 9, 4 and 6 are handled and all others are dropped.
        taiQiLog.logData(eventId, data);
    }

    @Override
    public void onGameStart() {
    }


    @Override
    public void onLogin() {
        // Marks the game as ready, which lets SDK-side login requests in uPayGameAction go ahead
        // instead of showing a toast.
        isInitGameFinish = true;
        UPayGameSDK.getInstance().login((Activity) context, uPayGameLogin);
    }

    @Override
    public void onLogout() {
        UPayGameSDK.getInstance().logout((Activity) context, uPayGameLogout);
    }

    @Override
    public void onPay(String data) throws JSONException {
        // The pay record (type 4) is submitted from the current snapshot before the order JSON is
        // parsed, so it goes out even if parsing fails.
        taiQiLog.submitChannelData(4);
        try {
            JSONObject jsonObject = new JSONObject(data);
            UserOrder order = new UserOrder();
            JSONObject json = new JSONObject();
            String producId = jsonObject.getString("productId");
            // id and money are kept in fields so the pay-success callback can report revenue; a
            // later onPay overwrites them.
            googleId = jsonObject.getString("id");
            amount = jsonObject.getDouble("money");
            // The pass-through message carries the user, server, product and order ids. Each key
            // must exist, or JSONException aborts the order before pay is called.
            json.put("userid", jsonObject.getString("userId"));
            json.put("username", jsonObject.getString("userName"));
            json.put("serverid", jsonObject.getString("serverId"));
            json.put("productid", producId);
            json.put("id", jsonObject.getString("id"));
            // The balance is the last reported diamond count as adjusted by gain and spend logs.
            order.setGameCurrency(taiQiLog.userDiamond + "");
            //设置渠道道具号
            order.setProductId(producId);
            order.setPriceDesc(jsonObject.getString("productName"));
            //设置游戏用户id
            order.setUserId(LorbeRixSdkBridge.getInstance().getOpenAccountId());
            //设置游戏名称
            order.setAppName(GloableParams.appName);
            //设置游戏厂商
            order.setCpName(GloableParams.cpName);
            //设置游戏id
            order.setAppId(GloableParams.appId);
            //设置游戏厂商id
            order.setCpId(GloableParams.cpId);
            //设置商品名称
            order.setGoodsName(jsonObject.getString("productName"));
            //提交透传信息
            order.setMarkMsg(json.toString());
            //设置交易额
            order.setAmount(jsonObject.getDouble("money"));
            //设置支付结果通知URL
            order.setNoticeUrl(GloableParams.noticeUrl);
            // Both keys are empty strings if the resources failed to load in onInitSdk.
            order.setRSA_PRIVATE(rasAppPrivate);
            order.setRSA_UPAY_PUBLIC(rasTaiqiPublic);
            //拉起支付界面
            UPayGameSDK.getInstance().pay((Activity) context, order, uPayGamePay);
        } catch (JSONException e) {
            // A malformed order is only printed; pay is never called and nothing is reported to
            // the game.
            e.printStackTrace();
        }
    }

    @Override
    public void onReport(String data) throws JSONException {
        // Handled as a type 1 attribute update; the cafe page opens only on the first report after
        // each login success.
        taiQiLog.logData(1, data);
        if (isLoginReport) {
            UPayGameSDK.getInstance().openNaverCafe((Activity) context);
            isLoginReport = false;
        }
    }

    @Override
    public void onUserInterface(int type, String data) throws JSONException {
        switch (type) {
            case 1:
                // UI type 1 opens the cafe page and type 6 changes the push setting; other types
                // are ignored.
                UPayGameSDK.getInstance().openNaverCafe((Activity) context);
                break;
            case 6://推送设置
                PushSetting(data);
                break;
            default:
                break;
        }
    }

    /**
     * Loaded from preferences in onInitSdk; true until then.
     */
    private boolean isOpenPush = true;
    private String channelId = "";
    private String googleId = "";
    /**
     * Order amount from the last onPay, reported as revenue on success.
     */
    private double amount = 0;

    /**
     * Expects {"pushSwitch":"1"} or "0". Any value other than "1" turns push off, and a missing
     * key throws.
     */
    private void PushSetting(String data) throws JSONException {
        Log.d("dgs-taiqi", data);
        // {"pushSwitch":"0"}
        JSONObject jsonObject = new JSONObject(data);
        String pushSwitch = jsonObject.getString("pushSwitch");
        isOpenPush = "1".equals(pushSwitch);//1是开，0是关
        pushSwitch(isOpenPush);
    }

    /**
     * Used when init fails and when logout asks for an exit: the game is told first, then this
     * process is killed.
     */
    private void exitGame() {
        LorbeRixSdkBridge.getInstance().exitSuccess("{}");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private boolean isInitSDKFinish = false;
    /**
     * Init success is the point where the SDK starts receiving push settings, so the choice loaded
     * in onInitSdk is applied here.
     */
    private UPayGameInit uPayGameInit = new UPayGameInit() {

        @Override
        public void onInitSuccess() {
            isInitSDKFinish = true;
            pushSwitch(isOpenPush);
        }

        @Override
        public void onInitFailed() {
            Log.e("dgs-taiqi", "sdk init failed ! exit game");
            exitGame();
        }
    };

    private UPayGameLogout uPayGameLogout = new UPayGameLogout() {

        @Override
        public void onLogoutSuccessAndDoReleaseUser() {
            // A normal logout only notifies the game, a logout that asks for an exit ends the
            // process, and a failure is ignored.
            LorbeRixSdkBridge.getInstance().logoutSuccess("{}");
        }

        @Override
        public void onLogoutSuccessAndDoExitApp() {
            exitGame();
        }

        @Override
        public void onLogoutFail() {

        }
    };


    /**
     * Before init succeeds, only the field and the preference are updated, and onInitSuccess later
     * passes the stored choice to the SDK. Saving needs context to be set already.
     */
    private void pushSwitch(boolean open) {
        if (isInitSDKFinish) {
            UPayGameSDK.getInstance().setRegisterJpushInWork(open);
        }
        Log.d("dgs-taiqi", "pushSwitch state " + open);
        PreferencesUtils.putString(context, OPEN_PUSH_KEY, open ? "1" : "0");
        isOpenPush = open;
    }

    /**
     * Separate from TaiQiLog's flag of the same name: set on each login success and cleared by the
     * first onReport, which opens the cafe page.
     */
    private boolean isLoginReport = true;
    private UPayGameLogin uPayGameLogin = new UPayGameLogin() {

        @Override
        public void onLoginSuccess(LoginResult result) {
            String token = result.getToken();
            String channelId = result.getChannelId();
            String userId = result.getUserId();
            String channelAction = result.getChannelAction();
            String extInfo = result.getExtInfo();
            // The login result fields, plus cpId and appId from GloableParams, are packed into
            // Gson JSON for the game.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("token", token);
            jsonObject.addProperty("channelId", channelId);
            jsonObject.addProperty("userId", userId);
            jsonObject.addProperty("channelAction", channelAction);
            jsonObject.addProperty("cpId", GloableParams.cpId);
            jsonObject.addProperty("appId", GloableParams.appId);
            jsonObject.addProperty("extInfo", extInfo);
            String data = jsonObject.toString();
            // The snapshot is reset before the game hears of the login, so later reports start
            // clean and the first one counts as a login.
            taiQiLog.onLogin();
            // Sends the OnUserInterface message with quit, bbs and pushSwitch each set to 1.
            LorbeRixSdkBridge.getInstance().unitySendMessage("OnUserInterface", "quit:1,bbs:1,pushSwitch:1");

            LorbeRixSdkBridge.getInstance().loginSuccess(data, userId);
            // 首次以后登录上报--泰奇
            taiQiLog.submitChannelData(1);
            isLoginReport = true;
        }

        @Override
        public void onLoginFailed() {
        }
    };


    private UPayGameAction uPayGameAction = new UPayGameAction() {

        @Override
        public void setSwitch() {
            // Both account-switch and logout requests from the SDK are reported to the game as a
            // logout.
            LorbeRixSdkBridge.getInstance().logoutSuccess("{}");
        }

        @Override
        public void setLogOut() {
            LorbeRixSdkBridge.getInstance().logoutSuccess("{}");
        }

        @Override
        public void setLogIn() {
            //游戏未初始化完成时提示
            if (isInitGameFinish)
                onLogin();
            else {
                // An SDK-side login request runs onLogin only after the game has called onLogin
                // itself; before that, the init_game_ing string is shown as a toast.
                Toast.makeText(context,
                        context.getString(ResourceUtils.getResIdByName(context, "string", "init_game_ing")),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void setExtend(int code, String data) {
        }

        @Override
        public void setExit() {
            LorbeRixSdkBridge.getInstance().exitSuccess("{}");
        }
    };

    /**
     * Set by the first onLogin call and never cleared.
     */
    private boolean isInitGameFinish = false;




    private UPayGamePay uPayGamePay = new UPayGamePay() {

        @Override
        public void onPaySuccess(String result) {
            Log.e("dgs-taiqi", "支付成功  " + result);
            //支付成功UQ可以触发计算收入事件
            UQEvent event = new UQEvent(UQAdConstantValue.UQ_AD_PAY_EVENT);
            // Revenue uses the amount and googleId saved by the latest onPay, together with the
            // UnitedStates constant and "1".
            event.setRevenueExt(amount + "", UQAdConstantValue.UnitedStates, googleId, "1");
            UQAdSDK.getInstance().trackEvent(event);
        }

        @Override
        public void onPayFail() {
            // Failure and cancellation are only logged; the game is not notified.
            Log.e("dgs-taiqi", "支付失败");
        }

        @Override
        public void onPayCancel() {
            Log.e("dgs-taiqi", "取消支付");

        }
    };

}
