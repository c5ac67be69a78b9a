// Stand-in for the Elephant data SDK (not served by the registries here): keeps the ID it is given.
package com.elephant.data;

import android.content.Context;

public class ElephantLib {
	public static String appId;

	public static void init(Context context, String id) {
		appId = id;
	}
}
