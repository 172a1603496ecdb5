package com.obvavo.app;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obvavo.R;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.activity.fragment.TecladoFragment;
import com.obvavo.activity.fragment.dialog.AboutDialog;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.ShowCaseUtils;
import com.obvavo.app.util.Util;

import it.sephiroth.android.wheel.view.Wheel;

public class PainelAjustesTeclado extends RelativeLayout implements
		CompoundButton.OnCheckedChangeListener {

	public static final String TAG = "PainelAjustesTeclado";

	public ObvaVoActivity activity;

	public ProgressBar pbAlturaPreta;
	public Wheel wlAlturaPreta;
	public ImageView btnAbout;
	public ImageView btnFinalizarAjustesTeclas;
	public ImageView btnRestaurarAjustesTecladoOriginais;

	public static final int TEMPO_APARECER_SHOWCASE_TECLADO = 800;

	public boolean ajustando = false;

	public static float alturaRlGlobalWheelTeclaPreta;

	public TecladoFragment tecladoFragment;

	/** Listener do wheel de ajuste da altura das teclas pretas */
	public Wheel.OnScrollListener wheelScrollAjusteAlturaTeclaPretaListener = new Wheel.OnScrollListener() {

		/** Quando terminar de scrollar o wheel de ajuste da altura */
		@Override
		public void onScrollFinished(Wheel wheel, float x, int steps) {
			// Only the finished scroll is persisted, so preferences are not written on every
			// intermediate step. The value saved is the one from the previous step, and the final
			// computarScroll below updates it afterwards.
			Util.salvarConfigPref("alturaTeclaPreta",
					Tecla.alturaPreta);

			computarScroll(wheel, x, steps);
		}

		/** Ao scrollar o wheel de ajuste da altura */
		@Override
		public void onScroll(Wheel wheel, float x, int steps) {
			computarScroll(wheel, x, steps);

		}

		@Override
		public void onScrollStarted(Wheel wheel, float value, int steps) {
		}

		/** Computa o scroll para ajustar a altura correspondente */
		public void computarScroll(Wheel wheel, float wheelX, int steps) {
			// The wheel can report values past its ends, so x is clamped to [-1, 1] before it is
			// turned into a fraction.
			if (wheelX < -1.f)
				wheelX = -1.f;

			final float x = (wheelX > 1f ? 1f : wheelX);
			// Clamped x in [-1, 1] is mapped linearly to a fraction in [0, 1]: -1 gives 0, 0 gives
			// 0.5, 1 gives 1.
			float porcentagemProgress = (x + 1f) / 2f;

			if (wheel == wlAlturaPreta) {
				// The black key height is a fraction of the white key height, so with a white key
				// of 200 and x = 0 the black key becomes 100. The progress bar gets the same value
				// truncated to int.
				float novaAltura = (porcentagemProgress * Tecla.alturaBranca);
				pbAlturaPreta.setProgress((int) (novaAltura));
				Tecla.alturaPreta = novaAltura;
			}

			// This runs on every scroll step, so the keyboard redraws the black keys live while
			// the wheel moves.
			tecladoFragment.setLarguraAlturaTeclasPretas(Tecla.larguraPreta,
					Tecla.alturaPreta);
		}
	};

	public PainelAjustesTeclado(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PainelAjustesTeclado(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must be called before the panel is used. It reads activity.tecladoFragment, which must
	 * already be set, and looks up the views through the activity.
	 */
	public void iniciar(final ObvaVoActivity activity) {
		this.activity = activity;
		this.tecladoFragment = activity.tecladoFragment;

		btnFinalizarAjustesTeclas = (ImageView) activity
				.findViewById(R.id.btnFinalizarAjustesTeclado);

		btnRestaurarAjustesTecladoOriginais = (ImageView) activity
				.findViewById(R.id.btnRestaurarAjustesTecladoOriginais);

		pbAlturaPreta = (ProgressBar) activity
				.findViewById(R.id.pbAlturaPreta);
		wlAlturaPreta = (Wheel) activity.findViewById(R.id.wheelAlturaPreta);

		btnAbout = (ImageView) activity.findViewById(R.id.ibAboutTeclado);

		wlAlturaPreta.setOnScrollListener(wheelScrollAjusteAlturaTeclaPretaListener);

		btnFinalizarAjustesTeclas.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Salva todas as configurações
				Util.salvarTodasConfigsTeclado();
				// esconde o panel
				onEscoderPainel();

			}
		});

		btnRestaurarAjustesTecladoOriginais
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tecladoFragment.restaurarConfiguracoes();
					}
				});

		// botão para o about
		if (btnAbout != null)
			btnAbout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// mostrando o dialog do about
					AboutDialog aboutDialog = new AboutDialog();
					aboutDialog.show(activity.getSupportFragmentManager(),
							"Dialog about");

				}
			});

		// -9999 marks that the wheel area height is not yet known. The panel is then made visible
		// once so a layout pass can measure it, and is hidden again in the listener.
		if (alturaRlGlobalWheelTeclaPreta == -9999.f) {
			// Preparando para a primeira vez que o painel for totalmente exibido

			// Observando a ViewTree após a view ser criada...
			getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {

							// This runs after the first layout pass, when getHeight returns a real
							// value instead of 0.
							alturaRlGlobalWheelTeclaPreta = activity
									.findViewById(R.id.rlGlobAlturaPreta)
									.getHeight();

							// Esconde o panel dos ajustes de teclado
							Util.setVisibility(PainelAjustesTeclado.this, GONE);

							// Desobservando
							getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);

							Util.salvarConfigPref(
									"alturaRlWheelTeclaPreta",
									alturaRlGlobalWheelTeclaPreta);
						}
					});

			// Fingindo estar visivel, para calcular sua altura
			Util.setVisibility(this, View.VISIBLE);

		}

	}

	/**
	 * Toggles the note labels on the keys, redraws them, and saves the choice.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Tecla.exibindoNotas = isChecked;
		tecladoFragment.invalidarTeclas();
		Util.salvarConfigPref("exibirNotasTeclado", Tecla.exibindoNotas);
	}

	public void onRevelarPainel() {

		// flag informando que o painel de ajuste revelou-se
		ajustando = true;

		// Se o panel dos baixo tiver altura visivel menor que a altura desse
		// panel, tambem mostra a parte onde estão os teclados
		if (activity.baixosFragment.getAlturaVisivelBaixaria() < alturaRlGlobalWheelTeclaPreta) {
			// adicionando a altura da parte dos baixos limitada pelo panel com
			// as da parte do teclado
			float novaAlturaPainel = activity.baixosFragment
					.getAlturaVisivelBaixaria()
					+ activity.tecladoFragment.sdRolarTeclado.getContent()
							.getHeight();

			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					(int) novaAlturaPainel);
			setLayoutParams(lp);

			bringToFront();
		} else {
			// Ajustando a altura do painel de ajustes
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			// Alinhando ao topo
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			// alinha a base com a do rlWrapBaixaria
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, activity.rlWrapBaixaria
					.getId());

			setLayoutParams(lp);
		}

		// Animation
		Animation aChegar = AnimationUtils.loadAnimation(getContext(),
				R.anim.animation_chegar_ajustar);
		Animation aSair = AnimationUtils.loadAnimation(getContext(),
				R.anim.animation_sair_ajustar);

		// Executando a animação...
		activity.rlWrapBaixaria.startAnimation(aSair);
		startAnimation(aChegar);

		// The wheels are refreshed only after the entry animation ends. Volume is stored as 0..1
		// and shown on a 0..100 scale, so 0.75 becomes 75.
		aChegar.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Atualizando o wheel de altura das teclas
				Util.atualizarWheel(wlAlturaPreta, pbAlturaPreta,
						Tecla.alturaBranca, Tecla.alturaPreta);

				Util.atualizarWheel(activity.wlVolumeTeclado,
						activity.pbVolumeTeclado, 100.f,
						SoundBank.volumeTeclado * 100.f);

			}
		});

		// Exibindo o painel para fazer os ajustes
		Util.setVisibility(this, View.VISIBLE);
		bringToFront();
		// Habilitando, para fazer os ajustes
		Util.setEnable(this, true);

		// Desabilitando a parte dos baixos e teclas
		Util.setEnable(activity.rlWrapBaixaria, false);
		Util.setEnable(activity.rlWrapTeclado, false);

		// The delay lets the panel finish appearing first. The preference flag makes the showcase
		// appear only while it has not been marked as shown.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!Util.configuracoesPreferences.getBoolean("exibiuShowCasePinchTeclado", false)) {
					// exibindo o showcase se ainda não foi exibido
					ShowCaseUtils.exibirShowCase(ShowCaseUtils.SHOWCASE_PINCH_TECLADO);
				}
			}
		}, TEMPO_APARECER_SHOWCASE_TECLADO);
	}

	public void onEscoderPainel() {
		ajustando = false;

		// Animation
		Animation aChegar = AnimationUtils.loadAnimation(getContext(),
				R.anim.animation_chegar_ajustar);
		Animation aSair = AnimationUtils.loadAnimation(getContext(),
				R.anim.animation_sair_ajustar);

		// Executando a animação...
		activity.rlWrapBaixaria.startAnimation(aChegar);
		startAnimation(aSair);

		// The panel is made GONE only when its exit animation ends, so the animation can still be
		// seen.
		aSair.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				Util.setVisibility(PainelAjustesTeclado.this, GONE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		// Desabilitando o painel
		Util.setEnable(this, false);

		// Habilitando a parte dos baixos e teclas
		Util.setEnable(activity.rlWrapBaixaria, true);
		Util.setEnable(activity.rlWrapTeclado, true);
		Util.setEnable(activity.findViewById(R.id.llGlobalSdPlaybackGravacao),
				true);

		// re-exibindo o sdPlaybackRecorde
		if (activity.sdPlaybackRecordEstavaAberto && !activity.sdBotoesPlaybackRecord.isOpened()) {
			activity.sdBotoesPlaybackRecord.open();
			activity.sdBotoesPlaybackRecord.startAnimation(AnimationUtils
					.loadAnimation(activity, R.anim.animation_sd_horizontal));

		}
	}

}
