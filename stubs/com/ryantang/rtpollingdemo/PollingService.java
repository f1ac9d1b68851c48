/*
 * Working replacement for the polling library's service (com.ryantang.rtpollingdemo), which no
 * registry serves. Each start reads "NotifySharedPreferences" as SupportClass writes it: when
 * "Enabled" is "true", the entry keyed by the current hour and minute ("H_M", value
 * "at_<title>_<content>" or "after_<title>_<content>") is posted as a notification that opens
 * the app.
 */
package com.ryantang.rtpollingdemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Calendar;

public class PollingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences sp = getSharedPreferences("NotifySharedPreferences", MODE_PRIVATE);
		Calendar now = Calendar.getInstance();
		String key = now.get(Calendar.HOUR_OF_DAY) + "_" + now.get(Calendar.MINUTE);
		String due = sp.getString(key, null);
		if ("true".equals(sp.getString("Enabled", null)) && due != null) {
			String[] parts = due.split("_", 3);
			Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(android.R.drawable.ic_dialog_info)
					.setContentTitle(parts[1])
					.setContentText(parts[2])
					.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
					.setAutoCancel(true)
					.build();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(key.hashCode(), notification);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
