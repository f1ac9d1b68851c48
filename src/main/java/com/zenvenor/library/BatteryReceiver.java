/*
 * Turns each battery broadcast into a percentage of full charge and stores it in the static
 * SupportClass.TheBattery, where A_GetBattery reads it.
 */
package com.zenvenor.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery's charge, in percent, in SupportClass.TheBattery for A_GetBattery.
 */
public class BatteryReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Float arithmetic keeps fractions: a level of 45 on a scale of 50 gives 45 * 100 / 50 =
		// 90.
		SupportClass.TheBattery = level * 100f / scale;
	}
}
