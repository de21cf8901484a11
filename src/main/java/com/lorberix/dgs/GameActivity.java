/*
 * Hosts the Unity game and relays Android lifecycle events to the SDKs it uses. onCreate lets the
 * Unity base activity set up first, then registers a new TaiQiSdkBridge with the LorbeRixSdkBridge
 * singleton and starts UQAdSDK. Every later callback calls the superclass first and then forwards
 * to UPayGameSDK, UQAdSDK or both. onDestroy releases the bridge before the two SDKs.
 */
package com.lorberix.dgs;

import android.content.Intent;
import android.os.Bundle;

import com.android.uq.ad.plugin.core.UQAdSDK;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.lorberix.sdk.Activity.UnityNativeActivity;
import com.lorberix.sdk.bridge.LorbeRixSdkBridge;

public class GameActivity extends UnityNativeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the channel implementation with the shared bridge singleton, passing this
		// activity as its context.
		LorbeRixSdkBridge.getInstance().initSdk(new TaiQiSdkBridge(), this);
		//厂商多渠道统计
		UQAdSDK.getInstance().onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		UQAdSDK.getInstance().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		UPayGameSDK.getInstance().onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UPayGameSDK.getInstance().onResume(this);
		//厂商多渠道统计
		UQAdSDK.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UPayGameSDK.getInstance().onPause(this);
		//厂商多渠道统计
		UQAdSDK.getInstance().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		UPayGameSDK.getInstance().onStop(this);
		//厂商多渠道统计
		UQAdSDK.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LorbeRixSdkBridge.getInstance().onDestroy();
		UPayGameSDK.getInstance().onDestroy(this);
		//厂商多渠道统计
		UQAdSDK.getInstance().onDestroy(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result goes to the payment SDK together with this activity.
		UPayGameSDK.getInstance().onActivityResult(this,requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// New intents go to the payment SDK without the activity reference.
		UPayGameSDK.getInstance().onNewIntent(intent);
	}
}
