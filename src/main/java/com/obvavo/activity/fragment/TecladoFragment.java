/*
 * Draws a 41-key piano keyboard as Tecla views inside a RelativeLayout, lets the user scroll it
 * sideways with a SeekBar, and rescales key widths with a pinch gesture. onCreate fills Tecla's
 * shared drawables and paints, then onCreateView inflates the layout and calls montarLayout, which
 * builds four octave segments through inserirOitava and wires the SeekBar and the two buttons. Key
 * geometry lives in Tecla's static fields (posicaoXInicial, larguraBranca, larguraPreta,
 * alturaPreta), which every method here reads. Whenever a width changes, reconfigurarLayoutTeclas
 * and ajustarOitava reposition the existing views, while scrolling moves every key by one shared
 * delta. The leftmost white key's x is the scroll reference, and SeekBar progress equals that x
 * negated.
 */
package com.obvavo.activity.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.obvavo.R;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.Baixo;
import com.obvavo.app.Tecla;
import com.obvavo.app.Tipo;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.MultiDirectionSlidingDrawer;

import java.util.ArrayList;
import java.util.HashMap;

public class TecladoFragment extends Fragment {

    public static final String TAG = "TecladoFragment";
    public static String teclasVisiveis = null;
    /**
     * White keys in left-to-right order. Index 0 is the leftmost key, and its x position is read
     * as the keyboard's current scroll offset.
     */
    public ArrayList<Tecla> teclasBrancas;
    /**
     * Black keys in left-to-right order. ajustarOitava walks this list with fixed starting
     * indices, so the order built by inserirOitava must not change.
     */
    public ArrayList<Tecla> teclasPretas;
    /**
     * Maps each key's numero to its view. After montarLayout it holds numbers 1 to 41.
     */
    public HashMap<Integer, Tecla> mapTeclas;
    public SeekBar sbRolarTeclado;
    public MultiDirectionSlidingDrawer sdRolarTeclado;
    public ImageButton ibAjustarTeclado;
    public ImageButton ibAjustarBaixos;
    public ScaleGestureDetector scaleDetector;
    /**
     * Kept as a field so restaurarConfiguracoes can reset the zoom base after widths are restored.
     */
    public ScaleListener scaleListener;

    /**
     * Sets up Tecla's shared resources before onCreateView runs, because every key that
     * montarLayout builds takes Tecla.teclaBrancaSolta or Tecla.teclaPretaSolta as its image.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Iniciar os drawables
        Tecla.teclaBrancaPress = getResources().getDrawable(R.drawable.tecla_branca_press);
        Tecla.teclaBrancaSolta = getResources().getDrawable(R.drawable.tecla_branca_solta);
        Tecla.teclaPretaPress = getResources().getDrawable(R.drawable.tecla_preta_press_text_a);
        Tecla.teclaPretaSolta = getResources().getDrawable(R.drawable.tecla_preta_solta_text_a);
        Tecla.tamFonteTeclaBranca = getResources().getDimension(R.dimen.tam_fonte_exibir_notas_tecla_branca);
        Tecla.tamFonteTeclaPreta = getResources().getDimension(R.dimen.tam_fonte_exibir_notas_tecla_preta);
        Tecla.corTextoTeclaBranca = getResources().getColor(R.color.cor_texto_exibir_notas_tecla_branca);
        Tecla.corTextoTeclaPreta = getResources().getColor(R.color.cor_texto_exibir_notas_tecla_preta);
        Tecla.paintTeclaBranca.setAntiAlias(true);
        Tecla.paintTeclaPreta.setAntiAlias(true);
        Tecla.paintTeclaBranca.setColor(Tecla.corTextoTeclaBranca);
        Tecla.paintTeclaPreta.setColor(Tecla.corTextoTeclaPreta);
        Tecla.paintTeclaBranca.setFakeBoldText(true);
        Tecla.paintTeclaPreta.setFakeBoldText(false);
        Tecla.paintTeclaBranca.setTextSize(Tecla.tamFonteTeclaBranca);
        Tecla.paintTeclaPreta.setTextSize(Tecla.tamFonteTeclaPreta);
        Tecla.paintTeclaBranca.setTextAlign(Paint.Align.CENTER);
        Tecla.paintTeclaPreta.setTextAlign(Paint.Align.CENTER);
        Tecla.paintTeclaBranca.setStyle(Paint.Style.FILL);
        Tecla.paintTeclaPreta.setStyle(Paint.Style.FILL);
        Tecla.paintTeclaBranca.setTypeface(Baixo.fonte);
        Tecla.paintTeclaPreta.setTypeface(Baixo.fonte);

        this.teclasBrancas = new ArrayList<Tecla>();
        this.teclasPretas = new ArrayList<Tecla>();
        this.mapTeclas = new HashMap<Integer, Tecla>();

        // The ScaleListener constructor copies the current Tecla widths as its zoom base, so those
        // widths must already hold their intended values here.
        scaleListener = new ScaleListener();
        // Create our ScaleGestureDetector
        scaleDetector = new ScaleGestureDetector(getActivity(), scaleListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout tecladoLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_teclado, container, false);
        sbRolarTeclado = (SeekBar) tecladoLayout.findViewById(R.id.sbRolarTeclado);
        sdRolarTeclado = (MultiDirectionSlidingDrawer) tecladoLayout.findViewById(R.id.sdRolarTeclado);
        ibAjustarTeclado = (ImageButton) tecladoLayout.findViewById(R.id.tbAjustarTeclas);
        ibAjustarBaixos = (ImageButton) tecladoLayout.findViewById(R.id.tbAjustarBaixos);

        // montarLayout calls sdRolarTeclado.bringToFront, so the drawer must be looked up before
        // this call.
        montarLayout(tecladoLayout);

        //Ajustar SeekBar e o Thumb
        sbRolarTeclado.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Runs after layout, when the SeekBar's real width and height are known. The thumb is
            // sized from those values.
            @Override
            public void onGlobalLayout() {
                //Pegar a largura total do teclado a partir das Teclas Brancas
                float larguraDoTeclado = teclasBrancas.size() * Tecla.larguraBranca;
                // The thumb's share of the track equals the visible share of the keyboard.
                // Example: 24 white keys of 100 px give 2400 px, a screen of 800 px shows 1/3 of
                // it, and a 600 px SeekBar gets a 200 px thumb.
                float porcVisivelTeclado = Util.tamTela.x / larguraDoTeclado;
                float novaLarguraThumb = porcVisivelTeclado * sbRolarTeclado.getWidth();
                ShapeDrawable sDraw = new ShapeDrawable(new RectShape());
                sDraw.setIntrinsicHeight(sbRolarTeclado.getHeight());
                sDraw.setIntrinsicWidth((int) novaLarguraThumb);
                sDraw.setBounds(0, 0, sDraw.getIntrinsicWidth(), sDraw.getIntrinsicHeight());
                sDraw.getPaint().setColor(Color.argb(170, 255, 255, 255));
                // Padding of half the thumb width on each side keeps the whole thumb inside the
                // track at progress 0 and at max.
                sbRolarTeclado.setPadding((int) (novaLarguraThumb / 2f), 0, (int) (novaLarguraThumb / 2f), 0);
                sbRolarTeclado.setThumb(sDraw);
                // The scroll range is the part of the keyboard off screen. Example: 2400 - 800 =
                // 1600; a keyboard that fits on screen has nothing to scroll.
                if (larguraDoTeclado > Util.tamTela.x)
                    sbRolarTeclado.setMax((int) (larguraDoTeclado - Util.tamTela.x));
                else
                    sbRolarTeclado.setMax(0);
                // Progress is the negated x of the first white key. Example: a posicaoXInicial of
                // -400 gives progress 400.
                sbRolarTeclado.setProgress((int) -Tecla.posicaoXInicial);

                // Removing the listener limits the resize to the first layout pass. Otherwise
                // every later layout would rebuild the thumb.
                sbRolarTeclado.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        sbRolarTeclado.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress seen, kept so each change moves the keys by a difference rather than
            // to an absolute position.
            int progressoAnterior = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar == sbRolarTeclado) {
                    // Saves the scroll offset and both key widths once the drag ends, not on every
                    // progress step.
                    Tecla.posicaoXInicial = teclasBrancas.get(0).getPosX();
                    Util.salvarConfigPref("posXInicialTecla", Tecla.posicaoXInicial);
                    Util.salvarConfigPref("larguraTeclaBranca", Tecla.larguraBranca);
                    Util.salvarConfigPref("larguraTeclaPreta", Tecla.larguraPreta);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == sbRolarTeclado) {
                    if (fromUser) {
                        // Example: going from progress 100 to 160 gives a delta of 60, so every
                        // key moves 60 px to the left.
                        int delta = progress - progressoAnterior;
                        progressoAnterior = progress;
                        for (Tecla t : teclasBrancas) {
                            t.setPosX(t.getPosX() - delta, false);
                        }
                        for (Tecla t : teclasPretas) {
                            t.setPosX(t.getPosX() - delta, false);
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            getView().invalidate();
                            getView().requestLayout();
                        }
                    } else {
                        // Changes made in code, such as setProgress in rolarTecladoPara, only
                        // resync the baseline. The keys were already placed, so moving them here
                        // would shift them twice.
                        progressoAnterior = progress;
                    }
                }
            }
        });

        //Ajustar Teclas
        ibAjustarTeclado.setOnClickListener(new View.OnClickListener() {

            // The cast throws ClassCastException if the hosting activity is not an ObvaVoActivity.
            @Override
            public void onClick(View v) {
                ((ObvaVoActivity) getActivity()).onAjustarTeclado();

            }
        });

        //Ajustar Baixos
        ibAjustarBaixos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ObvaVoActivity) getActivity()).onAjustarBaixos();

            }
        });

        return tecladoLayout;
    }


    /**
     * Builds 24 white and 17 black keys numbered 1 to 41. The first segment starts at normalized
     * step 6, the next two are full 12-step octaves, and the last covers steps 1 to 10. Each call
     * returns the x after its last white key, so the next segment continues from there.
     */
    public void montarLayout(RelativeLayout rootView) {
        float posicaoXInicial = Tecla.posicaoXInicial;
        //Primeira Oitava
        posicaoXInicial = inserirOitava(rootView, 1, 7, 6, posicaoXInicial);
        //Segunda Oitava
        posicaoXInicial = inserirOitava(rootView, 8, 19, 1, posicaoXInicial);
        //Terceira Oitava
        posicaoXInicial = inserirOitava(rootView, 20, 31, 1, posicaoXInicial);
        //Quarta Oitava
        inserirOitava(rootView, 32, 41, 1, posicaoXInicial);


        //Trazer as Teclas Pretas para frente, ficando por cima das teclas brancas
        for (Tecla t : teclasPretas) {
            // Each black key is added before the following white key, so that white view would
            // otherwise be drawn over its left part.
            t.bringToFront();
        }

        //Trazer a sombra e o drawer de rolagem para frente das teclas
        rootView.findViewById(R.id.rlSombraBaseDoTeclado).bringToFront();
        sdRolarTeclado.bringToFront();
    }

    /**
     * Creates the keys from numTeclaInicial to numTeclaFinal and appends them to the lists, the
     * map and rootView. It returns the next free x position. Black keys read the last white key,
     * so at least one white key must exist before a black step occurs.
     */
    public float inserirOitava(RelativeLayout rootView, int numTeclaInicial, int numTeclaFinal, int numTeclaInicialNormalizada, float posicaoXInicial) {
        Tecla tecla = null;
        //Normalizando a oitava
        int finalNormalizada = numTeclaInicialNormalizada + (numTeclaFinal - numTeclaInicial);
        for (int i = numTeclaInicialNormalizada; i <= finalNormalizada; i++) {
            //Testando se cada tecla da oitava eh preta ou branca
            //Comecando pela normalizada
            if (i == 1 || i == 3 || i == 5 || i == 6 || i == 8 || i == 10 || i == 12) {
                //Tecla Branca
                tecla = new Tecla(rootView.getContext(), Tecla.TECLAS_EXIBIR_NOTAS[i - 1], numTeclaInicial, Tipo.TECLA_BRANCA);
                tecla.soundBankKey = String.valueOf(tecla.numero);
                numTeclaInicial++;
                tecla.setScaleType(ImageView.ScaleType.FIT_XY);
                tecla.setImageDrawable(Tecla.teclaBrancaSolta);
                tecla.setLayoutParams(new RelativeLayout.LayoutParams((int) Tecla.larguraBranca, RelativeLayout.LayoutParams.FILL_PARENT));
                tecla.setPosX(posicaoXInicial, false);
                tecla.setPosY(0f, false);
                // Only white keys advance x. Black keys are placed relative to the white key
                // before them.
                posicaoXInicial += Tecla.larguraBranca;
                rootView.addView(tecla);
                teclasBrancas.add(tecla);
                mapTeclas.put(tecla.numero, tecla);
            } else {
                //Tecla Preta
                Tecla ultTeclaBranca = teclasBrancas.get(teclasBrancas.size() - 1);
                // When this check fails, no view is created and numTeclaInicial is not advanced,
                // so the next key takes that number.
                if (ultTeclaBranca.numero != 6) {
                    tecla = new Tecla(rootView.getContext(), Tecla.TECLAS_EXIBIR_NOTAS[i - 1], numTeclaInicial, Tipo.TECLA_PRETA);
                    tecla.soundBankKey = String.valueOf(tecla.numero);
                    numTeclaInicial++;
                    tecla.setScaleType(ImageView.ScaleType.FIT_XY);
                    tecla.setImageDrawable(Tecla.teclaPretaSolta);
                    tecla.setLayoutParams(new RelativeLayout.LayoutParams((int) Tecla.larguraPreta, (int) Tecla.alturaPreta));
                    float res = 0f;
                    if (i == 2) {
                        // Each black key starts a fixed fraction of its own width before the right
                        // edge of the previous white key. Example: a white key at 0 with width 100
                        // and a black key of width 60 at step 2 give 100 - 42 = 58.
                        res = ultTeclaBranca.getPosX() + Tecla.larguraBranca - 0.7f * Tecla.larguraPreta;
                    } else if (i == 4) {
                        res = ultTeclaBranca.getPosX() + Tecla.larguraBranca - 0.3f * Tecla.larguraPreta;
                    } else if (i == 7) {
                        res = ultTeclaBranca.getPosX() + Tecla.larguraBranca - 0.8f * Tecla.larguraPreta;
                    } else if (i == 9) {
                        res = ultTeclaBranca.getPosX() + Tecla.larguraBranca - 0.5f * Tecla.larguraPreta;
                    } else if (i == 11) {
                        res = ultTeclaBranca.getPosX() + Tecla.larguraBranca - 0.2f * Tecla.larguraPreta;
                    }
                    tecla.setPosX(res, false);
                    tecla.setPosY(0f, false);
                    teclasPretas.add(tecla);
                    mapTeclas.put(tecla.numero, tecla);
                    rootView.addView(tecla);
                }

            }

        }
        // The returned value is the x just after this segment's last white key.
        return posicaoXInicial;

    }

    /**
     * Moves every key by the gap between the target and the first white key's x. Example: a target
     * of -300 with the first white key at -100 gives a delta of -200, and progress becomes 300.
     */
    public void rolarTecladoPara(float posicaoXInicial) {
        float delta = posicaoXInicial - teclasBrancas.get(0).getPosX();
        for (Tecla t : teclasBrancas) {
            t.setPosX(t.getPosX() + delta, false);
        }
        for (Tecla t : teclasPretas) {
            t.setPosX(t.getPosX() + delta, false);
        }
        sbRolarTeclado.setProgress((int) -posicaoXInicial);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getView().invalidate();
            getView().requestLayout();
        }
    }


    /**
     * Repositions the existing keys after a width change without creating views. The start indices
     * given to each segment (4 and 3, 11 and 8, 18 and 13) are the counts of white and black keys
     * built by the segments before it.
     */
    public void reconfigurarLayoutTeclas(float posicaoXInicial) {
        //Primeira Oitava
        posicaoXInicial = ajustarOitava(1, 7, 6, posicaoXInicial, 0, 0);
        //Segunda Oitava
        posicaoXInicial = ajustarOitava(8, 19, 1, posicaoXInicial, 4, 3);
        //Terceira Oitava
        posicaoXInicial = ajustarOitava(20, 31, 1, posicaoXInicial, 11, 8);
        //Quarta Oitava
        ajustarOitava(32, 41, 1, posicaoXInicial, 18, 13);

        // The existing LayoutParams objects are changed in place. The invalidate and requestLayout
        // calls below are what make the new sizes take effect.
        for (Tecla t : teclasBrancas) {
            RelativeLayout.LayoutParams antigoParams = (RelativeLayout.LayoutParams) t.getLayoutParams();
            antigoParams.width = (int) Tecla.larguraBranca;
            antigoParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
        }
        for (Tecla t : teclasPretas) {
            RelativeLayout.LayoutParams antigoParams = (RelativeLayout.LayoutParams) t.getLayoutParams();
            antigoParams.width = (int) Tecla.larguraPreta;
            antigoParams.height = (int) Tecla.alturaPreta;
        }
        getView().invalidate();
        getView().requestLayout();
    }

    /**
     * Same stepping as inserirOitava, but it takes keys from the lists at the two given indices
     * and only sets their x. It returns the x after the last white key.
     */
    public float ajustarOitava(int numTeclaInicial, int numTeclaFinal, int numTeclaInicialNormalizada, float posicaoXInicial, int ponteiroUltimaTeclaBranca, int ponteiroUltimaTeclaPreta) {
        Tecla tecla = null;
        //Normalizando a oitava
        int finalNormalizada = numTeclaInicialNormalizada + (numTeclaFinal - numTeclaInicial);
        for (int i = numTeclaInicialNormalizada; i <= finalNormalizada; i++) {
            //Testando se cada tecla da oitava eh preta ou branca
            //Comecando pela normalizada
            if (i == 1 || i == 3 || i == 5 || i == 6 || i == 8 || i == 10 || i == 12) {
                //Tecla Branca
                tecla = teclasBrancas.get(ponteiroUltimaTeclaBranca);
                ponteiroUltimaTeclaBranca++;
                numTeclaInicial++;
                tecla.setPosX(posicaoXInicial, false);
                posicaoXInicial += Tecla.larguraBranca;
            } else {
                //Tecla Preta
                Tecla ultTeclaBranca = teclasBrancas.get(ponteiroUltimaTeclaBranca - 1);
                if (ultTeclaBranca.numero != 6) {
                    tecla = teclasPretas.get(ponteiroUltimaTeclaPreta);
                    ponteiroUltimaTeclaPreta++;
                    numTeclaInicial++;

                    float res = 0f;
                    if (i == 2) {
                        res = ultTeclaBranca.getPosX() + Tecla.larguraBranca - 0.7f * Tecla.larguraPreta;
                    } else if (i == 4) {
                        res = ultTeclaBranca.getPosX() + Tecla.larguraBranca - 0.3f * Tecla.larguraPreta;
                    } else if (i == 7) {
                        res = ultTeclaBranca.getPosX() + Tecla.larguraBranca - 0.8f * Tecla.larguraPreta;
                    } else if (i == 9) {
                        res = ultTeclaBranca.getPosX() + Tecla.larguraBranca - 0.5f * Tecla.larguraPreta;
                    } else if (i == 11) {
                        res = ultTeclaBranca.getPosX() + Tecla.larguraBranca - 0.2f * Tecla.larguraPreta;
                    }
                    tecla.setPosX(res, false);
                }

            }

        }
        return posicaoXInicial;

    }

    /**
     * Tests whether the given pointer lies inside this fragment's on-screen rectangle. pointerId
     * must belong to the event, since findPointerIndex returns -1 otherwise.
     */
    public boolean intercepta(MotionEvent evento, int pointerId) {
        int[] loc = new int[2];
        getView().getLocationOnScreen(loc);
        int subtracaoAlturaDrawer = 0;
        // With the drawer open, its content height is excluded from the top. Example: a view at y
        // 500 with height 300 and a 50 px drawer accepts y from 550 to 800.
        if (sdRolarTeclado.isOpened()) {
            loc[1] = loc[1] + sdRolarTeclado.getContent().getHeight();
            subtracaoAlturaDrawer = sdRolarTeclado.getContent().getHeight();
        }
        return (evento.getX(evento.findPointerIndex(pointerId)) >= loc[0])
                && (evento.getY(evento.findPointerIndex(pointerId)) >= loc[1])
                && (evento.getX(evento.findPointerIndex(pointerId)) <= loc[0] + getView().getWidth())
                && (evento.getY(evento.findPointerIndex(pointerId)) <= loc[1] + getView().getHeight() - subtracaoAlturaDrawer);
    }

    /**
     * Redraws every key without changing its layout, for example after the shared paints or the
     * note-label setting change.
     */
    public void invalidarTeclas() {
        for (Tecla t : teclasBrancas)
            t.invalidate();
        for (Tecla t : teclasPretas)
            t.invalidate();
    }


    /**
     * Stores both values in the shared Tecla statics. Only the height is pushed into each black
     * key's existing params here, and widths are applied when reconfigurarLayoutTeclas runs.
     */
    public void setLarguraAlturaTeclasPretas(float novaLargura, float novaAltura) {
        Tecla.larguraPreta = novaLargura;
        Tecla.alturaPreta = novaAltura;
        for (Tecla t : teclasPretas) {
            t.getLayoutParams().height = (int) Tecla.alturaPreta;
        }
        getView().invalidate();
        getView().requestLayout();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this method must be called from a
     * thread that has one, normally the UI thread.
     */
    public void restaurarConfiguracoes() {
        Util.restaurarConfiguracoesTeclado(new Util.ConfiguracoesRestauradasListener() {

            @Override
            public void onConfiguracoesRestauradas() {
                // Resetting copies the restored widths as the new zoom base, so a later pinch
                // scales from them.
                scaleListener.reset();
                // The scroll range is the keyboard width minus the screen width, computed from the
                // restored white key width.
                sbRolarTeclado.setMax((int) (teclasBrancas.size() * Tecla.larguraBranca - Util.tamTela.x));
                sbRolarTeclado.setProgress(0);
                // Lays out the keys again from the restored posicaoXInicial and widths, then syncs
                // the activity's note switch and wheel with the restored values.
                reconfigurarLayoutTeclas(Tecla.posicaoXInicial);
                ((ObvaVoActivity) getActivity()).swExibirNotasTeclado.setChecked(Tecla.exibindoNotas);
                Util.atualizarWheel(
                        ((ObvaVoActivity) getActivity()).painelAjustesTeclado.wlAlturaPreta,
                        ((ObvaVoActivity) getActivity()).painelAjustesTeclado.pbAlturaPreta,
                        Tecla.alturaBranca, Tecla.alturaPreta
                );

                //Redesenhar a SeekBar
                float porcVisivelTeclado = Util.tamTela.x / (teclasBrancas.size() * Tecla.larguraBranca);
                float novaLarguraThumb = porcVisivelTeclado * sbRolarTeclado.getWidth();
                ShapeDrawable sDraw = new ShapeDrawable(new RectShape());
                sDraw.setIntrinsicHeight(sbRolarTeclado.getHeight());
                sDraw.setIntrinsicWidth((int) novaLarguraThumb);
                sDraw.setBounds(0, 0, sDraw.getIntrinsicWidth(), sDraw.getIntrinsicHeight());
                sDraw.getPaint().setColor(Color.argb(170, 255, 255, 255));
                sbRolarTeclado.setPadding((int) (novaLarguraThumb / 2f), 0, (int) (novaLarguraThumb / 2f), 0);
                sbRolarTeclado.setThumb(sDraw);
            }
        }, new Handler());
    }

    /**
     * Calls setTipoResource(false) on every white and black key.
     */
    public void setDrawableSoltarTodasTeclas() {
        for (Tecla t : teclasBrancas) {
            t.setTipoResource(false);
        }
        for (Tecla t : teclasPretas) {
            t.setTipoResource(false);
        }
    }


    /**
     * Returns null for a number that is not in the map, since HashMap.get does.
     */
    public Tecla getTeclaByNumero(int numero) {
        return mapTeclas.get(numero);
    }

    /**
     * The two button handlers in onCreateView call methods with these names directly on
     * ObvaVoActivity.
     */
    public interface AjustarTecladoBaixosListener {
        public void onAjustarTeclado();

        public void onAjustarBaixos();

    }

    /**
     * Pinch zoom. scaleFactor is cumulative relative to the widths captured at construction or
     * reset, not relative to the previous frame.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float escalaAnterior = 1.0f;
        private float scaleFactor = 1;
        private float largBrancaOrig;
        private float largPretaOrig;

        public ScaleListener() {
            scaleFactor = 1;
            escalaAnterior = 1.0f;
            largBrancaOrig = Tecla.larguraBranca;
            largPretaOrig = Tecla.larguraPreta;
        }

        public void reset() {
            scaleFactor = 1;
            escalaAnterior = 1.0f;
            largBrancaOrig = Tecla.larguraBranca;
            largPretaOrig = Tecla.larguraPreta;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Each pinch first scrolls the keyboard back to x 0, so scaling always grows the
            // keyboard from its left edge.
            Tecla.posicaoXInicial = 0;
            //Rolar o teclado para o inicio
            rolarTecladoPara(Tecla.posicaoXInicial);
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactorAntigo = scaleFactor;
            // Example: a running factor of 1.2 and a frame factor of 1.1 give 1.32. The result is
            // then clamped to the range 0.1 to 4.
            scaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 4.0f));

            float novaLarguraBranca = largBrancaOrig * scaleFactor;
            float novaLarguraPreta = largPretaOrig * scaleFactor;
            // Example: 24 white keys of 60 px at factor 0.8 give 1152 px, which is less than a
            // 1280 px screen, so the step is rejected. At factor 1.0 they give 1440 px, which is
            // accepted.
            float novaLaguraTeclado = teclasBrancas.size() * novaLarguraBranca;

            //So aplica a escala se o teclado continuar cobrindo a tela
            if (novaLaguraTeclado >= Util.tamTela.x) {
                Tecla.larguraBranca = novaLarguraBranca;
                Tecla.larguraPreta = novaLarguraPreta;

                // Continuing the example, the range becomes 1440 - 1280 = 160. The thumb becomes
                // 1280/1440 of the track, about 889 px on a 1000 px SeekBar.
                sbRolarTeclado.setMax((int) (novaLaguraTeclado - Util.tamTela.x));
                // Repositioning starts from the first white key's current x, which onScaleBegin
                // set to 0.
                reconfigurarLayoutTeclas(teclasBrancas.get(0).getPosX());
                float porcVisivelTeclado = Util.tamTela.x / (teclasBrancas.size() * Tecla.larguraBranca);
                float novaLarguraThumb = porcVisivelTeclado * sbRolarTeclado.getWidth();
                ShapeDrawable sDraw = new ShapeDrawable(new RectShape());
                sDraw.setIntrinsicHeight(sbRolarTeclado.getHeight());
                sDraw.setIntrinsicWidth((int) novaLarguraThumb);
                sDraw.setBounds(0, 0, sDraw.getIntrinsicWidth(), sDraw.getIntrinsicHeight());
                sDraw.getPaint().setColor(Color.argb(170, 255, 255, 255));
                sbRolarTeclado.setPadding((int) (novaLarguraThumb / 2f), 0, (int) (novaLarguraThumb / 2f), 0);
                sbRolarTeclado.setThumb(sDraw);
            } else {
                // A rejected step restores the previous factor, so the clamp never sticks at a
                // size too small to fill the screen.
                scaleFactor = scaleFactorAntigo;
            }
            return true;
        }
    }


}
