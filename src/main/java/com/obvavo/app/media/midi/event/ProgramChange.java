package com.obvavo.app.media.midi.event;

/**
 * Selects the instrument a channel plays.
 */
public class ProgramChange extends ChannelEvent {

	/**
	 * The General MIDI programs the recordings use, numbered from 0.
	 */
	public static enum MidiProgram {
		ACCORDION(21), ACOUSTIC_BASS(32);

		private final int numero;

		private MidiProgram(int numero) {
			this.numero = numero;
		}

		public int programNumber() {
			return numero;
		}
	}

	public ProgramChange(long tick, int channel, int program) {
		// Only one data byte is written for a program change, so the 0 here never reaches the
		// file.
		super(tick, PROGRAM_CHANGE, channel, program, 0);
	}
}
