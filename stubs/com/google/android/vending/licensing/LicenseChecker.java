/*
 * Stand-in for the Play licensing library's LicenseChecker and the licence server behind it (not
 * served by any registry, and no server can be reached here). It always refuses: checkAccess
 * answers dontAllow(Policy.NOT_LICENSED) later, on the main looper, as a server's answer would
 * arrive. No key, setting or call makes it allow.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Ignores all arguments, unlike the library, which uses them.
	 */
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	/** Drops an answer still on its way. */
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
