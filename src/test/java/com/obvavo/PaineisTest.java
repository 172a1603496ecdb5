/*
 * Drives the keyboard and bass settings panels. Each is opened by its toggle, changed with pinch,
 * drag, wheel and switch gestures, reset to defaults, and closed by the finish button or Back. The
 * current settings live in static fields of Tecla, Baixo and SoundBank, so the tests snapshot them
 * first and compare afterwards. Saved values are read back from Util.configuracoesPreferences
 * after a short real wait. abrirPainel returns whether the pinch tip appeared, which happens only
 * on the first opening.
 */
package com.obvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import com.obvavo.app.Baixo;
import com.obvavo.app.PainelAjustesBaixos;
import com.obvavo.app.PainelAjustesTeclado;
import com.obvavo.app.Tecla;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.Util;

import org.junit.Test;

/** The keyboard and bass settings panels. */
public class PaineisTest extends AcordeonTeste {

	@Test
	public void painelDoTecladoAjustaTeclasVolumeENotas() throws Exception {
		iniciarApp();
		PainelAjustesTeclado painel = acordeon.painelAjustesTeclado;
		// Starting values, compared later after the gestures and after the reset.
		float larguraInicial = Tecla.larguraBranca, alturaPreta = Tecla.alturaPreta, volume = SoundBank.volumeTeclado;
		assertTrue("a dica do pinch nao apareceu", abrirPainel(R.id.tbAjustarTeclas));
		assertTrue(painel.ajustando);
		assertEquals(View.VISIBLE, painel.getVisibility());

		// A pinch spreading from 200 to 400 around a key's base widens every white key.
		pinca(baseDaTecla(acordeon.tecladoFragment.teclasBrancas.get(3)), 200, 400);
		assertTrue("o pinch nao aumentou as teclas: " + Tecla.larguraBranca, Tecla.larguraBranca > larguraInicial);
		// Layout widths are the static float width cast to int, so 93.7 would give 93.
		assertEquals((int) Tecla.larguraBranca, acordeon.tecladoFragment.teclasBrancas.get(0).getLayoutParams().width);

		girar(painel.wlAlturaPreta, -0.3f);
		assertTrue(Tecla.alturaPreta < alturaPreta);
		assertEquals((int) Tecla.alturaPreta, acordeon.tecladoFragment.teclasPretas.get(0).getLayoutParams().height);
		girar(acordeon.wlVolumeTeclado, -0.2f);
		assertTrue(SoundBank.volumeTeclado < volume);
		acordeon.swExibirNotasTeclado.performClick();
		assertTrue(Tecla.exibindoNotas);

		// Restoring resets the values in memory and writes them to the preferences, which are read
		// after a short wait.
		acordeon.findViewById(R.id.btnRestaurarAjustesTecladoOriginais).performClick();
		esperarReal(100);
		assertEquals(larguraInicial, Tecla.larguraBranca, 0);
		assertEquals(alturaPreta, Tecla.alturaPreta, 0.001f);
		assertEquals(alturaPreta, Util.configuracoesPreferences.getFloat("alturaTeclaPreta", 0), 0.001f);
		assertFalse(Tecla.exibindoNotas);
		assertFalse(acordeon.swExibirNotasTeclado.isChecked());

		// After the reset, a new pinch gives a width different from the default, so the saved
		// value shows that finishing stored it.
		pinca(baseDaTecla(acordeon.tecladoFragment.teclasBrancas.get(3)), 200, 300);
		float larguraNova = Tecla.larguraBranca;
		acordeon.findViewById(R.id.btnFinalizarAjustesTeclado).performClick();
		assertFalse(painel.ajustando);
		esperarReal(100);
		assertEquals(larguraNova, Util.configuracoesPreferences.getFloat("larguraTeclaBranca", 0), 0);

		assertFalse("a dica aparece uma vez so", abrirPainel(R.id.tbAjustarTeclas));
		acordeon.swExibirNotasTeclado.performClick();
		// Back closes the panel like the finish button and also stores the notes switch that was
		// just turned on.
		acordeon.onBackPressed();
		assertFalse(painel.ajustando);
		esperarReal(100);
		assertTrue(Util.configuracoesPreferences.getBoolean("exibirNotasTeclado", false));
	}

	@Test
	public void painelDosBaixosAjustaTamanhoPosicaoEspacamentosVolumeENotas() throws Exception {
		iniciarApp();
		PainelAjustesBaixos painel = acordeon.painelAjustesBaixos;
		float larguraInicial = Baixo.largura, xInicial = Baixo.posXInicial, volume = SoundBank.volumeBaixos;
		int inclinacao = Baixo.inclinacao, horizontal = Baixo.distanciaHorizontal;
		assertTrue("a dica do pinch nao apareceu", abrirPainel(R.id.tbAjustarBaixos));
		assertTrue(painel.ajustando);

		// The pinch is centred on one bass but resizes every bass button.
		pinca(centro(acordeon.baixosFragment.baixos[2][7]), 200, 300);
		assertTrue("o pinch nao aumentou os baixos", Baixo.largura > larguraInicial);
		assertEquals((int) Baixo.largura, acordeon.baixosFragment.baixos[0][0].getLayoutParams().width);

		float[] baixo = centro(acordeon.baixosFragment.baixos[2][7]);
		// Dragging a bass by 40 px moves posXInicial by the same amount and the button's centre to
		// within 1 px.
		arrastar(baixo, 40, 0);
		assertEquals(xInicial + 40, Baixo.posXInicial, 0.01);
		assertEquals(baixo[0] + 40, centro(acordeon.baixosFragment.baixos[2][7])[0], 1);

		girar(painel.wlAjusteInclinacao, 0.4f);
		assertTrue(Baixo.inclinacao > inclinacao);
		girar(painel.wlDistHorizontal, 0.4f);
		assertTrue(Baixo.distanciaHorizontal > horizontal);
		girar(painel.wlDistVertical, 0.1f);
		int vertical = Baixo.distanciaVertical;
		girar(painel.wlDistVertical, 1.5f); // ate o maximo, que nao deixaria lugar para o teclado
		assertTrue(Baixo.distanciaVertical > vertical);
		// The spacing stays below the maximum dimension. The visible bass area still leaves at
		// least the keyboard scroller's height of screen.
		assertTrue(Baixo.distanciaVertical < (int) acordeon.getResources().getDimension(R.dimen.distancia_maxima_vertical_baixos));
		assertTrue(Util.tamTela.y - acordeon.baixosFragment.getAlturaVisivelBaixaria() >= acordeon.tecladoFragment.sdRolarTeclado.getHeight());
		girar(acordeon.wlVolumeBaixos, -0.2f);
		assertTrue(SoundBank.volumeBaixos < volume);
		((CompoundButton) acordeon.swExibirNotasBaixos).performClick();
		assertTrue(Baixo.exibindoNotas);

		// Reset restores width and tilt to the resource dimensions and hides the notes.
		acordeon.findViewById(R.id.btnResetarAjustesBaixos).performClick();
		esperarReal(100);
		assertEquals(acordeon.getResources().getDimension(R.dimen.largura_baixo), Baixo.largura, 0);
		assertEquals((int) acordeon.getResources().getDimension(R.dimen.inclinacao_baixos), Baixo.inclinacao);
		assertFalse(Baixo.exibindoNotas);

		// A tilt changed after the reset is what finishing must save to inclinacaoBaixos.
		girar(painel.wlAjusteInclinacao, 0.4f);
		int inclinacaoNova = Baixo.inclinacao;
		acordeon.findViewById(R.id.btnFinalizarAjustesBaixos).performClick();
		assertFalse(painel.ajustando);
		esperarReal(100);
		assertEquals(inclinacaoNova, Util.configuracoesPreferences.getInt("inclinacaoBaixos", 0));

		assertFalse("a dica aparece uma vez so", abrirPainel(R.id.tbAjustarBaixos));
		// Back also closes the bass panel.
		acordeon.onBackPressed();
		assertFalse(painel.ajustando);
	}
}
