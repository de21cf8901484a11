/*
 * Shows a login screen that collects an account, a password and an image captcha, posts them with
 * client and app details to a login service, and reports the outcome through CallbackCpUser.
 * onCreate inflates the layout, initView reads the intent extras and starts VerifyCodeTask to
 * fetch the captcha image, and initListener wires the clicks and the text watchers that keep the
 * login button enabled only while all three fields are non-empty. Pressing login shows a progress
 * dialog and runs login on a plain thread. Success stores the user through DbTool and delivers a
 * success bundle; status 621 or any exception reports an error instead. Both paths run on the UI
 * thread and finish the activity, and any dialog still showing is dismissed in onDestroy.
 */
package com.android.upay.view.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.upay.db.DbTool;
import com.android.upay.interfaceUpay.CallbackCpUser;
import com.android.upay.net.ConnectionNet;
import com.android.upay.util.Constants;
import com.android.upay.util.CusRes;
import com.android.upay.util.Logger;
import com.android.upay.util.UPayUtils;
import com.android.upay.util.UQUtils;
import com.android.upay.widget.UPayProgressDialog;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * 登录认证 Activity
 */
public class LoginAuthActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rl_back_to_game;
    private Button bt_login;
    private EditText et_acount, et_login_psw, et_verfication_code;
    private ImageView iv_verify_code_bitmap;
    private LinearLayout ll_forget_pass_word;
    /**
     * uPayProgressDialog covers the captcha download and showUpayDialog covers the login request;
     * each is dismissed by its own task and again in onDestroy if still showing.
     */
    private UPayProgressDialog uPayProgressDialog, showUpayDialog;
    /**
     * Both come from the intent extras in initView and are sent unchanged with every login
     * request.
     */
    private String clientId, clientSecret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is resolved at runtime by resource name through CusRes, so a layout with
        // this name must exist.
        int id = CusRes.getIns().getResLayoutId("u360_activity_login");

        setContentView(id);
        // initView must run before initListener, because the listeners are attached to views that
        // initView looks up.
        initView();
        initListener();
    }

    private void initListener() {
        rl_back_to_game.setOnClickListener(this);
        ll_forget_pass_word.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        // Same enable rule as watcherListener: for example, account "a", an empty password and
        // code "1234" leave the button disabled.
        et_acount.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                int size = s.length();
                int pswLength = et_login_psw.getText().length();
                int codeLength = et_verfication_code.getText().length();
                if (size > 0 && pswLength > 0 && codeLength > 0) {
                    bt_login.setEnabled(true);
                } else {
                    bt_login.setEnabled(false);
                }
            }
        });
        // The password and captcha fields share one watcher instance.
        et_login_psw.addTextChangedListener(watcherListener);
        et_verfication_code.addTextChangedListener(watcherListener);
        // initView may already have filled in the account before any watcher was attached, so no
        // watcher fired; this line makes the button start disabled either way.
        bt_login.setEnabled(false);
        // A callback saved for cached login becomes the active callback and is then cleared, so it
        // is promoted only once.
        if (null != CallbackCpUser.getCallbackForCacheLogin()) {
            CallbackCpUser.setCallback(CallbackCpUser.getCallbackForCacheLogin());
            CallbackCpUser.setCallbackForCacheLogin(null);
        }
    }

    TextWatcher watcherListener = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            int pswLength = et_login_psw.getText().length();
            int codeLength = et_verfication_code.getText().length();
            int acountSize = et_acount.getText().length();
            if (pswLength > 0 && codeLength > 0 && acountSize > 0) {
                bt_login.setEnabled(true);
            } else {
                bt_login.setEnabled(false);
            }
        }
    };

    private void initView() {
        // getExtras() must be non-null; clientId and clientSecret are expected, while the account
        // name is optional.
        clientId = getIntent().getExtras().getString("clientId");
        clientSecret = getIntent().getExtras().getString("clientSecret");
        String acountFromRegister = getIntent().getExtras().getString(Constants.HTTP_USER_NAME);
        int id = CusRes.getIns().getRestViewID("upay_sdk_back_to_game");
        rl_back_to_game = (RelativeLayout) findViewById(id);
        id = CusRes.getIns().getRestViewID("et_acount");
        et_acount = (EditText) findViewById(id);
        id = CusRes.getIns().getRestViewID("et_login_psw");
        et_login_psw = (EditText) findViewById(id);
        id = CusRes.getIns().getRestViewID("uq_btn_login");
        bt_login = (Button) findViewById(id);
        id = CusRes.getIns().getRestViewID("uq_ll_forget_pass_word");
        ll_forget_pass_word = (LinearLayout) findViewById(id);
        id = CusRes.getIns().getRestViewID("et_verfication_code");
        et_verfication_code = (EditText) findViewById(id);
        iv_verify_code_bitmap = (ImageView) findViewById(CusRes.getIns().getRestViewID("iv_verify_code_bitmap"));
        // The captcha is requested as soon as the views are found; the task also stores the
        // response cookies in the "Cookie" preferences.
        new VerifyCodeTask().execute(Constants.URL_BASE_UPAY + Constants.getVerifycationCodeUrl);
        id = CusRes.getIns().getRestViewID("txt_forget_psw");
        TextView txt = (TextView) findViewById(id);
        txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Prefills the account when the starting intent supplied one.
        if (!TextUtils.isEmpty(acountFromRegister)) {
            et_acount.setText(acountFromRegister);
        }
        UQUtils.setPageTitle("uq_txt_login_title", this);
    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity against the stored fields.
        if (v == rl_back_to_game) {
            onBackPressed();
        } else if (v == ll_forget_pass_word) {
            // Keys and values are parallel arrays, so the page URL, the flag "pw" and the title
            // resource name become the extras url, flag and EXTRAINFOR that RecoverPwActivity
            // reads.
            UQUtils.openActivity(this, RecoverPwActivity.class, new String[]{
                    "url", "flag", "EXTRAINFOR"
            }, new String[]{
                    Constants.URL_HTML_URL_PW, "pw", "uq_txt_recover_pw_title"
            }, null);
        } else if (v == bt_login) {
            // The dialog is shown here, before the thread starts, and the login thread dismisses
            // it once the server answers.
            showUpayDialog = UPayUtils.showUpayDialog(new UPayProgressDialog(this));
            // Inputs are trimmed before sending, but the enable rule counts untrimmed length, so
            // fields holding only spaces enable the button and send empty strings.
            String username = et_acount.getEditableText().toString().trim();
            String password = et_login_psw.getEditableText().toString().trim();
            String captcha = et_verfication_code.getEditableText().toString().trim();
            login(username, password, captcha);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After closing, the callback receives error code 100 with "user cancel".
        CallbackCpUser.callBackError(100, "user cancel");
        // 返回游戏
    }

    /**
     * 登录
     *
     * @param username
     * @param password
     * @param captcha
     */
    private void login(final String username, final String password, final String captcha) {
        new Thread() {
            public void run() {
                try {
                    HashMap<String, String> map = new HashMap<String, String>(3);
                    map.put(Constants.HTTP_USER_NAME, username);
                    map.put(Constants.PASS_WORD, password);
                    map.put(Constants.HTTP_CAPTCHA, captcha);

                    map.put("clientId", clientId);
                    map.put("clientSecret", clientSecret);

                    // Array order is channelId, appId, cpId, the same order RecoverPwActivity
                    // relies on.
                    String infor[] = UQUtils.getAppInfor(getApplicationContext());
                    map.put("channelId", infor[0]);
                    map.put("appId", infor[1]);
                    map.put("cpId", infor[2]);
                    map.put(Constants.HTTP_REGION, UQUtils.getCountryName(getApplicationContext()));

                    Logger.d("LoginAuthAcitvity username" + username + "-----");
                    // A null result is treated as a network time-out and shown as a toast.
                    JSONObject resultJson = ConnectionNet.connectService(Constants.URL_LOGIN_IDENTI_CODE_URL, map, getApplicationContext());
                    Logger.d("LoginAuthAcitvity username" + username + "-----"
                            + (null == resultJson ? "null" : resultJson.optInt(Constants.STATUSCODE)));

                    if (null != showUpayDialog) {
                        showUpayDialog.dismiss();
                    }
                    if (null == resultJson) {
                        String msg = CusRes.getIns().getResString(
                                "upay_sdk_note_net_time_out");

                        UQUtils.showToast(getApplicationContext(), msg);
                    } else {
                        int statusCode = resultJson.optInt(Constants.STATUSCODE);
                        // On success, statusInfor is itself a JSON string holding accessToken,
                        // userId and user.
                        String statusInfor = resultJson.optString(Constants.STATURSINFOR);
                        if (statusCode == 200) {
                            // If statusInfor is not valid JSON, the JSONException lands in the
                            // catch block and ends in dealResult.
                            JSONObject tempJson = new JSONObject(statusInfor);
                            String token = tempJson.optString("accessToken");
                            String userId = tempJson.optString("userId");
                            // 保存用户信息
                            String userInfor = tempJson.optString("user");
                            Logger.d("login userInfor123:" + userInfor);
                            DbTool.insterUserData(LoginAuthActivity.this, userInfor, token);
                            Bundle bundle = UQUtils.getSuccessBundle(token, userId, "", 0);
                            callback(bundle);
                        } else if (statusCode == 621) {
                            // Status 621 takes the same error path as an exception, reporting code
                            // 200 and closing the screen.
                            dealResult();
                        } else {
                            // Any other status shows the server text and keeps the screen open so
                            // the user can retry.
                            UQUtils.showToast(getApplicationContext(), statusInfor);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != showUpayDialog) {
                        showUpayDialog.dismiss();
                    }
                    dealResult();
                }
            }

            ;
        }.start();
    }

    /**
     * Delivers the success bundle on the UI thread and then closes the activity.
     */
    public void callback(final Bundle b) {
        runOnUiThread(new Runnable() {
            public void run() {
                CallbackCpUser.callBackSuccess(b);
                finish();
            }
        });
    }

    /**
     * Reports error code 200 with a fixed message on the UI thread and then closes the activity.
     */
    private void dealResult() {
        runOnUiThread(new Runnable() {
            public void run() {
                CallbackCpUser.callBackError(200, "Invalid clientId or clientSecret");
                finish();
            }
        });
    }

    /**
     * verify
     */
    class VerifyCodeTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            uPayProgressDialog = new UPayProgressDialog(LoginAuthActivity.this);
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            uPayProgressDialog.setCancelable(false);
            uPayProgressDialog.setCanceledOnTouchOutside(false);
            uPayProgressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            InputStream inputStream;
            try {
                HttpClient httpClient = UQUtils.getNewHttpClient(getApplicationContext());
                HttpPost post = new HttpPost(params[0]);
                UQUtils.AddCookies(post, getApplicationContext());
                HttpResponse resp = httpClient.execute(post);
                UQUtils.SaveCookies(resp, getApplicationContext(), getSharedPreferences("Cookie", Activity.MODE_PRIVATE));
                inputStream = resp.getEntity().getContent();
                // decodeStream returns null when the body is not a decodable image.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The dialog is dismissed in every case, but the image view is updated only when a
            // bitmap arrived.
            uPayProgressDialog.dismiss();
            if (result != null) {
                iv_verify_code_bitmap.setImageBitmap(result);
                iv_verify_code_bitmap.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only dialogs that exist and are still showing are dismissed, so a dialog is not left
        // attached to a destroyed activity.
        if (null != uPayProgressDialog && uPayProgressDialog.isShowing()) {
            uPayProgressDialog.dismiss();
        }
        if (null != showUpayDialog && showUpayDialog.isShowing()) {
            showUpayDialog.dismiss();
        }
    }
}
