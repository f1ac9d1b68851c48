/*
 * Bridges a Unity game to Android services through static methods that all read
 * UnityPlayer.currentActivity, so each call needs a live Unity activity. Notification requests are
 * saved in the "NotifySharedPreferences" store, keyed by hour and minute, and A_SetNotifyEnabled
 * starts a polling service to act on them. Update checks compare dotted version strings, show a
 * dialog the user cannot dismiss, and hand the APK to DownloadManager, passing the manager and
 * request id to DownloadDoneReceiver through its static fields. Other methods read device
 * identifiers, the app version and cached GPU extensions, or map resource names to ids by
 * reflection.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.ryantang.rtpollingdemo.PollingService;
import com.ryantang.rtpollingdemo.PollingUtils;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SupportClass {


    public static final String TAG = "Unity";

    /**
     * Starts at 0 and is returned unchanged by A_GetBattery; no method in this class writes it.
     */
    public static float TheBattery = 0;

    /**
     * Set once the polling service is started and never cleared here, so later
     * A_SetNotifyEnabled(true) calls do not start it again.
     */
    private static boolean HasNotifyStarted = false;

    ///////////////////////////////////////////////////////
    // Android interface
    // battery
    public static float A_GetBattery() {
    	return TheBattery;
    }
    // version
    public static String A_GetVersion() {
    	// Fallback returned whenever the package lookup throws.
    	String the_ver = "1.0.0";
    	try {
    		Context mContext = UnityPlayer.currentActivity.getApplicationContext();
    		PackageManager packageManager = mContext.getPackageManager();
    		PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(),0);
    		the_ver = packInfo.versionName;
    	}
		catch (Exception e)
		{
			// do nothing
		}
    	return the_ver;
    }
    // extensions
    public static String A_GetExtensions() {
    	SharedPreferences mSharedPreferences = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("GPUinfo", Context.MODE_PRIVATE);
    	// Null until something has been cached under "EXTENSIONS".
    	String extensions = mSharedPreferences.getString("EXTENSIONS", null);
        return extensions;
    }
    
	//---------------------------------------------------------------------------
	// [A_XXX Series]
	//---------------------------------------------------------------------------
	public static void A_SetNotifyEnabled(boolean enabled)
	{
		// The flag is stored under key "Enabled" in the same store as the notification entries;
		// passing false only records "false" and does not stop a running service.
		Context mContext = UnityPlayer.currentActivity.getApplicationContext();
		
		// 记录
		addNotify("Enabled", String.valueOf(enabled));

		// 开启轮询服务
		if (enabled && false == HasNotifyStarted)
	    {
	        PollingUtils.startPollingService(mContext, 60, PollingService.class, "com.ryantang.service.PollingService");
	        
	        HasNotifyStarted = true;
	    }
	}
	
	/**
	 * Stores one entry keyed by clock time without zero padding, e.g. 9:05 with title "A" and
	 * content "B" gives key "9_5" and value "at_A_B"; a second request for the same hour and
	 * minute replaces the first, since putString overwrites the key.
	 */
	public static void A_AddNotifyAt(int in_hour, int in_min, String in_title, String in_content)
	{
		// 组包
		String KEY = in_hour + "_" + in_min;
		String VALUE = "at_" + in_title + "_" + in_content;
		// 记录
		addNotify(KEY, VALUE);
	}
	
	/**
	 * Turns a delay into a clock time and stores it in the same hour_minute key format, so the
	 * date is dropped: at 23:50 with in_minute 20 the calendar rolls to 00:10 the next day and the
	 * key is "0_10".
	 */
	public static void A_AddNotifyAfter(String in_title, String in_content, int in_minute)
	{
		// 时间运算
		Date now_date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now_date);
		calendar.add(Calendar.MINUTE, in_minute);
		Date dest_date = calendar.getTime();
		// 提取信息
		int the_hour = dest_date.getHours();
		int the_min = dest_date.getMinutes();
		// 组包
		String KEY = the_hour + "_" + the_min;
		// The "after_" marker is what A_ClearAfterNotify searches for.
		String VALUE = "after_" + in_title + "_" + in_content;
		// 记录
		addNotify(KEY, VALUE);
	}
	
	public static void A_ClearAfterNotify()
	{
		Context mContext = UnityPlayer.currentActivity.getApplicationContext();
		SharedPreferences mSp = mContext.getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE);
		HashMap<String, String> AllNotifyInfo = (HashMap<String, String>)mSp.getAll();
		SharedPreferences.Editor mEditor = mSp.edit();
		
		boolean need_clear = false;
		for(Map.Entry<String, String> entry:AllNotifyInfo.entrySet())
		{
			// The test matches the text anywhere in the value, not only as its prefix; all
			// removals go through one editor and are committed once.
			if (entry.getValue().contains("after_"))
			{
				mEditor.remove(entry.getKey());
				need_clear = true;
			}
		}
		
		// Skips the disk write when no entry matched.
		if (need_clear)
			mEditor.commit();
	}
	
	public static void A_ShowAllNotify()
	{
		Context mContext = UnityPlayer.currentActivity.getApplicationContext();
		SharedPreferences mSp = mContext.getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE);
		HashMap<String, String> AllNotifyInfo = (HashMap<String, String>)mSp.getAll();
		for(Map.Entry<String, String> entry:AllNotifyInfo.entrySet())
		{
		    Log.d(TAG,"key = "+entry.getKey() + ", value = " + entry.getValue());
		}
	}
	
	/**
	 * commit writes synchronously, so the entry is stored by the time the A_ method returns.
	 */
	private static void addNotify(String in_key , String in_value)
	{
		Context mContext = UnityPlayer.currentActivity.getApplicationContext();
		// save key value
		SharedPreferences mSp = mContext.getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSp.edit();
		editor.putString(in_key, in_value);
		editor.commit();
	}
	//---------------------------------------------------------------------------
	// [A_XXX Series]
	//---------------------------------------------------------------------------
	public static void A_Message(final String message)
	{
		Activity theActivity = UnityPlayer.currentActivity;
		// Toasts must be created on the UI thread, and calls from Unity may arrive on another
		// thread.
		theActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(
						UnityPlayer.currentActivity,
						message,
						Toast.LENGTH_LONG)
						.show();
			}
		});
	}
	
	//---------------------------------------------------------------------------
	// [A_GetXXX Series]
	//---------------------------------------------------------------------------
	public static String A_GetMac()
	{
		Activity theActivity = UnityPlayer.currentActivity;
		WifiManager wifi = (WifiManager) theActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	public static String A_GetDeviceId()
	{
		Activity theActivity = UnityPlayer.currentActivity;
		TelephonyManager TelephonyMgr = (TelephonyManager)theActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId(); 
		return szImei;
	}
	
	public static String A_GetSerialNumber()
	{
		return Build.SERIAL;
	}
	
	public static String A_GetAndroidId()
	{
		Activity theActivity = UnityPlayer.currentActivity;
		Context ctx = theActivity.getApplicationContext();
		
		String szAndroidId = Settings.Secure.getString(
             ctx.getContentResolver(), Settings.Secure.ANDROID_ID
		);
		return szAndroidId;
	}
	
	public static String A_GetImsi()
	{
		Activity theActivity = UnityPlayer.currentActivity;
		TelephonyManager TelephonyMgr = (TelephonyManager)theActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String szImsi = TelephonyMgr.getSubscriberId();
		return szImsi;
	}

	
	//---------------------------------------------------------------------------
	// [Check Update]
	//---------------------------------------------------------------------------
	public static String A_GetUpdateUrl()
	{
		AFSDK mAFSDK = AFSDK.getInstance();
		return mAFSDK.getValue("Update_Url");
	}
	
	public static void A_CheckUpdate(final String version, final String download_url ,final String description)
	{
		Activity theActivity = UnityPlayer.currentActivity;
		// The version check and dialog run on the UI thread because AlertDialog must be built and
		// shown there.
		theActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isNeedUpdate = shouldUpdate(version);
				// 判断是否需要更新
				if (isNeedUpdate)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
					builder.setTitle("版本升级");
					builder.setMessage(description);
					
					//当点确定按钮时下载新的apk
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							download(download_url);
						}
					});
					AlertDialog dialog = builder.create();
					//强制升级
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		});
		
    }
	static void download(String download_url){
		
		Activity activity=UnityPlayer.currentActivity;
		// The manager and activity are put on DownloadDoneReceiver before enqueue, so they are in
		// place before the completion broadcast can arrive.
		DownloadDoneReceiver.dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);				
		DownloadDoneReceiver.activity=activity;
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(download_url));
		int networkTypes=DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI;		
		// Mobile and Wi-Fi are allowed but roaming is not; the timestamp gives each download its
		// own file name in the public "/zenvenor_install" directory.
		request.setAllowedNetworkTypes(networkTypes)
			   .setAllowedOverRoaming(false)
		       .setTitle("game_installer")
		       .setDescription("game_installer")
		       .setDestinationInExternalPublicDir("/zenvenor_install", "game_installer"+System.currentTimeMillis()+".apk");
				
		DownloadDoneReceiver. enqueue = DownloadDoneReceiver.dm.enqueue(request);
		Intent i = new Intent();
		// Opens the system downloads screen after the request is queued.
		i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);						
		activity.startActivity(i);
	}
	
	/**
	 * 判断是否需要更新
	 * @param serverVer 服务器上的新版本号
	 * @return true:需要更新
	 */
	public static boolean shouldUpdate(String serverVer) {
		// True only when the server version is strictly newer, because isServerVerOlder returns
		// false only in that case.
		String localVer = A_GetVersion();
		if (!isServerVerOlder(serverVer, localVer)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 服务端版本号与本地版本号比较
	 * @param serverVer 服务端版本号
	 * @param localVer 本地版本号
	 * @return 当服务端版本号比本地小，大，相等时，分别返回true，false，true
	 */
	private static boolean isServerVerOlder(String serverVer, String localVer){
		// An empty string on either side means no update.
		if("".equals(serverVer) || "".equals(localVer)){
			return true;
		}
		String[] ss1 = serverVer.split("\\.");
		String[] ss2 = localVer.split("\\.");
		// The shorter version is padded with zeros, so "1.2.1" against local "1.2" compares
		// [1,2,1] with [1,2,0]; at index 2, 1 beats 0 and false is returned, meaning update.
		int n = Math.max(ss1.length, ss2.length);
		int[] sss1 = new int[n];
		int[] sss2 = new int[n];
		// A non-numeric part such as "1.2b" makes parseInt throw, and the answer true suppresses
		// the update.
		try {
			for(int i = 0;i < n; i++){
				 sss1[i] = i < ss1.length ? Integer.parseInt(ss1[i]) : 0;
				 sss2[i] = i < ss2.length ? Integer.parseInt(ss2[i]) : 0;
			}
		} catch (NumberFormatException e) {
			// 无法识别的版本号不提示更新
			return true;
		}
		
		// The first differing component decides; if all are equal, true is returned, so equal
		// versions never prompt.
		for(int i = 0; i < n; i++){
			if (sss1[i] > sss2[i]){
				return false;
			}
			if(sss1[i] < sss2[i]){
				return true;
			}
		}
		return true;
	}
	
	
    ///////////////////////////////////////////////////////
    // Support Function
    public static int GetIdFromR(Context activity, String the_class, String the_name)
    {
    	// Returned when the class or field is missing or unreadable.
    	int the_id = -1;
    	try {
	    	String pkgName = activity.getPackageName();
	    	// For the_class "drawable" and the_name "app_icon" this loads <package>.R$drawable,
	    	// using the runtime package name, and reads its static field app_icon.
	    	String the_class_name = pkgName + ".R$" + the_class;
			Class<?> the_r_class = Class.forName(the_class_name);
			Field f = the_r_class.getField(the_name);
			// The field is static, so the object passed to getInt is ignored.
			the_id = f.getInt(the_r_class);
    	} catch (Exception e) {
    		// do nothing
    	}
    	return the_id;
    }
}
