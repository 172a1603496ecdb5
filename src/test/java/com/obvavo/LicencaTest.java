/*
 * Drives the licence dialogs on the accordion screen. These are the refusal dialog tagged
 * DontAllow, with its buy and exit buttons, and the retry dialog tagged ApplicationError.
 */
package com.obvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;

/** The licence check; the stand-in server always refuses. */
public class LicencaTest extends AcordeonTeste {

	@Test
	public void licencaRecusadaMostraODialogoEComprarAbreALoja() throws Exception {
		iniciarApp();
		AlertDialog recusada = dialogo("DontAllow");
		assertTrue(recusada.isShowing());
		assertEquals("Falha na licença", shadowOf(recusada).getTitle());
		// The positive button opens the store page for the app as an ACTION_VIEW intent and
		// finishes the activity.
		recusada.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(10);
		Intent loja = proximaTela(acordeon);
		assertEquals(Intent.ACTION_VIEW, loja.getAction());
		assertEquals("market://details?id=com.obvavo", loja.getDataString());
		assertTrue(acordeon.isFinishing());
	}

	@Test
	public void sairFechaOAppEErroDaAplicacaoOfereceNovaTentativa() throws Exception {
		iniciarApp();
		AlertDialog primeira = dialogo("DontAllow");
		// The checker's error callback is called directly; the code passed is not inspected by the
		// test.
		acordeon.checadorLicenca.applicationError(3);
		AlertDialog erro = dialogo("ApplicationError");
		assertEquals("Não foi possível verificar a licença. Tente novamente.", shadowOf(erro).getMessage());
		// Retrying runs the check again, which refuses, so the app stays open and a new refusal
		// dialog appears.
		erro.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // tenta de novo: o servidor recusa
		esperar(10);
		assertFalse(acordeon.isFinishing());
		AlertDialog recusada = dialogo("DontAllow");
		// The retry builds a fresh dialog instead of showing the first one again.
		assertNotSame(primeira, recusada);
		// The negative button exits, finishing the activity.
		recusada.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		esperar(10);
		assertTrue(acordeon.isFinishing());
	}
}
