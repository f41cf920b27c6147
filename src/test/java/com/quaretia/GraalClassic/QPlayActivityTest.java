/*
 * Runs the whole activity on the Robolectric host with a live GL thread. AndroidHost plays the
 * device (launch, surface, tilt, push), while EngineLog holds each engine call as a text line and
 * counts frames; tests block on await and awaitFrames instead of fixed sleeps where they can.
 * tearDown ends the game after every test so that no GL thread, static flag or log line leaks into
 * the next test.
 */
package com.quaretia.GraalClassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import qplay.AndroidHost;
import qplay.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class QPlayActivityTest
{
	private ActivityController<QPlayActivity> game;

	@After
	public void tearDown() throws InterruptedException {
		// end joins the GL thread and resets Natives.loaded, the GL wrapper and the log.
		AndroidHost.end(game);
	}

	private void running() throws InterruptedException {
		// Waits until the engine is configured and has produced at least five frames.
		assertNotNull(EngineLog.await("QPlayMain"));
		assertTrue(EngineLog.awaitFrames(5) >= 5);
	}

	@Test
	public void startHandsTheDeviceToTheEngineThenRunsFrames() throws InterruptedException {
		game = AndroidHost.show(AndroidHost.launch(null));
		QPlayActivity activity = game.get();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Width and height come from AndroidHost's 800x480 surface, the save path is the first
		// external files dir, xdpi, ydpi and scaledDensity appear truncated to ints, and the url
		// is empty for a launcher start.
		assertEquals("QPlayMain(" + Locale.getDefault().getLanguage() + ", " + activity.getApplicationInfo().sourceDir
				+ ", " + activity.getFilesDir() + ", " + activity.getExternalFilesDirs(null)[0] + ", 800, 480, "
				+ metrics.densityDpi + ", " + (int) metrics.xdpi + ", " + (int) metrics.ydpi + ", "
				+ (int) metrics.scaledDensity + ", )", EngineLog.await("QPlayMain"));
		assertTrue(EngineLog.awaitFrames(10) >= 10);
	}

	@Test
	public void startFromLinkHandsItsUri() throws InterruptedException {
		game = AndroidHost.show(AndroidHost.launch("qplay://server/level1"));
		assertTrue(EngineLog.await("QPlayMain").endsWith(", qplay://server/level1)"));
	}

	@Test
	public void resizeReachesTheEngine() throws InterruptedException {
		game = AndroidHost.show(AndroidHost.launch(null));
		running();
		// A second surface on the running game must reach the engine as a resize.
		AndroidHost.surface(game.get(), 1024, 600);
		assertNotNull(EngineLog.await("onSizeChanged(1024, 600)"));
	}

	@Test
	public void noFrameWhilePaused() throws InterruptedException {
		game = AndroidHost.show(AndroidHost.launch(null));
		running();
		game.pause();
		// The first 300 ms lets the pause settle; the frame count must then stay still for another
		// 300 ms, and after resume it must pass the paused count by five.
		Thread.sleep(300);
		int paused = EngineLog.frames();
		Thread.sleep(300);
		assertEquals(paused, EngineLog.frames());
		game.resume();
		assertTrue(EngineLog.awaitFrames(paused + 5) >= paused + 5);
	}

	@Test
	public void framesGoOnOnANewSurface() throws InterruptedException {
		game = AndroidHost.show(AndroidHost.launch(null));
		running();
		AndroidHost.loseSurface(game.get());
		// the surface is gone once the callback returns, so the GL thread must not be drawing on it
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("GLThread"))
				assertFalse(Arrays.toString(thread.getStackTrace()).contains("EglHelper.swap"));
		Thread.sleep(300);
		// lost is the count after the loss; a new 800x480 surface must bring onSizeChanged and
		// five more frames.
		int lost = EngineLog.frames();
		AndroidHost.surface(game.get(), 800, 480);
		assertNotNull(EngineLog.await("onSizeChanged(800, 480)"));
		assertTrue(EngineLog.awaitFrames(lost + 5) >= lost + 5);
	}

	@Test
	public void tiltReachesTheEngineOnlyWhileResumed() throws InterruptedException {
		game = AndroidHost.show(AndroidHost.launch(null));
		running();
		AndroidHost.tilt(9.81f, -0.5f, 3.7f);
		// Each reading reaches onAccelerator as an int truncated toward zero, so 9.81, -0.5, 3.7
		// arrive as 9, 0, 3.
		assertNotNull(EngineLog.await("onAccelerator(9, 0, 3)"));
		game.pause();
		AndroidHost.tilt(1, 1, 1);
		game.resume();
		// Waiting five frames after the resume gives any queued tilt time to arrive before
		// checking that the paused reading never did.
		EngineLog.awaitFrames(EngineLog.frames() + 5);
		assertFalse(EngineLog.calls().contains("onAccelerator(1, 1, 1)"));
	}

	@Test
	public void eventsQueuedBeforeTheEngineRunAfterItInOrder() throws InterruptedException {
		// Launched without show, so no surface exists and the engine has not started when the two
		// events are queued.
		game = AndroidHost.launch(null);
		QPlayActivity.runOnGLThread(new Runnable()
		{
			public void run()
			{
				Natives.onNotification("first");
			}
		});
		QPlayActivity.runOnGLThread(new Runnable()
		{
			public void run()
			{
				Natives.onNotification("second");
			}
		});
		AndroidHost.show(game);
		assertNotNull(EngineLog.await("onNotification(second)"));
		List<String> calls = EngineLog.calls();
		assertTrue(calls.get(0).startsWith("QPlayMain"));
		// QPlayMain must be the first call, then the queued events at indices 1 and 2, in the
		// order they were queued.
		assertEquals(Arrays.asList("onNotification(first)", "onNotification(second)"), calls.subList(1, 3));
	}

	@Test
	public void rendererGetsTheWrappedGL() throws InterruptedException {
		// The wrapper hands over the GL of a second context: the renderer's glDisable must reach it.
		// (Under Robolectric GL10 can't be cast to GL, so the wrapper's GL comes from EGL.)
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(display, new int[2]);
		EGLConfig[] config = new EGLConfig[1];
		egl.eglChooseConfig(display, new int[] { EGL10.EGL_NONE }, config, 1, new int[1]);
		final GL wrapped = new EGLContextFactory().createContext(egl, display, config[0]).getGL();
		final List<Object> given = new ArrayList<Object>();
		game = AndroidHost.launch(null);
		AndroidHost.view(game.get()).setGLWrapper(new GLView.GLWrapper()
		{
			public GL wrap(GL gl)
			{
				given.add(gl);
				return wrapped;
			}
		});
		AndroidHost.show(game);
		running();
		// Dithering off on wrapped shows that the renderer's glDisable reached the wrapped GL,
		// while the GL given to the wrapper kept it on.
		assertFalse(((GL11) wrapped).glIsEnabled(GL10.GL_DITHER));
		assertTrue(((GL11) given.get(0)).glIsEnabled(GL10.GL_DITHER));
	}
}
