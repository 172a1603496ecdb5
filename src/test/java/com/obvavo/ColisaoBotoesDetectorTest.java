/*
 * Checks how touches on the accordion screen are matched to keys and bass buttons. It starts the
 * app and feeds events through the inherited tocar helper. It then reads the sound-pool calls
 * recorded in sons and the drawables of the keys and buttons. One test slides a single finger
 * across keys; the other holds one bass with two fingers.
 */
package com.obvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.obvavo.app.Baixo;
import com.obvavo.app.Tecla;

import org.junit.Test;

/** The rules by which touches find the keys and basses they press. */
public class ColisaoBotoesDetectorTest extends AcordeonTeste {

	/**
	 * Looks up the path of the last sound played. It returns the key's own asset path if that
	 * sound belongs to the key, and "outro som" otherwise, so a failed assertEquals shows both
	 * names. At least one sound must already have been played, or get(-1) throws.
	 */
	private String som(Tecla tecla) throws Exception {
		String caminho = somDaTecla(tecla);
		return caminho.equals(assetDoSom(sons.tocadas.get(sons.tocadas.size() - 1).soundId, caminho)) ? caminho : "outro som";
	}

	@Test
	public void teclaPretaGanhaDaBrancaEDeslizarTrocaDeTeclaAteSairDoTeclado() throws Exception {
		iniciarApp();
		Tecla fa = acordeon.tecladoFragment.teclasBrancas.get(0);
		Tecla sol = acordeon.tecladoFragment.teclasBrancas.get(1);
		Tecla faSustenido = acordeon.tecladoFragment.teclasPretas.get(0);
		float[] sobreAsDuas = centro(faSustenido);
		// The black key's centre also lies inside the white key fa, so the black key winning on
		// the next move is a priority rule between overlapping keys.
		assertTrue(fa.intercepta(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sobreAsDuas[0], sobreAsDuas[1], 0), 0, true));

		tocar(MotionEvent.ACTION_DOWN, baseDaTecla(fa));
		tocar(MotionEvent.ACTION_MOVE, sobreAsDuas); // da branca para a preta por cima dela
		// Two plays: fa on the down and the sharp on the move; fa is released rather than played
		// again.
		assertEquals(2, sons.tocadas.size());
		assertEquals("audio/hi/teclado/leticce/2.ogg", som(faSustenido));
		assertSame(Tecla.teclaBrancaSolta, fa.getDrawable());
		assertSame(Tecla.teclaPretaPress, faSustenido.getDrawable());

		tocar(MotionEvent.ACTION_MOVE, baseDaTecla(sol)); // da preta para outra branca
		assertEquals("audio/hi/teclado/leticce/3.ogg", som(sol));
		assertSame(Tecla.teclaPretaSolta, faSustenido.getDrawable());

		// Sliding onto a point outside every key releases sol without starting a sound, and the
		// lift adds none, so the count stays at three.
		float[] foraDoTeclado = { 300, 5 };
		tocar(MotionEvent.ACTION_MOVE, foraDoTeclado);
		assertSame(Tecla.teclaBrancaSolta, sol.getDrawable());
		tocar(MotionEvent.ACTION_UP, foraDoTeclado);
		assertEquals(3, sons.tocadas.size());

		// A fresh down on the shared point picks the black key straight away, just as the slide
		// did.
		tocar(MotionEvent.ACTION_DOWN, sobreAsDuas);
		assertEquals("audio/hi/teclado/leticce/2.ogg", som(faSustenido));
		tocar(MotionEvent.ACTION_UP, sobreAsDuas);
	}

	@Test
	public void baixoSeguradoPorDoisDedosSoaUmaVezESoParaQuandoAmbosSaem() throws Exception {
		iniciarApp();
		Baixo baixo = acordeon.baixosFragment.baixos[2][6];
		float[] ponto = centro(baixo);
		tocar(MotionEvent.ACTION_DOWN, ponto);
		// The second finger lands on the bass already held by the first, and only one play is
		// counted.
		tocar(acao(MotionEvent.ACTION_POINTER_DOWN, 1), ponto, ponto);
		assertEquals(1, sons.tocadas.size());
		// Lifting one of the two fingers keeps the bass pressed and sounding.
		tocar(acao(MotionEvent.ACTION_POINTER_UP, 1), ponto, ponto);
		assertSame(Baixo.normalPress, baixo.getDrawable());
		assertTrue(baixo.tocando);
		tocar(MotionEvent.ACTION_UP, ponto);
		assertSame(Baixo.normalSolto, baixo.getDrawable());
		// The stop reaches the pool only after a real-time wait, so paradas is read afterwards.
		esperarReal(800);
		assertEquals(1, sons.paradas.size());
	}
}
