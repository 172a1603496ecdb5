/*
 * Stand-in for the Play licensing library's Obfuscator (not served by any registry): only the type
 * that the app's signatures need.
 */
package com.google.android.vending.licensing;

public interface Obfuscator {
}
