/*
 * Turns game log messages into HTTP form posts to a log server. The bridge fills the server URL,
 * device id and game info through the setters, and Log then dispatches by type: step points and
 * error reports each build their own parameters, and httpPost adds the shared fields and posts
 * asynchronously through one listener that only logs results.
 */
package com.lorberix.sdk.logdata;

import android.util.Log;

import com.lorberix.sdk.util.HttpListener;
import com.lorberix.sdk.util.HttpUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此页提供了游戏数据上报工能，以便进行数据分析统计以及错误日志统计
 * 
 *
 */
public class SdkYetoLog {
	
	/**
	 * Stays empty until setLogServerUrl is called, so request URLs then start with the query
	 * string.
	 */
	private String logServerUrl = "";
	private String deviceId = "000";
	private String channel = "0";
	private int sdkId = 1000;
	private int gameId = 101;
		
	/**
	 * Shared by every request; responses and failures are only written to the log.
	 */
	private HttpListener logListener = new HttpListener() {
		
		@Override
		public void onResponse(String result) {
			Log.d("LorbeRixSdkBridge-logdata", result);
			
		}
		
		@Override
		public void onCancelled() {
			Log.d("LorbeRixSdkBridge-logdata", "error!!!");
		}
	};

	public SdkYetoLog(){
		
	}
	
	public void setLogServerUrl(String logServerUrl){
		this.logServerUrl = logServerUrl;
	}
	
	public void setDeviceId(String deviceId){
		this.deviceId = deviceId;
	}

	public void setSdkInfo(int gameId, int sdkId, String channel) {
		this.gameId = gameId;
		this.sdkId = sdkId;
		this.channel = channel;
	}
	
	/**
	 * 按类型上报数据：11 为打点，12 为错误日志
	 * @param type
	 * @param data
	 */
	public void Log(int type, String data){
		// Any type other than 11 or 12 is ignored, and JSON errors are printed without sending
		// anything.
		switch (type) {
			case 11:
				try {
					stepPoint(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 12:
				try {
					error(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}
	
	private void stepPoint(String data) throws JSONException{
		JSONObject jsonObject = new JSONObject(data);
		int actId = jsonObject.getInt("actId");
		// A missing actId makes getInt throw, and actId values above 100 are skipped.
		if(actId>100)return;
		int actState = 0;
		// A missing or null actState counts as 0.
		if(!jsonObject.isNull("actState")){
			actState = jsonObject.getInt("actState");
		}
		
		// State 2 is never reported.
		switch (actState) {
			case 2:
				return;
			default:
				break;
		}
		// For example, actId 3, state 1 and device "abc" sign the text "3,1,abc".
		String sign = getMD5(actId+","+actState+","+deviceId);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("step", actId+"");
		params.put("state", actState+"");
		// Only the last 10 characters of the digest text are sent; the digest text is always
		// longer than that, since each of the 16 bytes adds at least one character.
		params.put("sign", sign.substring(sign.length()-10));
		String url = logServerUrl+"?action=api.Point!stepStart";
		
		httpPost(url,params);
	}
	
	private void error(String data) throws JSONException{
		JSONObject jsonObject = new JSONObject(data);
		Map<String, String> params = new HashMap<String, String>();
		// getString throws if any of the three error keys is missing, so nothing is posted.
		params.put("type", jsonObject.getString("errorType"));
		params.put("error_code", jsonObject.getString("errorCode"));
		params.put("content", jsonObject.getString("errorContent"));
		String url = logServerUrl+"?action=api.Error!setError";
		httpPost(url, params);
	}
	
	private void httpPost(String url,Map<String, String> params){
		// Added last, so these shared fields replace any same-named keys set by the caller.
		params.put("gid",gameId+"");
		params.put("sdkid",sdkId+"");
		params.put("deviceid", this.deviceId);
		params.put("channel", this.channel);
		HttpUtils.postAsync(url,params,logListener);
	}

	public String getMD5(String val)
	{
		// The finally block returns digestText, so this value is returned whenever the digest
		// cannot be computed.
		String digestText = "0000000000000000000000000000000";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(val.getBytes());
			byte[] m = md5.digest();//计算摘要
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < m.length; i++) { 
			    // StringBuffer.append(byte) appends the signed decimal value, so a byte of -12
			    // adds "-12" rather than hex digits.
			    sb.append(m[i]);
		     }
			digestText = sb.toString();
			return digestText;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally{
			return digestText;
		}
	}
}
