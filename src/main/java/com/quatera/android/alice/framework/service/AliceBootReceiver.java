/*
 * Restarts the repeating notification service once the device finishes booting; other broadcast
 * actions are ignored, and any failure is only logged, and only in debug mode.
 */
package com.quatera.android.alice.framework.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quatera.android.alice.framework.NotificationServiceManager;
import com.quatera.android.alice.framework.Platform;

public class AliceBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		log("alice boot");
		try {
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
				NotificationServiceManager.startRepeatService(context);
			}
		} catch (Exception e) {
			log("alice boot error" + e.getMessage());
		}
	}

	private static void log(String msg) {
		if (Platform.isDebugMode()) {
			Log.d("ALICE", msg);
		}
	}
}
