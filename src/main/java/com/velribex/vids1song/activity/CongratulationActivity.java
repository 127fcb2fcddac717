/*
 * Runs the screen shown after a level is solved. It copies the answer buttons from the play screen
 * and shows the artist for the stored level. It animates four coins and, for non-premium users,
 * may show a Chartboost interstitial. The Continue button does one of three things: it ends a
 * group of levels, it advances to the next level, or it first asks to download that level's data.
 * Download results come back through the OnDownloadedData callbacks, which advance via
 * goNextLevel. Chartboost, AdColony and analytics are driven from the lifecycle methods.
 */
package com.velribex.vids1song.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.velribex.vids1song.R;
import com.velribex.vids1song.ulti.AlertHelper;
import com.velribex.vids1song.ulti.AnswerUlti;
import com.velribex.vids1song.ulti.ChartBoostUlti;
import com.velribex.vids1song.ulti.Constant;
import com.velribex.vids1song.ulti.OnDownloadedData;
import com.velribex.vids1song.ulti.SharePreferences;
import com.velribex.vids1song.ulti.Ulti;

import java.util.ArrayList;

public class CongratulationActivity extends Activity implements View.OnClickListener, OnDownloadedData{

	public final static String KEY_ANSWER = "key_answer";
	/**
	 * Shared static list that setupView reads by position, so it must be filled before this
	 * activity is created, with at least as many buttons as R.array.awsomeButtons has ids.
	 */
	public static ArrayList<Button> resultButtons;
	private static final String TAG = "CongratulationActivity";
	Activity mActivity;
	/**
	 * Stored level read once in onCreate; the next-level, download and final-level checks all use
	 * this value plus or minus nothing else.
	 */
	int currentLevel;
	AdColonyVideoAd ad;
	ChartBoostUlti chartboostUlti;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_congratulation);
		mActivity = this;
		chartboostUlti = ChartBoostUlti.getInstance(mActivity);
		currentLevel = SharePreferences.getLevel(mActivity);
		setupView();
		Ulti.playSound(mActivity, 4);
		if(!HomeSongActivity.isPremium){
			// The stored level plus one decides the ad. For example, stored level 2 gives 3, so
			// the ad shows; stored level 3 gives 4, so it does not.
			int userLevel = SharePreferences.getLevel(mActivity) + 1;
			// show a fullscreen ad every third level
			if(userLevel % 3 == 0){
				chartboostUlti.showChartBoost();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		chartboostUlti.cb.onStart(this);
		// Easy tracker 
		if(Ulti.enableGoogleAnalytic(mActivity))EasyTracker.getInstance(this).activityStart(this);
	}
	
	protected void onPause(){
		super.onPause();
		AdColony.pause();
	};
	protected void onResume() {
		super.onResume();
		AdColony.resume( this );
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		chartboostUlti.cb.onStop(this);
		// Easy tracker 
		if(Ulti.enableGoogleAnalytic(mActivity))EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onBackPressed() {
		// Chartboost gets the back press first; the activity only handles it when Chartboost
		// returns false.
		if (!chartboostUlti.cb.onBackPressed())
		    super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		chartboostUlti.cb.onDestroy(this);
	}
	
	
	private void setupView(){
		
		Button btnContinue = (Button) findViewById(R.id.btn_continue);
		btnContinue.setOnClickListener(this);
		
		Resources res = getResources();
		TypedArray resultButtonIds = res.obtainTypedArray(R.array.awsomeButtons);
		
		for(int i = 0; i < resultButtonIds.length() ; i++){
			
			// Falls back to btn_as_1 if an entry is not a resource id. Each result button takes
			// the visibility and text of the play button at the same index and gets a white
			// background.
			Button btn = (Button) findViewById(resultButtonIds.getResourceId(i, R.id.btn_as_1));
			Button buttonInPlay = resultButtons.get(i);
			btn.setVisibility(buttonInPlay.getVisibility());
			btn.setText(buttonInPlay.getText());
			btn.setBackgroundResource(R.drawable.word_white);
		}
		// Releases the TypedArray once all ids have been read.
		resultButtonIds.recycle();
		
		// set artist name
		int currentLevel = SharePreferences.getLevel(mActivity);
		// Levels are 1-based here: level 1 reads the artist at index 0.
		String artist = AnswerUlti.getArtistArray(mActivity).get(currentLevel - 1);
		TextView txtArtist = (TextView) findViewById(R.id.txt_artist);
		txtArtist.setText(artist);
		
		ImageView image1 = (ImageView)findViewById(R.id.img_awesome_1);
		ImageView image2	= (ImageView)findViewById(R.id.img_awesome_2);
		
		// show one of the two awesome images depending on the level
		if(SharePreferences.getLevel(mActivity) % 2 == 1){
			image1.setVisibility(View.VISIBLE);
			image2.setVisibility(View.INVISIBLE);
		}else{
			image1.setVisibility(View.INVISIBLE);
			image2.setVisibility(View.VISIBLE);
		}
		
		// coin animation
		Animation jump1;
		Animation jump2;
		Animation jump3;
		Animation jump4;
		// Tablets and phones use separate animation resources for the same four coins.
		if(Ulti.isTabletDevice(mActivity)){
			jump1 = AnimationUtils.loadAnimation(this, R.anim.jump1);
			jump2 = AnimationUtils.loadAnimation(this, R.anim.jump2);
			jump3 = AnimationUtils.loadAnimation(this, R.anim.jump3);
			jump4 = AnimationUtils.loadAnimation(this, R.anim.jump4);
		}else{
			jump1 = AnimationUtils.loadAnimation(this, R.anim.jump1_phone);
			jump2 = AnimationUtils.loadAnimation(this, R.anim.jump2_phone);
			jump3 = AnimationUtils.loadAnimation(this, R.anim.jump3_phone);
			jump4 = AnimationUtils.loadAnimation(this, R.anim.jump4_phone);
		}
		
		ImageView img1 = (ImageView) findViewById(R.id.img_coin_1);
		ImageView img2 = (ImageView) findViewById(R.id.img_coin_2);
		ImageView img3 = (ImageView) findViewById(R.id.img_coin_3);
		ImageView img4 = (ImageView) findViewById(R.id.img_coin_4);

		img1.startAnimation(jump1);
		img2.startAnimation(jump2);
		img3.startAnimation(jump3);
		img4.startAnimation(jump4);
		
		// refresh the chartboost message on touch
		LinearLayout line = (LinearLayout) findViewById(R.id.lineOverlayCongratulation);
		line.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!HomeSongActivity.isPremium){
					Log.i(TAG, "onTouch");
					chartboostUlti.refreshMessage();
				}
				// Returning false leaves the touch unconsumed, so the buttons inside the overlay
				// still receive it.
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_continue:
			Ulti.playSound(mActivity, 3);
			// When the stored level is a multiple of Constant.LevelNumOnDisk, the dialog closes
			// this screen instead of advancing. Otherwise, data for level currentLevel+1 either
			// exists and the game advances, or the user is asked to download it first.
			if(checkLastGroupLevel()){
				AlertHelper.showMessageAlert(mActivity,
						confirmFinishLevel, 
						mActivity.getString(R.string.text_congratulation), 
						mActivity.getString(R.string.text_congratulation_content));
			}else {
				//check data exist or not
								
		if(AnswerUlti.doesDataExistedForLevel(currentLevel+1))
					goNextLevel();
				else{
					// confirm to download 
			AlertHelper.showMessageAlertOKCancel(mActivity, confirmForcegroundDownload, "", getString(R.string.text_confirm_forcegroud_download));
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Starting MainActivity then finishing this activity keeps this screen off the back stack. On
	 * the final level, only the finish alert appears.
	 */
	private void goNextLevel(){
		if(!checkFinalLevel()){
			Intent intent = new Intent(mActivity, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	@SuppressLint("Recycle") private boolean checkFinalLevel(){
		boolean result = false;
		// The level is final when it equals the answer count; for example, with 50 answers, level
		// 50 is the last.
		if(currentLevel == AnswerUlti.getAnswerArray(mActivity).size()){
			AlertHelper.showMessageAlert(mActivity,
					confirmFinishLevel, 
					getString(R.string.text_awesome), 
					getString(R.string.text_finished));
			result =true;
		}
		return result;
	}
	private boolean checkLastGroupLevel(){
		int currentLevel = SharePreferences.getLevel(mActivity);
		// Reads the level from preferences again rather than the field. If LevelNumOnDisk were 10,
		// levels 10 and 20 would return true.
		return currentLevel % Constant.LevelNumOnDisk == 0;
	}
	
	DialogInterface.OnClickListener confirmFinishLevel = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// come back to main layout
			mActivity.finish();
		}
	};
	
	DialogInterface.OnClickListener confirmForcegroundDownload = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				// Passes this activity as the callback, so onDownloadSuccess or onDownloadError
				// runs when the download ends.
				AnswerUlti.startDownloadForcegroundTask(currentLevel+1, CongratulationActivity.this, mActivity);
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// come back to main layout
				mActivity.finish();
				break;
			}
		}
	};
	@Override
	public void onDownloadSuccess() {
		goNextLevel();
	}
	
	@Override
	public void onDownloadError(int error) {
		// Only error code 0 shows the connection alert; any other code leaves the screen as it is.
		if(error == 0){
			AlertHelper.showMessageAlert(mActivity, "", getString(R.string.Internet_fail));
		}
	}
}
