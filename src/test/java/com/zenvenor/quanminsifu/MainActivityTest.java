/*
 * Robolectric tests of MainActivity as the engine's host: the view it shows, when it launches the
 * GPU probe, how key, touch and pause events reach the UnityPlayer, and when the polling alarm is
 * scheduled. The UnityPlayer used here records received events and its paused state, and the tests
 * read those records directly. The probe is launched only while the GPUinfo preferences hold no
 * EXTENSIONS value.
 */
package com.zenvenor.quanminsifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.zenvenor.library.RendererLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheEngineViewAndProbesTheGpuOnlyWhenNotCached() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertEquals(activity, UnityPlayer.currentActivity);
		assertEquals(RendererLoader.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Once extensions are cached, a second MainActivity starts no activity.
		activity.getSharedPreferences("GPUinfo", Context.MODE_PRIVATE).edit().putString("EXTENSIONS", "GL_OES_x").commit();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void lifeAndInputReachTheEngineAndDestroyArmsPolling() {
		// Clears the static notify flag, which other tests may have set, before the activity is
		// built.
		ReflectionHelpers.setStaticField(com.zenvenor.library.SupportClass.class, "HasNotifyStarted", false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		UnityPlayer player = activity.mUnityPlayer;

		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		// Both events must show up in the player's recorded list, so the activity has to forward
		// them rather than consume them.
		activity.dispatchKeyEvent(key);
		long now = SystemClock.uptimeMillis();
		MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
		activity.dispatchTouchEvent(touch);
		assertTrue(player.events.contains(key));
		assertTrue(player.events.contains(touch));

		// Pausing and resuming the activity must switch the player's paused state off and on
		// again.
		controller.pause();
		assertTrue(player.paused);
		controller.resume();
		assertFalse(player.paused);

		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// No polling alarm exists while the game is in the foreground; the full pause, stop and
		// destroy sequence leaves one scheduled.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		controller.pause().stop().destroy();
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
	}
}
