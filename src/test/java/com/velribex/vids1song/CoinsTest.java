/*
 * Exercises the coins dialog on the puzzle screen. Each test opens MainActivity with premium off,
 * taps the coins button and one row of the dialog through the coins helper, then checks the stored
 * coin count, the intents started or the dialog's state. The paths covered are a paid coin pack, a
 * video bonus, the rate and like pages, an SMS invite through a contacts provider registered for
 * the test, a Twitter login played through a local GameServer, and a Facebook share. Results that
 * arrive later are awaited with Driver.until, which runs the main looper until a condition holds.
 */
package com.velribex.vids1song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.velribex.vids1song.activity.HomeSongActivity;
import com.velribex.vids1song.activity.MainActivity;
import com.velribex.vids1song.twitter.TwitterLoginActivity;
import com.velribex.vids1song.ulti.SharePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
	/**
	 * Each test gets a new application from Robolectric, and SharePreferences reads and writes
	 * through it. The assertions assume a starting balance of 100 coins.
	 */
	Application app = RuntimeEnvironment.getApplication();
	MainActivity puzzle;

	@Before
	public void openPuzzle() throws Exception {
		// isPremium is static, so a value set elsewhere (HomeTest sets it through a purchase)
		// could carry over if it were not reset before the puzzle opens.
		HomeSongActivity.isPremium = false;
		puzzle = Driver.open(MainActivity.class);
	}

	/**
	 * Opens the coins dialog and taps the given row, unless row is 0; 0 is used when only the
	 * dialog's state is read. The dialog is the latest one Robolectric recorded, so the lookup
	 * must come right after the coins button is clicked.
	 */
	private Dialog coins(int row) {
		Driver.click(puzzle, R.id.btn_coins);
		Dialog dialog = Driver.dialog();
		if (row != 0)
			Driver.click(dialog, row);
		return dialog;
	}

	/**
	 * Polls the stored coin count until it equals coins exactly. It returns false after
	 * Driver.until's limit instead of throwing, so callers wrap it in assertTrue.
	 */
	private boolean coinsBecome(final int coins) throws Exception {
		return Driver.until(new Callable<Boolean>() {
			public Boolean call() {
				return SharePreferences.getCoins(app) == coins;
			}
		});
	}

	@Test
	public void coinPacksAddCoinsOnlyWhenPaidAndAreConsumed() throws Exception {
		// No payment has been set up yet, so tapping the 750 pack must leave the starting 100
		// coins unchanged.
		coins(R.id.linear_750);
		assertEquals(100, SharePreferences.getCoins(app));
		// After this call the same tap is expected to credit the pack: 100 + 750 = 850, and the
		// coins button must show the same number.
		IabHelper.payNextPurchase("com.velribex.vids1song.750coins");
		coins(R.id.linear_750);
		assertEquals(850, SharePreferences.getCoins(app));
		assertEquals("850", ((TextView) puzzle.findViewById(R.id.btn_coins)).getText().toString());
		// Starts as true, so the wait below ends only when the inventory query reports that it no
		// longer holds the pack, meaning the pack was consumed after crediting.
		final boolean[] owned = { true };
		new IabHelper(app, "").queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				owned[0] = inventory.hasPurchase("com.velribex.vids1song.750coins");
			}
		});
		Driver.until(new Callable<Boolean>() {
			public Boolean call() {
				return !owned[0];
			}
		});
		// Driver.until returns false on timeout, so this assert is the check that fails if the
		// pack is still owned.
		assertFalse(owned[0]);
	}

	@Test
	public void watchingAVideoAddsItsBonus() throws Exception {
		// The video row is expected to give 20 coins, with an alert built from the text_get_coins
		// format, which leaves 120.
		coins(R.id.linear_vungle);
		assertTrue(Driver.alert(app.getString(R.string.text_get_coins, 20)));
		assertEquals(120, SharePreferences.getCoins(app));
	}

	@Test
	public void rateAndLikeOpenTheirPagesAndPayOnce() throws Exception {
		// The rate and like rows each start an intent whose data string is the page address.
		// Together they take the balance from 100 to 200.
		coins(R.id.linear_rate);
		assertEquals("market://details?id=com.velribex.vids1song", Driver.started().getDataString());
		coins(R.id.linear_like_facebook);
		assertEquals(app.getString(R.string.facebook_page_url), Driver.started().getDataString());
		assertEquals(200, SharePreferences.getCoins(app));
		// When the dialog is reopened, both rows are marked done: the rate label is gone and the
		// like check mark is visible. A second like tap must leave the balance at 200.
		Dialog dialog = coins(R.id.linear_rate);
		assertEquals(View.GONE, dialog.findViewById(R.id.txt_rate).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.img_like_complete).getVisibility());
		Driver.click(dialog, R.id.linear_like_facebook);
		assertEquals(200, SharePreferences.getCoins(app));
	}

	/**
	 * Contacts provider that stands in for the system one in the invite test. query returns a
	 * cursor with the _ID and NUMBER columns, holding one row only when the first selection
	 * argument is "7" and no rows otherwise, so picking id 8 drives the no-number path. The other
	 * operations change nothing.
	 */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone._ID, Phone.NUMBER });
			// The number has spaces at both ends. The SMS dialog title and the destination address
			// checked later show it trimmed.
			if ("7".equals(args[0]))
				cursor.addRow(new Object[] { 7, " 555-0100 " });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/**
	 * Taps the invite row, checks that a pick activity was started for a result, and returns
	 * RESULT_OK with the phone content URI plus the given id as its data. The app then resolves
	 * that URI through Contacts.
	 */
	private void pickContact(String id) {
		coins(R.id.linear_invite);
		ShadowActivity.IntentForResult pick = shadowOf(puzzle).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(puzzle).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, id)));
	}

	@Test
	public void invitingAFriendBySmsPaysOnceSent() throws Exception {
		// Registering under ContactsContract.AUTHORITY makes the picked phone URIs reach
		// Contacts.query.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		pickContact("8");
		assertTrue(Driver.alert(app.getString(R.string.can_not_get_number)));
		pickContact("7");
		Dialog sms = Driver.dialog();
		assertEquals("To: 555-0100", ((TextView) sms.findViewById(R.id.txtTitle)).getText().toString());
		Driver.click(sms, R.id.btn_send);
		assertEquals("555-0100", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams()
				.getDestinationAddress());
		// Plays the system's report that the message was sent: an ordered SMS_SENT broadcast whose
		// initial result code is RESULT_OK. The 50-coin bonus and the stored invite flag are
		// checked after this report.
		app.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
		assertTrue(Driver.alert(app.getString(R.string.text_get_coins, 50)));
		assertEquals(150, SharePreferences.getCoins(app));
		assertTrue(SharePreferences.isInviteFriend(app));
	}

	@Test
	public void followingOnTwitterLogsInOnceAndPays() throws Exception {
		// Starts GameServer on the port in web_service_url, with the stubs/data directory. The
		// finally block stops it so no other test finds it running.
		GameServer server = Driver.server();
		try {
			coins(R.id.linear_follow_twitter);
			final ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
			// The login activity starts later, so the next activity started for a result is polled
			// and kept in login[0].
			Driver.until(new Callable<Boolean>() {
				public Boolean call() {
					return (login[0] = shadowOf(puzzle).getNextStartedActivityForResult()) != null;
				}
			});
			// The request must carry code 1011 and target TwitterLoginActivity, so that its result
			// comes back to the puzzle through receiveResult below.
			assertEquals(1011, login[0].requestCode);
			assertEquals(TwitterLoginActivity.class.getName(), login[0].intent.getComponent().getClassName());
			TwitterLoginActivity page = Driver.open(login[0].intent);
			// The WebView is the first child of the login page's content view. It is expected to
			// have loaded the authorize URL built from twitter_api_url with the request token.
			WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
			String authorize = app.getString(R.string.twitter_api_url) + "oauth/authorize?oauth_token=request";
			assertEquals(authorize, shadowOf(web).getLastLoadedUrl());
			// Fetches the authorize page from the server without following redirects, then passes
			// its Location header to the page's WebViewClient as if the WebView were going there.
			// That moves the login page to its result code and intent, which are handed back to
			// the puzzle.
			HttpURLConnection redirect = (HttpURLConnection) new URL(authorize).openConnection();
			redirect.setInstanceFollowRedirects(false);
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect.getHeaderField("Location"));
			shadowOf(puzzle).receiveResult(login[0].intent, shadowOf(page).getResultCode(),
					shadowOf(page).getResultIntent());
			// The balance is expected to go from 100 to 150, a bonus of 50.
			assertTrue(coinsBecome(150));
		} finally {
			server.stop();
		}
		// Checked after the server has stopped: the reopened dialog still shows Twitter as done.
		assertEquals(View.VISIBLE, coins(0).findViewById(R.id.img_twitter_complete).getVisibility());
	}

	@Test
	public void sharingOnFacebookPostsTheCombinedPicture() throws Exception {
		// The share dialog must show a combined picture, and pressing share must end in the
		// posted-successfully toast.
		Driver.click(puzzle, R.id.btn_facebook);
		Dialog post = Driver.dialog();
		assertNotNull(((ImageView) post.findViewById(R.id.img_combine)).getDrawable());
		Driver.click(post, R.id.btn_share_fb);
		assertEquals("Posted successfully!", ShadowToast.getTextOfLatestToast());
	}
}
