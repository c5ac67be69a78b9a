// Stand-in for the Appnext SDK (not served by the registries here). It holds no ads of its own:
// loadAds answers from the static list ADS, which stays empty unless something adds ads to it.
package com.appnext.appnextsdk.API;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AppnextAPI {
	public static final ArrayList<AppnextAd> ADS = new ArrayList<AppnextAd>();
	public static final ArrayList<AppnextAd> impressions = new ArrayList<AppnextAd>();
	public static AppnextAdRequest lastRequest;

	private final Context context;
	private AppnextAdListener adListener;

	public interface AppnextAdListener {
		void onError(String error);

		void onAdsLoaded(ArrayList ads);
	}

	public AppnextAPI(Context context, String placementId) {
		this.context = context;
	}

	public void setAdListener(AppnextAdListener adListener) {
		this.adListener = adListener;
	}

	/** Answers later on the main thread with at most the request's count of ADS. */
	public void loadAds(final AppnextAdRequest request) {
		lastRequest = request;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener == null)
					return;
				if (ADS.isEmpty())
					adListener.onError("No Ads");
				else
					adListener.onAdsLoaded(new ArrayList<AppnextAd>(ADS.subList(0, Math.min(request.getCount(), ADS.size()))));
			}
		});
	}

	/** Opens the ad's store page. */
	public void adClicked(AppnextAd ad) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ad.getAdPackage()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void adImpression(AppnextAd ad) {
		impressions.add(ad);
	}

	public void finish() {
		adListener = null;
	}
}
