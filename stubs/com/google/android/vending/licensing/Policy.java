/*
 * Stand-in for the Play licensing library's Policy (not served by any registry): only what the
 * app's signatures need, and the one reason the stand-in server gives.
 */
package com.google.android.vending.licensing;

/**
 * Declares no methods, unlike the library's allowAccess and processServerResponse.
 */
public interface Policy {

	/** The reason passed to dontAllow when the server says the user holds no licence. */
	int NOT_LICENSED = 0x0231;
}
