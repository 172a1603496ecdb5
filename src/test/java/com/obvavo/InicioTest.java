/*
 * Covers the start on the splash screen. It checks which sound clips are loaded, when the
 * accordion screen is opened, what Back does, and the one-time conversion of old text recordings
 * to MIDI on the first start. It relies on the inherited helpers abrirSplash, novoProcesso,
 * esperarSons, esperar, esperarReal and proximaTela. It also uses the sound shadow's trechos map,
 * where each loaded clip is identified by its start offset.
 */
package com.obvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.activity.SplashScreenActivity;
import com.obvavo.app.Baixo;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The start on the splash screen. */
public class InicioTest extends AcordeonTeste {

	@Test
	public void splashCarregaOs89SonsEAbreOAcordeonNuncaAntesDe2s() throws Exception {
		long inicio = SystemClock.uptimeMillis();
		abrirSplash();
		// Expected clips are identified by the start offset of their asset descriptors, the same
		// value the shadow stores. Using a set means the 89 also checks that no two paths share an
		// offset.
		Set<Long> esperados = new HashSet<Long>();
		for (int i = 1; i <= 41; i++) {
			esperados.add(splash.get().getAssets().openFd("audio/hi/teclado/leticce/" + i + ".ogg").getStartOffset());
		}
		for (String nome : Baixo.QUINTAS_FILE_SYSTEM) {
			for (String variacao : new String[] { "2", "3", "4", "7" }) {
				esperados.add(splash.get().getAssets().openFd("audio/hi/baixos/bs/" + nome + variacao + ".ogg").getStartOffset());
			}
		}
		Set<Long> carregados = new HashSet<Long>();
		// trecho[0] is the start offset the shadow stored for that clip.
		for (long[] trecho : sons.trechos.values()) {
			carregados.add(trecho[0]);
		}
		assertEquals(89, esperados.size());
		assertEquals(esperados, carregados);

		// The loop polls in 10 ms steps until the splash queues a start, and gives up after 5 s of
		// uptime.
		while (shadowOf(splash.get()).peekNextStartedActivity() == null && SystemClock.uptimeMillis() - inicio < 5000) {
			esperar(10);
		}
		long aberto = SystemClock.uptimeMillis() - inicio;
		// The accordion must open no earlier than 2 s and within the next 100 ms, which allows for
		// the 10 ms polling step.
		assertTrue("abriu aos " + aberto + " ms", aberto >= 2000 && aberto < 2100);
		Intent intent = proximaTela(splash.get());
		assertEquals(ObvaVoActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void voltarNoSplashLiberaOsSonsENaoAbreOAcordeon() throws Exception {
		// One round presses Back before sound loading ends and the other after it. novoProcesso
		// resets the shared static state before each round.
		for (boolean depoisDeCarregar : new boolean[] { false, true }) {
			novoProcesso();
			// The splash is only created here, not started or resumed.
			splash = Robolectric.buildActivity(SplashScreenActivity.class).create();
			sons = Shadow.extract(SoundBank.soundPool);
			if (depoisDeCarregar) {
				esperarSons(); // carregou: o acordeon so espera o resto dos 2 s
				assertEquals(89, sons.trechos.size());
			}
			splash.get().onBackPressed();
			esperarSons();
			// Even after the 2 s mark has long passed, Back has released the pool and map and
			// started nothing.
			esperar(3000);
			assertNull(SoundBank.soundPool);
			assertNull(SoundBank.soundMap);
			assertNull(shadowOf(splash.get()).getNextStartedActivity());
			assertTrue(splash.get().isFinishing());
		}
	}

	@Test
	public void primeiroInicioConverteGravacoesAntigasParaMidiUmaVezSo() throws Exception {
		File pasta = new File(Environment.getExternalStorageDirectory(), "ObvaVo/Records");
		pasta.mkdirs();
		// Records are separated by '_' after a header. In each, t marks a key and b a bass; the
		// fifth field is the time in ms, the sixth is 1 for press and 0 for release, and the last
		// is the volume. Key 1 at 0 ms to 500 ms becomes note 41 from tick 0 to 240. The bass at
		// 250 ms becomes note 21 at tick 120, and volume 1.0 gives velocity 127.
		File antiga = escrever(new File(pasta, "valsa"),
				"cabecalho_t,1,1,C,0,1,1.0_b,Do2,21,C,250,1,1.0_t,1,1,C,500,0,1.0_b,Do2,21,C,750,0,1.0");
		File convertida = new File(pasta, "valsa.mid");
		File semLugar = escrever(new File(pasta, "polca"), "cabecalho_t,1,1,C,0,1,1.0");
		// A directory with the target name makes writing fail, so the source file of that
		// recording must be kept.
		new File(pasta, "polca.mid").mkdir(); // o .mid nao pode ser escrito

		abrirSplash();
		// Conversion runs in the background, so the test polls real time, up to 200 rounds of 10
		// ms, until the old file is gone.
		for (int i = 0; i < 200 && antiga.exists(); i++) {
			esperarReal(10);
		}
		assertFalse(antiga.exists());
		assertTrue("a gravacao que nao foi convertida se perdeu", semLugar.exists());
		List<MidiEvent> teclado = new MidiFile(convertida).getTracks().get(1).getEvents();
		List<MidiEvent> baixos = new MidiFile(convertida).getTracks().get(2).getEvents();
		NoteOn on = (NoteOn) teclado.get(0);
		NoteOff off = (NoteOff) teclado.get(1);
		assertEquals(41, on.getNoteValue());
		assertEquals(0, on.getChannel());
		assertEquals(127, on.getVelocity());
		assertEquals(0, on.getTick());
		assertEquals(240, off.getTick());
		NoteOn onBaixo = (NoteOn) baixos.get(0);
		assertEquals(21, onBaixo.getNoteValue());
		assertEquals(1, onBaixo.getChannel());
		assertEquals(120, onBaixo.getTick());
		esperarReal(100);
		assertTrue(Util.configuracoesPreferences.getBoolean("gravacoesAntigasJaConvertidas", false));

		// This file appears after the first start, and the saved flag keeps the restart below from
		// converting it.
		File outra = escrever(new File(pasta, "outra"), "cabecalho_t,2,2,C#,0,1,1.0");
		esperar(2000);
		// The accordion is built from the intent the splash queued after its 2 s wait.
		controladorAcordeon = Robolectric.buildActivity(ObvaVoActivity.class, proximaTela(splash.get())).setup();
		reiniciarApp();
		esperarReal(100);
		assertTrue("so converte no primeiro inicio", outra.exists());
		assertFalse(new File(pasta, "outra.mid").exists());
	}

	private static File escrever(File arquivo, String texto) throws Exception {
		FileWriter w = new FileWriter(arquivo);
		w.write(texto);
		w.close();
		return arquivo;
	}
}
