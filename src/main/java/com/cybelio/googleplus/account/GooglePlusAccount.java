/*
 * Drives a Google sign-in, sign-out or access revoke through one shared GoogleApiClient held in a
 * lazily created singleton. The host activity first calls initParmeter to set the credentials and
 * action type, then forwards its lifecycle: onCreate builds the client, onStart connects it,
 * onActivityResult reconnects after a resolution, and onStop disconnects. On connection,
 * cancelConnected routes logout and RevokeAccess to their handlers. For login, the current person
 * and account name feed TaskToken, which fetches an OAuth token off the main thread, exchanges it
 * through ThirdLoginToolsUtil and reports success or error via CallbackCpUser. The finishing paths
 * dismiss the progress dialog and finish the stored activity through closeActivity.
 */
package com.cybelio.googleplus.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.upay.db.DbTool;
import com.android.upay.db.UserData;
import com.android.upay.interfaceUpay.CallbackCpUser;
import com.android.upay.util.CacheZone;
import com.android.upay.util.CusRes;
import com.android.upay.util.Logger;
import com.android.upay.util.ThirdLoginToolsUtil;
import com.android.upay.util.UPayUtils;
import com.android.upay.util.UQUtils;
import com.android.upay.widget.UPayProgressDialog;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * 登录谷歌+
 *
 */
public class GooglePlusAccount implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built once by onCreate and reused afterwards; the methods that use it after onCreate
     * dereference it without a null check, so onCreate must run before connecting, revoking,
     * logging out or handling activity results.
     */
    private GoogleApiClient mPlusClient;
    /**
     * Set only in onConnectionFailed; while it is non-null, loginByGoogle launches its resolution
     * instead of connecting again.
     */
    private ConnectionResult mConnectionResult;

    /**
     * Compared case-insensitively against login, logout and RevokeAccess to choose what
     * onConnected and the failure callbacks do; any other value makes onConnected take the login
     * path, because cancelConnected returns false for it.
     */
    private String actionType = "login";// 设置谷歌的请求类型
    /**
     * Request code given to startResolutionForResult; onActivityResult reconnects on RESULT_OK for
     * it and reports a user cancel on RESULT_CANCELED.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    /**
     * Shared instance created on the first getInstance call; because callers share this one
     * object, its fields carry over between login, logout and revoke runs.
     */
    public static GooglePlusAccount account;

    private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;
    /**
     * Request code for the Play services error dialog; a RESULT_OK for it also triggers a
     * reconnect in onActivityResult.
     */
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
    /**
     * Finished and then nulled by closeActivity; TaskToken and the revoke callback read it, so
     * initParmeter or login must set it before connecting.
     */
    private Activity loginActivity;
    /**
     * At most one progress dialog is tracked at a time; cancelPorDialog nulls the reference after
     * dismissing it.
     */
    private ProgressDialog proDialog;
    /**
     * Language of the signed-in person, captured in onConnected and attached as AccountRegion to
     * the success bundle.
     */
    private String region;
    private String extra;

    /**
     * clientId and clientSecret are passed with the token to
     * ThirdLoginToolsUtil.associateThirdUser.
     */
    private String clientId;
    private String clientSecret;

    private int reconnectCount = 0;// 取消授权时谷歌失败重连的次数,超过3次算失败

    public static GooglePlusAccount getInstance() {
        if (account == null)
            account = new GooglePlusAccount();
        return account;
    }

    /**
     * 初始化参数
     *
     * @param activity       当前Activity
     * @param actionType     登录的类型 login 普通登录 logout 登出 RevokeAccess 解绑
     */
    public void initParmeter(String clientId, String clientSecret, Activity activity, String actionType) {
        // Must be called before login, because the actionType stored here decides whether
        // onConnected signs in, signs out or revokes.
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.loginActivity = activity;
        this.actionType = actionType;
    }


    /**
     * 普通登录
     *
     * @param activity 当前Activity
     */
    public void login(Activity activity) {
        loginActivity = activity;

        // onCreate shows the dialog again unless actionType is logout; showProDialog dismisses the
        // earlier dialog first, so only one stays tracked. Connecting itself is left to onStart.
        showProDialog(activity);
        onCreate(activity);
    }

    /**
     * 取消 progress dialog
     */
    public void cancelPorDialog() {
        // Does nothing when no dialog is tracked or when it is already hidden; a hidden but
        // non-null dialog keeps its reference.
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
            proDialog = null;
        }
    }

    public void showProDialog(Activity activity) {
        cancelPorDialog();// one at a time: a replaced one could never be dismissed
        // The dialog returned here is the one cancelPorDialog later dismisses.
        proDialog = UPayUtils.showUpayDialog(new UPayProgressDialog(activity));
    }

    /**
     * 谷歌登录
     *
     * @param activity
     */
    public void loginByGoogle(Activity activity) {
        // When Play services are not available, showDialog checks the status again and shows a
        // recovery or error dialog instead of signing in.
        int statuCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (statuCode != ConnectionResult.SUCCESS) {
            showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES, activity);
        } else {
            // 有待处理的连接结果时，让用户选择要登录的账号
            try {
                Logger.d("loginByGoogle: " + mConnectionResult + "--->lib7327000");

                // A stored failure from onConnectionFailed is resolved in the activity, and the
                // answer arrives in onActivityResult under REQUEST_CODE_SIGN_IN. Without a stored
                // failure the client connects again, and the caller immediately gets error 102
                // with the timeout text while that connect is still in progress.
                if (mConnectionResult != null) {
                    mConnectionResult.startResolutionForResult(activity, REQUEST_CODE_SIGN_IN);
                } else {
                    mPlusClient.connect();

                    String errorInfor = CusRes.getIns().getResString("upay_sdk_txt_timeout");
                    CallbackCpUser.callBackError(102, errorInfor);
                }
            } catch (IntentSender.SendIntentException e) {
                // 无法启动登录处理，按登录失败处理
                mPlusClient.connect();
                // A resolution that cannot be launched ends the flow with error 301 and closes the
                // activity.
                CallbackCpUser.callBackError(301, "login fail");
                closeActivity();
            }
        }
    }

    public void onCreate(Activity activity) {
        // Logout runs without a spinner, while login and revoke show one.
        if (!"logout".equalsIgnoreCase(actionType))
            showProDialog(activity);

        // The client is built only once; later calls keep the existing client even when a
        // different activity is passed.
        if (mPlusClient == null) {
            String[] actions = {"https://schemas.google.com/AddActivity",
                    "https://schemas.google.com/BuyActivity"};

            // This object registers as both connection listener and failure listener, so
            // onConnected, onConnectionSuspended and onConnectionFailed receive this client's
            // events.
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);
            // Requests the Plus API with the add and buy activity types plus the Plus login scope;
            // getToken later asks for a token for that same login scope.
            builder.addApi(Plus.API, Plus.PlusOptions.builder().addActivityTypes(actions).build())
                    .addScope(Plus.SCOPE_PLUS_LOGIN);

            mPlusClient = builder.build();
        }
    }

    public void onStart(Activity activity) {
        // Connects only when a client exists and is not already connected; the outcome arrives in
        // onConnected or onConnectionFailed.
        if (mPlusClient != null && !mPlusClient.isConnected()) {
            mPlusClient.connect();// 谷歌重连接
        }

        // Revoke shows its spinner here even though onCreate already showed one; showProDialog
        // replaces the earlier dialog.
        if ("RevokeAccess".equalsIgnoreCase(actionType)) {
            showProDialog(activity);
        }
    }

    public void onStop(Activity activity) {
        if (mPlusClient != null) {
            Logger.d("onStop 关闭google 的连接");

            // Disconnects on stop; the next onStart connects again.
            mPlusClient.disconnect();
        }
    }

    /**
     * 取消授权
     */
    public void onAccessRevoked() {
        // Does nothing unless the client is connected; it is reached from onConnected through
        // cancelConnected, after a connect has succeeded.
        Logger.d("取消授权中..." + mPlusClient.isConnected());
        if (mPlusClient.isConnected()) {
            // The default account is cleared before access is revoked, so a later connection has
            // no remembered account.
            mPlusClient.clearDefaultAccountAndReconnect();

            Plus.AccountApi.revokeAccessAndDisconnect(mPlusClient)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            cancelPorDialog();
                            Logger.d("取消授权成功:--->" + status.isSuccess());
                            String msg;
                            // On success, the stored user row whose username equals
                            // CacheZone.userName is deleted. In either case a note is shown, the
                            // client reconnects and the activity closes.
                            if (status.isSuccess()) {
                                String where = UserData.COL_USERNAME + "=?";
                                String[] args = {CacheZone.userName};
                                DbTool.deleteUserRecoder(loginActivity, where, args);
                                msg = CusRes.getInstance(loginActivity).getResString("uq_txt_google_revoke_success");
                            } else
                                msg = CusRes.getInstance(loginActivity).getResString("uq_txt_google_revoke_faile");

                            UQUtils.showNote(loginActivity.getApplicationContext(), msg);
                            mPlusClient.reconnect();

                            closeActivity();
                        }
                    });
        }
    }

    /**
     * 用户登出谷歌帐号，这里不是取消授权
     * 已连接时断开后重新连接
     */
    public void logoutGoogle() {
        // The client is cycled only when it is connected; the activity closes in every case.
        if (mPlusClient.isConnected()) {
            mPlusClient.disconnect();
            mPlusClient.connect();
        }

        closeActivity();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        Logger.d("onActivityResult: requestCode: " + requestCode + "  resultCode: " + resultCode);

        // After a successful sign-in resolution or Play services install, reconnects unless a
        // connection is already up or in progress; onConnected or onConnectionFailed then continue
        // the flow.
        if ((requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES)
                && resultCode == Activity.RESULT_OK && !mPlusClient.isConnected()
                && !mPlusClient.isConnecting()) {
            mPlusClient.reconnect();
        }

        // Only a cancelled sign-in resolution reports error 100 here; for the Play services
        // dialog, closing comes from that dialog's dismiss listener in showDialog.
        if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == Activity.RESULT_CANCELED) {
            CallbackCpUser.callBackError(100, "user cancel");
            closeActivity();
        }
    }

    /**
     * Shared final step: dismisses the spinner and finishes the activity once; nulling
     * loginActivity makes later calls finish nothing.
     */
    public void closeActivity() {
        cancelPorDialog();
        Logger.d("关闭activity01");
        if (loginActivity != null && !loginActivity.isFinishing()) {
            Logger.d("关闭activity02");
            loginActivity.finish();
            loginActivity = null;
        }
    }

    public void showDialog(final int id, Activity activity) {
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Checks availability again: success falls through to loginByGoogle; a user-recoverable
        // status shows the Play services dialog, whose dismissal closes the activity; any other
        // status shows a non-cancelable alert whose button reports error 100 and closes.
        if (statusCode == ConnectionResult.SUCCESS) {
            loginByGoogle(activity);
        } else if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, activity, REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    closeActivity();
                }
            });
            dialog.show();
        } else {
            String msg = CusRes.getInstance(activity).getResString("uq_txt_google_error");
            String confirm = CusRes.getInstance(activity).getResString("upay_sdk_txt_confirm");
            AlertDialog.Builder alert = new AlertDialog.Builder(activity)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface,
                                        int which) {
                                    CallbackCpUser.callBackError(100, "");
                                    closeActivity();
                                }
                            });

            alert.create().show();
        }
    }

    /**
     * 登出或取消授权时执行对应操作
     *
     * @return 是否已按登出或取消授权处理
     */
    public boolean cancelConnected() {
        // Returns true for logout and RevokeAccess after starting that action, so onConnected
        // stops before the login path; any other actionType returns false.
        boolean cancel = true;

        if ("logout".equalsIgnoreCase(actionType)) {// 登出
            logoutGoogle();
        } else if ("RevokeAccess".equalsIgnoreCase(actionType)) {// 取消授权
            onAccessRevoked();
        } else {
            cancel = false;
        }

        return cancel;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connResult) {
        Logger.d("onConnectionFailed: 连接失败");

        // Stored before branching so that loginByGoogle can resolve it.
        mConnectionResult = connResult;

        // For login, the failure goes straight to loginByGoogle, which launches the resolution
        // when Play services are available.
        if ("login".equalsIgnoreCase(actionType)) {
            loginByGoogle(loginActivity);
        }
        // Reconnects while reconnectCount is 0 to 3, so RevokeAccess gets four retries. The fifth
        // failure resets the count, shows the failure note and closes the activity.
        if ("RevokeAccess".equalsIgnoreCase(actionType) && reconnectCount <= 3) {// 谷歌连接失败，重连

            mPlusClient.connect();
            reconnectCount ++;
        } else if ("RevokeAccess".equalsIgnoreCase(actionType)) {// 谷歌连接失败
            reconnectCount = 0;// 重置连接次数

            String msg = CusRes.getInstance(loginActivity).getResString("uq_txt_google_revoke_faile");
            UQUtils.showNote(loginActivity, msg);
            closeActivity();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.d("onConnected: google 已连接--->lib7327000");

        // logout and RevokeAccess are finished inside cancelConnected; only other action types go
        // on to read the profile.
        if (cancelConnected())
            return;

        // Profile and account name come from the now-connected client; a null person ends the
        // login with error 301.
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(mPlusClient);
        String name = Plus.AccountApi.getAccountName(mPlusClient);
        if (currentPerson != null) {
			 System.out.println("谷歌账号的信息:"+new  Gson ().toJson(currentPerson));
            region = currentPerson.getLanguage();
			System.out.println("谷歌账号的信息  region:"+region);
            Logger.d("Display Name: " + currentPerson.getDisplayName() + " "
                    + currentPerson.getId()+" accountName: "+name);

            // The token exchange starts only when a CP callback is registered and an activity is
            // still held; otherwise nothing further is reported from here.
            if (CallbackCpUser.getCallback() != null && loginActivity != null){
                // Passes the account name and then the person id, which doInBackground reads as
                // params[0] and params[1].
                new TaskToken().execute(name,currentPerson.getId());
            }
        } else{
            CallbackCpUser.callBackError(301, "login fail");
            closeActivity();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A reconnect is requested, yet the flow still ends: login reports error 301, revoke shows
        // its failure note, and the activity closes in either case.
        mPlusClient.connect();
        Logger.d("onDisconnected: 断开连接");
        if ("login".equals(actionType))
            CallbackCpUser.callBackError(301, "login fail");
        else if ("RevokeAccess".equalsIgnoreCase(actionType)) {
            String msg = CusRes.getInstance(loginActivity).getResString("uq_txt_google_revoke_faile");
            UQUtils.showNote(loginActivity, msg);
        }

        closeActivity();
    }

    /**
     * Runs the token fetch and account association off the main thread, then reports on the main
     * thread in onPostExecute. As an inner class it reads the outer loginActivity, clientId,
     * clientSecret and region.
     */
    class TaskToken extends AsyncTask<String, Void, Bundle> {

        @Override
        protected Bundle doInBackground(String... params) {
            String token = "";
            String username = "";
            String scope = "https://www.googleapis.com/auth/plus.login";
            String userId="";
            // Empty strings stand in for the name and id when no params array is given.
            if (params != null) {
                username = params[0];
                userId = params[1];
            }

            // getToken returns an empty string when the token request throws, and that empty token
            // is still passed to associateThirdUser.
            token = getToken(loginActivity, username, scope);
            String[] results = ThirdLoginToolsUtil.associateThirdUser(token, userId,"Google",
                    loginActivity, clientId, clientSecret, username);

            Bundle bun = null;
            // A non-empty result array is read at indexes 0 and 1 for the success bundle; a null
            // or empty array leaves the bundle null, which onPostExecute reports as a server
            // error.
            if (results != null && results.length != 0) {
                bun = UQUtils.getSuccessBundle(results[0], results[1], userId, 2);
            }

            return bun;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);

            cancelPorDialog();

            if (result != null) {
                // Attaches the person's language so the caller receives it together with the login
                // result.
                result.putString("AccountRegion", region);
                CallbackCpUser.callBackSuccess(result);
            } else {
                String error = CusRes.getIns().getResString("uq_txt_server_error_tip");
                CallbackCpUser.callBackError(102, error);
                Logger.d("google login: " + error);
            }

            // Closes on both the success path and the error path, which also dismisses any spinner
            // left over.
            closeActivity();
        }

        /**
         * 获取google三方用户的认证信息
         *
         * @param context
         * @param name     用户账号名
         * @param scope    认证类型
         * @return
         */
        public String getToken(Context context, String name, String scope) {
            // Stays empty if any of the three auth exceptions is thrown, so callers get an empty
            // string instead of an exception.
            String accessToken = "";

            try {
                Bundle appActivities = new Bundle();
                // request_visible_actions carries the activity types as one space-separated
                // string.
                appActivities
                        .putString(
                                "request_visible_actions",
                                "http://schemas.google.com/AddActivity http://schemas.google.com/BuyActivity");

                // The scope is prefixed with oauth2:, the form GoogleAuthUtil.getToken takes for
                // an OAuth2 access token.
                accessToken = GoogleAuthUtil.getToken(context, name, "oauth2:"
                        + scope, appActivities);
            } catch (UserRecoverableAuthException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GoogleAuthException e) {
                e.printStackTrace();
            }

            return accessToken;
        }
    };
}
