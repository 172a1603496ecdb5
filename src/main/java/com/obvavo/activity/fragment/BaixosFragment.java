/*
 * Builds a 5 by 16 grid of Baixo buttons whose size, gaps, slant and start point live in static
 * Baixo fields shared by every button. onCreate fills the shared drawables and text paint and
 * creates the pinch and drag detectors. onCreateView inflates the layout, and montarLayout creates
 * and places the buttons. Pinch and drag test a candidate setup with verificarConfiguracaoValida
 * and write it into the static fields only when it passes. Pinch and restore then call
 * atualizarLayoutBaixos, while drag shifts each button itself and saves the start on release.
 */
package com.obvavo.activity.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvavo.R;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.Baixo;
import com.obvavo.app.PainelAjustesBaixos;
import com.obvavo.app.Tecla;
import com.obvavo.app.Tipo;
import com.obvavo.app.gestures.MoverGestureDetector;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.Util;

public class BaixosFragment extends Fragment {

	
	public static final String TAG = "BaixosFragment";
	/**
	 * Indexed [row][column]: row 4 sits at posYInicial, and each lower row index is one button
	 * height plus vertical gap further down.
	 */
	public Baixo[][] baixos;
	public BaixosFragment.ScaleListener scaleListener;
	public ScaleGestureDetector scaleDetector;
	public MoverGestureDetector moverGestureDetector;
	public static String baixosVisiveis;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These statics are shared by every Baixo, so they must be set here, before onCreateView
		// builds the buttons that draw with them.
		Baixo.fonte = Typeface.createFromAsset(getActivity().getAssets(), "calibri.ttf");
		Baixo.normalPress = getResources().getDrawable(R.drawable.baixo_normal_press_chrome);
		Baixo.normalSolto = getResources().getDrawable(R.drawable.baixo_normal_solto_chrome);
		Baixo.doPress = getResources().getDrawable(R.drawable.baixo_do_press_chrome);
		Baixo.doSolto = getResources().getDrawable(R.drawable.baixo_do_solto_chrome);
		Baixo.labMiPress = getResources().getDrawable(R.drawable.baixo_labmi_press_chrome);
		Baixo.labMiSolto = getResources().getDrawable(R.drawable.baixo_labmi_solto_chrome);
		Baixo.tamFonteExibirNotas = getResources().getDimension(R.dimen.tam_fonte_exibir_notas_baixo);
		Baixo.corTextoExibirNotasFill = getResources().getColor(R.color.cor_texto_exibir_notas_baixo_fill);
		Baixo.corTextoExibirNotasStroke = getResources().getColor(R.color.cor_texto_exibir_notas_baixo_stroke);
		Baixo.paintFill.setTextSize(Baixo.tamFonteExibirNotas);
		Baixo.paintFill.setAntiAlias(true);
		Baixo.paintFill.setColor(Baixo.corTextoExibirNotasFill);
		Baixo.paintFill.setFakeBoldText(false);
		Baixo.paintFill.setStyle(Paint.Style.FILL);
		Baixo.paintFill.setTypeface(Baixo.fonte);
		Baixo.paintFill.setTextAlign(Paint.Align.CENTER);
		Baixo.paintFill.setShadowLayer(1, 1, 1, Color.BLACK);		
		baixos = new Baixo[5][16];
		scaleListener = new ScaleListener();
		scaleDetector = new ScaleGestureDetector(getActivity(), scaleListener);
		moverGestureDetector = new MoverGestureDetector(new MoverListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout baixosLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_baixos, container, false);
		montarLayout(baixosLayout);
		return baixosLayout;
	}
	
	/**
	 * Adiciona os baixos ao layout
	 */
	public void montarLayout(RelativeLayout baixosLayout) {
		int inclinacaoBaixos = Baixo.inclinacao;

		float posXIni = Baixo.posXInicial;

		// A start of exactly 0 is treated as unset: a centred start is computed once and saved,
		// and later calls keep whatever value is set.
		if (Baixo.posXInicial == 0.0f) {
			if (Util.ehTela7Mais()) {
				// Sixteen columns of button plus gap, minus the trailing gap, plus four slant
				// steps for five rows; half the overflow goes left, so 1400 px on a 1280 px screen
				// starts at -60.
				float larguraTotal = ((baixos[0].length * (Baixo.largura + Baixo.distanciaHorizontal)) - Baixo.distanciaHorizontal) + (Baixo.inclinacao * 4);
				posXIni = -((larguraTotal - Util.getTamTela().x) / 2.0f);
			} else {
				// Puts the centre of button [1][7] at mid-screen: row 1 is slanted three steps,
				// column 7 is eighth from the left, and half a button width is subtracted.
				float posXDoCentral = (Baixo.inclinacao * 3 + 8 * (Baixo.largura + Baixo.distanciaHorizontal));
				posXIni -= posXDoCentral - Util.tamTela.x / 2.0f;
				posXIni = posXIni - Baixo.largura / 2.0f;
			}		
			Baixo.posXInicial = posXIni;
			Util.salvarConfigPref("posXInicialBaixos", Baixo.posXInicial);
		}
		
		float posYIni = Baixo.posYInicial;
		// Numbers count down as the loops run, so baixos[4][15] gets 80 and baixos[0][0] gets 1,
		// that is row * 16 + column + 1.
		int numBaixo = 80;
		// Starts at -1 because it is incremented before each row, giving row 4 no slant and row 0
		// four steps.
		int contadorLinha = -1;
		for (int linha = baixos.length - 1; linha >= 0; linha--) {
			contadorLinha++;
			// Columns run from 15 down to 0, each placed right of the one before, so column 15 is
			// leftmost; column + 1 (and row + 1 below) are always built before they are read.
			for (int coluna = baixos[linha].length - 1; coluna >= 0; coluna--) {
				Baixo baixo = new Baixo(baixosLayout.getContext(), Baixo.getNotaAparecer(linha, coluna), numBaixo, Tipo.BAIXO_NORMAL);
				baixo.soundBankKey = SoundBank.getCaminhoSomBaixo(linha, coluna);
				numBaixo--;
				baixo.setScaleType(Baixo.scaleType);
				baixo.setImageDrawable(Baixo.normalSolto);
				baixo.setLayoutParams(new RelativeLayout.LayoutParams((int) Baixo.largura, (int) Baixo.altura));
				
				if (coluna == baixos[linha].length - 1) {
					baixo.setPosX(contadorLinha * inclinacaoBaixos + posXIni, false);
				} else {
					baixo.setPosX(baixos[linha][coluna + 1].getPosX() + Baixo.largura + Baixo.distanciaHorizontal, false);
				}
				
				baixo.setPosY(linha == baixos.length - 1 ? posYIni : baixos[linha + 1][coluna].getPosY() + Baixo.altura + Baixo.distanciaVertical, false);
				baixosLayout.addView(baixo);
				baixos[linha][coluna] = baixo;				
			}
		}
		baixos[1][3].tipo = Tipo.BAIXO_LAB; baixos[1][7].tipo = Tipo.BAIXO_DO; baixos[1][11].tipo = Tipo.BAIXO_MI;
		baixos[1][3].setTipoResource(false); baixos[1][7].setTipoResource(false); baixos[1][11].setTipoResource(false);
	}
	
	public boolean intercepta(MotionEvent event, int pointerId) {
		int[] loc = new int[2];
		getView().getLocationOnScreen(loc);		
		return event.getX(event.findPointerIndex(pointerId)) >= loc[0] && 
			   event.getY(event.findPointerIndex(pointerId)) >= loc[1] &&
				event.getX(event.findPointerIndex(pointerId)) <= loc[0] + getView().getWidth() &&
				event.getY(event.findPointerIndex(pointerId)) <= loc[1] + getView().getHeight();
	}
	
	/**
	 * Accepts a candidate only when all four checks pass; onScale and onMove call it before
	 * writing any static Baixo value, so a rejected step leaves the grid unchanged.
	 */
	public boolean verificarConfiguracaoValida(float posXIni, float posYIni, float larguraBaixo, float alturaBaixo, int inclinacaoBaixos, int distanciaHorizontal, int distanciaVertical) {
		float alturaTotalBaixaria = getAlturaVisivelBaixaria(posYIni, alturaBaixo, distanciaVertical);
		float novaAlturaTeclado = Util.tamTela.y - alturaTotalBaixaria;
		boolean novaAlturaTecladoValida = false;
		boolean alturaTotalBaixariaValida = false;
		boolean posicaoXValida = false;
		boolean larguraBaixariaValida = false;
		float larguraBaixaria = getLarguraBaixaria(posXIni, posYIni, larguraBaixo, alturaBaixo, inclinacaoBaixos, distanciaHorizontal, distanciaVertical);
		
		// The keyboard gets the screen height left below the bass area and must be at least as
		// tall as tecladoFragment.sdRolarTeclado; an 800 px screen with a 330 px bass area leaves
		// 470.
		novaAlturaTecladoValida = novaAlturaTeclado >= ((ObvaVoActivity) getActivity()).tecladoFragment.sdRolarTeclado.getHeight();
		alturaTotalBaixariaValida = alturaTotalBaixaria >= 0.0f + alturaBaixo; // WARNING: Tirar ActionBar 0.0f
		posicaoXValida = (posXIni + larguraBaixo * 0) <= Util.tamTela.x - larguraBaixo;
		// The grid's right end must stay at least one button width right of the screen's left
		// edge, so it cannot be dragged fully off to the left.
		larguraBaixariaValida = posXIni + larguraBaixaria >= 0.0f + larguraBaixo; // WARNING: Tirar um pouco 0.0f
		
		return novaAlturaTecladoValida && alturaTotalBaixariaValida && posicaoXValida && larguraBaixariaValida; 
	}
	
	public float getLarguraBaixaria(float posXIni, float posYIni, float larguraBaixo, float alturaBaixo, int inclinacaoBaixos, int distanciaHorizontal, int distanciaVertical) {
		// The same sum montarLayout uses for centring: 50 px buttons, 4 px gaps and a 10 px slant
		// give 16 * 54 - 4 + 40 = 900.
		return (baixos[0].length * (distanciaHorizontal + larguraBaixo)) - distanciaHorizontal + (inclinacaoBaixos * 4);
	}
	
	public float getLarguraBaixaria() {
		return getLarguraBaixaria(Baixo.posXInicial, Baixo.posYInicial, Baixo.largura, Baixo.altura, Baixo.inclinacao, Baixo.distanciaHorizontal, Baixo.distanciaVertical);
	}
	
	public float getAlturaVisivelBaixaria(float posYIni, float alturaBaixo, int distanciaVertical) {
		// The bottom edge of the lowest row, measured from the top: 60 px buttons, 5 px gaps and a
		// start of 10 give 5 * 65 - 5 + 10 = 330.
		return (baixos.length * (distanciaVertical + alturaBaixo)) + posYIni - distanciaVertical;
	}
	
	public float getAlturaVisivelBaixaria() {
		return getAlturaVisivelBaixaria(Baixo.posYInicial, Baixo.altura, Baixo.distanciaVertical);
	}
	
	/**
	 * Re-places and resizes the already built buttons from the current static values, in the same
	 * order and with the same slant rule as montarLayout.
	 */
	public void atualizarLayoutBaixos() {
		float posXIni = Baixo.posXInicial;
		float posYIni = Baixo.posYInicial;
		float larguraBaixo = Baixo.largura;
		float alturaBaixo = Baixo.altura;
		int inclinacaoBaixos = Baixo.inclinacao;
		int distanciaHorizontal = Baixo.distanciaHorizontal;
		int distanciaVertical = Baixo.distanciaVertical;
		int contadorLinha = 0;
		for (int i = baixos.length - 1; i >= 0; i--) {
			for (int j = baixos[i].length - 1; j >= 0; j--) {
				Baixo baixo = baixos[i][j];
				baixo.setLayoutParams(new RelativeLayout.LayoutParams((int) larguraBaixo, (int) alturaBaixo));
				if (j == baixos[i].length - 1) {
					baixo.setPosX(contadorLinha * inclinacaoBaixos + posXIni, false);
				} else {
					baixo.setPosX(baixos[i][j + 1].getPosX() + larguraBaixo + distanciaHorizontal, false);
				}
				if (i == baixos.length - 1) {
					baixo.setPosY(posYIni, false);
				} else {
					baixo.setPosY(baixos[i + 1][j].getPosY() + alturaBaixo + distanciaVertical, false);
				}
			}
			contadorLinha++;
		}
		float alturaTotalBaixaria = getAlturaVisivelBaixaria();
		((ObvaVoActivity) getActivity()).rlWrapBaixaria.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) alturaTotalBaixaria));
	}
	
	public void restaurarConfiguracoes() {
		Util.restaurarConfiguracoesBaixos(new Util.ConfiguracoesRestauradasListener() {
			
			@Override
			public void onConfiguracoesRestauradas() {
				// scaleFactor goes back to 1, so the next pinch multiplies from 1 and computes its
				// sizes from the resource dimensions again.
				scaleListener.reset();
				float larguraTotal = getLarguraBaixaria();
		        // Centres the whole grid horizontally, as montarLayout does on large screens, and
		        // saves the start before the buttons are re-placed.
		        float posXDoCentral = -((larguraTotal - Util.getTamTela().x) / 2.0f);
		        Baixo.posXInicial = posXDoCentral;
		        Util.salvarConfigPref("posXInicialBaixos", Baixo.posXInicial);
				atualizarLayoutBaixos();

				PainelAjustesBaixos p = ((ObvaVoActivity) getActivity()).painelAjustesBaixos;
				Util.atualizarWheel(p.wlAjusteInclinacao, p.pbAjusteInclinacao, getResources().getDimension(R.dimen.inclinacao_maxima_baixos), Baixo.inclinacao);
				Util.atualizarWheel(p.wlDistHorizontal, p.pbDistHorizontal, getResources().getDimension(R.dimen.distancia_maxima_horizontal_baixos), Baixo.distanciaHorizontal);
				Util.atualizarWheel(p.wlDistVertical, p.pbDistVertical, getResources().getDimension(R.dimen.distancia_maxima_vertical_baixos), Baixo.distanciaVertical);
				((ObvaVoActivity) getActivity()).swExibirNotasBaixos.setChecked(Baixo.exibindoNotas);
			}
		}, new Handler(), this);
	}
	
	/**
	 * scaleFactor is the product of every accepted pinch step, measured against the button size in
	 * resources, not against the current size.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private float scaleFactor = 1.f;
		private float larguraOriginal;
		private float alturaOriginal;
		
		public ScaleListener() {
			super();
			larguraOriginal = getResources().getDimension(R.dimen.largura_baixo);
			alturaOriginal = getResources().getDimension(R.dimen.altura_baixo);
		}
		
		public void reset() {
			scaleFactor = 1.0f;
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return super.onScaleBegin(detector);
		}
		
		@Override
	    public boolean onScale(ScaleGestureDetector detector) {
	        float scaleFactorAntigo = scaleFactor;
	        // Sizes come from original times factor, so they do not drift: 100 px at factor 1.5
	        // gives 150 px. A step leaving 0.4 to 2.0, or failing the layout check, is undone so
	        // the factor matches the applied size.
	        scaleFactor *= detector.getScaleFactor();
	         
	        //we don't want to scale too small/big)
	        if (scaleFactor < 0.4 || scaleFactor > 2.0f) {
	            scaleFactor = scaleFactorAntigo;
	        } else {
	        	int novaAltura = (int) (alturaOriginal * scaleFactor);
	        	int novaLargura = (int) (larguraOriginal * scaleFactor);
	        	if (verificarConfiguracaoValida(Baixo.posXInicial, Baixo.posYInicial, novaLargura, novaAltura, Baixo.inclinacao, Baixo.distanciaHorizontal, Baixo.distanciaVertical)) {
	        		Baixo.largura = novaLargura;
	        		Baixo.altura = novaAltura;
	        		atualizarLayoutBaixos();
	        	} else {
	                scaleFactor = scaleFactorAntigo;
	        	}
	        }
	         
	        return true;    	        
	    }
	}
	
	/**
	 * Moves the whole grid; ultX and ultY hold the last pointer position, so each move applies
	 * only the change since the previous event.
	 */
	public class MoverListener implements MoverGestureDetector.OnMoveListener {
		
		private float ultX;
		private float ultY;

		@Override
		public boolean onDown(MotionEvent event) {
			boolean interceptou = false;
			if (intercepta(event, event.getPointerId(0))) {			
				ultX = event.getX(); ultY = event.getY();
				interceptou = true;
			}
			return interceptou;
		}

		@Override
		public boolean onMove(MotionEvent event) {
			float deltaX = event.getX() - ultX, deltaY = event.getY() - ultY;
			// The last position is updated even when the move is rejected, so a refused step is
			// dropped rather than added to the next one.
			ultX = event.getX(); ultY = event.getY();
			if (!verificarConfiguracaoValida(Baixo.posXInicial + deltaX, Baixo.posYInicial + deltaY, Baixo.largura, Baixo.altura, Baixo.inclinacao, Baixo.distanciaHorizontal, Baixo.distanciaVertical)) {
				; // TODO FEEDBACK
			} else {
				Baixo.posXInicial += deltaX; Baixo.posYInicial += deltaY;
				float alturaVisivelBaixaria = getAlturaVisivelBaixaria();
				// White keys take the screen height left below the bass area, updated with each
				// accepted move.
				Tecla.alturaBranca = Util.tamTela.y - alturaVisivelBaixaria;
				for (Baixo[] linha : baixos) {
					for (Baixo b : linha) {
						b.setPosX(b.getPosX() + deltaX, false);
						b.setPosY(b.getPosY() + deltaY, false);
					}						
				}
				((ObvaVoActivity) getActivity()).rlWrapBaixaria.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) alturaVisivelBaixaria));
			}
			return true;
		}

		@Override
		public boolean onUp(MotionEvent event) {
			Util.salvarConfigPref("posXInicialBaixos", Baixo.posXInicial);
			Util.salvarConfigPref("posYInicialBaixos", Baixo.posYInicial);
			Util.salvarConfigPref("alturaTeclaBranca", Tecla.alturaBranca);
			return true;
		}
		
	}
	
	public void invalidarBaixos() {
		for (Baixo[] linha : baixos) {
			for (Baixo b : linha) {
				b.invalidate();
			}
		}
	}

	/**
	 * Linear search over every button; returns null when none has that number.
	 */
	public Baixo getByNum(int numero) {
		for (Baixo[] linha : baixos) {
			for (Baixo b : linha) {
				if (b.numero == numero) {
					return b;
				}
			}
		}
		return null;
	}
	
	public Baixo getBaixoByNumero(int numero) {
		int coluna;
		// Rows of 16, as numbered in montarLayout (1 to 80): number 22 maps to row 1, column 5.
		int linha = (numero - 1) / 16;		
		coluna = (numero - 1) % 16;
		// Numbers outside 1 to 80 index outside the array and throw.
		return baixos[linha][coluna];
	}
}
