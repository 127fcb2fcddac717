/*
 * Tests the home screen, HomeSongActivity. home saves a level and opens the screen. tapDisk moves
 * the ViewPager to the disk's page and clicks the view whose text is exactly the disk label. The
 * tests cover the number of pages and the indicator, opening or downloading a level, the finished
 * state, the sound switch, the premium purchase, and promo codes checked against a local
 * GameServer.
 */
package com.velribex.vids1song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.velribex.vids1song.activity.HomeSongActivity;
import com.velribex.vids1song.activity.MainActivity;
import com.velribex.vids1song.ulti.AnswerUlti;
import com.velribex.vids1song.ulti.SharePreferences;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void free() {
		HomeSongActivity.isPremium = false;
	}

	private HomeSongActivity home(int level) throws Exception {
		SharePreferences.setLevel(app, level);
		return Driver.open(HomeSongActivity.class);
	}

	/**
	 * Labels that start with "Disk 2" are on page 1 and all others on page 0. The label text
	 * includes a line break and an en dash, so it must match exactly.
	 */
	private void tapDisk(HomeSongActivity home, String disk) {
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(disk.startsWith("Disk 2") ? 1 : 0);
		Driver.click(Driver.find(home.findViewById(R.id.pager), disk));
	}

	@Test
	public void homeShowsOneDiskPerTenLevelsAndTheIndicatorFollows() throws Exception {
		HomeSongActivity home = home(0);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// Twelve levels at ten per disk make two pages.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1, false);
		// mCurrentPage is private in CirclePageIndicator, so it is read by reflection to confirm
		// the indicator followed the pager to page 1.
		Field current = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
		current.setAccessible(true);
		assertEquals(1, current.get(home.findViewById(R.id.indicator)));
	}

	@Test
	public void tappingTheCurrentDiskOpensThePuzzle() throws Exception {
		// The videos for level 3 exist, so the tap goes straight to the puzzle. The title shows 4
		// because levels are numbered from 1 on screen, and the board shows two rows of empty
		// slots, six and five.
		Driver.videos(3);
		tapDisk(home(3), "Disk 1\nLevels 1 – 10");
		MainActivity puzzle = Driver.open(Driver.started());
		assertEquals("______|_____", Driver.board(puzzle));
		assertEquals("4", ((TextView) puzzle.findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void tappingADiskWithoutVideosDownloadsThem() throws Exception {
		HomeSongActivity home = home(3);
		tapDisk(home, "Disk 1\nLevels 1 – 10");
		// With no server, the first tap fails with the Internet failure alert. The same tap with
		// the server running starts MainActivity and stores the level's data.
		assertTrue(Driver.alert(app.getString(R.string.Internet_fail)));

		GameServer server = Driver.server();
		try {
			tapDisk(home, "Disk 1\nLevels 1 – 10");
			assertEquals(MainActivity.class.getName(), Driver.started().getComponent().getClassName());
			assertTrue(AnswerUlti.doesDataExistedForLevel(4));
		} finally {
			server.stop();
		}
	}

	@Test
	public void tappingTheDiskAfterTheLastLevelSaysFinished() throws Exception {
		// Level 12 comes after the last level, which is on disk 2. Tapping shows the finished
		// alert, and Driver.started returns null after its full wait.
		tapDisk(home(12), "Disk 2\nLevels 11 – 12");
		assertTrue(Driver.alert(app.getString(R.string.text_finished)));
		assertNull(Driver.started());
	}

	@Test
	public void soundSwitchIsStoredAndSilencesTheSounds() throws Exception {
		// Keeps the shadow of each MediaPlayer that is created, so every sound a tap plays shows
		// up as a new entry.
		final List<ShadowMediaPlayer> played = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
				played.add(shadow);
			}
		});
		HomeSongActivity home = home(0);
		Driver.click(home, R.id.toggle_sound);
		assertFalse(SharePreferences.isPlaySound(app));
		// Cleared after the switch's own click, so only players created by the title button are
		// counted.
		played.clear();
		Driver.click(home, R.id.btn_title_right);
		assertTrue(played.isEmpty());
		Driver.click(home, R.id.toggle_sound);
		Driver.click(home, R.id.btn_title_right);
		// With sound back on, the title button must create a player for sound_click.
		assertEquals(R.raw.sound_click, played.get(0).getSourceResId());
	}

	@Test
	public void premiumIsBoughtOnlyWhenPaid() throws Exception {
		HomeSongActivity home = home(0);
		// Upgrading without payment leaves 100 coins and premium off. After payNextPurchase for
		// the 500-coin product, the upgrade must add 500 (600), turn premium on and hide the ad
		// container.
		Driver.click(home, R.id.toggle_ads);
		Driver.click(Driver.dialog(), R.id.btn_upgrade);
		assertEquals(100, SharePreferences.getCoins(app));
		assertFalse(HomeSongActivity.isPremium);

		IabHelper.payNextPurchase("com.velribex.vids1song.500coins");
		Driver.click(home, R.id.toggle_ads);
		Driver.click(Driver.dialog(), R.id.btn_upgrade);
		assertEquals(600, SharePreferences.getCoins(app));
		assertTrue(HomeSongActivity.isPremium);
		assertEquals(View.GONE, home.findViewById(R.id.linearMoPubView).getVisibility());
	}

	/**
	 * Opens the code dialog, types the code into txt_code and presses OK.
	 */
	private void enterCode(HomeSongActivity home, String code) {
		Driver.click(home, R.id.btn_enter_code);
		Dialog dialog = Driver.dialog();
		((EditText) dialog.findViewById(R.id.txt_code)).setText(code);
		Driver.click(dialog, R.id.btn_ok);
	}

	@Test
	public void promoCodeAddsCoinsOncePerDevice() throws Exception {
		HomeSongActivity home = home(0);
		GameServer server = Driver.server();
		try {
			// FREECOINS is expected to add 100 coins (200) the first time and to report the code
			// as used the second time. An unknown code gets the not-found alert.
			enterCode(home, "FREECOINS");
			assertTrue(Driver.alert(app.getString(R.string.text_get_coins, 100)));
			assertEquals(200, SharePreferences.getCoins(app));
			enterCode(home, "FREECOINS");
			assertTrue(Driver.alert(app.getString(R.string.code_used)));
			enterCode(home, "NOSUCHCODE");
			assertTrue(Driver.alert(app.getString(R.string.code_not_found)));
		} finally {
			server.stop();
		}
		// With the server stopped, a code gets the Internet failure alert. A blank code keeps the
		// dialog open, and the balance stays at 200.
		enterCode(home, "GIFT250");
		assertTrue(Driver.alert(app.getString(R.string.Internet_fail)));
		enterCode(home, " ");
		assertTrue(Driver.dialog().isShowing());
		assertEquals(200, SharePreferences.getCoins(app));
	}
}
