/*
 * Stand-in for the Play licensing library's ServerManagedPolicy (not served by any registry). The
 * stand-in server always refuses, so there is no answer to cache: the constructor alone.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

	/**
	 * Reads and stores no preferences, unlike the library's.
	 */
	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
	}
}
