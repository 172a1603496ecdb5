/*
 * Plays a text recording on a background thread. The file is split on "_" into events whose
 * comma-separated fields Evento parses. The thread waits until each event's time offset from the
 * start has passed, then plays a press through soundPool or fades the stream of a release. Streams
 * are tracked in a map keyed by keyMap. pausar, parar and restaurarReproducao only write the
 * volatile estado. The thread reads estado between 10 ms sleeps while waiting for an event, and
 * every 100 ms while paused. With repetition, the thread loops until it is stopped or replaced.
 */
package com.obvavo.app.media;

import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

public class Player {

	public static final String TAG = "Player";

	
	/**
	 * The identity of the map also marks which playback is current. Each thread keeps its own
	 * reference and compares it with this field.
	 */
	public static volatile HashMap<String, Integer> mapKeyStreamIDAtivos;
	

	
	
	
	public static volatile Estado estado = Estado.PARADO;
	public static enum Estado {REPRODUZINDO, PAUSADO, PARADO};



	public static PlayerListener playerListener;
	public static interface PlayerListener{
		public void onEventoExecutado(Evento evento);
		public void onFimReproducao();
		public void onRepetir();
		public void onReproduzir();
		public void onPausar();
		public void onParar();
		public void onRestaurarReproducao();
	}
	
	/**
	 * The map is created before the thread starts and is captured in create on the calling thread.
	 * A later call replaces the field, and the earlier thread quits silently at its next check.
	 */
	public static void reproduzir(final File arquivoGravacao, boolean comRepeticao){

		estado = Estado.REPRODUZINDO;
		playerListener.onReproduzir();
		
		mapKeyStreamIDAtivos = new HashMap<String, Integer>();
		
		
		
		new Thread(new Runnable() {

			private File arquivoGravacao;
			private boolean comRepeticao;
			// This playback's streams; a later reproduzir replaces the static map, which also
			// tells this thread that it was stopped.
			private HashMap<String, Integer> mapa;
			
			
			public Runnable create(File arquivoGravacao, boolean comRepeticao){
				this.arquivoGravacao = arquivoGravacao;
				this.comRepeticao = comRepeticao;
				this.mapa = mapKeyStreamIDAtivos;
				return this;
			}

			@Override
			public void run() {
				try {
					FileChannel fc = new FileInputStream(arquivoGravacao).getChannel();
					ByteBuffer bbGravacao = ByteBuffer.allocate((int) fc.size());
					fc.read(bbGravacao);
					fc.close();

					// Anything before the first "_" is not an event, so the loop starts at index
					// 1.
					String[] eventos = new String(bbGravacao.array()).split("_");
					
					Evento e;
					
					do {
						
						// With repetition, onRepetir fires at the start of every pass, including
						// the first.
						if (comRepeticao) {
							playerListener.onRepetir();
						}
						
						long tempoInicial = SystemClock.uptimeMillis();
					
						for(int i=1; i<eventos.length; i++){
							String eventoStr = eventos[i];
							e = new Evento(eventoStr);

							long tempoDecorrido = SystemClock.uptimeMillis() - tempoInicial;
							// The event fires once elapsed time exceeds its timeStamp, checked in
							// 10 ms steps. An event at 0 still waits one sleep.
							while(tempoDecorrido <= e.timeStamp){
								
								if (mapa != mapKeyStreamIDAtivos) {
									// A later reproduzir took over, after parar already gave
									// onParar.
									pararELiberarRecursos();
									return;
								}
								if (estado.equals(Estado.PARADO)) {
									pararELiberarRecursos();
									playerListener.onParar();
									return;
								}else if(estado.equals(Estado.PAUSADO)){								
									pausarELiberarRecursos();
									long timeStampTempoPausado = SystemClock.uptimeMillis();
									while(estado.equals(Estado.PAUSADO)){
										Thread.sleep(100);
									}
									
									if (estado.equals(Estado.REPRODUZINDO)) {
										long tempoPausado = SystemClock.uptimeMillis() - timeStampTempoPausado;
										tempoInicial += tempoPausado;
										tempoDecorrido = SystemClock.uptimeMillis() - tempoInicial;				
									}else if (estado.equals(Estado.PARADO)) {
										pararELiberarRecursos();
										playerListener.onParar();
										return;
									}								
								}								
								Thread.sleep(10);
								tempoDecorrido = SystemClock.uptimeMillis() - tempoInicial;								
								
							}							
							
							if (e.ehPressionar) {
								// Equal left and right volume, priority 1, no loop, normal rate. A
								// later press of the same keyMap overwrites the stored stream ID.
								int soundID = SoundBank.soundMap.get(e.keyMap).soundID;

								int streamID = SoundBank.soundPool.play(soundID, e.volume, e.volume, 1, 0, 1.0f);
								mapa.put(e.keyMap, streamID);									
							} else {
								// A release fades the stream stored for that keyMap instead of
								// stopping it at once, and its entry stays in the map.
								Thread t = new SoundBank.FadeThreadBotao(mapa.get(e.keyMap), e.volume);
								t.start();
							}							
						}
					}while(comRepeticao);

					// Reached only without repetition, after one full pass.
					estado = Estado.PARADO;
					playerListener.onFimReproducao();
					

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// The static field is reset only if it still holds this playback's map, so a newer
			// playback's map is left alone.
			private void pararELiberarRecursos(){
				for (Map.Entry<String, Integer> s : mapa.entrySet()) {
					SoundBank.soundPool.stop(s.getValue());
				}
				mapa.clear();
				if (mapKeyStreamIDAtivos == mapa) mapKeyStreamIDAtivos = null;
			}
			
			
			// Entries are kept so releases after resuming still find their stream IDs.
			private void pausarELiberarRecursos(){
				for (Map.Entry<String, Integer> s : mapa.entrySet()) {
					SoundBank.soundPool.stop(s.getValue());
				}
			}
		}.create(arquivoGravacao, comRepeticao)).start();
	}
	
	
	public static void pausar(){
		estado = Estado.PAUSADO;
		playerListener.onPausar();
	}
	
	
	/**
	 * The thread calls onParar itself when it sees PARADO at its next check.
	 */
	public static void parar(){
		estado = Estado.PARADO;
		playerListener.onParar();
	}
	
	public static void restaurarReproducao(){
		estado = Estado.REPRODUZINDO;
		playerListener.onRestaurarReproducao();
	}	
	
	
	
	/**
	 * Parses one event of seven comma-separated fields in order. These are a button char (only its
	 * first character is used), keyMap, numero, display note, time offset in ms, "1" for a press,
	 * and volume; e.g. "a,k1,1,C,1500,1,0.8" is a press at 1500 ms with volume 0.8. Too few fields
	 * or bad numbers throw, which ends playback.
	 */
	public static class Evento{
		public char botao;
		public String keyMap;
		public int numero;
		public String notaExibirNotas;
		public long timeStamp;
		public boolean ehPressionar;
		public float volume;
		public Evento(String eventStr) {			
			String[] atributos = eventStr.split(",");
			botao = atributos[0].charAt(0);
			keyMap = atributos[1];
			numero = Integer.valueOf(atributos[2]);
			notaExibirNotas = atributos[3];
			timeStamp = Long.valueOf(atributos[4]);
			ehPressionar = atributos[5].equals("1");
			volume = Float.valueOf(atributos[6]);
		}
		@Override
		public String toString() {
			return "Evento [botao=" + botao + ", keyMap=" + keyMap
					+ ", numero=" + numero + ", notaStr=" + notaExibirNotas
					+ ", timeStamp=" + timeStamp + ", ehPressionar="
					+ ehPressionar + "]";
		}
		
		
	}
	
	public static String debug(){
		return "Estado: " + estado.toString();
	}
}
