/*
 * Holds string constants used by ad plugin code such as AdbrixPlugin.trackEvent: event names for
 * the ad and party groups, level tags and currency codes. Each event name's value equals its
 * constant name; the level tags and currency codes differ.
 */
package com.android.uq.ad.plugin.params;

public class UQAdConstantValue {
	public static final String UQ_AD_New_USER_GUIDE_EVENT = "UQ_AD_New_USER_GUIDE_EVENT";
	public static final String UQ_AD_REGISTER_EVENT = "UQ_AD_REGISTER_EVENT";
	
	public static final String UQ_AD_LOGIN_EVENT = "UQ_AD_LOGIN_EVENT";
	public static final String UQ_AD_CREATE_PLAYER_EVENT = "UQ_AD_CREATE_PLAYER_EVENT";
	public static final String UQ_AD_LEVEL_EVENT = "UQ_AD_LEVEL_EVENT";
	/**
	 * AdbrixPlugin.trackEvent compares event names to this value to spot payments.
	 */
	public static final String UQ_AD_PAY_EVENT = "UQ_AD_PAY_EVENT";
	
	
	public static final String UQ_PARTY_New_USER_GUIDE_EVENT = "UQ_PARTY_New_USER_GUIDE_EVENT";
	public static final String UQ_PARTY_REGISTER_EVENT = "UQ_PARTY_REGISTER_EVENT";
	
	public static final String UQ_PARTY_NO_REGISTER_EVENT = "UQ_PARTY_NO_REGISTER_EVENT";
	public static final String UQ_PARTY_LOGIN_EVENT = "UQ_PARTY_LOGIN_EVENT";
	public static final String UQ_PARTY_NO_LOGIN_EVENT = "UQ_PARTY_NO_LOGIN_EVENT";
	
	/**
	 * Level tags drop the prefix, e.g. UQ_AD_LEVEL_10 holds LEVEL10.
	 */
	public static final String UQ_AD_LEVEL_5 = "LEVEL5";
	public static final String UQ_AD_LEVEL_10 = "LEVEL10";
	public static final String UQ_AD_LEVEL_15 = "LEVEL15";
	public static final String UQ_AD_LEVEL_20 = "LEVEL20";

	/**
	 * Named after countries but holding ISO 4217 currency codes, e.g. SouthKorean is KRW and
	 * Taiwan is TWD.
	 */
	public static final String UnitedStates = "USD";
	public static final String SouthKorean = "KRW";
	public static final String Thailand = "THB";
	public static final String China = "CNY";
	public static final String Taiwan = "TWD";
	public static final String Philippines = "PHP";
	public static final String Russian = "RUB";
}
