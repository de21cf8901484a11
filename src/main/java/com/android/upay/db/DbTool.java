/*
 * Stores logged-in user profiles through one lazily created UserData helper that all the static
 * methods share. insterUserData parses the account JSON and maps its fields onto UserData columns.
 * It also caches the name and third-party service in preferences and CacheZone, then replaces any
 * existing row for that user id on a background thread. insterThirdUser rewrites a third-party
 * profile's name and type and sends it down the same path, while the query, delete and update
 * methods pass straight through to UserData.
 */
package com.android.upay.db;

import android.content.ContentValues;
import android.content.Context;

import com.android.upay.util.CacheZone;
import com.android.upay.util.Constants;
import com.android.upay.util.Logger;
import com.android.upay.util.UQUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库插入数据或更新数据 utils
 * 
 */
public class DbTool {

	/**
	 * Created from the first Context passed to any method here and reused afterwards; later
	 * contexts do not replace it.
	 */
	public static UserData data;

	/**
	 * 插入用户数据到数据库
	 * 
	 */
	public static void insterUserData(final Context context,
			String userInfor, String accessToken) {
		// Declared final so the background thread below can read it after this method returns.
		// optString yields an empty string for absent keys, so missing profile fields are stored
		// as empty values rather than skipped.
		final ContentValues values = new ContentValues();
		try {
			JSONObject user = new JSONObject(userInfor);
			String thirdServiceName = user.optString(Constants.HTTP_THIRDSERNAME);
			
			values.put(UserData.COL_TOKEN, accessToken);
			values.put(UserData.COL_UERRTYPE,
					user.optString("userType"));
			values.put(UserData.COL_USERNAME,
					user.optString("username"));
			values.put(UserData.COL_USERID,
					user.optString("id"));
			values.put(UserData.COL_DEVID,
					user.optString("deviceId"));
			values.put(UserData.COL_SOURCE,
					user.optString(Constants.HTTP_SOURCE));
			
			values.put(UserData.COL_THIRD_LOGIN, thirdServiceName);
			
			// 保存玩家姓名到sharedPreference
			UQUtils.setInfor(new String[] { Constants.HTTP_USER_NAME },
					new String[] { user.optString("username") },
					context);
			
			// 保存游戏缓存信息
			CacheZone.thirdServiceName = thirdServiceName;
			Logger.d("DbTool insterUserData CacheZone thirdServiceName:" + CacheZone.thirdServiceName);
			CacheZone.userName=user.optString("username");
			
			if (data == null) {
				data = new UserData(context);
			}
			
			// 先删除同一用户的旧记录，再插入新记录
			new Thread(){
				@Override
				public void run () {
					// Deleting before inserting keeps a single row per user id; in the reverse
					// order the new row would match the where clause and be removed too.
					String where = UserData.COL_USERID+"=?";
					String[] args = {user.optString("id")};
					data.deleteUserRecoder(where, args);
					data.insert(values);
				}
			}.start();

		} catch (JSONException e) {
			// Malformed JSON stops before any column, preference or cache is written, so nothing
			// is saved.
			e.printStackTrace();
		}
	}

	/**
	 * 数据库查询操作，返回ArrayList 均是用户的信息
	 * 
	 * @param context
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public static ArrayList<HashMap<String, String>> queryUserInfor(
			Context context, String selection, String[] selectionArgs) {

		if (data == null) {
			data = new UserData(context);
		}

		return data.query(selection, selectionArgs);

	}

	/**
	 * 删除数据库操作
	 * 
	 * @param context
	 * @param whereClaus
	 * @param whereArgs
	 */
	public static void deleteUserRecoder(Context context, String whereClaus,
			String[] whereArgs) {

		if (data == null) {
			data = new UserData(context);
		}

		data.deleteUserRecoder(whereClaus, whereArgs);

	}

	/**
	 * 更新数据库操作
	 * 
	 * @param context
	 * @param whereClaus
	 * @param whereArgs
	 * @param values
	 * @return
	 */
	public static int udateUserInfo(Context context, String whereClaus,
			String[] whereArgs, ContentValues values) {

		if (data == null) {
			data = new UserData(context);
		}
		return data.udateUserInfor(whereClaus, whereArgs, values);
	}
	
	
	/**
	 * 插入第三方平台用户到数据库
	 * 
	 * @param context
	 * @param userInfor
	 * @param accessToken
	 */
	public static void insterThirdUser(final Context context, final String userInfor,
			String accessToken) {
		
		
		try {
			JSONObject thirdUser = new JSONObject(userInfor);
			// use the third party name as username
			thirdUser.put(Constants.HTTP_USER_NAME, thirdUser.optString(Constants.HTTP_THIRDNAME));
			// mark the user type as FORMAL_THIRD
			thirdUser.put("userType", "FORMAL_THIRD");
			// Re-serialising the object lets the common insert path do the column mapping, caching
			// and background replace for third-party accounts as well.
			insterUserData(context, thirdUser.toString(), accessToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

}
