/*
 * Shows a license-failure alert whose message, button labels and button actions are chosen by
 * tipo. For DONT_ALLOW, the positive button closes the activity and opens appLink in a view
 * intent. For APPLICATION_ERROR, it restarts the check through checadorLicenca, so the host
 * activity must be an ObvaVoActivity. The negative button and any cancel both close the activity.
 */
package com.obvavo.activity.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvavo.R;
import com.obvavo.activity.ObvaVoActivity;

public class ExibirMensagemLicencaDialog extends DialogFragment {
	
	/**
	 * The constructor takes DONT_ALLOW or APPLICATION_ERROR; ALLOW matches no branch in
	 * onCreateDialog.
	 */
	public static final int ALLOW = 1;
    public static final int DONT_ALLOW = 2;
    public static final int APPLICATION_ERROR = 3;

	private static final String TAG = "ExibirMensagemLicencaDialog";
	
	/**
	 * Opened by the DONT_ALLOW positive button through an ACTION_VIEW intent.
	 */
	private static final String appLink =
		"market://details?id=com.obvavo";

	
	private int tipo;
	
	private int reasonOrErrorCode;
	
	/**
	 * 
	 * @param tipo DONT_ALLOW ou APPLICATION_ERROR
	 * @param reasonOrErrorCode
	 */
	public ExibirMensagemLicencaDialog(int tipo, int reasonOrErrorCode) {
		this.tipo = tipo;
		this.reasonOrErrorCode = reasonOrErrorCode;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// These stay as set here when tipo is neither DONT_ALLOW nor APPLICATION_ERROR.
		String mensagem = "";
		String okBtn = "";
		String cancelBtn = "";
		
		if ( tipo == DONT_ALLOW ) {
			mensagem = getResources().getString(R.string.msg_dont_allow);
			okBtn = getResources().getString(R.string.dont_allow_ok_btn);
			cancelBtn = getResources().getString(R.string.dont_allow_cancel_btn);
		} else if ( tipo == APPLICATION_ERROR ) {
			mensagem = getResources().getString(R.string.msg_application_error);
			okBtn = getResources().getString(R.string.application_error_ok_btn);
			cancelBtn = getResources().getString(R.string.application_error_cancel_btn);
		}
		
		builder.setTitle(getResources().getString(R.string.falha_licenca))
		.setMessage(mensagem)
		.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
					           
				           // Runs only for the positive button; the same tipo test as above picks
				           // the action.
				           public void onClick(DialogInterface dialog, int id) {
				               // O usuário precisa ir até o Android Market
				               // ou checar novamente (application error)
				        	   if ( tipo == DONT_ALLOW ) {
				        		   Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				        		   marketIntent.setData(Uri.parse(appLink));
	           
				        		   // The activity is finished first, and then the store page is
				        		   // started from this fragment.
				        		   getActivity().finish();
				        		   startActivity(marketIntent);
				        	   } else if ( tipo == APPLICATION_ERROR ) {
				        		   // tenta checar a licença novamente
				        		   ((ObvaVoActivity)getActivity()).checadorLicenca.
				        		   	iniciarVerificacaoLicenca();
				        	   }
				           }
				       })
				       .setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
				           // For either known tipo the app is closed; any other value only
				           // dismisses the dialog.
				           public void onClick(DialogInterface dialog, int id) {
				        	   // Cancela o app quando o usuário clica não
				        	   if ( tipo == DONT_ALLOW ) {
				        		   getActivity().finish();
				        	   } else if ( tipo == APPLICATION_ERROR ) {
				        		   getActivity().finish();
				        	   }
				           }
				       });
				    // Create the AlertDialog object and return it
				    AlertDialog dialog = builder.create();
				    return dialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// A back press reaches here rather than the negative button, so the activity is closed in
		// this path too.
		super.onCancel(dialog);
		
		// If back button was clicked, just quit
		getActivity().finish();
	}
}
