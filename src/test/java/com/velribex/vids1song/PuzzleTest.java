/*
 * Tests the puzzle screen, MainActivity, on fixed levels. puzzle saves a level and opens the
 * screen, and Driver.type taps tiles by letter. Driver.board reads the answer slots (btn_rs_), and
 * tiles reads the letter tiles (btn_q_) in the same notation. The tests cover winning, wrong
 * answers, restoring the board, power-ups, the daily bonus driven through the bonus_day
 * preference, and the video player.
 */
package com.velribex.vids1song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.velribex.vids1song.activity.CongratulationActivity;
import com.velribex.vids1song.activity.MainActivity;
import com.velribex.vids1song.activity.VideoPlayerActivity;
import com.velribex.vids1song.ulti.SharePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
	Application app = RuntimeEnvironment.getApplication();

	private MainActivity puzzle(int level) throws Exception {
		SharePreferences.setLevel(app, level);
		return Driver.open(MainActivity.class);
	}

	/**
	 * Looks up a view id by its resource name, for buttons named with a number.
	 */
	private Button button(MainActivity puzzle, String name) {
		return (Button) puzzle.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
	}

	private String tiles(MainActivity puzzle) {
		return Driver.board(puzzle, "btn_q_");
	}

	/** Moves the last daily bonus back by days. */
	private void daysPass(int days) {
		// Preferences file "vids1song" in mode 0 (private). Taking days off bonus_day, which reads
		// as 0 when absent, makes the last bonus look that many days older.
		SharedPreferences prefs = app.getSharedPreferences("vids1song", 0);
		prefs.edit().putInt("bonus_day", prefs.getInt("bonus_day", 0) - days).commit();
	}

	@Test
	public void rightAnswerOnOneRowWinsTheLevel() throws Exception {
		MainActivity puzzle = puzzle(2);
		// The level 2 answer fits on one row: five slots, a hidden slot shown as a space, three
		// slots, then the row marker. Winning adds 10 coins (110) and moves to level 3.
		assertEquals("_____ ___|", Driver.board(puzzle));
		Driver.type(puzzle, "DANNYBOY");
		assertEquals(CongratulationActivity.class.getName(), Driver.started().getComponent().getClassName());
		assertEquals(3, SharePreferences.getLevel(app));
		assertEquals(110, SharePreferences.getCoins(app));
		assertTrue(puzzle.isFinishing());
	}

	@Test
	public void wrongAnswerOnTwoRowsFlashesRedAndSlotsGiveLettersBack() throws Exception {
		MainActivity puzzle = puzzle(0);
		assertEquals("_______|_____", Driver.board(puzzle));
		Driver.type(puzzle, "ECARGGNIZAMA");
		assertEquals("ECARGGN|IZAMA", Driver.board(puzzle));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Color.RED, ((Button) puzzle.findViewById(R.id.btn_rs_11)).getCurrentTextColor());
		Driver.click(puzzle, R.id.btn_rs_11);
		assertEquals("ECARGGN|_ZAMA", Driver.board(puzzle));
		Driver.type(puzzle, "I");
		assertEquals("ECARGGN|IZAMA", Driver.board(puzzle));
		assertEquals(0, SharePreferences.getLevel(app));
	}

	@Test
	public void reopenedPuzzleRestoresItsBoard() throws Exception {
		MainActivity puzzle = puzzle(2);
		Driver.type(puzzle, "DAN");
		// The tiles are recorded before the screen finishes. Reopening must bring back the typed
		// letters and the same tile layout.
		String screen = tiles(puzzle);
		puzzle.finish();
		MainActivity again = Driver.open(MainActivity.class);
		assertEquals("DAN__ ___|", Driver.board(again));
		assertEquals(screen, tiles(again));
	}

	@Test
	public void powerUpsCostCoinsOrOpenTheCoinsDialog() throws Exception {
		MainActivity puzzle = puzzle(2);
		// Remove letter takes 80 of the 100 coins (leaving 20). Blanked tiles show as _, and two
		// or three of them are expected.
		Driver.click(puzzle, R.id.btn_star);
		Driver.click(Driver.dialog(), R.id.linear_remove_letter);
		assertEquals(20, SharePreferences.getCoins(app));
		int hidden = tiles(puzzle).replaceAll("[^_]", "").length();
		assertTrue(tiles(puzzle), hidden >= 2 && hidden <= 3);

		// With only 20 coins, the correct-letter power-up opens the coins dialog, found by its 350
		// row, and takes nothing.
		Driver.click(puzzle, R.id.btn_star);
		Driver.click(Driver.dialog(), R.id.linear_correct_letter);
		assertTrue(Driver.dialog().findViewById(R.id.linear_350) != null);
		assertEquals(20, SharePreferences.getCoins(app));

		// With 100 coins it costs 60 (leaving 40) and shows exactly one letter, in that letter's
		// own slot of the answer.
		SharePreferences.setCoins(app, 100);
		Driver.click(puzzle, R.id.btn_star);
		Driver.click(Driver.dialog(), R.id.linear_correct_letter);
		assertEquals(40, SharePreferences.getCoins(app));
		String board = Driver.board(puzzle);
		assertEquals(1, board.replaceAll("[_ |]", "").length());
		assertTrue(board, board.matches("[D_][A_][N_][N_][Y_] [B_][O_][Y_]\\|"));
	}

	@Test
	public void removedLettersLeaveTheAnswerAndTheirTilesTakeNoSlot() throws Exception {
		MainActivity puzzle = puzzle(2);
		// Fills six slots with tiles that are not in the answer before using remove letter.
		// Clicking blank tiles and emptying row one must still let the answer win the level.
		Driver.type(puzzle, tiles(puzzle).replaceAll("[DANYBO|]", ""));
		assertEquals(6, Driver.board(puzzle).replaceAll("[_ |]", "").length());
		Driver.click(puzzle, R.id.btn_star);
		Driver.click(Driver.dialog(), R.id.linear_remove_letter);
		for (int i = 1; i <= 14; i++)
			if (button(puzzle, "btn_q_" + i).getText().length() == 0)
				Driver.click(button(puzzle, "btn_q_" + i));
		for (int i = 1; i <= 7; i++)
			if (button(puzzle, "btn_rs_" + i).getText().length() > 0)
				Driver.click(button(puzzle, "btn_rs_" + i));
		Driver.type(puzzle, "DANNYBOY");
		assertEquals(3, SharePreferences.getLevel(app));
	}

	/**
	 * Opens the puzzle and returns 0 if no new dialog appeared. Otherwise it finds the first n
	 * whose img_dayN is visible, closes the dialog, checks that the coins button shows the stored
	 * balance, and returns n.
	 */
	private int dailyBonusDay() throws Exception {
		int shown = ShadowDialog.getShownDialogs().size();
		MainActivity puzzle = puzzle(0);
		if (ShadowDialog.getShownDialogs().size() == shown)
			return 0;
		int day = 1;
		while (Driver.dialog().findViewById(app.getResources().getIdentifier("img_day" + day, "id",
				app.getPackageName())).getVisibility() != View.VISIBLE)
			day++;
		Driver.click(Driver.dialog(), R.id.btn_close_dialog);
		assertEquals(SharePreferences.getCoins(app), Integer.parseInt(
				((Button) puzzle.findViewById(R.id.btn_coins)).getText().toString()));
		return day;
	}

	@Test
	public void dailyBonusCountsDaysInARow() throws Exception {
		// Day 1 pays 20 (120), and a second open on the same day pays nothing. One day later is
		// day 2, worth 40 (160). A two-day gap starts over at day 1.
		assertEquals(1, dailyBonusDay());
		assertEquals(120, SharePreferences.getCoins(app));
		assertEquals(0, dailyBonusDay());
		daysPass(1);
		assertEquals(2, dailyBonusDay());
		assertEquals(160, SharePreferences.getCoins(app));
		daysPass(2);
		assertEquals(1, dailyBonusDay());
	}

	@Test
	public void playButtonsOpenThePlayerThatStopsAndRestartsOnTap() throws Exception {
		Driver.videos(2);
		// btn_play3 on level 2 starts the player with key_level 2 and key_index 3, so it plays
		// videos/2_3.mp4, made by Driver.videos. The control button toggles playback, and close
		// finishes the player.
		Driver.click(puzzle(2), R.id.btn_play3);
		Intent intent = Driver.started();
		assertEquals(2, intent.getIntExtra("key_level", -1));
		assertEquals(3, intent.getIntExtra("key_index", -1));
		VideoPlayerActivity player = Driver.open(intent);
		VideoView video = (VideoView) player.findViewById(R.id.video_view);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/videos/2_3.mp4"));
		assertTrue(video.isPlaying());
		Driver.click(player, R.id.btn_control_player);
		assertFalse(video.isPlaying());
		Driver.click(player, R.id.btn_control_player);
		assertTrue(video.isPlaying());
		Driver.click(player, R.id.btn_close_video_view);
		assertTrue(player.isFinishing());
	}
}
