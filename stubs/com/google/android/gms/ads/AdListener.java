// Stand-in for Google Mobile Ads (not served by the registries here): ad events, ignored unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
