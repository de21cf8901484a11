/*
 * Holds one process-wide bridge between the Android host, a pluggable SDK handler and the Unity
 * game. initSdk must run first: it stores the context, creates the NativeBridgeHandler, reads
 * device ids and manifest meta-data into fields, then hands those values to the SdkYetoLog
 * reporter. Later calls read that shared state: onCdn and onOtherParams build strings for Unity,
 * sdkSendHandleMessage forwards game messages to the handler and log messages to the reporter, and
 * the login methods post to the login server and answer Unity asynchronously. Every message to
 * Unity passes through unitySendMessage.
 */
package com.lorberix.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.lorberix.sdk.gpush.TPushBridge;
import com.lorberix.sdk.logdata.SdkYetoLog;
import com.lorberix.sdk.upush.UPushBrdge;
import com.lorberix.sdk.util.HttpListener;
import com.lorberix.sdk.util.HttpUtils;
import com.lorberix.sdk.util.Unity3dHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游途游戏Sdk Android部分桥梁
 * 
 * 一.使用流程：
 * 1.通过getInstance()获取单例对象
 * 2.之后调用initSdk 初始化 SdkBridgeInterface类库
 * 3.调用 onCdn()获取当前游戏的cdn地址以及游戏配置信息
 * 
 * 在游戏程序调用下列方法时，使用相应的方法 即可
 * 
 * 二.经常使用的方法：
 * 
 * 1.登录接口，使用loginSuccess takobala_param, openAccountId
 * 2.注销接口，使用logoutSuccess takobala_param
 * 3.退出接口，使用exitSuccess takobala_param
 *
 */
public class LorbeRixSdkBridge {
    /**
     * Created lazily on the first getInstance call and then reused for the life of the process.
     */
    private static LorbeRixSdkBridge instance = null;
    /**
     * Stays null until initSdk runs; sdkSendHandleMessage checks this to drop messages sent before
     * initialisation.
     */
    private NativeBridgeHandler nativeBridgeHandler;
    private Context context;
    /**
     * gameId and sdkId keep these defaults unless the manifest meta-data supplies LORBERIX_GID and
     * LORBERIX_SDKID.
     */
    private int gameId = 101;
    private int sdkId = 1000;
    /**
     * Sent to Unity as the cdn query value in onCdn; setCdn replaces it.
     */
    private String cdnUrl = "cdn.gamesdk.example/Release/";
    private String launchUrl = "http://s.gameserver.example/game.php";
    private String serverListUrl = "http://s.gameserver.example/game.php";
    /**
     * If LORBERIX_LOGIN_URL is present, its value also becomes the default for the launch,
     * server-list and log-data URLs, which their own keys can then override.
     */
    private String loginUrl = "http://s.gameserver.example/game.php";
    private String logDataServerUrl = "http://s.gameserver.example/game.php";
    private String packetName = "";
    /**
     * Set from the platform id in loginSccess, then replaced by the uid returned from the login
     * server.
     */
    private String openAccountId = "";
    private String channel = "0";
    private String appVersion = "0";
    private String mac = "0";
    private String deviceId = "0";
    /**
     * Receives the device id, log URL and game info at the end of initSdk, and again through
     * setChannel.
     */
    private SdkYetoLog sdkYetoLog = new SdkYetoLog();
    
    private LorbeRixSdkBridge(){
    }
    
    /**
     * No locking is done, so the first call decides which instance all callers share.
     */
    public static LorbeRixSdkBridge getInstance(){
        if(instance == null){
            instance = new LorbeRixSdkBridge();
        }
        return instance;
    }
    
    /**
     * 初始化Sdk,进行初始化工作
     * 
     * 注意：该方法必须游戏进入入口时第一步调用
     */
    public void initSdk(SdkBridgeInterface sdkBridgeInterface, Context context){
        // The context is later cast to Activity for Unity3dHelper, so an Activity is expected
        // here.
        this.context = context;
        packetName = context.getPackageName();
        nativeBridgeHandler = new NativeBridgeHandler();
        nativeBridgeHandler.setSdkBridgeInterface(sdkBridgeInterface);
        // The handler is notified before the device and manifest values are read, so gameId, sdkId
        // and the URLs still hold their defaults at this point.
        if(sdkBridgeInterface!=null) sdkBridgeInterface.onInitSdk(context);
        PackageManager pm = context.getPackageManager();
        
        try{
            // Any failure reading the MAC is only printed, leaving mac at "0".
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo winfo = wifi.getConnectionInfo();
            this.mac = winfo.getMacAddress();
        }catch(Exception e){
            e.printStackTrace();
        }
        
        /*
         * 获取设备唯一值
         */
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // If getDeviceId throws, deviceId keeps "0"; if it returns null, null is stored and
            // later left out of the device-info JSON.
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        //初始化unity3d
        Unity3dHelper.init((Activity) context);
        
        try {
            // A missing metaData bundle throws inside this try, so every manifest value keeps its
            // default and the remaining keys are skipped.
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(info.metaData.containsKey("LORBERIX_GID")){
                // containsKey is checked first only to log a warning; getInt alone would also keep
                // the current default.
                gameId = info.metaData.getInt("LORBERIX_GID", gameId);
            }else{
                Log.w("LorbeRixSdkBridge", "can not find \"LORBERIX_GID\" in AndroidManifest.xml file!!");
            }
            if(info.metaData.containsKey("LORBERIX_SDKID")){
                sdkId = info.metaData.getInt("LORBERIX_SDKID",sdkId);
            }else{
                Log.w("LorbeRixSdkBridge", "can not find \"LORBERIX_SDKID\" in AndroidManifest.xml file!!");
            }
            
            if(info.metaData.containsKey("LORBERIX_CHANNEL_ID")){
                // toString accepts channel ids written as numbers or as strings in the manifest.
                channel = info.metaData.get("LORBERIX_CHANNEL_ID").toString();
            }
            
            /*
             * 登录地址同时作为其它地址的默认值
             */
            if(info.metaData.containsKey("LORBERIX_LOGIN_URL")){
                // For example, with only LORBERIX_LOGIN_URL and LORBERIX_LOGDATA_URL set, launch
                // and server-list requests go to the login URL and logs to the log-data URL; these
                // checks must stay after this block to win.
                loginUrl = info.metaData.get("LORBERIX_LOGIN_URL").toString();
                launchUrl = loginUrl;
                serverListUrl = loginUrl;
                logDataServerUrl = loginUrl;
            }
            if(info.metaData.containsKey("LORBERIX_SERVER_LIST_URL")){
                serverListUrl = info.metaData.get("LORBERIX_SERVER_LIST_URL").toString();
            }
            if(info.metaData.containsKey("LORBERIX_LOGDATA_URL")){
                logDataServerUrl = info.metaData.get("LORBERIX_LOGDATA_URL").toString();
            }
            if(info.metaData.containsKey("LORBERIX_LAUNCH_URL")){
                launchUrl = info.metaData.get("LORBERIX_LAUNCH_URL").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String pkName = context.getPackageName();
        try {
            // On lookup failure appVersion stays "0".
            appVersion = context.getPackageManager().getPackageInfo(pkName,0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        //初始化推送配置
        TPushBridge.getInstance().init(context);
        
        // Runs last so the reporter gets the final deviceId, log URL and manifest-derived ids
        // rather than the defaults.
        sdkYetoLog.setDeviceId(deviceId);
        sdkYetoLog.setLogServerUrl(logDataServerUrl);
        sdkYetoLog.setSdkInfo(gameId, sdkId, channel);
    }
    
    /**
     * 窗体销毁时调用
     */
    public void onDestroy(){
        /*
         * 注册本地推送通知
         */
        TPushBridge.getInstance().registerLocatNotification();
    }

    /**
     * 获取当前的游戏Id
     * @return 游戏ID
     */
    public int getGameId(){
        return gameId;
    }
    
    public int getSdkId(){
        return sdkId;   
    }
    
    public String getOpenAccountId(){
        return openAccountId;
    }
    
    public void setCdn(String cdn){
        cdnUrl = cdn;
    }
    
    public void setChannel(String _channel){
        channel = _channel;
        // Re-sends gameId and sdkId with the new channel so log requests carry it.
        sdkYetoLog.setSdkInfo(gameId, sdkId, channel);
    }
    
    /**
     * 从Unity发送消息到原生平台，以便进行相应的处理的Handler(不带参数)
     * @param takobala_param
     */
    public void sdkSendHandleMessage(int takobala_param){
        // Delegates with data_type 0 and an empty string.
        sdkSendHandleMessage(takobala_param, 0, "");
    }
    
    /**
     * 从Unity发送消息到原生平台带参数信息
     * @param takobala_param
     * @param takobala_str 参数  
     */
    public void sdkSendHandleMessage(int takobala_param, String takobala_str){
        // Delegates with data_type 0.
        sdkSendHandleMessage(takobala_param, 0, takobala_str);
    }
    
    public void sdkSendHandleMessage(int takobala_param, int data_type, String takobala_str){
        // Messages sent before initSdk are dropped with only a warning.
        if(nativeBridgeHandler == null){
            Log.w("LorbeRixSdkBridge", "please init LorbeRixSdkBridge");
        }else{
            // 9: 数据上报消息，同时交给日志模块处理
            if(NativeBridgeHandler.LOG_DATA == takobala_param){
                // Log messages are both reported here and still forwarded to the handler below.
                sdkYetoLog.Log(data_type, takobala_str);
            }
            nativeBridgeHandler.sendHandleMessage(takobala_param,data_type,takobala_str);
        }
    }
    
    /**
     * 获取当前cdn地址以及有关的游戏信息与设备信息
     */
    public void onCdn(){
        // Sends OnOtherParams first, so Unity receives it before OnCDN.
        onOtherParams();
        String extra = "";
        // For example, with defaults and appVersion "1.2" this yields launchUrl +
        // "?mt=gameinfo&gid=101&sdkid=1000&cdn=" + cdnUrl + "&appversion=1.2"; values are
        // concatenated without URL encoding.
        String cdnString = launchUrl+"?mt=gameinfo&gid="+gameId+"&sdkid="+sdkId+"&cdn="+cdnUrl+"&appversion="+appVersion;
        if(channel!=null && !channel.equals("")){
            cdnString += "&channel="+channel;
        }
        extra = getDeviceInfo();
        // The device-info JSON text is appended raw as the last parameter.
        cdnString += "&extra="+extra;
        unitySendMessage("OnCDN",cdnString);
    }

    /**
     * 获取其它路径与相关信息
     */
    private void onOtherParams() {

        JSONObject jsonObject = new JSONObject();
        
        // Both storage paths are included only when external storage reports MEDIA_MOUNTED.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        try {
            if(sdCardExist)
            {                            
                File sdDir = null;
                sdDir = Environment.getExternalStorageDirectory();//获取根目录
                if(sdDir!=null){
                    // Builds the app's external files path from the storage root and package name.
                    jsonObject.put("persistentDataPath", sdDir.toString()+"/Android/data/"+packetName+"/files");
                    jsonObject.put("sdcardPath", sdDir.toString());
                }
            }
            jsonObject.put("packetName", packetName);
            jsonObject.put("gameId", gameId);
            jsonObject.put("sdkId",sdkId);
            jsonObject.put("channel", channel);
            jsonObject.put("appVersion", appVersion);
            jsonObject.put("sdkServerUrl", serverListUrl);
            String extra = getDeviceInfo();
            jsonObject.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even if a put failed, carrying whatever keys were added before the exception.
        unitySendMessage("OnOtherParams",jsonObject.toString());
    }
    
    /*
     * 获取设备信息
     */
    private String getDeviceInfo() {
        // JSONObject.put removes a key whose value is null, so a null deviceId or mac leaves that
        // key out.
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId",deviceId);
            json.put("mac",mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 打开下载地址
     * @param tokobala_param
     */
    public void openDownloadUrl(String tokobala_param){
        // Does nothing without a context, invalid JSON is only printed, and JSON without
        // "downloadurl" is ignored.
        if(context!=null){
            try {
                JSONObject json = new JSONObject(tokobala_param);
                if(json.has("downloadurl")){
                    String downloadUrl = json.getString("downloadurl");
                    Uri uri = Uri.parse(downloadUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 注销成功，通知unity
     * 
     * @param takobala_param
     */
    public void logoutSuccess(String takobala_param) {
        unitySendMessage("OnLogout",takobala_param);
    }
    
    
    /**
     * 登录成功
     * 
     * @param takobala_param sdk返回的token
     * @param _openAccountId 平台账号Id
     */
    public void loginSuccess(String takobala_param,String _openAccountId){
        // Wraps the platform token as the sdkx_token parameter for the login request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sdkx_token",takobala_param);
        loginSccess(params, _openAccountId);
    }

    /**
     * 从SDk登录后，进行sdk接口登录，拿到access_token
     * @param params 携带参数，发送到登录服务器进行验证
     * @param _openAccountId 平台账号登录成功后的Id  
     */
    public void loginSccess(Map<String, String> params,String _openAccountId){
        // The caller's map is modified in place with the fields below.
        openAccountId = _openAccountId;
        /*
         * 设置Id到推送服务上
         */
        TPushBridge.getInstance().register(openAccountId);
        // Runs right after registering the account id with the push bridge, on every login.
        TPushBridge.getInstance().clearLocalNotifications();
        
        params.put("mt", "connect");
        params.put("gid", gameId+"");
        params.put("sdkid", sdkId+"");
        String extra = getDeviceInfo();
        params.put("extra", extra);
        /*
         * 传递PushToken到服务器
         */
        params.put("push_key", UPushBrdge.getInstance().getDeviceToken());
        if(channel!=null && !channel.equals("")){
            params.put("channel", channel);
        }
        
        Log.d("LorbeRixSdkBridge", "login url : "+loginUrl);
        // Returns at once; the listener runs when the login server responds.
        HttpUtils.postAsync(loginUrl,params,new HttpListener() {
            
            @Override
            public void onResponse(String result) {
                Log.d("LorbeRixSdkBridge", "login relust received");
                try {
                    JSONObject json = new JSONObject(result);
                    // Both access_token and uid must be present; Unity then gets OnLogin with
                    // sdkId under the "channel" key.
                    if(json.has("access_token") && json.has("uid")){
                        String access_token = json.getString("access_token");
                        String userid = json.getString("uid");
                        openAccountId = userid;
                        JSONObject loginJson = new JSONObject();
                        loginJson.put("channel",sdkId);
                        loginJson.put("access_token",access_token);
                        loginJson.put("userid", userid);
                        unitySendMessage("OnLogin",loginJson.toString());
                    }else if(json.has("errMsg")){
                        String errMsg = json.getString("errMsg");
                        showMakeText(errMsg);
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON is shown to the user as raw text.
                    e.printStackTrace();
                    showMakeText(result);
                }
            }
            
            @Override
            public void onCancelled() {
                // Failures are only logged; Unity gets no login message.
                Log.d("LorbeRixSdkBridge", "login http error!");
            }
        });
    }
    
    /**
     * 退出平台成功按钮操作
     * 
     * @param takobala_param  参数  
     */
    public void exitSuccess(String takobala_param){
        unitySendMessage("OnExit",takobala_param);
    }
    
    /**
     * 发送信息到unity3d客户端
     * @param funcname
     * @param takobala_param
     */
    public void unitySendMessage(String funcname,String takobala_param) {
        NativeBridge.unitySendMessage(funcname,takobala_param);
    }
    
    /**
     * 显示用户登录错误信息
     * @param text
     */
    private void showMakeText(String text){
        // No toast is shown before initSdk has stored a context.
        if(context!=null)Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
