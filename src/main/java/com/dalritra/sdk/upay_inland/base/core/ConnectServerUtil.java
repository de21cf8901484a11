/*
 * Holds one eagerly made instance whose inner AsyncTask posts the game server a player entered.
 * The task is a non-static inner class, so it is created from that instance, as
 * getConnectInstance().new TaskForUploadServerId(). The post runs off the main thread through
 * ConnectionNet with the shared UPayGameGloableParams.context; the reply is only logged.
 */
package com.dalritra.sdk.upay_inland.base.core;

import android.os.AsyncTask;

import com.android.upay.net.ConnectionNet;
import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;
import com.dalritra.sdk.upay_inland.base.upaytopcore.LogHelper;

import org.json.JSONObject;

import java.util.HashMap;

public class ConnectServerUtil {
	private static final ConnectServerUtil connectServerUtil = new ConnectServerUtil();

	private ConnectServerUtil() {
	}

	public static ConnectServerUtil getConnectInstance() {
		return connectServerUtil;
	}

	/**
	 * Posts the game server a player entered to the USDK server. Values in order: url, uid, token,
	 * serverId, practiceMode, channelId, provinceCode, appId, cpId.
	 */
	public class TaskForUploadServerId extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... values) {
			String[] names = { "uid", "token", "serverId", "practiceMode", "channelId",
					"provinceCode", "appId", "cpId" };
			HashMap<String, String> params = new HashMap<String, String>();
			for (int i = 0; i < names.length; i++) {
				// values[0] holds the url, so each name takes the value one place later: uid is
				// values[1] and cpId is values[8]. Fewer than nine values throws here.
				params.put(names[i], values[i + 1]);
			}
			return ConnectionNet.connectService(values[0], params, UPayGameGloableParams.context);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			LogHelper.out("ConnectServerUtil>---TaskForUploadServerId>---", result);
		}
	}
}
