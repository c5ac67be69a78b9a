// Stand-in for the AVLoadingIndicatorView library (not served by the registries here): a plain
// progress indicator.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
	public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void smoothToShow() {
		setVisibility(VISIBLE);
	}

	public void smoothToHide() {
		setVisibility(GONE);
	}
}
