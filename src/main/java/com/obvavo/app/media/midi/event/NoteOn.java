/*
 * Note-on message: status nibble 0x9, with note and velocity as data bytes masked to 0–127.
 */
package com.obvavo.app.media.midi.event;

public class NoteOn extends ChannelEvent {

	public NoteOn(long tick, int channel, int note, int velocity) {
		super(tick, NOTE_ON, channel, note, velocity);
	}

	public int getNoteValue() {
		return valor1;
	}

	public int getVelocity() {
		return valor2;
	}
}
