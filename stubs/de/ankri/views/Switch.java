/*
 * Stand-in for the de.ankri switch backport (served by no registry): on this platform Android's own
 * android.widget.Switch does the work, so the backport's constructors alone remain.
 */
package de.ankri.views;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
