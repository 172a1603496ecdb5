package com.obvavo.app.util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;
import com.obvavo.R;

/**
 * Shows the first-run hints in the showCase view of the layout. Each hint's OK button hides it and
 * saves, under the preference its caller reads, that it was shown, so each shows once.
 */
public class ShowCaseUtils {

	public static final int SHOWCASE_CONFIGURACOES_HANDLER = 1;
	public static final int SHOWCASE_PINCH_TECLADO = 2;
	public static final int SHOWCASE_PINCH_BAIXOS = 3;

	/**
	 * Static: every hint uses the view from the last call to inicializar.
	 */
	public static ShowcaseView showCase;

	public static void inicializar(Activity activity, Handler handler, ShowcaseView showcaseView) {
		showCase = showcaseView;
	}

	/**
	 * 1 explica o handle do drawer do teclado, onde ficam os botoes de ajuste; 2 o pinch que
	 * redimensiona as teclas; 3 o pinch que redimensiona os baixos.
	 */
	public static void exibirShowCase(int showCaseId) {
		int titulo, explicacao, ok;
		final String preferencia;
		if (showCaseId == SHOWCASE_CONFIGURACOES_HANDLER) {
			titulo = R.string.tvTituloShowCaseConfiguracoesHandler;
			explicacao = R.string.tvExplicacaoShowCaseConfiguracoesHandler;
			ok = R.string.btnOkShowCaseConfiguracoesHandler;
			preferencia = Util.PREF_EXIBIU_SHOWCASE_CONF_HANDLER;
		} else if (showCaseId == SHOWCASE_PINCH_TECLADO) {
			titulo = R.string.tvTituloShowCasePinchTeclas;
			explicacao = R.string.tvExplicacaoShowCasePinchTeclas;
			ok = R.string.btnOkShowCasePinchTeclas;
			preferencia = Util.PREF_EXIBIU_SHOWCASE_PINCH_TECLADO;
		} else {
			titulo = R.string.tvTituloShowCasePinchBaixos;
			explicacao = R.string.tvExplicacaoShowCasePinchBaixos;
			ok = R.string.btnOkShowCasePinchBaixos;
			preferencia = Util.PREF_EXIBIU_SHOWCASE_PINCH_BAIXOS;
		}
		((TextView) showCase.findViewById(R.id.tvTituloShowCase)).setText(titulo);
		((TextView) showCase.findViewById(R.id.tvExplicacaoShowCase)).setText(explicacao);
		Button btnOk = (Button) showCase.findViewById(R.id.btnOkShowCase);
		btnOk.setText(ok);
		// The listener is replaced on each call, so OK saves the preference of the hint shown
		// last.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.setVisibility(showCase, View.GONE);
				Util.salvarConfigPref(preferencia, true);
			}
		});
		Util.setVisibility(showCase, View.VISIBLE);
		// Brought to the front so the hint covers views that come after it in the layout.
		showCase.bringToFront();
	}
}
