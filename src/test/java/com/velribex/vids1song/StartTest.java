/*
 * Tests start-up. splashToHome opens the splash, lets two seconds of looper time pass, opens the
 * home screen that was started and returns its texts. The disk labels in those texts show how many
 * levels the answer list holds. Other tests cover the bonus alarm with its service and
 * notification, and LoadingDataActivity unpacking an OBB zip into the resource path.
 */
package com.velribex.vids1song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.velribex.vids1song.activity.HomeSongActivity;
import com.velribex.vids1song.activity.LoadingDataActivity;
import com.velribex.vids1song.activity.SplashScreenActivity;
import com.velribex.vids1song.alarm.MyAlarmService;
import com.velribex.vids1song.ulti.SharePreferences;
import com.velribex.vids1song.ulti.Ulti;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	Application app = RuntimeEnvironment.getApplication();

	private String splashToHome() throws Exception {
		Driver.open(SplashScreenActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		HomeSongActivity home = Driver.open(Driver.started());
		return Driver.texts(home.getWindow().getDecorView());
	}

	@Test
	public void startDownloadsTheNewerAnswerListOncePerDate() throws Exception {
		GameServer server = Driver.server();
		try {
			// With the server up, a 13-level list is downloaded, its date key is stored, and all
			// 52 videos (13 × 4) arrive in the background.
			assertTrue(splashToHome().contains("Levels 11 – 13"));
			assertEquals("2026-12-01", SharePreferences.getDateAnserKey(app));
			final File videos = new File(Ulti.getResourcePath(app), "videos");
			assertTrue(Driver.until(new Callable<Boolean>() {
				public Boolean call() {
					return videos.list() != null && videos.list().length == 13 * 4;
				}
			}));
			File answers = new File(Ulti.getResourcePath(app), "answer.csv");
			// The answer file is replaced with a one-level list before restarting. Home then shows
			// one level, so a matching stored date means no second download.
			Files.write(answers.toPath(), "Dixie,Daniel Decatur Emmett\n".getBytes());
			assertTrue(splashToHome().contains("Levels 1 – 1"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void startWithTheServiceDownOpensHomeOnTheBundledList() throws Exception {
		// With no server, home uses the list that ships with the app (12 levels) and no date key
		// is stored.
		assertTrue(splashToHome().contains("Levels 11 – 12"));
		assertEquals("", SharePreferences.getDateAnserKey(app));
	}

	@Test
	public void bonusAlarmAddsCoinsAndPostsTheNotification() throws Exception {
		Driver.open(SplashScreenActivity.class);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
		// The splash schedules an alarm, and its PendingIntent's saved intent is broadcast by
		// hand. The receiver must start a service, which is then run directly. From 100 coins it
		// adds 50 and posts notification 0, which reopens the splash.
		app.sendBroadcast(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MyAlarmService.class, service).create().startCommand(0, 1);
		assertEquals(150, SharePreferences.getCoins(app));
		NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals(SplashScreenActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void loadingDataUnzipsTheDataFileOrOpensHomeOrSaysUnzipError() throws Exception {
		// Adds an external storage directory so that getObbDir gives a path the zip can be written
		// to.
		ShadowEnvironment.addExternalDir("sdcard");
		File obb = new File(app.getObbDir(), "main.1.com.velribex.vids1song.obb");
		// Writes a zip with 48 entries (12 levels × 4 videos, one byte each) under the
		// expansion-file name for version 1.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		for (int level = 0; level < 12; level++)
			for (int index = 1; index <= 4; index++) {
				zip.putNextEntry(new ZipEntry("videos/" + level + "_" + index + ".mp4"));
				zip.write(1);
			}
		zip.close();
		Driver.open(LoadingDataActivity.class);
		assertEquals(HomeSongActivity.class.getName(), Driver.started().getComponent().getClassName());
		assertEquals(48, new File(Ulti.getResourcePath(app), "videos").list().length);
		assertTrue(new File(Ulti.getResourcePath(app), ".nomedia").exists());

		// With the OBB gone but the videos still in place, loading goes straight to home. This is
		// checked with getNextStartedActivity, without waiting.
		obb.delete();
		Driver.open(LoadingDataActivity.class);
		assertEquals(HomeSongActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent()
				.getClassName());

		// With one video missing and no OBB, unpacking fails, and the Unzip error toast is
		// awaited.
		new File(Ulti.getResourcePath(app), "videos/0_1.mp4").delete();
		Driver.open(LoadingDataActivity.class);
		assertTrue(Driver.until(new Callable<Boolean>() {
			public Boolean call() {
				return "Unzip error".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}
}
