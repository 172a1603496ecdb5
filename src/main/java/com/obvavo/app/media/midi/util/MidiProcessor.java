package com.obvavo.app.media.midi.util;

import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.MidiTrack;
import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.meta.Tempo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays a MidiFile in real time on a thread of its own, handing each event of a registered class to
 * its listeners when its time comes. Events of all tracks are merged in tick order, and ticks are
 * turned into milliseconds by the resolution and the file's Tempo events.
 */
public class MidiProcessor {

	private final boolean comRepeticao;
	private final ArrayList<MidiEvent> eventos = new ArrayList<MidiEvent>();
	private final ArrayList<Long> msEventos = new ArrayList<Long>();
	/**
	 * A LinkedHashMap, so callbacks reach listeners in the order they first registered.
	 */
	private final Map<MidiProcessorEventListener, ArrayList<Class<? extends MidiEvent>>> listeners =
			new LinkedHashMap<MidiProcessorEventListener, ArrayList<Class<? extends MidiEvent>>>();

	private Thread thread;
	private boolean tocando;
	private boolean pausado;
	private int proximoEvento;
	/** Wall-clock time, in ms, at which the file's time 0 lies. */
	private long inicio;
	/** File time reached when a pause began. */
	private long msPausa;

	public MidiProcessor(MidiFile midiFile, boolean comRepeticao) {
		this.comRepeticao = comRepeticao;
		for (MidiTrack track : midiFile.getTracks()) {
			for (MidiEvent evento : track.getEvents()) {
				// The same insertion as MidiTrack.insertEvent. Events of equal tick keep track
				// order, earlier tracks first.
				int i = eventos.size();
				while (i > 0 && eventos.get(i - 1).getTick() > evento.getTick()) {
					i--;
				}
				eventos.add(i, evento);
			}
		}
		int mpqn = Tempo.MPQN_PADRAO;
		long tickTempo = 0;
		double msTempo = 0;
		for (MidiEvent evento : eventos) {
			// Milliseconds since the last tempo change: ticks * (mpqn / 1000) / resolution. At
			// 500000 and resolution 480, 480 ticks take 500 ms.
			double ms = msTempo + (evento.getTick() - tickTempo) * (mpqn / 1000.0) / midiFile.getResolution();
			msEventos.add((long) ms);
			// A Tempo takes effect only from its own tick. Its own time was computed with the
			// previous tempo.
			if (evento instanceof Tempo) {
				mpqn = ((Tempo) evento).getMpqn();
				tickTempo = evento.getTick();
				msTempo = ms;
			}
		}
	}

	public synchronized void registerEventListener(MidiProcessorEventListener listener, Class<? extends MidiEvent> classe) {
		if (!listeners.containsKey(listener)) {
			listeners.put(listener, new ArrayList<Class<? extends MidiEvent>>());
		}
		listeners.get(listener).add(classe);
	}

	/**
	 * Starts from the beginning, or goes on from where pause() stopped, the paused time not
	 * counted. Does nothing while playing.
	 */
	public synchronized void start() {
		if (tocando) {
			return;
		}
		// After a pause, proximoEvento and msPausa are kept, so playback goes on from where it
		// stopped.
		boolean doInicio = !pausado;
		if (doInicio) {
			proximoEvento = 0;
			msPausa = 0;
		}
		tocando = true;
		pausado = false;
		// Setting inicio back by the time already played keeps the file clock continuous across a
		// pause.
		inicio = agora() - msPausa;
		for (MidiProcessorEventListener l : listeners.keySet()) {
			l.onStart(doInicio);
		}
		// Each start makes a new thread. A thread from before the pause sees thread changed and
		// ends.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				tocar(Thread.currentThread());
			}
		});
		thread.start();
	}

	public synchronized void pause() {
		if (!tocando) {
			return;
		}
		tocando = false;
		pausado = true;
		msPausa = agora() - inicio;
		// Clearing thread tells the running loop to end, and notifyAll wakes it from its wait.
		thread = null;
		notifyAll();
		for (MidiProcessorEventListener l : listeners.keySet()) {
			l.onPausar();
		}
	}

	/**
	 * Ends playback, playing or paused; no event is delivered after it returns.
	 */
	public synchronized void stop() {
		if (!tocando && !pausado) {
			return;
		}
		tocando = false;
		pausado = false;
		thread = null;
		notifyAll();
		for (MidiProcessorEventListener l : listeners.keySet()) {
			l.onStop(false);
		}
	}

	private static long agora() {
		return System.nanoTime() / 1000000L;
	}

	/**
	 * The thread's loop. Waits are made on this object, so pause() and stop() wake it at once; a
	 * thread that is no longer the current one ends without touching any state.
	 */
	private synchronized void tocar(Thread esta) {
		// The loop compares thread with itself, so an old thread ends even after a new one has
		// started.
		while (thread == esta) {
			if (proximoEvento >= eventos.size()) {
				// A file with no length plays once even with repetition, or the loop would never wait.
				if (comRepeticao && !eventos.isEmpty() && msEventos.get(eventos.size() - 1) > 0) {
					proximoEvento = 0;
					// The clock restarts, so the first event again plays at its own time.
					inicio = agora();
					for (MidiProcessorEventListener l : listeners.keySet()) {
						l.onRepeticao();
					}
					continue;
				}
				tocando = false;
				thread = null;
				for (MidiProcessorEventListener l : listeners.keySet()) {
					l.onStop(true);
				}
				return;
			}
			// Time left until the next event. Zero or less means it is due now.
			long espera = msEventos.get(proximoEvento) - (agora() - inicio);
			if (espera > 0) {
				try {
					// wait releases the lock, so pause and stop can run meanwhile. After waking,
					// the loop checks everything again.
					wait(espera);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			MidiEvent evento = eventos.get(proximoEvento++);
			for (Map.Entry<MidiProcessorEventListener, ArrayList<Class<? extends MidiEvent>>> l : listeners.entrySet()) {
				for (Class<? extends MidiEvent> classe : l.getValue()) {
					if (classe.isInstance(evento)) {
						// A listener gets each event once, at the first of its classes that
						// matches.
						l.getKey().onEvent(evento, msEventos.get(proximoEvento - 1));
						break;
					}
				}
			}
		}
	}
}
