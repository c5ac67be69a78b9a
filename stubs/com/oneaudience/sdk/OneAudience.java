// Stand-in for the OneAudience data SDK (not served by the registries here): keeps the ID it is given.
package com.oneaudience.sdk;

import android.content.Context;

public class OneAudience {
	public static String appId;

	public static void init(Context context, String id) {
		appId = id;
	}
}
