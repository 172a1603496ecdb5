/*
 * Plays the keyboard and the basses with multi-touch events, and checks the outcome in the sound
 * pool's recorded plays and stops and in each key's drawable. It also scrolls the keyboard by its
 * drawer bar and checks the saved position. Each play's sound id is compared with the expected
 * asset through assetDoSom, and stops are matched against the stream ids that the plays handed
 * out.
 */
package com.obvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.obvavo.app.Baixo;
import com.obvavo.app.Tecla;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.Util;

import org.junit.Test;

/** Playing the keyboard and the basses, and scrolling the keyboard. */
public class TocarTest extends AcordeonTeste {

	@Test
	public void tocarTecladoComDoisDedosDeslizarESoltar() throws Exception {
		iniciarApp();
		Tecla branca = acordeon.tecladoFragment.teclasBrancas.get(2);
		Tecla preta = acordeon.tecladoFragment.teclasPretas.get(0);
		Tecla vizinha = acordeon.tecladoFragment.teclasBrancas.get(3);
		// dedo0 sits at the base of the white key and dedo1 at the centre of the black one, so
		// each finger lands on a different key.
		float[] dedo0 = baseDaTecla(branca), dedo1 = centro(preta);

		tocar(MotionEvent.ACTION_DOWN, dedo0);
		// The second finger comes in as pointer index 1, and each finger gets its own play, in
		// touch order with the white key first.
		tocar(acao(MotionEvent.ACTION_POINTER_DOWN, 1), dedo0, dedo1);
		assertEquals(2, sons.tocadas.size());
		assertEquals(somDaTecla(branca), assetDoSom(sons.tocadas.get(0).soundId, somDaTecla(branca)));
		assertEquals(somDaTecla(preta), assetDoSom(sons.tocadas.get(1).soundId, somDaTecla(preta)));
		assertEquals(SoundBank.volumeTeclado, sons.tocadas.get(0).volume, 0);
		assertSame(Tecla.teclaBrancaPress, branca.getDrawable());
		assertSame(Tecla.teclaPretaPress, preta.getDrawable());

		// o primeiro dedo desliza para a tecla branca vizinha
		float[] deslizou = baseDaTecla(vizinha);
		// Moving finger 0 onto the neighbour plays the neighbour's sound and releases the old
		// key's drawable, with no new play for finger 1, so the count goes from 2 to 3.
		tocar(MotionEvent.ACTION_MOVE, deslizou, dedo1);
		assertEquals(3, sons.tocadas.size());
		assertEquals(somDaTecla(vizinha), assetDoSom(sons.tocadas.get(2).soundId, somDaTecla(vizinha)));
		assertSame(Tecla.teclaBrancaSolta, branca.getDrawable());
		assertSame(Tecla.teclaBrancaPress, vizinha.getDrawable());

		tocar(acao(MotionEvent.ACTION_POINTER_UP, 1), deslizou, dedo1);
		tocar(MotionEvent.ACTION_UP, deslizou);
		assertSame(Tecla.teclaPretaSolta, preta.getDrawable());
		assertSame(Tecla.teclaBrancaSolta, vizinha.getDrawable());
		// o som diminui aos poucos e so entao eh parado
		assertTrue(sons.paradas.isEmpty());
		esperarReal(1000);
		// All three streams must be stopped, including the one started by the slide.
		assertTrue(sons.paradas.contains(sons.tocadas.get(0).streamId));
		assertTrue(sons.paradas.contains(sons.tocadas.get(1).streamId));
		assertTrue(sons.paradas.contains(sons.tocadas.get(2).streamId));
	}

	@Test
	public void tocarBaixosComDoisDedos() throws Exception {
		iniciarApp();
		Baixo[][] baixos = acordeon.baixosFragment.baixos;
		// The bass grid has 5 rows of 16. Row 1 column 7 uses the do drawable, row 1 columns 3 and
		// 11 use labMi, and row 2 column 6 uses the normal one. Sound paths come from
		// getCaminhoSomBaixo with the row and the column.
		assertEquals(5, baixos.length);
		assertEquals(16, baixos[0].length);
		Baixo doBaixo = baixos[1][7], normal = baixos[2][6];
		String somDo = "audio/hi/baixos/bs/" + SoundBank.getCaminhoSomBaixo(1, 7) + ".ogg";
		String somNormal = "audio/hi/baixos/bs/" + SoundBank.getCaminhoSomBaixo(2, 6) + ".ogg";
		assertNotEquals(Baixo.doSolto, Baixo.normalSolto);
		assertSame(Baixo.doSolto, doBaixo.getDrawable());
		assertSame(Baixo.labMiSolto, baixos[1][3].getDrawable());
		assertSame(Baixo.labMiSolto, baixos[1][11].getDrawable());

		tocar(MotionEvent.ACTION_DOWN, centro(doBaixo));
		tocar(acao(MotionEvent.ACTION_POINTER_DOWN, 1), centro(doBaixo), centro(normal));
		assertEquals(2, sons.tocadas.size());
		assertEquals(somDo, assetDoSom(sons.tocadas.get(0).soundId, somDo));
		assertEquals(somNormal, assetDoSom(sons.tocadas.get(1).soundId, somNormal));
		// The basses' volume is checked on the second play, the one from the normal button.
		assertEquals(SoundBank.volumeBaixos, sons.tocadas.get(1).volume, 0);
		assertSame(Baixo.doPress, doBaixo.getDrawable());
		assertSame(Baixo.normalPress, normal.getDrawable());

		tocar(acao(MotionEvent.ACTION_POINTER_UP, 1), centro(doBaixo), centro(normal));
		tocar(MotionEvent.ACTION_UP, centro(doBaixo));
		assertSame(Baixo.doSolto, doBaixo.getDrawable());
		assertSame(Baixo.normalSolto, normal.getDrawable());
	}

	@Test
	public void rolarOTecladoPelaBarraDoDrawerSalvaAPosicao() throws Exception {
		iniciarApp();
		// Drags the bar across half its width in ten moves 16 apart. The keyboard must move left
		// by more than 100 px, Tecla.posicaoXInicial must follow, and the position must reach
		// preferences under posXInicialTecla.
		acordeon.tecladoFragment.sdRolarTeclado.open();
		esperar(100);
		View barra = acordeon.tecladoFragment.sbRolarTeclado;
		float[] inicio = centro(barra);
		// Shifts the start from the bar's centre to its left padding plus 1. For example, with a
		// centre x of 500, a width of 400 and a padding of 10, the start is 10 + 1 + 500 - 200 =
		// 311.
		inicio[0] = barra.getPaddingLeft() + 1 + inicio[0] - barra.getWidth() / 2f;
		float[] fim = { inicio[0] + barra.getWidth() / 2f, inicio[1] };
		tocar(MotionEvent.ACTION_DOWN, inicio);
		for (int i = 1; i <= 10; i++) {
			esperar(16);
			// Step i puts the finger i tenths of the way to fim, so the tenth move lands exactly
			// on fim.
			tocar(MotionEvent.ACTION_MOVE, new float[] { inicio[0] + (fim[0] - inicio[0]) * i / 10, inicio[1] });
		}
		tocar(MotionEvent.ACTION_UP, fim);

		float posicao = acordeon.tecladoFragment.teclasBrancas.get(0).getPosX();
		assertTrue("o teclado nao rolou: " + posicao, posicao < -100);
		assertEquals(posicao, Tecla.posicaoXInicial, 0);
		esperarReal(100);
		// A default of 0 would fail this comparison, because posicao is below -100.
		assertEquals(posicao, Util.configuracoesPreferences.getFloat("posXInicialTecla", 0), 0);
	}
}
