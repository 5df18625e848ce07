/*
 * Schedules a repeating alarm that starts AliceService, and stores the game's pending
 * notifications for that service. Notifications and a timestamp are kept in the "ALICE"
 * SharedPreferences file under DATA (a JSON array) and LASTTIME (milliseconds). computeNotifyData
 * writes both from the root stage, while getNotifyData and getLastTime read them back, falling
 * back to an empty list or zero. stopRepeatService cancels the alarm and wipes the whole
 * preference file.
 */
package com.quatera.android.alice.framework;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.quatera.android.alice.framework.service.AliceService;
import com.quatera.android.alice.gameobject.RootStage;
import com.quatera.android.alice.model.NotificationManager;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class NotificationServiceManager {
	/**
	 * Uses RTC, which does not wake the device. The first alarm fires 300000 ms (5 minutes) after
	 * now, then every 5 minutes. Any exception is logged and swallowed.
	 */
	public static void startRepeatService(Context ctx) {
		log(" ========= start alarm");
		try {
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			long now = System.currentTimeMillis();
			// Building this intent also starts AliceService right away, so one run happens now,
			// before the first alarm.
			Intent intent = createStartServiceIntent(ctx);
			PendingIntent pi = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.setRepeating(AlarmManager.RTC, now + 5 * 60 * 1000, 5 * 60 * 1000, pi);
		} catch(Exception ex) {
			log("start alarm error: "+ex.getMessage());
		}
	}

	public static void stopRepeatService(Context ctx) {
		log(" ========== stop alarm");
		try {
			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			// Rebuilt with the same service class, extra and request code 0 so the PendingIntent
			// matches the scheduled one and cancel removes it.
			Intent intent = new Intent(ctx, AliceService.class);
			intent.putExtra("type", "start");
			PendingIntent pi = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pi);
			// Clearing removes DATA and LASTTIME too, so afterwards getNotifyData returns an empty
			// list and getLastTime returns 0.
			clearPreference(ctx);
		} catch(Exception ex) {
			log("stop alarm error: "+ex.getMessage());
		}
	}

	private static Intent createStartServiceIntent(Context ctx) {
		Intent intent = new Intent(ctx, AliceService.class);
		intent.putExtra("type", "start");
		// Side effect: the service is started here, not only by the alarm.
		ctx.startService(intent);
		return intent;
	}

	private static void clearPreference(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("ALICE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.clear();
		edit.commit();

	}

	/**
	 * Snapshots the notification manager's list, then records the current time as LASTTIME.
	 */
	public static void computeNotifyData(final Context ctx, final RootStage rootStage) {
		List<NotificationManager.AliceNotifyData> items = rootStage.notificationManager.getNotifyData();
		putNotifyData(ctx, items);
		putTime(ctx, System.currentTimeMillis());
	}

	private static void putNotifyData(Context ctx, List<NotificationManager.AliceNotifyData> items) {
		SharedPreferences pref = ctx.getSharedPreferences("ALICE", Context.MODE_PRIVATE);
		try {
			// 256K characters is only an initial capacity; the writer grows beyond it if needed.
			StringWriter sw = new StringWriter(256*1024);
			Json json = new Json(JsonWriter.OutputType.json);
			json.setWriter(sw);
			// Produces an array such as [{"text":"...","time":1234}], one object per item, in list
			// order. An empty list stores "[]".
			json.writeArrayStart();
			for(NotificationManager.AliceNotifyData item : items) {
				json.writeObjectStart();
				json.writeValue("text", item.text);
				json.writeValue("time", item.time);
				json.writeObjectEnd();
			}
			json.writeArrayEnd();

			SharedPreferences.Editor edit = pref.edit();
			edit.putString("DATA", sw.toString());
			edit.commit();

		} catch(Exception e) {
			log("NotificationServiceManager#putNotiyData error: "+e.getMessage());
		}
	}

	public static long getLastTime(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("ALICE", Context.MODE_PRIVATE);

		// Stays 0 when LASTTIME was never written or reading it throws.
		long lastTime = 0;
		try {
			lastTime = pref.getLong("LASTTIME", 0);
		} catch(Exception e) {
			log("NotificationServiceManager#getLastTime error: "+e.getMessage());
		}
		return lastTime;
	}

	public static List<NotificationManager.AliceNotifyData> getNotifyData(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("ALICE", Context.MODE_PRIVATE);
		try {
			// A missing DATA entry parses as "[]" and yields an empty list. Any parse or field
			// error also yields an empty list instead of throwing.
			String jsonString = pref.getString("DATA", "[]");
			JsonValue v = new JsonReader().parse(jsonString);
			List<NotificationManager.AliceNotifyData> list = new ArrayList<NotificationManager.AliceNotifyData>();
			// Walks the array's children as a linked list through next, keeping the stored order.
			for(JsonValue entry = v.child; entry != null; entry=entry.next) {
				NotificationManager.AliceNotifyData item = new NotificationManager.AliceNotifyData();
				item.text = entry.getString("text");
				item.time = entry.getLong("time");
				list.add(item);
			}
			return list;
		} catch(Exception e) {
			log("NotificationServiceManager#getNotifyData error: "+e.getMessage());
			return new ArrayList<NotificationManager.AliceNotifyData>();
		}
	}

	public static void putTime(Context ctx, long time) {
		SharedPreferences pref = ctx.getSharedPreferences("ALICE", Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor edit = pref.edit();
			edit.putLong("LASTTIME", time);
			edit.commit();
		} catch(Exception e) {
			log("NotificationServiceManager#putTime error: "+e.getMessage());
		}
	}

	/**
	 * Writes through android.util.Log, and only when Platform.isDebugMode is true.
	 */
	private static void log(String text) {
	    if(Platform.isDebugMode()) {
            Log.d("ALICE", text);
	    }
	}
}
