/*
 * Runs the home screen of the song quiz. onCreate sets up the banner, the interstitial helper and
 * the in-app billing helper. Every onResume then rebuilds the level title, the sound and ads
 * toggles and the pager of level pages from stored preferences. Billing setup finishes
 * asynchronously in onIabSetupFinished, which queries the inventory and sets the static isPremium
 * flag; that flag drives updateUIforAds and decides whether touches refresh interstitial messages.
 * One onClick switch routes the buttons to the sound toggle, the premium purchase dialog, the
 * enter-code dialog or a content request, and EnterCodeTask checks an entered code off the UI
 * thread.
 */
package com.velribex.vids1song.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.velribex.vids1song.R;
import com.velribex.vids1song.pageindicator.DiskFragmentAdapter;
import com.velribex.vids1song.service.WebServicesUlti;
import com.velribex.vids1song.ulti.AlertHelper;
import com.velribex.vids1song.ulti.AnswerUlti;
import com.velribex.vids1song.ulti.ChartBoostUlti;
import com.velribex.vids1song.ulti.OnDownloadedData;
import com.velribex.vids1song.ulti.SharePreferences;
import com.velribex.vids1song.ulti.Ulti;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.playhaven.src.common.PHConfig;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class HomeSongActivity extends FragmentActivity implements
		View.OnClickListener, MoPubView.BannerAdListener,
		IabHelper.OnIabSetupFinishedListener, OnDownloadedData {

	/**
	 * Zero-based index of the level to show, set in initData and displayed one-based in the title.
	 */
	int currentLevel;

	/**
	 * Static, so it outlives recreation of this activity. It is set from the inventory query or a
	 * finished purchase, and the inventory result can also set it back to false.
	 */
	public static boolean isPremium = false;

	// for chartboost
	ChartBoostUlti chartboostUlti;

	// paging
	ViewPager mPager;
	PageIndicator mIndicator;

	Activity mActivity;
	private IabHelper billingHelper;
	ToggleButton btnAds, btnSound;
	// mopub view
	private MoPubView moPubView;
	LinearLayout lineMuPobAdvs;

	/**
	 * Held in a field so that EnterCodeTask.doInBackground can read the entered text after the
	 * dialog has been dismissed.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_song);

		mActivity = this;

		// init for chartboost
		chartboostUlti = ChartBoostUlti.getInstance(mActivity);

		// Must come after setContentView, because it looks up the banner view in the inflated
		// layout.
		initMoPubAdvertisement();

		// init for billing
		billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		// Setup is asynchronous and its result arrives in onIabSetupFinished; the ads toggle only
		// reacts once billingHelper.mSetupDone is true.
		billingHelper.startSetup(this);

		// The interstitial is shown at launch only when SharePreferences.isSameDate returns false.
		if (!SharePreferences.isSameDate(mActivity))
			chartboostUlti.showChartBoost();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Forwards lifecycle events to the helper's cb object so it can follow the activity's
		// state.
		chartboostUlti.cb.onStart(this);
		if (Ulti.enableGoogleAnalytic(mActivity)) {
			EasyTracker.getInstance(this).activityStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		chartboostUlti.cb.onStop(this);
		if (Ulti.enableGoogleAnalytic(mActivity)) {
			EasyTracker.getInstance(this).activityStop(this);
		}
	}

	@Override
	public void onBackPressed() {
		// If an interstitial is on screen, close it.
		// Otherwise continue as normal.
		if (!chartboostUlti.cb.onBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// Data and views are rebuilt on every resume, so coming back to this screen picks up the
		// current stored level, sound setting and premium state.
		initData();
		setupView();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		Log.d("HomeSongActivity", "onDestroy");

		// deinit for chartboost
		chartboostUlti.cb.onDestroy(this);

		// The banner view is always assigned in onCreate through initMoPubAdvertisement, so it is
		// non-null by the time this runs.
		moPubView.destroy();

		// dispose billing helper
		disposeBillingHelper();

		super.onDestroy();
	}

	/**
	 * The field is set to null after dispose, so the null check in the ads-toggle branch of
	 * onClick then fails and no purchase dialog opens.
	 */
	private void disposeBillingHelper() {
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		billingHelper = null;
	}

	@SuppressLint("Recycle")
	private void initData() {
		// current level, kept on the last one once all are finished
		currentLevel = SharePreferences.getLevel(mActivity);

		// Once the stored level equals the answer count, every level is done and the index is
		// stepped back into range. For example, with 50 answers a stored 50 becomes 49, and the
		// title then shows 50.
		if (currentLevel == AnswerUlti.getAnswerArray(mActivity).size())
			currentLevel -= 1;
	}

	private void setupView() {
		// hide left title button
		Button btnLeft = (Button) findViewById(R.id.btn_title_left);
		btnLeft.setVisibility(View.GONE);

		Button btnEnterCode = (Button) findViewById(R.id.btn_enter_code);
		btnEnterCode.setVisibility(View.VISIBLE);
		btnEnterCode.setOnClickListener(this);

		// right button
		Button btnRight = (Button) findViewById(R.id.btn_title_right);
		btnRight.setOnClickListener(this);

		// toggle sound
		boolean isPlaySound = SharePreferences.isPlaySound(mActivity);
		btnSound = (ToggleButton) findViewById(R.id.toggle_sound);
		btnSound.setChecked(isPlaySound);
		btnSound.setOnClickListener(this);
		if (btnSound.isChecked()) {
			btnSound.setBackgroundResource(R.drawable.btn_on);

		} else {
			btnSound.setBackgroundResource(R.drawable.btn_off);
		}

		// toggle ads
		btnAds = (ToggleButton) findViewById(R.id.toggle_ads);
		// Checked means ads are on, so the toggle shows the inverse of isPremium; updateUIforAds
		// reapplies the same value and sets the matching background and banner visibility.
		btnAds.setChecked(!isPremium);
		btnAds.setOnClickListener(this);
		updateUIforAds();

		// set title
		TextView tvTitle = (TextView) findViewById(R.id.txt_title);
		tvTitle.setText(String.valueOf(currentLevel + 1));

		// call chart boost when touch
		LinearLayout line = (LinearLayout) findViewById(R.id.lineOverlayHome);
		// Returning false lets the touch reach the views underneath, so the overlay only notices
		// touches and, for non-premium users, refreshes the interstitial message.
		line.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isPremium) {
					Log.i("HomeSongActivity", "onTouch");
					chartboostUlti.refreshMessage();
				}
				return false;
			}
		});

		// paging
		mPager = (ViewPager) findViewById(R.id.pager);
		// A new adapter is built on each resume and replaces the previous one on the pager.
		FragmentStatePagerAdapter mAdapter = new DiskFragmentAdapter(
				getSupportFragmentManager(), mActivity);
		mPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// The indicator is bound after the adapter is set, so it picks up the pager's pages.
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.notifyDataSetChanged();
	}

	/**
	 * Called from setupView and from both billing callbacks. For premium users it hides the banner
	 * container and asks the interstitial helper to remove its message.
	 */
	private void updateUIforAds() {
		btnAds.setChecked(!isPremium);
		if (btnAds.isChecked()) {
			btnAds.setBackgroundResource(R.drawable.btn_on);
		} else {
			btnAds.setBackgroundResource(R.drawable.btn_off);
		}

		LinearLayout linearAds = (LinearLayout) findViewById(R.id.linearMoPubView);

		if (isPremium) {
			linearAds.setVisibility(View.GONE);
			chartboostUlti.removeMessage();
		} else
			linearAds.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.toggle_sound:
			// A ToggleButton has already flipped its checked state by the time onClick runs, so
			// isChecked gives the new value to store and draw.
			Ulti.playSound(mActivity, 3);
			SharePreferences.setPlaySound(mActivity, btnSound.isChecked());
			if (btnSound.isChecked())
				btnSound.setBackgroundResource(R.drawable.btn_on);
			else
				btnSound.setBackgroundResource(R.drawable.btn_off);
			break;

		case R.id.toggle_ads:
			// The upgrade dialog is offered only after billing setup has finished and while
			// premium is not yet owned.
			if (billingHelper != null && billingHelper.mSetupDone && !isPremium) {
				Ulti.playSound(mActivity, 3);
				showDialogPremium();
			}
			break;

		case R.id.btn_enter_code:
			Ulti.playSound(mActivity, 3);
			showDialogEnterCode();
			break;

		case R.id.btn_title_right:
			Ulti.playSound(mActivity, 3);
			initPlayhavenAdvertiseMents();
			break;
		default:
			break;
		}
	}

	// check if user finished final level or not
	@SuppressLint("Recycle")
	public boolean checkFinalLevel() {
		// This local variable shadows the field and reads preferences directly, because initData
		// lowers the field once all levels are done. With 50 answers and a stored 50, this returns
		// true and shows the finished alert.
		boolean isFinalLevel = false;
		int currentLevel = SharePreferences.getLevel(mActivity);

		if (currentLevel == AnswerUlti.getAnswerArray(mActivity).size()) {
			isFinalLevel = true;

			AlertHelper.showMessageAlert(mActivity,
					getString(R.string.text_awesome),
					getString(R.string.text_finished));
		}
		return isFinalLevel;
	}

	private void initMoPubAdvertisement() {
		// We first need to get a reference to the MoPubView in our layout
		moPubView = (MoPubView) findViewById(R.id.adview);

		// Call the public MoPubView method setAdUnitId() to set the ad unit ID
		// for the MoPubView
		moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");

		moPubView.loadAd();

		// set the ads lisener
		moPubView.setBannerAdListener(this);
	}

	private void initPlayhavenAdvertiseMents() {
		// Sets the credentials on the static config before each request is built, and each press
		// of the title's right button builds a new one.
		PHConfig.token = "YOUR_PLAYHAVEN_TOKEN";
		PHConfig.secret = "YOUR_PLAYHAVEN_SECRET";

		// _4vid1song_startscreen
		PHPublisherContentRequest request = new PHPublisherContentRequest(
				mActivity, "_4vid1song_startscreen");
		request.send();
	}

	@Override
	public void onBannerClicked(MoPubView arg0) {

	}

	@Override
	public void onBannerCollapsed(MoPubView arg0) {

	}

	@Override
	public void onBannerExpanded(MoPubView arg0) {

	}

	@Override
	public void onBannerFailed(MoPubView arg0, MoPubErrorCode arg1) {
		// A failed load hides only the banner view; the next successful load shows it again,
		// independent of the container toggled by updateUIforAds.
		moPubView.setVisibility(View.GONE);
	}

	@Override
	public void onBannerLoaded(MoPubView arg0) {
		moPubView.setVisibility(View.VISIBLE);
	}

	private void showDialogEnterCode() {
		final Dialog dialog = new Dialog(mActivity, R.style.Theme_DialogCustom);
		dialog.setContentView(R.layout.dialog_enter_code);

		final EditText txtCode = (EditText) dialog.findViewById(R.id.txt_code);

		Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty or whitespace-only input keeps the dialog open and starts no request.
				code = txtCode.getText().toString().trim();
				if (!TextUtils.isEmpty(code)) {
					Ulti.playSound(mActivity, 3);
					dialog.dismiss();
					new EnterCodeTask().execute();
				}
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Ulti.playSound(mActivity, 3);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void showDialogPremium() {
		final Dialog dialog = new Dialog(mActivity, R.style.Theme_DialogCustom);
		dialog.setContentView(R.layout.dialog_premium);

		Button btnUpgrade = (Button) dialog.findViewById(R.id.btn_upgrade);
		btnUpgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Ulti.playSound(mActivity, 3);
				dialog.dismiss();

				try {
					// Request code 123 is what handleActivityResult in onActivityResult uses to
					// match the purchase result. Any exception from starting the flow is only
					// printed.
					billingHelper.launchPurchaseFlow(mActivity,
							"com.velribex.vids1song.500coins", 123,
							mPurchaseFinishedListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Button btnContinue = (Button) dialog.findViewById(R.id.btn_continue);
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Ulti.playSound(mActivity, 3);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// Checks whether the premium item has already been bought
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query leaves isPremium and the UI unchanged; otherwise ownership of the
		// 500-coins SKU alone decides premium.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (!result.isFailure()) {

				isPremium = inventory.hasPurchase("com.velribex.vids1song.500coins");
				updateUIforAds();
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Logs the consume result with the same message whether it succeeded or failed.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				Log.d("HomeSongActivity", "onConsumeFinished " + result);
			} else {
				Log.d("HomeSongActivity", "onConsumeFinished " + result);
			}

		}
	};

	// Callback for when something is purchased
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A successful purchase of the 500-coins SKU both credits 500 coins and turns premium on,
		// which hides the ads. Results for other SKUs are ignored.
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if (result.isFailure()) {
				Log.d("HomeSongActivity", "Error purchasing: " + result);

			} else if ("com.velribex.vids1song.500coins".equals(info.getSku())) {
				Log.d("HomeSongActivity", "Item purchased: " + result);

				// update coins
				int currentCoins = SharePreferences.getCoins(mActivity);
				SharePreferences.setCoins(mActivity, currentCoins + 500);

				// update UI
				isPremium = true;
				updateUIforAds();

				if (Ulti.enableGoogleAnalytic(mActivity)) {
					EasyTracker easyTracker = EasyTracker
							.getInstance(mActivity);
					easyTracker.send(MapBuilder.createEvent("Event Category",
							"Buy Premium", null, null).build());
				}
			}
		}
	};

	// "Activity.onActivityResult" code
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("HomeSongActivity", "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);

		// IabHelper sees the result first, and only results it does not handle fall through to the
		// normal activity handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("HomeSongActivity", "onActivityResult handled by IABUtil.");
		}

	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (result.isSuccess()) {
			Log.d("HomeSongActivity", "In-app Billing set up" + result);

			// try to load products
			billingHelper.queryInventoryAsync(mGotInventoryListener);

		} else {
			Log.d("HomeSongActivity", "Problem setting up In-app Billing: " + result);
		}
	}

	@Override
	public void onDownloadSuccess() {
		// Opens MainActivity when a download reported through OnDownloadedData succeeds.
		startActivity(new Intent(mActivity, MainActivity.class));
	}

	@Override
	public void onDownloadError(int errorCode) {
		// 0: no connection
		if (errorCode == 0)
			AlertHelper.showMessageAlert(mActivity, "",
					getString(R.string.Internet_fail));
	}

	/**
	 * Looks up the entered code off the UI thread. Cancelling the progress dialog cancels the
	 * task, so onPostExecute then does not run.
	 */
	class EnterCodeTask extends AsyncTask<Void, Void, Integer> {

		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = ProgressDialog.show(mActivity, "",
					mActivity.getString(R.string.text_loading), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Returns a status code; WebServicesUlti.bonusCoins is read afterwards in
			// onPostExecute.
			int result = WebServicesUlti.enterCode(mActivity, code);

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			// Result 2 credits bonusCoins, 0 shows the connection failure, 3 the code-not-found
			// message and 4 the code-used message; any other value shows a generic error.
			switch (result) {

			case 2:
				AlertHelper
						.showMessageAlert(
								mActivity,
								getString(R.string.text_congratulations),
								String.format(
										getString(R.string.text_get_coins),
										WebServicesUlti.bonusCoins));

				// update coins
				int currentCoins = SharePreferences.getCoins(mActivity);
				// For example, 120 stored coins and a bonus of 30 give 150.
				currentCoins += WebServicesUlti.bonusCoins;
				SharePreferences.setCoins(mActivity, currentCoins);

				break;

			case 0:
				AlertHelper.showMessageAlert(mActivity,
						getString(R.string.Error),
						getString(R.string.Internet_fail));
				break;

			case 3:
				AlertHelper.showMessageAlert(mActivity,
						getString(R.string.text_oops),
						getString(R.string.code_not_found));
				break;

			case 4:
				AlertHelper.showMessageAlert(mActivity,
						getString(R.string.text_oops),
						getString(R.string.code_used));
				break;
			default:
				AlertHelper.showMessageAlert(mActivity,
						getString(R.string.Error),
						getString(R.string.Error_orther));
				break;
			}
			super.onPostExecute(result);
		}
	}
}
