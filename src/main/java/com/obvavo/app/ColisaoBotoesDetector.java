/*
 * Routes raw multi-touch events to keyboard keys and bass buttons, tracking which button each
 * pointer holds so fingers can slide between buttons and share them. On down, the touched area
 * picks keys or basses and the first hit is pressed; on move, each active pointer that left its
 * button releases it and presses the button now under it; on up, that pointer's button is
 * released. idPonteirosAtivos and botoesMarcadosParaSoltar are kept in step by
 * executarTeclaConfigMarcado and pararTeclaConfigMarcado, which also maintain each button's
 * quantPonteirosPress, and clear drops all of it.
 */
package com.obvavo.app;

import android.view.MotionEvent;

import com.obvavo.activity.fragment.BaixosFragment;
import com.obvavo.activity.fragment.TecladoFragment;

import java.util.HashSet;
import java.util.Iterator;

public class ColisaoBotoesDetector {
	public static final String TAG = "ColisaoBotoesDetector";

	public TecladoFragment tecladoFragment;

	public BaixosFragment baixosFragment;

	public PainelAprenderMusicas painelAprenderMusicas;

	// ids dos ponteiros que estão pressionando algum botão
	private HashSet<Integer> idPonteirosAtivos = new HashSet<Integer>();
	// botão pressionado por cada id de ponteiro
	private Botao[] botoesMarcadosParaSoltar = new Botao[10];

	public ColisaoBotoesDetector(TecladoFragment tecladoFragment, BaixosFragment baixosFragment, PainelAprenderMusicas painelAprenderMusicas) {
		this.tecladoFragment = tecladoFragment;
		this.baixosFragment = baixosFragment;
		this.painelAprenderMusicas = painelAprenderMusicas;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
		// their constants.
		int acao = event.getAction() & MotionEvent.ACTION_MASK;

		int actionPointerIndex = event.getActionIndex();

		int idPointerDown = event.getPointerId(actionPointerIndex);

		switch (acao) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				if (tecladoFragment.intercepta(event, idPointerDown)) {
					// Touching the keyboard closes the scrolling drawer unless the learning panel
					// is showing.
					if (!painelAprenderMusicas.exibindo && tecladoFragment.sdRolarTeclado.isOpened())
						tecladoFragment.sdRolarTeclado.animateClose();

					// Black keys are tested before white ones, so a point inside both presses the
					// black key.
					for (Tecla t : tecladoFragment.teclasPretas) {
						if (t.intercepta(event, idPointerDown, Baixo.tornarEspacamentoTocavel)) {
							idPonteirosAtivos.add(idPointerDown);

							executarTeclaConfigMarcado(t, idPointerDown);

							return true;
						}
					}

					for (Tecla t : tecladoFragment.teclasBrancas) {
						if (t.intercepta(event, idPointerDown, Baixo.tornarEspacamentoTocavel)) {
							idPonteirosAtivos.add(idPointerDown);

							executarTeclaConfigMarcado(t, idPointerDown);

							return true;
						}
					}

				} else if (baixosFragment.intercepta(event, idPointerDown)) {
					for (Baixo[] linha : baixosFragment.baixos) {
						for (Baixo b : linha) {
							if (b.intercepta(event, idPointerDown, Baixo.tornarEspacamentoTocavel)) {
								idPonteirosAtivos.add(idPointerDown);

								executarTeclaConfigMarcado(b, idPointerDown);

								return true;
							}
						}
					}
				}

				break;
			}

			case MotionEvent.ACTION_MOVE: {
				Iterator<Integer> itIdAtivo = idPonteirosAtivos.iterator();
				while (itIdAtivo.hasNext()) {
					int idAtivo = itIdAtivo.next();
					Botao botaoDown = botoesMarcadosParaSoltar[idAtivo];

					if (botaoDown == null)
						continue;

					// A pointer on a black key only moves on once it leaves that key, and then
					// only onto a white key; if none is under it, the id stops being tracked.
					if (botaoDown.tipo.ehTeclaPreta()) {
						if (!botaoDown.intercepta(event, idAtivo, Baixo.tornarEspacamentoTocavel)) {
							pararTeclaConfigMarcado(botaoDown, idAtivo);

							for (Tecla t : tecladoFragment.teclasBrancas) {
								if (t.intercepta(event, idAtivo, Baixo.tornarEspacamentoTocavel)) {
									executarTeclaConfigMarcado(t, idAtivo);

									return true;
								}
							}

							itIdAtivo.remove();
						}

					} else if (botaoDown.tipo.ehTeclaBranca()) {
						// From a white key, a black key under the pointer takes over even while
						// the pointer is still inside the white key's box.
						boolean achouUmaPreta = false;
						for (Tecla t : tecladoFragment.teclasPretas) {
							if (t.intercepta(event, idAtivo, Baixo.tornarEspacamentoTocavel)) {
								pararTeclaConfigMarcado(botaoDown, idAtivo);

								executarTeclaConfigMarcado(t, idAtivo);

								achouUmaPreta = true;
								break;
							}
						}

						if (!achouUmaPreta && !botaoDown.intercepta(event, idAtivo, Baixo.tornarEspacamentoTocavel)) {
							pararTeclaConfigMarcado(botaoDown, idAtivo);

							for (Tecla t : tecladoFragment.teclasBrancas) {
								if (t.intercepta(event, idAtivo, Baixo.tornarEspacamentoTocavel)) {
									executarTeclaConfigMarcado(t, idAtivo);

									return true;
								}
							}

							itIdAtivo.remove();
						}

					} else if (botaoDown.tipo.ehBaixo()) {
						if (!botaoDown.intercepta(event, idAtivo, Baixo.tornarEspacamentoTocavel)) {
							pararTeclaConfigMarcado(botaoDown, idAtivo);

							for (Baixo[] linha : baixosFragment.baixos) {
								for (Baixo b : linha) {
									// Basses already sounding are skipped, so sliding onto a bass
									// held by another finger does not add this pointer to it.
									if (b.tocando)
										continue;

									if (b.intercepta(event, idAtivo, Baixo.tornarEspacamentoTocavel)) {
										executarTeclaConfigMarcado(b, idAtivo);

										return true;
									}
								}
							}

							itIdAtivo.remove();
						}
					}
				}

				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP: {
				// On an up event the action index names the lifting pointer, so idPointerDown is
				// the one leaving.
				Botao bDown = botoesMarcadosParaSoltar[idPointerDown];

				if (bDown != null) {
					idPonteirosAtivos.remove(idPointerDown);

					pararTeclaConfigMarcado(bDown, idPointerDown);
				}

				break;
			}
		}

		return true;
	}

	/**
	 * Counts the pointer first and starts the sound only if the button is silent; e.g. a second
	 * finger on a held bass raises the count to 2 without replaying it.
	 */
	private void executarTeclaConfigMarcado(Botao b, int idPointerDown) {
		b.quantPonteirosPress++;

		botoesMarcadosParaSoltar[idPointerDown] = b;

		if (!b.tocando)
			b.pressionar();
	}

	/**
	 * Acts on the button stored for this pointer; with two fingers on one bass, lifting one drops
	 * the count to 1 and the sound continues.
	 */
	private void pararTeclaConfigMarcado(Botao b, int idPointerDown) {
		Botao bDown = botoesMarcadosParaSoltar[idPointerDown];

		bDown.quantPonteirosPress--;

		botoesMarcadosParaSoltar[idPointerDown] = null;

		// só solta quando nenhum ponteiro estiver mais pressionando o botão
		if (bDown.quantPonteirosPress == 0)
			bDown.soltar();
	}

	/**
	 * Releases every marked button however many pointers hold it, zeroes its count and leaves no
	 * pointer tracked.
	 */
	public void clear() {
		for (int i = 0; i < botoesMarcadosParaSoltar.length; i++) {
			if (botoesMarcadosParaSoltar[i] != null) {
				botoesMarcadosParaSoltar[i].soltar();
				botoesMarcadosParaSoltar[i].quantPonteirosPress = 0;
				botoesMarcadosParaSoltar[i] = null;
			}
		}

		idPonteirosAtivos.clear();
	}
}
