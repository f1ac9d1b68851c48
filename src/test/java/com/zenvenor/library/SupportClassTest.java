/*
 * Robolectric tests of SupportClass's static helpers, exercised through a started MainActivity:
 * battery, version, GPU extensions, toasts, device identifiers, resource lookup, the update
 * download and install, and timed notifications. Each test starts in startGame, which builds and
 * resumes the activity and removes the GPU probe it launches from the started-activity queue.
 * Broadcasts and posted work run only when the main looper is idled, which broadcast and several
 * tests do explicitly. SupportClass, AFSDK and DownloadDoneReceiver hold static state between
 * tests, so the notification test resets the flag it depends on through reflection.
 */
package com.zenvenor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ryantang.rtpollingdemo.PollingService;
import com.zenvenor.quanminsifu.MainActivity;
import com.zenvenor.quanminsifu.R;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SupportClassTest {
	private MainActivity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity starts RendererLoader when no extensions are cached; taking it here means
		// later checks of started activities see only what each test causes.
		shadowOf(activity).getNextStartedActivity(); // the GPU probe
	}

	private void broadcast(Intent intent) {
		// Sending only queues the broadcast; idling the main looper delivers it to the registered
		// receivers, so checks made after this call see its effect.
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void batteryBroadcastGivesThePercentage() {
		// Level 45 on scale 50 is 90 percent once the app's registered battery receiver has stored
		// it.
		broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		assertEquals(90f, SupportClass.A_GetBattery(), 0f);
	}

	@Test
	public void versionIsTheManifestsVersionName() {
		// Expects the versionName from the app's manifest, so changing the manifest version breaks
		// this test.
		assertEquals("1.0.3", SupportClass.A_GetVersion());
	}

	@Test
	public void gpuProbeCachesTheExtensions() {
		RendererLoader probe = Robolectric.buildActivity(RendererLoader.class).setup().get();
		// A dynamic proxy stands in for GL10 and answers the extension string when the first
		// argument is GL_EXTENSIONS and null otherwise, so no real GL context is needed.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> args[0].equals(GL10.GL_EXTENSIONS) ? "GL_OES_depth24 GL_OES_x" : null);
		// Calling the renderer callback directly skips GLSurfaceView's thread; A_GetExtensions
		// then reads the value back from the GPUinfo preferences.
		probe.onSurfaceCreated(gl, null);
		assertEquals("GL_OES_depth24 GL_OES_x", SupportClass.A_GetExtensions());
		// The probe finishes itself once it has stored the value.
		assertTrue(probe.isFinishing());
	}

	@Test
	public void messageShowsAToast() {
		SupportClass.A_Message("hello");
		// Idling lets any work that A_Message posted to the main thread run before the latest
		// toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceIdsAreTheDevicesValues() {
		// Robolectric's telephony shadow checks READ_PHONE_STATE for device and subscriber ids, so
		// the permission is granted before they are read.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
		// The MAC comes from the connection info of the WifiManager on the application context,
		// which the shadow is given here.
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
		shadowOf(phone).setSubscriberId("460001234567890");
		// Build.SERIAL is a static final field, so it is replaced through reflection.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SN42");
		// ANDROID_ID is written into Robolectric's secure settings through the activity's content
		// resolver.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

		assertEquals("0a:1b:2c:3d:4e:5f", SupportClass.A_GetMac());
		assertEquals("356938035643809", SupportClass.A_GetDeviceId());
		assertEquals("SN42", SupportClass.A_GetSerialNumber());
		assertEquals("a1b2c3d4e5f60718", SupportClass.A_GetAndroidId());
		assertEquals("460001234567890", SupportClass.A_GetImsi());
	}

	@Test
	public void resourceIdsComeFromR() {
		// GetIdFromR returns the id compiled into R for a known type and name, and -1 when either
		// the name or the resource type is unknown.
		assertEquals(R.layout.activity_main, SupportClass.GetIdFromR(activity, "layout", "activity_main"));
		assertEquals(-1, SupportClass.GetIdFromR(activity, "layout", "no_such_layout"));
		assertEquals(-1, SupportClass.GetIdFromR(activity, "no_such_type", "activity_main"));
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() {
		SupportClass.A_CheckUpdate("1.0.3", "http://example.invalid/same.apk", "same");
		SupportClass.A_CheckUpdate("0.9.9", "http://example.invalid/old.apk", "older");
		SupportClass.A_CheckUpdate("1.0.3.0", "http://example.invalid/same.apk", "four parts");
		SupportClass.A_CheckUpdate("1.0.x", "http://example.invalid/odd.apk", "unreadable");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A_GetUpdateUrl reads Update_Url from AFSDK's shared values; the request URI checked
		// below proves this URL is the one downloaded.
		AFSDK.getInstance().setValue("Update_Url", "http://example.invalid/game-1.1.0.apk");
		SupportClass.A_CheckUpdate("1.1.0", SupportClass.A_GetUpdateUrl(), "newer");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The shadow of DownloadManager refuses a non-standard public folder from Android 10 on,
		// whatever the target; the app, targeting 22, has legacy storage there: play an Android 9.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
		// Confirming the dialog queues the download through DownloadManager and records its id in
		// DownloadDoneReceiver.enqueue.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Sets SDK_INT to 35 for the rest of the test, so only the enqueue step runs as Android 9.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);

		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// The shadow keeps each queued request by its id, so this confirms both the stored enqueue
		// id and the URL.
		DownloadManager.Request request = shadowOf(dm).getRequest(DownloadDoneReceiver.enqueue);
		assertEquals("http://example.invalid/game-1.1.0.apk", shadowOf(request).getUri().toString());
		// setStatus changes only the shadow's record and sends no broadcast, so the completion
		// broadcasts below are sent by hand; at this point the activity started must be the system
		// downloads screen.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());

		// A completion for a different id, enqueue + 1, must start nothing.
		broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadDoneReceiver.enqueue + 1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadDoneReceiver.enqueue));
		// The matching id starts the installer on DownloadManager's content URI for that download,
		// with the package-archive type.
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals("content://downloads/all_downloads/" + DownloadDoneReceiver.enqueue, installer.getData().toString());
	}

	@Test
	public void dueNotificationIsPostedOnlyWhenEnabled() throws InterruptedException {
		// HasNotifyStarted is static and may still be set by an earlier test in the same sandbox,
		// so it is cleared before polling is enabled.
		ReflectionHelpers.setStaticField(SupportClass.class, "HasNotifyStarted", false);
		// A_AddNotifyAfter and the service each read the clock: keep both in one minute.
		while (Calendar.getInstance().get(Calendar.SECOND) >= 55)
			Thread.sleep(500);
		// A delay of 0 stores an entry under the current hour and minute. A delay of 5 stores one
		// under a different H_M key, which is not due now.
		SupportClass.A_AddNotifyAfter("Energy", "Your energy is full", 0);
		SupportClass.A_AddNotifyAfter("Later", "not yet", 5);
		// Enabling turns on the Enabled flag and schedules the polling alarm that the next lines
		// read back.
		SupportClass.A_SetNotifyEnabled(true);

		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The alarm's PendingIntent holds the service start intent; building the service with it
		// and calling startCommand runs one poll synchronously, as the alarm would.
		PendingIntent poll = shadowOf(alarms).peekNextScheduledAlarm().operation;
		Intent start = shadowOf(poll).getSavedIntent();
		Robolectric.buildService(PollingService.class, start).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		// Only the due entry is posted, with its title and text split from the stored value, and
		// tapping it opens MainActivity, the launcher activity.
		assertEquals(1, posted.size());
		assertEquals("Energy", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your energy is full", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		notifications.cancelAll();
		// After disabling, the due entry is still stored, but a poll posts nothing because the
		// service checks Enabled first.
		SupportClass.A_SetNotifyEnabled(false);
		Robolectric.buildService(PollingService.class, start).create().startCommand(0, 2);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// Starting MainActivity again leaves no polling alarm scheduled.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void clearAfterNotifyKeepsTheAtEntries() {
		SupportClass.A_AddNotifyAfter("Energy", "full", 90);
		SupportClass.A_AddNotifyAt(20, 30, "Arena", "opens");
		// Only the after_ entries are removed; the at_ entry stays under its H_M key, here 20_30.
		SupportClass.A_ClearAfterNotify();
		SharedPreferences notify = activity.getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE);
		assertEquals("at_Arena_opens", notify.getString("20_30", null));
		assertFalse(notify.getAll().containsValue("after_Energy_full"));
	}
}
