/*
 * Runs on each start to post a game notification that has come due since the previous run. It
 * reads the last check time and the stored notification list and picks one entry whose time falls
 * in between. It shows that entry, then saves the current time as the start of the next window.
 */
package com.quatera.android.alice.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quatera.android.alice.framework.NotificationServiceManager;
import com.quatera.android.alice.framework.Platform;
import com.quatera.android.alice.model.NotificationManager;

import java.util.List;

public class AliceService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log(" ========= onCreate : AliceService");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log(" ========= onDestroy: AliceService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log(" ========= onStartCommand : AliceService");
		try {
			// 時間チェック
			long currentTime = System.currentTimeMillis();

			long lastTime = NotificationServiceManager.getLastTime(this);
			List<NotificationManager.AliceNotifyData> values = NotificationServiceManager.getNotifyData(this);
			NotificationManager.AliceNotifyData targetData = null;
			for(NotificationManager.AliceNotifyData value : values) {
				// The window includes lastTime and excludes now, and the last match in list order
				// wins; e.g. lastTime 1000, now 5000 and times 900, 2000, 4000 select 4000.
				if(value.time >= lastTime && value.time < currentTime) {
					targetData = value;
				}
			}

			//notification
			if(targetData != null) {
				AliceNotification aliceNotification = new AliceNotification(this, targetData.text, 1000);
				aliceNotification.show();
			}

			// 今回のチェック時刻を保存
			NotificationServiceManager.putTime(this, currentTime);

		} catch(Exception e) {
			log("AliceService#onStartCommand error " + e.getMessage());
		}
		// Not sticky: the system does not recreate the service if it is killed.
		return Service.START_NOT_STICKY;
	}

	private static void log(String msg) {
		if (Platform.isDebugMode()) {
			Log.d("ALICE", msg);
		}
	}
}
