// Stand-in for Google Mobile Ads (not served by the registries here): an interstitial that loads at
// once and, when shown, closes at once. requests counts the loads asked for.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public int requests;
	private boolean loaded;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		requests++;
		loaded = true;
		if (adListener != null)
			adListener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		if (adListener != null)
			adListener.onAdClosed();
	}
}
