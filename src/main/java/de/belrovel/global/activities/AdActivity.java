/*
 * Gives subclasses banner, rewarded and interstitial ads through the Mobile Ads SDK, with results
 * reported through overridable hooks. Rewarded and interstitial ads follow the same pattern: a
 * show call either shows a cached ad, or sets a show-on-load flag, opens a please-wait dialog and
 * starts a load whose callback dismisses the dialog and shows the ad. Interstitials first load
 * from the primary id and, after one failed load, use the fallback id for the rest of this
 * instance. Every request reads privacy preferences that onCreate opens, so no ad may be loaded
 * before onCreate has run.
 */
package de.belrovel.global.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import de.belrovel.bestbrokers.R;
import de.belrovel.bestbrokers.dialogs.DialogFactory;

import java.util.Collections;
import java.util.LinkedList;

public abstract class AdActivity extends AppCompatActivity {

	/**
	 * Receives the banner's load outcome; it is fetched from getBannerCallbacks on each event, so
	 * a subclass may return null to ignore events or switch receivers at any time.
	 */
	public interface BannerCallbacks {
		void onBannerLoaded();

		void onBannerFailedToLoad();
	}

	// Privacy settings chosen by the user
	private SharedPreferences prefs;

	/**
	 * Attached to the banner view in onResume; only load success and failure are forwarded, the
	 * other overrides just defer to the SDK's default behaviour.
	 */
	protected final AdListener bannerListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			BannerCallbacks callbacks = getBannerCallbacks();

			if (callbacks != null) {
				callbacks.onBannerLoaded();
			}
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
		}

		@Override
		public void onAdFailedToLoad(LoadAdError loadAdError) {
			BannerCallbacks callbacks = getBannerCallbacks();

			if (callbacks != null) {
				callbacks.onBannerFailedToLoad();
			}
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
		}

		@Override
		public void onAdClicked() {
			super.onAdClicked();
		}

		@Override
		public void onAdImpression() {
			super.onAdImpression();
		}
	};

	/**
	 * Holds a loaded rewarded ad, or null when none is loaded or once it has been shown;
	 * showRewardedVideo uses null to decide whether it must load first.
	 */
	private RewardedAd rewardedVideoAd = null;
	private Dialog rewardedLoadingDialog = null;
	/**
	 * True only while showRewardedVideo waits for a load it started, so a plain
	 * preloadRewardedVideo caches the ad without showing it.
	 */
	private boolean showRewardedVideoOnLoad = false;
	/**
	 * Reset before each show and set by rewardEarnedListener; checked on dismissal so
	 * rewardSuccess runs only after the user has closed an ad that granted a reward.
	 */
	private boolean earnedReward = false;
	private final RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
		@Override
		public void onAdLoaded(RewardedAd rewardedAd) {
			rewardedVideoAd = rewardedAd;

			// Set the fullscreen callback
			rewardedVideoAd.setFullScreenContentCallback(rewardedFullScreenContentCallback);

			// The dialog exists only when showRewardedVideo started this load, not for a
			// background preload.
			if(rewardedLoadingDialog != null) {
				rewardedLoadingDialog.dismiss();
				rewardedLoadingDialog = null;
			}

			if(showRewardedVideoOnLoad) {
				_showRewardedVideo();
			}
		}

		@Override
		public void onAdFailedToLoad(LoadAdError loadAdError) {
			rewardedVideoAd = null;

			if(rewardedLoadingDialog != null) {
				rewardedLoadingDialog.dismiss();
				rewardedLoadingDialog = null;
			}

			// noRewardedVideo is reported only when the user is waiting; the flag is cleared so a
			// later background preload does not show the ad.
			if(showRewardedVideoOnLoad) {
				noRewardedVideo();
			}

			showRewardedVideoOnLoad = false;
		}
	};
	private final FullScreenContentCallback rewardedFullScreenContentCallback = new FullScreenContentCallback() {
		@Override
		public void onAdFailedToShowFullScreenContent(AdError adError) {
			super.onAdFailedToShowFullScreenContent(adError);
		}

		@Override
		public void onAdShowedFullScreenContent() {
			// The rewarded video ad was successfully shown
			rewardedVideoAd = null;
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			// Ad was dismissed
			rewardedVideoAd = null;

			// The reward is granted on dismissal rather than when it is earned, so rewardSuccess
			// runs after the ad has left the screen.
			if(earnedReward) {
				rewardSuccess();
			}
		}

		@Override
		public void onAdImpression() {
			super.onAdImpression();
		}
	};
	private final OnUserEarnedRewardListener rewardEarnedListener = new OnUserEarnedRewardListener() {
		@Override
		public void onUserEarnedReward(RewardItem rewardItem) {
			earnedReward = true;
		}
	};

	/**
	 * Which of the two cached ads _showInterstitial shows depends only on useFallbackInterstitial.
	 */
	private InterstitialAd interstitialAd = null;
	private InterstitialAd fallbackInterstitialAd = null;
	private Dialog interstitialLoadingDialog = null;
	private boolean showInterstitialOnLoad = false;
	/**
	 * The caller's continuation from showInterstitial; each path that ends the interstitial flow
	 * runs it once and clears it.
	 */
	private Runnable interstitialRunnable = null;
	/**
	 * Set by the first failed primary load and never cleared in this class, so later loads go
	 * straight to the fallback id.
	 */
	private boolean useFallbackInterstitial = false;
	private final InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
		public void onAdLoaded(InterstitialAd ad) {
			interstitialAd = ad;

			// Set the fullscreen callback
			interstitialAd.setFullScreenContentCallback(interstitialFullScreenContentCallback);

			if(interstitialLoadingDialog != null) {
				interstitialLoadingDialog.dismiss();
				interstitialLoadingDialog = null;
			}

			if(showInterstitialOnLoad) {
				_showInterstitial();
			}
		}

		// Leaves the dialog and showInterstitialOnLoad in place: the fallback load inherits them,
		// so its callback dismisses the dialog and shows the ad or runs the runnable.
		public void onAdFailedToLoad(LoadAdError loadAdError) {
			interstitialAd = null;

			// Try the fallback interstitial id
			useFallbackInterstitial = true;
			preloadInterstitial();
		}
	};
	/**
	 * Shared by the primary and fallback ads; both are cleared on dismissal because a shown ad
	 * cannot be shown again.
	 */
	private final FullScreenContentCallback interstitialFullScreenContentCallback = new FullScreenContentCallback() {
		@Override
		public void onAdShowedFullScreenContent() {
			// Called when fullscreen content is shown.
		}

		@Override
		public void onAdFailedToShowFullScreenContent(AdError adError) {
			// Called when fullscreen content failed to show.

			if(interstitialRunnable != null) {
				interstitialRunnable.run();
				interstitialRunnable = null;
			}
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			// Called when fullscreen content is dismissed. A shown ad can't be shown again, so the
			// next showInterstitial loads a fresh one.
			interstitialAd = null;
			fallbackInterstitialAd = null;

			if(interstitialRunnable != null) {
				interstitialRunnable.run();
				interstitialRunnable = null;
			}
		}

		@Override
		public void onAdImpression() {
			// Called when an impression is recorded for an ad.
		}
	};
	private final InterstitialAdLoadCallback fallbackInterstitialAdLoadCallback = new InterstitialAdLoadCallback() {
		public void onAdLoaded(InterstitialAd ad) {
			fallbackInterstitialAd = ad;

			// Set the fullscreen callback
			fallbackInterstitialAd.setFullScreenContentCallback(interstitialFullScreenContentCallback);

			if(interstitialLoadingDialog != null) {
				interstitialLoadingDialog.dismiss();
				interstitialLoadingDialog = null;
			}

			if(showInterstitialOnLoad) {
				_showInterstitial();
			}
		}

		// The last step when both ids fail: the dialog closes, and the runnable runs so the caller
		// carries on without an ad.
		public void onAdFailedToLoad(LoadAdError loadAdError) {
			fallbackInterstitialAd = null;

			if(interstitialLoadingDialog != null) {
				interstitialLoadingDialog.dismiss();
				interstitialLoadingDialog = null;
			}

			showInterstitialOnLoad = false;

			if(interstitialRunnable != null) {
				interstitialRunnable.run();
				interstitialRunnable = null;
			}
		}
	};

	/**
	 * Hook for subclasses; the default null means banner events are ignored.
	 */
	protected BannerCallbacks getBannerCallbacks() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getAdRequestBuilder reads this, so every ad load must come after this line.
		prefs = getSharedPreferences("privacy_settings", Context.MODE_PRIVATE);
	}

	/**
	 * Precondition: rewardedVideoAd is non-null; earnedReward is reset here so a reward from an
	 * earlier ad does not count.
	 */
	private void _showRewardedVideo() {
		showRewardedVideoOnLoad = false;
		earnedReward = false;
		rewardedVideoAd.show(this, rewardEarnedListener);
	}

	private void _showInterstitial() {
		showInterstitialOnLoad = false;

		if(useFallbackInterstitial) {
			fallbackInterstitialAd.show(this);
		} else {
			interstitialAd.show(this);
		}
	}

	/**
	 * Shows the rewarded video if it is loaded, otherwise loads it and shows it as soon as it's loaded.
	 * Shows a "please wait" dialog while loading.
	 */
	public void showRewardedVideo() {
		if(rewardedVideoAd != null) {
			_showRewardedVideo();
		} else {
			showRewardedVideoOnLoad = true;
			// Example: with no ad cached, the dialog opens, a load starts, and on success
			// onAdLoaded closes the dialog and calls _showRewardedVideo because this flag is set.
			rewardedLoadingDialog = DialogFactory.getPleaseWaitDialog(this);
			rewardedLoadingDialog.show();
			preloadRewardedVideo();
		}
	}

	/**
	 * Preloads an interstitial ad and shows it as soon it is loaded.
	 * Shows a "please wait" dialog until the ad is loaded.
	 * This uses the interstitial_ad_id in the resources, or the fallback id if that failed to load.
	 *
	 * @param runner This runnable will be run in every case.
	 */
	public void showInterstitial(Runnable runner) {
		// Replaces any runnable from an earlier call that has not run yet.
		interstitialRunnable = runner;

		// Example trace with nothing cached: the dialog opens and the primary id loads; if it
		// fails, the fallback id loads, its callback closes the dialog and shows the ad, and
		// dismissing that ad runs the runner.
		if(interstitialAd != null || fallbackInterstitialAd != null) {
			_showInterstitial();
		} else {
			showInterstitialOnLoad = true;
			interstitialLoadingDialog = DialogFactory.getPleaseWaitDialog(this);
			interstitialLoadingDialog.show();
			preloadInterstitial();
		}
	}

	protected void noRewardedVideo() {
		// Nothing to be done here.
	}

	protected void rewardSuccess() {
		// Placeholder for reward logic
	}

	/**
	 * Hook for subclasses; null means the activity has no banner, which makes onResume and
	 * loadBannerAds do nothing.
	 */
	protected AdView getBannerView() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The listener is attached on every resume; setAdListener replaces any listener set
		// earlier.
		AdView view = getBannerView();

		if(view != null) {
			view.setAdListener(bannerListener);
		}
	}

	protected void preloadRewardedVideo() {
		RewardedAd.load(this, getString(R.string.rewarded_video_ad_id), getAdRequestBuilder().build(), rewardedAdLoadCallback);
	}

	/**
	 * This uses the ad id from R.string.interstitial_ad_id, or R.string.interstitial_ad_id_fallback
	 * after that failed to load.
	 * This does NOT show the interstitial immediately!
	 * To do that, use "showInterstitial".
	 */
	public void preloadInterstitial() {
		if(useFallbackInterstitial) {
			InterstitialAd.load(this, getString(R.string.interstitial_ad_id_fallback), getAdRequestBuilder().build(), fallbackInterstitialAdLoadCallback);
		} else {
			InterstitialAd.load(this, getString(R.string.interstitial_ad_id), getAdRequestBuilder().build(), interstitialAdLoadCallback);
		}
	}

	/**
	 * Does nothing when the subclass supplies no banner view.
	 */
	protected void loadBannerAds() {
		AdView view = getBannerView();

		if (view == null) {
			return;
		}

		view.loadAd(getAdRequestBuilder().build());
	}

	/**
	 * Sets the SDK's process-wide request configuration as a side effect and returns a plain
	 * builder, so the privacy settings apply to the request built right after this call.
	 */
	private AdRequest.Builder getAdRequestBuilder() {
		RequestConfiguration.Builder requestConfigBuilder = new RequestConfiguration.Builder();
		LinkedList<String> testDevices = new LinkedList<>();
		// Device ids from resources that are marked to receive test ads.
		Collections.addAll(testDevices, getResources().getStringArray(R.array.ad_test_devices));
		requestConfigBuilder.setTestDeviceIds(testDevices);

		// Apply the user's privacy settings
		boolean is_child = prefs.getBoolean("ads_is_child", true);
		// The defaults treat the user as a child without consent, so missing preferences give the
		// strictest settings.
		boolean dsgvo_consent = prefs.getBoolean("dsgvo_consent", false);

		// Without dsgvo_consent the request is tagged as under the age of consent.
		if(dsgvo_consent == false) {
			requestConfigBuilder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
		} else {
			requestConfigBuilder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
		}

		// Examples: child with consent gives under-age false, PG and child-directed true; child
		// without consent gives under-age true, PG and no child-directed tag; not a child gives
		// MA.
		if(is_child) {
			requestConfigBuilder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG);

			if(dsgvo_consent) {
				requestConfigBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
			}
		} else {
			requestConfigBuilder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA);
		}

		// Global setting, so it also affects requests made elsewhere in the app until the next
		// call.
		MobileAds.setRequestConfiguration(requestConfigBuilder.build());

		return new AdRequest.Builder();
	}
}
