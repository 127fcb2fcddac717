package com.velribex.vids1song;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velribex.vids1song.ulti.Ulti;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import gameserver.GameServer;

/** Runs the app as its host would: activities, the main looper and the real background tasks. */
public class Driver {
	/**
	 * Listens on the port of the app's web_service_url, so the app's requests reach it; it is
	 * given stubs/data as its files.
	 */
	public static GameServer server() throws Exception {
		Uri uri = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.web_service_url));
		return new GameServer(uri.getPort(), new File("stubs/data"));
	}

	/** Runs the main looper, and lets background tasks run, until done says so (10 s at most). */
	public static boolean until(Callable<Boolean> done) throws Exception {
		// 500 rounds of idle plus a 20 ms sleep: 500 × 20 ms = 10 s. Returns false on timeout
		// instead of throwing, so callers must assert the result.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return true;
			// The sleep gives background threads time to post their results to the main looper.
			Thread.sleep(20);
		}
		return false;
	}

	private static Intent next;

	/** The next activity that the app starts, or null. */
	public static Intent started() throws Exception {
		// Cleared first so a timeout returns null. When nothing starts, this takes the full 10 s.
		next = null;
		until(new Callable<Boolean>() {
			public Boolean call() {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next != null;
			}
		});
		return next;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// The class is taken from the intent's component, so the intent must be explicit. setup
		// runs create, start and resume.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> type) throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/**
	 * The latest dialog shown by any activity in this test.
	 */
	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for an alert with this message. */
	public static boolean alert(final String message) throws Exception {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
				// Only the latest alert is checked, and it must still be showing. An earlier,
				// dismissed alert with the same message does not count.
				return alert != null && alert.isShowing() && message.equals(shadowOf(alert).getMessage().toString());
			}
		});
	}

	public static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	public static void click(Dialog dialog, int id) {
		click(dialog.findViewById(id));
	}

	public static void click(View view) {
		// Idles before the click so pending work settles, and after it so work the click posts has
		// run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the puzzle's tiles that show these letters, in order. */
	public static void type(Activity activity, String letters) {
		// Tiles are btn_q_1 to btn_q_14. For each letter, the first tile showing it is tapped; a
		// letter on no tile is skipped silently.
		for (char letter : letters.toCharArray())
			for (int i = 1; i <= 14; i++) {
				TextView tile = (TextView) activity.findViewById(activity.getResources().getIdentifier("btn_q_" + i, "id",
						activity.getPackageName()));
				if (tile.getText().toString().equals(String.valueOf(letter))) {
					click(tile);
					break;
				}
			}
	}

	/** The answer slots: a letter, _ when empty, a space for a hidden slot, | between the rows. */
	public static String board(Activity activity) {
		return board(activity, "btn_rs_");
	}

	public static String board(Activity activity, String slots) {
		StringBuilder board = new StringBuilder();
		int id;
		// Walks slots1, slots2 and so on until no id of that name exists. GONE slots add nothing,
		// and | follows slot 10 whatever its visibility, e.g. "_____ ___|".
		for (int i = 1; (id = activity.getResources().getIdentifier(slots + i, "id", activity.getPackageName())) != 0; i++) {
			TextView slot = (TextView) activity.findViewById(id);
			if (slot.getVisibility() == View.VISIBLE)
				board.append(slot.getText().length() > 0 ? slot.getText() : "_");
			else if (slot.getVisibility() == View.INVISIBLE)
				board.append(' ');
			if (i == 10)
				board.append('|');
		}
		return board.toString();
	}

	/** Puts placeholder files for the four videos of a level (from 0). */
	public static void videos(int level) throws Exception {
		for (int index = 1; index <= 4; index++) {
			File file = new File(Ulti.getResourcePath(RuntimeEnvironment.getApplication()) + "/videos", level + "_"
					+ index + ".mp4");
			file.getParentFile().mkdirs();
			new FileWriter(file).append("video").close();
		}
	}

	/** The first visible view that shows exactly this text. */
	public static View find(View view, String text) {
		// Views that are not visible are skipped with their children. The search is depth-first
		// and the first match wins.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The texts on screen, each behind " | ". */
	public static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(" | ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
		return texts.toString();
	}
}
