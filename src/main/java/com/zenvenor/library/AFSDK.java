package com.zenvenor.library;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.zenvenor.sdk.SDK;

import java.util.HashMap;
import java.util.Map;

/**
 * The bridge between the game's scripts and the Java side: the values the scripts set, the
 * functions SDK registers for them to call by name, the activity's hooks, and the codes handed
 * back to the scripts through UnityPlayer.UnitySendMessage on the main thread.
 */
public class AFSDK extends Handler {
	private static final String TAG = "AFSDK";
	private static AFSDK mInstance = null;

	private final Map<String, String> mValues = new HashMap<String, String>();
	private final Map<String, String> mFunctions = new HashMap<String, String>();
	private Context mContext = null;

	private AFSDK() {
		// Bound to the main looper, so handleMessage and posted runnables such as ToastMessage run
		// on the main thread, whatever thread sends or posts.
		super(Looper.getMainLooper());
	}

	/**
	 * Synchronized so that two threads asking first at the same time still share one instance.
	 */
	public static synchronized AFSDK getInstance() {
		if (mInstance == null)
			mInstance = new AFSDK();
		return mInstance;
	}

	public Context getContext() {
		return mContext;
	}

	// values shared with the game's scripts; a key never set reads as ""
	public void setValue(String key, String value) {
		mValues.put(key, value);
	}

	public String getValue(String key) {
		// A key that was set to null also reads as "".
		String value = mValues.get(key);
		return value == null ? "" : value;
	}

	// host function name -> static method of SDK
	public void registerFunction(String funName, String methodName) {
		mFunctions.put(funName, methodName);
	}

	// the game's scripts run a registered function by its name
	public void callFunction(String funName) {
		String methodName = mFunctions.get(funName);
		if (methodName == null) {
			Log.d(TAG, "no function registered as " + funName);
			return;
		}
		try {
			// getMethod finds only a public method of SDK with no parameters, and invoke(null)
			// needs it to be static. Any failure, including an exception thrown inside the method,
			// is only logged, so the scripts get no code.
			SDK.class.getMethod(methodName).invoke(null);
		} catch (Exception e) {
			Log.e(TAG, "calling " + funName + " failed", e);
		}
	}

	// codes for the game's scripts, delivered on the main thread
	@Override
	public void handleMessage(Message msg) {
		// The code goes to the scripts as a decimal string: what 1009 arrives as "1009".
		UnityPlayer.UnitySendMessage("AFSDK", "OnMessage", String.valueOf(msg.what));
	}

	public void ToastMessage(final String message) {
		post(new Runnable() {
			@Override
			public void run() {
				// mContext is null until Android_OnCreate has run.
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	// activity hooks: a hook runs the function that SDK registers for its event, where there is one
	public void Android_OnCreate(Context context) {
		// Set before the SDK calls, so getContext returns this context while they run.
		mContext = context;
		SDK.globalInit();
		SDK.androidOnCreate();
	}

	public void Android_OnStart() {
		callFunction("Fun_Android_On_Start");
	}

	public void Android_OnRestart() {
	}

	public void Android_OnResume() {
	}

	public void Android_OnPause() {
		callFunction("Fun_Android_On_Pause");
	}

	public void Android_OnStop() {
	}

	public void Android_OnDestroy() {
		callFunction("Fun_Android_On_Destroy");
	}

	public void Android_GetFocus() {
		callFunction("Fun_Android_Get_Focus");
	}

	public void Android_LostFocus() {
	}

	public void Android_onKeyDown(int keyCode, KeyEvent event) {
	}

	public void Android_OnBackPressed() {
	}

	public void Android_OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void Android_OnNewIntent(Intent intent) {
	}

	public void Android_OnConfigurationChanged() {
	}
}
