/*
 * Stand-in for the game engine's player view (com.unity3d.player.UnityPlayer). The engine is not
 * rebuilt: this view draws nothing and only keeps what the Java side hands it, so that the
 * activity runs and a test can see what reached the engine.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;
	/** Every message handed to the game's scripts, in order. */
	public static final List<String> sentMessages = new ArrayList<String>();

	public final List<InputEvent> events = new ArrayList<InputEvent>();
	public boolean paused;
	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String object, String method, String message) {
		Log.d("Unity", "UnitySendMessage " + object + "." + method + "(" + message + ")");
		// Keeps only the text; Unity instead calls that method on the named object.
		sentMessages.add(message);
	}

	public Bundle getSettings() {
		return settings;
	}

	public void quit() {
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public boolean injectEvent(InputEvent event) {
		events.add(event);
		return true;
	}
}
