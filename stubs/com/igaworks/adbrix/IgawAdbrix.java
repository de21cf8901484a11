// Stand-in for Igaworks Adbrix's tracking calls (com.igaworks.adbrix.IgawAdbrix): records them in IgawCommon.calls().
package com.igaworks.adbrix;

import com.igaworks.IgawCommon;

public class IgawAdbrix {
	public static void retention(String tag) {
		IgawCommon.record("retention " + tag);
	}

	public static void buy(String productKey) {
		IgawCommon.record("buy " + productKey);
	}

	public static void firstTimeExperience(String name) {
		IgawCommon.record("firstTimeExperience " + name);
	}
}
