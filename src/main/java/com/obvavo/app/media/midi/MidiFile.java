package com.obvavo.app.media.midi;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A Standard MIDI File: the resolution (ticks per quarter note) and its tracks.
 */
public class MidiFile {

	private static final byte[] MTHD = { 'M', 'T', 'h', 'd' };
	private static final byte[] MTRK = { 'M', 'T', 'r', 'k' };

	private int resolution;
	private ArrayList<MidiTrack> tracks;

	public MidiFile(int resolution, ArrayList<MidiTrack> tracks) {
		this.resolution = resolution;
		this.tracks = tracks;
	}

	/**
	 * Reads a file; chunks other than MThd and MTrk are skipped. Throws IOException on a file that
	 * does not start with an MThd header.
	 */
	public MidiFile(File arquivo) throws IOException {
		// The whole file is read into memory first. Every offset below indexes this array.
		byte[] dados = new byte[(int) arquivo.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(arquivo));
		try {
			in.readFully(dados);
		} finally {
			in.close();
		}
		// 14 bytes hold the MThd id (0-3), its 4-byte length (4-7) and the format, track count and
		// division read below.
		if (dados.length < 14 || !ehChunk(dados, 0, MTHD)) {
			throw new IOException(arquivo.getName() + " nao eh um arquivo MIDI");
		}
		// Offset 10 holds the track count and offset 12 the division, both 2 bytes big-endian.
		int quantidadeTracks = ler(dados, 10, 2);
		resolution = ler(dados, 12, 2);
		tracks = new ArrayList<MidiTrack>();
		// The first chunk starts after the header's declared length, so a header longer than 6
		// bytes is stepped over. Length 6 gives position 14.
		int pos = 8 + ler(dados, 4, 4);
		// Reading stops at the declared track count, or when fewer than 8 bytes are left for a
		// chunk header. Skipped chunks do not count toward the total.
		while (tracks.size() < quantidadeTracks && pos + 8 <= dados.length) {
			int tamanho = ler(dados, pos + 4, 4);
			// A chunk whose length runs past the end of the file fails the whole read.
			if (pos + 8 + tamanho > dados.length) {
				throw new IOException("Chunk truncado em " + arquivo.getName());
			}
			if (ehChunk(dados, pos, MTRK)) {
				byte[] chunk = new byte[tamanho];
				System.arraycopy(dados, pos + 8, chunk, 0, tamanho);
				tracks.add(new MidiTrack(chunk));
			}
			pos += 8 + tamanho;
		}
	}

	public int getResolution() {
		return resolution;
	}

	public ArrayList<MidiTrack> getTracks() {
		return tracks;
	}

	/**
	 * Writes a format-1 file: the MThd header, then one MTrk chunk a track.
	 */
	public void writeToFile(File arquivo) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(MTHD);
		escrever(out, 6, 4);
		// The format is always written as 1, whatever the number of tracks.
		escrever(out, 1, 2);
		escrever(out, tracks.size(), 2);
		escrever(out, resolution, 2);
		for (MidiTrack track : tracks) {
			byte[] chunk = track.getBytes();
			out.write(MTRK);
			escrever(out, chunk.length, 4);
			out.write(chunk);
		}
		FileOutputStream fos = new FileOutputStream(arquivo);
		try {
			out.writeTo(fos);
		} finally {
			fos.close();
		}
	}

	/**
	 * Needs 8 bytes at pos, the id plus the length, so a caller can read the length after a match.
	 */
	private static boolean ehChunk(byte[] dados, int pos, byte[] id) {
		if (pos + 8 > dados.length) {
			return false;
		}
		for (int i = 0; i < id.length; i++) {
			if (dados[pos + i] != id[i]) {
				return false;
			}
		}
		return true;
	}

	/** Big-endian integer of the given number of bytes. */
	private static int ler(byte[] dados, int pos, int bytes) {
		int valor = 0;
		for (int i = 0; i < bytes; i++) {
			valor = (valor << 8) | (dados[pos + i] & 0xFF);
		}
		return valor;
	}

	/**
	 * Big-endian. write() keeps only the low 8 bits of each shifted value, so 480 in 2 bytes gives
	 * 0x01, 0xE0.
	 */
	private static void escrever(ByteArrayOutputStream out, int valor, int bytes) {
		for (int i = bytes - 1; i >= 0; i--) {
			out.write(valor >> (8 * i));
		}
	}
}
