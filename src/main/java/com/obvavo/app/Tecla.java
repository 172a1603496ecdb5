/*
 * Draws piano keys whose sizes, drawables, paints and note-label flag sit in static fields shared
 * by every key, so changing one value such as alturaPreta affects all keys on their next draw.
 * setTipoResource picks the image by pressed state and key colour, onDraw sizes it and may add the
 * note name, and isVisivelNaTela tests the key's rectangle against Util.tamTela.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.obvavo.app.util.Util;

public class Tecla extends Botao {
	
	public static final String TAG = "Tecla";
		
	public static float alturaBranca  = 0.f;
	public static float larguraPreta  = 0.f;
	public static float alturaPreta   = 0.f;
	
    public static final double PORC_ALTURA_TECLA_PRETA = 0.38d;

    public static String[] TECLAS_EXIBIR_NOTAS = new String[] { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };
    
    public static Rect clipBounds = new Rect();
    
    public static Paint paintTeclaBranca = new Paint();
    public static Paint paintTeclaPreta  = new Paint();
    
    public static int corTextoTeclaBranca;
    public static int corTextoTeclaPreta;
    
    public static float tamFonteTeclaBranca;
    public static float tamFonteTeclaPreta;
    
    public static boolean exibindoNotas = false;
    
    public static Drawable teclaBrancaPress;
    public static Drawable teclaPretaPress;
    
    public static Drawable teclaBrancaSolta;
    public static Drawable teclaPretaSolta;
    
	public static float posicaoXInicial;
	
	public static float larguraBranca = 0.0f;
	
	public Tecla(Context context, String nota, int numero, Tipo tipo) {
		super(context, nota, numero, tipo);
				
	}
	
    @Override
	public void setTipoResource(boolean pressionado) {
		// Only the two key types get a drawable; any other Tipo, such as a bass kind, keeps its
		// current image.
		if (pressionado) {
			if (tipo.ehTeclaBranca()) {
				setImageDrawable(teclaBrancaPress);
			} else if (tipo.ehTeclaPreta()) {
				setImageDrawable(teclaPretaPress);
			}
		} else {
			if (tipo.ehTeclaBranca()) {
				setImageDrawable(teclaBrancaSolta);
			} else if (tipo.ehTeclaPreta()) {
				setImageDrawable(teclaPretaSolta);
			}
		}
	}
	
    @Override
	protected void onDraw(Canvas canvas) {
		boolean ehTeclaBranca = tipo.ehTeclaBranca();

		// Calculando qual largura terá
		float larguraTeclaNormalParaUso = ehTeclaBranca ? larguraBranca
				: larguraPreta;

		// Calculando qual altura terá
		float alturaTeclaNormalParaUso = ehTeclaBranca ? alturaBranca
				: alturaPreta;

		// Before Honeycomb the drawable bounds are reset to the shared sizes on every draw, so
		// later changes to those statics resize the image.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Atualizando a largura e altura especificada
			getDrawable().setBounds(0, 0, (int) larguraTeclaNormalParaUso,
					(int) alturaTeclaNormalParaUso);
		}

		super.onDraw(canvas);

		// The label baseline sits at 80% of a white key's height and 60% of a black key's, at half
		// the width: a height of 200 gives y 160, and 76 gives 45.6.
		if (exibindoNotas) {

			canvas.getClipBounds(clipBounds);

			if (ehTeclaBranca)
				canvas.drawText(
						notaExibirNotas,
						(larguraTeclaNormalParaUso / 2.0f),
						alturaTeclaNormalParaUso * 0.80f,
						paintTeclaBranca);
			else
				canvas.drawText(
						notaExibirNotas,
						(larguraTeclaNormalParaUso / 2.0f),
						alturaTeclaNormalParaUso * 0.60f,
						paintTeclaPreta);

		}

	}
    
    /**
     * A key counts as visible when any part overlaps the screen; for example x -30 with width 50
     * passes, since -30 + 50 > 0.
     */
    public boolean isVisivelNaTela() {
		int[] location = new int[2];
		getLocationOnScreen(location);

		// obtendo a altura da tecla
		int alturaTecla = (tipo.ehTeclaBranca() ? (int) alturaBranca
				: (int) alturaPreta);
		int larguraTecla = (tipo.ehTeclaBranca() ? (int) larguraBranca
				: (int) larguraPreta);

		// Verifica se a tecla está visível na tela
		boolean visibleX = (location[0] + larguraTecla > 0)
				&& (location[0] < Util.tamTela.x);

		boolean visibleY = (location[1] + alturaTecla > 0)
				&& (location[1] < Util.tamTela.y);

		return visibleX && visibleY;
	}
	
}
