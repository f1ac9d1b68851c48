/*
 * Runs MainActivity through its whole lifecycle under Robolectric and prints what there is to
 * inspect: the Application class, the engine view, each registered receiver with its action, any
 * activity started at launch and the polling alarm left after destroy. It asserts nothing, so it
 * passes as long as no step throws.
 */
package com.zenvenor.quanminsifu;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, as a device would run it: MainActivity created, started and resumed, then
 * paused, stopped and destroyed, with the log on the terminal. Run by the README's start command;
 * the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		// Sends android.util.Log output to standard out, so the app's log lines appear among the
		// printed ones.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println("content view: " + content.getChildAt(0).getClass().getName());
		// Lists every receiver registered with the application; getAction(0) shows only the first
		// action of each filter.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
			System.out.println("receiver: " + receiver.broadcastReceiver.getClass().getName()
					+ " for " + receiver.intentFilter.getAction(0));
		// Nothing is started when the GPU extensions are already cached, because MainActivity
		// launches the probe only when they are missing.
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println("started: " + (started == null ? "nothing" : started.getComponent().getClassName()));

		controller.pause().stop().destroy();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// interval is in milliseconds, so dividing by 1000 gives seconds; the saved intent shows
		// which service and action the alarm starts.
		System.out.println("polling alarm: " + (alarm == null ? "none"
				: "every " + alarm.interval / 1000 + " s, " + shadowOf(alarm.operation).getSavedIntent()));
	}
}
