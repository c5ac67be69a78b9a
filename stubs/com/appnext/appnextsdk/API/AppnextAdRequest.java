// Stand-in for the Appnext SDK (not served by the registries here): an ad request.
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {
	private int count;

	public AppnextAdRequest setCount(int count) {
		this.count = count;
		return this;
	}

	public int getCount() {
		return count;
	}

	public AppnextAdRequest setPostback(String postback) {
		return this;
	}
}
