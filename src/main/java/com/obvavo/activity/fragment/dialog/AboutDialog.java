/*
 * Builds the about dialog from the dialog_about layout. It fills the version text from the
 * package's versionName through the tvVersao format string, and makes the layout's own back button
 * dismiss the fragment.
 */
package com.obvavo.activity.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.obvavo.R;

/**
 * Dialog "sobre": a versao do app e os contatos, com um botao para voltar.
 */
public class AboutDialog extends DialogFragment {

	public static final String TAG = "AboutDialog";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_about, null);
		try {
			String versao = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			((TextView) root.findViewById(R.id.tvVersao)).setText(getString(R.string.tvVersao, versao));
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version text keeps what the layout gives it and the
			// dialog still opens.
			e.printStackTrace();
		}
		root.findViewById(R.id.btnVoltarDialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.tituloAboutDialog).setView(root).create();
	}
}
