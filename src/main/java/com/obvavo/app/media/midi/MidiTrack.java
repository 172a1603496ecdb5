package com.obvavo.app.media.midi;

import com.obvavo.app.media.midi.event.ChannelEvent;
import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.meta.Tempo;
import com.obvavo.app.media.midi.event.meta.TimeSignature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The events of one MTrk chunk, kept in tick order.
 */
public class MidiTrack {

	private static final int META = 0xFF;
	private static final int META_FIM_DA_TRILHA = 0x2F;
	private static final int SYSEX = 0xF0;
	private static final int SYSEX_CONTINUACAO = 0xF7;

	private ArrayList<MidiEvent> eventos = new ArrayList<MidiEvent>();

	public MidiTrack() {
	}

	/**
	 * Reads the data of an MTrk chunk. Running status is followed; meta and sysex events the app
	 * does not use are stepped over by their length, and so are channel messages other than notes
	 * and program changes, their delta times still counted.
	 */
	MidiTrack(byte[] dados) throws IOException {
		// An array, so lerVariavel can advance the position for the caller.
		int[] pos = { 0 };
		long tick = 0;
		int status = 0;
		while (pos[0] < dados.length) {
			// Every event adds its delta, skipped ones included, so the ticks of later events stay
			// right.
			tick += lerVariavel(dados, pos);
			int b = byteEm(dados, pos[0]);
			if (b == META) {
				int tipo = byteEm(dados, pos[0] + 1);
				// Steps over 0xFF and the type byte, to the length.
				pos[0] += 2;
				int tamanho = (int) lerVariavel(dados, pos);
				int inicio = pos[0];
				// The position is advanced before decoding, so every meta event is passed by its
				// length, used or not.
				pos[0] += tamanho;
				// End of track ends reading and is not stored, and any bytes after it are ignored.
				if (tipo == META_FIM_DA_TRILHA) {
					break;
				} else if (tipo == Tempo.TIPO && tamanho == 3) {
					// Three bytes big-endian: 07 A1 20 gives 500000.
					insertEvent(new Tempo(tick, byteEm(dados, inicio) << 16 | byteEm(dados, inicio + 1) << 8 | byteEm(dados, inicio + 2)));
				} else if (tipo == TimeSignature.TIPO && tamanho == 4) {
					TimeSignature ts = new TimeSignature(tick);
					// The file stores the denominator as a power of two, so a stored 2 gives 1 <<
					// 2 = 4.
					ts.setTimeSignature(byteEm(dados, inicio), 1 << byteEm(dados, inicio + 1), byteEm(dados, inicio + 2), byteEm(dados, inicio + 3));
					insertEvent(ts);
				}
				// Meta and sysex cancel running status, so a data byte right after one throws.
				status = 0;
			} else if (b == SYSEX || b == SYSEX_CONTINUACAO) {
				pos[0]++;
				int tamanho = (int) lerVariavel(dados, pos);
				pos[0] += tamanho;
				status = 0;
			} else {
				// A status byte sets running status. A data byte reuses the last status and is
				// itself the first data byte.
				if ((b & 0x80) != 0) {
					status = b;
					pos[0]++;
				} else if (status == 0) {
					throw new IOException("Evento sem status na posicao " + pos[0]);
				}
				int tipo = status >> 4;
				int valor1 = byteEm(dados, pos[0]++);
				// The count comes from the type, so kinds that criar drops still consume their
				// bytes.
				int valor2 = ChannelEvent.quantidadeDeDados(tipo) == 2 ? byteEm(dados, pos[0]++) : 0;
				ChannelEvent evento = ChannelEvent.criar(tick, tipo, status & 0x0F, valor1, valor2);
				if (evento != null) {
					insertEvent(evento);
				}
			}
		}
	}

	/**
	 * Places the event after every event whose tick is not greater than its own, so events of the
	 * same tick keep the order they were inserted in.
	 */
	public void insertEvent(MidiEvent evento) {
		// The scan starts at the end, so appending events already in tick order moves nothing.
		int i = eventos.size();
		while (i > 0 && eventos.get(i - 1).getTick() > evento.getTick()) {
			i--;
		}
		eventos.add(i, evento);
	}

	public ArrayList<MidiEvent> getEvents() {
		return eventos;
	}

	/**
	 * The chunk's data: each event after its delta time, then the end-of-track event.
	 */
	byte[] getBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long tickAnterior = 0;
		for (MidiEvent evento : eventos) {
			// The delta from the previous event. The tick order kept by insertEvent keeps it from
			// going negative.
			escreverVariavel(out, evento.getTick() - tickAnterior);
			out.write(evento.getBytes());
			tickAnterior = evento.getTick();
		}
		// The reader never stores an end-of-track event, so the one written here is the only one.
		escreverVariavel(out, 0);
		out.write(new byte[] { (byte) META, META_FIM_DA_TRILHA, 0 });
		return out.toByteArray();
	}

	private static int byteEm(byte[] dados, int i) throws IOException {
		if (i >= dados.length) {
			throw new IOException("Trilha MIDI truncada");
		}
		return dados[i] & 0xFF;
	}

	/**
	 * Reads a variable-length quantity: seven bits a byte, the high bit set on every byte but the
	 * last.
	 */
	static long lerVariavel(byte[] dados, int[] pos) throws IOException {
		// Bytes 81 48 give (1 << 7) | 0x48 = 200.
		long valor = 0;
		int b;
		do {
			b = byteEm(dados, pos[0]++);
			valor = (valor << 7) | (b & 0x7F);
		} while ((b & 0x80) != 0);
		return valor;
	}

	/**
	 * Finds the highest 7-bit group, then writes the groups high to low, setting the high bit on
	 * all but the last. 200 gives 81 48, and 0 gives a single 00.
	 */
	static void escreverVariavel(ByteArrayOutputStream out, long valor) {
		int deslocamento = 0;
		while ((valor >> (deslocamento + 7)) != 0) {
			deslocamento += 7;
		}
		for (; deslocamento > 0; deslocamento -= 7) {
			out.write((int) ((valor >> deslocamento) & 0x7F) | 0x80);
		}
		out.write((int) (valor & 0x7F));
	}
}
