/*
 * Runs a license check through the licensing library's LicenseChecker and reports refusals or
 * errors to the user with ExibirMensagemLicencaDialog on the owning activity.
 * iniciarVerificacaoLicenca starts the asynchronous check with this object as the callback, and
 * onDestroy releases the checker when the activity goes away.
 */
package com.obvavo.app;

import android.provider.Settings;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.activity.fragment.dialog.ExibirMensagemLicencaDialog;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class ChecadorLicenca implements LicenseCheckerCallback {

	private static final String TAG = "ChecadorLicenca";

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	// Generate 20 random bytes, and put them here.
	private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	private LicenseChecker licenseChecker;

	private ObvaVoActivity activity;

	public ChecadorLicenca(ObvaVoActivity activity) {
		this.activity = activity;
	}

	public void iniciarVerificacaoLicenca() {
		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

		licenseChecker = new LicenseChecker(activity, new ServerManagedPolicy(activity, new AESObfuscator(SALT, activity.getPackageName(), deviceId)), BASE64_PUBLIC_KEY);

		licenseChecker.checkAccess(this);

	}

	@Override
	public void allow(int reason) {
		if (activity.isFinishing()) {
			// Don't update UI if Activity is finishing.
			return;
		}
	}

	@Override
	public void dontAllow(int reason) {
		if (activity.isFinishing()) {
			// Don't update UI if Activity is finishing.
			return;
		}

		// Shows the denial dialog with the reason code the library passed in.
		ExibirMensagemLicencaDialog dialog = new ExibirMensagemLicencaDialog(2, reason);
		dialog.show(activity.getSupportFragmentManager(), "DontAllow");
	}

	@Override
	public void applicationError(int errorCode) {
		if (activity.isFinishing()) {
			// Don't update UI if Activity is finishing.
			return;
		}

		ExibirMensagemLicencaDialog dialog = new ExibirMensagemLicencaDialog(3, errorCode);
		dialog.show(activity.getSupportFragmentManager(), "ApplicationError");
	}

	/**
	 * The null check covers an activity destroyed before iniciarVerificacaoLicenca ever ran.
	 */
	public void onDestroy() {
		if (licenseChecker != null)
			licenseChecker.onDestroy();
	}
}
