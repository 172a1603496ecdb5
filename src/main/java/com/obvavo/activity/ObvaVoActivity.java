/*
 * Hosts the accordion screen. It wires together the keyboard and bass fragments, the adjustment
 * and learn-songs panels, the volume wheels and a sliding drawer holding the record, play and
 * repeat buttons. The three drawer buttons act as a small state machine over the static states of
 * MIDIPlayer and MIDIRecorder: they swap their icons, animate buttons away or back, and create or
 * discard a Cronometro for each session. Sizes that depend on layout are set in one-shot global
 * layout listeners, because widths and heights are known only after the first layout pass.
 * Touches, back presses and player callbacks are routed according to which panel is adjusting and
 * which session is running.
 */
package com.obvavo.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvavo.R;
import com.obvavo.activity.fragment.BaixosFragment;
import com.obvavo.activity.fragment.TecladoFragment;
import com.obvavo.activity.fragment.dialog.AboutDialog;
import com.obvavo.activity.fragment.dialog.AbrirGravacaoDialogMIDI;
import com.obvavo.activity.fragment.dialog.SalvarGravacaoDialogMIDI;
import com.obvavo.app.Baixo;
import com.obvavo.app.ChecadorLicenca;
import com.obvavo.app.ColisaoBotoesDetector;
import com.obvavo.app.Cronometro;
import com.obvavo.app.PainelAjustesBaixos;
import com.obvavo.app.PainelAjustesTeclado;
import com.obvavo.app.PainelAprenderMusicas;
import com.obvavo.app.Tecla;
import com.obvavo.app.media.MIDIPlayer;
import com.obvavo.app.media.MIDIRecorder;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.util.ShowCaseUtils;
import com.obvavo.app.util.Util;
import com.obvavo.app.view.MultiDirectionSlidingDrawer;
import com.espian.showcaseview.ShowcaseView;

import de.ankri.views.Switch;

import it.sephiroth.android.wheel.view.Wheel;

/**
 * Activity principal do App: inicializa os fragments, os paineis e os controles de gravacao e reproducao MIDI.
 */
public class ObvaVoActivity extends FragmentActivity implements TecladoFragment.AjustarTecladoBaixosListener, MIDIPlayer.MIDIPlayerListener {

	/**
	 * The two switches start from Baixo.exibindoNotas and Tecla.exibindoNotas, and the matching
	 * adjustment panel is set as each one's change listener.
	 */
	public Switch swExibirNotasBaixos, swExibirNotasTeclado;
	public TecladoFragment tecladoFragment;
	public BaixosFragment baixosFragment;
	public RelativeLayout rlWrapTeclado, rlWrapBaixaria;
	public MultiDirectionSlidingDrawer sdBotoesPlaybackRecord;
	public PainelAjustesTeclado painelAjustesTeclado;
	public PainelAjustesBaixos painelAjustesBaixos;
	public PainelAprenderMusicas painelAprenderMusicas;
	/**
	 * Records whether the drawer was open when an adjustment panel was revealed; onAjustarTeclado
	 * and onAjustarBaixos store it just before closing the drawer.
	 */
	public boolean sdPlaybackRecordEstavaAberto = false;
	/**
	 * ivBaixo, ivMeio and ivCima are the record, play and repeat buttons from the layout; ivConfig
	 * and ivTrainning are created only in adicionarBotoesSDPlaybackRecordTablet.
	 */
	public ImageView ivBaixo, ivMeio, ivCima, ivConfig, ivTrainning;
	/**
	 * Non-null only while a recording or playback session runs: each start path creates a new one,
	 * and each stop path hides it, stops it and sets it to null.
	 */
	public Cronometro cronometro;
	/**
	 * Static, so the value outlives this activity instance; the drawer's layout listener compares
	 * it with -9999 and, on a match, computes and saves a starting value.
	 */
	public static float posYSdPlaybackRecord;
	/**
	 * Static icons loaded in onCreate and swapped onto the three drawer buttons to show which
	 * action each button performs in the current state.
	 */
	public static Drawable dwbMicrofone, dwbStop, dwbPlay, dwbPause, dwbRepetir;
	/**
	 * Decides which on-screen button a touch hits when no adjustment panel is active; it is
	 * cleared in onStop.
	 */
	public ColisaoBotoesDetector colisaoBotoesDetector;
	public Handler handler;
	public Wheel wlVolumeTeclado, wlVolumeBaixos;
	public ProgressBar pbVolumeTeclado, pbVolumeBaixos;
	public ChecadorLicenca checadorLicenca;
	/**
	 * Side length in pixels of one drawer button, read from resources; it sizes the tablet buttons
	 * and the drawer height.
	 */
	private float tamanhoBotoesSdPlaybackRecord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//recarregando os atributos necessarios para o Util
		Util.reloadAtributosSystem(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_android_accordion);
		
		// License checking starts here and is ended by checadorLicenca.onDestroy in onDestroy.
		checadorLicenca = new ChecadorLicenca(this);
		checadorLicenca.iniciarVerificacaoLicenca();
		
		// Created on the main thread during onCreate, so every Runnable posted to it below runs on
		// the UI thread; MIDIPlayer receives this same handler and this activity through static
		// fields.
		handler = new Handler();
		MIDIPlayer.handler = handler;
		MIDIPlayer.activity = this;
		
		//seleciona os fragments
		rlWrapTeclado = (RelativeLayout) findViewById(R.id.rlTecladoFragment);
		rlWrapBaixaria = (RelativeLayout) findViewById(R.id.rlBaixosFragment);
		// The fragments come from the inflated layout, so they exist before baixosFragment.baixos
		// is read for the bass area height below.
		tecladoFragment = (TecladoFragment) getSupportFragmentManager().findFragmentById(R.id.tecladoFragment);
		baixosFragment = (BaixosFragment) getSupportFragmentManager().findFragmentById(R.id.baixos_fragment);
		
		sdBotoesPlaybackRecord = (MultiDirectionSlidingDrawer) findViewById(R.id.sdBotoesPlaybackRecord);
		
		ivBaixo = (ImageView) findViewById(R.id.ivGravar);
		ivMeio = (ImageView) findViewById(R.id.ivPlay);
		ivCima = (ImageView) findViewById(R.id.ivRepetir);
		
		//drawbles do playback record
		dwbMicrofone = getResources().getDrawable(R.drawable.btn_microfone_normal);
		dwbStop = getResources().getDrawable(R.drawable.btn_stop_normal);
		dwbPlay = getResources().getDrawable(R.drawable.btn_play_normal);
		dwbPause = getResources().getDrawable(R.drawable.btn_pause_normal);
		dwbRepetir = getResources().getDrawable(R.drawable.btn_repetir_normal);
		
		//elementos do cronometro
		Cronometro.rlCronometro = (RelativeLayout) findViewById(R.id.rlCronometro);
		Cronometro.tvCronometro = (TextView) findViewById(R.id.tvCronometro);
		Cronometro.ivBackgroundCronometro = (ImageView) findViewById(R.id.ivBackgroundCronometro);
		Cronometro.context = this;
		
		wlVolumeTeclado = (Wheel) findViewById(R.id.wheelVolumeTeclado);
		wlVolumeBaixos = (Wheel) findViewById(R.id.wheelVolumeBaixos);
		pbVolumeTeclado = (ProgressBar) findViewById(R.id.pbVolumeTeclado);
		pbVolumeBaixos = (ProgressBar) findViewById(R.id.pbVolumeBaixos);
		
		swExibirNotasBaixos = (Switch) findViewById(R.id.swExibirNotasBaixos);
		swExibirNotasTeclado = (Switch) findViewById(R.id.swExibirNotasTeclado);
		
		painelAjustesTeclado = (PainelAjustesTeclado) findViewById(R.id.painelAjustesTeclado);
		painelAjustesBaixos = (PainelAjustesBaixos) findViewById(R.id.painelAjustesBaixos);		
		
		painelAprenderMusicas = (PainelAprenderMusicas) findViewById(R.id.painelAprenderMusicas);		
		
		// Read before adicionarBotoesSDPlaybackRecordTablet, which sizes the tablet buttons with
		// it.
		tamanhoBotoesSdPlaybackRecord = getResources().getDimension(R.dimen.tamano_botoes_playback_record);		
		
		// Registers this activity through the static field, so onEvento and onFimReproducao below
		// are called by the player.
		MIDIPlayer.midiPlayerListener = this;
		
		//inicializando a classe que apresenta os ShowCase's
		ShowCaseUtils.inicializar(this, handler, (ShowcaseView) findViewById(R.id.showCase));
		
		//classe que verifica colisoes entre os toques das telas e os botoes 
		colisaoBotoesDetector = new ColisaoBotoesDetector(tecladoFragment, baixosFragment, painelAprenderMusicas);
		
		// The panels receive this activity in iniciar before adicionarBotaoConfiguracoes adds
		// buttons to them.
		painelAjustesTeclado.iniciar(this);
		painelAjustesBaixos.iniciar(this);
		painelAprenderMusicas.iniciar(this);
		
		// The tablet buttons are added here, before the drawer's layout listener runs, so its
		// child count already includes them.
		if(Util.ehTela7Mais())
			adicionarBotoesSDPlaybackRecordTablet();
		adicionarBotaoConfiguracoes();
		
		//definindo os valores iniciais do switch
		swExibirNotasBaixos.setChecked(Baixo.exibindoNotas);
		swExibirNotasTeclado.setChecked(Tecla.exibindoNotas);
		
		//definicao dos listener de mudanca de valores dos switch
		swExibirNotasBaixos.setOnCheckedChangeListener(painelAjustesBaixos);
		swExibirNotasTeclado.setOnCheckedChangeListener(painelAjustesTeclado);
		
		//settando os valores da altura da baixaria
		rlWrapBaixaria.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				(int)(Baixo.posYInicial + (baixosFragment.baixos.length * (Baixo.altura + Baixo.distanciaVertical)) - Baixo.distanciaVertical)));
		
		//setando os valores da altura da tecla branca
		Tecla.alturaBranca = Util.tamTela.y - rlWrapBaixaria.getLayoutParams().height;
		// The bass area height is posYInicial plus one altura and distanciaVertical per item,
		// minus the trailing gap. For example, 10 + 4 × (50 + 5) − 5 = 225. The white key height
		// is the screen height minus that value, so a 720-pixel screen gives 495, and the result
		// is also saved as a preference.
		Util.salvarConfigPref("alturaTeclaBranca", Tecla.alturaBranca);
				
		// Both wheels share one listener, which tells them apart by identity.
		wlVolumeTeclado.setOnScrollListener(wheelSrollVolumesListener);
		wlVolumeBaixos.setOnScrollListener(wheelSrollVolumesListener);
		
		//add o onGlobalLayout dps que a wheelVolumeTeclado for inicializada
		wlVolumeTeclado.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Runs once after the wheel is laid out, then removes itself. The stored volume,
				// which onScroll keeps between 0 and 1, is multiplied by 100 to match the maximum
				// of 100 passed alongside it, so 0.7 becomes 70.
				Util.atualizarWheel(wlVolumeTeclado, pbVolumeTeclado, 100, SoundBank.volumeTeclado * 100);
				wlVolumeTeclado.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		//add o onGlobalLayout dps que a wheelVolumeBaixos for inicializada
		wlVolumeBaixos.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The same one-shot setup for the bass wheel and its progress bar.
				Util.atualizarWheel(wlVolumeBaixos, pbVolumeBaixos, 100, SoundBank.volumeBaixos * 100);
				wlVolumeBaixos.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		//corrigindo a posicao em z do sd das gravacoes e rep MIDI
		findViewById(R.id.llGlobalSdPlaybackGravacao).bringToFront();
		
		//para settar a largura correta no sdPlaybackRecord 
		sdBotoesPlaybackRecord.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onGlobalLayout() {
				// The width is the wider of the chronometer and the middle button, plus the
				// handle. For example, max(120, 80) + 30 = 150 pixels, so either the chronometer
				// or the buttons fit next to the handle.
				int largCrono = Cronometro.rlCronometro.getWidth();
				int largBotoes = ivMeio.getWidth();
				int novaLarguraDoSdPlayRec = (largCrono > largBotoes ? largCrono : largBotoes) + sdBotoesPlaybackRecord.getHandle().getWidth();
				// The height holds the stacked buttons at their size: three (top, middle and bottom),
				// five on tablets, where settings and learn songs come first and the top one has a margin.
				int novaAlturaSdPlayRec = (int) (tamanhoBotoesSdPlaybackRecord * ((RelativeLayout) findViewById(R.id.rlGlobalBotoesPlaybackRecord)).getChildCount())
						+ ((RelativeLayout.LayoutParams) ivCima.getLayoutParams()).topMargin;
				
				sdBotoesPlaybackRecord.setLayoutParams(new LinearLayout.LayoutParams(novaLarguraDoSdPlayRec, novaAlturaSdPlayRec));
				
				// The starting position puts the drawer's bottom on the visible bottom edge of the
				// bass area, for example 400 − 250 = 150. The value is saved as a preference as
				// well as kept in the static field.
				if(posYSdPlaybackRecord == -9999){ //primeira vez q ta iniciando o app, entao, eh calculado um valor inicial para o sd playback e record
					posYSdPlaybackRecord = baixosFragment.getAlturaVisivelBaixaria() - novaAlturaSdPlayRec;
					Util.salvarConfigPref("posYSdPlaybackRecord", baixosFragment.getAlturaVisivelBaixaria() - novaAlturaSdPlayRec);
				}
				
				// On API 11 and later the container is moved with setY; older versions lack setY,
				// so the top margin is set instead and the view invalidated.
				if(isApi11PCima())
					findViewById(R.id.llGlobalSdPlaybackGravacao).setY(posYSdPlaybackRecord); //settando a posicao Y do sd em q ficarao os butoes de play, record e repetir
				else{
					((RelativeLayout.LayoutParams)findViewById(R.id.llGlobalSdPlaybackGravacao).getLayoutParams()).topMargin = (int)posYSdPlaybackRecord; //settando a posicao Y do sd em q ficarao os butoes de play, record e repetir
					findViewById(R.id.llGlobalSdPlaybackGravacao).invalidate();
				}
					
				// Removed after the first pass, so later layouts do not reset the size or
				// position.
				sdBotoesPlaybackRecord.getViewTreeObserver().removeGlobalOnLayoutListener(this);		
			}
		});       
		
		// The repeat/stop button stops a running or paused playback. When nothing runs, it opens
		// the recording picker and starts playback, passing true where the middle button passes
		// false.
		ivCima.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Both alternatives require the recorder to be stopped, so this button does
				// nothing while recording.
				if( (MIDIPlayer.estado.equals(MIDIPlayer.Estado.REPRODUZINDO) && MIDIRecorder.estado.equals(MIDIRecorder.Estado.PARADO)) || 
						(MIDIPlayer.estado.equals(MIDIPlayer.Estado.PAUSADO) && MIDIRecorder.estado.equals(MIDIRecorder.Estado.PARADO))){ //esta reproduzindo algo e deve parar
					// The same teardown appears in onFimReproducao and onBackPressed: bring the
					// play button back, discard the chronometer and restore the idle icons; only
					// here and in onBackPressed is MIDIPlayer.parar called afterwards.
					animarChegarBotoes(ivMeio);
					cronometro.hide();
					cronometro.parar();
					cronometro = null;
					ivMeio.setImageDrawable(dwbPlay);					
					ivCima.setImageDrawable(dwbRepetir);
					ivBaixo.setImageDrawable(dwbMicrofone);			
									
					MIDIPlayer.parar();
				}else if(MIDIPlayer.estado.equals(MIDIPlayer.Estado.PARADO) && MIDIRecorder.estado.equals(MIDIRecorder.Estado.PARADO)){ //comeca a reproduzir
					// Nothing changes until the dialog calls onEscolheuGravacao; cancelling leaves
					// every button as it was.
					new AbrirGravacaoDialogMIDI(new AbrirGravacaoDialogMIDI.EscolheuGravacaoMIDIListener() {		
						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						@Override
						public void onEscolheuGravacao(final MidiFile arquivoGravacao, boolean ehMIDI) {	
							animarSairBotoes(ivMeio);	
								
							ImageView botaoEmQuestao = ivMeio;
							// seq is the button's slot in the drawer and serves as the vertical
							// position before API 11. The middle button has seq 1, so with
							// 60-pixel buttons posYBotao is 60 and the chronometer centre is 60 +
							// 30 = 90.
							float seq = botaoEmQuestao == ivCima ? 0 : (botaoEmQuestao == ivMeio ? 1 : 2); //posicao do botao no sd: cima 0, meio 1, baixo 2
							int[] locationUtil = new int[2];
							botaoEmQuestao.getLocationOnScreen(locationUtil);
							// x comes from the button's position on screen, while y comes from
							// getY relative to its parent, or from seq on older versions.
							float posXBotao = locationUtil[0];
							float posYBotao = isApi11PCima() ? botaoEmQuestao.getY() : seq * ivBaixo.getHeight();
							float metadeDaAlturaBotao = botaoEmQuestao.getHeight() / 2F;
							float metadeDaLarguraBotao = botaoEmQuestao.getWidth() / 2F;							
							
							// The chronometer is centred on the button that just animated away:
							// position plus half the width and half the height.
							cronometro = new Cronometro(handler, posXBotao + metadeDaLarguraBotao, posYBotao + metadeDaAlturaBotao);    											
							cronometro.iniciar();
							cronometro.show();
							
							//alterando os icones
							ivCima.setImageDrawable(dwbStop);					
							ivBaixo.setImageDrawable(dwbPause); 							
							
							//inicializando a reproducao da gravacao
							MIDIPlayer.reproduzir(arquivoGravacao, true);
						}
						
						@Override
						public void onCancelouEscolherGravacao() {}

						@Override
						public void onErroAoAbrirDisco() {
							// Posted to the UI handler so the Toast is created on the main thread
							// whatever thread reports the error.
							handler.post(new Runnable() {								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), R.string.msg_erro_ao_abrir_disco, Toast.LENGTH_LONG).show();									
								}
							});
						}
					}, true).show(getSupportFragmentManager(), "dialog reproducao MIDI");
				}
			}
		});
		
		// The play button stops a recording in progress. When nothing runs, it opens the picker
		// and plays with false as the second argument.
		ivMeio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				if(MIDIRecorder.estado.equals(MIDIRecorder.Estado.GRAVANDO) && MIDIPlayer.estado.equals(MIDIPlayer.Estado.PARADO)){ //esta gravando uma musica, entao, vamos parar de gravar
					// Record and repeat come back, since starting a recording animated both away.
					animarChegarBotoes(ivBaixo, ivCima);
					cronometro.hide();
					cronometro.parar();
					cronometro = null;
					ivBaixo.setImageDrawable(dwbMicrofone);
					ivMeio.setImageDrawable(dwbPlay);
					
					// Each outcome of saving shows only a Toast, posted to the UI handler; the
					// button icons were already reset above.
					MIDIRecorder.finalizarGravacao(ObvaVoActivity.this, new SalvarGravacaoDialogMIDI.GravacaoMIDIDialogListener() {							
						@Override
						public void onGravacaoSalvaComSucesso() {
							handler.post(new Runnable() {								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), R.string.msg_gravacao_salva_com_sucesso, Toast.LENGTH_LONG).show();									
								}
							});
						}
						@Override
						public void onGravacaoCancelada() {
							handler.post(new Runnable() {								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), R.string.msg_gravacao_descartada, Toast.LENGTH_LONG).show();									
								}
							});
						}
						@Override
						public void onFalhasAoSalvarGravacao() {
							handler.post(new Runnable() {								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), R.string.msg_erro_salvar_gravacao, Toast.LENGTH_LONG).show();									
								}
							});
						}
					});		
				}else if(MIDIPlayer.estado.equals(MIDIPlayer.Estado.PARADO) && MIDIRecorder.estado.equals(MIDIRecorder.Estado.PARADO)){ //nao esta reproduzindo nada entao pode inicializar uma reproducao
					// Same start sequence as the top button, differing only in the false flags
					// passed to the dialog and to reproduzir.
					new AbrirGravacaoDialogMIDI(new AbrirGravacaoDialogMIDI.EscolheuGravacaoMIDIListener() {
						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						@Override
						public void onEscolheuGravacao(final MidiFile arquivoGravacao, boolean ehMIDI) {
							animarSairBotoes(ivMeio);
							
							ImageView botaoEmQuestao = ivMeio;
							float seq = botaoEmQuestao == ivCima ? 0 : (botaoEmQuestao == ivMeio ? 1 : 2); //posicao do botao no sd: cima 0, meio 1, baixo 2
							int[] locationUtil = new int[2];
							botaoEmQuestao.getLocationOnScreen(locationUtil);
							float posXBotao = locationUtil[0];
							float posYBotao = isApi11PCima() ? botaoEmQuestao.getY() : seq * ivBaixo.getHeight();
							float metadeDaAlturaBotao = botaoEmQuestao.getHeight() / 2F;
							float metadeDaLarguraBotao = botaoEmQuestao.getWidth() / 2F;						
							
							cronometro = new Cronometro(handler, posXBotao + metadeDaLarguraBotao, posYBotao + metadeDaAlturaBotao);    											
							cronometro.iniciar();
							cronometro.show();
							
							//alterando os icones
							ivCima.setImageDrawable(dwbStop);					
							ivBaixo.setImageDrawable(dwbPause); 
							
							//inicializando a reproducao da gravacao
							MIDIPlayer.reproduzir(arquivoGravacao, false);
						}	
						@Override
						public void onCancelouEscolherGravacao() {}										
						@Override
						public void onErroAoAbrirDisco() {
							handler.post(new Runnable() {								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), R.string.msg_erro_ao_abrir_disco, Toast.LENGTH_LONG).show();									
								}
							});					
						}
					}, false).show(getSupportFragmentManager(), "dialog reproducao MIDI");
				}			
			}
		});
		
		// The record/pause button starts recording when idle, pauses a running playback, or
		// resumes a paused one.
		ivBaixo.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {

                if(MIDIRecorder.estado.equals(MIDIRecorder.Estado.PARADO) && MIDIPlayer.estado.equals(MIDIPlayer.Estado.PARADO)){ //comeca a gravar
                    // Record and repeat leave while recording. The middle button stays and turns
                    // into stop, which its handler then uses to end the recording.
                    animarSairBotoes(ivBaixo, ivCima);

                    // Unlike playback, recording starts at once, with no dialog.
                    MIDIRecorder.iniciarGravacao();

                    ImageView botaoEmQuestao = ivBaixo;
                    float seq = botaoEmQuestao == ivCima ? 0 : (botaoEmQuestao == ivMeio ? 1 : 2); //posicao do botao no sd: cima 0, meio 1, baixo 2
                    int[] locationUtil = new int[2];
                    botaoEmQuestao.getLocationOnScreen(locationUtil);
                    float posXBotao = locationUtil[0];
                    float posYBotao = isApi11PCima() ? botaoEmQuestao.getY() : seq * ivBaixo.getHeight();
                    float metadeDaAlturaBotao = botaoEmQuestao.getHeight() / 2F;
                    float metadeDaLarguraBotao = botaoEmQuestao.getWidth() / 2F;							

                    cronometro = new Cronometro(handler, posXBotao + metadeDaLarguraBotao, posYBotao + metadeDaAlturaBotao);    											
                    cronometro.iniciar();
                    cronometro.show();        
                    
                    ivMeio.setImageDrawable(dwbStop);			

                }else if(MIDIRecorder.estado.equals(MIDIRecorder.Estado.PARADO) && MIDIPlayer.estado.equals(MIDIPlayer.Estado.REPRODUZINDO)){ //esta reproduzindo uma musica, entao pode pausar
                    // Pausing keeps the chronometer object, so the resume branch can call iniciar
                    // on the same instance.
                    ivBaixo.setImageDrawable(dwbPlay);
                    cronometro.pausar();
                    MIDIPlayer.pausar();
                }else if(MIDIRecorder.estado.equals(MIDIRecorder.Estado.PARADO) && MIDIPlayer.estado.equals(MIDIPlayer.Estado.PAUSADO)){ //esta com uma reproducao pausada, agora deve voltar a reproduzir
                    ivBaixo.setImageDrawable(dwbPause);
                    cronometro.iniciar();
                    // Resuming passes no file, and the chronometer continues through iniciar on
                    // the existing instance.
                    MIDIPlayer.reproduzir(null, false);
                }                  
			}
		});
        
        // The settings show case is posted 300 ms later, and only if its preference flag says it
        // was never shown.
        new Handler().postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(!Util.configuracoesPreferences.getBoolean("exibiuShowCaseConfiguracoesHandler", false)) //pode exibir o show case se ele nunca foi exibido
					ShowCaseUtils.exibirShowCase(ShowCaseUtils.SHOWCASE_CONFIGURACOES_HANDLER);
			}
		}, 300);
        
        // The bass adjustment panel starts hidden.
        Util.setVisibility(painelAjustesBaixos, View.GONE);
	}	
	
	/**
	 * Adds a settings button to each adjustment panel, only on API 14 and later, only when
	 * Util.ehTela7Mais() is false, and only when the device has no permanent menu key.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void adicionarBotaoConfiguracoes(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && 
				(!Util.ehTela7Mais() & !ViewConfiguration.get(this).hasPermanentMenuKey())){ //botao configuracoes no rodape
	        // Both buttons share this listener, which opens the menu inflated in
	        // onCreateOptionsMenu.
	        final View.OnClickListener configListener = new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					openOptionsMenu();
				}
			};

	        ImageView ivConfigPainelTeclado = new ImageView(this); 
	 		ivConfigPainelTeclado.setOnClickListener(configListener); 	    
	 		//Setting layout params
	 		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	 		
	 		ivConfigPainelTeclado.setImageResource(R.drawable.btn_configuracoes);
	 		// The button sits in the bottom-right corner of the keyboard panel and, below, the
	 		// top-left corner of the bass panel.
	 		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	 		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);	 		
	 		painelAjustesTeclado.addView(ivConfigPainelTeclado, params);
	 		
	 		ImageView ivConfigPainelBaixos = new ImageView(this); 
	 		ivConfigPainelBaixos.setOnClickListener(configListener); 	    
	 		//Setting layout params
	 		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	 		
	 		ivConfigPainelBaixos.setImageResource(R.drawable.btn_configuracoes);
	 		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	 		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	 		
	 		painelAjustesBaixos.addView(ivConfigPainelBaixos, params2);	
		}
	}	
	
	/**
	 * Stacks the settings button, the learn-songs button and the top drawer button in
	 * rlGlobalBotoesPlaybackRecord, each one button size square. The IDs are set so that the BELOW
	 * rules can refer to them.
	 */
	public void adicionarBotoesSDPlaybackRecordTablet(){
		ivConfig = new ImageView(this);
		ivConfig.setId(898989);
		ivConfig.setImageResource(R.drawable.btn_configuracoes);
		ivConfig.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams lParamsConfig = new RelativeLayout.LayoutParams((int)tamanhoBotoesSdPlaybackRecord, (int)tamanhoBotoesSdPlaybackRecord);
		lParamsConfig.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ivConfig.setLayoutParams(lParamsConfig);
		ivConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		
		ivTrainning = new ImageView(this);
		ivTrainning.setId(999999);
		ivTrainning.setImageResource(R.drawable.btn_aprender_musicas);
		ivTrainning.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams lParamsTrainning = new RelativeLayout.LayoutParams((int)tamanhoBotoesSdPlaybackRecord, (int)tamanhoBotoesSdPlaybackRecord);
		// BELOW uses ivConfig's ID, so setId must run before this rule.
		lParamsTrainning.addRule(RelativeLayout.BELOW, ivConfig.getId());
		ivTrainning.setLayoutParams(lParamsTrainning);
		
		ivTrainning.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the keyboard's sliding drawer and then reveals the learn-songs panel.
				tecladoFragment.sdRolarTeclado.open();
				painelAprenderMusicas.onRevelarPainel();			
			}
		});
		
		RelativeLayout.LayoutParams lParamsIvCima = new RelativeLayout.LayoutParams((int)tamanhoBotoesSdPlaybackRecord, (int)tamanhoBotoesSdPlaybackRecord);
		lParamsIvCima.addRule(RelativeLayout.BELOW, ivTrainning.getId());
		// Replaces ivCima's layout params so it sits below the learn-songs button with a 3 dp gap;
		// the drawer's layout listener adds this topMargin to the drawer height.
		lParamsIvCima.topMargin = Util.getDensidadePixels(3);
		ivCima.setLayoutParams(lParamsIvCima);
		
		((RelativeLayout)findViewById(R.id.rlGlobalBotoesPlaybackRecord)).addView(ivConfig);
		((RelativeLayout)findViewById(R.id.rlGlobalBotoesPlaybackRecord)).addView(ivTrainning);
	}
	
	/**
	 * Routes each touch by mode; while a show case is visible, nothing is handled and the touch is
	 * not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumiu = false;
		if(!ShowCaseUtils.showCase.isShown()){ //so trata o toque se nenhum showcase estiver sendo exibido
			// If the keyboard panel is adjusting but intercepta returns false, the bass branch
			// handles the touch when that panel is also adjusting. Otherwise the final else
			// consumes the touch without acting on it.
			if(painelAjustesTeclado.ajustando && tecladoFragment.intercepta(event, event.getPointerId(0))){
				tecladoFragment.scaleDetector.onTouchEvent(event);
				consumiu = true;
			}
			else if(painelAjustesBaixos.ajustando)
				consumiu = baixosFragment.moverGestureDetector.onTouchEvent(event) ? true : baixosFragment.scaleDetector.onTouchEvent(event);	
			else if(!painelAjustesTeclado.ajustando && !painelAjustesBaixos.ajustando){ //deixa o colisaoBotoesDetector detectar os cliques em botoes
				// With no panel adjusting, the collision detector decides which button a touch
				// hits.
				consumiu = colisaoBotoesDetector.onTouchEvent(event);
			}
			else
				consumiu = true;
		}			
		return consumiu;
	}
	
	@Override
	public void onAjustarTeclado() {
		// Remembers whether the drawer was open, closes it with the horizontal animation, disables
		// its container and reveals the keyboard panel; onAjustarBaixos does the same for the bass
		// panel.
		sdPlaybackRecordEstavaAberto = sdBotoesPlaybackRecord.isOpened();
		if(sdBotoesPlaybackRecord.isOpened()){ //fecha o sd playback record si estiver aberto
			sdBotoesPlaybackRecord.close();
			sdBotoesPlaybackRecord.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_sd_horizontal));
		}
		Util.setEnable(findViewById(R.id.llGlobalSdPlaybackGravacao), false);
		painelAjustesTeclado.onRevelarPainel();
	}

	@Override
	public void onAjustarBaixos() {
		sdPlaybackRecordEstavaAberto = sdBotoesPlaybackRecord.isOpened();
		if(sdBotoesPlaybackRecord.isOpened()){ //fecha o sd playback record si a baixaria for revelada e o sd estiver aberto
			sdBotoesPlaybackRecord.close();
			sdBotoesPlaybackRecord.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_sd_horizontal));
		}
		Util.setEnable(findViewById(R.id.llGlobalSdPlaybackGravacao), false);
		painelAjustesBaixos.onRevelarPainel();
	}
	
	/**
	 * Cria uma animacao dos botoes de record, playback sumirem
	 * @param botoes
	 */
	public void animarSairBotoes(View... botoes){
		// One animation object is shared by all given views. They are disabled at once so taps
		// during the animation do nothing, and they turn INVISIBLE when it ends.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.animation_sair_botoes_playback_record);
        anim.setAnimationListener(new Animation.AnimationListener() {
        	private View[] botoes;
			// An anonymous class has no constructor, so create() stores the views and returns the
			// listener itself.
			private Animation.AnimationListener create(View[] botoes) {
                this.botoes = botoes;
                return this;
            }
			
			@Override
			public void onAnimationStart(Animation animation) { }
			@Override
			public void onAnimationRepeat(Animation animation) { }			
			@Override
			public void onAnimationEnd(Animation animation) {
				for(final View view : botoes)	
					Util.setVisibility(view, View.INVISIBLE);
			}			
		}.create(botoes));
        
        for(final View v : botoes){
        	v.setEnabled(false);
        	v.startAnimation(anim); 
        }      
	}
	
	/**
	 * Cria uma animacao dos botoes de record, playback aparecerem
	 * @param botoes
	 */
	public void animarChegarBotoes(View... botoes){
		// Mirrors animarSairBotoes: the views become visible at once and are re-enabled only when
		// the animation ends, so they cannot be tapped while arriving.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.animation_chegar_botoes_playback_record);
        anim.setAnimationListener(new Animation.AnimationListener() {
        	private View[] botoes;
			private Animation.AnimationListener create(View[] botoes) {
                this.botoes = botoes;
                return this;
            }
			
			@Override
			public void onAnimationStart(Animation animation) { }
			@Override
			public void onAnimationRepeat(Animation animation) { }			
			@Override
			public void onAnimationEnd(Animation animation) {
				for(final View view : botoes)
					view.setEnabled(true);
			}
			
		}.create(botoes));
        
        for(final View v : botoes){
	        Util.setVisibility(v, View.VISIBLE);      
	    	v.startAnimation(anim); 
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Points Util.context at this application's context each time the activity resumes.
		Util.context = getApplicationContext();
	}
	
	@Override
	public void onRepetir() {
		 // Resets the current session's chronometer; cronometro is non-null only while a session
		 // runs.
		 cronometro.resetar();  
	}
	
	@Override
	public void onFimReproducao() {
		// Posted to the UI handler, then tears down the same way as the stop branch of the top
		// button, without calling MIDIPlayer.parar.
		handler.post(new Runnable() {			
			@Override
			public void run() {
				animarChegarBotoes(ivMeio);
				cronometro.hide();
				cronometro.parar();
				cronometro = null;
				ivMeio.setImageDrawable(dwbPlay);					
				ivCima.setImageDrawable(dwbRepetir);
				ivBaixo.setImageDrawable(dwbMicrofone);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_android_accordion_activity, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		// The about item opens AboutDialog, and every item still goes on to the superclass
		// handler.
		case R.id.menu_about:
			AboutDialog aboutDialog = new AboutDialog();			
			aboutDialog.show(getSupportFragmentManager(), "Dialog about");		
			break;

		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * HONEYCOMB is API level 11, the level that added the View.setY and View.getY calls used for
	 * drawer positioning.
	 */
	public boolean isApi11PCima(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the first open panel in this order: bass adjustments, keyboard adjustments,
		// learn songs. Adjustment panels are saved before hiding, and nothing happens while a show
		// case is visible.
		if(painelAjustesBaixos.ajustando){		
			if(!ShowCaseUtils.showCase.isShown()){
				Util.salvarTodasConfigsBaixos();
				painelAjustesBaixos.onEscoderPainel();
			}	  
		}else if(painelAjustesTeclado.ajustando){
			if(!ShowCaseUtils.showCase.isShown()){
				Util.salvarTodasConfigsTeclado();
				painelAjustesTeclado.onEscoderPainel();
			}
		}else if(painelAprenderMusicas.exibindo){
			painelAprenderMusicas.onEscoderPainel();
		}else{ 
			// After stopping playback, execution continues to the recording check, so if nothing
			// is recording, the same press goes on to the close dialog or to finishing.
			if (MIDIPlayer.estado.equals(MIDIPlayer.Estado.REPRODUZINDO) || MIDIPlayer.estado.equals(MIDIPlayer.Estado.PAUSADO)){	
				animarChegarBotoes(ivMeio);
				cronometro.hide();
				cronometro.parar();
				cronometro = null;
				ivMeio.setImageDrawable(dwbPlay);					
				ivCima.setImageDrawable(dwbRepetir);
				ivBaixo.setImageDrawable(dwbMicrofone);
				MIDIPlayer.parar();					
			}		
			// While recording, the activity finishes only after the save step reports an outcome,
			// from the posted Runnable.
			if(MIDIRecorder.estado.equals(MIDIRecorder.Estado.GRAVANDO)){
				animarChegarBotoes(ivBaixo, ivCima);
				cronometro.hide();
				cronometro.parar();
				cronometro = null;
				ivBaixo.setImageDrawable(dwbMicrofone);
				ivMeio.setImageDrawable(dwbPlay);				
				MIDIRecorder.finalizarGravacao(ObvaVoActivity.this, new SalvarGravacaoDialogMIDI.GravacaoMIDIDialogListener() {							
					@Override
					public void onGravacaoSalvaComSucesso() {
						handler.post(new Runnable() {								
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), R.string.msg_gravacao_salva_com_sucesso, Toast.LENGTH_LONG).show();	
								finish();
							}
						});
					}
					@Override
					public void onGravacaoCancelada() {
						handler.post(new Runnable() {								
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), R.string.msg_gravacao_descartada, Toast.LENGTH_LONG).show();
								finish();
							}
						});
					}
					@Override
					public void onFalhasAoSalvarGravacao() {
						handler.post(new Runnable() {								
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), R.string.msg_erro_salvar_gravacao, Toast.LENGTH_LONG).show();			
								finish();
							}
						});
					}
				});
			}else{
				// The dialog is skipped once its remember box has been checked;
				// SoundBank.executando is then set to false and the default back behaviour runs.
				if(!Util.configuracoesPreferences.getBoolean("exibirDialogFecharApp", false))
					exibirDialogFecharAplicacao();
				else{
					SoundBank.executando = false;
					super.onBackPressed();
				}
			}			
		}			
	}	
	
	/**
	 * Exibe um AlertDialog perguntando si realmente o usario quer fechar o App
	 */
	public void exibirDialogFecharAplicacao(){
		// Builds the confirm dialog from dialog_fechar_aplicacao. OK stores the checkbox state
		// under exibirDialogFecharApp, which onBackPressed reads, then clears SoundBank.executando
		// and finishes; Cancel only closes the dialog.
		final View root = getLayoutInflater().inflate(R.layout.dialog_fechar_aplicacao, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);   
	    builder.setTitle(R.string.tituloDialogFecharAplicacao);	    
	    builder.setView(root);
	    builder.setPositiveButton(R.string.OkDialogFecharAplicacao, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {	   
	        	Util.salvarConfigPref("exibirDialogFecharApp", ((CheckBox)root.findViewById(R.id.cbLembrarAcaoDialogFecharApp)).isChecked());
	        	SoundBank.executando = false;
	        	ObvaVoActivity.this.finish();	        	
	        }
	    });
	    builder.setNegativeButton(R.string.cancelarDialogFecharAplicacao,  new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { /*continua na activity*/ }
	    });
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}

	
	@Override
	protected void onDestroy() {
		// After the superclass teardown, stops license checking and releases the sound bank.
		super.onDestroy();
		checadorLicenca.onDestroy();
		SoundBank.release();
	}
	
	/**
	 * Updates the volume and progress bar on every scroll step, and saves the wheel's volume as a
	 * preference once its scroll finishes.
	 */
	private Wheel.OnScrollListener wheelSrollVolumesListener = new Wheel.OnScrollListener() {
		
		@Override
		public void onScrollStarted(Wheel wheel, float value, int duration) {}
		
		@Override
		public void onScrollFinished(Wheel wheel, float value, int duration) {
			if(wheel == wlVolumeBaixos)
				Util.salvarConfigPref("volumeBaixos", SoundBank.volumeBaixos);
			if(wheel == wlVolumeTeclado)
				Util.salvarConfigPref("volumeTeclado", SoundBank.volumeTeclado);
		}
		
		@Override
		public void onScroll(Wheel wheel, float value, int roundValue) {
			// Clamps the value to −1..1 and maps it to 0..1. So −1 gives 0, 0 gives 0.5, 0.4 gives
			// 0.7 with a progress of 70, and 3 is clamped to 1.
			if(value < -1.0f)
				value = -1;			
			value = ((value > 1.0f ? 1.0f : value) + 1.0f) / 2.0f;	
			if(wheel == wlVolumeTeclado){
				pbVolumeTeclado.setProgress((int)(value * 100));
				SoundBank.volumeTeclado = value;
			}else if(wheel == wlVolumeBaixos){
				pbVolumeBaixos.setProgress((int)(value * 100));
				SoundBank.volumeBaixos = value;
			}
		}
	};
	
	@Override
	public void onEvento(final MidiEvent event, final boolean ehTecla, final boolean ehPress) { //levanta que houve um evento na reproducao MIDI
		// Events are ignored unless MIDIPlayer.exibirPressionamentosGravacoes is set, and the
		// display update is posted to the UI thread.
		if(MIDIPlayer.exibirPressionamentosGravacoes){
			handler.post(new Runnable() {					
				@Override
				public void run() {
					// Only NoteOn and NoteOff change the display: ehTecla picks keyboard or bass,
					// and ehPress selects the pressed or released look.
					if(event instanceof NoteOn || event instanceof NoteOff){
						// For keys, 40 is subtracted from the note value before the lookup; bass
						// notes are used as they are.
						if(ehTecla)
							tecladoFragment.getTeclaByNumero(((event instanceof NoteOn) ? ((NoteOn)event).getNoteValue() : ((NoteOff)event).getNoteValue()) - 40).setTipoResource(ehPress);
						else{
							// The MIDI note value is the bass number, as MIDIRecorder writes it.
							int i = ((event instanceof NoteOn) ? ((NoteOn)event).getNoteValue() : ((NoteOff)event).getNoteValue());							
							baixosFragment.getBaixoByNumero(i).setTipoResource(ehPress);
						}
					}					
				}
			});
		}
	}
	
	/**
	 * This and the next three lifecycle overrides only call the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();		
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// On stop, the collision detector is cleared and SoundBank.onStop is called with null.
		colisaoBotoesDetector.clear();
		SoundBank.onStop(null);
	}
}
