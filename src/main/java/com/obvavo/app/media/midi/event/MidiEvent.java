package com.obvavo.app.media.midi.event;

/**
 * An event of a MIDI track, placed at a tick counted from the start of the track.
 */
public abstract class MidiEvent {

	/**
	 * An absolute tick, not a delta. The writer derives deltas from consecutive events.
	 */
	protected long tick;

	protected MidiEvent(long tick) {
		this.tick = tick;
	}

	public long getTick() {
		return tick;
	}

	/**
	 * The bytes written after the event's delta time: status, then the data bytes.
	 */
	public abstract byte[] getBytes();
}
