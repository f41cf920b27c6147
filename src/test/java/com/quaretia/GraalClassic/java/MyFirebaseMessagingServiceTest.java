/*
 * Sends push messages through AndroidHost.push into MyFirebaseMessagingService and reads from
 * EngineLog which onNotification data reached the engine on the GL thread. Most tests start a game
 * first, and tearDown ends it only if one was started. The remaining tests call the service's
 * token hook and its worker directly.
 */
package com.quaretia.GraalClassic.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.quaretia.GraalClassic.QPlayActivity;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import qplay.AndroidHost;
import qplay.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest
{
	private ActivityController<QPlayActivity> game;

	private void running() throws InterruptedException {
		game = AndroidHost.show(AndroidHost.launch(null));
		// Waits only for QPlayMain, so any later onNotification runs after the engine is
		// configured.
		assertNotNull(EngineLog.await("QPlayMain"));
	}

	@After
	public void tearDown() throws InterruptedException {
		if (game != null)
			AndroidHost.end(game);
	}

	private static Bundle data(String key, String value) {
		Bundle data = new Bundle();
		data.putString(key, value);
		return data;
	}

	@Test
	public void messageDataReachesTheEngine() throws InterruptedException {
		running();
		AndroidHost.push(data("datas", "gift:42"));
		assertNotNull(EngineLog.await("onNotification(gift:42)"));
	}

	@Test
	public void messageWithoutDatasGivesTheEngineNone() throws InterruptedException {
		running();
		AndroidHost.push(data("datas", "gift:42"));
		// The second message lacks datas and must reach the engine as empty data, not as a repeat
		// of gift:42.
		AndroidHost.push(data("other", "x"));
		assertEquals("onNotification()", EngineLog.await("onNotification()"));
		// Clearing the log keeps the next await from matching the earlier line; an empty Bundle
		// must also give empty data.
		EngineLog.clear();
		AndroidHost.push(new Bundle());
		assertEquals("onNotification()", EngineLog.await("onNotification()"));
		// Only checks that onNewToken returns without throwing.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("t");
	}

	@Test
	public void messageBeforeTheGameStartsIsDropped() {
		// With no activity, the push must return without throwing; game stays null, so tearDown
		// has nothing to end.
		QPlayActivity.mainActivity = null;
		AndroidHost.push(data("datas", "gift:42"));
	}

	@Test
	public void workerReportsSuccess() {
		// Empty input data and a single-thread executor; the other collaborators are null, so
		// doWork must not need them.
		WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
				new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), null, null, null, null);
		assertEquals(ListenableWorker.Result.success(),
				new MyFirebaseMessagingService.MyWorker(RuntimeEnvironment.getApplication(), params).doWork());
	}
}
