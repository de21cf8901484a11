// Stand-in for Igaworks Adbrix's common part (com.igaworks.IgawCommon): no ad service is reached;
// it prints and records each call (calls()) so a run or test can read them.
package com.igaworks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgawCommon {
	private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/** Every Adbrix call so far, IgawAdbrix's included, e.g. "startSession", "buy 123". */
	public static List<String> calls() {
		return calls;
	}

	public static void record(String call) {
		System.out.println("Adbrix: " + call);
		calls.add(call);
	}

	public static void startApplication(Activity activity) {
		record("startApplication");
	}

	public static void startSession(Activity activity) {
		record("startSession");
	}

	public static void endSession() {
		record("endSession");
	}

	public static void setUserId(String userId) {
		record("setUserId " + userId);
	}

	public static void setAge(int age) {
		record("setAge " + age);
	}

	public static void setGender(int gender) {
		record("setGender " + gender);
	}
}
