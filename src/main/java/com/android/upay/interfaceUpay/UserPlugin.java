/*
 * Exposes a game-facing account SDK: a singleton built from a client id, client secret and extra
 * string, with methods for login, guest registration, auto-login, logout, role-info storage, push,
 * pricing and the user center, mostly passing work on to SlientService, UQUtils and
 * CallbackCpUser. The host must call initActivity before any timing method, because that is where
 * the statics reporter is assigned. The lifecycle hooks onPauseActivity, onStartActivity and
 * onDestoryActivity share the static DataStatics.actionTime and eventTime and one CountDownTimer
 * to report session length. clearDataWhenExitOrLoinOut resets that shared state and wipes cookies
 * and WebView caches on logout, destroy and exit.
 */
package com.android.upay.interfaceUpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.ViewTreeObserver;

import com.android.upay.bean.LoginRequest;
import com.android.upay.listener.CallbackListener;
import com.android.upay.listener.FloatViewListener;
import com.android.upay.listener.InitCallback;
import com.android.upay.listener.PriceCallBack;
import com.android.upay.listener.UQBind2Thrid;
import com.android.upay.log.LogCollection;
import com.android.upay.log.LogUpLoad;
import com.android.upay.push.Push;
import com.android.upay.statistics.DataStatics;
import com.android.upay.util.CacheZone;
import com.android.upay.util.Constants;
import com.android.upay.util.CusRes;
import com.android.upay.util.Logger;
import com.android.upay.util.ThirdLoginTools;
import com.android.upay.util.UQUtils;
import com.android.upay.util.UpdateVersion;
import com.android.upay.view.user.LoginUQActivity;
import com.android.upay.view.user.RecoverPwActivity;
import com.android.upay.view.user.SlientService;
import com.android.upay.widget.FloatView;
import com.android.upay.widget.FloatViewWidget;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPlugin {
	/**
	 * Assigned only by the four-argument getInstance; the constructor itself never sets it.
	 */
	private static UserPlugin userPlugin ;
	private String clientId;
	private String clientSecret;
	private String extra ;
	/**
	 * Receives the same id, secret and extra, and carries out quickRegister and autoLogin.
	 */
	private SlientService service;
	/**
	 * The activity given at construction; checkJpush and setTestMode read preferences and
	 * resources through it rather than through a method argument.
	 */
	private Activity activity;
	private DataStatics statics;
	private Push push;
	/**
	 * Holds the countdown started by the most recent onPauseActivity, so onStartActivity and
	 * onDestoryActivity can cancel it.
	 */
	private CountDownTimer timer;
	
	public UserPlugin(String clientId,String clientSecret,String extra,Activity activity){
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.extra = extra;
		this.activity = activity;
		service = new SlientService(clientId,clientSecret,extra);
		
		String activityStr = activity.getClass().getSimpleName().toString();
		Display displays = activity.getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int x  = displays.getHeight();
		@SuppressWarnings("deprecation")
		int y = displays.getWidth();
		

	}
	/**
	 * Returns null until getInstance(clientId, clientSecret, extra, activity) has run once.
	 */
	public static  UserPlugin getInstance(){
		return userPlugin;
	}
	
	public void bindLogin(Activity activity ,CallbackListener callback, LoginRequest loginRequest){
		UQUtils.bindLogin(activity,callback, loginRequest);
	}
	/**
	 * Only the first call builds the instance; later calls ignore their arguments and return the
	 * existing one. Empty or null id and secret become "".
	 */
	public static UserPlugin getInstance(String clientId,String clientSecret,String extra,Activity activity){
		if(userPlugin == null ){
			if(TextUtils.isEmpty(clientId))
				clientId = "";
			if(TextUtils.isEmpty(clientSecret))
				clientSecret = "";
			try{
			    // The parse only validates: a non-JSON extra is logged and still passed to the
			    // constructor unchanged.
			    JSONObject jsonObj = new JSONObject(extra);
			}catch(JSONException e){
				e.printStackTrace();
			   Logger.d("extra 不是json格式数据");
			}

			userPlugin = new UserPlugin(clientId,clientSecret,extra,activity);
		}
		return userPlugin;
	}

	public void setExitCallBack(CallbackListener callback){
		CallbackCpUser.setCallbackForExitGame(callback);
	}
	/**
	 * 打开登陆界面
	 * @param callback 回调接口
	 */
	public void openLogin(Activity cpActivity, CallbackListener callback){
		if(cpActivity == null || callback == null){
			Logger.d("activity is null or callback is null");
		}
		// The activity and callback are stored statically before the login screen starts, so that
		// screen can report its result back to the caller.
		CallbackCpUser.setCpActivity(cpActivity);
		CallbackCpUser.setCallback(callback);
		Intent intent  = new Intent(cpActivity,LoginUQActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("clientId", clientId);
		bundle.putString("clientSecret", clientSecret);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cpActivity.startActivity(intent );
	}
	
	/**
	* 登出接口
	*/
	public void loginOut(Activity cpActivity){
		// A zero actionTime means no session is being timed, so no logout duration is sent.
		if(DataStatics.actionTime != 0 ){
			Logger.d("loginout"); //点击登出
			// Whole seconds since the session start; for example 125,900 ms elapsed against an
			// actionTime of 5,000 ms gives 120.
			long totalTime = (SystemClock.elapsedRealtime()-DataStatics.actionTime)/1000;
			String  userId = UQUtils.getUserInfoForLogin("userId", cpActivity);
			statics.recordUserAction("", userId, "13", cpActivity,  String.valueOf(totalTime));
		}
		// Runs after the duration is computed because clearing sets actionTime back to 0.
		clearDataWhenExitOrLoinOut(cpActivity);
		// A third-party sign-out is sent only when CacheZone.loginType is 2.
		if(CacheZone.loginType == 2 ){ 
			ThirdLoginTools.getInstance(cpActivity).thirdlogout(cpActivity);
		}
	}
	
	/**
	 * 快速注册（游客登陆）接口
	 * @param callback 回调接口
	 */
	public void quickRegister(Context context,CallbackListener callback){
		if(context == null || callback == null){
			Logger.d("context is null or callback is null");
		}
		// The callback is stored statically before the request, so SlientService's result can
		// reach it.
		CallbackCpUser.setCallback(callback);
		service.quickRegister(context);
	}
	
	/**
	 * 自动登陆
	 * @param accessToken
	 * @param callback
	 */
	public void aotoLogin(Activity activity,final CallbackListener callback,String accessToken){
		CallbackCpUser.setCallback(callback);
		service.autoLogin(activity,accessToken);
	}
	

	/**
	 * 保存游戏的基本角色信息
	 * @param bundle
	 */
	public void saveUserGameInfor(Bundle bundle,Activity activity){
		// A null bundle throws; an empty bundle stores nothing.
		if(bundle == null ){
			throw new RuntimeException("bundle is not empty");
		}else if(bundle.isEmpty()){	
		}else{
			// Copies the bundle into parallel key and value arrays in iteration order, so keys[i]
			// pairs with values[i]; Bundle.getString gives null for a value that is not a String.
			Set<String> args= bundle.keySet();
			int len = args.size();
			Iterator<String> argsIt = args.iterator();
			String []values = new String[len];
			String []keys = new String[len];
			int i = 0 ;
			while(argsIt.hasNext()){
				String key = argsIt.next();
				values[i] = bundle.getString(key);
				keys[i] = key;
                i++;
			}
			UQUtils.setInfor(keys, values, activity);
		}
	}
	
	
	/**
	 * 初始化activity   流程需要
	 * @param activity
	 */
	public void initActivity(Activity activity , InitCallback initCallback){
		// Resources are set up first, because the later steps and setTestMode look up strings
		// through CusRes.
		CusRes.getInstance(activity);
		UQUtils.setInfor(new String[]{"clientId","clientSecret"}, new String[]{clientId,clientSecret}, activity);
		// This is the only place statics is assigned, so the pause, start, destroy and logout
		// reports depend on this method having run.
		statics  = DataStatics.getInstance(activity);
		statics.reportUserInfo(activity);
		// Push is registered only when the "isRegister" preference allows it; push stays null
		// otherwise, and onResumeActivity and stopJpush then do nothing.
		if(checkJpush()){
			registerPush(activity);
		}
		new UpdateVersion(activity, initCallback);
		LogCollection.getInstance().init(activity);
		LogUpLoad.getInstance(activity).upLoad();
	}


	
	private boolean checkJpush(){ //检查是否动态设置jpush
		SharedPreferences shared =  activity.getSharedPreferences("IsShowJpush", Context.MODE_PRIVATE);
		// A missing key counts as true, so push is on unless the preference was explicitly written
		// as false.
		boolean isShow = shared.getBoolean("isRegister", true);
		Logger.d("checkJpush isRegister :"+isShow);
		return isShow;
	}
	/**
	 * Builds a new Push each time it is called, replacing any earlier instance held in push.
	 */
	private void registerPush(Activity activity){
		push = new Push(activity);
		push.init();
		String tag = UQUtils.getMeta(activity, "JPUSH_TAG");
		push.setTag(tag);
	}
	/**
	 * 游戏 onResume接口  用于流程控制，悬浮框 推送接口的调用
	 * @param activity
	 */
	public void onResumeActivity(Activity activity){
		// The floating widget is shown only while a user is logged in; clearDataWhenExitOrLoinOut
		// turns this flag off.
		if(CallbackCpUser.isLogin){
			FloatViewWidget.getInstance(activity).addFloatView(activity,new FloatViewListener(){
				@Override
				public void createComplete() {
					FloatView fv = FloatViewWidget.getInstance(activity).getFloatView();
					if(fv != null){
						int width = fv.getWidth();
						int height = fv.getHeight();
					    width = fv.getMeasuredWidth();
					    height = fv.getMeasuredHeight();
					}
				}
				
			});
		}
		if(push != null && activity != null){
			// The preference is read again here, so a change made after registration still stops
			// the resume call.
			SharedPreferences shared =  activity.getSharedPreferences("IsShowJpush", Context.MODE_PRIVATE);
			boolean isShow = shared.getBoolean("isRegister", true);
			if(isShow)
				push.onReasume();
		}	
	}
	
	/**
	 * 游戏 onStart接口  用于流程控制，悬浮框 推送接口的调用
	 * @param activity
	 */
	public void onStartActivity(Activity activity){
		// Seconds since the last onPauseActivity stamped eventTime; a pause at 100,000 ms and a
		// start at 150,000 ms gives 50.
		long  pausedSeconds = (SystemClock.elapsedRealtime() - DataStatics.eventTime)/1000;
		// The eventTime != 0 check is needed because with eventTime at 0, pausedSeconds is the whole uptime in
		// seconds. That would almost always be over 30.
		if(DataStatics.actionTime != 0 && pausedSeconds >30 && DataStatics.eventTime != 0){ //执行时间超过30秒
			// A pause longer than 30 seconds counts as a new session: event "12" is recorded,
			// actionTime restarts at now, and closeEvent is cleared so onDestoryActivity reports
			// again.
			String userId = UQUtils.getUserInfoForLogin("userId",activity);
			statics.recordUserAction("", userId, "12", activity,"");
			DataStatics.actionTime = SystemClock.elapsedRealtime();
			DataStatics.closeEvent  = false;
		}else if(timer != null){
			timer.cancel();
		}
		if(CallbackCpUser.isLogin){
			FloatViewWidget.getInstance(activity).addFloatView(activity,new FloatViewListener(){
				@Override
				public void createComplete() {

					final FloatView fv = FloatViewWidget.getInstance(activity).getFloatView();
					ViewTreeObserver observer = fv.getViewTreeObserver(); 
					// The size is read in a layout listener because the widget's width and height
					// are only known after layout.
					observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
					    @Override 
					    public void onGlobalLayout() { 
							int width = fv.getWidth();
							int height = fv.getHeight();
						    width = fv.getMeasuredWidth();
						    height = fv.getMeasuredHeight();
					    } 
					}); 				}
				
			});
		}
		

	}
	/**
	 * 统计 停止时间 onStartActivity配套使用，只要存在onStartActivity，就要用这个
	 * @param activity
	 */
	public void onPauseActivity(Activity activity){
		// The widget is removed on every pause, and onStartActivity or onResumeActivity add it
		// back when the user is logged in.
		FloatViewWidget.getInstance(activity).removeFloatView(activity);
		
		if(DataStatics.actionTime != 0){
			Logger.d("onStopActivity1");
			 // Session length so far; with actionTime at 40,000 ms and a pause at 100,000 ms this
			 // is 60, the value the timer later reports.
			 long seconds = (SystemClock.elapsedRealtime()-DataStatics.actionTime)/1000;
			 timeCount(activity,seconds);
			 // Stamped after the timer starts, so the next onStartActivity can measure how long
			 // the game was paused.
			 DataStatics.eventTime = SystemClock.elapsedRealtime();
		}

	}
	/**
	 * 倒计时30秒后上报本次时长
	 */
	public void  timeCount(Activity activity,final long seconds){
		final Activity timerActivity = activity ;
		// Runs for 30 seconds; onTick does nothing, so only onFinish matters.
		timer  =new CountDownTimer(30*1000, 15*1000){
			/**
			 * 倒计时结束时调用此方法
			 */
			@Override
			public void onFinish() {
				String  userId = UQUtils.getUserInfoForLogin("userId", timerActivity);
				// The "11" report sends the seconds captured at pause time, not the time at which
				// the timer ends.
				statics.recordUserAction("", userId, "11", timerActivity,  String.valueOf(seconds));
				// Marks the session as already reported, which makes onDestoryActivity skip its
				// "14" report.
				DataStatics.closeEvent  = true;

			}

			/**
			 * 倒计时中
			 */
			@Override
			public void onTick(long millisUntilFinished) {

			}
		};
		timer.start();
	}
	
	/**
	 * 游戏 onDestroy接口  上报时长并清除数据
     * @param activity
	 */
	public void onDestoryActivity(Activity activity){
		// Skipped when no session is timed or when the pause timer already reported it.
		if(DataStatics.actionTime != 0 && !DataStatics.closeEvent){
			 long totalTime = (SystemClock.elapsedRealtime()-DataStatics.actionTime)/1000;
			 String  userId = UQUtils.getUserInfoForLogin("userId", activity);
				// The report and the timer cancel happen only when a stored user id exists; the
				// cleanup below runs in every case.
				if(!TextUtils.isEmpty(userId)){
					statics.recordUserAction("", userId, "14", activity,  String.valueOf(totalTime));
					if(timer != null)
						timer.cancel();
				}

		}
		clearDataWhenExitOrLoinOut(activity);
	}

	/**
	 * A null activity shows nothing; otherwise a dialog that cannot be dismissed by back or
	 * outside taps asks the user to confirm quitting.
	 */
	public void onExitActivity(final Activity activity){
	    if(activity != null){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    	builder.setTitle("종료");
	    	builder.setMessage("게임을 종료하시겠습니까");
	    	builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    			}
    		});
	    	builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// Cleanup runs before the process is killed, because no lifecycle callback
    				// follows killProcess.
    				clearDataWhenExitOrLoinOut(activity);
    				//kill pid
					int pid = android.os.Process.myPid();	
				    android.os.Process.killProcess(pid);
    			}
    		});
	    	builder.setCancelable(false);
	    	AlertDialog dialog =builder.show();
	    	dialog.setOwnerActivity(activity);
	    }
	}
	private void clearDataWhenExitOrLoinOut(Activity activity){
		Logger.d("UserPlugin.clearDataWhenExitOrLoinOut--->");
		// Resetting both timestamps to 0 turns off all the duration checks until a new session
		// sets actionTime.
		CallbackCpUser.isLogin = false;
    	DataStatics.actionTime = 0;
    	DataStatics.eventTime = 0;
		// Empties the "Cookie" preferences file; commit writes it synchronously before the cache
		// is deleted.
		SharedPreferences sharedPreferences = activity.getSharedPreferences("Cookie", Context.MODE_PRIVATE);
        sharedPreferences .edit().clear().commit();
        File file = new File(activity.getCacheDir().getAbsolutePath() + "/webviewCache");
        if (file.exists()) {  
            deleteFile(file);
        }  
        // Failures when deleting the WebView databases are ignored, so a missing database does not
        // stop the rest of cleanup.
        try {  
              activity.getApplicationContext().deleteDatabase("webview.db");  
              activity.getApplicationContext().deleteDatabase("webviewCache.db");  
        } catch (Exception e) {
        }  

	}
	/**
	 * Deletes depth first: the children of a directory are removed before the directory, since
	 * File.delete fails on a non-empty directory.
	 */
	public void deleteFile(File file){
       if (file.exists()) {
           if (file.isFile()) {
               file.delete();
           } else if (file.isDirectory()) {
               File files[] = file.listFiles();
               for (int i = 0; i < files.length; i++) {
                   this.deleteFile(files[i]);
               }
           }
           file.delete();
       } else {
           Logger.d("delete file no exists " + file.getAbsolutePath());
       }
    }


	/**
	 * 是否打开log
	 */
	public void enableLog(boolean debug){
		Logger.setDUG(debug);
	}

	/**
	 * 设置测试服
	 * @param isTest
	 */
	public  void setTestMode(boolean  isTest) {
		Constants.isTestMode = isTest;
		// Resource values are read in both modes; the log base below applies whether or not test
		// mode is on.
		String upay_url_base  = CusRes.getInstance(activity).getResString("uq_url_base_upay");
		String center_url_base = CusRes.getInstance(activity).getResString("uq_url_base_center");
		String statics_url_base = CusRes.getInstance(activity).getResString("uq_url_base_statistics");
		String log_url_base = CusRes.getInstance(activity).getResString("uq_url_base_log");
		if(isTest){
			Constants.URL_BASE_UPAY = "http://test.example/upay/";
			Constants.URL_BASE_CENTER_TEST = "http://test.example/user_center/";
			Constants.URL_BASE_UPAY = "http://test.example/upay/";
			Constants.URL_BASE_UPAY_STATICSTICS = "http://test.example/stat/";
		}else{//取外网数据
			// The packaged production bases take effect only when the upay resource is non-empty;
			// otherwise the built-in product constants stay.
			if(!TextUtils.isEmpty(upay_url_base)){
				Constants.URL_BASE_CENTER_PRODUCT = center_url_base;
				Constants.URL_BASE_UPAY_PRODUCT = upay_url_base;
				Constants.URL_BASE_UPAY_STATICSTICS = statics_url_base;
			}
			Constants.URL_BASE_UPAY = Constants.URL_BASE_UPAY_PRODUCT;
		}
		if(!TextUtils.isEmpty(log_url_base)){
			Constants.URL_BASE_LOG = log_url_base;
		}
		// Runs last, so the URLs that depend on these bases are rebuilt from the values just set.
		Constants.resetUrl();
	}

	public void getProductPrices(Activity activity,PriceCallBack priceCallback,ArrayList<String> skuList){
		try {  
            // The pricing class is loaded by name, so this works only when that class is packaged;
            // any reflection failure is printed and init is never invoked, so priceCallback gets
            // no result.
            Class<?> cls = Class.forName("com.android.upay.view.googleplay.ProductPriceInfor");  
            Class[] paramTypes = {Activity.class, PriceCallBack.class, List.class};  
            Method initMethod = null;  
            initMethod = cls.getDeclaredMethod("init", paramTypes);  
            initMethod.setAccessible(true);  
            Object[] params = { activity,priceCallback,skuList};  
            // Needs a no-argument constructor; init is then called on that new instance with the
            // activity, callback and SKU list.
            Object priceInfor = cls.newInstance();  
            initMethod.invoke(priceInfor,params);  
            } catch (ClassNotFoundException e) {  
            e.printStackTrace();
            } catch(SecurityException e) {  
                 e.printStackTrace();  
            } catch (NoSuchMethodException e) {  
                  e.printStackTrace();  
            }catch(IllegalArgumentException e) {  
                  e.printStackTrace();  
            }catch (IllegalAccessException e) {  
                  e.printStackTrace();  
            } catch (InvocationTargetException e) {  
                  e.printStackTrace(); 
            } catch (InstantiationException e) {
				e.printStackTrace();
			} 
	}

	public void openUserCenter(Activity activity) {
		// Keys and values are parallel arrays passed as extras, which point the page activity at
		// the personal-center URL.
		String[] keys = new String[] { "url",
				"flag","EXTRAINFOR" };
		String[] values = new String[] { Constants.URL_HTML_URL_PSERSION,
				"persion_center","uq_txt_user_center" };
		UQUtils.openActivity(activity, RecoverPwActivity.class, keys, values, null);
	}
	
	public void visitorBind2Thrid(Activity activity ,UQBind2Thrid bind2Thrid ,LoginRequest loginRequest){
		UQUtils.visitorBind2Thrid(activity, bind2Thrid, loginRequest);
	}
	/**
	 * 关闭推送接口
	 */
	public void stopJpush(Activity activity){
		if(push != null){
			Logger.d("UserPlugin Jpush 停止");
			push.stopJpush(activity);
		}
			
	}
	/**
	 * 启动推送接口
	 */	
	public void startJpush(Activity activity){
		// Registers again before starting, so this works even when checkJpush turned registration
		// off in initActivity.
		registerPush(activity);
		if(push != null){
			Logger.d("UserPlugin Jpush 打开");
			push.startJpush(activity);
		}
	}


}
