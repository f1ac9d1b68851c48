/*
 * Hosts the Unity player as the whole content view and forwards lifecycle, input, focus and
 * configuration events to UnityPlayer, the SuperHelper SDK and the AFSDK singleton. onCreate
 * builds the player, then runs initLibrary and initSDK; superHelper is created there and used by
 * later lifecycle callbacks, so those rely on onCreate having run. initLibrary registers battery
 * and download-complete receivers, clears notifications and stops the polling service while the
 * game is open; onDestroy unregisters the receivers and re-enables notifications through
 * SupportClass, which starts polling again.
 */
package com.zenvenor.quanminsifu;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.BatteryReceiver;
import com.zenvenor.library.DownloadDoneReceiver;
import com.zenvenor.library.RendererLoader;
import com.zenvenor.library.SupportClass;
import com.ryantang.rtpollingdemo.PollingService;
import com.ryantang.rtpollingdemo.PollingUtils;
import com.supersdk.presenter.SuperHelper;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends Activity {
	protected UnityPlayer mUnityPlayer;
	private SuperHelper superHelper = null;
	private BatteryReceiver batteryReceiver = null;
	private DownloadDoneReceiver downloadDoneReceiver = null;

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// Setup activity layout
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		// The player's "hide_status_bar" setting, true when absent, decides fullscreen.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		// initialize my library
		initLibrary();
		// sdk的初始化
		initSDK(savedInstanceState);
		// hook
		AFSDK.getInstance().Android_OnCreate(mUnityPlayer.getContext());
	}

	private void initSDK(Bundle savedInstanceState) {
		superHelper = SuperHelper.geApi();
		superHelper.activity_creat(this, savedInstanceState);
	}

	private void initLibrary() {
		// battery
		IntentFilter BatteryintentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, BatteryintentFilter);

		// download
		downloadDoneReceiver = new DownloadDoneReceiver();
		IntentFilter mDownloadDoneReceiverFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downloadDoneReceiver, mDownloadDoneReceiverFilter);
		
		// clear notify
		NotificationManager NotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification this app has shown.
		NotifyMgr.cancelAll();
		
		// stop Polling Service
		PollingUtils.stopPollingService(this, PollingService.class, "com.ryantang.service.PollingService");
		
		// collect GPU info if not cached yet
		SharedPreferences mSharedPreferences = this.getSharedPreferences("GPUinfo", Context.MODE_PRIVATE);
		String extensions = mSharedPreferences.getString("EXTENSIONS", null);
		if (TextUtils.isEmpty(extensions))
		{
			Intent intent = new Intent();
			intent.setClass(this, RendererLoader.class);
			startActivity(intent);
		}
	}

	private void destroyStuff() {
		// Records notifications as enabled and starts the polling service if this process has not
		// started it yet.
		SupportClass.A_SetNotifyEnabled(true);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	protected void onDestroy() {
		AFSDK.getInstance().Android_OnDestroy();
		// These receivers were registered in initLibrary; unregistering a receiver that is not
		// registered throws, so this relies on onCreate having completed.
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(downloadDoneReceiver);
		destroyStuff();
		mUnityPlayer.quit();
		super.onDestroy();
		// The SDK is told after super.onDestroy, while the AFSDK hook runs before it.
		superHelper.activity_destroy();
	}

	protected void onPause() {
		AFSDK.getInstance().Android_OnPause();
		super.onPause();
		mUnityPlayer.pause();
		superHelper.activity_pause();
	}

	protected void onResume() {
		AFSDK.getInstance().Android_OnResume();
		super.onResume();
		mUnityPlayer.resume();
		superHelper.activity_resume();
	}

	// onStart
	protected void onStart() {
		super.onStart();
		AFSDK.getInstance().Android_OnStart();
		superHelper.activity_start();
	}
	// onRestart
	protected void onRestart() {
		super.onRestart();
		AFSDK.getInstance().Android_OnRestart();
		superHelper.activity_restart();
	}
	// onStop
	protected void onStop() {
		AFSDK.getInstance().Android_OnStop();
		super.onStop();
		superHelper.activity_stop();
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
		if (hasFocus) {
			AFSDK.getInstance().Android_GetFocus();
		} else {
			AFSDK.getInstance().Android_LostFocus();
		}
	}

	// Force event injection for the multiple keyevent type.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events go to onKeyMultiple rather than onKeyDown or onKeyUp, so they are
		// injected into Unity here.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass key and motion events on to Unity.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns Unity's result without calling the base Activity handling.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// AFSDK sees the key first; its result is ignored.
		AFSDK.getInstance().Android_onKeyDown(keyCode, event);
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override
	public void onBackPressed() {
		AFSDK.getInstance().Android_OnBackPressed();
		super.onBackPressed();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	/**
	 * Joystick and other generic motion events also go to Unity.
	 */
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	// 接收被调用Activity时返回的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		AFSDK.getInstance().Android_OnActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	// 再次打开 Activity 的时候响应
	@Override
	protected void onNewIntent(Intent intent)
	{
		AFSDK.getInstance().Android_OnNewIntent(intent);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The SDK adds its state to the bundle after the activity's own state is written.
		superHelper.activity_save_instance_state(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		superHelper.activity_restore_instance_state(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		AFSDK.getInstance().Android_OnConfigurationChanged();		
	}
}
