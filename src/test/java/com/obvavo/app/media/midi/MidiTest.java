/*
 * Exercises the MIDI package by itself. It writes tracks to a file and reads them back, parses a
 * hand-built file with running status, controller, text and sysex events, rejects bytes without a
 * MIDI header, and runs MidiProcessor in real time against a listener that logs its calls.
 * descrever turns a track into one string per event so that a whole track compares in one
 * assertion. Ouvinte polls its log, so a test can wait for calls the processor makes while the
 * test is waiting.
 */
package com.obvavo.app.media.midi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.media.midi.event.ProgramChange;
import com.obvavo.app.media.midi.event.meta.Tempo;
import com.obvavo.app.media.midi.event.meta.TimeSignature;
import com.obvavo.app.media.midi.util.MidiProcessor;
import com.obvavo.app.media.midi.util.MidiProcessorEventListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Writing, reading and playing MIDI files. */
public class MidiTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@Test
	public void tracksComoOGravadorMontaVoltamIguaisDoArquivo() throws Exception {
		// Events read back sorted by tick, so on the keyboard track the ProgramChange at tick 10
		// comes after the NoteOn at 0. The 60 BPM tempo returns as 1,000,000 microseconds per
		// quarter.
		MidiTrack tempo = new MidiTrack();
		TimeSignature ts = new TimeSignature();
		ts.setTimeSignature(4, 4, 24, 8);
		Tempo t = new Tempo();
		t.setBpm(60);
		tempo.insertEvent(ts);
		tempo.insertEvent(t);
		MidiTrack teclado = new MidiTrack();
		teclado.insertEvent(new ProgramChange(10, 0, ProgramChange.MidiProgram.ACCORDION.programNumber()));
		teclado.insertEvent(new NoteOn(0, 0, 52, 114));
		teclado.insertEvent(new NoteOff(200, 0, 52, 0));
		// From tick 200 to tick 20000 the delta is 19800, which exceeds the 16383 that two
		// variable-length bytes can hold.
		teclado.insertEvent(new NoteOn(20000, 0, 81, 127)); // delta de tres bytes
		MidiTrack baixos = new MidiTrack();
		baixos.insertEvent(new ProgramChange(10, 1, ProgramChange.MidiProgram.ACOUSTIC_BASS.programNumber()));
		baixos.insertEvent(new NoteOn(130, 1, 21, 90));
		File arquivo = pasta.newFile("gravacao.mid");
		new MidiFile(480, new ArrayList<MidiTrack>(Arrays.asList(tempo, teclado, baixos))).writeToFile(arquivo);

		MidiFile lido = new MidiFile(arquivo);
		assertEquals(480, lido.getResolution());
		assertEquals(3, lido.getTracks().size());
		// Both tempo-track events sit at tick 0, and the Tempo is expected second, in the order
		// the two were inserted.
		assertEquals(1000000, ((Tempo) lido.getTracks().get(0).getEvents().get(1)).getMpqn());
		List<MidiEvent> notas = lido.getTracks().get(1).getEvents();
		// A ProgramChange shows its program as byte 1 of getBytes: 21 for ACCORDION on track 1 and
		// 32 for ACOUSTIC_BASS on track 2.
		assertEquals("[0 NoteOn 0 52 114, 10 ProgramChange 0 21, 200 NoteOff 0 52 0, 20000 NoteOn 0 81 127]", descrever(notas));
		assertEquals("[10 ProgramChange 1 32, 130 NoteOn 1 21 90]", descrever(lido.getTracks().get(2).getEvents()));
	}

	private static String descrever(List<MidiEvent> eventos) {
		List<String> res = new ArrayList<String>();
		for (MidiEvent e : eventos) {
			// Note and program events add their channel; any other event adds an empty string,
			// which leaves a trailing space.
			String s = e.getTick() + " " + e.getClass().getSimpleName() + " " + (e instanceof NoteOn || e instanceof NoteOff || e instanceof ProgramChange ? ((com.obvavo.app.media.midi.event.ChannelEvent) e).getChannel() : "");
			if (e instanceof NoteOn) {
				s += " " + ((NoteOn) e).getNoteValue() + " " + ((NoteOn) e).getVelocity();
			} else if (e instanceof NoteOff) {
				s += " " + ((NoteOff) e).getNoteValue() + " " + ((NoteOff) e).getVelocity();
			} else if (e instanceof ProgramChange) {
				s += " " + e.getBytes()[1];
			}
			res.add(s);
		}
		return res.toString();
	}

	private File escreverBytes(int... bytes) throws IOException {
		File arquivo = pasta.newFile();
		FileOutputStream out = new FileOutputStream(arquivo);
		for (int b : bytes) {
			// FileOutputStream.write keeps only the low 8 bits of the int, so each value goes out
			// as a single byte.
			out.write(b);
		}
		out.close();
		return arquivo;
	}

	@Test
	public void arquivoDeOutroProgramaComRunningStatusControleTextoESysex() throws Exception {
		// The expected ticks work out as follows. The NoteOn is at 0 and the running-status NoteOn
		// at 96. The controller comes 16 later, at 112, and the sysex's delta 0x81 0x00 is 128,
		// bringing it to 240. The NoteOff comes 32 later, at 272. The text, controller and sysex
		// events must not appear in the list.
		int[] trilha = {
				0x00, 0xFF, 0x01, 0x02, 'o', 'i', // texto
				0x00, 0x90, 0x3C, 0x40, // NoteOn
				0x60, 0x3E, 0x40, // running status: NoteOn de novo, 96 ticks depois
				0x10, 0xB0, 0x07, 0x64, // controle de volume, ignorado
				0x81, 0x00, 0xF0, 0x03, 0x7E, 0x09, 0xF7, // sysex 128 ticks depois
				0x20, 0x80, 0x3C, 0x00, // NoteOff
				0x00, 0xFF, 0x2F, 0x00 };
		// The header is 22 bytes: 14 for MThd with length 6, format 0, one track and division 96,
		// then 8 for MTrk and its length. The length fits in the last byte because trilha has 32
		// entries.
		int[] arquivo = new int[22 + trilha.length];
		int[] cabecalho = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, trilha.length };
		System.arraycopy(cabecalho, 0, arquivo, 0, 22);
		System.arraycopy(trilha, 0, arquivo, 22, trilha.length);

		MidiFile lido = new MidiFile(escreverBytes(arquivo));
		assertEquals(96, lido.getResolution());
		assertEquals("[0 NoteOn 0 60 64, 96 NoteOn 0 62 64, 272 NoteOff 0 60 0]", descrever(lido.getTracks().get(0).getEvents()));
	}

	@Test(expected = IOException.class)
	public void arquivoQueNaoEhMidiEhRecusado() throws Exception {
		// Bytes that do not start with MThd must make the constructor throw an IOException.
		new MidiFile(escreverBytes('n', 'a', 'o', ' ', 'M', 'I', 'D', 'I', '!', '!', '!', '!', '!', '!', '!'));
	}

	/** Three notes a quarter apart at 600 BPM: 100 ms apart. */
	private MidiFile tresNotas() {
		// At 600 BPM a quarter lasts 60000 / 600 = 100 ms, so with 480 ticks per quarter the
		// NoteOns at ticks 0, 480 and 960 fall at 0, 100 and 200 ms.
		MidiTrack tempo = new MidiTrack();
		Tempo t = new Tempo();
		t.setBpm(600);
		tempo.insertEvent(t);
		MidiTrack notas = new MidiTrack();
		notas.insertEvent(new ProgramChange(0, 0, 21));
		for (int i = 0; i < 3; i++) {
			notas.insertEvent(new NoteOn(480 * i, 0, 60 + i, 100));
		}
		return new MidiFile(480, new ArrayList<MidiTrack>(Arrays.asList(tempo, notas)));
	}

	private static class Ouvinte implements MidiProcessorEventListener {
		/**
		 * Logs each callback as a string in call order, plus the wall-clock millisecond of each
		 * event. Both lists are synchronized because the callbacks and the test's reads may run on
		 * different threads.
		 */
		final List<String> chamadas = Collections.synchronizedList(new ArrayList<String>());
		final List<Long> momentos = Collections.synchronizedList(new ArrayList<Long>());

		public void onStart(boolean fromBeginning) { chamadas.add("start " + fromBeginning); }
		public void onEvent(MidiEvent event, long ms) {
			// Casts every event to NoteOn, so the listener must be registered for NoteOn only, as
			// both tests do.
			chamadas.add(((NoteOn) event).getNoteValue() + "@" + ms);
			momentos.add(System.nanoTime() / 1000000L);
		}
		public void onStop(boolean finished) { chamadas.add("stop " + finished); }
		public void onPausar() { chamadas.add("pausa"); }
		public void onRepeticao() { chamadas.add("repete"); }

		void esperar(String chamada) throws InterruptedException {
			// Polls every 5 ms, up to 300 times or about 1.5 s, then fails and shows the log if
			// the call never came.
			for (int i = 0; i < 300 && !chamadas.contains(chamada); i++) {
				Thread.sleep(5);
			}
			assertTrue(chamada + " em " + chamadas, chamadas.contains(chamada));
		}
	}

	@Test
	public void processadorEntregaEmOrdemNoTempoPausaRetomaETermina() throws Exception {
		// Pauses after the first note and checks that 300 ms of pause bring nothing new. After
		// resuming, start false marks the resume, the remaining notes keep their times of 100 and
		// 200, and stop true marks the end. The gap between the second and third notes must fall
		// between 90 and 400 ms.
		Ouvinte ouvinte = new Ouvinte();
		MidiProcessor processador = new MidiProcessor(tresNotas(), false);
		processador.registerEventListener(ouvinte, NoteOn.class);
		processador.start();
		ouvinte.esperar("60@0");
		processador.pause();
		Thread.sleep(300);
		assertEquals(Arrays.asList("start true", "60@0", "pausa"), ouvinte.chamadas);
		processador.start();
		ouvinte.esperar("stop true");
		assertEquals(Arrays.asList("start true", "60@0", "pausa", "start false", "61@100", "62@200", "stop true"), ouvinte.chamadas);
		long intervalo = ouvinte.momentos.get(2) - ouvinte.momentos.get(1);
		assertTrue("intervalo de " + intervalo + " ms", intervalo >= 90 && intervalo < 400);
	}

	@Test
	public void processadorParadoNaoEntregaMaisNadaEComRepeticaoRecomeca() throws Exception {
		// With repeat on, the log up to the first repete must be exactly one pass. The wait for
		// 60@0 is already met by that pass. After stop, the last call must be stop false, and no
		// further call may arrive in the 400 ms that follow, twice the length of a pass.
		Ouvinte ouvinte = new Ouvinte();
		MidiProcessor processador = new MidiProcessor(tresNotas(), true);
		processador.registerEventListener(ouvinte, NoteOn.class);
		processador.start();
		ouvinte.esperar("repete");
		ouvinte.esperar("60@0");
		int depoisDaRepeticao = ouvinte.chamadas.indexOf("repete");
		assertEquals(Arrays.asList("start true", "60@0", "61@100", "62@200", "repete"), ouvinte.chamadas.subList(0, depoisDaRepeticao + 1));
		processador.stop();
		int chamadas = ouvinte.chamadas.size();
		assertEquals("stop false", ouvinte.chamadas.get(chamadas - 1));
		Thread.sleep(400);
		assertEquals(chamadas, ouvinte.chamadas.size());
	}
}
