/*
 * Runs one level of a guess-the-song word puzzle. The level's answer is laid out as answer slots
 * and 14 letter tiles, and each tap moves a Letter between the tile row and the slots. Letter
 * state is saved after every redraw. A correct answer awards coins, advances the stored level and
 * opens CongratulationActivity, while a full but wrong answer makes the slots flash red. Power-ups
 * spend coins to reveal or remove letters. The coins dialog sells coin packs through IabHelper and
 * grants free coins for rewarded video, an offer wall, rating, a page like, a Twitter follow and
 * an SMS invite. getMainWord, setupView and initGame must run in that order, because each reads
 * fields the previous one sets.
 */
package com.velribex.vids1song.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabHelper.OnIabSetupFinishedListener;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.jirbo.adcolony.AdColony;
import com.velribex.vids1song.R;
import com.velribex.vids1song.object.Letter;
import com.velribex.vids1song.twitter.OnTwitterListener;
import com.velribex.vids1song.twitter.TwitterShare;
import com.velribex.vids1song.ulti.AlertHelper;
import com.velribex.vids1song.ulti.AnswerUlti;
import com.velribex.vids1song.ulti.ChartBoostUlti;
import com.velribex.vids1song.ulti.Constant;
import com.velribex.vids1song.ulti.SharePreferences;
import com.velribex.vids1song.ulti.Ulti;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebook.OnLoginListener;
import com.sromku.simple.fb.SimpleFacebook.OnPublishListener;
import com.sromku.simple.fb.entities.Photo;
import com.vungle.sdk.VunglePub;

import java.util.ArrayList;

import net.metaps.sdk.Factory;
import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;

/**
 * The activity is its own click listener for the game buttons, and it is also the billing setup
 * listener, a Metaps Receiver and the TwitterShare callback target.
 */
@SuppressLint({ "Recycle", "DefaultLocale" })
public class MainActivity extends Activity implements OnClickListener,
		OnIabSetupFinishedListener, Receiver, OnTwitterListener {
	// Request code passed to startActivityForResult by doLaunchContactPicker and matched again in
	// onActivityResult.
	private static final int CONTACT_PICKER_RESULT = 1001;
	private static final String TAG = "MainActivity";
	// Day number from Ulti.getDayIndexBonus, where 0 means no bonus today. It is kept as a field
	// because the daily dialog's dismiss listener reads it to size the reward.
	private int dateIndex = 0;

	// setupView fills this with every answer slot in resource-array order. initGame then replaces
	// it with only the visible letter slots, so that index i lines up with character i of the
	// space-free mainWord.
	ArrayList<Button> resultButtons;
	// Tile buttons in resource-array order; a Letter's start position is an index into this list.
	ArrayList<Button> suggestButtons;
	Button btnBack, btnCoins, btnStar;

	// After initGame this list is sorted by start position, so list index equals tile index;
	// onClick relies on that when it looks up the tapped tile's Letter.
	ArrayList<Letter> suggestLetters;
	// Upper-cased answer for the current level. initGame strips its spaces after laying out the
	// slots.
	String mainWord;
	// Zero-based level index from SharePreferences; the title shows it plus one.
	int currentLevel;
	ChartBoostUlti chartboostUlti;
	Activity mActivity;
	Animation starAnimation;

	private SimpleFacebook mSimpleFacebook;
	private ProgressDialog mProgress;

	// Thumbnails of the level's four videos, loaded only when the Facebook share dialog is built.
	Bitmap bit1, bit2, bit3, bit4;

	// A self-rescheduling loop: each message plays a sound, animates the star button and posts the
	// next message after star_time milliseconds. Removing message 0 stops it, and onResume
	// restarts it only when none is pending.
	Handler handlerAnimationStar = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Ulti.playSound(mActivity, 5);
			btnStar.startAnimation(starAnimation);
			handlerAnimationStar.sendEmptyMessageDelayed(0, getResources()
					.getInteger(R.integer.star_time));
			return false;
		}
	});

	// Milliseconds between colour flips in the wrong-answer flash.
	private static final int delayChangeColor = 100;

	// Drives the wrong-answer flash as a chain of messages 1 through 5, spaced delayChangeColor
	// apart: red, normal, red, normal, red. Each message posts the next, so checkShowWrongColor
	// only has to send message 1.
	Handler handlerChangeColorWhenWrong = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 3:
				for (Button button : resultButtons) {
					button.setTextColor(Color.RED);
				}
				// what + 1 advances the chain, for example message 3 turns the slots red and
				// schedules message 4.
				handlerChangeColorWhenWrong.sendEmptyMessageDelayed(msg.what + 1,
						delayChangeColor);
				break;
			case 2:
			case 4:
				for (Button button : resultButtons) {
					button.setTextColor(getResources().getColor(
							R.color.color_choose));
				}
				handlerChangeColorWhenWrong.sendEmptyMessageDelayed(msg.what + 1,
						delayChangeColor);
				break;
			// The last step posts nothing further, so the slots stay red until updateUI recolours
			// the filled ones.
			case 5:
				for (Button button : resultButtons) {
					button.setTextColor(Color.RED);
				}
				break;
			}

			return false;
		}
	});

	// Setup order matters: getMainWord sets currentLevel and mainWord, setupView needs
	// currentLevel for the title and thumbnails and builds resultButtons, and initGame uses all of
	// these. Billing setup then starts, reporting back to onIabSetupFinished.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mActivity = this;
		chartboostUlti = ChartBoostUlti.getInstance(mActivity);
		getMainWord();
		setupView();
		initGame();
		
		billingHelper = new IabHelper( this, "YOUR_BASE64_ENCODED_PUBLIC_KEY" );
		billingHelper.startSetup( this );
        
        initVungle();
		
		// Passing this as the listener means a successful follow calls back into onFollowSuccess.
		mTwitterShare = new TwitterShare( mActivity, this );
		
		// Runs after the board is built, so a bonus dialog opens over a complete game screen.
		dailyBonus();
	}
	
	 @Override
	    protected void onPause() {
	        // Stops the star loop while the activity is not visible; onResume restarts it.
	        handlerAnimationStar.removeMessages(0);
	        AdColony.pause();
	        VunglePub.onPause();
	        super.onPause();
	    }

	    // Forwards the destroy event to the Chartboost instance held by ChartBoostUlti.
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        chartboostUlti.cb.onDestroy(this);
	    }

	    // Analytics activity tracking runs only when Ulti.enableGoogleAnalytic allows it, and
	    // onStop applies the same check.
	    @Override
	    protected void onStart() {
	        super.onStart();
	        chartboostUlti.cb.onStart(this);
	        if (Ulti.enableGoogleAnalytic(mActivity))
	        	EasyTracker.getInstance(this).activityStart(this);
	    }

	    @Override
	    protected void onStop() {
	        super.onStop();
	        chartboostUlti.cb.onStop(this);
	        if (Ulti.enableGoogleAnalytic(mActivity))
	        	EasyTracker.getInstance(this).activityStop(this);
	    }

	    @Override
	    public void onBackPressed() {
	        // If an interstitial is on screen, close it. Otherwise continue as normal.
	        if (!chartboostUlti.cb.onBackPressed())
	            super.onBackPressed();
	    }

	    // mSimpleFacebook is fetched on each resume; the Facebook button and onActivityResult both
	    // use it.
	    @Override
	    protected void onResume() {
	    	mSimpleFacebook = SimpleFacebook.getInstance(this);
	    	// On first launch setupView has already posted message 0, so this check is false and
	    	// no second star loop starts; after onPause removed it, a new loop begins here.
	    	if (!handlerAnimationStar.hasMessages(0))
	    		handlerAnimationStar.sendEmptyMessageDelayed(0, getResources().getInteger(R.integer.star_time));
	        AdColony.resume(this);
	    	VunglePub.onResume();
	    	// Metaps is initialised again on every resume, and the install report follows it.
	    	setupMeTaps();
	    	runInstallReport();
	        super.onResume();
	    }
	    
	private IabHelper billingHelper;

	// The billing helper is offered each result first. Only when it does not take the result is
	// the result forwarded to Facebook and the superclass and then checked for the contact picker
	// and Twitter login, and only RESULT_OK outcomes are acted on here.
	protected void onActivityResult( int requestCode, int resultCode,
			Intent data ) {
		Log.d( TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data );
		if ( !billingHelper.handleActivityResult( requestCode, resultCode, data ) ) {
			mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);

			if ( resultCode == Activity.RESULT_OK ) {
				switch ( requestCode ) {
				case CONTACT_PICKER_RESULT:
					if ( resultCode == RESULT_OK ) {
						// getNumber must run first because it stores the picked number in the
						// field that showDialogSMS reads.
						getNumber( data );
						showDialogSMS();
					}
					break;
				case TwitterShare.REQUEST_LOGIN:
					// The Twitter login screen returns an oauth_verifier extra, which TwitterShare
					// needs to complete the login.
					Bundle extras = data.getExtras();
					String oauth_verifier = extras.getString( "oauth_verifier" );
					mTwitterShare.HandleAfterLogin(oauth_verifier);
					break;
				}
			}
		} else {
			Log.d( TAG, "onActivityResult handled by IABUtil." );
		}
	}

	// Shows the bonus dialog only when the stored day index is non-zero.
	private void dailyBonus() {
		dateIndex = Ulti.getDayIndexBonus(mActivity);
		if (dateIndex != 0) 
			showDialogDailyBonus(dateIndex);
	}

	// Shows exactly one of five day images. Indexes 1 to 4 pick their own image, and any other
	// value, for example 7, falls to the default and shows day five. Coins are granted in the
	// dismiss listener, so any way the dialog closes pays out once.
	private void showDialogDailyBonus(int dayIndex) {
		final Dialog dialog = new Dialog(mActivity, R.style.Theme_DialogCustom);
		dialog.setContentView(R.layout.dialog_daily_bonus);
		// Outside touches do not close the dialog, leaving the close button or the back key.
		dialog.setCanceledOnTouchOutside(false);
		
		ImageView img1 = (ImageView) dialog.findViewById(R.id.img_day1);
		ImageView img2 = (ImageView) dialog.findViewById(R.id.img_day2);
		ImageView img3 = (ImageView) dialog.findViewById(R.id.img_day3);
		ImageView img4 = (ImageView) dialog.findViewById(R.id.img_day4);
		ImageView img5 = (ImageView) dialog.findViewById(R.id.img_day5);
		
		// Every image is hidden first so that the switch below leaves exactly one visible.
		img1.setVisibility(View.GONE);
		img2.setVisibility(View.GONE);
		img3.setVisibility(View.GONE);
		img4.setVisibility(View.GONE);
		img5.setVisibility(View.GONE);
		
		switch (dayIndex) {
		case 1:
			img1.setVisibility(View.VISIBLE);
			break;
		case 2:
			img2.setVisibility(View.VISIBLE);
			break;
		case 3:
			img3.setVisibility(View.VISIBLE);
			break;
		case 4:
			img4.setVisibility(View.VISIBLE);
			break;
		default:
			img5.setVisibility(View.VISIBLE);
			break;
		}
		
		
		Button btnClose = (Button) dialog.findViewById(R.id.btn_close_dialog);
		btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Ulti.playSound(mActivity, 3);
				dialog.dismiss();
			}
		});
		
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The amount comes from Ulti.getDailyBonus using the dateIndex field, not the
				// dialog's parameter; both hold the same value here.
				Ulti.addCoind(mActivity, Ulti.getDailyBonus(dateIndex), btnCoins);
			}
		});
		
		dialog.show();
	}

	// The stored level must be a valid index into AnswerUlti's answer list. The answer is
	// upper-cased so it compares directly with tile letters.
	private void getMainWord() {
		currentLevel = SharePreferences.getLevel(mActivity);
		mainWord = AnswerUlti.getAnswerArray(mActivity).get(currentLevel)
				.toUpperCase();
	}

	// Wires every button to this activity, loads the four video thumbnails and collects the answer
	// slots and tiles in the order of their resource arrays. All slots start visible here, and
	// initGame then hides the ones the answer does not use.
	private void setupView() {
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText(String.valueOf(currentLevel + 1));
		
		Button btnFace = (Button) findViewById(R.id.btn_facebook);
		btnFace.setOnClickListener(this);

		Button btnRight = (Button) findViewById(R.id.btn_title_right);
		btnRight.setVisibility(View.GONE);

		btnCoins = (Button) findViewById(R.id.btn_coins);
		btnCoins.setVisibility(View.VISIBLE);
		btnCoins.setOnClickListener(this);
		btnCoins.setText(String.valueOf(SharePreferences
				.getCoins(mActivity)));

		btnBack = (Button) findViewById(R.id.btn_title_left);
		btnBack.setOnClickListener(this);

		btnStar = (Button) findViewById(R.id.btn_star);
		btnStar.setOnClickListener(this);

		starAnimation = AnimationUtils.loadAnimation(this, R.anim.star);
		
		// Starts the first star loop; onResume sees this pending message and does not start
		// another.
		handlerAnimationStar.sendEmptyMessageDelayed(0, getResources().getInteger(R.integer.star_time));

		Button btnPlay1 = (Button) findViewById(R.id.btn_play1);
		btnPlay1.setOnClickListener(this);
		
		Button btnPlay2 = (Button) findViewById(R.id.btn_play2);
		btnPlay2.setOnClickListener(this);
		
		Button btnPlay3 = (Button) findViewById(R.id.btn_play3);
		btnPlay3.setOnClickListener(this);
		
		Button btnPlay4 = (Button) findViewById(R.id.btn_play4);
		btnPlay4.setOnClickListener(this);
		
		ImageView imgPlay1 = (ImageView) findViewById(R.id.img_play1);
		ImageView imgPlay2 = (ImageView) findViewById(R.id.img_play2);
		ImageView imgPlay3 = (ImageView) findViewById(R.id.img_play3);
		ImageView imgPlay4 = (ImageView) findViewById(R.id.img_play4);
		
		imgPlay1.setImageDrawable(Ulti.getVideoThumbnail(mActivity, currentLevel, 1));
		imgPlay2.setImageDrawable(Ulti.getVideoThumbnail(mActivity, currentLevel, 2));
		imgPlay3.setImageDrawable(Ulti.getVideoThumbnail(mActivity, currentLevel, 3));
		imgPlay4.setImageDrawable(Ulti.getVideoThumbnail(mActivity, currentLevel, 4));

	
		Resources res = getResources();
		TypedArray resultButtonIds = res.obtainTypedArray(R.array.resultButtons);
		TypedArray questionButtonIds = res.obtainTypedArray(R.array.questionButtons);	

		resultButtons = new ArrayList<Button>();
		for (int i = 0; i < resultButtonIds.length(); i++) {
			// If an array entry has no resource id, getResourceId falls back to btn_rs_1.
			Button btn = (Button) findViewById(resultButtonIds.getResourceId(i,
					R.id.btn_rs_1));
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(this);
			resultButtons.add(btn);
		}

		suggestButtons = new ArrayList<Button>();
		for (int i = 0; i < questionButtonIds.length(); i++) {
			Button btn = (Button) findViewById(questionButtonIds.getResourceId(
					i, R.id.btn_q_1));
			btn.setOnClickListener(this);
			suggestButtons.add(btn);
		}
		// TypedArrays are recycled once their ids have been read, since they are shared resources.
		resultButtonIds.recycle();
		questionButtonIds.recycle();
		
		LinearLayout line = (LinearLayout) findViewById(R.id.lineOverlayMain);
		// Every touch on the overlay refreshes the Chartboost message for non-premium users.
		// Returning false leaves the touch unconsumed.
		line.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!HomeSongActivity.isPremium) {
					Log.i(TAG, "onTouch");
					chartboostUlti.refreshMessage();
				}
				
				return false;
			}
			
		});
	}

	// Lays the answer into the slots. An answer of up to MaxLetterInLine characters uses slots 0
	// to length−1. A longer one wraps at a word boundary, with the second line starting at slot
	// MaxLetterInLine. For example, with a limit of 10, "LOVE ME TENDER" gives line1 "LOVE ME" in
	// slots 0–6 and line2 "TENDER" in slots 10–15.
	private void initGame() {
		for (Button button : resultButtons) {
			button.setVisibility(View.GONE);
		}

		ArrayList<Button> tmpButtonArray = new ArrayList<Button>();

		String mainWord2;
		if (mainWord.length() <= Constant.MaxLetterInLine) {
			for (int i = 0; i < mainWord.length(); i++) {
				Button button = resultButtons.get(i);
				tmpButtonArray.add(button);
			}
			mainWord2 = new String(mainWord);
		} else {
			String[] words = mainWord.split(" ");
			String line1 = "";
			String line2 = "";
			int indexCut = 0;
			for (int i = 0; i < words.length; i++) {
				if (i == 0) {
					line1 += words[i];
				} else if (line1.length() + 1 + words[i].length()  > Constant.MaxLetterInLine) {
					// In the example, adding "TENDER" would need 7 + 1 + 6 = 14 characters, which
					// exceeds 10, so the cut happens at word index 2.
					indexCut = i;
					break;
				} else {
					line1 += " " + words[i];
				}
			}

			for (int i = indexCut; i < words.length; i++) {
				if (i == indexCut) {
					line2 += words[i];

				} else {
					line2 += " " + words[i];
				}
			}

			// The lines are joined without a space, so character i of mainWord2 lines up with
			// button i of tmpButtonArray. In the example, "LOVE METENDER" has 13 characters for 7
			// + 6 buttons.
			mainWord2 = line1 + line2;
			for (int i = 0; i < line1.length(); i++) {
				tmpButtonArray.add(resultButtons.get(i));
			}

			// The second line starts at slot MaxLetterInLine, which is the first slot of the
			// second row.
			for (int i = Constant.MaxLetterInLine; i < line2.length()
					+ Constant.MaxLetterInLine; i++) {
				tmpButtonArray.add(resultButtons.get(i));
			}

		}

		// set visibility and tag of the result buttons
		resultButtons = new ArrayList<Button>();
		// k counts only letter slots. A space, such as index 4 in the example, leaves its slot
		// invisible and takes no tag, so tags run from 0 to letterCount−1.
		int k = 0;
		for (int i = 0; i < tmpButtonArray.size(); i++) {
			Button button = tmpButtonArray.get(i);
			if (mainWord2.charAt(i) == ' ') {
				button.setVisibility(View.INVISIBLE);
			} else {
				button.setVisibility(View.VISIBLE);
				resultButtons.add(button);
				button.setTag(k + "");
				k++;
			}
		}

		// With the spaces removed, mainWord.charAt(i) matches resultButtons.get(i); in the example
		// that gives 12 letters for 12 slots, which isWin depends on.
		mainWord = mainWord.replace(" ", "");
		// A fresh puzzle is generated only when no saved state exists; otherwise the saved letters
		// are restored as they were.
		if (!SharePreferences.isSaveStatus(mActivity)) {
			suggestLetters = new ArrayList<Letter>();

			// Marks each alphabet letter already in the answer, so filler letters differ from the
			// answer's letters and from each other. Repeated letters inside the answer are still
			// each given their own tile.
			boolean[] arrayCheckChoose = Ulti.arrayCheckChoose();
			for (int i = 0; i < mainWord.length(); i++) {
				Letter letter = new Letter();
				letter.setLeter(mainWord.charAt(i));
				letter.setAnswer(true);
				letter.setLastPosition(i);
				suggestLetters.add(letter);

				for (int j = 0; j < Constant.alphabet.length; j++) {
					if (letter.getLeter() == Constant.alphabet[j]) {
						arrayCheckChoose[j] = true;
						break;
					}
				}
			}

			// Fillers top the tiles up to 14, so a 12-letter answer gets 2 random extra letters.
			for (int i = 0; i < 14 - mainWord.length(); i++) {
				int pos;
				do {
					pos = Ulti.random(0, Constant.alphabet.length - 1);
				} while (arrayCheckChoose[pos]);

				Letter letter = new Letter();
				letter.setLeter(Constant.alphabet[pos]);
				suggestLetters.add(letter);

				arrayCheckChoose[pos] = true;
			}

			String tmpString = "";
			for (int i = 0; i < suggestLetters.size(); i++) {
				tmpString += suggestLetters.get(i).getLeter() + " ";
			}
			Log.i("char", "char: " + tmpString);

			// Gives each letter a distinct random tile position from 0 to 13 by redrawing until an
			// unused one comes up, so the list must hold no more than 14 letters.
			boolean[] suggestPos = Ulti.arrayCheckSuggestPosition();

			for (int i = 0; i < suggestLetters.size(); i++) {
				int pos;
				do {
					pos = Ulti.random(0, 13);
				} while (suggestPos[pos]);

				suggestLetters.get(i).setStartPosition(pos);

				suggestPos[pos] = true;
			}

			// Rebuilds the list in start-position order so that list index equals tile index.
			ArrayList<Letter> tmpSuggestLetters = new ArrayList<Letter>();

			for (int i = 0; i < suggestLetters.size(); i++) {
				for (int j = 0; j < suggestLetters.size(); j++) {
					if (suggestLetters.get(j).getStartPosition() == i) {
						tmpSuggestLetters.add(suggestLetters.get(j));
						break;
					}
				}
			}
			suggestLetters = tmpSuggestLetters;

			tmpString = "";
			for (int i = 0; i < suggestLetters.size(); i++) {
				tmpString += suggestLetters.get(i).getStartPosition() + " ";
			}
			Log.i("char", "start pos: " + tmpString);

			// updateUI also saves the new state, so the generated board survives leaving the
			// screen.
			updateUI();
		} else {
			suggestLetters = SharePreferences.getStatus(mActivity);
			updateUI();
		}
	}

	// Clears every slot and tile, then redraws from Letter state alone. Hidden letters are drawn
	// nowhere. Chosen letters go into resultButtons at their current position, blue if a power-up
	// revealed them. All other letters stay on their tile. The state is saved on every call.
	private void updateUI() {
		for (int i = 0; i < resultButtons.size(); i++) {
			resultButtons.get(i).setText("");
			resultButtons.get(i).setBackgroundResource(R.drawable.word_green);
		}

		for (int i = 0; i < suggestButtons.size(); i++) {
			suggestButtons.get(i).setText("");
			suggestButtons.get(i).setBackgroundResource(R.drawable.word_grey);
		}

		for (int i = 0; i < suggestLetters.size(); i++) {
			Letter letter = suggestLetters.get(i);
			if (!letter.isHide()) {
				if (letter.isChoose()) {
					Button btn = resultButtons.get(letter.getCurrentPosition());

					btn.setText(letter.getLeter() + "");
					btn.setBackgroundResource(R.drawable.word_white);
					if (letter.isSuggest()) {
						btn.setTextColor(Color.BLUE);
					} else {
						btn.setTextColor(getResources().getColor(
								R.color.color_choose));
					}
				} else {
					Button btn = suggestButtons.get(letter.getStartPosition());
					btn.setText(letter.getLeter() + "");
					btn.setTextColor(getResources().getColor(
							R.color.color_suggest));
					btn.setBackgroundResource(R.drawable.word_yellow);
				}
			}
		}

		SharePreferences.saveStatus(mActivity, suggestLetters);
	}

	// Returns true only when every slot holds a letter equal to the answer at the same index; the
	// first empty or wrong slot returns false.
	private boolean isWin() {
		for (int i = 0; i < resultButtons.size(); i++) {
			Button btn = resultButtons.get(i);
			if (TextUtils.isEmpty(btn.getText())) {
				return false;
			}

			if (btn.getText().toString().charAt(0) != mainWord.charAt(i)) {
				return false;
			}
		}

		return true;
	}

	// Single dispatcher for the play, star, Facebook, answer-slot, tile, back and coins buttons
	// registered in setupView.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play1:
			Ulti.playSound(mActivity, 3);
			showViewVideo(currentLevel, 1);
			break;
		case R.id.btn_play2:
			Ulti.playSound(mActivity, 3);
			showViewVideo(currentLevel, 2);
			break;
		case R.id.btn_play3:
			Ulti.playSound(mActivity, 3);
			showViewVideo(currentLevel, 3);
			break;
		case R.id.btn_play4:
			Ulti.playSound(mActivity, 3);
			showViewVideo(currentLevel, 4);
			break;
		case R.id.btn_star:
			Ulti.playSound(mActivity, 3);
			showDialogPowerUps();
			break;
		case R.id.btn_facebook:
			Ulti.playSound(mActivity, 3);
			mSimpleFacebook.login(mOnLoginListener);

			break;
		case R.id.btn_rs_1:
		case R.id.btn_rs_2:
		case R.id.btn_rs_3:
		case R.id.btn_rs_4:
		case R.id.btn_rs_5:
		case R.id.btn_rs_6:
		case R.id.btn_rs_7:
		case R.id.btn_rs_8:
		case R.id.btn_rs_9:
		case R.id.btn_rs_10:
		case R.id.btn_rs_11:
		case R.id.btn_rs_12:
		case R.id.btn_rs_13:
		case R.id.btn_rs_14:
		case R.id.btn_rs_15:
		case R.id.btn_rs_16:
		case R.id.btn_rs_17:
		case R.id.btn_rs_18:
		case R.id.btn_rs_19:
		case R.id.btn_rs_20:
			// take the chosen letter back out of the answer
			Letter letter = null;
			for (int i = 0; i < suggestLetters.size(); i++) {
				Letter tmpLetter = suggestLetters.get(i);
				// Letters revealed by a power-up (isSuggest) cannot be taken back out. If more
				// than one letter matches, the last one in the list wins.
				if (!tmpLetter.isSuggest()
						&& tmpLetter.isChoose()
						&& tmpLetter.getCurrentPosition() == Ulti
								.getResultButtonIndex(mActivity, v.getId())) {
					letter = tmpLetter;
				}
			}
			if (letter != null) {
				Ulti.playSound(mActivity, 1);
				letter.setChoose(false);
				updateUI();
			}
			break;
		case R.id.btn_q_1:

		case R.id.btn_q_2:

		case R.id.btn_q_3:
		case R.id.btn_q_4:
		case R.id.btn_q_5:
		case R.id.btn_q_6:
		case R.id.btn_q_7:
		case R.id.btn_q_8:
		case R.id.btn_q_9:
		case R.id.btn_q_10:
		case R.id.btn_q_11:
		case R.id.btn_q_12:
		case R.id.btn_q_13:
		case R.id.btn_q_14:

			// Because suggestLetters is sorted by start position, the tile's index is also the
			// index of its Letter.
			int buttonIndex = Ulti.getQuestionButtonIndex(v.getId());
			Letter letter2 = suggestLetters.get(buttonIndex);
			if (!letter2.isChoose() && !letter2.isHide()) {
				// Finds the first answer slot that no chosen letter occupies and moves the tapped
				// letter there. The inner loop bounds suggestLetters by suggestButtons.size(),
				// which relies on both holding 14 entries. If every slot is full, the letter stays
				// on its tile, but the sound, redraw and win check still run.
				for (int i = 0; i < resultButtons.size(); i++) {
					boolean haveLetter = false;
					for (int j = 0; j < suggestButtons.size(); j++) {
						if (suggestLetters.get(j).isChoose()
								&& suggestLetters.get(j).getCurrentPosition() == i) {
							haveLetter = true;
							break;
						}
					}

					if (!haveLetter) {
						letter2.setChoose(true);
						letter2.setCurrentPosition(i);
						break;
					}

				}
				Ulti.playSound(mActivity, 2);
				updateUI();
				// Checked after every placement: a correct full answer ends the level, and a wrong
				// full answer starts the red flash.
				checkWin();
			}
			break;
		case R.id.btn_title_left:
			Ulti.playSound(mActivity, 3);
			onBackPressed();
			break;
		case R.id.btn_coins:
			Ulti.playSound(mActivity, 3);
			// A Chartboost placement is requested alongside opening the coins dialog.
			chartboostUlti.showChartBoost("Weekly Frizes");
			showDialogCoins();
			break;
		}
	}

	// Needs at least coin_correct_letter coins, otherwise the coins dialog opens. A random slot is
	// drawn, and redrawn while it holds a revealed letter. Any ordinary letter found at that
	// position is sent back to the tiles, and then the first visible, unrevealed Letter whose
	// character matches the answer at that slot is placed there and marked revealed.
	private void showCorrectLetter() {
		int currentCoins = SharePreferences.getCoins(mActivity);
		if (currentCoins >= getResources().getInteger(
				R.integer.coin_correct_letter)) {
			boolean haveSuggest;
			int pos;
			do {
				pos = Ulti.random(0, mainWord.length() - 1);
				haveSuggest = false;
				for (int i = 0; i < suggestLetters.size(); i++) {
					Letter letter = suggestLetters.get(i);
					if (letter.getCurrentPosition() == pos) {
						if (letter.isSuggest()) {
							haveSuggest = true;
						} else {
							letter.setChoose(false);
						}
						break;
					}
				}
			} while (haveSuggest);

			for (int i = 0; i < suggestLetters.size(); i++) {
				Letter letter = suggestLetters.get(i);

				// The matching letter may be the one just bumped or another tile with the same
				// character, which covers answers with repeated letters.
				if (letter.getLeter() == mainWord.charAt(pos)
						&& !letter.isSuggest() && !letter.isHide()) {
					letter.setCurrentPosition(pos);
					letter.setChoose(true);
					letter.setSuggest(true);
					break;
				}
			}

			// Action 1 charges the correct-letter price.
			updateCoins(1);

			updateUI();
			checkWin();
		} else {
			showDialogCoins();
		}
	}

	// Needs at least coin_remove_letter coins. The method counts visible filler letters (not part
	// of the answer) and hides 1 when one is left, 1–2 when two or three are left, and 2–3 when
	// four or more are left. For example, with 5 fillers and 3 to remove, the picks are drawn from
	// ranges ending at 4, 3 and then 2.
	private void removeSomeLetters() {
		int currentCoins = SharePreferences.getCoins(mActivity);
		if (currentCoins >= getResources().getInteger(
				R.integer.coin_remove_letter)) {
			int existedNum = 0;
			for (int i = 0; i < suggestLetters.size(); i++) {
				Letter letter = suggestLetters.get(i);
				if (!letter.isAnswer() && !letter.isHide()) {
					existedNum++;
				}
			}

			// When no filler is left, nothing is charged and the board is unchanged.
			if (existedNum > 0) {

				int removeNum;
				if (existedNum == 1) {
					removeNum = 1;
				} else if (existedNum <= 3) {
					removeNum = Ulti.random(1, 2);
				} else {
					removeNum = Ulti.random(2, 3);
				}

				for (int i = 0; i < removeNum; i++) {
					// Each pick is an index among the fillers still visible. The range shrinks by
					// one per removal because a letter hidden earlier drops out of the filter
					// below.
					int posInExisted = Ulti.random(0, existedNum - 1 - i);
					int tmpPos = 0;
					for (int j = 0; j < suggestLetters.size(); j++) {
						Letter letter = suggestLetters.get(j);
						if (!letter.isAnswer() && !letter.isHide()) {
							if (posInExisted == tmpPos) {
								letter.setHide(true);
								letter.setChoose(false);
								break;
							} else {
								tmpPos++;
							}
						}
					}
				}

				updateCoins(2);
				updateUI();
			}
		} else {
			showDialogCoins();
		}
	}

	// action 1: correct letter, action 2: remove letters
	private void updateCoins(int action) {
		// Both callers check the balance against the price first, so the result does not go below
		// zero. Any other action writes the balance back unchanged.
		int currentCoins = SharePreferences.getCoins(mActivity);

		switch (action) {
		case 1:
			currentCoins = currentCoins
					- getResources().getInteger(R.integer.coin_correct_letter);
			break;
		case 2:
			currentCoins = currentCoins
					- getResources().getInteger(R.integer.coin_remove_letter);
			break;
		}
		SharePreferences.setCoins(mActivity, currentCoins);
		btnCoins.setText(String.valueOf(currentCoins));
	}

	// Opens the player for one of the level's four videos; the index is 1-based, matching the play
	// buttons.
	private void showViewVideo(int level, int index) {
		Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
		intent.putExtra("key_level", level);
		intent.putExtra("key_index", index);
		mActivity.startActivity(intent);
	}

	// On a win the method saves level + 1, adds win_coins to the balance, hands the slot buttons
	// to CongratulationActivity, starts it and closes this screen. Otherwise it may start the
	// wrong-answer flash.
	private void checkWin() {
		if (isWin()) {

			SharePreferences.setLevel(mActivity, currentLevel + 1);
			int currentCoins = SharePreferences.getCoins(mActivity);
			int winCoins = getResources().getInteger(R.integer.win_coins);
			SharePreferences.setCoins(mActivity, currentCoins + winCoins);

			Ulti.playSound(mActivity, 6);

			getResultButtonStatus();

			Intent intent = new Intent(mActivity, CongratulationActivity.class);
			intent.putExtra("key_answer", mainWord);
			startActivity(intent);
			// Clearing the saved-state flag makes the next initGame build a fresh board for the
			// new level instead of restoring this one.
			SharePreferences.setSaveStatus(mActivity, false);
			
			if (Ulti.enableGoogleAnalytic(mActivity)) {
				EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
				easyTracker.send(MapBuilder.createEvent("Event Category", "Finished puzzle",
				            String.format("%d - %s", currentLevel + 1, mainWord), null).build());
			}
			
			finish();
		} else {
			checkShowWrongColor();
		}
	}

	// Collects every answer-slot button in layout order, not just the visible subset in
	// resultButtons, and hands them to CongratulationActivity through its static field.
	private void getResultButtonStatus() {
		TypedArray resultButtonIds = getResources().obtainTypedArray(R.array.resultButtons);	
		
		ArrayList<Button> tmpResultButtons = new ArrayList<Button>();
		for (int i = 0; i < resultButtonIds.length(); i++) {
			Button btn = (Button) findViewById(resultButtonIds.getResourceId(i,
					R.id.btn_rs_1));
			tmpResultButtons.add(btn);
		}
		resultButtonIds.recycle();

		CongratulationActivity.resultButtons = tmpResultButtons;
	}

	// Flashes only when every letter slot is filled; checkWin calls this only after isWin has
	// returned false, so a full board here is a wrong answer.
	private void checkShowWrongColor() {
		boolean isFull = true;
		for (Button button : resultButtons) {
			if (TextUtils.isEmpty(button.getText())) {
				isFull = false;
				break;
			}
		}
		if (isFull) {
			handlerChangeColorWhenWrong.sendEmptyMessageDelayed(1, delayChangeColor);

		}
	}

	// Each option closes the dialog before running its power-up. If the balance is too low, the
	// power-up opens the coins dialog instead.
	private void showDialogPowerUps() {

		final Dialog dialog = new Dialog(mActivity, R.style.Theme_DialogCustom);
		dialog.setContentView(R.layout.dialog_power_ups);

		LinearLayout linear_remove = (LinearLayout) dialog
				.findViewById(R.id.linear_remove_letter);
		linear_remove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				removeSomeLetters();
			}
		});

		LinearLayout linear_correct = (LinearLayout) dialog
				.findViewById(R.id.linear_correct_letter);
		linear_correct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showCorrectLetter();
			}
		});

		Button back = (Button) dialog.findViewById(R.id.btn_back_dialog);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	// Runs after a Facebook login. It combines the four thumbnails, the answer length and the
	// current tile letters into one image, shows it with an editable caption, and posts it when
	// Share is pressed.
	private void showDialogFacebook() {
		bit1 = Ulti.getBitmapThumbnail(mActivity, currentLevel, 1);
		bit2 = Ulti.getBitmapThumbnail(mActivity, currentLevel, 2);
		bit3 = Ulti.getBitmapThumbnail(mActivity, currentLevel, 3);
		bit4 = Ulti.getBitmapThumbnail(mActivity, currentLevel, 4);

		final Bitmap bitmap = Ulti.getBitmapCombine(mActivity, bit1, bit2, bit3,
				bit4, mainWord.length(), getSuggestString());

		final Dialog dialog = new Dialog(mActivity, R.style.Theme_DialogCustom);
		dialog.setContentView(R.layout.dialog_post_to_wall);
		final EditText txtContent = (EditText) dialog.findViewById(R.id.txt_content);
		ImageView imgCombine = (ImageView) dialog.findViewById(R.id.img_combine);

		imgCombine.setImageBitmap(bitmap);

		Button back = (Button) dialog.findViewById(R.id.btn_cancel_fb);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btnShare = (Button) dialog.findViewById(R.id.btn_share_fb);
		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				postImage(bitmap, txtContent.getText().toString().trim());
			}
		});

		dialog.show();
	}

	// Tile letters in list order, each followed by a space, so tiles A, B, C give "A B C ".
	private String getSuggestString() {
		String str = "";
		for (Letter letter : suggestLetters) {
			str += letter.getLeter() + " ";
		}

		return str;
	}
	
	// Builds two random letters, the 1-based level number and two more random letters, for example
	// "XY5ZQ" on level index 4, and encodes the result with Ulti.toBase64fromString. The result
	// differs on every call.
	private String getVideoId() {
		return Ulti.toBase64fromString("" + Constant.alphabet[Ulti.random(0, Constant.alphabet.length-1)]
				+  Constant.alphabet[Ulti.random(0, Constant.alphabet.length-1)]
				+ (currentLevel + 1)
				+  Constant.alphabet[Ulti.random(0, Constant.alphabet.length-1)]
				+  Constant.alphabet[Ulti.random(0, Constant.alphabet.length-1)]
		);
	}

	private void postImage(Bitmap bitmap, String text) {
		
		// The description is the user's text, a blank line, the follow text and the video link
		// filled in with a fresh id from getVideoId.
		String des = text + "\n\n" + getString(R.string.text_follow) + "\n" + String.format(getString(R.string.video_link), getVideoId());
		Photo photo = new Photo(bitmap);
		photo.addDescription(des);

		mSimpleFacebook.publish( photo,
				new OnPublishListener() {

					@Override
					public void onFail(String reason) {
						hideDialog();
						Log.w(TAG, "Failed to publish");
					}

					@Override
					public void onException(Throwable throwable) {
						hideDialog();
						Log.e(TAG, "Bad thing happened", throwable);
					}

					@Override
					public void onThinking() {
						// The progress dialog shown while publishing is closed again by each of
						// the other outcomes.
						showDialog();
					}

					@Override
					public void onComplete(String id) {
						hideDialog();
						toast("Posted successfully!");
						if (Ulti.enableGoogleAnalytic(mActivity)) {
							EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
							easyTracker.send(MapBuilder.createEvent("Event Category", "Share Facebook",
											"Share Facebook Successfully", null).build());
						}
					}
				} );
	}

	// Replaces mProgress each time, so hideDialog closes the latest one.
	private void showDialog() {
		mProgress = ProgressDialog.show( this, "", getString( R.string.text_posting ), true );
	}

	// Does nothing if no progress dialog was ever shown.
	private void hideDialog() {
		if (mProgress != null)
			mProgress.dismiss();
	}

	private void toast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

	// FACEBOOK
	private OnLoginListener mOnLoginListener = new OnLoginListener() {

		@Override
		public void onNotAcceptingPermissions() {
			toast( "You didn't accept read permissions" );

		}

		@Override
		public void onThinking() {

		}

		@Override
		public void onException(Throwable throwable) {
			Log.e( TAG, "Bad thing happened", throwable );
		}

		@Override
		public void onFail(String reason) {
			Log.w( TAG, "Failed to login" );

		}

		// Only a successful login continues to the share dialog; the other callbacks just log or
		// show a toast.
		@Override
		public void onLogin() {
			showDialogFacebook();
		}

	};

	// IN APP Billing
	private Dialog dialogCoins;
	// dialogCoins and this view are fields so that handlerUpdateWait and onCoinsClick can reach
	// the open coins dialog; showDialogCoins replaces both each time it runs.
	LinearLayout linear_vungle_button;
	// Maps the bought SKU to coins. The 500-coin SKU also sets premium, removes Chartboost
	// messages and is not consumed, so it stays owned. The other packs are consumed so they can be
	// bought again. An unknown SKU adds 0 coins but is still consumed.
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished( IabResult result,
				Purchase info ) {
			if ( result.isFailure() ) {
				Log.d(TAG, "Error purchasing: " + result);
			} else {
				Log.d(TAG, "Item purchased: " + result);

				int newCoins = 0;
				boolean isConsume = true;
				if ("com.velribex.vids1song.350coins".equals(info.getSku()))
					newCoins = 350;
				else if ("com.velribex.vids1song.500coins".equals(info.getSku())) {
					newCoins = 500;
					HomeSongActivity.isPremium = true;
					isConsume = false;
					chartboostUlti.removeMessage();
				}
				else if ("com.velribex.vids1song.750coins".equals(info.getSku()))
					newCoins = 750;
				else if ("com.velribex.vids1song.2000coins".equals(info.getSku()))
					newCoins = 2000;
				else if ("com.velribex.vids1song.4500coins".equals(info.getSku()))
					newCoins = 4500;
				else if ("com.velribex.vids1song.10000coins".equals(info.getSku()))
					newCoins = 10000;
				
				// Adds to the stored balance, then reads it back for the display.
				int currentCoins = SharePreferences.getCoins(mActivity);
				SharePreferences.setCoins(mActivity, currentCoins+newCoins);
				btnCoins.setText(String.valueOf(SharePreferences
						.getCoins(mActivity)));

				if (isConsume) {
					// The consume result arrives asynchronously in mConsumeFinishedListener.
					billingHelper.consumeAsync( info, mConsumeFinishedListener );
					
					if (Ulti.enableGoogleAnalytic(mActivity)) {
						EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
		                easyTracker.send(MapBuilder.createEvent("Event Category", "Buy Coins",
		                        "Bought Coins Successfully " + newCoins, null).build());
					}
				} else {
					if (Ulti.enableGoogleAnalytic(mActivity)) {
						EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
		                easyTracker.send(MapBuilder.createEvent("Event Category", "Buy Premium",
		                        null, null).build());
					}
				}
			}
		}
	};
	
	// Only logs the outcome; the coins were already credited before consumption started.
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished( Purchase purchase, IabResult result ) {
			if ( result.isSuccess() ) {
				Log.d( TAG, "onConsumeFinished " + result );
			} else {
				Log.d( TAG, "onConsumeFinished " + result );
			}
		}
	};

	// Builds the coins dialog. The premium pack is hidden once premium is owned. Each one-time
	// free-coin task shows a done mark instead of its text once its flag is set. A one-second poll
	// keeps the video button up to date.
	private void showDialogCoins() {
		dialogCoins = new Dialog(mActivity, R.style.Theme_DialogCustom);
		dialogCoins.setContentView(R.layout.dialog_coins);

		LinearLayout linear_350 = (LinearLayout) dialogCoins
				.findViewById(R.id.linear_350);
		linear_350.setOnClickListener(onCoinsClick);
		LinearLayout linear_premium = (LinearLayout) dialogCoins
				.findViewById(R.id.linear_premium);
		linear_premium.setOnClickListener(onCoinsClick);
		
		if (HomeSongActivity.isPremium) {
			linear_premium.setVisibility(View.GONE);
		} else {
			linear_premium.setVisibility(View.VISIBLE);
		}
		
		LinearLayout linear_750 = (LinearLayout) dialogCoins
				.findViewById(R.id.linear_750);
		linear_750.setOnClickListener(onCoinsClick);
		LinearLayout linear_2000 = (LinearLayout) dialogCoins
				.findViewById(R.id.linear_2000);
		linear_2000.setOnClickListener(onCoinsClick);
		LinearLayout linear_4500 = (LinearLayout) dialogCoins
				.findViewById(R.id.linear_4500);
		linear_4500.setOnClickListener(onCoinsClick);
		LinearLayout linear_10000 = (LinearLayout) dialogCoins
				.findViewById(R.id.linear_10000);
		linear_10000.setOnClickListener(onCoinsClick);
		LinearLayout linear_vungle = (LinearLayout) dialogCoins
				.findViewById(R.id.linear_vungle);
		linear_vungle.setOnClickListener(onCoinsClick);
		
		linear_vungle_button = (LinearLayout) dialogCoins
				.findViewById(R.id.linear_vungle_button);
		// Shows "watch" or "wait" depending on whether a rewarded video is ready right now.
		if (VunglePub.isVideoAvailable(true)) {
			linear_vungle_button.setBackgroundResource(R.drawable.watch);
		} else {
			linear_vungle_button.setBackgroundResource(R.drawable.wait);
		}
		
		// Starts the availability poll described in handlerUpdateWait.
		handlerUpdateWait.sendEmptyMessageDelayed(0, 1000);
		
		LinearLayout linear_metaps = (LinearLayout) dialogCoins
				.findViewById(R.id.linear_metap);
		linear_metaps.setOnClickListener(onCoinsClick);

		Button btnBack = (Button) dialogCoins.findViewById(R.id.btn_back_dialog);
		btnBack.setOnClickListener(onCoinsClick);
		
		LinearLayout linear_rate = (LinearLayout) dialogCoins.findViewById(R.id.linear_rate);
		linear_rate.setOnClickListener(onCoinsClick);
		TextView txtRate = (TextView) dialogCoins.findViewById(R.id.txt_rate);
		
		ImageView imgRate = (ImageView) dialogCoins.findViewById(R.id.img_rate_complete);
		
		if (SharePreferences.isOpenedPlayStore(mActivity)) {
			txtRate.setVisibility(View.GONE);
			imgRate.setVisibility(View.VISIBLE);
		} else {
			txtRate.setVisibility(View.VISIBLE);
			imgRate.setVisibility(View.GONE);
		}
		
		LinearLayout linear_like_facebook = (LinearLayout) dialogCoins.findViewById(R.id.linear_like_facebook);
		linear_like_facebook.setOnClickListener(onCoinsClick);
		
		TextView txtLike = (TextView) dialogCoins.findViewById(R.id.txt_like);
		
		ImageView imgLike = (ImageView) dialogCoins.findViewById(R.id.img_like_complete);
		
		
		
		if (SharePreferences.isOpenedFacebookPage(mActivity)) {
			txtLike.setVisibility(View.GONE);
			imgLike.setVisibility(View.VISIBLE);
		} else {
			txtLike.setVisibility(View.VISIBLE);
			imgLike.setVisibility(View.GONE);
		}
		
		
		LinearLayout linear_invite = (LinearLayout) dialogCoins.findViewById(R.id.linear_invite);
		linear_invite.setOnClickListener(onCoinsClick);
		TextView txtInvite = (TextView) dialogCoins.findViewById(R.id.txt_invite);
		ImageView imgInvite = (ImageView) dialogCoins.findViewById(R.id.img_invite_complete);
		

		if (SharePreferences.isInviteFriend(mActivity)) {
			txtInvite.setVisibility(View.GONE);
			imgInvite.setVisibility(View.VISIBLE);
		} else {
			txtInvite.setVisibility(View.VISIBLE);
			imgInvite.setVisibility(View.GONE);
		}
		
		LinearLayout linear_follow = (LinearLayout) dialogCoins.findViewById(R.id.linear_follow_twitter);
		linear_follow.setOnClickListener(onCoinsClick);
		TextView txtFollow = (TextView) dialogCoins.findViewById(R.id.txt_twitter);
		ImageView imgTwitter = (ImageView) dialogCoins.findViewById(R.id.img_twitter_complete);

		if (SharePreferences.isFollowTwitterPage(mActivity)) {
			txtFollow.setVisibility(View.GONE);
			imgTwitter.setVisibility(View.VISIBLE);
		} else {
			txtFollow.setVisibility(View.VISIBLE);
			imgTwitter.setVisibility(View.GONE);
		}

		dialogCoins.show();
	}
	
	Handler handlerUpdateWait = new Handler(new Callback() {

		// Polls once a second while the coins dialog is open. When a video is ready it switches to
		// "watch" and stops posting. If the dialog has closed, the poll also stops. dialogCoins is
		// always set here because only showDialogCoins posts the first message.
		@Override
		public boolean handleMessage(Message msg) {
			if (dialogCoins.isShowing()) {
				if (linear_vungle_button != null) {
					if (VunglePub.isVideoAvailable(true)) {
						linear_vungle_button.setBackgroundResource(R.drawable.watch);
					} else {
						linear_vungle_button.setBackgroundResource(R.drawable.wait);
						handlerUpdateWait.sendEmptyMessageDelayed(0, 1000);
					}
				}
			}
			
			return false;
		}
		
	});

	OnClickListener onCoinsClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The purchase entries close the dialog and start the billing flow. The one-time tasks
			// act only while their flag is unset: rating and the Facebook page pay out as soon as
			// they open, while the Twitter follow and the SMS invite pay out later in their
			// callbacks. Tapping a completed task does nothing and leaves the dialog open.
			switch (v.getId()) {
			case R.id.btn_back_dialog:
				dialogCoins.dismiss();
				break;
			case R.id.linear_350:
				dialogCoins.dismiss();
				try {
					// The purchase result comes back through onActivityResult, where billingHelper
					// takes it, and then to mPurchaseFinishedListener; exceptions are only
					// printed.
					billingHelper.launchPurchaseFlow( 
							mActivity, "com.velribex.vids1song.350coins", 123,
							mPurchaseFinishedListener );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				break;
			case R.id.linear_premium:
				dialogCoins.dismiss();
				try {
					billingHelper.launchPurchaseFlow( 
							mActivity, "com.velribex.vids1song.500coins", 123,
							mPurchaseFinishedListener );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				break;
			case R.id.linear_750:
				dialogCoins.dismiss();
				try {
					billingHelper.launchPurchaseFlow( 
							mActivity, "com.velribex.vids1song.750coins", 123,
							mPurchaseFinishedListener );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				break;
			case R.id.linear_2000:
				dialogCoins.dismiss();
				try {
					billingHelper.launchPurchaseFlow( 
							mActivity, "com.velribex.vids1song.2000coins", 123,
							mPurchaseFinishedListener );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				break;
			case R.id.linear_4500:
				dialogCoins.dismiss();
				try {
					billingHelper.launchPurchaseFlow( 
							mActivity, "com.velribex.vids1song.4500coins", 123,
							mPurchaseFinishedListener );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				break;
			case R.id.linear_10000:
				dialogCoins.dismiss();
				try {
					billingHelper.launchPurchaseFlow( 
							mActivity, "com.velribex.vids1song.10000coins", 123,
							mPurchaseFinishedListener );
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				break;
			case R.id.linear_vungle:
				dialogCoins.dismiss();
				openVungle();
				break;
			case R.id.linear_metap:
				dialogCoins.dismiss();
				goMetapsOfferWall();
				break;
				
			// free coins

			case R.id.linear_rate:
				if (!SharePreferences.isOpenedPlayStore(mActivity)) {
					dialogCoins.dismiss();
					Ulti.openGooglePlay(mActivity);
					// The flag is set before the coins are added, so the task cannot pay out
					// twice.
					SharePreferences.setOpenPlayStore(mActivity);
					Ulti.addCoind(mActivity, getResources().getInteger(R.integer.bonus_coins_achieve), btnCoins);
				}
				break;

			case R.id.linear_like_facebook:
				if (!SharePreferences.isOpenedFacebookPage(mActivity)) {
					dialogCoins.dismiss();
					Ulti.openFacebookPage(mActivity);
					SharePreferences.setOpenFacebookPage(mActivity);
					Ulti.addCoind(mActivity, getResources().getInteger(R.integer.bonus_coins_achieve), btnCoins);
				}
				break;

			case R.id.linear_follow_twitter:
				if (!SharePreferences.isFollowTwitterPage(mActivity)) {
					dialogCoins.dismiss();
					// Follows the given account id; the reward and flag come from onFollowSuccess
					// once TwitterShare reports success.
					mTwitterShare.follow(1808168856L);
				}
				break;

			case R.id.linear_invite:
				if (!SharePreferences.isInviteFriend(mActivity)) {
					dialogCoins.dismiss();
					// Starts the invite chain: contact picker, then onActivityResult, getNumber,
					// showDialogSMS and sendSMS.
					doLaunchContactPicker();
				}
				break;
			}
		}
	};
	
	// Only logs the setup result; nothing in this class checks it before launching a purchase.
	@Override
	public void onIabSetupFinished( IabResult result ) {
		if ( result.isSuccess() ) {
			Log.d( TAG, "In-app Billing set up" + result );
		} else {
			Log.d( TAG, "Problem setting up In-app Billing: " + result );
			
		}
		
	}
	
//===============vungle==============

	Handler handlerVungle = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The reward runs through this handler, created on the main thread, so the alert and
			// the coin button update happen on the UI thread even though the Vungle callback posts
			// it.
			int bonusVungle = getResources().getInteger(R.integer.bonus_coins_vungle);
			
			AlertHelper.showMessageAlert(mActivity, 
					getString(R.string.text_congratulations), String.format(
							getString(
									R.string.text_get_coins),
									bonusVungle));
			
			Ulti.addCoind(mActivity, bonusVungle, btnCoins);
			
			return false;
		}
		
	});
	
	// Initialises Vungle and installs a listener that logs each event and sends the reward message
	// after a sufficiently watched view.
	private void initVungle() {
		VunglePub.init(this, "YOUR_VUNGLE_APP_ID");
		Log.d(TAG, "Vungle init ");
		
		// Set Vungle event listener
		VunglePub.setEventListener(new VunglePub.EventListener() {

			@Override
			public void onVungleView(double watchedSeconds, double totalAdSeconds) {
				Log.d(TAG, "Vungle onVungleView " + watchedSeconds + " " + totalAdSeconds);      

				// reward once at least 80% of the ad was watched
				if ((watchedSeconds/totalAdSeconds) >= 0.8) {
					Log.d(TAG, "Vungle completed view");
					// For example, 24 seconds watched out of 30 gives exactly 0.8 and triggers the
					// reward.
					handlerVungle.sendEmptyMessage(0);
				}
			}
			
			@Override
			public void onVungleAdStart() {
				Log.d(TAG, "Vungle onVungleAdStart");      
			}
			
			@Override
			public void onVungleAdEnd() {
				Log.d(TAG, "Vungle onVungleAdEnd");      
			}
			
			
			
		}); 
	}
	
	// Uses Ulti.getImei as the user id for an incentivised video. Availability is read only for
	// the log line, and the ad is requested either way.
	private void openVungle() {
		String username = Ulti.getImei(mActivity);
		
		// Check to be sure an ad is available
		boolean isAvailble = VunglePub.isVideoAvailable(true);
		
		// Play incentivized ad, set user's ID
		boolean wasAdPlayed = VunglePub.displayIncentivizedAdvert(username, false);
		
		Log.d(TAG, "Vungle openVungle " + isAvailble + " " + wasAdPlayed);
		
		if (Ulti.enableGoogleAnalytic(mActivity)) {
			EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
	        easyTracker.send(MapBuilder.createEvent("Event Category", "Click On Vungle",
	                "Clicked On Vungle button", null).build());
		}
	}

	
	//================SMS=========
	private String number;	
	// number holds the last phone number picked for an invite. The sent receiver is a field so
	// that it can unregister itself after its first result.
	BroadcastReceiver sendBroadcastReceiver;
	// Picking from the phone-number URI means the returned Uri's last segment is a Phone row _ID,
	// which getNumber depends on.
	public void doLaunchContactPicker() {
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
	}

	private void getNumber(Intent data) {
		// get the contact from the Uri
		Uri contentUri = data.getData();
		// we only get ID since we cannot be sure what data we
		// will get back. This depends on which content provider is
		// the one to serve the result
		String contactId = contentUri.getLastPathSegment();
		// get the phone number
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, null,
				Phone._ID + "=?", new String[] { contactId }, null);

		// Matching rows are read to the end and the last number wins. The number field changes
		// only when a non-empty number was found, so a lookup with no result leaves the previous
		// number in place.
		Boolean numbersExist = cursor.moveToFirst();
		int phoneNumberColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
		String phoneNumber = "";
		while (numbersExist) {
			// save number
			phoneNumber = cursor.getString(phoneNumberColumnIndex).trim();
			numbersExist = cursor.moveToNext();
		}
		cursor.close();

		if (!phoneNumber.equals("")) {
			Log.i(TAG, "Phone number: " + phoneNumber);	
			number = phoneNumber;
		}
	}
	
	private void showDialogSMS() {
		// With no number picked yet, an error alert is shown instead of the compose dialog.
		if (!TextUtils.isEmpty(number)) {
			final Dialog dialog = new Dialog(mActivity, R.style.Theme_DialogCustom);
			dialog.setContentView(R.layout.dialog_sms);

			TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
			txtTitle.setText(String.format(getString(R.string.text_sms_to), number));

			final EditText txtContent = (EditText) dialog
					.findViewById(R.id.txt_content);
			// The default message text is filled in with this app's package name.
			txtContent.setText(String.format(getString(R.string.text_sms_content), getPackageName()));
			
			Button btnOk = (Button) dialog.findViewById(R.id.btn_send);
			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Ulti.playSound(mActivity, 3);
					dialog.dismiss();

					sendSMS(number, txtContent.getText().toString().trim());
				}
			});
			
			Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Ulti.playSound(mActivity, 3);
					dialog.dismiss();
				}
			});

			dialog.show();
		} else {
			AlertHelper.showMessageAlert(mActivity, getString(R.string.Error), getString(R.string.can_not_get_number));
		}
	}

	// Sends the invite text. The SMS_SENT broadcast is routed to a receiver that shows the outcome
	// and, on RESULT_OK, awards bonus_coins_achieve and sets the invite flag.
	private void sendSMS(String phoneNumber, String message) {
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		sendBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(MainActivity.this, "SMS sent", Toast.LENGTH_SHORT)
							.show();
					
					int bonusCoins = getResources().getInteger(R.integer.bonus_coins_achieve);
					
					AlertHelper.showMessageAlert(mActivity, 
							getString(R.string.text_congratulations), String.format(
									getString(
											R.string.text_get_coins),
											bonusCoins));
					
					Ulti.addCoind(mActivity, bonusCoins, btnCoins);
					SharePreferences.setInviteFriend(mActivity);
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(MainActivity.this, "Generic failure",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(MainActivity.this, "No service",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(MainActivity.this, "Null PDU",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(getBaseContext(), "Radio off",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				
				try {
					// Unregistering after the first sent result means one broadcast pays out once
					// per send.
					unregisterReceiver(sendBroadcastReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		registerReceiver(sendBroadcastReceiver, new IntentFilter(SENT));
		// ---when the SMS has been delivered---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(MainActivity.this, "SMS delivered",
							Toast.LENGTH_SHORT).show();
					
					int bonusCoins = getResources().getInteger(R.integer.bonus_coins_achieve);
					
					AlertHelper.showMessageAlert(mActivity, 
							getString(R.string.text_congratulations), String.format(
									getString(
											R.string.text_get_coins),
											bonusCoins));
					
					Ulti.addCoind(mActivity, bonusCoins, btnCoins);
					SharePreferences.setInviteFriend(mActivity);
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(MainActivity.this, "SMS not delivered",
							Toast.LENGTH_SHORT).show();
					break;
				}

			}
		}, new IntentFilter(DELIVERED));
		SmsManager sms = SmsManager.getDefault();
		// sentPI carries the send outcome to the receiver registered above.
		sms.sendTextMessage(phoneNumber, null, message, sentPI, null);
	}
	
	//================= Metaps =================
	public void setupMeTaps() {
		// The local receiver logs offer errors with null fields shown as empty strings, and adds
		// retrieved coins to the stored balance and the button. It returns true from
		// finalizeOnError and false from retrieve. Initialisation failures show their message in a
		// toast instead of being thrown.
		class MyReceiver implements Receiver {
			@Override
			public boolean finalizeOnError(Offer offer) {
				Log.i(TAG, "finalizeOnError: " + offer);
				StringBuffer buf = new StringBuffer();
				String appName = (offer.getAppName() == null) ? "" : offer.getAppName().trim();
				String appId = (offer.getAppId() == null) ? "" : offer.getAppId().trim();
				String campaignId = (offer.getCampaignId() == null) ? "" : offer.getCampaignId().trim();
				String status = String.valueOf(offer.getStatus());
				String errorCode = (offer.getErrorCode() == null) ? "" : offer.getErrorCode().trim();
				buf.append(appId).append("\n").append(campaignId).append("\n").append(appName).append("\n").append(status).append("\n").append(errorCode);
				Log.e(TAG, buf.toString());
				return true;
			}

			@Override
			public boolean retrieve(int coins, Offer offer) {
				Log.i(TAG, "Coins retrieve: " + coins);
				int currentCoins = SharePreferences.getCoins(mActivity);
				currentCoins += coins;
				SharePreferences.setCoins(mActivity, currentCoins);
				btnCoins.setText(String.valueOf(currentCoins));
				return false;
			}
		}

		MyReceiver myReceiver = new MyReceiver();
		try {
			Factory.initialize(mActivity, myReceiver, "YOUR_METAPS_PUBLISHER_ID", "YOUR_METAPS_APP_ID", "YOUR_METAPS_APP_KEY", 0);
			Log.d(TAG, "metaps initialize");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void goMetapsOfferWall() {
		// The device id from Ulti.getImei is passed to the offer wall as the user id. A launch
		// failure shows a toast, and the analytics event is still sent.
		String android_id = Ulti.getImei(mActivity);
		Log.d(TAG, "device id :" + android_id);

		// call OfferWall
		try {
			Factory.launchOfferWall(this, android_id, "REWARD01");
			Log.d(TAG, "metaps launchOfferWall");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		if (Ulti.enableGoogleAnalytic(mActivity)) {
			EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
	        easyTracker.send(MapBuilder.createEvent("Event Category", "Click On Metap",
	                "Clicked On Metap button", null).build());
		}
	}
	
	// Called on every resume after setupMeTaps; failures are shown as a toast.
	public void runInstallReport() {
		try {
			Factory.runInstallReport();
			Log.d(TAG, "metaps runInstallReport");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	// Receiver callback on the activity itself. It formats the same offer fields as the local
	// receiver, with null shown as empty, and logs them under a separate tag.
	@Override
	public boolean finalizeOnError(Offer offer) {
		StringBuffer buf = new StringBuffer();
		String appName = (offer.getAppName() == null) ? "" : offer.getAppName().trim();
		String appId = (offer.getAppId() == null) ? "" : offer.getAppId().trim();
		String campaignId = (offer.getCampaignId() == null) ? "" : offer.getCampaignId().trim();
		String status = String.valueOf(offer.getStatus());
		String errorCode = (offer.getErrorCode() == null) ? "" : offer.getErrorCode().trim();
		buf.append(appId).append("\n").append(campaignId).append("\n").append(appName).append("\n").append(status).append("\n").append(errorCode);
		Log.e("SampleActivity", buf.toString());
		return true;
	}

	// Adds the delivered coins to the stored balance and refreshes the button from the new total.
	@Override
	public boolean retrieve(int coins, Offer offer) {
		Log.i(TAG, "Coins retrieve: " + coins);
		int currentCoins = SharePreferences.getCoins(mActivity);
		currentCoins += coins;
		SharePreferences.setCoins(mActivity, currentCoins);
		btnCoins.setText(String.valueOf(currentCoins));
		return false;
	}
	
	//=================== Twitter ================================
	TwitterShare mTwitterShare;
	// Called by TwitterShare after a follow succeeds. It shows the congratulation alert, adds
	// bonus_coins_achieve and sets the flag that turns the follow task in the coins dialog to
	// done.
	@Override
	public void onFollowSuccess() {
		int bonusCoins = getResources().getInteger(R.integer.bonus_coins_achieve);
		
		AlertHelper.showMessageAlert(mActivity, 
				getString(R.string.text_congratulations), String.format(
						getString(
								R.string.text_get_coins),
								bonusCoins));
		
		Ulti.addCoind(mActivity, bonusCoins, btnCoins);
		SharePreferences.setFollowTwitterPage(mActivity);
	}
}
