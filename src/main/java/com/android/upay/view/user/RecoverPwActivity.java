/*
 * Hosts a web page in a WebView placed under a title bar built in code, and POSTs the stored
 * account and app parameters to the page given by the "url" extra. The WebViewClient intercepts
 * every navigation: URLs containing method= markers trigger native actions (log out and reopen
 * login, revoke third-party access, close, save updated account data, open an email link), and any
 * other URL is loaded in the same WebView. The "flag" extra limits the exitAccount action to the
 * value "persion_center". A JavaScript bridge named "callback" lets the page call callBackMsg,
 * which then runs the page's wave() function on the UI thread.
 */
package com.android.upay.view.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.upay.interfaceUpay.CallbackCpUser;
import com.android.upay.interfaceUpay.UserPlugin;
import com.android.upay.util.AutoLanguage;
import com.android.upay.util.Constants;
import com.android.upay.util.CusRes;
import com.android.upay.util.Logger;
import com.android.upay.util.ThirdLoginTools;
import com.android.upay.util.UQUtils;

import org.apache.http.util.EncodingUtils;

public class RecoverPwActivity extends Activity implements View.OnClickListener {
    private WebView webView;
    private LayoutInflater inflater;
    /**
     * Target page, taken from the "url" extra in init.
     */
    private String url = "";
    /**
     * Taken from the "flag" extra; it decides whether exitAccount URLs log the user out.
     */
    private String urlSource = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        url = getIntent().getExtras().getString("url");
        urlSource = getIntent().getExtras().getString("flag");
        Logger.d("请求url: " + url + " 请求来源: " + urlSource);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        inflater = getLayoutInflater();
        int titleLayoutId = CusRes.getInstance(RecoverPwActivity.this).getResLayoutId("upay_sdk_navigation");
        RelativeLayout layoutTitle = (RelativeLayout) inflater.inflate(titleLayoutId, null, false);
        // The back button inside the inflated title bar uses this activity as its click listener.
        RelativeLayout btn = (RelativeLayout) CusRes.getIns().getResView(layoutTitle, "upay_sdk_back_to_game");
        btn.setOnClickListener(this);

        // The header is 42dp tall; at 480 dpi, dpToPx gives 42 * 480 / 160 = 126 px.
        LinearLayout.LayoutParams params_head = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dpToPx(42));
        LinearLayout.LayoutParams params_content = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        webView = new WebView(this);

        layout.addView(layoutTitle, params_head);
        layout.addView(webView, params_content);
        setContentView(layout);
        String title = getIntent().getExtras().getString("EXTRAINFOR");
        UQUtils.setPageTitle(title, this);

        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 允许
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // On API 19 and above, image loading is turned off here and switched back on in
        // onPageFinished, so text renders first.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        Callback back = new Callback();
        // The page reaches the Callback instance as the JavaScript object "callback".
        webView.addJavascriptInterface(back, "callback");
        // Indices 0, 1 and 2 hold channelId, appId and cpId.
        String[] array = UQUtils.getAppInfor(getApplicationContext());
        String cpId = array[2];
        String appId = array[1];
        String channelId = array[0];
        String clientId = UQUtils.getUserInfoForLogin("clientId", RecoverPwActivity.this);
        String clientSecret = UQUtils.getUserInfoForLogin("clientSecret", RecoverPwActivity.this);
        String token = UQUtils.getUserInfoForLogin("accessToken", getApplicationContext());
        String userId = UQUtils.getUserInfoForLogin(Constants.HTTP_USER_ID, getApplicationContext());
        String userName = UQUtils.getUserInfoForLogin(Constants.HTTP_USER_NAME, getApplicationContext());

        String serRegion = UQUtils.getUserInfoForLogin(Constants.HTTP_SEVIECREGION, getApplicationContext());
        String language = AutoLanguage.getInstance().getLanguage();
        String region = UQUtils.getCountryName(getApplicationContext());
        // Builds a form body of key=value pairs joined by "&", with most values passed through
        // Uri.encode; the extra parameter is empty and clientType is the literal "AND".
        StringBuffer buffer = new StringBuffer();
        buffer.append("accessToken").append("=").append(Uri.encode(token)).append("&").append("cpId").append("=").append(Uri.encode(cpId)).append("&").append("appId").append("=").append(Uri.encode(appId)).append("&").append("clientId").append("=").append(Uri.encode(clientId)).append("&")
                .append("clientSecret").append("=").append(Uri.encode(clientSecret)).append("&").append("channelId").append("=").append(Uri.encode(channelId)).append("&").append(Constants.HTTP_EXTRA).append("=").append("").append("&").append(Constants.HTTP_USER_ID).append("=")
                .append(Uri.encode(userId)).append("&").append(Constants.HTTP_USER_NAME).append("=").append(Uri.encode(userName)).append("&").append(Constants.HTTP_SEVIECREGION).append("=").append(Uri.encode(serRegion)).append("&").append("clientType").append("=").append("AND").append("&")
                .append("acceptLanguage").append("=").append(Uri.encode(language)).append("&").append(Constants.HTTP_REGION).append("=").append(Uri.encode(region));

        String requestData = buffer.toString().trim();
        Logger.d("webView requestData length: " + requestData.length());
        Logger.d("webView url: " + url);
        // postUrl sends the UTF-8 bytes as the body of a POST request for the page.
        webView.postUrl(url, EncodingUtils.getBytes(requestData, "UTF-8"));
    }

    /**
     * 根据屏幕密度将 dp 转换为像素
     */
    private int dpToPx(int dp) {
        DisplayMetrics m = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m);
        // Scale is densityDpi / 160 with integer division, so 42dp at 240 dpi becomes 42 * 240 /
        // 160 = 63 px.
        int dpi = m.densityDpi;
        return (dp * dpi) / 160;
    }

    /**
     * 获取url中指定参数的值
     */
    public String getUrlParamerValue(String url, String parameter) {
        // Only the text between the first and second "?" is searched; a URL with no "?" returns
        // null.
        String[] urlParts = url.split("\\?");
        if (urlParts.length > 1) {
            String params[] = urlParts[1].split("&");
            for (String param : params) {
                // The value is the text between the first and second "="; for "t=a=b" the result
                // is "a". A pair like "k=" splits to one element and is skipped, and values are
                // not URL-decoded.
                String[] pair = param.split("=");
                if (pair.length > 1) {
                    if (pair[0].equals(parameter)) {
                        Logger.d("result found: " + parameter);
                        return pair[1];
                    }
                }
            }
        }
        // Reached when no pair has a non-empty value under this name.
        return null;
    }

    public void updateUserInfor(String userName, String token, String userId) {
        // 更新用户名等相关信息
        UQUtils.setInfor(new String[]{
                Constants.HTTP_USER_NAME
        }, new String[]{
                userName
        }, getApplicationContext());
        UQUtils.setInfor(new String[]{
                "accessToken", "userId", "extra"
        }, new String[]{
                token, userId, "true"
        }, getApplicationContext());
    }


    WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("访问的 url-->: " + url);
            // When the flag is not "persion_center", an exitAccount URL goes on to the later
            // checks and, if none match, is simply loaded.
            if (url.contains("method=exitAccount") && urlSource.equals("persion_center")) {
                UserPlugin.getInstance().loginOut(RecoverPwActivity.this);
                UserPlugin.getInstance().openLogin(RecoverPwActivity.this,CallbackCpUser.getCallbackForExitGame());
                RecoverPwActivity.this.finish();
            } else if (url.contains("method=accessRevoked")) {
                Logger.d("取消google 授权登录");
                ThirdLoginTools.getInstance(RecoverPwActivity.this).onAccessRevoked(RecoverPwActivity.this);
            } else if (url.contains("method=close")) {
                RecoverPwActivity.this.finish();
            } else {
                // Visiting the customer page switches the title to the customer-centre text.
                if (url.contains(Constants.URL_HTML_URL_CUSTOMER)) {
                    UQUtils.setPageTitle("uq_txt_customer_certer", RecoverPwActivity.this);
                }
                // After the account data is saved, control still reaches the goEmai check, so this
                // URL is also loaded.
                if (url.contains("method=updateAccount")) {
                    String userName = getUrlParamerValue(url, "username");
                    String token = getUrlParamerValue(url, "accessToken");
                    String userId = getUrlParamerValue(url, "userId");
                    updateUserInfor(userName, token, userId);
                }

                if (url.contains("method=updatePassword")) {
                    String token = getUrlParamerValue(url, "accessToken");
                    String userId = getUrlParamerValue(url, "userId");
                    updateUserInfor(null, token, userId);
                }
                // "goEmai" also matches "goEmail".
                if (url.contains("method=goEmai")) {
                    try {
                        //获取url中参数 邮箱地址
                        int index = url.indexOf("&emailUrl=");
                        String emailUrl = url.substring(index);
                        emailUrl = emailUrl.replace("&emailUrl=", "");
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(emailUrl.trim());
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                } else {
                    view.loadUrl(url);
                }
            }

            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.d("加载页面完成 url: " + url);
            // Restores image loading that init turned off on API 19 and above.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.d("开始加载页面");
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.d("onReceivedSslError: ");
            // Cancelling the handler stops the load on any SSL error.
            handler.cancel();
        }
    };


    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            Log.d("Twitter", "result: " + url);

            // Confirming at once means a script calling alert() is never left waiting.
            result.confirm();
            return false;
        };

    };

    @Override
    public void onClick(View v) {
        // Only the title bar's back button uses this listener.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // History is cleared after super.onBackPressed() has begun finishing the activity.
        webView.clearHistory();
    }

    /**
     * Bridge object for the page; callBackMsg is called on a WebView background thread, not the UI
     * thread.
     */
    final class Callback {

        public Callback() {
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void callBackMsg(String msg) {
            Logger.d("返回信息" + msg + " currentThread: " + Thread.currentThread());
            // WebView methods must run on the UI thread, so the page call is posted there.
            runOnUiThread(waveRunnable);
        }

    }

    Runnable waveRunnable = new Runnable() {

        @Override
        public void run() {
            // The loaded page must define a JavaScript function named wave.
            webView.loadUrl("javascript:wave()");
        }
    };
}
