/*
 * Turns an incoming GCM data message into a status-bar notification that shows the bundle's
 * "default" text.
 */
package com.quatera.android.alice.framework.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quatera.android.alice.framework.Platform;

public class AliceGcmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		log("GCM receive");
		try {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
				String type = gcm.getMessageType(intent);
				if (type.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE)) {
					String text = bundle.getString("default");
					if (text == null) {
						text = "";
					}
					// The fixed id 20000 makes each new push replace the previous push
					// notification instead of stacking; missing text becomes an empty string.
					AliceNotification notificationMgr = new AliceNotification(
							context, text, 20000);
					notificationMgr.show();
				}
			}
		} catch (Exception e) {
			// Logs the message together with only the method name and line number of the top stack
			// frame.
			StackTraceElement ste = e.getStackTrace()[0];
			log("gcm receive error :" + e.getMessage() + "\n"
					+ ste.getMethodName() + "/" + ste.getLineNumber());
		}
	}

	private static void log(String msg) {
		if (Platform.isDebugMode()) {
			Log.d("ALICE", msg);
		}
	}
}
