/*
 * Runs Google Play Games achievement and leaderboard requests through one static GoogleApiClient
 * held by a lazily created singleton. initGoogleAchievement stores the calling activity and a
 * request map, shows a progress dialog and connects. Once the client is connected, doEvent reads
 * eventType from the map and dispatches to unlock, increment, submit-score or show calls. Sign-in
 * failures are resolved through an activity result that the host must pass to onActivityResult,
 * and the host also forwards onStop, onDestroy and onBackPressed. The activity and map are
 * replaced on every request, so doEvent acts on the latest map.
 */
package com.cybelio.googleplus.achievement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.upay.widget.UPayProgressDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.cybelio.googleplus.achievement.basegameutils.BaseGameUtils;

import java.util.HashMap;

public class GooglePlusAchievement implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * True while a sign-in resolution is in flight. It stops onConnectionFailed from starting a
     * second one, and is cleared by onActivityResult or when no resolution could be started.
     */
    private boolean mResolvingConnectionFailure = false;  
    private boolean mAutoStartSignInflow = true;  
    private boolean mSignInClicked = false;  
    
    private static GooglePlusAchievement achievement;
    private Activity mActivity;
    /**
     * Built only while null, so the client stays bound to the activity that first created it and
     * is reused by every later request.
     */
    public static GoogleApiClient mGoogleApiClient;  
    private String Tag = "GooglePlusAchievement--->";
    private HashMap<String, Object> mHashmap;
    /**
     * Only RC_SIGN_IN (9001) is acted on in onActivityResult; results for the achievements (5001)
     * and leaderboard (5002) screens are just logged.
     */
    private static int REQUEST_ACHIEVEMENTS = 5001;
    private static int RC_SIGN_IN = 9001;
    private int REQUEST_LEADERBOARD = 5002;
    
    /**
     * The map must hold eventType plus the keys that event needs (achievementId, incremNum as
     * Integer, leaderboardId, score as Long), which doEvent reads later.
     */
    public void initGoogleAchievement(Activity activity, HashMap<String, Object> hashmap){  
        mActivity = activity;
        mHashmap = hashmap;
        Log.d(Tag, "oncreate");
        showProDialog(mActivity);
        initmGoogleApiClient();  
    }  
    
    public static GooglePlusAchievement getInstance() {
       if (achievement == null) {
           achievement = new GooglePlusAchievement();
       }
       return achievement;
    }
    
    private ProgressDialog proDialog;

    /**
     * The dialog can be cancelled with back but not by an outside touch. doEvent, a failed
     * sign-in, onStop, onDestroy or onBackPressed dismisses it.
     */
    public void showProDialog(Activity activity) {
        dismissMyDialog();// one at a time: a replaced one could never be dismissed
        proDialog = showUpayDialog(new UPayProgressDialog(activity));
    }

    public void dismissMyDialog() {
        if (proDialog != null) {
            proDialog.dismiss();
        }
    }
    
    public UPayProgressDialog showUpayDialog(UPayProgressDialog dialog) {
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public void unlockGoogleAchievement(String achievementId){
        Log.d(Tag, "unlockGoogleAchievement achievementId:" + achievementId);
        // Fire-and-forget: when the client is not connected the unlock is silently skipped, and
        // nothing reports success back to the caller.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Games.Achievements.unlock(mGoogleApiClient, achievementId);  
        }
        Log.d(Tag, "unlockGoogleAchievement------------------");
    }  
      
    public void showAchievements(){
        System.out.println("showAchievements 被执行了");
        Log.d(Tag, "showAchievements 被执行了");
        
        Log.d(Tag, "showAchievements mGoogleApiClient 的值=" + mGoogleApiClient);
        Log.d(Tag, "showAchievements mGoogleApiClient isConnected 的值="
                + (mGoogleApiClient != null && mGoogleApiClient.isConnected()));
        
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        mActivity.startActivityForResult(
                Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                REQUEST_ACHIEVEMENTS);
            Log.d(Tag, "showAchievements------------------");
        }
    }
    
    public void submitScore(String leaderboardId, long score){
        Log.d(Tag, "submitScore---leaderboardId---" + leaderboardId + "-----score-----" + score);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardId,
                    score);
        }
    }
    
    public void showLeaderboard(String leaderboardId){
        Log.d(Tag, "showLeaderboard---leaderboardId---" + leaderboardId);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Log.d(Tag, "showLeaderboard2---leaderboardId2---" + leaderboardId);
            mActivity.startActivityForResult(
                Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderboardId),
                REQUEST_LEADERBOARD);
        }
    }
    
    /**
     * connect() is asynchronous, so isConnected is normally still false right after it and doEvent
     * runs later from onConnected. The direct call below only fires when the client was already
     * connected, as on a second request in the same session.
     */
    private void initmGoogleApiClient() {
        if (mGoogleApiClient == null) {  
            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)  
                .addConnectionCallbacks(this)  
                .addOnConnectionFailedListener(this)  
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)  
                .build();                
            Log.d(Tag, "initmGoogleApiClient------------------");
        }    
        
        if (!mGoogleApiClient.isConnected()) {
            mSignInClicked = true;// each request may offer sign-in again
            mGoogleApiClient.connect();
        }
        
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            doEvent();
        }
    }  
      
    public void onStart(){  
        Log.d(Tag, "onStart------------------");
    }  
    
    /**
     * After this disconnect, the next initGoogleAchievement finds the client disconnected and
     * connects again, which reruns the request through onConnected.
     */
    public void onStop() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            Log.d(Tag, "onStop------------------");
            dismissMyDialog();
        }
    }
    
    public void onDestroy() {
        Log.d(Tag, "onStop------------------");
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            Log.d(Tag, "onStop------------------");
            dismissMyDialog();
        }
    }
    
  
    @Override  
    public void onConnectionFailed(ConnectionResult connectionResult) {  
        Log.d(Tag, "onConnectionFailed-->" + connectionResult.getErrorCode() + "---" + connectionResult.toString());
               
        if (mResolvingConnectionFailure) {  
           // already resolving  
           return;  
        }  
        // mAutoStartSignInflow is cleared here, so only the first failure starts a sign-in flow
        // automatically. Later failures need mSignInClicked, which each request that connects sets.
        if (mSignInClicked || mAutoStartSignInflow) {  
           mAutoStartSignInflow = false;  
           mSignInClicked = false;  
           mResolvingConnectionFailure = true;  
           
           // RC_SIGN_IN is passed so a launched sign-in returns through onActivityResult; a false
           // return resets the flag and closes the dialog, leaving the request undone.
           if (!BaseGameUtils.resolveConnectionFailure(mActivity, mGoogleApiClient,  
              connectionResult, RC_SIGN_IN, "signin_other_error")) {  
              mResolvingConnectionFailure = false;
              dismissMyDialog();
              
           }  
        }  

    }  
  
    @Override  
    public void onConnected(Bundle connectionHint) {  
        System.out.println("mGoogleApiClient onConnected   " + "onConnected连接成功");
         Log.d(Tag, "mGoogleApiClient onConnected--->");
         doEvent();
    }  
    
    /**
     * Dispatch is by exact string match; an unknown or missing eventType only closes the dialog.
     * incremNum and score are cast before unboxing, so a score stored as the int 1500 (boxed as
     * Integer) fails the Long cast.
     */
    public void doEvent() {
        dismissMyDialog();
        String eventType = (String) mHashmap.get("eventType");
        Log.d(Tag, "mGoogleApiClient onConnected eventType:  " + eventType);
        if ("unlockAchievement".equals(eventType)) {
            String achievementId = (String) mHashmap.get("achievementId");
            System.out.println("achievement id:" + achievementId);
            Log.d(Tag, "achievements id:" + achievementId);
            unlockGoogleAchievement(achievementId);
        } else if ("showAchievements".equals(eventType)) {
            showAchievements();
        } else if ("incremGoogleAchievement".equals(eventType)) {
            String achievementId = (String) mHashmap.get("achievementId");
            int incremNum = (Integer) mHashmap.get("incremNum");
            Log.d(Tag, "achievements--->" + achievementId);
            Log.d(Tag, "incremNum--->" + incremNum);
            incremGoogleAchievement(achievementId, incremNum);
        } else if ("submitScore".equals(eventType)) {
            String leaderboardId = (String) mHashmap.get("leaderboardId");
            long score = (Long) mHashmap.get("score");
            submitScore(leaderboardId, score);
        } else if ("showLeaderboard".equals(eventType)) {
            String leaderboardId = (String) mHashmap.get("leaderboardId");
            showLeaderboard(leaderboardId);            
        }
        dismissMyDialog();
    }
    
    private void incremGoogleAchievement(String achievementId, int incremNum) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Games.Achievements.increment(mGoogleApiClient, achievementId, 
                incremNum);
        }
    }

    @Override  
    public void onConnectionSuspended(int cause) {  
        Log.d(Tag, "onConnectionSuspended--->");
    	if (mGoogleApiClient != null) {
    		mGoogleApiClient.connect();  
    	}
    }
     
    /**
     * For RC_SIGN_IN (9001) with RESULT_OK the client reconnects and onConnected finishes the
     * request; any other result closes the dialog and shows an error. Automatic sign-in stays off
     * until a new request sets mSignInClicked.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) { 
        Log.d(Tag, "onActivityResult--->requestCode:" + requestCode + "resultCode" + resultCode);
        
         if (mGoogleApiClient != null) {
        	 if (requestCode == RC_SIGN_IN) {  
        	     mSignInClicked = false;  
        	     mResolvingConnectionFailure = false;  
        	     if (resultCode == Activity.RESULT_OK) {  
        	    	 mGoogleApiClient.connect();
        	     } else {  
        	          // bring up an error dialog to alert the user  
        		 dismissMyDialog();
        		 BaseGameUtils.showActivityResultError(mActivity,  
        		      requestCode, resultCode, "signin_failure");  
        	     }  
        	  } 
         }
    }  
  
    /**
     * Closes only the dialog; the connection and pending request are left as they are.
     */
    public void onBackPressed() {
        Log.d(Tag, "onBackPressed--->");
        dismissMyDialog();
    }
}
