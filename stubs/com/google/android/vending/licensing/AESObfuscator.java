/*
 * Stand-in for the Play licensing library's AESObfuscator (not served by any registry). The
 * stand-in server never answers with data to keep, so nothing is obfuscated: the constructor alone.
 */
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

	/**
	 * Ignores its arguments, unlike the library, which derives an AES key from them.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
