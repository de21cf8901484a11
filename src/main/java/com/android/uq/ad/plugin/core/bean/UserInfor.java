/*
 * Holds a player id, age and gender, set once by the constructor with no setters; passed to
 * UQAdMiddleLayer.setUserInfor.
 */
package com.android.uq.ad.plugin.core.bean;

/** The player as the ad plug-ins know him. */
public class UserInfor {
	private String userId;
	private int age;
	private int gender;

	public UserInfor(String userId, int age, int gender) {
		this.userId = userId;
		this.age = age;
		this.gender = gender;
	}

	public String getUserId() {
		return userId;
	}

	public int getAge() {
		return age;
	}

	public int getGender() {
		return gender;
	}
}
