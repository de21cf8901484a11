/*
 * Loads optional third-party plugin classes named in a bundled properties file and drives them
 * through reflection. initPlugin gets a list of class names from thirdSDKs and records in classMap
 * which of three kinds appear (a name containing GooglePlusAchievement, NaverCafe or UnionPlugin),
 * setting a flag for each kind, then initializes the union plugin. Achievement events and activity
 * lifecycle hooks go to one lazily created instance of the achievement class, the Naver cafe call
 * invokes a static method, and the union calls use the instance made at init. Achievement,
 * lifecycle, Naver and union calls made before initPlugin find their flag false and do nothing.
 */
package com.android.upay.interfaceUpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.upay.util.Logger;
import com.android.upay.util.UQUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdSDKPlugin {
	private static ThirdSDKPlugin thirdSDKPlugin;
	/**
	 * Replaced on every getInstance call; thirdSDKs reads the properties through it and initPlugin
	 * hands it to the union plugin.
	 */
	private static Activity mActivity;
	/**
	 * Cached after the first successful load so later thirdSDKs calls reuse it; if loading returns
	 * null it stays null and the next call tries again.
	 */
	private Properties props = null;
	private ArrayList<String> thirdSDKs;
	/**
	 * Maps each kind key to the full class name from the config; if several entries match one
	 * kind, the last one wins.
	 */
	private HashMap<String, String> classMap;
	private boolean googleAchievementFlag = false;
	private boolean naverCafe = false;
	private Object googleInstance;
	private Class<?> googlePlusAchievement;
	/**
	 * Event map shared by all the achievement helpers and never cleared, so keys set by an earlier
	 * call, such as score, are still present in later events.
	 */
	private HashMap<String, Object> hashMap;
	
	private boolean unionPlugin = false;
	private Class<?> unionPluginClass;
	private Object unionPluginInstance;

	private final String GOOGLEPLUSACHIEVEMENT = "GooglePlusAchievement";
	private final String NAVERCAFE = "NaverCafe";
	private final String UNIONPLUGIN = "UnionPlugin";
	
	private String TAG = "ThirdSDKPlugin-->";
	
	private ThirdSDKPlugin(){
	}
	
	/**
	 * One instance; it keeps the latest caller's activity, so a finished one is not used again.
	 */
	public static ThirdSDKPlugin getInstance(Activity activity){
		if (thirdSDKPlugin == null) {
			thirdSDKPlugin = new ThirdSDKPlugin();
		}
		mActivity = activity;
		return thirdSDKPlugin;
	}
	
	public void initPlugin(){
		// Null when the properties are absent or parsing fails; then no flags are set and the
		// union plugin is not initialized.
		thirdSDKs = thirdSDKs();
		if(thirdSDKs != null){
			classMap = new HashMap<String, String>();
		for (String pluginName : thirdSDKs) {
			Logger.d("集合中获取的pluginName:"+pluginName);
			// Matching is by substring and tested in this order, so a name containing both
			// GooglePlusAchievement and NaverCafe counts only as the achievement plugin; names
			// matching none of the three are ignored.
			if(pluginName.contains(GOOGLEPLUSACHIEVEMENT)){
				googleAchievementFlag = true;
				classMap.put(GOOGLEPLUSACHIEVEMENT, pluginName);
			} else if(pluginName.contains(NAVERCAFE)){
				naverCafe = true;
				classMap.put(NAVERCAFE, pluginName);
			}else if(pluginName.contains(UNIONPLUGIN)){
				unionPlugin = true;
				classMap.put(UNIONPLUGIN, pluginName);
			}
			
		}
		Logger.d("classMap的最终值:"+classMap.toString());
		Logger.d(TAG+"initPlugin--->");
		Logger.d("unionPlugin:"+unionPlugin+"--googleAchievementFlag:"+googleAchievementFlag+"--naverCafe:"+naverCafe);
		// Uses the activity from the most recent getInstance call.
		initUnionAD(mActivity);
		}
	}

	
	 public void doEvent(Activity activity,HashMap<String, Object> hashMap) {
		try {
			if(googleAchievementFlag){
				// The achievement class and instance are created once and cached; getClazz and
				// getClazzInstance return null on failure, which leaves the fields null so the
				// next call tries again.
				if(googlePlusAchievement == null || googleInstance == null){
					String className = classMap.get(GOOGLEPLUSACHIEVEMENT);
				    googlePlusAchievement = getClazz(className);
				    googleInstance = getClazzInstance(googlePlusAchievement);
				}
			    // The plugin must expose a public initGoogleAchievement(Activity, HashMap) method;
			    // every event goes through it and is told apart by the eventType key.
			    Method method = googlePlusAchievement.getMethod("initGoogleAchievement", Activity.class,HashMap.class);
			    method.invoke(googleInstance, activity, hashMap);
		    }
	    } catch (Exception e) {
	    	 Logger.d("com.cybelio.googleplus.achievement.GooglePlusAchievement 找不到::"+e.toString());
	        e.printStackTrace();
	    }
	  }
	
	// 增加进度
	public void incremGoogleAchievement(Activity activity, String achievementId, int incremNum) {
		if(hashMap == null)
			hashMap = new HashMap<String, Object>();
		// The increment event carries eventType, achievementId and incremNum, the last boxed to
		// Integer.
		hashMap.put("eventType", "incremGoogleAchievement");
		hashMap.put("achievementId", achievementId);
		hashMap.put("incremNum", incremNum);
		this.doEvent(activity, hashMap);
	}
	
	// 获取成就进行解锁
	public void unlockGoogleAchievement(Activity activity, String achievementId) {
		if(hashMap == null)
			hashMap = new HashMap<String, Object>();
		hashMap.put("eventType", "unlockAchievement");
		hashMap.put("achievementId", achievementId);
			
		this.doEvent(activity, hashMap);
	}
	
	// 获取成就
	public void showAchievements(Activity activity){
		if(hashMap == null)
			hashMap = new HashMap<String, Object>();
		hashMap.put("eventType", "showAchievements");
			
		this.doEvent(activity, hashMap);
	}
	
	// 提交分数
	public void submitScore(Activity activity, String leaderboardId,long score){
		if(hashMap == null)
			hashMap = new HashMap<String, Object>();
		hashMap.put("eventType", "submitScore");
		hashMap.put("leaderboardId", leaderboardId);
		// The score is autoboxed to Long, so a plugin reading it must cast to Long, not Integer.
		hashMap.put("score", score);
		
		this.doEvent(activity, hashMap);
	}
	
	//显示排行榜
	public void showLeaderboard(Activity activity, String leaderboardId){
		if(hashMap == null)
			hashMap = new HashMap<String, Object>();
		hashMap.put("eventType", "showLeaderboard");
		hashMap.put("leaderboardId", leaderboardId);
		
		this.doEvent(activity, hashMap);
	}
	
	public void onStart(){
		if(googleAchievementFlag){
			    // Same lazy creation as doEvent: if the class or instance is missing they are
			    // looked up again before the plugin's public no-argument onStart is invoked;
			    // onStop, onDestroy and onBackPressed below follow the same pattern.
			    if (classMap != null && googlePlusAchievement != null && googleInstance != null ) {
				try {
					Method method = googlePlusAchievement.getMethod("onStart");
					method.invoke(googleInstance);
				} catch (Exception e) {
					e.printStackTrace();
				}
			    } else {
			    	String className = classMap.get(GOOGLEPLUSACHIEVEMENT);
					googlePlusAchievement = getClazz(className);
					googleInstance = getClazzInstance(googlePlusAchievement);
					try {
						Method method = googlePlusAchievement.getMethod("onStart");
						method.invoke(googleInstance);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}
	
	public void onStop(){
		if(googleAchievementFlag){
			if (googlePlusAchievement != null && googleInstance != null) {
				try {
					Method method = googlePlusAchievement.getMethod("onStop");
					method.invoke(googleInstance);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			    else {
			    	String className = classMap.get(GOOGLEPLUSACHIEVEMENT);
					googlePlusAchievement = getClazz(className);
					googleInstance = getClazzInstance(googlePlusAchievement);
					try {
						Method method = googlePlusAchievement.getMethod("onStop");
						method.invoke(googleInstance);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}
	
	public void onDestroy(){
		if(googleAchievementFlag){
			if (googlePlusAchievement != null && googleInstance != null) {
				try {
					Method method = googlePlusAchievement.getMethod("onDestroy");
					method.invoke(googleInstance);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			    else {
			    	String className = classMap.get(GOOGLEPLUSACHIEVEMENT);
					googlePlusAchievement = getClazz(className);
					googleInstance = getClazzInstance(googlePlusAchievement);
					try {
						Method method = googlePlusAchievement.getMethod("onDestroy");
						method.invoke(googleInstance);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}
	
	public void onActivityResult(int requestCode, int responseCode, Intent intent){
		if(googleAchievementFlag){
			if (googlePlusAchievement != null && googleInstance != null) {
				try {
					// The plugin's onActivityResult must take primitive int, int and Intent, since
					// getMethod matches parameter types exactly; the result is forwarded
					// unchanged.
					Method method = googlePlusAchievement.getMethod("onActivityResult", int.class, int.class, Intent.class);
					method.invoke(googleInstance, requestCode,responseCode,intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			    else {
			    	String className = classMap.get(GOOGLEPLUSACHIEVEMENT);
					googlePlusAchievement = getClazz(className);
					googleInstance = getClazzInstance(googlePlusAchievement);
					try {
						Method method = googlePlusAchievement.getMethod("onActivityResult", int.class, int.class, Intent.class);
						method.invoke(googleInstance, requestCode,responseCode,intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
}
	
	 public void onBackPressed(){
		 if(googleAchievementFlag){
				if (googlePlusAchievement != null && googleInstance != null) {
					try {
						Method method = googlePlusAchievement.getMethod("onBackPressed");
						method.invoke(googleInstance);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				    else {
				    	String className = classMap.get(GOOGLEPLUSACHIEVEMENT);
						googlePlusAchievement = getClazz(className);
						googleInstance = getClazzInstance(googlePlusAchievement);
						try {
							Method method = googlePlusAchievement.getMethod("onBackPressed");
							method.invoke(googleInstance);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
			}
	 }
	 
	 public void openNaverCafe(Activity activity){
		 try {
		    if (activity != null && classMap != null && naverCafe) {
			    String className = classMap.get(NAVERCAFE);
		        Class<?> naverCafeClass = getClazz(className);
		        Method method = naverCafeClass.getMethod("initNaverCafe", Activity.class);
			        // Invoked with a null target, so initNaverCafe must be a public static method;
			        // no instance is created for this plugin.
			        method.invoke(null, activity);
		       }
            } catch (Exception e) {
	        e.printStackTrace();
	        }
		 }


	 public void clearThirdLoginCache(){

	 }

	 public void showElva(String gameName, String userName, String userId, String serverId, String vip){
	 }

	 public void showElvaChatService(String serverId){
	 }

	 public void showElvaFAQList(){
	 }

	 public void setElvaLanguage(String language){
	 }
	 
	 public void initUnionAD(Activity activity){
		 try {
			 if(classMap != null && unionPlugin){
					// Creates a fresh union plugin instance on each call, replacing any earlier
					// one, and then calls its public initsdk(Activity).
					unionPluginClass = getClazz(classMap.get(UNIONPLUGIN));
					unionPluginInstance = getClazzInstance(unionPluginClass);
					Method method = unionPluginClass.getMethod("initsdk", Activity.class);
		            method.invoke(unionPluginInstance, activity); 
					Logger.d(TAG+"initUnionAD--->"+"初始化成功");
		 }
		} catch (Exception e) {
			Logger.d("union 异常:"+e.toString());
            e.printStackTrace();
		}
	 }
	 
	 public void loadUnionAd(Activity activity){
		 try {
			 if(classMap != null && unionPlugin){
					// Relies on the class and instance stored by initUnionAD; the activity
					// argument is not passed on to the plugin.
					Method method = unionPluginClass.getMethod("loadUnionAd");
		            method.invoke(unionPluginInstance); 
					Logger.d(TAG+"showUnionAD--->"+"显示Union广告成功");
		 }
		} catch (Exception e) {
            e.printStackTrace();
		}
	 }
	 
	 /**
	  * Returns null when the class cannot be found, after printing the stack trace; callers
	  * receive that null.
	  */
	 private Class<?> getClazz(String pluginName) {
		 Class<?> clazz = null;
		try {
				Logger.d("class 的 name:"+pluginName);
				clazz = Class.forName(pluginName);
				
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    }
	    return clazz;
	}
	 
	private Object getClazzInstance(Class<?> clazz) {
		Object instance = null;
		try {
	        // Needs a public no-argument constructor; any reflective failure yields null.
	        instance = clazz.getConstructor().newInstance();
		} catch (Exception e) {
	    e.printStackTrace();
		}
	   return instance;
	}
	 
	 /**
	  * Expects the ThirdSDKplugin property to hold a JSON array of objects, each with a pluginName
	  * string; an array of two such objects gives a two-element list in the same order.
	  */
	 public ArrayList<String> thirdSDKs(){
		 try {
			 ArrayList<String> thirdSDKs = null;
			 
			 if (null == props){
				 props = UQUtils.getProperties(mActivity, "thirdSDKplugin.properties");
			 }
			 
			 Logger.d("thirdSDKplugin: props: " + props);
			 if (null == props){
				 return null;
			 }
			 
			 String pluginsJson =(String) props.get("ThirdSDKplugin");
			 Logger.d(TAG+"thirdSDKplugin.properties::"+pluginsJson);
			 
				 // An empty or missing property yields an empty list rather than null, so
				 // initPlugin still builds an empty classMap and sets no flags.
				 thirdSDKs = new ArrayList<String>();
				 
				 if(!TextUtils.isEmpty(pluginsJson)){
					 JSONArray jsonArray = null;
					 jsonArray = new JSONArray(pluginsJson);
				 int length = jsonArray.length();
				 JSONObject jsonObj = null;
				 for (int i = 0; i < length; i++) {
					 jsonObj = jsonArray.getJSONObject(i);
					 String pluginName = jsonObj.getString("pluginName");
					 Logger.d(TAG+"pluginName::"+pluginName);
					 thirdSDKs.add(pluginName);
					 }
			 }
				 return thirdSDKs;
		} catch (Exception e) {
			  e.printStackTrace();
		}
		  return null;
	 }
	 
	 
}
