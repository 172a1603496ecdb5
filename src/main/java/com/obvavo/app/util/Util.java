/*
 * Holds app-wide static state and helpers: the cached screen size, the application Context and the
 * settings SharedPreferences, which inicializar must fill before most other methods run.
 * inicializar loads saved bass-button and keyboard geometry and volumes into static fields of
 * Baixo, Tecla and SoundBank. When a key is absent, it derives the default from resources and
 * screen height. The save and restore methods write those same static fields back on background
 * threads, and the restore methods notify a listener through a Handler. View helpers apply enable,
 * visibility and redraw down a view tree, and read or set positions through layout margins on
 * releases before Honeycomb. A one-off routine turns old text recordings on external storage into
 * MIDI files and then records in preferences that it ran.
 */
package com.obvavo.app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obvavo.R;
import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.activity.fragment.BaixosFragment;
import com.obvavo.app.Baixo;
import com.obvavo.app.PainelAjustesTeclado;
import com.obvavo.app.Tecla;
import com.obvavo.app.media.MIDIRecorder;
import com.obvavo.app.media.Player;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.MidiTrack;
import com.obvavo.app.media.midi.event.ChannelEvent;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.media.midi.event.meta.Tempo;
import com.obvavo.app.media.midi.event.meta.TimeSignature;

import it.sephiroth.android.wheel.view.Wheel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class Util {
	
	/**
	 * Name of the private SharedPreferences file that inicializar and reloadAtributosSystem open;
	 * every PREF_ key below lives in it.
	 */
	public final static String CONFIGURACOES_PREFERENCES = "configuracoes";
	
	/**
	 * Keys for the bass-button layout and volume; inicializar reads them, salvarTodasConfigsBaixos
	 * writes all nine, and restaurarConfiguracoesBaixos rewrites all of them except the volume.
	 */
	public final static String PREF_LARGURA_BAIXO = "larguraBaixo";
	public final static String PREF_INCLINACAO_BAIXOS = "inclinacaoBaixos";
	public final static String PREF_ALTURA_BAIXO = "alturaBaixo";
	public final static String PREF_EXIBIR_NOTAS_BAIXOS = "exibirNotasBaixos";
	public final static String PREF_POSX_INICIAL_BAIXOS = "posXInicialBaixos";
	public final static String PREF_POSY_INICIAL_BAIXOS = "posYInicialBaixos";
	public final static String PREF_DISTANCIA_HORIZONTAL_BAIXOS = "disHorizontalBaixos";
	public final static String PREF_DISTANCIA_VERTICAL_BAIXOS = "disVerticaBaixos";
	public final static String PREF_VOLUME_BAIXOS = "volumeBaixos";

	/**
	 * Keys for keyboard key sizes, note labels, start offset and volume; the two height keys get
	 * screen-derived defaults in inicializar rather than fixed dimensions.
	 */
	public final static String PREF_LARGURA_TECLA_BRANCA = "larguraTeclaBranca";
	public final static String PREF_ALTURA_TECLA_BRANCA = "alturaTeclaBranca";
	public final static String PREF_LARGURA_TECLA_PRETA = "larguraTeclaPreta";
	public final static String PREF_ALTURA_TECLA_PRETA = "alturaTeclaPreta";
	public final static String PREF_EXIBIR_NOTAS_TECLADO = "exibirNotasTeclado";
	public final static String PREF_POSX_INICIAL_TECLA = "posXInicialTecla";
	public final static String PREF_VOLUME_TECLADO = "volumeTeclado";

	/**
	 * Read by inicializar with -9999 as the value when it was never saved.
	 */
	public final static String PREF_ALTURA_RLWHEEL_TECLA_PRETA = "alturaRlWheelTeclaPreta";
	
	/**
	 * Also read with -9999 as the value when never saved.
	 */
	public final static String PREF_POSY_SD_PLAYBACK_RECORD = "posYSdPlaybackRecord";
	
	public final static String PREF_EXIBIR_DIALOG_FECHAR_APP = "exibirDialogFecharApp";
	public final static String PREF_EXIBIU_SHOWCASE_CONF_HANDLER = "exibiuShowCaseConfiguracoesHandler";
	public final static String PREF_EXIBIU_SHOWCASE_PINCH_BAIXOS = "exibiuShowCasePinchBaixos";
	public final static String PREF_EXIBIU_SHOWCASE_PINCH_TECLADO = "exibiuShowCasePinchTeclado";

	/**
	 * Set to true by converterAntigasGravacoesParaMidi once its pass has run, whatever happened to
	 * each file.
	 */
	public final static String PREF_GRAVACOES_ANTIGAS_JA_CONVERTIDAS = "gravacoesAntigasJaConvertidas";

	
	public static final String TAG = "Util";

	/**
	 * Screen size in pixels, filled lazily by getTamTela; inicializar and both restore methods
	 * read tamTela.y directly, so getTamTela must have run first.
	 */
	public static Point tamTela;

	/**
	 * Settings store opened by inicializar or reloadAtributosSystem; every save and restore method
	 * dereferences it, so it must be set before they are called.
	 */
	public static SharedPreferences configuracoesPreferences;
	
	/**
	 * Context used for resources, system services and display metrics; set by inicializar or
	 * reloadAtributosSystem.
	 */
	public static Context context;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static Point getTamTela() {
		// Computed once; later calls return the same Point instance, so a caller that changes its
		// fields changes the cached size for everyone.
		if(tamTela == null){
			tamTela = new Point();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// getSize is used from API 13; older releases fall back to the separate width and
			// height getters.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) display.getSize(tamTela);
			else {
				tamTela.x = display.getWidth();
				tamTela.y = display.getHeight();
			}
		}
		return tamTela;
	}

	public static void setEnable(View v, boolean enable) {
		// The group itself is set first and then each child recursively, so the whole subtree ends
		// in the same enabled state; a plain view is set directly.
		if(v instanceof ViewGroup){
			ViewGroup vg = ((ViewGroup)v);
			vg.setEnabled(enable);
			for(int i = 0; i < vg.getChildCount(); i++)
				setEnable(vg.getChildAt(i), enable);
		} else {
			v.setEnabled(enable);
		}
	}

	public static void setVisibility(View v, int visibility) {
		// The value is pushed to the group and every descendant, so children hidden one by one
		// earlier become visible again when their group is made visible.
		if(v instanceof ViewGroup){
			ViewGroup vg = ((ViewGroup)v);
			vg.setVisibility(visibility);
			for(int i = 0; i < vg.getChildCount(); i++)
				setVisibility(vg.getChildAt(i), visibility);
		} else {
			v.setVisibility(visibility);
		}
	}

	public static void inicializar(Context context) {
		// context is stored first because getTamTela reads it, and tamTela must be filled before
		// the bass default position below uses tamTela.y.
		Util.context = context;
		
		getTamTela();
		
		configuracoesPreferences = context.getSharedPreferences(
				CONFIGURACOES_PREFERENCES, Context.MODE_PRIVATE);
		
		// Each setting is read from preferences, with the resource dimension or a fixed value as
		// the first-run default.
		Resources res = context.getResources();
		//Inicializando atributos dos baixos
		Baixo.largura = Util.configuracoesPreferences.getFloat(Util.PREF_LARGURA_BAIXO, res.getDimension(R.dimen.largura_baixo));
		Baixo.altura = Util.configuracoesPreferences.getFloat(Util.PREF_ALTURA_BAIXO, res.getDimension(R.dimen.altura_baixo));
		// The original sizes come from resources, not preferences, so they keep the resource
		// dimensions after the user resizes.
		Baixo.larguraOriginal = res.getDimension(R.dimen.largura_baixo);
		Baixo.alturaOriginal = res.getDimension(R.dimen.altura_baixo);
		Baixo.inclinacao = configuracoesPreferences.getInt(PREF_INCLINACAO_BAIXOS, (int)res.getDimension(R.dimen.inclinacao_baixos));
		Baixo.posXInicial = Util.configuracoesPreferences.getFloat(PREF_POSX_INICIAL_BAIXOS, 0f);
		Baixo.exibindoNotas = configuracoesPreferences.getBoolean(Util.PREF_EXIBIR_NOTAS_BAIXOS, false);
		Baixo.distanciaHorizontal = configuracoesPreferences.getInt(PREF_DISTANCIA_HORIZONTAL_BAIXOS, (int)res.getDimension(R.dimen.distancia_horizontal_baixos));
		Baixo.distanciaVertical = Util.configuracoesPreferences.getInt(PREF_DISTANCIA_VERTICAL_BAIXOS, (int)res.getDimension(R.dimen.distancia_vertical_baixos));
		SoundBank.volumeBaixos = Util.configuracoesPreferences.getFloat(PREF_VOLUME_BAIXOS, 0.90f);
		
		// -99999 marks "no saved position"; only then is a default derived.
		Baixo.posYInicial = Util.configuracoesPreferences.getFloat(PREF_POSY_INICIAL_BAIXOS, -99999.0f);
		// The bass grid is five rows: five times height plus spacing, minus the spacing after the
		// last row. With altura 60 and distanciaVertical 10 that is 5*70-10 = 340. The limit is
		// screen height times the fraction in the posYInicialBaixos string. On an 800 px screen
		// with a fraction of 0.4 the limit is 320, so 340 > 320 gives posYInicial = 320-340 = -20;
		// a grid that fits starts at 0.
		if(Baixo.posYInicial == -99999.0f){
			//Verifica se posY inicial dos baixios respeita o valor de posicao inicial settado no string de configuracoes, caso contrario, jah calcula o valor ideal
			float alturaCanonicaBaixaria = (5 * (Baixo.altura + Baixo.distanciaVertical) - Baixo.distanciaVertical);
			// Float.parseFloat throws NumberFormatException if that string resource is not a
			// number.
			float porcentagemMaximaTelaBaixaria = Util.tamTela.y * Float.parseFloat(res.getString(R.string.posYInicialBaixos));
			if(alturaCanonicaBaixaria > porcentagemMaximaTelaBaixaria)
				Baixo.posYInicial = porcentagemMaximaTelaBaixaria - alturaCanonicaBaixaria;
			else 
				Baixo.posYInicial = 0;
		}
		
		//Inicializando atributos do teclado
		Tecla.larguraBranca = Util.configuracoesPreferences.getFloat(Util.PREF_LARGURA_TECLA_BRANCA, res.getDimension(R.dimen.largura_tecla_branca));
		Tecla.larguraPreta = Util.configuracoesPreferences.getFloat(Util.PREF_LARGURA_TECLA_PRETA, res.getDimension(R.dimen.largura_tecla_preta));
		Tecla.exibindoNotas = Util.configuracoesPreferences.getBoolean(Util.PREF_EXIBIR_NOTAS_TECLADO, false);
		Tecla.posicaoXInicial = Util.configuracoesPreferences.getFloat(Util.PREF_POSX_INICIAL_TECLA, 0);
		SoundBank.volumeTeclado = Util.configuracoesPreferences.getFloat(Util.PREF_VOLUME_TECLADO, 0.90f);
		
	
		// The bass values must already be loaded here, since the keyboard's default white-key
		// height is the screen height left under the bass grid. Continuing the example, -20+340 =
		// 320, so on an 800 px screen white keys default to 480 px.
		float alturaTotalBaixaria = Baixo.posYInicial + (5*(Baixo.altura+Baixo.distanciaVertical) - Baixo.distanciaVertical);
		float porAlturaPreta = Float.parseFloat(res.getString(R.string.poc_altura_tecla_preta));
		Tecla.alturaBranca = Util.configuracoesPreferences.getFloat(Util.PREF_ALTURA_TECLA_BRANCA, Util.tamTela.y - alturaTotalBaixaria);
		// The black-key default scales whatever white height was just read, saved or default, by
		// the poc_altura_tecla_preta fraction.
		Tecla.alturaPreta = Util.configuracoesPreferences.getFloat(Util.PREF_ALTURA_TECLA_PRETA, Tecla.alturaBranca * porAlturaPreta);
		
		//Outras inicializacoes
		PainelAjustesTeclado.alturaRlGlobalWheelTeclaPreta = Util.configuracoesPreferences.getFloat(Util.PREF_ALTURA_RLWHEEL_TECLA_PRETA, -9999f);
		ObvaVoActivity.posYSdPlaybackRecord = Util.configuracoesPreferences.getFloat(Util.PREF_POSY_SD_PLAYBACK_RECORD, -9999f);

		
		logarAtributosRuntime();
	}

	public static void logarAtributosRuntime() {		
		logarAtributosTela();
	}

	/**
	 * Writes one setting on a new thread with a blocking commit, so the caller returns at once and
	 * the order of writes between separate calls is not fixed. Only Boolean, Integer, String,
	 * Float and Long are stored; null or any other type leaves the editor empty, yet commit still
	 * runs.
	 */
	public static void salvarConfigPref(final String key, final Object value){
		new Thread(new Runnable() {
			
			private String key;
			private Object value;

			// create copies the arguments into the Runnable's fields and returns it, so run works
			// on the values given at call time.
			private Runnable create(String key, Object value){
				this.key = key; this.value = value;
				return this;
			}
			
			@Override
			public void run() {
				SharedPreferences.Editor editor = Util.configuracoesPreferences.edit();
				if(value instanceof Boolean) editor.putBoolean(key, (Boolean)value);
				else if(value instanceof Integer) editor.putInt(key, (Integer)value);
				else if(value instanceof String) editor.putString(key, (String)value);
				else if(value instanceof Float) editor.putFloat(key, (Float)value);
				else if(value instanceof Long) editor.putLong(key, (Long)value);
				editor.commit();
			}
		}.create(key, value)
		).start();
		
	}
	
	/**
	 * Callback run on the Handler's thread after a restore has committed its defaults.
	 */
	public static interface ConfiguracoesRestauradasListener{
		void onConfiguracoesRestauradas();
	}
	
	/**
	 * Resets keyboard widths, labels, start offset and both heights to defaults on a new thread,
	 * commits them, then posts listener.onConfiguracoesRestauradas to handler so UI work runs on
	 * that handler's thread. The keyboard volume is not changed.
	 */
	public static void restaurarConfiguracoesTeclado(final ConfiguracoesRestauradasListener listener, final Handler handler){

		new Thread(new Runnable() {
			
			ConfiguracoesRestauradasListener listener;
			private Handler handler;
			
			final Runnable create(ConfiguracoesRestauradasListener listener, Handler handler){
				this.listener = listener;
				this.handler = handler;
				return this;
			}
			
			@Override
			public void run() {

				SharedPreferences.Editor editor = Util.configuracoesPreferences.edit();
				Resources res = context.getResources();
				
				Tecla.larguraBranca = res.getDimension(R.dimen.largura_tecla_branca);
				Tecla.larguraPreta = res.getDimension(R.dimen.largura_tecla_preta);
				Tecla.exibindoNotas = false;
				Tecla.posicaoXInicial = 0;
				editor.putFloat(Util.PREF_LARGURA_TECLA_BRANCA, Tecla.larguraBranca);
				editor.putFloat(Util.PREF_LARGURA_TECLA_PRETA, Tecla.larguraPreta);
				editor.putBoolean(Util.PREF_EXIBIR_NOTAS_TECLADO, Tecla.exibindoNotas);
				editor.putFloat(Util.PREF_POSX_INICIAL_TECLA, Tecla.posicaoXInicial);
				
				// Heights are derived again from the current bass layout with the same formula as
				// the inicializar default, so a moved or resized bass grid changes the restored
				// keyboard height.
				float alturaTotalBaixaria = Baixo.posYInicial + (5*(Baixo.altura+Baixo.distanciaVertical) - Baixo.distanciaVertical);
				float porAlturaPreta = Float.parseFloat(res.getString(R.string.poc_altura_tecla_preta));
				Tecla.alturaBranca = Util.tamTela.y - alturaTotalBaixaria;
				Tecla.alturaPreta = Tecla.alturaBranca * porAlturaPreta;
				editor.putFloat(Util.PREF_ALTURA_TECLA_BRANCA, Tecla.alturaBranca);
				editor.putFloat(Util.PREF_ALTURA_TECLA_PRETA, Tecla.alturaPreta);
				
				editor.commit();
				
				logarAtributosRuntime();
				
				// The listener is posted only after commit has returned, so the restored values
				// are already stored when it runs.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConfiguracoesRestauradas();
					}
				});
			}
		}.create(listener, handler)
		).start();
	}

	/**
	 * postInvalidate lets this be called from a background thread; the group and every descendant
	 * are queued for redraw.
	 */
	public static void invalidate(View v) {
		if(v instanceof ViewGroup){
			ViewGroup vg = ((ViewGroup)v);
			vg.postInvalidate();
			for(int i = 0; i < vg.getChildCount(); i++)
				invalidate(vg.getChildAt(i));
		} else {
			v.postInvalidate();
		}
	}

	/**
	 * Saves all nine bass keys in one commit on a new thread. The static fields are read when the
	 * thread runs, not when this method is called, so values changed in between are the ones
	 * saved.
	 */
	public static void salvarTodasConfigsBaixos() {
		
		new Thread(new Runnable() {
		
			@Override
			public void run() {
				SharedPreferences.Editor editor = Util.configuracoesPreferences.edit();
				editor.putFloat(Util.PREF_LARGURA_BAIXO, Baixo.largura);
				editor.putFloat(Util.PREF_ALTURA_BAIXO, Baixo.altura);
				editor.putInt(PREF_INCLINACAO_BAIXOS, Baixo.inclinacao);
				editor.putFloat(Util.PREF_POSX_INICIAL_BAIXOS, Baixo.posXInicial);
				editor.putFloat(Util.PREF_POSY_INICIAL_BAIXOS, Baixo.posYInicial);
				editor.putBoolean(Util.PREF_EXIBIR_NOTAS_BAIXOS, Baixo.exibindoNotas);
				editor.putInt(Util.PREF_DISTANCIA_HORIZONTAL_BAIXOS, Baixo.distanciaHorizontal);
				editor.putInt(Util.PREF_DISTANCIA_VERTICAL_BAIXOS, Baixo.distanciaVertical);
				editor.putFloat(Util.PREF_VOLUME_BAIXOS, SoundBank.volumeBaixos);
	
				editor.commit();
			}
		}
		).start();
	}

	/**
	 * Same pattern for the seven keyboard keys, including both heights and the keyboard volume.
	 */
	public static void salvarTodasConfigsTeclado() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences.Editor editor = Util.configuracoesPreferences.edit();
				
				editor.putFloat(Util.PREF_LARGURA_TECLA_BRANCA, Tecla.larguraBranca);
				editor.putFloat(Util.PREF_LARGURA_TECLA_PRETA, Tecla.larguraPreta);
				editor.putFloat(Util.PREF_ALTURA_TECLA_BRANCA, Tecla.alturaBranca);
				editor.putFloat(Util.PREF_ALTURA_TECLA_PRETA, Tecla.alturaPreta);
				editor.putBoolean(Util.PREF_EXIBIR_NOTAS_TECLADO, Tecla.exibindoNotas);
				editor.putFloat(Util.PREF_POSX_INICIAL_TECLA, Tecla.posicaoXInicial);
				editor.putFloat(Util.PREF_VOLUME_TECLADO, SoundBank.volumeTeclado);
				
				editor.commit();
			}
		}).start();
	}

	/**
	 * Restores bass geometry to resource defaults and recomputes posYInicial with the inicializar
	 * rule. It also sets the white-key height to the screen height minus the visible bass height
	 * that baixosFragment reports. The black-key height and both volumes stay as they are.
	 * baixosFragment is queried from the background thread, and the listener is posted to handler
	 * after commit.
	 */
	public static void restaurarConfiguracoesBaixos(final ConfiguracoesRestauradasListener listener, final Handler handler, final BaixosFragment baixosFragment) {
		new Thread(new Runnable() {
			
			ConfiguracoesRestauradasListener listener;
			private Handler handler;
			private BaixosFragment baixosFragment;
			
			final Runnable create(ConfiguracoesRestauradasListener listener, Handler handler, BaixosFragment baixosFragment){
				this.listener = listener;
				this.handler = handler;
				this.baixosFragment = baixosFragment;
				return this;
			}
			
			@Override
			public void run() {
				SharedPreferences.Editor editor = Util.configuracoesPreferences.edit();
				
				Resources res = context.getResources();

				Baixo.largura = res.getDimension(R.dimen.largura_baixo);
				Baixo.altura = res.getDimension(R.dimen.altura_baixo);
				Baixo.inclinacao = (int)res.getDimension(R.dimen.inclinacao_baixos);
				Baixo.distanciaHorizontal = (int)res.getDimension(R.dimen.distancia_horizontal_baixos);
				Baixo.distanciaVertical = (int)res.getDimension(R.dimen.distancia_vertical_baixos);
				Baixo.exibindoNotas = false;
				Baixo.posXInicial = 0;
				// Same five-row height and screen-fraction test as in inicializar, but on the
				// freshly reset dimensions, so any saved position is replaced.
				float alturaCanonicaBaixaria = (5 * (Baixo.altura + Baixo.distanciaVertical) - Baixo.distanciaVertical);
				float porcentagemMaximaTelaBaixaria = Util.tamTela.y * Float.parseFloat(res.getString(R.string.posYInicialBaixos));
				if(alturaCanonicaBaixaria > porcentagemMaximaTelaBaixaria)
					Baixo.posYInicial = porcentagemMaximaTelaBaixaria - alturaCanonicaBaixaria;
				else 
					Baixo.posYInicial = 0;	
				editor.putFloat(Util.PREF_LARGURA_BAIXO, Baixo.largura);
				editor.putFloat(Util.PREF_ALTURA_BAIXO, Baixo.altura);
				editor.putInt(PREF_INCLINACAO_BAIXOS, Baixo.inclinacao);
				editor.putFloat(Util.PREF_POSX_INICIAL_BAIXOS, Baixo.posXInicial);
				editor.putFloat(Util.PREF_POSY_INICIAL_BAIXOS, Baixo.posYInicial);
				editor.putBoolean(Util.PREF_EXIBIR_NOTAS_BAIXOS, Baixo.exibindoNotas);
				editor.putInt(Util.PREF_DISTANCIA_HORIZONTAL_BAIXOS, Baixo.distanciaHorizontal);
				editor.putInt(Util.PREF_DISTANCIA_VERTICAL_BAIXOS, Baixo.distanciaVertical);
				
				// Unlike restaurarConfiguracoesTeclado, this height comes from the fragment's
				// visible bass height rather than from the five-row formula.
				float novaAlturaTeclado =  Util.tamTela.y  - baixosFragment.getAlturaVisivelBaixaria();
				Tecla.alturaBranca = novaAlturaTeclado;
				editor.putFloat(Util.PREF_ALTURA_TECLA_BRANCA, Tecla.alturaBranca);
				editor.commit();
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConfiguracoesRestauradas();
					}
				});
			}
		}.create(listener, handler, baixosFragment)
		).start();
	}

	/**
	 * Maps valorAtual in 0..max onto the wheel's -1..1 range: 0 gives -1, half of max gives 0, max
	 * gives 1. For example, 50 of 200 is 0.25, and 2*0.25-1 = -0.5. The progress bar gets the same
	 * values truncated to int. max must be non-zero; with 0 the float division yields infinity or
	 * NaN instead of throwing.
	 */
	public static void atualizarWheel(Wheel wheel, final ProgressBar pb, float max, float valorAtual) {
		float porcentagem = valorAtual / max;
		float resWheel = 2 * porcentagem - 1;
		wheel.setValue(resWheel, false);
		pb.setMax((int)max);
		pb.setProgress((int)valorAtual);
	}
	
	/**
	 * Responsável por converter um valor DP em valor PX
	 * @param dp
	 * @return dp Convertidos para px
	 */
	public static int getDensidadePixels(int dp){
		Resources r = context.getResources();
		// Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
		// 1.5 is 15.0+0.5, giving 15, and 3 dp at 2.625 is 7.875+0.5, giving 8.
		int px = (int) (dp * r.getDisplayMetrics().density + 0.5f);
		return px;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static void logarAtributosTela() {
		int screenLayout;
		if((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) && ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE)){
			if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE){
				if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL){
					if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL){
						screenLayout = context.getResources().getConfiguration().screenLayout;
					}
				}
			}
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(metrics);
	    int density = metrics.densityDpi;
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static boolean ehTela7Mais() {
		boolean ehMaior = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			if(context.getResources().getConfiguration().smallestScreenWidthDp < 600) 
				ehMaior = false;
		} else {
			if((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) 
				ehMaior = false;
		}
		return ehMaior;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setPosX(View v, float x){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			v.setX(x);
		else {
			RelativeLayout.LayoutParams antigoParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
			RelativeLayout.LayoutParams novoParams = new RelativeLayout.LayoutParams(antigoParams.width, antigoParams.height);
			novoParams.topMargin = antigoParams.topMargin;
			novoParams.leftMargin = (int) x;
			v.setLayoutParams(novoParams);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setPosY(View v, float y){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			v.setY(y);
		else {
			RelativeLayout.LayoutParams antigoParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
			RelativeLayout.LayoutParams novoParams = new RelativeLayout.LayoutParams(antigoParams.width, antigoParams.height);
			novoParams.topMargin = (int) y;
			novoParams.leftMargin = antigoParams.leftMargin;
			v.setLayoutParams(novoParams);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static float getPosX(View v){
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? v.getX() : getLeftMargin(v));
	}
	
    /**
     * Relative, Frame and Linear params report their left margin; any other params fall back to
     * the view's laid-out left edge.
     */
    private static int getLeftMargin(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams)
            return ((RelativeLayout.LayoutParams) params).leftMargin;
        else if (params instanceof FrameLayout.LayoutParams)
            return ((FrameLayout.LayoutParams) params).leftMargin;
        else if (params instanceof LinearLayout.LayoutParams)
            return ((LinearLayout.LayoutParams) params).leftMargin;
        else
            return v.getLeft();
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static float getPosY(View v){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? v.getY() : getTopMargin(v);
	}
	
    /**
     * Same lookup as getLeftMargin, for the top margin and top edge.
     */
    private static float getTopMargin(View v){
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams)
            return ((RelativeLayout.LayoutParams) params).topMargin;
        else if (params instanceof FrameLayout.LayoutParams)
            return ((FrameLayout.LayoutParams) params).topMargin;
        else if(params instanceof LinearLayout.LayoutParams)
        	return ((LinearLayout.LayoutParams)params).topMargin;
        else 
        	return v.getTop();
    }

	/**
	 * Only rebinds context and the settings store; unlike inicializar, it leaves the cached
	 * tamTela and the static Baixo and Tecla values as they are.
	 */
	public static void reloadAtributosSystem(Context context) {
		Util.context = context;
		configuracoesPreferences = context.getSharedPreferences(
				CONFIGURACOES_PREFERENCES, Context.MODE_PRIVATE);
	}	
	
	
	/**
	 * Método criado para converter gravações no formato antigo (*.txt)
	 * para formato novo MIDI ( *.mid ). Essas gravações ficam localizadas no cartão de memória
	 * em ObvaVo/Records/.
	 * As gravações convertidas são deletadas.
	 */
	public static void converterAntigasGravacoesParaMidi() {
		// On a new thread, each file in the Records directory whose name does not end in .mid is
		// read whole and parsed as the old text format. It is then written beside itself as a MIDI
		// file and deleted. A file that fails to parse is skipped without notice and kept. The
		// done flag is saved at the end, even when storage is not mounted or the directory is
		// missing.
		new Thread(
			new Runnable(){
				@Override
				public void run() {
					//Converte todas as gravações -.txt para -.mid, caso não tenha sido convertido ainda
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						String rootSdcard = Environment.getExternalStorageDirectory().toString();
						//Verifica se existe o diretório de gravações anteriores
						File diretorioGravacoes = new File(rootSdcard + "/ObvaVo/Records");
						// listFiles returns null if the path is not a readable directory, and then
						// nothing is converted.
						if(diretorioGravacoes.exists()){
							File[] arrayGravacoes = diretorioGravacoes.listFiles();
							if(arrayGravacoes != null) for(File f : arrayGravacoes) {
								// Output names append .mid to the full old name, so song.txt
								// becomes song.txt.mid, which a later pass skips.
								try {
									//Verifica se a gravação for do formato antigo, ou seja, se não for Midi
									if(!f.getName().endsWith(".mid")){
										//Lê as gravações no formato antigo
										FileInputStream fis = new FileInputStream(f);
										FileChannel fc = fis.getChannel();
										//Lê todo o conteúdo do arquivo para o buffer
										ByteBuffer bbGravacao = ByteBuffer.allocate((int) fc.size());
										fc.read(bbGravacao);
										fis.close();
										fc.close();
										//Conteúdo da gravação no formato antigo ( *.txt )
										String strGravacao = new String(bbGravacao.array());
										//Converte a gravação para uma classe MidiFile equivalente a nova gravação
										MidiFile midiConvertido = converterAntigoFormatoParaMidi(strGravacao);
										//Local onde será salva a gravação no novo formato, ou seja, no diretório de gravações
										File output = new File(diretorioGravacoes.toString() + "/" + f.getName() + ".mid");
										// The source file is deleted only once the MIDI file is
										// written; after a write failure it stays.
										try { midiConvertido.writeToFile(output); f.delete(); } catch (IOException e) { e.printStackTrace(); }									
									}
								} catch (Exception e) { //Caso o arquivo esteja corrompido não abre exceção 
								}
							}
						}
					}	
					//Seta a configuracao como Já convertidas. Ou seja, não precisaremos verificar se os arquivos
					//foram convertidos novamente.
					Util.salvarConfigPref(PREF_GRAVACOES_ANTIGAS_JA_CONVERTIDAS, true);
				}
			}
		).start();
	}
	
	/**
	 * Converte uma gravação no formato antigo ( *.txt ), localizada
	 * no cartão de memória em /ObvaVo/Records/, em uma gravação MIDI,
	 * ou seja, em uma classe MidiFile.
	 */
	public static MidiFile converterAntigoFormatoParaMidi(String arquivoAntigo) throws Exception{
		// Builds three tracks, listed at the end in the order tempo, keyboard, bass.
		ArrayList<MidiTrack> tracks = new ArrayList<MidiTrack>();
		MidiTrack midiTrackTeclado = new MidiTrack(); // Eventos (NoteOn, NoteOff) das teclas ([T])
		// Receives every event whose button is not 't'.
		MidiTrack midiTrackBaixos = new MidiTrack();
		
		TimeSignature ts = new TimeSignature();
		// Sets a 4/4 meter.
		ts.setTimeSignature(4, 4, 24, 8);
		
		Tempo t = new Tempo();
		// At 60 BPM a quarter note lasts one second, so 480 ticks per quarter equals 480 ticks per
		// second, which the millisecond conversion below relies on.
		t.setBpm(60);
		
		MidiTrack midiTrackTempo = new MidiTrack(); // Eventos de tempo (TimeSignature, Tempo)
		midiTrackTempo.insertEvent(ts);
		midiTrackTempo.insertEvent(t);
		
		//###########################################################
		//Lê a gravação antiga no formato arquivoTxt -> arquivoInicial
		String[] eventos = arquivoAntigo.split("_");
		//###########################################################
		
		for (int i = 1; i < eventos.length; i++) {
			// Pieces start at index 1, so text before the first underscore is never parsed; each
			// later piece yields one Player.Evento and one MIDI event.
			Player.Evento e = new Player.Evento(eventos[i]);
			
			// For the tick below, 1500 ms gives 1500*480/1000 = 720 ticks, one and a half beats;
			// the long division truncates, so 1 ms gives 0.
			int note, channel, velocity; MidiTrack midiTrack;
			
			//Converte milissegundos em ticks. O valor 480 representa a resolucao
			//da TimeDivison (ticks por quarter note), ou seja, tick por semínima.
			long tick = e.timeStamp * 480L / 1000L;
			
			// Keyboard notes are shifted up by 40, so numero 0 becomes MIDI note 40; bass numbers
			// pass through unchanged. Volume is scaled to 0..127 and truncated, so 0.5 gives 63.
			if(e.botao == 't'){
				note = e.numero + 40;
				channel = MIDIRecorder.CHANNEL_TECLADO;
				velocity = (int)(e.volume * 127);
				midiTrack = midiTrackTeclado;
			}
			else {
				note = e.numero;
				channel = MIDIRecorder.CHANNEL_BAIXOS;
				velocity = (int)(e.volume * 127);
				midiTrack = midiTrackBaixos;
			}
			
			ChannelEvent channelEvent;
			
			// Presses become NoteOn with the scaled velocity; releases become NoteOff with
			// velocity 0.
			if(e.ehPressionar){
				channelEvent = new NoteOn(tick, channel, note, velocity);
			} else {
				channelEvent = new NoteOff(tick, channel, note, 0);
			}
			
			midiTrack.insertEvent(channelEvent);
			
		}
		
        tracks.add(midiTrackTempo);
        tracks.add(midiTrackTeclado);
        tracks.add(midiTrackBaixos);
		
		// Resolution 480 must match the tick conversion above; changing one without the other
		// stretches or squeezes the timing.
		MidiFile mf = new MidiFile(480, tracks);
		
		return mf;	
	}
	
}
