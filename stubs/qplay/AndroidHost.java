/*
 * Stand-in for the Android device and system around the game, on the Robolectric host; the
 * README's start runs it (mvn -q test -Dtest=AndroidHost, with -Duri=... to start from a link).
 * It launches QPlayActivity, gives it a surface, a size and window focus, lets frames run, sends
 * one accelerometer reading and one push message, pauses, resumes, loses and regains the surface,
 * and ends. EngineLog prints what the engine received; tests use the same host calls.
 */
package qplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.firebase.messaging.RemoteMessage;
import com.quaretia.GraalClassic.GLView;
import com.quaretia.GraalClassic.Natives;
import com.quaretia.GraalClassic.QPlayActivity;
import com.quaretia.GraalClassic.java.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class AndroidHost
{
	public static final int WIDTH = 800, HEIGHT = 480;

	private static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Launches the game as the launcher does, or as a link does when uri is not null, on a device
	 * with an accelerometer. The window has no surface yet.
	 */
	public static ActivityController<QPlayActivity> launch(String uri) {
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Intent intent = (uri == null) ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		return Robolectric.buildActivity(QPlayActivity.class, intent).setup();
	}

	/** The window gets a WIDTH x HEIGHT surface and the focus. */
	public static ActivityController<QPlayActivity> show(ActivityController<QPlayActivity> game) {
		surface(game.get(), WIDTH, HEIGHT);
		return game.windowFocusChanged(true);
	}

	public static GLView view(Activity activity) {
		return (GLView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The window gets a new surface of that size. */
	public static void surface(Activity activity, int width, int height) {
		GLView view = view(activity);
		// surfaceCreated is called on every resize as well, where a device that keeps its surface
		// only calls surfaceChanged.
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, width, height);
	}

	public static void loseSurface(Activity activity) {
		GLView view = view(activity);
		view.surfaceDestroyed(view.getHolder());
	}

	public static void tilt(float x, float y, float z) {
		Sensor accelerometer = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, z }).build());
	}

	/** A push message with that data arrives at the messaging service. */
	public static void push(Bundle data) {
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
	}

	/** The process ends: the GL thread stops, and the engine's state goes with it. */
	public static void end(ActivityController<QPlayActivity> game) throws InterruptedException {
		game.pause().stop().destroy();
		view(game.get()).requestExitAndWait();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("GLThread"))
				thread.join();
		// A real process end wipes static fields; in the single test JVM they are reset here so
		// the next launch starts with no engine loaded, no GL wrapper and an empty log.
		Natives.loaded = false;
		GLView.mGLWrapper = null;
		EngineLog.clear();
	}

	private static void frames(String when) throws InterruptedException {
		Thread.sleep(500);
		System.out.println("host: " + when + ", frames made: " + EngineLog.frames());
	}

	@Test
	public void start() throws Exception {
		ActivityController<QPlayActivity> game = show(launch(System.getProperty("uri")));
		EngineLog.await("QPlayMain");
		frames("running");
		tilt(9.81f, -0.5f, 3.7f);
		Bundle message = new Bundle();
		message.putString("datas", "gift:42");
		push(message);
		surface(game.get(), HEIGHT, WIDTH);
		frames("resized");
		game.pause();
		frames("paused");
		game.resume();
		frames("resumed");
		loseSurface(game.get());
		frames("surface lost");
		surface(game.get(), WIDTH, HEIGHT);
		frames("surface regained");
		end(game);
	}
}
