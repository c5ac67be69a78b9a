// Stand-in for the Appnext SDK (not served by the registries here): one ad.
package com.appnext.appnextsdk.API;

public class AppnextAd {
	private final String adPackage;
	private final String adTitle;
	private final String adDescription;
	private final String imageURL;

	public AppnextAd(String adPackage, String adTitle, String adDescription, String imageURL) {
		this.adPackage = adPackage;
		this.adTitle = adTitle;
		this.adDescription = adDescription;
		this.imageURL = imageURL;
	}

	public String getAdPackage() {
		return adPackage;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public String getAdDescription() {
		return adDescription;
	}

	public String getImageURL() {
		return imageURL;
	}
}
