/*
 * Records button presses as MIDI note events in two tracks, one per channel, using uptime elapsed
 * since iniciarGravacao. iniciarGravacao must run first, since it sets the start time and creates
 * both tracks. gravarEvento then appends a NoteOn or NoteOff for each press or release.
 * finalizarGravacao adds a tempo track in 4/4 at 60 BPM and hands the three tracks to a save
 * dialog. All state is static.
 */
package com.obvavo.app.media;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.obvavo.activity.fragment.dialog.SalvarGravacaoDialogMIDI;
import com.obvavo.app.Botao;
import com.obvavo.app.Tecla;
import com.obvavo.app.media.midi.MidiTrack;
import com.obvavo.app.media.midi.event.ChannelEvent;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.media.midi.event.ProgramChange;
import com.obvavo.app.media.midi.event.meta.Tempo;
import com.obvavo.app.media.midi.event.meta.TimeSignature;

import java.util.ArrayList;

public class MIDIRecorder {


	public static final String TAG = "MIDIRecorder";

	
	public static final String caminhoGravacoes = "ObvaVo/Records";	

	/**
	 * MIDIPlayer compares against CHANNEL_BAIXOS during playback to tell bass notes from keyboard
	 * notes.
	 */
	public static final int CHANNEL_TECLADO = 0;	
	public static final int CHANNEL_BAIXOS = 1;

	
	public static Estado estado = Estado.PARADO;
	public static long timeStampInicioGravacao;
	
	public static MidiTrack midiTrackTeclado;
	public static MidiTrack midiTrackBaixos;
	public static MidiTrack midiTrackTempo;

	
	public static interface GravacaoFinalizadaListener{
		void onFinalizouCicloGravacao(boolean salvo);
	}
	
	
	
	public static void iniciarGravacao(){	

		timeStampInicioGravacao = SystemClock.uptimeMillis();
		midiTrackTeclado = new MidiTrack();
		midiTrackBaixos = new MidiTrack();
		
		estado = Estado.GRAVANDO;
		
		// A ProgramChange at tick 10 on each channel sets the instrument: accordion for the
		// keyboard track, acoustic bass for the bass track.
		ProgramChange instrumentoAcordeonEvent = new ProgramChange(10, CHANNEL_TECLADO, ProgramChange.MidiProgram.ACCORDION.programNumber());
		ProgramChange instrumentoBaixoEvent = new ProgramChange(10, CHANNEL_BAIXOS, ProgramChange.MidiProgram.ACOUSTIC_BASS.programNumber());
		midiTrackTeclado.insertEvent(instrumentoAcordeonEvent);
		midiTrackBaixos.insertEvent(instrumentoBaixoEvent);
		
		
		
	}
	
	public static void gravarEvento(final Botao b, boolean ehPressionar) {

		int canal = -1;
		long tempoDecorridoMs = SystemClock.uptimeMillis() - timeStampInicioGravacao;
		// 480 ticks por segundo
		long tick = (480L * tempoDecorridoMs) / 1000;
		int nota = -1;
		int velocity = -1;

		MidiTrack midiTrack = null;
		
		if (b instanceof Tecla) {
			canal = CHANNEL_TECLADO;
			// Keyboard keys are shifted up by 40, so numero 5 becomes note 45. Bass buttons use
			// numero unchanged.
			nota = b.numero + 40;
			// The current volume is read at each event and truncated, e.g. volumeTeclado 0.5 gives
			// 63.
			velocity = (int) (SoundBank.volumeTeclado * 127f);
			midiTrack = midiTrackTeclado;
		} else {
			canal = CHANNEL_BAIXOS;
			nota = b.numero;
			velocity = (int) (SoundBank.volumeBaixos * 127f);
			midiTrack = midiTrackBaixos;
		}

		ChannelEvent channelEvent = null;

		if (ehPressionar) {					
			channelEvent = new NoteOn(tick, canal, nota, velocity);
		} else {
			// Releases are written as NoteOff with velocity 0 on the same channel and note as the
			// press.
			channelEvent = new NoteOff(tick, canal, nota, 0);
		}

		midiTrack.insertEvent(channelEvent);
	}
	
	
	
	public static void finalizarGravacao(FragmentActivity act, SalvarGravacaoDialogMIDI.GravacaoMIDIDialogListener gravacaoMIDIDialogListener){
		
		
		// Recording stops here, before the dialog is shown. The tracks stay in the static fields
		// until the next iniciarGravacao replaces them.
		estado = Estado.PARADO;

		ArrayList<MidiTrack> tracks = new ArrayList<MidiTrack>();
		
		
		TimeSignature ts = new TimeSignature();
		ts.setTimeSignature(4, 4, 24, 8);
		
		Tempo t = new Tempo();
		t.setBpm(60);
		
		midiTrackTempo = new MidiTrack();
		midiTrackTempo.insertEvent(ts);
		midiTrackTempo.insertEvent(t);

		
		
		// The tempo track goes first, followed by the keyboard track and then the bass track.
		tracks.add(midiTrackTempo);        
		tracks.add(midiTrackTeclado);
		tracks.add(midiTrackBaixos);
        
		
		
		SalvarGravacaoDialogMIDI salvarGravacaoDialogMIDI = new SalvarGravacaoDialogMIDI(tracks, gravacaoMIDIDialogListener);
		salvarGravacaoDialogMIDI.show(act.getSupportFragmentManager(), "Salvar gravacao MIDI");		
	}

	
	
	public static String debug(){
		return "Estado MIDIRecorder: " + estado.toString();
	}
	
	
	public static enum Estado {GRAVANDO, PARADO}

	
}
