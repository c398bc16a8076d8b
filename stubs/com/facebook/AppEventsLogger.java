// Stand-in for the Facebook SDK's AppEventsLogger, an ad-measurement service that is not rebuilt
// here: activateApp only logs.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
		Log.i("AppEventsLogger", "activateApp " + applicationId);
	}
}
