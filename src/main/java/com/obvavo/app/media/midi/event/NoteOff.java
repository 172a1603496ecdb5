/*
 * Note-off message; note and velocity are its two data bytes, masked to 0–127 by ChannelEvent.
 */
package com.obvavo.app.media.midi.event;

public class NoteOff extends ChannelEvent {

	public NoteOff(long tick, int channel, int note, int velocity) {
		super(tick, NOTE_OFF, channel, note, velocity);
	}

	public int getNoteValue() {
		return valor1;
	}

	public int getVelocity() {
		return valor2;
	}
}
