/*
 * Plays a MidiFile through a MidiProcessor, keeping all state in static fields that the
 * processor's callbacks share. reproduzir builds the processor and listener, and pausar and parar
 * set the state and forward to that processor, so reproduzir must run first. The inner listener
 * starts a SoundBank stream for each NoteOn and keeps it in a map keyed by channel and note. It
 * stops that stream on the matching NoteOff and reports every note event to midiPlayerListener,
 * which must be set before playback. Early stops and pauses stop every stream still held in the
 * map.
 */
package com.obvavo.app.media;

import android.os.Handler;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.media.midi.util.MidiProcessor;
import com.obvavo.app.media.midi.util.MidiProcessorEventListener;

import java.util.HashMap;
import java.util.Map;

public class MIDIPlayer {

	public static final String TAG = "MIDIPlayer";
	
	public static Handler handler;
	public static ObvaVoActivity activity;
	
	
	private static MidiProcessor midiProcessor;
	public static MidiProcessorEventListener meuPlayerEventListener;
	
	
	public static boolean exibirPressionamentosGravacoes = true;
	
	
	
	/**
	 * Streams still sounding, keyed "channel-note" (channel 1, note 36 gives "1-36"); created on
	 * each start from PARADO, emptied on pause and set to null by an early stop.
	 */
	public static HashMap<String, EventoMidiAtivo> mapKeyStreamIDAtivos;	
	
	public static enum Estado {REPRODUZINDO, PAUSADO, PARADO};
	public static Estado estado = Estado.PARADO;
	
	
	public static interface MIDIPlayerListener{
		public void onEvento(MidiEvent meuMidiEvento, boolean ehTeclado, boolean eVelOn);
		public void onFimReproducao();
		public void onRepetir();
	}

	public static MIDIPlayerListener midiPlayerListener;
	
	
	
	/**
	 * falseTodosMenos leaves at most one of these true; a flag that is already set makes a
	 * repeated onStart, onStop or onPausar do nothing until a different callback has run.
	 */
	public static boolean jaChamouReproduzir = false;
	public static boolean jaChamouParar = false;
	public static boolean jaChamouPausar = false;
	public static boolean jaChamouRepetir = false;
	
	
	
	
	
	
	
	/**
	 * Only from PARADO are a new processor, listener and stream map built; otherwise start is
	 * called on the existing processor, and arquivoGravacao and comRepeticao are ignored.
	 */
	public static void reproduzir(final MidiFile arquivoGravacao, boolean comRepeticao){

		if (estado.equals(Estado.PARADO)) {

			meuPlayerEventListener = new InternalMidiEventListener();
			midiProcessor = new MidiProcessor(arquivoGravacao, comRepeticao);
			midiProcessor.registerEventListener(meuPlayerEventListener, NoteOn.class);
			midiProcessor.registerEventListener(meuPlayerEventListener, NoteOff.class);

			mapKeyStreamIDAtivos = new HashMap<String, EventoMidiAtivo>();

		}

		estado = Estado.REPRODUZINDO;
		midiProcessor.start();

	}



	public static void pausar(){
		estado = Estado.PAUSADO;
		midiProcessor.pause();		
	}
	
	public static void parar(){
		estado = Estado.PARADO;
		midiProcessor.stop();
	}
	
	
	
	
	public static class InternalMidiEventListener implements MidiProcessorEventListener{
		
		private static final String TAG = "InternalMidiEventListener";
		int numOn = 0;
		int numOff = 0;
		
		
		public void debugar(){
		}
		
		private enum JaChamados {REPRODUZIR, REPETIR, PAUSAR, PARAR}; 
		

		/**
		 * Clears all four flags, then sets only the named one.
		 */
		private void falseTodosMenos(JaChamados menosEste){
			jaChamouReproduzir = false;
			jaChamouRepetir = false;
			jaChamouPausar = false;
			jaChamouParar = false;
			
			if (menosEste.equals(JaChamados.REPRODUZIR)) {
				jaChamouReproduzir = true;
			}else if (menosEste.equals(JaChamados.REPETIR)) {
				jaChamouRepetir = true;
			}else if (menosEste.equals(JaChamados.PAUSAR)) {
				jaChamouPausar = true;
			}else if (menosEste.equals(JaChamados.PARAR)) {
				jaChamouParar = true;
			}	
		}
		
		
		@Override
		public void onStart(boolean fromBeginning) {		
			if (!jaChamouReproduzir) {
				falseTodosMenos(JaChamados.REPRODUZIR);
			}		
		}

		
		@Override
		public void onEvent(MidiEvent event, long ms) {
			
			boolean ehTeclado = false;
			boolean ehPress = false;
			if (event instanceof NoteOn) {
				numOn++;
				ehPress = true;
				NoteOn noteOn = (NoteOn) event;
				// Velocity scaled to 0..1, e.g. 127 gives 1.0 and 64 about 0.5; kept for the
				// stopSound calls in the release helpers.
				float volume = noteOn.getVelocity() / 127.0f;
				// The bass channel selects the bass sounds; any other channel is treated as
				// keyboard.
				if (noteOn.getChannel() == MIDIRecorder.CHANNEL_BAIXOS) {
					ehTeclado = false;
				} else {
					ehTeclado = true;
				}
				String soundMapKey = SoundBank.getSoundMapKeyByCodigoMIDI(noteOn.getNoteValue(), ehTeclado);
				// A second NoteOn for the same channel and note replaces the entry, so the later
				// NoteOff stops only the newer stream.
				String chaveDoMIDIPlayerAtivos = "" + noteOn.getChannel() + "-" + noteOn.getNoteValue();
				int streamID = SoundBank.playSound(soundMapKey, ehTeclado);
				mapKeyStreamIDAtivos.put(chaveDoMIDIPlayerAtivos, new EventoMidiAtivo(noteOn, streamID, volume));
			} else if (event instanceof NoteOff) {
				numOff++;
				NoteOff noteOff = (NoteOff) event;
				ehPress = false;
				if (noteOff.getChannel() == MIDIRecorder.CHANNEL_BAIXOS) {
					ehTeclado = false;
				} else {
					ehTeclado = true;
				}
				
				String chaveDoMIDIPlayerAtivos = "" + noteOff.getChannel() + "-" + noteOff.getNoteValue();
				EventoMidiAtivo e = mapKeyStreamIDAtivos.get(chaveDoMIDIPlayerAtivos);
				// A NoteOff with no stored NoteOn stops nothing but is still reported below, with
				// ehPress false.
				if (e != null) {
					SoundBank.stopSound(e.streamID, ehTeclado);
					mapKeyStreamIDAtivos.remove(chaveDoMIDIPlayerAtivos);
				}
			}
			
			midiPlayerListener.onEvento(event, ehTeclado, ehPress);
		}

		@Override
		public void onStop(boolean finished) {
			debugar();
			if(!jaChamouParar){
				estado = Estado.PARADO;
				if (finished) {
					midiPlayerListener.onFimReproducao();
				}else {
					pararELiberarRecursos();
					if (exibirPressionamentosGravacoes) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								activity.tecladoFragment.setDrawableSoltarTodasTeclas();
							}
						});
					}
				}
				
				falseTodosMenos(JaChamados.PARAR);
			}		
		}

		@Override
		public void onPausar() {
			debugar();
			if(!jaChamouPausar){
				pausarELiberarRecursos();
				falseTodosMenos(JaChamados.PAUSAR);
			}
		}
		
		@Override
		public void onRepeticao() {
			debugar();
			midiPlayerListener.onRepetir();
			if(!jaChamouRepetir){
				falseTodosMenos(JaChamados.REPETIR);
			}
		}	
	}
	
	
	public static class EventoMidiAtivo{
		public NoteOn noteOn;
		public int streamID;
		public float volume;
		public EventoMidiAtivo(NoteOn noteOn, int streamID, float volume) {
			super();
			this.noteOn = noteOn;
			this.streamID = streamID;
			this.volume = volume;
		}
		@Override
		public String toString() {
			return "EventoMidiAtivo [noteOn=" + noteOn + ", streamID="
					+ streamID + ", volume=" + volume + "]";
		}
		
		
	}
	
	
	/**
	 * Leaves mapKeyStreamIDAtivos null; the next reproduzir from PARADO creates a new one.
	 */
	private static void pararELiberarRecursos(){
		for (Map.Entry<String, EventoMidiAtivo> s : mapKeyStreamIDAtivos.entrySet()) {
			SoundBank.stopSound(s.getValue().streamID, s.getValue().volume);
		}
		mapKeyStreamIDAtivos.clear();
		mapKeyStreamIDAtivos = null;
	}
	
	
	
	
	private static void pausarELiberarRecursos(){
		for (Map.Entry<String, EventoMidiAtivo> s : mapKeyStreamIDAtivos.entrySet()) {
			SoundBank.stopSound(s.getValue().streamID, s.getValue().volume);
		}
		mapKeyStreamIDAtivos.clear();
	}
	
	
	

	public static String debug(){
		return "Estado MIDIPlayer: " + estado.toString();
	}

	
	
}
