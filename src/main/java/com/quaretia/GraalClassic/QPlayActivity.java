/*
 * Hosts the game. onCreate builds a GLView driven by a QPlayRenderer and publishes the activity in
 * the static mainActivity so static helpers can reach its view. Resume and pause switch mPaused,
 * the view's GL thread and accelerometer delivery to the view together. Push data is kept by
 * ParseExtras until SendNotificationEvent queues it to the GL thread.
 */
package com.quaretia.GraalClassic;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * The launcher activity. It shows a GLView whose thread runs the engine through QPlayRenderer.
 */
public class QPlayActivity extends Activity
{
	public static QPlayActivity mainActivity;

	/**
	 * Read by QPlayRenderer.drawFrame: no frame counts while paused.
	 */
	boolean mPaused;
	private GLView mGLView;
	private String mExtras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// runOnGLThread reaches the view only through this field, so it must be set before any
		// event is queued.
		mainActivity = this;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		mGLView = new GLView(this);
		// The renderer gets the display size in pixels, the APK path and the private files
		// directory.
		mGLView.setRenderer(new QPlayRenderer(this, metrics.widthPixels, metrics.heightPixels,
				getApplicationInfo().sourceDir, getFilesDir().getAbsolutePath()));
		setContentView(mGLView);

		// the library ships with the app
		Natives.downloaded = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
		mGLView.onResume();
		// Registered on every resume and removed on every pause, so readings made while paused
		// never reach the view or the engine.
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(mGLView, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
		mGLView.onPause();
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mGLView);
	}

	/**
	 * Needs a created activity, since both mainActivity and its view are dereferenced; r runs on
	 * the view's GL thread, not on the caller's thread.
	 */
	public static void runOnGLThread(Runnable r) {
		mainActivity.mGLView.queueEvent(r);
	}

	/**
	 * Keeps the data of a push message for the next SendNotificationEvent.
	 */
	public void ParseExtras(String datas) {
		mExtras = datas;
	}

	/**
	 * Hands the kept data ("" when none) to the engine, and forgets it.
	 */
	public void SendNotificationEvent() {
		// Captured in a final local before mExtras is cleared, so the runnable sends the value as
		// it was even if ParseExtras runs again before the GL thread gets to it.
		final String datas = (mExtras != null) ? mExtras : "";
		mExtras = null;
		runOnGLThread(new Runnable()
		{
			public void run()
			{
				Natives.onNotification(datas);
			}
		});
	}

	/**
	 * Called by QPlayRenderer once the engine is configured. The activity has no script function
	 * of its own to register.
	 */
	public void onRegisterScriptFunctions() {
	}
}
