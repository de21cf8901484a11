/*
 * Keeps a snapshot of the current role built from the game's JSON reports: ids, names, levels,
 * diamond balance, gang and creation time. It turns selected changes into ChannelBean submissions
 * to UPayGameSDK. init must run first, because it stores the activity used for preferences and
 * loads or seeds the creation time. onLogin clears the snapshot between accounts, and logData then
 * dispatches role updates, role creation and currency gain or spend by type. Within this class,
 * submissions happen on login, creation and level or VIP increases; currency reports only adjust
 * the in-memory balance that later submissions and orders read.
 */
package com.lorberix.dgs;

import android.app.Activity;

import com.android.uq.ad.plugin.core.UQAdSDK;
import com.dalritra.sdk.upay_inland.base.upaytopbean.ChannelBean;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks role state from game reports and passes it to the channel. Types used with
 * submitChannelData: 0 create, 1 login, 3 level-up, 4 pay.
 */
public class TaiQiLog {

	private Activity activity;

	private int level = 0;
	private int vipLevel = 0;
	private int serverId = 0;
	private String serverName = "";
	private long userId = 0;
	/**
	 * Public because payment orders read it as the game currency balance; sendItemLog clamps it at
	 * zero.
	 */
	public long userDiamond = 0;
	private String userName = "";
	private String gangName = "";

	/**
	 * Unix seconds as a string, persisted under CARETE_ROLE_TIME_KEY so the value survives
	 * restarts.
	 */
	private String createRoleTime = "";

	/**
	 * True right after onLogin, so the first attribute report sets a baseline instead of counting
	 * as a level-up.
	 */
	private boolean isFirstRun = false;
	/**
	 * Lets only the first role-attribute report after onLogin also be submitted as a login.
	 */
	private boolean isLoginReport = true;

	private static final String CARETE_ROLE_TIME_KEY = "CARETE_ROLE_TIME_KEY";

	/**
	 * Must run before any method that writes preferences. An empty stored value means nothing was
	 * saved yet, so the current time is stored in seconds, e.g. 12345678 ms becomes "12345".
	 */
	public void init(Activity activity) {
		this.activity = activity;
		createRoleTime = PreferencesUtils.getString(activity, CARETE_ROLE_TIME_KEY, createRoleTime);
		if ("".equals(createRoleTime)) {
			createRoleTime = (System.currentTimeMillis() / 1000) + "";
			PreferencesUtils.putString(activity, CARETE_ROLE_TIME_KEY, createRoleTime);
		}
	}

	/**
	 * Call on each account login. It clears the snapshot and re-arms both flags, so the next type
	 * 1 report is treated as a login rather than a level-up.
	 */
	public void onLogin() {
		isFirstRun = true;
		isLoginReport = true;
		level = 0;
		vipLevel = 0;
		serverId = 0;
		serverName = "";
		userId = 0;
		userDiamond = 0;
		userName = "";
		gangName = "";
	}

	/**
	 * Called with (0, 0) before a creation report so the new role starts from zero levels.
	 */
	public void setRoleAttr(int level, int vipLevel) {
		this.level = level;
		this.vipLevel = vipLevel;
	}

	/**
	 * 游戏数据统计上报
	 * 
	 * @param type
	 *            SDK_ROLE_ATTR 游戏角色信息更新 type=1<br>
	 *            SDK_ROLE_CREATE 游戏角色创建或首次进入 type=9<br>
	 *            SDK_GAIN_VIRTUAL 游戏内虚拟币获取 type=4<br>
	 *            SDK_CONSUME_VIRTUAL 游戏内虚拟币消耗 type=6<br>
	 * @param json
	 *            具体参数
	 */
	public void logData(int type, String json) {
		// Type 1 updates the attributes before the one-off login submission, so the level-up check
		// still sees isFirstRun set. A JSON error in either step is printed and swallowed, and it
		// skips clearing isLoginReport, so the next type 1 report retries the login submission.
		// Unknown types are ignored.
		switch (type) {
		case 1:
			try {
				sendRoleAttrLog(json);
				if (isLoginReport) {
					sendLoginRegisterLog(json, 2); // 只做首次登陆上报
				}
				isLoginReport = false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Both steps read the same JSON, so the levels set by the creation submission equal the
		// new ones and no level-up is submitted; isFirstRun ends up cleared.
		case 9:
			try {
				setRoleAttr(0, 0);
				sendLoginRegisterLog(json, 1); // 创号上报
				sendRoleAttrLog(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Gain (4) and spend (6) only adjust userDiamond locally; nothing is submitted.
		case 4: {
			try {
				sendItemLog(json, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		case 6: {
			try {
				sendItemLog(json, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 游戏角色相关信息设置
	 * 
	 * @param json
	 *            角色数据
	 * @param type
	 *            type=1 角色创建 其他 角色登录
	 * @throws JSONException
	 */
	public void sendLoginRegisterLog(String json, int type) throws JSONException {
		// serverName and serverId are required: a missing key throws before anything is submitted,
		// though serverName may already have been updated.
		JSONObject jsonObject = new JSONObject(json);
		serverName = jsonObject.getString("serverName");
		serverId = jsonObject.getInt("serverId");
		// A missing or JSON-null userId becomes 0, a missing or JSON-null userName "".
		userId = jsonObject.isNull("userId") ? 0 : jsonObject.getLong("userId");
		userName = jsonObject.isNull("userName") ? "" : jsonObject.getString("userName");

		// 正常没有level的默认是1
		level = jsonObject.isNull("userLevel") ? 1 : jsonObject.getInt("userLevel");
		// 正常没有vip的默认是0
		vipLevel = jsonObject.isNull("userVipLevel") ? 0 : jsonObject.getInt("userVipLevel");

		// Type 1 restamps and persists the creation time, replacing the value init seeded, before
		// submitting type 0; any other type submits a login (1).
		if (type == 1) {
			createRoleTime = (System.currentTimeMillis() / 1000) + "";
			PreferencesUtils.putString(activity, CARETE_ROLE_TIME_KEY, createRoleTime);
			submitChannelData(0);// 创角数据上报--泰奇sdk
			UQAdSDK.getInstance().firstTimeExperience("CreatePlayer");
		} else {
			submitChannelData(1);// 登录数据上传--泰奇sdk
		}
	}

	private void sendRoleAttrLog(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		boolean isUpdate = false;
		// A missing or null userLevel counts as 1 and userVipLevel as 0, the same defaults
		// sendLoginRegisterLog uses.
		int newLevel = jsonObject.isNull("userLevel") ? 1 : jsonObject.getInt("userLevel");
		int newVipLevel = jsonObject.isNull("userVipLevel") ? 0 : jsonObject.getInt("userVipLevel");

		// gangName is required; a missing key throws before the levels change, so the level-up
		// check never runs for that report.
		gangName = jsonObject.getString("gangName");
		userDiamond = jsonObject.isNull("userDiamond") ? 0 : jsonObject.getLong("userDiamond");

		// 首次上报不算升级
		if ((newLevel > level || newVipLevel > vipLevel) && !isFirstRun) {
			// A rise in either value counts, e.g. level 5 to 6 with VIP unchanged, or VIP 2 to 3
			// at the same level. A drop or no change does not count, and neither does the first
			// report after onLogin.
			isUpdate = true;
		} else {
			isUpdate = false;
		}
		this.level = newLevel;
		this.vipLevel = newVipLevel;
		// Cleared after each report that gets this far, so later reports compare against this
		// baseline.
		isFirstRun = false;

		if (isUpdate)
			submitChannelData(3);
	}

	/**
	 * Builds the record from the current snapshot, so values are only as fresh as the last report.
	 * A serverId below 1, such as the 0 left by onLogin, is sent as an empty zone id.
	 */
	public void submitChannelData(int type) {// 数据提交
		ChannelBean channelData = new ChannelBean();
		channelData.setRoleId(userId + "");
		channelData.setRoleName(userName);
		channelData.setRoleLevel(level + "");
		channelData.setZoneId(serverId < 1 ? "" : (serverId + ""));
		channelData.setZoneName(serverName);
		channelData.setVip(vipLevel + "");
		channelData.setBalance(userDiamond + "");
		channelData.setPartyName(gangName);
		channelData.setCreateTime(createRoleTime);
		UPayGameSDK.getInstance().submmitChannelData(channelData, type);

	}

	/**
	 * @param json
	 * @param type
	 *            0 获得货币和道具 1消耗货币
	 * @throws JSONException
	 */
	private void sendItemLog(String json, int type) throws JSONException {
		// A spend with a positive priceVirtualCurrency is ignored entirely, e.g. a value of 10
		// leaves the balance untouched; gains never check this field.
		JSONObject jsonObject = new JSONObject(json);
		if (type == 1) {
			if (jsonObject.has("priceVirtualCurrency") && jsonObject.getInt("priceVirtualCurrency") > 0) {
				return;
			}
		}

		// itemId is required even for non-diamond items, so a report without it throws.
		int itemID = jsonObject.getInt("itemId");

		if (isDiamond(itemID)) {
			long changeNum = jsonObject.getLong("number");
			// The sign of number is dropped and the direction comes from type. Spending 50 from 30
			// gives -20, which is clamped to 0; gaining -50 adds 50.
			changeNum = changeNum > 0 ? changeNum : -changeNum;
			// 设置用户钻石、点卷数目
			userDiamond += (type == 1 ? -1 : 1) * changeNum;
			userDiamond = userDiamond > 0 ? userDiamond : 0;
		}
	}

	/**
	 * Only item id 900101 changes the tracked diamond balance.
	 */
	private boolean isDiamond(int itemID) {
		return itemID == 900101;
	}
}
