/*
 * Exercises recording and playback through the activity's three buttons and their dialogs. ivCima,
 * ivMeio and ivBaixo switch roles and drawables with the state. Each test checks
 * MIDIRecorder.estado or MIDIPlayer.estado, the stopwatch, the button images and the files in
 * pasta. The inherited gravar records into pasta and returns the saved file; teclaGravada and
 * baixoGravado name the key and bass it played. Tests place or back-date files in pasta directly
 * to shape the list the dialog shows.
 */
package com.obvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.Baixo;
import com.obvavo.app.Tecla;
import com.obvavo.app.media.MIDIPlayer;
import com.obvavo.app.media.MIDIRecorder;
import com.obvavo.app.media.midi.MidiFile;
import com.obvavo.app.media.midi.MidiTrack;
import com.obvavo.app.media.midi.event.MidiEvent;
import com.obvavo.app.media.midi.event.NoteOff;
import com.obvavo.app.media.midi.event.NoteOn;
import com.obvavo.app.media.midi.event.ProgramChange;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/** Recording, playing, repeating and deleting recordings. */
public class GravacaoTest extends AcordeonTeste {

	/**
	 * The directory the app lists and writes recordings in, under external storage.
	 */
	private final File pasta = new File(Environment.getExternalStorageDirectory(), "ObvaVo/Records");

	private File gravar(String nome) {
		return gravar(nome, 250);
	}

	@Test
	public void gravarTeclaEBaixoESalvarEmMidi() throws Exception {
		iniciarApp();
		// Once recording starts, the stopwatch shows and the middle button turns into stop.
		comecarAGravar();
		assertEquals(MIDIRecorder.Estado.GRAVANDO, MIDIRecorder.estado);
		assertEquals(View.VISIBLE, acordeon.cronometro.rlCronometro.getVisibility());
		assertSame(ObvaVoActivity.dwbStop, acordeon.ivMeio.getDrawable());
		acordeon.ivBaixo.performClick(); // ja gravando: nada muda
		assertEquals(MIDIRecorder.Estado.GRAVANDO, MIDIRecorder.estado);
		// Stopping opens the save dialog. Its negative button dismisses it here, and gravar then
		// records and saves the file that is checked.
		acordeon.ivMeio.performClick();
		dialogo("Salvar gravacao MIDI").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		File arquivo = gravar("minha valsa"); // sem ".mid": o dialogo acrescenta
		assertEquals(MIDIRecorder.Estado.PARADO, MIDIRecorder.estado);
		assertTrue(arquivo.exists());
		assertEquals("Gravação salva", ShadowToast.getTextOfLatestToast());
		// Track 1 holds the keyboard and track 2 the basses; track 0 is not inspected.
		List<MidiTrack> tracks = new MidiFile(arquivo).getTracks();
		assertEquals(3, tracks.size());
		List<MidiEvent> teclado = tracks.get(1).getEvents();
		assertTrue(teclado.get(0) instanceof ProgramChange);
		NoteOn on = (NoteOn) teclado.get(1);
		NoteOff off = (NoteOff) teclado.get(2);
		// Keyboard notes are written as the key's numero plus 40, while bass notes keep numero
		// unchanged.
		assertEquals(teclaGravada().numero + 40, on.getNoteValue());
		assertEquals(MIDIRecorder.CHANNEL_TECLADO, on.getChannel());
		assertTrue(on.getTick() >= 240); // 480 ticks por segundo
		// At 480 ticks per second, a 250 ms hold gives 250 × 480 / 1000 = 120 ticks between on and
		// off.
		assertEquals(120, off.getTick() - on.getTick());
		NoteOn onBaixo = (NoteOn) tracks.get(2).getEvents().get(1);
		assertEquals(baixoGravado().numero, onBaixo.getNoteValue());
		assertEquals(MIDIRecorder.CHANNEL_BAIXOS, onBaixo.getChannel());
		// The bass is pressed only after the key is released, so its on tick is not before the
		// key's off tick.
		assertTrue(onBaixo.getTick() >= off.getTick());
		assertEquals(120, tracks.get(2).getEvents().get(2).getTick() - onBaixo.getTick());
	}

	@Test
	public void tocarGravacaoPausarRetomarEPararComAsTeclasAcendendo() throws Exception {
		iniciarApp();
		// The parent must exist before a plain file can be created at the directory's path.
		pasta.getParentFile().mkdirs();
		new FileWriter(pasta).close(); // um arquivo no lugar da pasta: nao se pode listar
		acordeon.ivMeio.performClick();
		AlertDialog semPasta = dialogo("dialog reproducao MIDI");
		// With nothing listable, the dialog has no items and a toast reports the storage failure.
		assertEquals(0, shadowOf(semPasta).getItems().length);
		assertEquals("Não foi possível abrir o cartão de memória", ShadowToast.getTextOfLatestToast());
		semPasta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Removing the file lets gravar create the real directory.
		assertTrue(pasta.delete());
		gravar("antiga");
		// The back-dated times fix the order, newest first: nova.mid, then antiga.mid, then
		// lixo.txt at index 2. The list also shows a file that is not a .mid.
		new File(pasta, "antiga.mid").setLastModified(System.currentTimeMillis() - 60000);
		gravar("nova.mid");
		FileWriter lixo = new FileWriter(new File(pasta, "lixo.txt"));
		lixo.write("nao sou MIDI");
		lixo.close();
		new File(pasta, "lixo.txt").setLastModified(System.currentTimeMillis() - 120000);
		// Clearing now means the counts below include only sounds played back.
		sons.tocadas.clear();

		acordeon.ivMeio.performClick();
		AlertDialog lista = dialogo("dialog reproducao MIDI");
		ShadowAlertDialog sombra = shadowOf(lista);
		assertEquals("Tocar gravação", sombra.getTitle());
		assertEquals("nova.mid", sombra.getItems()[0]);
		assertEquals("antiga.mid", sombra.getItems()[1]);
		sombra.clickOnItem(2); // o arquivo que nao eh MIDI nao toca
		esperarReal(50);
		assertEquals(MIDIPlayer.Estado.PARADO, MIDIPlayer.estado);

		acordeon.ivMeio.performClick();
		shadowOf(dialogo("dialog reproducao MIDI")).clickOnItem(0);
		assertEquals(MIDIPlayer.Estado.REPRODUZINDO, MIDIPlayer.estado);
		assertEquals(View.VISIBLE, acordeon.cronometro.rlCronometro.getVisibility());
		assertSame(ObvaVoActivity.dwbPause, acordeon.ivBaixo.getDrawable());
		// The first recorded key lights up while playback plays its sound, which is the only one
		// so far.
		esperarAte("a tecla nao acendeu", () -> teclaGravada().getDrawable() == Tecla.teclaBrancaPress);
		assertEquals(1, sons.tocadas.size());
		assertEquals(somDaTecla(teclaGravada()), assetDoSom(sons.tocadas.get(0).soundId, somDaTecla(teclaGravada())));

		acordeon.ivBaixo.performClick(); // pausa
		assertEquals(MIDIPlayer.Estado.PAUSADO, MIDIPlayer.estado);
		// While paused for 600 ms no further sound is played.
		esperarReal(600);
		assertEquals(1, sons.tocadas.size());
		acordeon.ivBaixo.performClick(); // retoma
		esperarAte("o baixo nao acendeu", () -> baixoGravado().getDrawable() == Baixo.doPress);
		assertEquals(2, sons.tocadas.size());
		// The end of playback is seen when ivCima returns to the repeat icon; the other buttons
		// and the bass are reset at the same moment.
		esperarAte("os botoes nao voltaram no fim", () -> acordeon.ivCima.getDrawable() == ObvaVoActivity.dwbRepetir);
		assertEquals(MIDIPlayer.Estado.PARADO, MIDIPlayer.estado);
		assertSame(ObvaVoActivity.dwbPlay, acordeon.ivMeio.getDrawable());
		assertSame(ObvaVoActivity.dwbMicrofone, acordeon.ivBaixo.getDrawable());
		assertSame(Baixo.doSolto, baixoGravado().getDrawable());

		acordeon.ivMeio.performClick();
		shadowOf(dialogo("dialog reproducao MIDI")).clickOnItem(1);
		// Stopping midway leaves no sounds still scheduled, so the count holds after 800 ms.
		acordeon.ivCima.performClick(); // parar
		assertEquals(MIDIPlayer.Estado.PARADO, MIDIPlayer.estado);
		int tocadas = sons.tocadas.size();
		esperarReal(800);
		assertEquals(tocadas, sons.tocadas.size());
	}

	@Test
	public void tocarComRepeticaoRecomecaOCronometroACadaVolta() throws Exception {
		iniciarApp();
		gravar("volta", 1000);
		sons.tocadas.clear();
		// ivCima opens the same list, titled for repeating playback.
		acordeon.ivCima.performClick();
		AlertDialog lista = dialogo("dialog reproducao MIDI");
		assertEquals("Tocar gravação repetindo", shadowOf(lista).getTitle());
		shadowOf(lista).clickOnItem(0);
		esperar(7000);
		// After seven seconds the stopwatch reads 0:00:07. Once a third sound plays, the recording
		// has started over and the stopwatch is back to 0:00:00.
		esperarAte("o cronometro nao andou", () -> acordeon.cronometro.tvCronometro.getText().toString().equals("0:00:07"));
		esperarAte("nao repetiu", () -> sons.tocadas.size() >= 3);
		esperar(0);
		assertEquals("0:00:00", acordeon.cronometro.tvCronometro.getText().toString());
		assertEquals(MIDIPlayer.Estado.REPRODUZINDO, MIDIPlayer.estado);

		acordeon.ivBaixo.performClick(); // pausa
		esperarReal(1100); // o cronometro ve a pausa
		esperar(3000);
		// Calling onRepetir while paused models a loop that restarts during the pause; after
		// resuming, the stopwatch still restarts from zero.
		acordeon.onRepetir(); // uma volta que recomeca na pausa
		acordeon.ivBaixo.performClick(); // retoma
		esperarReal(300);
		assertEquals("0:00:00", acordeon.cronometro.tvCronometro.getText().toString());
		acordeon.ivCima.performClick();
		assertEquals(MIDIPlayer.Estado.PARADO, MIDIPlayer.estado);
	}

	@Test
	public void excluirGravacaoComToqueLongo() throws Exception {
		iniciarApp();
		File arquivo = gravar("apagar");
		acordeon.ivMeio.performClick();
		ListView lista = dialogo("dialog reproducao MIDI").getListView();
		// The long-click is fed straight to the listener for position 0, the only file in the
		// list.
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
		AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Excluir gravação?", shadowOf(confirmar).getTitle());
		assertEquals("apagar.mid", shadowOf(confirmar).getMessage());
		confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(0);
		// Confirming removes the file, and no playback starts.
		assertFalse(arquivo.exists());
		assertEquals(MIDIPlayer.Estado.PARADO, MIDIPlayer.estado);
	}
}
