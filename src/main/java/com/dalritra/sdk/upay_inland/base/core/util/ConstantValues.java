/*
 * Holds the list of Android permission names that are granted at run time.
 */
package com.dalritra.sdk.upay_inland.base.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wrapping Arrays.asList in an ArrayList gives a resizable list that holds the same names in the
 * same order; membership is checked with contains(), which compares whole strings exactly, so a
 * name must match to the last character.
 */
public class ConstantValues {
    /**
     * The permissions Android grants only at run time: the dangerous ones, and the two special
     * ones (overlay, write settings) that need their settings screen.
     */
    public static final List<String> runTimePermissionList = new ArrayList<String>(Arrays.asList(
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",
            "android.permission.CAMERA",
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "com.android.voicemail.permission.ADD_VOICEMAIL",
            "android.permission.USE_SIP",
            "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.BODY_SENSORS",
            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.RECEIVE_MMS",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.WRITE_SETTINGS"));
}
