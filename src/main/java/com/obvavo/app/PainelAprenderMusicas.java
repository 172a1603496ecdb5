package com.obvavo.app;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.obvavo.R;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;

/**
 * Panel that slides in over the bass area and disables the bass area and the playback buttons
 * while it is shown.
 */
public class PainelAprenderMusicas extends RelativeLayout {

	public static final String TAG = "PainelAprenderMusicas";

	public ObvaVoActivity activity;

	public boolean exibindo = false;
	
	public PainelAprenderMusicas(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PainelAprenderMusicas(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void iniciar(final ObvaVoActivity activity) {
		this.activity = activity;

		
	}

	/**
	 * The exit animation on rlWrapBaixaria runs alongside the entry animation on this panel. The
	 * playback buttons are hidden and disabled until onEscoderPainel.
	 */
	public void onRevelarPainel() {
		exibindo = true;
		
		// Animation
		final Animation aChegar = AnimationUtils.loadAnimation(getContext(),
				R.anim.animation_chegar_ajustar);
		Animation aSair = AnimationUtils.loadAnimation(getContext(),
				R.anim.animation_sair_ajustar);
									 
		// Executando a animação...
		activity.rlWrapBaixaria.startAnimation(aSair);
		startAnimation(aChegar);
		
		// Exibindo o painel para fazer os ajustes
		Util.setVisibility(this, View.VISIBLE);

		// Escondendo os sdbotoes
		Util.setVisibility(activity.sdBotoesPlaybackRecord, View.GONE);

		bringToFront();
		// Habilitando, para fazer os ajustes
		Util.setEnable(this, true);

		// Desabilitando a parte dos baixos
		Util.setEnable(activity.rlWrapBaixaria, false);

		// Desabilitando a parte do playback
		Util.setEnable(activity.sdBotoesPlaybackRecord, false);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public void onEscoderPainel() {
		exibindo = false;
		
		// Animation
		final Animation aChegar = AnimationUtils.loadAnimation(getContext(),
				R.anim.animation_chegar_ajustar);
		Animation aSair = AnimationUtils.loadAnimation(getContext(),
				R.anim.animation_sair_ajustar);
									 
		// Executando a animação...
		activity.rlWrapBaixaria.startAnimation(aChegar);
		startAnimation(aSair);
		
		// Escondendo o painel
		Util.setVisibility(this, GONE);

		// reexibindo os sdbotoes
		Util.setVisibility(activity.sdBotoesPlaybackRecord, View.VISIBLE);

		// Escondendo o cronômetro
		Util.setVisibility(Cronometro.rlCronometro, View.INVISIBLE);
		
		// Desabilitando o painel
		Util.setEnable(this, false);

		// Habilitando a parte dos baixos
		Util.setEnable(activity.rlWrapBaixaria, true);

		// habilitando a parte dos sdsbotoes
		Util.setEnable(activity.sdBotoesPlaybackRecord, true);
	}
	
}
