package com.android.upay.bean;

/**
 * One entry of the third-party login list: the drawable name of its button and the class that
 * runs its login.
 */
public class ThirdLoginsInfor {
	public String icon;
	public String loginClass;
}
