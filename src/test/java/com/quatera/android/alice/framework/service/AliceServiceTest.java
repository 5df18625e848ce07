package com.quatera.android.alice.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quatera.android.alice.framework.NotificationServiceManager;
import com.quatera.android.alice.model.NotificationManager.AliceNotifyData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import phone.PhoneTest;

/** Local notifications: the schedule made on pause, posted by the alarm's service when due, the alarm kept over a reboot. */
public class AliceServiceTest extends PhoneTest {
    @Test
    public void theAlarmPostsWhatIsDueAndARebootRestartsIt() throws Exception {
        phone.start();
        assertTrue(phone.waitFor("touch \"play\"", 20));
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        phone.step("pause");
        phone.run(0.5);
        List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, set.size());
        // the first one due: the reminder after 3 days without play (the data's crops grow in under
        // 30 minutes, too soon for a harvest notice)
        AliceNotifyData first = NotificationServiceManager.getNotifyData(app).get(0);
        assertTrue(phone.readout().indexOf("notification #") < 0);

        timePasses(app, first.time - System.currentTimeMillis() + 60_000);
        shadowOf(alarms).fireAlarm(set.get(0));
        phone.run(0.5);
        assertTrue(phone.readout().contains("notification #1000 \"" + first.text + "\""));

        alarms.cancel(set.get(0).operation); // the reboot clears the alarms
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        phone.run(0.5);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    /** Time passes for the service: the saved schedule and the last check move back by ms. */
    private static void timePasses(Context app, long ms) throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("ALICE", Context.MODE_PRIVATE);
        JSONArray data = new JSONArray(prefs.getString("DATA", "[]"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            item.put("time", item.getLong("time") - ms);
        }
        prefs.edit().putString("DATA", data.toString()).putLong("LASTTIME", prefs.getLong("LASTTIME", 0) - ms).commit();
    }
}
