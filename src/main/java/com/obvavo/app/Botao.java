/*
 * Base for the keyboard keys and bass buttons: it holds the label, sound key, pointer count and
 * playing state, and defines the hit test and the press and release actions that
 * ColisaoBotoesDetector drives. pressionar starts the sound through SoundBank, swaps in the
 * pressed drawable through the subclass's setTipoResource and records the event while MIDIRecorder
 * is in GRAVANDO; soltar undoes each of these steps. The position accessors use View.setX and getX
 * on Honeycomb and later, and RelativeLayout margins before that.
 */
package com.obvavo.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvavo.app.media.MIDIRecorder;
import com.obvavo.app.media.SoundBank;

public abstract class Botao extends ImageView {

	public static final String TAG = "Botao";

	public String notaExibirNotas;

	public String soundBankKey;

	public int numero;

	public float posX, posY;

	public Tipo tipo;

	/**
	 * Id returned by SoundBank.playSound for the sound now playing; -1 when none, and reset to -1
	 * by soltar.
	 */
	public int streamID = -1;

	/**
	 * Number of pointers currently holding this button, kept by ColisaoBotoesDetector so the sound
	 * stops only when the last one lifts.
	 */
	public int quantPonteirosPress = 0;

	public boolean tocando = false;

	public Botao(Context context, String nota, int numero, Tipo tipo) {
		super(context);
		this.notaExibirNotas = nota;
		this.numero = numero;
		this.tipo = tipo;
	}

	/**
	 * Tests the pointer against a box whose top-left is the view's on-screen location and whose
	 * size comes from the shared static sizes for its kind, not the view's measured size; e.g. a
	 * 60x60 bass with 10 px spacing accepts points up to 70 px right of and below that corner when
	 * spacing is touchable.
	 */
	public boolean intercepta(MotionEvent event, int pointerId, boolean acrescentarPraCompensarEspacamento) {
		float eventX = event.getX(event.findPointerIndex(pointerId));
		float eventY = event.getY(event.findPointerIndex(pointerId));

		int[] loc = new int[2];
		getLocationOnScreen(loc);

		// nos baixos, o espaçamento entre eles também conta como área tocável
		int distanciaVerticalTocavel = 0, distanciaHorizontalTocavel = 0;
		if (acrescentarPraCompensarEspacamento && tipo.ehBaixo()) {
			distanciaHorizontalTocavel = Baixo.distanciaHorizontal;
			distanciaVerticalTocavel = Baixo.distanciaVertical;
		}

		float altura, largura;

		if (tipo.ehBaixo()) {
			altura = Baixo.altura;
			largura = Baixo.largura;
		} else if (tipo.ehTeclaBranca()) {
			altura = Tecla.alturaBranca;
			largura = Tecla.larguraBranca;
		} else {
			altura = Tecla.alturaPreta;
			largura = Tecla.larguraPreta;
		}

		altura += distanciaVerticalTocavel;
		largura += distanciaHorizontalTocavel;

		boolean res = eventX >= loc[0] && eventY >= loc[1] && eventX <= loc[0] + largura && eventY <= loc[1] + altura;

		return res;
	}

	public void pressionar() {
		// Tipo.ehTecla(tipo) tells SoundBank whether this is a key or a bass, and soltar passes
		// the same flag when stopping.
		streamID = SoundBank.playSound(soundBankKey, Tipo.ehTecla(tipo));
		setTipoResource(true);
		tocando = true;

		if (MIDIRecorder.estado.equals(MIDIRecorder.Estado.GRAVANDO)) {
			MIDIRecorder.gravarEvento(this, true);
		}
	}

	public void soltar() {
		SoundBank.stopSound(streamID, Tipo.ehTecla(tipo));

		streamID = -1;
		setTipoResource(false);
		tocando = false;

		if (MIDIRecorder.estado.equals(MIDIRecorder.Estado.GRAVANDO)) {
			MIDIRecorder.gravarEvento(this, false);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setPosX(float x, boolean invalidar) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			super.setX(x);
		else {
			posX = x;

			RelativeLayout.LayoutParams antigoParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
			antigoParams.leftMargin = (int) posX;

			if (invalidar)
				this.setLayoutParams(antigoParams);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setPosY(float y, boolean invalidar) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			super.setY(y);
		else {
			posY = y;

			RelativeLayout.LayoutParams antigoParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
			antigoParams.topMargin = (int) posY;

			if (invalidar)
				this.setLayoutParams(antigoParams);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public float getPosX() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return getX();
		else
			return posX;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public float getPosY() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return getY();
		else
			return posY;
	}

	/**
	 * Subclasses show the pressed drawable when pressionar is true and the released one otherwise.
	 */
	public abstract void setTipoResource(boolean pressionar);
}
