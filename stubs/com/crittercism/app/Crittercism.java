// Stand-in for Crittercism, the crash-report service: the real one sends crash reports to its
// servers; this one only records that the app initialised it and with which app id. Nothing is sent.
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

	private static String appId;

	public static synchronized void initialize(Context context, String appId) {
		Crittercism.appId = appId;
	}

	public static synchronized boolean isInitialized() {
		return appId != null;
	}
}
