/*
 * Handles the Naver login result, fetches the user's profile with the access token and hands its
 * enc_id and nickname to NaverAccount.TaskReportNaver for linking. A failed login, HTTP error, bad
 * XML or missing profile value reports error 301 "login fail" through CallbackCpUser and calls
 * NaverAccount.closeNaver. It reads NaverAccount's static activity and OAuthLogin instance, which
 * NaverAccount.Login sets.
 */
package com.cybelio.naver.accont;

import android.text.TextUtils;
import android.util.Xml;

import com.android.upay.interfaceUpay.CallbackCpUser;
import com.android.upay.util.Logger;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class NaverLoginHandler extends OAuthLoginHandler{



	@Override
	public void run(boolean success) {
		Logger.d("mOAuthLoginHandler.run");
		if(success && NaverAccount.mOAuthLoginInstance != null){
            String accessToken = NaverAccount.mOAuthLoginInstance.getAccessToken(NaverAccount.activity);
            NaverAccount.mOAuthLoginInstance.getRefreshToken(NaverAccount.activity);
            NaverAccount.mOAuthLoginInstance.getExpiresAt(NaverAccount.activity);
            NaverAccount.mOAuthLoginInstance.getTokenType(NaverAccount.activity);
            getUserid(accessToken);
		}else {
			NaverAccount.mOAuthLoginInstance.getLastErrorCode(NaverAccount.activity)
                    .getCode();
            NaverAccount.mOAuthLoginInstance.getLastErrorDesc(NaverAccount.activity);
			if (NaverAccount.activity != null) {
                NaverAccount.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        CallbackCpUser.callBackError(301, "login fail");
						NaverAccount.closeNaver();
					}
				});
			}

		}
	}
	

	private RequestQueue requestQueue;

	// Fetches the Naver profile to read enc_id and nickname for the access token.
	private void getUserid(final String accessToken) {
		String url = "https://apis.naver.com/nidlogin/nid/getUserProfile.xml";
		// A new request queue is created for every profile fetch, and stopped once it is answered.
		requestQueue = Volley.newRequestQueue(NaverAccount.activity);
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					// Set while parsing; if a tag repeats, the last value wins.
					String enc_id;
					String nickname;

					@Override
					public void onResponse(String response) {
						requestQueue.stop();
						XmlPullParser parser = Xml.newPullParser();
						try {
							parser.setInput(new StringReader(response));
							int nEventType = parser.getEventType();
							
							// Walks every parser event and keeps the text of any enc_id or
							// nickname start tag. For
							// <response><enc_id>A</enc_id><nickname>B</nickname></response> this
							// leaves enc_id A and nickname B, while a missing tag leaves its field
							// null.
							while (nEventType != XmlPullParser.END_DOCUMENT) {
								switch (nEventType) {
								case XmlPullParser.START_TAG:
									if ("enc_id".equals(parser.getName())) {
										try {
											enc_id = parser.nextText();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									if ("nickname".equals(parser.getName())) {
										try {
											nickname = parser.nextText();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									break;

								default:
									break;
								}
								try {
									nEventType = parser.next();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							NaverAccount.activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// With both values present the task runs as (accessToken,
									// enc_id, "Naver", activity, nickname). If the activity is
									// already finishing, neither the task nor an error callback
									// runs.
									if (!TextUtils.isEmpty(enc_id)
											&& !TextUtils.isEmpty(nickname)) {
										if (NaverAccount.activity != null && !NaverAccount.activity.isFinishing()) {
											
											new NaverAccount.TaskReportNaver().execute(accessToken,enc_id,"Naver",NaverAccount.activity,nickname);
										}

                                    } else {
                                        CallbackCpUser.callBackError(301, "login fail");
										NaverAccount.closeNaver();
									}
								}
							});
						} catch (XmlPullParserException e) {
							e.printStackTrace();
							// Not a profile: Volley delivers responses on the main thread.
							CallbackCpUser.callBackError(301, "login fail");
							NaverAccount.closeNaver();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network or HTTP error ends the login with error 301.
						requestQueue.stop();
						NaverAccount.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                CallbackCpUser.callBackError(301, "login fail");
								NaverAccount.closeNaver();
							}
						});
						
					}
				}) {
			// Volley sends these as a form-encoded POST body, so the token goes as the
			// access_token field, not in the URL.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("access_token", accessToken);
				return params;
			}
		};
		requestQueue.add(request);

	}
}
