/*
 * Tests the rules under the screens by calling the fragments, MIDIRecorder, Util's converter,
 * SoundBank and Cronometro directly. Some tests start the app to get real fragments. Others build
 * only what they need: Tecla and Baixo on the application context, SoundBank.inicializar, or
 * Cronometro with its static layout set by hand. The worked numbers rest on 480 ticks per second,
 * keyboard notes being key number plus 40, and velocity scaling volume onto 0 to 127.
 */
package com.obvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.widget.RelativeLayout;

import com.obvavo.activity.fragment.BaixosFragment;
import com.obvavo.app.Baixo;
import com.obvavo.app.Cronometro;
import com.obvavo.app.Tecla;
import com.obvavo.app.Tipo;
import com.obvavo.app.media.MIDIRecorder;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

/** The rules under the screens: bass layout, numbering, recording, conversion, sounds and the stopwatch. */
public class RegrasTest extends AcordeonTeste {

	@Test
	public void configuracaoDosBaixosSoEhValidaSeCabeNaTelaEDeixaLugarParaOTeclado() throws Exception {
		iniciarApp();
		BaixosFragment f = acordeon.baixosFragment;
		// The current layout, passed in the order verificarConfiguracaoValida takes: position,
		// size, tilt, then horizontal and vertical spacing.
		float x = Baixo.posXInicial, y = Baixo.posYInicial, l = Baixo.largura, a = Baixo.altura;
		int i = Baixo.inclinacao, h = Baixo.distanciaHorizontal, v = Baixo.distanciaVertical;
		assertTrue(f.verificarConfiguracaoValida(x, y, l, a, i, h, v));
		// Each rejected case changes one argument of the valid set; tripling the height leaves no
		// room for the keyboard.
		assertFalse("sem lugar para o teclado", f.verificarConfiguracaoValida(x, y, l, a * 3, i, h, v));
		assertFalse("nenhuma fileira visivel", f.verificarConfiguracaoValida(x, -f.getAlturaVisivelBaixaria(), l, a, i, h, v));
		assertFalse("comeca depois da tela", f.verificarConfiguracaoValida(Util.tamTela.x - l + 1, y, l, a, i, h, v));
		assertFalse("termina antes da tela", f.verificarConfiguracaoValida(-f.getLarguraBaixaria(), y, l, a, i, h, v));
	}

	@Test
	public void numeracaoDosBaixosETeclasBateComOsSonsEAsNotasMidi() throws Exception {
		iniciarApp();
		// Five rows of 16 are numbered row × 16 + column + 1, so baixos[2][6] is 2 × 16 + 6 + 1 =
		// 39, and the numbers run 1 to 80.
		for (int linha = 0; linha < 5; linha++) {
			for (int coluna = 0; coluna < 16; coluna++) {
				Baixo b = acordeon.baixosFragment.baixos[linha][coluna];
				assertEquals(linha * 16 + coluna + 1, b.numero);
				assertSame(b, acordeon.baixosFragment.getBaixoByNumero(b.numero));
				assertEquals(b.soundBankKey, SoundBank.getSoundMapKeyByCodigoMIDI(b.numero, false));
			}
		}
		for (Tecla t : acordeon.tecladoFragment.mapTeclas.values()) {
			assertEquals(t.soundBankKey, SoundBank.getSoundMapKeyByCodigoMIDI(t.numero + 40, true));
			assertSame(t, acordeon.tecladoFragment.getTeclaByNumero(t.numero));
		}
		// 41 keys with 24 white leaves 17 black.
		assertEquals(41, acordeon.tecladoFragment.mapTeclas.size());
		assertEquals(24, acordeon.tecladoFragment.teclasBrancas.size());
	}

	@Test
	public void gravadorConta480TicksPorSegundoEVelocidadePeloVolume() {
		// The key and bass are built without starting the app, since the recorder only needs their
		// data.
		Tecla tecla = new Tecla(RuntimeEnvironment.getApplication(), "E", 12, Tipo.TECLA_BRANCA);
		Baixo baixo = new Baixo(RuntimeEnvironment.getApplication(), "C", 24, Tipo.BAIXO_DO);
		SoundBank.volumeTeclado = 0.5f;
		MIDIRecorder.iniciarGravacao();
		esperar(1500);
		// The assertion requires uptime to advance exactly 1500 ms, giving 480 × 1500 / 1000 =
		// 720.
		long tick = 480 * (SystemClock.uptimeMillis() - MIDIRecorder.timeStampInicioGravacao) / 1000;
		MIDIRecorder.gravarEvento(tecla, true);
		MIDIRecorder.gravarEvento(baixo, false);
		NoteOn on = (NoteOn) MIDIRecorder.midiTrackTeclado.getEvents().get(1);
		assertEquals(720, tick);
		assertEquals(tick, on.getTick());
		// Key 12 becomes note 52, which is 12 + 40, and a keyboard volume of 0.5 gives velocity
		// 63.
		assertEquals(52, on.getNoteValue());
		assertEquals(63, on.getVelocity());
		assertEquals(MIDIRecorder.CHANNEL_TECLADO, on.getChannel());
		NoteOff off = (NoteOff) MIDIRecorder.midiTrackBaixos.getEvents().get(1);
		// A release is written as NoteOff with velocity 0, and the bass keeps its own number 24.
		assertEquals(24, off.getNoteValue());
		assertEquals(0, off.getVelocity());
		assertEquals(MIDIRecorder.CHANNEL_BAIXOS, off.getChannel());
		assertEquals(10, MIDIRecorder.midiTrackBaixos.getEvents().get(0).getTick());
	}

	@Test
	public void formatoAntigoViraMidiComTicksCanaisEVelocidades() throws Exception {
		// The header before the first '_' is ignored. 1000 ms becomes tick 480, 1500 ms tick 720
		// and 2000 ms tick 960. Key 7 becomes note 47, volume 0.5 gives velocity 63 and 0.9 gives
		// 114.
		MidiFile midi = Util.converterAntigoFormatoParaMidi(
				"ignorado_t,7,7,F#,1000,1,0.5_b,Sol3,40,G,1500,1,0.9_t,7,7,F#,2000,0,0.5");
		List<MidiEvent> teclado = midi.getTracks().get(1).getEvents();
		NoteOn on = (NoteOn) teclado.get(0);
		assertEquals(480, on.getTick());
		assertEquals(47, on.getNoteValue());
		assertEquals(63, on.getVelocity());
		assertEquals(0, on.getChannel());
		assertEquals(0, ((NoteOff) teclado.get(1)).getVelocity());
		assertEquals(960, teclado.get(1).getTick());
		NoteOn baixo = (NoteOn) midi.getTracks().get(2).getEvents().get(0);
		assertEquals(720, baixo.getTick());
		assertEquals(40, baixo.getNoteValue());
		assertEquals(114, baixo.getVelocity());
		assertEquals(1, baixo.getChannel());
		try {
			// A non-numeric field throws NumberFormatException out of the converter instead of
			// being skipped.
			Util.converterAntigoFormatoParaMidi("ignorado_t,7,sete,F#,1000,1,0.5");
			throw new AssertionError("aceitou gravacao corrompida");
		} catch (NumberFormatException esperado) {
		}
	}

	@Test
	public void comSeisSonsAtivosOMaisAntigoQueDiminuiEhParadoEONotasSeguradasNunca() throws Exception {
		// Only the sound bank is initialised, with a null first argument, and no activity is
		// started.
		SoundBank.inicializar(null, RuntimeEnvironment.getApplication());
		sons = Shadow.extract(SoundBank.soundPool);
		int primeiro = SoundBank.playSound("1", true);
		for (int i = 2; i <= 6; i++) {
			SoundBank.playSound(String.valueOf(i), true);
		}
		// The six sounds are all held; stopping the first one starts its fade-out. A seventh then
		// finds six active and stops that fading stream, so the count stays at 6.
		SoundBank.stopSound(primeiro, true);
		SoundBank.playSound("7", true);
		assertEquals(1, sons.paradas.size());
		assertEquals(primeiro, (int) sons.paradas.get(0));
		assertEquals(6, SoundBank.qntStreamAtivos);
		// With every active sound held, nothing is stopped and the count rises past six to 7.
		SoundBank.playSound("8", true); // todas seguradas: nenhuma eh parada
		assertEquals(1, sons.paradas.size());
		assertEquals(7, SoundBank.qntStreamAtivos);
		esperarReal(700); // o fade do primeiro termina sem descontar de novo
		assertEquals(7, SoundBank.qntStreamAtivos);
	}

	@Test
	public void cronometroFormataHorasMinutosESegundos() {
		// Cronometro uses the static rlCronometro, so it is set before construction.
		Cronometro.rlCronometro = new RelativeLayout(RuntimeEnvironment.getApplication());
		Cronometro cronometro = new Cronometro(null, 0, 0);
		// Milliseconds are truncated: 999 gives 0:00:00 and 3723999 gives 1:02:03. 90000000 ms is
		// 25 hours, and the hours do not wrap.
		assertEquals("0:00:00", cronometro.getStringHHMMSS(999));
		assertEquals("0:01:05", cronometro.getStringHHMMSS(65000));
		assertEquals("1:02:03", cronometro.getStringHHMMSS(3723999));
		assertEquals("25:00:00", cronometro.getStringHHMMSS(90000000));
	}
}
