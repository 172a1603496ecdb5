/*
 * Shows the launch screen while the sound bank loads through its multi-thread loader, then opens
 * ObvaVoActivity. onCreate prepares the shared utilities and converts old recordings when the
 * preference flag is unset. It then starts the animations and starts the load, noting the time
 * just before. The loader calls back here with progress fractions, which drive the pin progress
 * button, and again when all its threads end. That final call releases the sounds if loading was
 * stopped, opens the main screen once two seconds have passed, and otherwise reschedules itself.
 */
package com.obvavo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.obvavo.R;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.PinProgressButton;

public class SplashScreenActivity extends Activity
		implements SoundBank.CarregadorSonsMultiThread.CarregadorSonsMultiThreadListener {

	private static final String TAG = "SplashScreenActivity";
	private TextView tvCentro;
	private long tempoInicial;
	private static final long TEMPO_MINIMO = 2000;
	private PinProgressButton pbCarregandoSons;
	private TextView tvCarregandoSons;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		// Created on the UI thread in onCreate, so the delayed recheck below also runs on that
		// thread.
		handler = new Handler();
		Util.inicializar(getApplicationContext());
		if (!Util.configuracoesPreferences.getBoolean("gravacoesAntigasJaConvertidas", false)) {
			Util.converterAntigasGravacoesParaMidi();
		}
		tvCentro = (TextView) findViewById(R.id.tvNomeCentro);
		pbCarregandoSons = (PinProgressButton) findViewById(R.id.pbCarregandoSons);
		tvCarregandoSons = (TextView) findViewById(R.id.tvCarregandoSons);
		
		tvCentro.setTypeface(Typeface.createFromAsset(getAssets(), "upcil.ttf"));
		Animation animCentro = AnimationUtils.loadAnimation(this, R.anim.animation_nome_obvavo_splashscreen);

		Animation animFadeCarregando = AnimationUtils.loadAnimation(this, R.anim.animation_alpha);
		tvCentro.startAnimation(animCentro);
		tvCarregandoSons.startAnimation(animFadeCarregando);
		pbCarregandoSons.startAnimation(animFadeCarregando);

		SoundBank.inicializar(this, getApplicationContext());
		// Taken just before loading starts, so the two-second minimum counts from the start of the
		// load.
		tempoInicial = SystemClock.uptimeMillis();
		SoundBank.carregarTodosSonsMultiThread();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back flags the bank as stopped, so onTerminouTodasAsThread releases the sounds instead of
		// opening the main screen, whether loading ends later or has ended already.
		SoundBank.pararCarregamentoAsync();
		finish();
	}

	@Override
	public void onTerminouTodasAsThread() {
		if (!SoundBank.executando) {
			SoundBank.release();
		} else {
			final long tempoDecorrido = SystemClock.uptimeMillis() - tempoInicial;
			if (tempoDecorrido >= TEMPO_MINIMO) {
				startActivity(new Intent(this, ObvaVoActivity.class));
				finish();
			} else {
				// Waits out the rest of the minimum time: a load finishing after 500 ms delays the
				// main screen by another 1500 ms. Then it checks again, as Back may have come meanwhile.
				long tempoRestante = TEMPO_MINIMO - tempoDecorrido;
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						onTerminouTodasAsThread();
					}
				}, tempoRestante);
			}
		}
		
	}

	@Override
	public void onTerminouCarregarSampler(float porcentagemConcluida) {
		// Takes the fraction of work done: with a max of 100, 0.375 sets the bar to 37, because
		// the cast truncates.
		pbCarregandoSons.setProgress((int) (pbCarregandoSons.getMax() * porcentagemConcluida));
	}
}
