package com.obvavo.app.media.midi.event.meta;

import com.obvavo.app.media.midi.event.MidiEvent;

/**
 * Meta event 0x58: the meter of the music. The denominator is written as a power of two.
 */
public class TimeSignature extends MidiEvent {

	public static final int TIPO = 0x58;

	/**
	 * These defaults write 4/4, with 24 and 8 as the last two bytes.
	 */
	private int numerador = 4;
	private int denominador = 4;
	private int meter = 24;
	private int division = 8;

	public TimeSignature() {
		this(0);
	}

	public TimeSignature(long tick) {
		super(tick);
	}

	public void setTimeSignature(int numerador, int denominador, int meter, int division) {
		this.numerador = numerador;
		this.denominador = denominador;
		this.meter = meter;
		this.division = division;
	}

	@Override
	public byte[] getBytes() {
		// Expects a power of two, turned into its exponent: 8 gives 3.
		int potencia = Integer.numberOfTrailingZeros(denominador);
		return new byte[] { (byte) 0xFF, TIPO, 4, (byte) numerador, (byte) potencia, (byte) meter, (byte) division };
	}
}
