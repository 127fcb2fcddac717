/* Stand-in for MoPub's banner view: there is no ad network here, so it loads nothing. */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * A banner that never loads: the listener is dropped, so no callback ever fires, and loadAd only
 * logs the unit id.
 */
public class MoPubView extends FrameLayout {
	private String adUnitId;

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd() {
		Log.d("MoPubView", "loadAd " + adUnitId);
	}

	public void setBannerAdListener(BannerAdListener listener) {
	}

	public void destroy() {
	}
}
