/*
 * Shows a GLSurfaceView whose renderer is the activity itself. Once a GL context exists,
 * onSurfaceCreated reads the extension string, saves it to shared preferences and finishes; the
 * resize and frame callbacks do nothing.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Probes the GPU once: stores its GL extensions under "EXTENSIONS" in "GPUinfo" (read by
 * A_GetExtensions), then finishes.
 */
public class RendererLoader extends Activity implements GLSurfaceView.Renderer {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(this);
		setContentView(view);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// This runs on GLSurfaceView's render thread; commit writes synchronously, so the value is
		// stored before finish is called.
		getSharedPreferences("GPUinfo", MODE_PRIVATE).edit()
				.putString("EXTENSIONS", gl.glGetString(GL10.GL_EXTENSIONS)).commit();
		finish();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}
}
