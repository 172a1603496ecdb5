/*
 * Runs an on-screen stopwatch whose display is a static text view inside a static, movable layout.
 * A background thread started by iniciar recomputes elapsed time from SystemClock.uptimeMillis
 * about once a second and posts the formatted text to the views through the supplied Handler.
 * Pause, resume and stop are signalled through volatile flags that this thread polls. On resume,
 * the paused interval is added to tempoInicial so that paused time is not counted. The static
 * views and context must be assigned before construction, because the constructor reads the
 * layout's size.
 */
package com.obvavo.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvavo.R;
import com.obvavo.app.util.Util;

public class Cronometro
{
    /**
     * atualizarUI calls tvCronometro.setText inside runnables posted here, so this handler should
     * belong to the thread that owns the views.
     */
    private Handler handler;

    private static final String TAG = "Cronometro";
    /**
     * Written from the caller's thread and read by the worker loop.
     */
    public volatile boolean parar;
    /**
     * When false, the worker leaves its one-second update loop and waits in 100 ms steps until
     * this is true again or parar is set.
     */
    public volatile boolean executando;
    /**
     * Milliseconds the worker sleeps between display refreshes, so the shown time can lag the real
     * time by up to one second.
     */
    public static final long PERIODO_ATUALIZACAO = 1000;
    /**
     * Last computed elapsed milliseconds, written by the worker thread and by resetar.
     */
    private long tempoDecorrido;
    /**
     * Uptime origin of the measurement; each pause moves it forward by the pause length.
     */
    private volatile long tempoInicial;
    /**
     * Uptime at which the worker entered its paused phase, used to measure the pause on resume.
     */
    private volatile long timeStampTempoPausado;
    public static TextView tvCronometro;
    public static ImageView ivBackgroundCronometro;
    public static RelativeLayout rlCronometro;
    private AtualizarUIRunnable atualizarUIRunnable;
    public static Context context;

    public float posY, posX;


    public Cronometro(Handler handler, float x, float y)
    {
        this.handler = handler;
        // Centers the layout on the given point, e.g. x = 300 with width 100 gives posX = 250;
        // before the layout is measured its size reads as 0, so the corner lands on the point.
        this.posY = y - (rlCronometro.getHeight() / 2.0F);
        this.posX = x - (rlCronometro.getWidth() / 2.0F);

        setPosX(rlCronometro, this.posX);
        setPosY(rlCronometro, this.posY);
    }

    public void show()
    {
        Util.setVisibility(rlCronometro, View.VISIBLE);
        Animation chegada = AnimationUtils.loadAnimation(context, R.anim.animation_chegar_cronometro);
        rlCronometro.startAnimation(chegada);
    }
    public void hide()
    {
        Animation saida = AnimationUtils.loadAnimation(context, R.anim.animation_sair_cronometro);
        saida.setAnimationListener(new Animation.AnimationListener()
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
                Util.setVisibility(rlCronometro, View.INVISIBLE);
            }
        });
        rlCronometro.startAnimation(saida);
    }

    public void iniciar()
    {
        // A null runnable means no worker is running, either never started or cleared by parar;
        // otherwise only the flag is raised so the existing thread resumes.
        if(atualizarUIRunnable == null)
        {
            this.atualizarUIRunnable = new AtualizarUIRunnable();
            this.tempoInicial = SystemClock.uptimeMillis();
            this.tempoDecorrido = 0;
            this.executando = true;
            this.parar = false;
            Thread thread = new Thread(atualizarUIRunnable);
            thread.start();
        }
        else
        {
            executando = true;
        }
    }

    public void pausar()
    {
        this.executando = false;
    }
    public void parar()
    {
        this.parar = true;
        // Dropping the runnable makes the next iniciar start a fresh thread counting from zero,
        // while the old worker leaves its loops and posts its final time.
        this.atualizarUIRunnable = null;
    }
    /**
     * Works while running, because the worker recomputes elapsed time from tempoInicial on its
     * next pass. While paused, the pause is counted from the reset, so the time resumes from zero.
     */
    public void resetar()
    {
        this.tempoInicial = SystemClock.uptimeMillis();
        this.timeStampTempoPausado = tempoInicial;
        this.tempoDecorrido = 0;

        String tempo = getStringHHMMSS(tempoDecorrido);
        atualizarUI(tempo);
    }

    public String getStringHHMMSS(long diffMilisegundos)
    {
        // Example: 3,725,000 ms gives 3725 s, then 62 min and 5 s, then 1 h and 2 min, formatted
        // as "1:02:05"; hours are not capped and can take more digits.
        long segundos = (diffMilisegundos/1000);
        long minutos = segundos / 60;

        segundos = segundos % 60;

        long horas = minutos / 60;

        minutos = minutos % 60;

        String tempo = String.format("%01d:%02d:%02d", horas, minutos, segundos);

        return tempo;
    }
    public void atualizarUI(String tempo)
    {
        // The anonymous runnable stores the string through create() so the value travels into the
        // posted task.
        this.handler.post(new Runnable()
        {
            private String tempo;

            private Runnable create(String tempo)
            {
                this.tempo = tempo;
                return this;
            }

            @Override
            public void run()
            {
                tvCronometro.setText(tempo);
            }

        }.create(tempo));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setPosX(RelativeLayout rlCronometro, float x)
    {
        // On API 11 and up the view is moved through setX; older versions rebuild the layout
        // params with margins from both stored coordinates.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            rlCronometro.setX(x);
        }
        else
        {
            this.posX = x;
            RelativeLayout.LayoutParams antigoParams = (RelativeLayout.LayoutParams) rlCronometro.getLayoutParams();
            RelativeLayout.LayoutParams novoParams = new RelativeLayout.LayoutParams(antigoParams.width, antigoParams.height);
            novoParams.topMargin = (int) this.posY;
            novoParams.leftMargin = (int) this.posX;
            rlCronometro.setLayoutParams(novoParams);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setPosY(RelativeLayout rlCronometro, float y)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            rlCronometro.setY(y);
        }
        else
        {
            this.posY = y;
            RelativeLayout.LayoutParams antigoParams = (RelativeLayout.LayoutParams) rlCronometro.getLayoutParams();
            RelativeLayout.LayoutParams novoParams = new RelativeLayout.LayoutParams(antigoParams.width, antigoParams.height);
            novoParams.topMargin = (int) this.posY;
            novoParams.leftMargin = (int) this.posX;
            rlCronometro.setLayoutParams(novoParams);
        }
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public float getPosX()
    {
        // On API 11 and up the view's current x is returned, which may differ from posX; older
        // versions return the stored field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            return rlCronometro.getX();
        }

        return this.posX;
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public float getPosY()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            return rlCronometro.getY();
        }

        return posY;
    }

    /**
     * Worker loop: alternates a running phase and a paused phase until parar is set, then posts
     * the last elapsed time once.
     */
    public class AtualizarUIRunnable implements Runnable
    {
        @Override
        public void run()
        {
            while(!parar)
            {
                while(executando && !parar)
                {
                    // Elapsed time is recomputed from the origin on each pass instead of being
                    // added up, so sleep delays do not build up drift.
                    tempoDecorrido = SystemClock.uptimeMillis() - tempoInicial;

                    String tempo = getStringHHMMSS(tempoDecorrido);
                    atualizarUI(tempo);

                    try
                    {
                        Thread.sleep(PERIODO_ATUALIZACAO);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Also reached when parar was just set; in that case the stored timestamp is not
                // used, because the shift below is skipped.
                timeStampTempoPausado = SystemClock.uptimeMillis();
                while(!executando && !parar)
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                if(!parar)
                {
                    // Example: pause started at uptime 10,000 and resume at 14,000 moves
                    // tempoInicial forward by 4,000 ms.
                    long tempoPausado = SystemClock.uptimeMillis() - timeStampTempoPausado;
                    tempoInicial += tempoPausado;

                    tempoDecorrido = SystemClock.uptimeMillis() - tempoInicial;
                }
            }
            // Shows the final elapsed time after stopping, so the display keeps the value at which
            // it stopped.
            String tempo = getStringHHMMSS(tempoDecorrido);
            atualizarUI(tempo);
        }
    }
}
