package com.obvavo.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * Drawer with a handle and a content view. Android's SlidingDrawer holds the dragging, the
 * animations and the open and close calls the app uses; the layout gives its handle, content and
 * orientation.
 */
@SuppressWarnings("deprecation")
public class MultiDirectionSlidingDrawer extends SlidingDrawer {

	/**
	 * Only the layout constructor is given, so handle, content and orientation come from attrs.
	 */
	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
