package com.android.upay.util;

/**
 * 版本信息
 */
public class VersionInfor {
    /**
     * sdk版本信息
     */
    public static final String VERSIONDECRIPTION = "";

    /**
     * sdk版本号
     */
    public static final String VERSIONCODE = "1.0.1";
}
