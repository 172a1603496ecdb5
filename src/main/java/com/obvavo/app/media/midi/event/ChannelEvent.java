package com.obvavo.app.media.midi.event;

/**
 * A voice message addressed to one of the 16 channels: a status nibble, the channel, and one or two
 * data bytes.
 */
public abstract class ChannelEvent extends MidiEvent {

	public static final int NOTE_OFF = 0x8;
	public static final int NOTE_ON = 0x9;
	public static final int PROGRAM_CHANGE = 0xC;
	public static final int CHANNEL_AFTERTOUCH = 0xD;

	protected int tipo;
	protected int channel;
	protected int valor1;
	protected int valor2;

	protected ChannelEvent(long tick, int tipo, int channel, int valor1, int valor2) {
		super(tick);
		this.tipo = tipo;
		// The masks keep type and channel in one status byte, and keep data bytes below 0x80,
		// which the reader would take for a status.
		this.channel = channel & 0x0F;
		this.valor1 = valor1 & 0x7F;
		this.valor2 = valor2 & 0x7F;
	}

	public int getChannel() {
		return channel;
	}

	/**
	 * Program change and channel aftertouch carry one data byte, every other channel message two.
	 */
	public static int quantidadeDeDados(int tipo) {
		// The reader also uses this count to know how many bytes to consume, so it must hold for
		// every kind.
		return (tipo == PROGRAM_CHANGE || tipo == CHANNEL_AFTERTOUCH) ? 1 : 2;
	}

	@Override
	public byte[] getBytes() {
		if (quantidadeDeDados(tipo) == 1) {
			return new byte[] { (byte) (tipo << 4 | channel), (byte) valor1 };
		}
		return new byte[] { (byte) (tipo << 4 | channel), (byte) valor1, (byte) valor2 };
	}

	/**
	 * Builds the event for a message read from a file, or null for the kinds the app does not use
	 * (controllers, pitch bend, aftertouch).
	 */
	public static ChannelEvent criar(long tick, int tipo, int channel, int valor1, int valor2) {
		// By the time null is returned, the reader has already consumed the message's bytes.
		switch (tipo) {
		case NOTE_ON:
			return new NoteOn(tick, channel, valor1, valor2);
		case NOTE_OFF:
			return new NoteOff(tick, channel, valor1, valor2);
		case PROGRAM_CHANGE:
			return new ProgramChange(tick, channel, valor1);
		default:
			return null;
		}
	}
}
