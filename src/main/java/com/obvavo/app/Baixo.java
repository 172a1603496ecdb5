/*
 * Draws the bass buttons and maps them to sounds and labels; it is a Botao subclass whose size,
 * spacing, drawables, font and note-label settings are static fields shared by every instance.
 * setTipoResource picks the pressed or released drawable from the button's Tipo.
 * getCaminhoSomBaixo and getNotaAparecer turn a row and column of the bass grid into a sound file
 * name and an on-screen label, using parallel 16-entry note tables. onDraw draws the image and,
 * when exibindoNotas is on, writes the label upside down at the button's centre.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

public class Baixo extends Botao {

	public static final String TAG = "Baixo";

	public static float larguraOriginal;

	public static float alturaOriginal;

	public static float largura;

	public static float altura;

	public static boolean exibindoNotas = false;

	public static ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

	public static int inclinacao;

	public static int distanciaHorizontal;

	public static int distanciaVertical;

	public static int corTextoExibirNotasStroke;

	public static int corTextoExibirNotasFill;

	public static float tamFonteExibirNotas;

	public static Typeface fonte;

	public static float posXInicial;
	public static float posYInicial;

	/**
	 * When true, Botao.intercepta widens each bass hit box by distanciaHorizontal and
	 * distanciaVertical, so touches in the gaps between basses still count; ColisaoBotoesDetector
	 * passes it for keys too, but the widening applies only to bass types.
	 */
	public static boolean tornarEspacamentoTocavel = true;

	/**
	 * Each table has 16 entries indexed by column, so callers must pass a column from 0 to 15; the
	 * FILE_SYSTEM tables name sound files, the EXIBIR_NOTAS tables give labels, and the row picks
	 * the thirds or fifths table.
	 */
	public static String[] TERCAS_FILE_SYSTEM = {"Mib", "Sib", "Fa", "Do", "Sol", "Re", "La", "Mi", "Si", "Fa#", "Reb", "Lab", "Mib", "Sib", "Fa", "Do"};
	public static String[] QUINTAS_FILE_SYSTEM = {"Si", "Fa#", "Reb", "Lab", "Mib", "Sib", "Fa", "Do", "Sol", "Re", "La", "Mi", "Si", "Fa#", "Reb", "Lab"};
	public static String[] TERCAS_EXIBIR_NOTAS = {"Eb", "Bb", "F", "C", "G", "D", "A", "E", "B", "F#", "C#", "G#", "D#", "A#", "E#", "B#"};
	public static String[] QUINTAS_EXIBIR_NOTAS = {"Cb", "Gb", "Db", "Ab", "Eb", "Bb", "F", "C", "G", "D", "A", "E", "B", "F#", "C#", "G#"};

	public static Drawable normalSolto;
	public static Drawable doSolto;
	public static Drawable labMiSolto;

	public static Drawable normalPress;
	public static Drawable doPress;
	public static Drawable labMiPress;

	public static Rect clipBounds = new Rect();

	public static Paint paintFill = new Paint();

	public Baixo(Context context, String notaExibirNotas, int numero, Tipo tipo) {
		super(context, notaExibirNotas, numero, tipo);
	}

	@Override
	public void setTipoResource(boolean pressionar) {
		if (pressionar) {
			if (tipo.ehBaixoNormal()) {
				setImageDrawable(normalPress);
			} else if (tipo.ehBaixoDo()) {
				setImageDrawable(doPress);
			} else if (tipo.ehBaixoLab()) {
				setImageDrawable(labMiPress);
			} else if (tipo.ehBaixoMi()) {
				setImageDrawable(labMiPress);
			}
		} else {
			if (tipo.ehBaixoNormal()) {
				setImageDrawable(normalSolto);
			} else if (tipo.ehBaixoDo()) {
				setImageDrawable(doSolto);
			} else if (tipo.ehBaixoLab()) {
				setImageDrawable(labMiSolto);
			} else if (tipo.ehBaixoMi()) {
				setImageDrawable(labMiSolto);
			}
		}
	}

	/**
	 * Joins the column's note with a suffix chosen by row; e.g. linha 3, coluna 7 gives
	 * QUINTAS_FILE_SYSTEM[7] "Do" + "4.wav" = "Do4.wav", while linha 0, coluna 0 takes the thirds
	 * table and gives "Mib2.wav". A row outside 0 to 4 adds no suffix.
	 */
	public static String getCaminhoSomBaixo(int linha, int coluna) {
		String res = "";

		String quinta = QUINTAS_FILE_SYSTEM[coluna];

		String variacao = "";
		if (linha == 0) { // terças
			variacao = "2.wav";
		} else if (linha == 1) { // quintas
			variacao = "2.wav";
		} else if (linha == 2) { // maior
			variacao = "3.wav";
		} else if (linha == 3) { // menor
			variacao = "4.wav";
		} else if (linha == 4) { // sétima
			variacao = "7.wav";
		}

		if (linha == 0) {
			res += TERCAS_FILE_SYSTEM[coluna] + variacao;
		} else {
			res += quinta + variacao;
		}

		return res;
	}

	/**
	 * Rows 0 and 1 return the bare note name; rows 2 to 4 take the fifths name and append M, m or
	 * 7, e.g. linha 4, coluna 11 gives "E" + "7" = "E7".
	 */
	public static String getNotaAparecer(int linha, int coluna) {
		String res;
		String complemento = "";

		if (linha == 0) {
			res = TERCAS_EXIBIR_NOTAS[coluna];
		} else if (linha == 1) {
			res = QUINTAS_EXIBIR_NOTAS[coluna];
		} else {
			if (linha == 2) {
				complemento = "M";
			} else if (linha == 3) {
				complemento = "m";
			} else if (linha == 4) {
				complemento = "7";
			}

			res = QUINTAS_EXIBIR_NOTAS[coluna] + complemento;
		}

		return res;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before Honeycomb the drawable's bounds are set to the shared bass size before the base
		// class draws it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Drawable img = getDrawable();
			img.setBounds(0, 0, (int) largura, (int) altura);
		}

		super.onDraw(canvas);

		if (exibindoNotas) {
			// Only the label is turned 180 degrees about the centre because restore undoes the
			// rotation; without the save/restore pair, later drawing on this canvas would stay
			// rotated.
			canvas.save();

			float centroX = largura / 2;
			float centroY = altura / 2;
			canvas.rotate(180, centroX, centroY);

			canvas.getClipBounds(clipBounds);

			// The baseline is shifted by a quarter of the font size from the centre; horizontal
			// placement depends on paintFill's text alignment.
			canvas.drawText(notaExibirNotas, centroX, centroY + tamFonteExibirNotas / 4, paintFill);
			canvas.restore();
		}
	}
}
