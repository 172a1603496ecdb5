/*
 * Stand-in for the ShowcaseView library (this package is served by no registry): the first-run hint
 * overlay. A RelativeLayout that holds the hint's views from the layout over a translucent dark
 * background, hidden until ShowCaseUtils shows it.
 */
package com.espian.showcaseview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ShowcaseView extends RelativeLayout {

	public ShowcaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.argb(200, 0, 0, 0));
		setVisibility(View.GONE);
	}
}
