package com.obvavo.app.media.midi.event.meta;

import com.obvavo.app.media.midi.event.MidiEvent;

/**
 * Meta event 0x51: the length of a quarter note in microseconds, from its tick on.
 */
public class Tempo extends MidiEvent {

	public static final int TIPO = 0x51;
	public static final int MPQN_PADRAO = 500000; // 120 BPM, o padrao de um arquivo sem Tempo

	private int mpqn;

	public Tempo() {
		this(0, MPQN_PADRAO);
	}

	public Tempo(long tick, int mpqn) {
		super(tick);
		this.mpqn = mpqn;
	}

	public void setBpm(float bpm) {
		// 60000000 microseconds a minute over beats a minute: 120 BPM gives 500000.
		mpqn = (int) (60000000 / bpm);
	}

	public int getMpqn() {
		return mpqn;
	}

	@Override
	public byte[] getBytes() {
		// mpqn as 3 big-endian bytes, after 0xFF, the type and the length 3.
		return new byte[] { (byte) 0xFF, TIPO, 3, (byte) (mpqn >> 16), (byte) (mpqn >> 8), (byte) mpqn };
	}
}
