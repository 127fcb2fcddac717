/*
 * Drives the congratulation screen that follows a solved puzzle. win saves a level, opens the
 * puzzle, types that level's stored answer, opens the CongratulationActivity that was started and
 * presses continue. The tests then check the answer shown and what continue leads to: the next
 * puzzle, an alert that closes the screen at a group end or the last level, or a prompt to
 * download missing videos.
 */
package com.velribex.vids1song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.velribex.vids1song.activity.CongratulationActivity;
import com.velribex.vids1song.activity.MainActivity;
import com.velribex.vids1song.ulti.AnswerUlti;
import com.velribex.vids1song.ulti.SharePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CongratulationTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * The answer is taken from AnswerUlti's list by level, upper-cased with spaces removed,
	 * because each tile holds one letter. Continue is pressed before returning, so callers see
	 * what it set off.
	 */
	private CongratulationActivity win(int level) throws Exception {
		SharePreferences.setLevel(app, level);
		MainActivity puzzle = Driver.open(MainActivity.class);
		Driver.type(puzzle, AnswerUlti.getAnswerArray(app).get(level).toUpperCase().replace(" ", ""));
		CongratulationActivity congratulation = Driver.open(Driver.started());
		Driver.click(congratulation, R.id.btn_continue);
		return congratulation;
	}

	/**
	 * Clicks a button, such as BUTTON_POSITIVE, on the latest AlertDialog.
	 */
	private void answer(int button) {
		Driver.click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button));
	}

	@Test
	public void showsTheSolvedAnswerAndContinuesToTheNextPuzzle() throws Exception {
		// Videos for level 4, the one after level 3, are put in place first, so continue opens the
		// puzzle without asking to download.
		Driver.videos(4);
		CongratulationActivity congratulation = win(3);
		// The btn_as_ slots are read in Driver.board's notation, with | after the tenth slot.
		assertEquals("JINGLE|BELLS", Driver.board(congratulation, "btn_as_"));
		assertEquals("James Lord Pierpont", ((TextView) congratulation.findViewById(R.id.txt_artist)).getText());
		assertEquals(View.VISIBLE, congratulation.findViewById(R.id.img_awesome_2).getVisibility());
		assertEquals(View.INVISIBLE, congratulation.findViewById(R.id.img_awesome_1).getVisibility());
		assertEquals(MainActivity.class.getName(), Driver.started().getComponent().getClassName());
	}

	@Test
	public void groupEndAndLastLevelCloseTheScreenWithAnAlert() throws Exception {
		// Winning level 9 ends a group, so an alert is expected in place of the next puzzle, and
		// accepting it finishes the screen.
		Driver.videos(10);
		CongratulationActivity congratulation = win(9);
		assertTrue(Driver.alert(app.getString(R.string.text_congratulation_content)));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(congratulation.isFinishing());

		// Level 11 is the last one in the list the app ships with (12 levels), so winning it shows
		// the finished alert.
		congratulation = win(11);
		assertTrue(Driver.alert(app.getString(R.string.text_finished)));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(congratulation.isFinishing());
	}

	@Test
	public void missingVideosOfTheNextLevelAreDownloadedOnRequest() throws Exception {
		// There are no videos for the next level and no server is running, so accepting the
		// download prompt ends in the Internet failure alert. With the server up, the same steps
		// start MainActivity and the level data is in place.
		CongratulationActivity congratulation = win(4);
		assertTrue(Driver.alert(app.getString(R.string.text_confirm_forcegroud_download)));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Driver.alert(app.getString(R.string.Internet_fail)));

		GameServer server = Driver.server();
		try {
			Driver.click(congratulation, R.id.btn_continue);
			answer(AlertDialog.BUTTON_POSITIVE);
			assertEquals(MainActivity.class.getName(), Driver.started().getComponent().getClassName());
			assertTrue(AnswerUlti.doesDataExistedForLevel(6));
		} finally {
			server.stop();
		}
	}
}
