/*
 * Base Activity for payment channels that reports paid orders to a server and keeps a local
 * backlog of reports that could not be delivered. getAdapaterList reads the channel class names
 * from the bundled payment.properties asset. reportData calls each listed class's initReport by
 * reflection, and here initReport starts a background thread that sends every stored record in one
 * batch and clears the store once the server confirms. TaskReprotFOrPay reports a single order: it
 * signs a query-string form of the order, encrypts a JSON form of it, and posts both. On
 * confirmation it passes the transaction id to CallbackCp; on any other outcome it stores the pair
 * for a later batch and shows a failure note that finishes the activity. The progress dialog
 * helpers share the proDialog field, which onDestroy also clears.
 */
package com.android.upay.interfaceUpay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.upay.bean.UserOrder;
import com.android.upay.db.PaymentData;
import com.android.upay.net.ConnectionNet;
import com.android.upay.util.Constants;
import com.android.upay.util.CusRes;
import com.android.upay.util.Logger;
import com.android.upay.util.RSASignatureManager;
import com.android.upay.util.UQUtils;
import com.android.upay.widget.UPayProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPayActivity extends Activity{
	/**符合支付渠道要求的实现支付接口的类名<br>注：对应assets下payment配置文件key为implActivity的值*/
	private String pay_implActivity = "impActivity";
	
	/**触发数据上传操作，在后台线程中上传本地保存的支付记录*/
	public void initReport(Activity act){
		// Returns at once, because the upload runs on a new thread with the default report URL.
		reportPayInfor(act);
	}
	/**对于有保存支付记录数据库的支付方式，在这里需要将数据传到服务器中保存<br>
	 * 通过反射调用配置文件中各支付实现类的initReport*/
	public void reportData(Activity activity){
		// If the config cannot be read, this list is empty and the loop does nothing.
		List<HashMap<String, Object>> payMethods = getAdapaterList(activity.getApplicationContext());
		int size = payMethods.size();
		for(int i=0; i<size; i++){
			HashMap<String, Object> payMethod = payMethods.get(i);
			// String.valueOf turns a missing entry into the text "null", so Class.forName then
			// throws ClassNotFoundException, which is logged and skipped.
			String className = String.valueOf(payMethod.get(pay_implActivity));
			try {
				Class<?> payClass = Class.forName(className);
				// getMethod finds only public methods, including inherited ones, so a channel
				// class that extends this activity finds initReport here.
				Method report = payClass.getMethod("initReport", Activity.class);
				report.setAccessible(true);
				// newInstance needs a public no-argument constructor. Every exception is caught
				// per class, so one failing channel does not stop the remaining ones.
				Object payImpl = payClass.newInstance();
				report.invoke(payImpl, activity);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				//没有initReport的实现类直接跳过
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
	}
	
	public UPayProgressDialog proDialog;
	/**
	 * The empty body ignores the back key, so a back press never closes this activity.
	 */
	@Override
	public void onBackPressed() {
		//屏蔽返回键
	}
	/**从支付的配置文件中获取所有支持的支付方式*/
	public List<HashMap<String, Object>> getAdapaterList(Context context){
		// The PaychannelImpl property must hold a JSON array of objects, each with an implActivity
		// string. For example, [{"implActivity":"a.B"}] gives a list with one map, {impActivity:
		// "a.B"}.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		Properties props=new Properties();
		InputStream in = null;
		try {
		      in = context.getAssets().open("payment.properties");
		      props.load(in);
			  String implInfo = props.getProperty("PaychannelImpl");
			  JSONArray jsonArray = new JSONArray(implInfo);
			  for(int i=0; i<jsonArray.length(); i++){
				  JSONObject json = jsonArray.getJSONObject(i);
				  HashMap<String, Object> map = new HashMap<String, Object>();
				  map.put(pay_implActivity, json.getString("implActivity"));
				  list.add(map);
			  }
			return list;
		} catch (Exception e) {
			// On any exception, such as a missing asset or malformed JSON, the list built so far
			// is returned, which may be partial or empty.
			e.printStackTrace();
		} finally {
			// The finally block closes the stream on both the success path and the failure path.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}
	/**显示耗时操作dialog，需要在主线程中调用*/
	public void showDialog(Activity act){
		proDialog = UQUtils.showUpayDialog(new UPayProgressDialog(act));
	}
	/**关闭耗时操作dialog，需要在主线程中调用*/
	public void cancelDialog(){
		// The null check lets cancelDialog run more than once without harm, since onPostExecute
		// and onDestroy both call it.
		if(proDialog != null){
			proDialog.dismiss();
			proDialog = null;
		}
	}
	/**显示对应的提示信息*/
	public void showNote(String msgName){
		// msgName is a resource name resolved through CusRes. Finishing right after the toast ends
		// the payment screen.
		String msg = CusRes.getIns().getResString(msgName);
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		CommonPayActivity.this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelDialog();
	}
	/**
	 * Each call starts a new thread, and exceptions are logged inside it. Passing no URL makes
	 * reportPaymentInfor fall back to the default report address.
	 */
	public void reportPayInfor(final Activity act){
		new Thread(){
			public void run() {
				try{
					reportPaymentInfor(act, null);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	public void reportPayInfor(final Activity act,final String url){
		new Thread(){
			public void run() {
				try{
					reportPaymentInfor(act, url);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Performs the network call on the calling thread, so callers run it from a background thread,
	 * as both reportPayInfor overloads do.
	 */
	public void reportPaymentInfor(Activity act,String url){
		PaymentData pa = PaymentData.getInstace(act);
		ArrayList<HashMap<String, String>> lstMap = pa.queryData();
		// With no stored records, no request is sent.
		if(lstMap.size() == 0)
			return;
		
		// Each stored row becomes {sign, encrypted}, the same shape TaskReprotFOrPay sends for a
		// single order, so the server receives them as one array.
		JSONArray payArray = new JSONArray();
		for(final HashMap<String, String> map:lstMap){
			JSONObject temp = new JSONObject();
			try {
				//签名数据
				temp.putOpt(Constants.HTTP_SIGN_DATA, map.get(Constants.HTTP_SIGN_DATA));
				//加密数据
				temp.putOpt(Constants.HTTP_ENCRY_DATA, map.get(Constants.HTTP_ENCRY_DATA));
				payArray.put(temp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(Constants.HTTP_DATAS, payArray.toString());
		// A null or empty url falls back to the default report address.
		if(TextUtils.isEmpty(url)){
			url = Constants.URL_GOOGLE_REPORT;
		}
		JSONObject result = ConnectionNet.connectService(url,params,act);
		// Success needs two checks: a transport status of 200, and a status info string that
		// parses as JSON with a response code of 200. Only then are the stored records deleted;
		// otherwise they stay for the next attempt.
		if(result != null && result.optInt(Constants.STATUSCODE) == 200){//上传成功
			String codeInfor = result.optString(Constants.STATURSINFOR);
			JSONObject serverJson;
			try {
				serverJson = new JSONObject(codeInfor);
				int serverCode = serverJson.optInt(Constants.HTTP_RESPCODE);
				if(serverCode == 200){//表示服务器端收到了，这时删除本地数据
					pa.delAll();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**异步上传支付消息*/
	public class TaskReprotFOrPay extends AsyncTask<Object, Void, String>{
		@Override
		protected String doInBackground(Object... params) {
			UserOrder infor = null;
			Context context = null;
			String channelTransId = "";
			String origionData = "";
			String reportUrl = Constants.URL_GOOGLE_REPORT;
			if(params != null){
				infor = (UserOrder)params[0];
				context = (Context) params[1];
				channelTransId = (String) params[2];
				origionData = (String) params[3];
				if(params.length > 4){
					reportUrl = (String) params[4];
				}
			}
			if(infor == null){
				return null;
			}
			
			// By the uses below, index 0 is the channel id, 1 the app id, 2 the cp id and 3 the
			// publishing channel.
			String[] appInfors = UQUtils.getAppInfor(context);
			StringBuffer buffer = new StringBuffer();
			// The signed text is this exact &-joined string in this fixed order. The JSON built
			// below carries extra fields (country, channels, device, server, language and the raw
			// response) that are encrypted but not signed.
			buffer.append(Constants.HTTP_TRANSID).append("=").append(infor.getTransId()).append("&")
				.append(Constants.HTTP_CHAN_TRANSID).append("=").append(channelTransId).append("&")
				.append(Constants.HTTP_GOODSNAME).append("=").append(infor.getGoodsName()).append("&")
				.append("cpId").append("=").append(appInfors[2]).append("&")
				.append("appId").append("=").append(appInfors[1]).append("&")
				.append(Constants.HTTP_APP_NAME).append("=").append(infor.getAppName()).append("&")
				.append(Constants.HTTP_CP_NAME).append("=").append(infor.getCpName()).append("&")
				.append(Constants.HTTP_USER_ID).append("=").append(infor.getUserId()).append("&")
				.append(Constants.HTTP_MARK_MSG).append("=").append(infor.getMarkMsg()).append("&")
				.append(Constants.HTTP_AMOUNT).append("=").append(infor.getAmount()).append("&")
				.append(Constants.HTTP_CURRENCY).append("=").append(infor.getCurrency()).append("&")
				.append(Constants.HTTP_NOTICE_ULR).append("=").append(infor.getNoticeUrl());
				Logger.d("buffer" + buffer.toString().trim());
				Logger.d("infor:" + infor.getServerId());
				// The signature uses the order's RSA_PRIVATE key, and the same signedData is
				// reused if the record has to be stored locally.
				String signedData = RSASignatureManager.sign(buffer.toString().trim(),infor.getRSA_PRIVATE());
				Logger.d("buffer.toString().trim()" + buffer.toString().trim());
			
			JSONObject tempJson = new JSONObject();
			try {
				tempJson.putOpt(Constants.HTTP_TRANSID, infor.getTransId());
				tempJson.putOpt(Constants.HTTP_CHAN_TRANSID, channelTransId);
				tempJson.putOpt(Constants.HTTP_GOODSNAME, infor.getGoodsName());
				tempJson.putOpt("cpId", appInfors[2]);
				tempJson.putOpt("appId", appInfors[1]);
				tempJson.putOpt(Constants.HTTP_APP_NAME, infor.getAppName());
				tempJson.putOpt(Constants.HTTP_CP_NAME, infor.getCpName());
				tempJson.putOpt(Constants.HTTP_USER_ID, infor.getUserId());
				tempJson.putOpt(Constants.HTTP_MARK_MSG, infor.getMarkMsg());
				tempJson.putOpt(Constants.HTTP_AMOUNT, String.valueOf(infor.getAmount()));
				tempJson.putOpt(Constants.HTTP_CURRENCY, infor.getCurrency());
				tempJson.putOpt(Constants.HTTP_NOTICE_ULR, infor.getNoticeUrl());
				tempJson.putOpt(Constants.HTTP_COUNTRY_NAME, UQUtils.getCountryName(context));
				tempJson.putOpt(Constants.HTTP_PUB_CHANNEL, appInfors[3]);
				tempJson.putOpt("channelId", appInfors[0]);
				tempJson.putOpt(Constants.HTTP_PAYRESPONSE, origionData);
				tempJson.putOpt("deviceId", UQUtils.getDeviceID(getApplicationContext()));
				tempJson.putOpt("serverId", infor.getServerId());
				tempJson.putOpt("language", infor.getLanguage());
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			//加密数据
			String encryptedData = RSASignatureManager.encrypt(tempJson.toString().trim().getBytes(), infor.getRSA_UPAY_PUBLIC());
			
			Logger.d("buffer" + buffer.toString().trim());
			Logger.d("infor:" + infor.getServerId());
			Logger.d("tempJson" + tempJson.toString().trim());
			
			// The payload is a one-element array in the same shape as the batches built by
			// reportPaymentInfor.
			JSONObject temp = new JSONObject();
			JSONArray payArray = new JSONArray();
			try {
				//签名数据
				temp.putOpt(Constants.HTTP_SIGN_DATA, signedData);
				//加密数据
				temp.putOpt(Constants.HTTP_ENCRY_DATA, encryptedData);
				payArray.put(temp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put(Constants.HTTP_DATAS, payArray.toString());
			JSONObject reusltJson = ConnectionNet.connectService(reportUrl,paraMap,context);
			Logger.d("支付通知结果: " + reusltJson);
			// With no response at all, the signed and encrypted pair is stored so that a later
			// reportPaymentInfor run can resend it.
			if(reusltJson == null){//保存到数据库
				PaymentData pay = PaymentData.getInstace(context);
				pay.insert(infor.getTransId(), signedData, encryptedData);
			}else{
				int code = reusltJson.optInt(Constants.STATUSCODE);
				Logger.d("支付通知反馈:code--->" + code);
				// The same two-level check as reportPaymentInfor, and only a server code of 200
				// returns the transaction id. If the status info is not valid JSON, the exception
				// is logged and null is returned without storing the record.
				if(code == 200){//上传成功
					String codeInfor = reusltJson.optString(Constants.STATURSINFOR);
					JSONObject serverJson;
					try {
						serverJson = new JSONObject(codeInfor);
						int serverCode = serverJson.optInt(Constants.HTTP_RESPCODE);
						if(serverCode == 200){//表示服务器端收到了
							return infor.getTransId();
						}else{//服务器没收到，保存到本地中
							UQUtils.reportLog("googlePlay--->支付上报结果:" + reusltJson + " 订单: " + infor.getTransId() + " google订单信息: " + origionData, context);
							PaymentData pay = PaymentData.getInstace(context);
							pay.insert(infor.getTransId(), signedData, encryptedData);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{//不成功，在本地保存一份
					UQUtils.reportLog("googlePlay--->支付上报结果:" + reusltJson + " 订单: " + infor.getTransId() + " google订单信息: " + origionData, context);
					PaymentData pay = PaymentData.getInstace(context);
					pay.insert(infor.getTransId(), signedData, encryptedData);
				}
			}
			// A null result tells onPostExecute that the report failed.
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Logger.d("上报结果--->" + result);
			CommonPayActivity.this.cancelDialog();
			if(result != null){
				Bundle bundle = new Bundle();
				bundle.putString(Constants.HTTP_TRANSID, result);
				CallbackCp.callBackSuccess(bundle);
			}else{
				showNote("uq_txt_pay_failed");
			}
		}
	}
}
