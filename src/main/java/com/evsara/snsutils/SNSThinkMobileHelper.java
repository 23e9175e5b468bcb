package com.evsara.snsutils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.ads.listener.RewardedListener;
import com.welvelio.adsplugin.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The ad plugin of the Google Play build: banner, interstitial and rewarded video through
 * AdAppHelper, and the game's analytics events. Reached by name through SNSConfigManager, so each
 * method name has one method.
 */
public class SNSThinkMobileHelper extends SNSPluginBase {
	private static SNSThinkMobileHelper helper = null;

	private Context mContext;
	private Activity mActivity;
	// The showVideo call waiting for its video to end
	private SNSFBFuncCallback mVideoCallback;

	public static SNSThinkMobileHelper getHelper() {
		if (helper == null) {
			helper = new SNSThinkMobileHelper();
		}
		return helper;
	}

	public void initSession(Application application) {
		mContext = application;
		AdAppHelper.getInstance(application);
	}

	/** The activity the banner is shown in. */
	public void setContext(Activity activity) {
		mActivity = activity;
	}

	public void loadAds() {
		AdAppHelper ads = AdAppHelper.getInstance(mContext);
		ads.setRewardedListener(new RewardedListener() {
			@Override
			public void onReward() {
				videoEnded("rewarded");
			}

			@Override
			public void onRewardCancel() {
				videoEnded("canceled");
			}
		});
		ads.loadAds();
	}

	private void videoEnded(String result) {
		SNSFBFuncCallback callback = mVideoCallback;
		mVideoCallback = null;
		if (callback != null) {
			callback.onFuncCompleted(result, null);
		}
	}

	/** Puts the banner at the bottom of the activity and shows it. */
	public void showBanner() {
		if (mActivity == null) {
			return;
		}
		View banner = AdAppHelper.getInstance(mContext).getBanner();
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		if (banner.getParent() != content) {
			if (banner.getParent() != null) {
				((ViewGroup) banner.getParent()).removeView(banner);
			}
			content.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
		banner.setVisibility(View.VISIBLE);
	}

	public void setBannerVisible(boolean visible) {
		if (visible) {
			showBanner();
		} else {
			AdAppHelper.getInstance(mContext).getBanner().setVisibility(View.GONE);
		}
	}

	public boolean isVideoLoaded() {
		return AdAppHelper.getInstance(mContext).isVideoLoaded();
	}

	public boolean isInterstitialAdLoaded() {
		return AdAppHelper.getInstance(mContext).isFullAdLoaded();
	}

	/** showPopupAd asks for an interstitial without naming its place: the place is then null. */
	@Override
	public Object callObjectMethod(String methodName, Object... params) {
		if (methodName.equals("showInterstitialAd") && params.length == 0) {
			params = new Object[] { null };
		}
		return super.callObjectMethod(methodName, params);
	}

	/** name is the place in the game the ad is shown at. */
	public void showInterstitialAd(String name) {
		AdAppHelper.getInstance(mContext).showFullAd(name);
	}

	/**
	 * Shows a rewarded video. The callback gets "rewarded" when it was watched to the end,
	 * "canceled" when it was closed before, and "failed" at once when no video is loaded.
	 */
	public void showVideo(SNSFBFuncCallback callback) {
		AdAppHelper ads = AdAppHelper.getInstance(mContext);
		if (!ads.isVideoLoaded()) {
			callback.onFuncCompleted("failed", null);
			return;
		}
		mVideoCallback = callback;
		ads.showVideo("video");
	}

	/** Logs one analytics event per attribute of the JSON object, the attribute as its parameter. */
	public void eventAttributes(String eventId, String attributesJson) {
		try {
			JSONObject attributes = new JSONObject(attributesJson);
			Iterator<String> keys = attributes.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				AdAppHelper.getInstance(mContext).logEvent(eventId, key, attributes.optString(key));
			}
		} catch (JSONException e) {
			Logger.log("Event " + eventId + " has no JSON attributes: " + attributesJson);
		}
	}
}
