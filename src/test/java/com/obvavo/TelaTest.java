/*
 * Drives the app through the activity and checks screen behaviour outside of playing. It covers
 * the About dialog opened from the menu and from both panels, and the first-run hint, which shows
 * after a delay and blocks keys until dismissed. It also covers what Back does while recording,
 * while playing back, or with a remembered answer, the extra buttons on a large screen or on a
 * phone without a menu key, and settings that come back after a restart. Each test begins with
 * iniciarApp or abrirAcordeon, and later steps in a test build on earlier ones, such as a choice
 * saved before reiniciarApp.
 */
package com.obvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.Baixo;
import com.obvavo.app.Tecla;
import com.obvavo.app.media.MIDIPlayer;
import com.obvavo.app.media.MIDIRecorder;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.ShowCaseUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;

/** About, first-run hints, Back, the extra buttons and settings that last. */
public class TelaTest extends AcordeonTeste {

	/**
	 * Looks the About fragment up by its tag after esperar(10). A null result means the manager
	 * holds no fragment under that tag, which is how a closed dialog is detected.
	 */
	private DialogFragment sobre() {
		esperar(10);
		return (DialogFragment) acordeon.getSupportFragmentManager().findFragmentByTag("Dialog about");
	}

	@Test
	public void sobreAbrePeloMenuEPelosPaineis() throws Exception {
		iniciarApp();
		shadowOf(acordeon).clickMenuItem(R.id.menu_about);
		// The About fragment is expected to wrap an AlertDialog; the title is read from the
		// Robolectric shadow because the platform dialog has no getter for it.
		AlertDialog dialogo = (AlertDialog) sobre().getDialog();
		assertEquals("Sobre o ObvaVo", shadowOf(dialogo).getTitle());
		assertEquals("Versão 1.0", ((TextView) dialogo.findViewById(R.id.tvVersao)).getText().toString());
		dialogo.findViewById(R.id.btnVoltarDialog).performClick();
		// After btnVoltarDialog the fragment must be gone from the manager, not merely hidden.
		assertNull(sobre());
		// The same dialog must open from the keyboard panel's about button and, once closed again,
		// from the basses panel's one.
		acordeon.findViewById(R.id.ibAboutTeclado).performClick();
		assertTrue(sobre().getDialog().isShowing());
		sobre().getDialog().findViewById(R.id.btnVoltarDialog).performClick();
		acordeon.findViewById(R.id.ibAboutBaixos).performClick();
		assertTrue(sobre().getDialog().isShowing());
	}

	@Test
	public void dicaDoHandleApareceDepoisDe300msBloqueiaToquesEUmaVezSo() throws Exception {
		abrirAcordeon();
		// The waits of 200 and then 100 check both sides of the delay: the hint must still be
		// hidden at 200 and must be showing at 300.
		esperar(200);
		assertFalse(ShowCaseUtils.showCase.isShown());
		esperar(100);
		assertTrue(ShowCaseUtils.showCase.isShown());
		assertEquals("Ajustes", ((TextView) acordeon.findViewById(R.id.tvTituloShowCase)).getText().toString());
		float[] tecla = baseDaTecla(acordeon.tecladoFragment.teclasBrancas.get(2));
		tocar(MotionEvent.ACTION_DOWN, tecla);
		tocar(MotionEvent.ACTION_UP, tecla);
		// A full press and release while the hint is up must reach no sound at all.
		assertTrue("tocou com a dica na tela", sons.tocadas.isEmpty());

		acordeon.findViewById(R.id.btnOkShowCase).performClick();
		assertFalse(ShowCaseUtils.showCase.isShown());
		tocar(MotionEvent.ACTION_DOWN, tecla);
		// Once the hint is dismissed, the same press yields exactly one play.
		assertEquals(1, sons.tocadas.size());
		tocar(MotionEvent.ACTION_UP, tecla);

		// The hint must not be showing after the restart.
		reiniciarApp();
		assertFalse(ShowCaseUtils.showCase.isShown());
	}

	@Test
	public void voltarComGravacaoSalvaEFechaSemGravacaoPerguntaELembra() throws Exception {
		// Three starts share saved settings. With a recording in progress, Back asks to save and
		// keeps the activity alive until answered, and the negative button discards the recording
		// and finishes. Without a recording, Back asks to close, and ticking the remember box
		// makes a later Back finish with no dialog.
		iniciarApp();
		comecarAGravar();
		acordeon.onBackPressed();
		esperar(10);
		AlertDialog salvar = dialogo("Salvar gravacao MIDI");
		assertFalse(acordeon.isFinishing());
		salvar.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		esperar(10);
		assertEquals("Gravação descartada", ShadowToast.getTextOfLatestToast());
		assertTrue(acordeon.isFinishing());

		reiniciarApp();
		fecharDica();
		acordeon.onBackPressed();
		AlertDialog fechar = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deseja fechar o ObvaVo?", shadowOf(fechar).getTitle());
		((CheckBox) fechar.findViewById(R.id.cbLembrarAcaoDialogFecharApp)).setChecked(true);
		fechar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(10);
		assertTrue(acordeon.isFinishing());

		reiniciarApp();
		fecharDica();
		// Clears the shadow's record of dialogs, so the null below proves this Back opened none
		// rather than finding the dialog of the previous start.
		ShadowAlertDialog.reset();
		acordeon.onBackPressed();
		assertNull("perguntou de novo", ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(acordeon.isFinishing());
	}

	@Test
	public void voltarDuranteAReproducaoPara() throws Exception {
		iniciarApp();
		gravar("tocando", 300);
		acordeon.ivMeio.performClick();
		// Item 0 of the playback dialog is what starts playing here, as the REPRODUZINDO check
		// shows; Back must then stop the player and put the play drawable back on ivMeio.
		shadowOf(dialogo("dialog reproducao MIDI")).clickOnItem(0);
		assertEquals(MIDIPlayer.Estado.REPRODUZINDO, MIDIPlayer.estado);
		acordeon.onBackPressed();
		assertEquals(MIDIPlayer.Estado.PARADO, MIDIPlayer.estado);
		assertEquals(ObvaVoActivity.dwbPlay, acordeon.ivMeio.getDrawable());
	}

	/**
	 * The qualifiers give a landscape screen with a 600 dp smallest width, where ivTrainning,
	 * ivConfig and the three playback buttons exist and are reached by touch.
	 */
	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
	public void telaDe7PolegadasGanhaAjustesEAprenderMusicasNoDrawer() throws Exception {
		iniciarApp();
		acordeon.sdBotoesPlaybackRecord.open();
		esperar(100);
		tocarNoCentro(acordeon.ivTrainning);
		assertTrue(acordeon.painelAprenderMusicas.exibindo);
		assertEquals(View.VISIBLE, acordeon.painelAprenderMusicas.getVisibility());
		assertTrue(acordeon.tecladoFragment.sdRolarTeclado.isOpened());
		// Back here closes the learn-songs panel instead of finishing the activity.
		acordeon.onBackPressed();
		assertFalse(acordeon.painelAprenderMusicas.exibindo);
		assertEquals(View.GONE, acordeon.painelAprenderMusicas.getVisibility());
		assertFalse(acordeon.isFinishing());
		esperar(100);
		tocarNoCentro(acordeon.ivConfig);
		// ivConfig opens the options menu as a window of its own, so its first item is read
		// through menuAberto rather than from the activity's views.
		assertEquals("Sobre", ((android.view.MenuItem) menuAberto().getItemAtPosition(0)).getTitle().toString());
		acordeon.closeOptionsMenu();
		esperar(10);
		// ivCima and ivMeio both open the playback dialog, and ivBaixo starts recording.
		tocarNoCentro(acordeon.ivCima);
		assertTrue(dialogo("dialog reproducao MIDI").isShowing());
		dialogo("dialog reproducao MIDI").dismiss();
		tocarNoCentro(acordeon.ivMeio);
		assertTrue(dialogo("dialog reproducao MIDI").isShowing());
		dialogo("dialog reproducao MIDI").dismiss();
		tocarNoCentro(acordeon.ivBaixo);
		assertEquals(MIDIRecorder.Estado.GRAVANDO, MIDIRecorder.estado);
	}

	/** The list of the options menu's window, the last one opened. */
	private static ListView menuAberto() {
		// Takes the last root name as the newest window, which holds while the options menu is the
		// most recently added one, and then searches that window's views for the list.
		String[] janelas = WindowManagerGlobal.getInstance().getViewRootNames();
		return encontrar(WindowManagerGlobal.getInstance().getRootView(janelas[janelas.length - 1]), ListView.class);
	}

	@Test
	public void telaPequenaSemTeclaMenuGanhaBotaoQueAbreOMenu() throws Exception {
		// Without a permanent menu key ivTrainning is not created. The settings button is then
		// found as an ImageView child of painelAjustesBaixos that has no id; if several match, the
		// last one wins.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		iniciarApp();
		assertNull(acordeon.ivTrainning);
		View configuracoes = null;
		for (int i = 0; i < acordeon.painelAjustesBaixos.getChildCount(); i++) {
			View filho = acordeon.painelAjustesBaixos.getChildAt(i);
			if (filho.getId() == View.NO_ID && filho instanceof ImageView) {
				configuracoes = filho;
			}
		}
		assertNotNull(configuracoes);
		configuracoes.performClick();
		esperar(10);
		ListView itens = menuAberto();
		assertEquals("Sobre", ((android.view.MenuItem) itens.getItemAtPosition(0)).getTitle().toString());
		// Clicking position 0 picks About, which must open the same dialog as the menu item does.
		itens.performItemClick(itens.getChildAt(0), 0, 0);
		assertTrue(sobre().getDialog().isShowing());
	}

	/**
	 * Searches depth first, checking the root before its children and visiting children in index
	 * order, and returns the first view of the class. It returns null when no view in the tree
	 * matches.
	 */
	private static <T extends View> T encontrar(View raiz, Class<T> classe) {
		if (classe.isInstance(raiz)) {
			return classe.cast(raiz);
		}
		if (raiz instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				T achou = encontrar(((ViewGroup) raiz).getChildAt(i), classe);
				if (achou != null) {
					return achou;
				}
			}
		}
		return null;
	}

	@Test
	public void ajustesSalvosVoltamNoProximoInicio() throws Exception {
		// Changes the keyboard's width, volume and note labels, then the basses' position and note
		// labels, keeps the values the app holds, and after a restart checks that the same values
		// are loaded and applied.
		iniciarApp();
		abrirPainel(R.id.tbAjustarTeclas);
		pinca(baseDaTecla(acordeon.tecladoFragment.teclasBrancas.get(3)), 200, 300);
		girar(acordeon.wlVolumeTeclado, -0.3f);
		acordeon.swExibirNotasTeclado.performClick();
		// These values are read after the pinch and the wheel turn but before finishing, so they
		// are what finishing the adjustment is expected to save.
		float largura = Tecla.larguraBranca, volume = SoundBank.volumeTeclado;
		acordeon.findViewById(R.id.btnFinalizarAjustesTeclado).performClick();
		esperar(400);
		abrirPainel(R.id.tbAjustarBaixos);
		arrastar(centro(acordeon.baixosFragment.baixos[2][7]), 30, 0);
		acordeon.swExibirNotasBaixos.performClick();
		float posX = Baixo.posXInicial;
		acordeon.findViewById(R.id.btnFinalizarAjustesBaixos).performClick();

		reiniciarApp();
		assertEquals(largura, Tecla.larguraBranca, 0);
		// The loaded width must also reach the keys' layout params; the int cast matches a float
		// width cut to whole pixels, so 123.7 becomes 123.
		assertEquals((int) largura, acordeon.tecladoFragment.teclasBrancas.get(0).getLayoutParams().width);
		assertEquals(volume, SoundBank.volumeTeclado, 0);
		assertTrue(acordeon.swExibirNotasTeclado.isChecked());
		assertEquals(posX, Baixo.posXInicial, 0);
		assertTrue(Baixo.exibindoNotas);
		assertTrue(acordeon.swExibirNotasBaixos.isChecked());
	}
}
