package com.obvavo.app.media.midi.util;

import com.obvavo.app.media.midi.event.MidiEvent;

/**
 * Told by a MidiProcessor of its playback and of each event of the classes it was registered for.
 */
public interface MidiProcessorEventListener {

	/** fromBeginning is false when playback resumes after a pause. */
	public void onStart(boolean fromBeginning);

	/** ms is the event's time from the start of the file. */
	public void onEvent(MidiEvent event, long ms);

	/** finished is true at the natural end, false after stop(). */
	public void onStop(boolean finished);

	/**
	 * Called after playback pauses. A later start() calls onStart(false).
	 */
	public void onPausar();

	/** The end was reached with repetition on: playback starts again from the beginning. */
	public void onRepeticao();
}
