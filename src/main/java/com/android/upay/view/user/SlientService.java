/*
 * Signs a user in silently in two ways: autoLogin re-authenticates a cached access token, and
 * quickRegister signs up with a device identifier. Each posts clientId, clientSecret, extra and
 * app info through ConnectionNet on a background AsyncTask. Both tasks tag the reply with a
 * userType (0 for auto login, 1 for quick register) and hand it to dealLogin on the UI thread.
 * dealLogin stores the returned user through DbTool and reports success or an error code through
 * CallbackCpUser. Each entry point sets the context field before starting its task, because
 * dealLogin reads that field when the result arrives.
 */
package com.android.upay.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.upay.db.DbTool;
import com.android.upay.interfaceUpay.CallbackCpUser;
import com.android.upay.net.ConnectionNet;
import com.android.upay.util.Constants;
import com.android.upay.util.Logger;
import com.android.upay.util.UQUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SlientService {

    /**
     * Credentials and extra are fixed at construction and read by the inner tasks; the no-argument
     * constructor leaves all three null.
     */
    private String clientId;
    private String clientSecret;
    private String extra;
    /**
     * Set by autoLogin or quickRegister before their task starts; dealLogin passes it to DbTool,
     * so a login result must not be handled before one of them has run.
     */
    private Context context;

    public SlientService() {
    }

    public SlientService(String clientId, String clientSecret, String extra) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.extra = extra;
    }

    public void autoLogin(Context context, String token) {
        this.context = context;
        Logger.d("缓存登陆");
        Logger.d("TaskAutoLogin extra:" + this.extra);
        UQUtils.getDeviceInfor("deviceId", context, "");
        // Arguments go in the order token, context, extra, which is the order
        // TaskAutoLogin.doInBackground casts them back out; the task's result then reaches
        // dealLogin.
        new TaskAutoLogin().execute(token, context, extra);
    }

    public void quickRegister(Context context) {
        Logger.d("快速开始");
        this.context = context;
        // A stored device id is reused; only when none is stored is one built by getDeviceId and
        // saved, so a random UUID fallback stays the same across later quick registrations.
        String deviceId = UQUtils.getDeviceInfor("deviceId", context, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceId(context);
            UQUtils.setDeviceInfor(new String[]{"deviceId"}, new String[]{deviceId}, context);
        }

        new TaskQuickRegister().execute(deviceId, context);
    }

    public void bindEmail(Context context, String accessToken, String email) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Reports success with the user type fixed at 2 and fbUserId placed in the bundle; the other
     * overload passes an empty fbUserId and the caller's type.
     */
    public void callback(String access_token, String userId, String fbUserId) {
        Bundle bundle = UQUtils.getSuccessBundle(access_token, userId, fbUserId, 2);
        CallbackCpUser.callBackSuccess(bundle);
    }

    public void callback(String access_token, String userId, int userType) {
        Bundle bundle = UQUtils.getSuccessBundle(access_token, userId, "", userType);
        CallbackCpUser.callBackSuccess(bundle);
    }

    /**
     * 处理登陆结果
     */
    public void dealLogin(JSONObject result) {
        Logger.d("dealLogin result : " + new Gson().toJson(result));
        // A null result is what ConnectionNet hands back when no reply was parsed, and it is
        // reported as error 103.
        if (result == null) {
            CallbackCpUser.callBackError(103, "the network timeout");
        } else {
            // optInt yields 0 when a key is absent, so a reply without a status code falls through
            // to dealErrorCode with code 0; userType is the marker the tasks add to the reply.
            int code = result.optInt(Constants.STATUSCODE);
            int userType = result.optInt("userType");
            String infor = result.optString(Constants.STATURSINFOR);
            if (code == 200) {
                try {
                    // On 200 the info string is itself JSON holding accessToken, userId and a
                    // nested user JSON string, each parsed in turn; any malformed layer throws
                    // JSONException and is reported as error 101.
                    JSONObject tempJson = new JSONObject(infor);
                    String token = tempJson.optString("accessToken");
                    String userId = tempJson.optString("userId");
                    String userInfor = tempJson.optString("user");
                    Logger.d("dealLogin userInfor123:" + userInfor);
                    JSONObject userJson = new JSONObject(userInfor);
                    String email = userJson.optString(Constants.EMAIL);
                    String mobile = userJson.optString(Constants.HTTP_MOBILE);
                    String source = userJson.optString(Constants.HTTP_SOURCE);
                    // Only source "THRID" is stored through insterThirdUser; every other source,
                    // the device-id case included, goes through insterUserData with the raw user
                    // JSON and the token.
                    if ("DEVICEID".equals(source) && TextUtils.isEmpty(email) && "0".equals(mobile)) {
                        DbTool.insterUserData(this.context, userInfor, token);
                    } else if ("THRID".equals(source)) {
                        DbTool.insterThirdUser(this.context, userInfor, token);
                    } else {
                        DbTool.insterUserData(this.context, userInfor, token);
                    }
                    // Success is reported only after the user has been written to the database.
                    callback(token, userId, userType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackCpUser.callBackError(101, "system error");
                }
            } else {
                dealErrorCode(code, infor);
            }
        }
    }

    /**
     * Returns a random UUID only when both MAC and IMEI are null. Otherwise it concatenates them,
     * and StringBuffer appends a null part as the text "null", so MAC "aa:bb" with no IMEI gives
     * "aa:bbnull".
     */
    public String getDeviceId(Context context) {
        String mac = getMac(context);
        String imei = getImei(context);
        String deviceId;
        if (mac == null && imei == null) {
            UUID uuid = UUID.randomUUID();
            deviceId = uuid.toString();
        } else {
            StringBuffer deviceBuf = new StringBuffer();
            deviceBuf.append(mac).append(imei);
            deviceId = deviceBuf.toString();
        }
        return deviceId;
    }

    /**
     * Every code is forwarded unchanged with the server text, except 621, which is reported as
     * code 200 with a fixed credentials message.
     */
    public void dealErrorCode(int code, String infor) {
        switch (code) {
            case 453:
                CallbackCpUser.callBackError(453, infor);
                break;
            case 621:
                CallbackCpUser.callBackError(200, "Invalid clientId or clientSecret");
                break;
            case 625:
                CallbackCpUser.callBackError(625, infor);
                break;
            case 624:
                CallbackCpUser.callBackError(624, infor);
                break;
            case 457:
                CallbackCpUser.callBackError(457, infor);
                break;
            default:
                CallbackCpUser.callBackError(code, infor);
                break;
        }
    }

    /**
     * Reads the subscriber id from TelephonyManager and returns it, or null when the device
     * reports none.
     */
    public String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        if (imsi == null) {
            imsi = null;
        }
        return imsi;
    }

    /**
     * Returns the TelephonyManager device id, or null; on Android this call needs the phone-state
     * permission and throws SecurityException without it.
     */
    public String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (imei == null) {
            imei = null;
        } else {
            imei = tm.getDeviceId();
        }
        return imei;
    }

    /**
     * Runs a shell cat of the wlan0 address file and returns its first line, trimmed; the result
     * is null if the process prints nothing or an IOException occurs.
     */
    public String getMac(Context context) {
        String line = "";
        String macSerial = null;
        Process process = null;
        LineNumberReader input = null;
        try {
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(reader);
            // The loop ends at the first non-null line or at end of stream, whichever comes first.
            for (; null != line; ) {
                line = input.readLine();
                if (line != null) {
                    macSerial = line.trim();
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The reader is closed and the process destroyed whether or not reading succeeded, so
            // no child process is left running.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return macSerial;
    }

    /**
     * Async,AutoLogin
     */
    class TaskAutoLogin extends AsyncTask<Object, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Object... params) {
            JSONObject jsonObject = null;
            HashMap<String, String> paramHashMap = null;
            String token = "";
            Context context = null;
            String serverUrl = Constants.URL_U360_AUTO_LOGIN;
            String extra = "";
            // params must be token, context, extra as passed by autoLogin; with null params the
            // context stays null and is handed on to the helpers below.
            if (params != null) {
                token = (String) params[0];
                context = (Context) params[1];
                extra = (String) params[2];
            }


            UQUtils.getDeviceInfor("deviceId", context, "");
            paramHashMap = new HashMap<String, String>(3);
            paramHashMap.put("accessToken", token);
            paramHashMap.put("clientId", clientId);
            paramHashMap.put("clientSecret", clientSecret);
            paramHashMap.put(Constants.HTTP_EXTRA, extra);

            // getAppInfor's array is read by position: 0 is channelId, 1 is appId, 2 is cpId.
            String[] appinfors = UQUtils.getAppInfor(context);
            paramHashMap.put("channelId", appinfors[0]);
            paramHashMap.put("appId", appinfors[1]);
            paramHashMap.put("cpId", appinfors[2]);
            // Runs off the UI thread; the reply, possibly null, is returned unchanged apart from
            // the userType mark.
            jsonObject = ConnectionNet.connectService(serverUrl, paramHashMap, context);
            if (jsonObject != null) {
                try {
                    // userType 0 marks an auto-login reply so that dealLogin passes 0 on to the
                    // success callback.
                    jsonObject.put("userType", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            Logger.d("TaskAutoLogin result " + new Gson().toJson(result));
            // onPostExecute runs on the UI thread, so dealLogin, the DbTool writes and the CP
            // callbacks all run there.
            dealLogin(result);
        }
    }

    /**
     * Quick Register Task
     */
    class TaskQuickRegister extends AsyncTask<Object, Void, JSONObject> {

        public TaskQuickRegister() {
        }

        @Override
        protected JSONObject doInBackground(Object... params) {
            JSONObject jsonObject = null;
            String serverUrl = Constants.URL_U360_QUICK_REGISTER;
            HashMap<String, String> paramHashMap = null;
            String deviceId = "";
            Context context = null;
            if (params != null) {
                // params must be deviceId then context, as passed by quickRegister.
                deviceId = (String) params[0];
                context = (Context) params[1];
            }

            paramHashMap = new HashMap<String, String>(3);
            paramHashMap.put("deviceId", deviceId);
            paramHashMap.put("clientId", clientId);
            paramHashMap.put("clientSecret", clientSecret);
            // Unlike the auto-login task, extra is read from the outer field rather than passed
            // in, and the device's country name is added as region.
            paramHashMap.put(Constants.HTTP_EXTRA, extra);
            paramHashMap.put(Constants.HTTP_REGION, UQUtils.getCountryName(context));
            String[] appinfors = UQUtils.getAppInfor(context);
            paramHashMap.put("channelId", appinfors[0]);
            paramHashMap.put("appId", appinfors[1]);
            paramHashMap.put("cpId", appinfors[2]);

            jsonObject = ConnectionNet.connectService(serverUrl, paramHashMap, context);
            if (jsonObject != null) {
                try {
                    // userType 1 marks a quick-registration reply for dealLogin.
                    jsonObject.put("userType", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            dealLogin(result);
        }
    }

}
