/*
 * A slide-in RelativeLayout panel that edits the static Baixo layout values (inclinacao,
 * distanciaHorizontal, distanciaVertical) through three Wheel controls with matching progress
 * bars. iniciar must be called with the activity first: it finds the child views through the
 * activity and wires the listeners. onRevelarPainel animates the keyboard wrapper out and this
 * panel in, disables the other areas, syncs the wheels with the current Baixo values, and may show
 * a pinch showcase; onEscoderPainel reverses this. Scrolling a wheel writes the mapped value into
 * Baixo and relays out through baixosFragment, and finishing a scroll also saves a preference.
 */
package com.obvavo.app;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obvavo.R;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.activity.fragment.BaixosFragment;
import com.obvavo.activity.fragment.dialog.AboutDialog;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.ShowCaseUtils;
import com.obvavo.app.util.Util;

import it.sephiroth.android.wheel.view.Wheel;

public class PainelAjustesBaixos extends RelativeLayout implements CompoundButton.OnCheckedChangeListener
{
    public static final String TAG = "PainelAjustesBaixos";
    /**
     * Delay in milliseconds between opening the panel and checking whether to show the pinch
     * showcase.
     */
    public static final int TEMPO_APARECER_SHOWCASE_BAIXOS = 800;
    public Wheel wlAjusteInclinacao, wlDistHorizontal, wlDistVertical;
    public BaixosFragment baixosFragment;
    /**
     * Set true by onRevelarPainel and false by onEscoderPainel.
     */
    public boolean ajustando = false;
    /**
     * Copies of Baixo.posXInicial and posYInicial taken each time the panel opens.
     */
    public float posXInicialAntes;
    public float posYInicialAntes;
    public ImageView btnFinalizarAjustesBaixos;
    public ImageView btnRestaurarAjustesBaixosOriginais;
    public ImageView btnAbout;
    public ProgressBar pbAjusteInclinacao, pbDistHorizontal, pbDistVertical;
    public ObvaVoActivity activity;

    public PainelAjustesBaixos(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PainelAjustesBaixos(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Views are found through the activity rather than through this layout; the about button is
     * wired only when the layout provides it.
     */
    public void iniciar(ObvaVoActivity activity)
    {
        this.activity = activity;
        this.baixosFragment = this.activity.baixosFragment;

        btnFinalizarAjustesBaixos = (ImageView) this.activity.findViewById(R.id.btnFinalizarAjustesBaixos);
        btnRestaurarAjustesBaixosOriginais = (ImageView) this.activity.findViewById(R.id.btnResetarAjustesBaixos);
        btnAbout = (ImageView) this.activity.findViewById(R.id.ibAboutBaixos);

        wlAjusteInclinacao = (Wheel) this.activity.findViewById(R.id.wheelInclinacao);
        wlDistHorizontal = (Wheel) this.activity.findViewById(R.id.wheelDistHoriz);
        wlDistVertical = (Wheel) this.activity.findViewById(R.id.wheelDistVert);

        pbAjusteInclinacao = (ProgressBar) this.activity.findViewById(R.id.pbInclinacao);
        pbDistHorizontal = (ProgressBar) this.activity.findViewById(R.id.pbDistHoriz);
        pbDistVertical = (ProgressBar) this.activity.findViewById(R.id.pbDistVert);

        wlAjusteInclinacao.setOnScrollListener(wheelAjustesListener);
        wlDistHorizontal.setOnScrollListener(wheelAjustesListener);
        wlDistVertical.setOnScrollListener(wheelAjustesListener);

        btnFinalizarAjustesBaixos.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saves every setting before hiding, so the values set on the wheels are stored.
                Util.salvarTodasConfigsBaixos();
                onEscoderPainel();
            }
        });

        btnRestaurarAjustesBaixosOriginais.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                baixosFragment.restaurarConfiguracoes();
            }
        });

        if(btnAbout != null)
        {
            btnAbout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AboutDialog dialog = new AboutDialog();
                    dialog.show(PainelAjustesBaixos.this.activity.getSupportFragmentManager(), "Dialog about");
                }
            });
        }
    }

    public void onRevelarPainel()
    {
        this.ajustando = true;

        Animation chegarAjustar = AnimationUtils.loadAnimation(getContext(), R.anim.animation_chegar_ajustar);
        Animation sairAjustar = AnimationUtils.loadAnimation(getContext(), R.anim.animation_sair_ajustar);

        // The keyboard wrapper animates out while this panel animates in; the wrapper is only set
        // to GONE when its animation ends.
        this.activity.rlWrapTeclado.startAnimation(sairAjustar);
        this.startAnimation(chegarAjustar);

        sairAjustar.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                Util.setVisibility(activity.rlWrapTeclado, View.GONE);

                // Wheels are synced only after the exit animation ends, so they show the Baixo
                // values current at that moment.
                Util.atualizarWheel(wlAjusteInclinacao, pbAjusteInclinacao, getResources().getDimension(R.dimen.inclinacao_maxima_baixos), Baixo.inclinacao);
                Util.atualizarWheel(wlDistHorizontal, pbDistHorizontal, getResources().getDimension(R.dimen.distancia_maxima_horizontal_baixos), Baixo.distanciaHorizontal);
                Util.atualizarWheel(wlDistVertical, pbDistVertical, getResources().getDimension(R.dimen.distancia_maxima_vertical_baixos), Baixo.distanciaVertical);
                // SoundBank.volumeBaixos is handled as a fraction, scaled to 0..100 to match the
                // wheel maximum of 100.
                Util.atualizarWheel(activity.wlVolumeBaixos, activity.pbVolumeBaixos, 100f, (SoundBank.volumeBaixos * 100));
            }
        });
        Util.setVisibility(this, View.VISIBLE);
        Util.setEnable(this, true);
        // Disables the other areas so that touches reach only this panel while adjusting.
        Util.setEnable(this.activity.rlWrapBaixaria, false);
        Util.setEnable(this.activity.rlWrapTeclado, false);

        this.posXInicialAntes = Baixo.posXInicial;
        this.posYInicialAntes = Baixo.posYInicial;

        // The showcase check runs TEMPO_APARECER_SHOWCASE_BAIXOS ms later; it shows only when the
        // preference exibiuShowCasePinchBaixos is false or absent at that moment.
        final Handler handlerShowCaseBaixos = new Handler();

        Runnable runnableShowCase = new Runnable()
        {
            @Override
            public void run()
            {
                boolean exibiuShowCasePinchBaixos = Util.configuracoesPreferences.getBoolean("exibiuShowCasePinchBaixos", false);
                if(exibiuShowCasePinchBaixos == false)
                {
                    ShowCaseUtils.exibirShowCase(ShowCaseUtils.SHOWCASE_PINCH_BAIXOS);
                }
            }
        };

        handlerShowCaseBaixos.postDelayed(runnableShowCase, TEMPO_APARECER_SHOWCASE_BAIXOS);
    }

    public void onEscoderPainel()
    {
        this.ajustando = false;

        Animation chegarAjustar = AnimationUtils.loadAnimation(getContext(), R.anim.animation_chegar_ajustar);
        Animation sairAjustar = AnimationUtils.loadAnimation(getContext(), R.anim.animation_sair_ajustar);

        // Mirror of onRevelarPainel: the keyboard animates in while the panel animates out.
        this.activity.rlWrapTeclado.startAnimation(chegarAjustar);
        this.startAnimation(sairAjustar);

        sairAjustar.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The panel becomes GONE only after its exit animation, so it stays visible while
                // it slides away.
                Util.setVisibility(PainelAjustesBaixos.this, View.GONE);
            }
        });

        // The keyboard is made visible at once so its entry animation can be seen.
        Util.setVisibility(this.activity.rlWrapTeclado, View.VISIBLE);
        Util.setEnable(this, false);
        Util.setEnable(this.activity.rlWrapBaixaria, true);
        Util.setEnable(this.activity.rlWrapTeclado, true);

        Util.setEnable(activity.findViewById(R.id.llGlobalSdPlaybackGravacao), true);
        // Reopens the playback/record drawer only if sdPlaybackRecordEstavaAberto is set and the
        // drawer is currently closed.
        if(activity.sdPlaybackRecordEstavaAberto && !activity.sdBotoesPlaybackRecord.isOpened())
        {
            activity.sdBotoesPlaybackRecord.open();
            activity.sdBotoesPlaybackRecord.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.animation_sd_horizontal));
        }
    }
    /**
     * One listener serves all three wheels; the target is chosen by comparing the view reference
     * with each wheel field.
     */
    public Wheel.OnScrollListener wheelAjustesListener = new Wheel.OnScrollListener()
    {
        @Override
        public void onScrollStarted(Wheel view, float value, int rawValue)
        {
        }

        @Override
        public void onScrollFinished(Wheel view, float value, int rawValue)
        {
            if(view == wlAjusteInclinacao)
            {
                // Stores the Baixo value as left by the preceding onScroll calls, then
                // computarScroll applies the final wheel position.
                Util.salvarConfigPref("inclinacaoBaixos", Baixo.inclinacao);
            }
            else if(view == wlDistHorizontal)
            {
                Util.salvarConfigPref("disHorizontalBaixos", Baixo.distanciaHorizontal);
            }
            else if(view == wlDistVertical)
            {
                Util.salvarConfigPref("disVerticaBaixos", Baixo.distanciaVertical);
            }

            computarScroll(view, value, rawValue);
        }

        @Override
        public void onScroll(Wheel view, float value, int rawValue)
        {
            computarScroll(view, value, rawValue);
        }

        // Clamps the wheel value to -1..1 and maps it linearly to 0..1 of the dimension's maximum.
        // Example: value 0.5 gives porcentagem 0.75, and a maximum of 200 px gives 150.
        public void computarScroll(Wheel view, float value, int rawValue)
        {
            // The lower bound is clamped in place, while the upper bound is clamped into valor,
            // which is the value used from here on.
            if(value < -1.0F)
            {
                value = -1.0F;
            }

            float valor, porcentagem;
            int valorReal;

            if(value > 1.0F)
            {
                valor = 1.0F;
            }
            else
            {
                valor = value;
            }
            // Converte a posicao da roda (-1..1) em fracao (0..1) do valor maximo
            porcentagem = (1.0F + valor) / 2;

            if(view == wlAjusteInclinacao)
            {
                // getDimension returns pixels as a float; the cast truncates it, and valorReal is
                // truncated again after scaling.
                int inclinacaoMax = (int) getResources().getDimension(R.dimen.inclinacao_maxima_baixos);
                valorReal = (int) (inclinacaoMax * porcentagem);

                pbAjusteInclinacao.setProgress(valorReal);
                Baixo.inclinacao = valorReal;
            }
            else if(view == wlDistHorizontal)
            {
                int distanciaMax = (int) getResources().getDimension(R.dimen.distancia_maxima_horizontal_baixos);
                valorReal = (int) (distanciaMax * porcentagem);

                pbDistHorizontal.setProgress(valorReal);
                Baixo.distanciaHorizontal = valorReal;
            }
            else if(view == wlDistVertical)
            {
                int distanciaMax = (int) getResources().getDimension(R.dimen.distancia_maxima_vertical_baixos);
                valorReal = (int) (distanciaMax * porcentagem);

                // The vertical distance is checked together with the other current Baixo values.
                // If it is rejected, the wheel is reset to the current distance and the method
                // returns without changing Baixo or relaying out.
                if(baixosFragment.verificarConfiguracaoValida(Baixo.posXInicial, Baixo.posYInicial, Baixo.largura, Baixo.altura, Baixo.inclinacao, Baixo.distanciaHorizontal, valorReal) == false)
                {
                    Util.atualizarWheel(wlDistVertical, pbDistVertical, getResources().getDimension(R.dimen.distancia_maxima_vertical_baixos), Baixo.distanciaVertical);
                    return;
                }

                pbDistVertical.setProgress(valorReal);
                Baixo.distanciaVertical = valorReal;
            }
            // Runs after every accepted change, and also when the view matches none of the three
            // wheels.
            baixosFragment.atualizarLayoutBaixos();
        }
    };
    /**
     * Sets Baixo.exibindoNotas, asks baixosFragment to redraw, and saves the choice under
     * "exibirNotasBaixos".
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        Baixo.exibindoNotas = isChecked;
        this.baixosFragment.invalidarBaixos();
        Util.salvarConfigPref("exibirNotasBaixos", Baixo.exibindoNotas);
    }
}
