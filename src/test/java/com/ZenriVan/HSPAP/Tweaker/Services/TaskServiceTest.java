/*
 * Runs TaskService rounds for real: ping rounds call the machine's ping and file-load rounds hit a
 * local HttpServer. Each round runs on its own thread and then schedules the next round on the
 * paused main looper; awaitRound polls until that is scheduled and nextRound then moves the clock
 * a second so it starts. Results are read from ping lines logged under Load, errorsInRow, the last
 * draw status broadcast, self-stop, the notification and the server's request paths. The tests
 * cover ping sizes, error thresholds at 10 and 50, stop on errors off, file loads, the
 * notification's stop action and screen-off pausing.
 */
package com.ZenriVan.HSPAP.Tweaker.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ZenriVan.HSPAP.Tweaker.Base.Constants;
import com.ZenriVan.HSPAP.Tweaker.ContentActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Ping rounds run this machine's ping through /system/bin/ping against 127.0.0.1; file-load rounds
 * fetch from a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest
{
	private final Application context = RuntimeEnvironment.getApplication();
	private final SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
	/**
	 * The server's handler threads add paths while the test thread reads, hence the synchronized
	 * list.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	@After
	public void stopServer()
	{
		if (server != null)
		{
			// stop(0) closes at once so the port is freed before the next test.
			server.stop(0);
		}
	}

	private ServiceController<TaskService> start()
	{
		// Flags 0 and start id 1; idling lets the first round get launched.
		ServiceController<TaskService> controller = Robolectric.buildService(TaskService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Waits until the round's own thread has scheduled the next round.
	 */
	private static void awaitRound() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		// A zero next-task time means nothing is scheduled yet; the round runs on a real thread
		// outside the looper, so this polls every 5 ms for up to 20 s of wall time.
		while (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("no round was scheduled");
			}
			Thread.sleep(5);
		}
	}

	/**
	 * Lets the running round finish, then starts the next one after the interval.
	 */
	private static void nextRound() throws InterruptedException
	{
		awaitRound();
		// The next round must be due within this second of looper time, or it will not start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private String lastStatus()
	{
		String status = null;
		for (Intent intent : shadowOf(context).getBroadcastIntents())
		{
			// Only actions starting with intent_name:draw count as a status; the last one wins,
			// and null means none was sent.
			if (intent.getAction().startsWith("intent_name:draw"))
			{
				status = intent.getAction();
			}
		}
		return status;
	}

	private void fileLoadFromLocalServer() throws IOException
	{
		// Port 0 lets the system pick a free port, read back below to build the download source.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/HSPAP/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				requests.add(exchange.getRequestURI().getPath());
				byte[] body = "0123456789".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		// File size 3 makes the service request 3.txt under the source path, as the file-load test
		// expects.
		sPref.edit().putInt(Constants.PREFERENCES_SERVICE_TYPE, Constants.PREFERENCES_VALUE_SERVICE_TYPE_FILE_LOAD)
				.putString(Constants.PREFERENCES_DOWNLOAD_SOURCE,
						"http://127.0.0.1:" + server.getAddress().getPort() + "/HSPAP/")
				.putInt(Constants.PREFERENCES_FILE_SIZE, 3).commit();
	}

	@Test
	public void pingModeSendsTheLargeSizeFirstThenTheSmallOneAndThirtyTwoEveryTenthRound() throws Exception
	{
		sPref.edit().putString(Constants.PREFERENCES_HOST, "127.0.0.1").commit();
		TaskService service = start().get();
		// The first round ran on start; nine more here and the awaitRound below make ten rounds
		// with ten ping lines.
		for (int round = 1; round < 10; round++)
		{
			nextRound();
		}
		awaitRound();
		List<Integer> sizes = new ArrayList<Integer>();
		// group(1) is the size ping reports right before the opening bracket of its header line.
		Pattern size = Pattern.compile("PING 127\\.0\\.0\\.1 \\(127\\.0\\.0\\.1\\) (\\d+)\\(");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Load"))
		{
			Matcher matcher = size.matcher(item.msg);
			assertTrue(item.msg, matcher.find());
			sizes.add(Integer.parseInt(matcher.group(1)));
		}
		// First round 1024, rounds two to nine 8, and the tenth round 32.
		assertEquals(Arrays.asList(1024, 8, 8, 8, 8, 8, 8, 8, 8, 32), sizes);
		assertEquals(0, service.errorsInRow);
		assertEquals(Constants.INTENT_NAME_DRAW_NORMAL_ENABLED, lastStatus());
		assertEquals("127.0.0.1", sPref.getString(Constants.PREFERENCES_HOST, null));
	}

	@Test
	public void errorsDrawNormalUnderTenThenErrorAndStopTheServiceAtFifty() throws Exception
	{
		// ping with no host answers nothing
		sPref.edit().putString(Constants.PREFERENCES_HOST, "").commit();
		ServiceController<TaskService> controller = start();
		for (int errors = 1; errors <= 50; errors++)
		{
			nextRound();
			// Every failed round adds one: under 10 the status stays normal enabled, from 10 to 49
			// it is error, and at 50 the service draws off and stops itself; for example 9 gives
			// enabled and 10 gives error.
			assertEquals(errors, controller.get().errorsInRow);
			assertEquals(errors < 10 ? Constants.INTENT_NAME_DRAW_NORMAL_ENABLED
					: errors < 50 ? Constants.INTENT_NAME_DRAW_ERROR
					: Constants.INTENT_NAME_DRAW_NORMAL_DISABLED, lastStatus());
		}
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The stop is expected to post a notification under the message id.
		assertNotNull(shadowOf(notifications).getNotification(Constants.NOTIFICATION_MESSAGE));
		assertEquals("", sPref.getString(Constants.PREFERENCES_HOST, null));
	}

	@Test
	public void fiftyErrorsWithStopOnErrorsOffKeepDrawingError() throws Exception
	{
		sPref.edit().putString(Constants.PREFERENCES_HOST, "127.0.0.1")
				.putBoolean(Constants.PREFERENCES_STOP_ON_ERRORS, false).commit();
		ServiceController<TaskService> controller = start();
		awaitRound();
		// The counter is set straight to 50 and the status check run by hand, so no fifty real
		// rounds are needed.
		controller.get().errorsInRow = 50;
		controller.get().sendAndCheckCurrentStatus();
		assertEquals(Constants.INTENT_NAME_DRAW_ERROR, lastStatus());
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void fileLoadModeFetchesTheChosenFileEveryIntervalAndCountsAnUnreachableSource() throws Exception
	{
		fileLoadFromLocalServer();
		ServiceController<TaskService> controller = start();
		nextRound();
		awaitRound();
		// The start round plus one nextRound give two requests for the same file.
		assertEquals(Arrays.asList("/HSPAP/3.txt", "/HSPAP/3.txt"), requests);
		assertEquals(0, controller.get().errorsInRow);

		server.stop(0);
		server = null;
		// With the server gone, the next round's fetch fails and counts one error.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		awaitRound();
		assertEquals(1, controller.get().errorsInRow);
	}

	@Test
	public void notificationActionStopsTheServiceAndDrawsOffAndItsTapOpensContent() throws Exception
	{
		sPref.edit().putString(Constants.PREFERENCES_HOST, "127.0.0.1").commit();
		ServiceController<TaskService> controller = start();
		awaitRound();
		Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
		// read by name: the compile classpath's android API is older than Notification.actions
		Object stop = ((Object[]) Notification.class.getField("actions").get(notification))[0];
		((PendingIntent) stop.getClass().getField("actionIntent").get(stop)).send();
		// Idling delivers the stop action's pending intent to the service.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		assertEquals(Constants.INTENT_NAME_DRAW_NORMAL_DISABLED, lastStatus());
		// The notification's tap target is expected to open ContentActivity.
		assertEquals(ContentActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void screenOffPausesTheLoopAndScreenOnResumesIt() throws Exception
	{
		fileLoadFromLocalServer();
		sPref.edit().putBoolean(Constants.PREFERENCES_PAUSE_ON_SCREEN, true).commit();
		TaskService service = start().get();
		awaitRound();
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Five seconds pass with the screen off and still only the first request arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, requests.size());

		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// Screen on restarts the loop, which makes the second request.
		shadowOf(Looper.getMainLooper()).idle();
		awaitRound();
		assertEquals(2, requests.size());

		// off and on again before the next round is due: the loop goes on and no second one starts
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// Both broadcasts are handled in one pass of the looper, before the next round is due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(3, service.epoch);
	}
}
