/*
 * Builds and posts a single notification with a fixed title that reopens MainActivity when tapped;
 * the given text is used both as the ticker and as the body.
 */
package com.quatera.android.alice.framework.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quatera.android.alice.MainActivity;
import com.quatera.android.alice.R;
import com.quatera.android.alice.framework.Platform;

public class AliceNotification {
	/**
	 * The request code is fixed, so every instance builds its PendingIntent for MainActivity under
	 * the same code.
	 */
	private final int REQUEST_CODE = 9999;
	private Context ctx;
	private String text;
	private int id;

	public AliceNotification(Context ctx, String text, int id) {
		this.ctx = ctx;
		this.text = text;
		this.id = id;
	}

	@SuppressWarnings("deprecation")
	public void show() {
		log("notification show:" + text);
		try {
			final Intent i = new Intent(ctx, MainActivity.class);
			final PendingIntent pi = PendingIntent.getActivity(ctx,
					REQUEST_CODE, i, 0);
			Notification notification = new Notification();
			notification.when = System.currentTimeMillis();
			notification.icon = R.drawable.icon;
			notification.tickerText = text;
			notification.setLatestEventInfo(ctx, "Alice's Mad Tea Party", text,
					pi);
			NotificationManager nm = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting with an id that is already shown replaces that notification. Any exception
			// is swallowed and logged only in debug mode.
			nm.notify(id, notification);
		} catch (Exception e) {
			log("AliceNotification#show error:" + e.getMessage());
		}
	}

	private static void log(String msg) {
		if (Platform.isDebugMode()) {
			Log.d("ALICE", msg);
		}
	}
}
