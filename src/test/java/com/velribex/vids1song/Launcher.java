/*
 * Walks the app screen by screen while GameServer runs. Each opened activity is printed and saved,
 * two seconds of main-looper time pass, and then the next started intent is followed. The loop
 * ends when Driver.started returns null after its full wait.
 */
package com.velribex.vids1song;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import gameserver.GameServer;

/**
 * The start: runs the app from its launcher activity with the game-server stand-in, follows each
 * screen it opens, prints its texts and writes target/screens/N-Name.png. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		GameServer server = Driver.server();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// screen numbers the output files 1, 2 and so on in the order the activities are
			// visited.
			for (int screen = 1; intent != null; screen++) {
				Activity activity = Driver.open(intent);
				show(activity, screen);
				// Two seconds of looper time let delayed handlers, such as a splash timer, start
				// the next screen.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
				intent = Driver.started();
			}
		} finally {
			server.stop();
		}
	}

	private static void show(Activity activity, int screen) throws Exception {
		String name = activity.getClass().getSimpleName();
		View root = activity.getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("screen " + screen + ": " + name + Driver.texts(root));
		// The bitmap takes the decor view's laid-out size. The class's NATIVE graphics mode lets
		// draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + screen + "-" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The quality value does not matter for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
