package com.obvavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.activity.SplashScreenActivity;
import com.obvavo.app.Baixo;
import com.obvavo.app.Tecla;
import com.obvavo.app.media.MIDIPlayer;
import com.obvavo.app.media.MIDIRecorder;
import com.obvavo.app.media.SoundBank;
import com.obvavo.app.util.ShowCaseUtils;
import com.obvavo.app.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a user does, from SplashScreenActivity on a device with an SD card, and
 * touches its screen. The app's statics live as long as the test JVM, so each test begins as a
 * fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AcordeonTeste {

	protected ActivityController<SplashScreenActivity> splash;
	protected ActivityController<ObvaVoActivity> controladorAcordeon;
	protected ObvaVoActivity acordeon;
	protected ShadowSoundPoolDeAssets sons;

	@Before
	public void novoProcesso() {
		// Every test runs as on a device with a mounted SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These statics outlive an activity, so each is reset to what a new process starts with.
		SoundBank.release();
		Util.tamTela = null;
		MIDIRecorder.estado = MIDIRecorder.Estado.PARADO;
		MIDIPlayer.estado = MIDIPlayer.Estado.PARADO;
		MIDIPlayer.jaChamouReproduzir = MIDIPlayer.jaChamouPausar = MIDIPlayer.jaChamouParar = MIDIPlayer.jaChamouRepetir = false;
	}

	/** A stopwatch left running would write into the next test's screen from its thread. */
	@After
	public void pararCronometro() {
		if (acordeon != null && acordeon.cronometro != null) {
			acordeon.cronometro.parar();
		}
	}

	protected static void esperar(long ms) {
		// Advances the main looper's clock and runs the tasks due within ms. No real time passes,
		// so the app's own threads get no time from it.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** Lets threads of the app run for real while the main looper goes on. */
	protected static void esperarReal(long ms) throws InterruptedException {
		// Sleeps in 5 ms steps and idles the looper between them, so work posted from other
		// threads is handled.
		for (long fim = System.currentTimeMillis() + ms; System.currentTimeMillis() < fim;) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens the splash screen and waits, in real time, until its threads loaded every sound. */
	protected void abrirSplash() throws InterruptedException {
		splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		sons = Shadow.extract(SoundBank.soundPool);
		esperarSons();
	}

	protected void esperarSons() throws InterruptedException {
		// sons.trechos gains an entry for each loaded sound. The wait ends at 89 entries or after
		// 1000 rounds of about 5 ms, then adds 20 ms.
		for (int i = 0; i < 1000 && sons.trechos.size() < 89; i++) {
			esperarReal(5);
		}
		esperarReal(20);
	}

	protected static Intent proximaTela(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nenhuma tela foi aberta", intent);
		return intent;
	}

	/** The splash screen, then the accordion screen it opens. */
	protected ObvaVoActivity abrirAcordeon() throws InterruptedException {
		abrirSplash();
		// Looper time for the splash to start the next screen.
		esperar(2000);
		// The accordion screen is built from the intent the splash started, so it gets the same
		// extras.
		controladorAcordeon = Robolectric.buildActivity(ObvaVoActivity.class, proximaTela(splash.get())).setup();
		acordeon = controladorAcordeon.get();
		return acordeon;
	}

	/** The whole start, with the first hint closed. */
	protected ObvaVoActivity iniciarApp() throws InterruptedException {
		abrirAcordeon();
		esperar(500);
		fecharDica();
		return acordeon;
	}

	/** Closes the app as Android would, then starts it again in a new process. */
	protected ObvaVoActivity reiniciarApp() throws InterruptedException {
		esperarReal(200); // as preferencias sao gravadas em threads
		// Goes through pause, stop and destroy in order, as Android closes an activity.
		controladorAcordeon.pause().stop().destroy();
		novoProcesso();
		abrirAcordeon();
		esperar(500);
		return acordeon;
	}

	protected AlertDialog dialogo(String tag) {
		// Lets the transaction that shows the dialog run before the fragment is looked up.
		esperar(10);
		DialogFragment fragment = (DialogFragment) acordeon.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, fragment);
		return (AlertDialog) fragment.getDialog();
	}

	/** Waits, in real time, for what the app's own threads bring about. */
	protected static void esperarAte(String oQue, Callable<Boolean> condicao) throws Exception {
		// Checks about every 5 ms, up to 1000 times, then asserts once more, so a timeout fails
		// with the message oQue.
		for (int i = 0; i < 1000 && !condicao.call(); i++) {
			esperarReal(5);
		}
		assertTrue(oQue, condicao.call());
	}

	/** Opens a settings panel from the keyboard's drawer; says whether its pinch hint showed. */
	protected boolean abrirPainel(int botao) {
		acordeon.tecladoFragment.sdRolarTeclado.open();
		esperar(100);
		acordeon.findViewById(botao).performClick();
		esperar(900);
		// Read before fecharDica hides the hint.
		boolean dica = ShowCaseUtils.showCase.isShown();
		fecharDica();
		esperar(400);
		return dica;
	}

	/** Opens the playback drawer and touches its record button. */
	protected void comecarAGravar() {
		acordeon.sdBotoesPlaybackRecord.open();
		esperar(100);
		tocarNoCentro(acordeon.ivBaixo);
	}

	/** A finger's tap at the middle of a button, which must show whole, at its full size, on the screen. */
	protected void tocarNoCentro(View botao) {
		int[] loc = new int[2];
		botao.getLocationOnScreen(loc);
		View tela = acordeon.getWindow().getDecorView();
		// A button squeezed by its layout fails here, rather than the tap landing on something
		// else.
		assertEquals(botao.getLayoutParams().height, botao.getHeight());
		assertTrue("fora da tela: " + loc[0] + "," + loc[1], botao.isShown() && loc[0] >= 0 && loc[1] >= 0
				&& loc[0] + botao.getWidth() <= tela.getWidth() && loc[1] + botao.getHeight() <= tela.getHeight());
		// DOWN and UP at the same point make a tap.
		tocar(MotionEvent.ACTION_DOWN, centro(botao));
		tocar(MotionEvent.ACTION_UP, centro(botao));
		esperar(10);
	}

	protected static String somDaTecla(Tecla tecla) {
		return "audio/hi/teclado/leticce/" + tecla.numero + ".ogg";
	}

	protected Tecla teclaGravada() {
		return acordeon.tecladoFragment.teclasBrancas.get(2);
	}

	protected Baixo baixoGravado() {
		return acordeon.baixosFragment.baixos[1][7];
	}

	/**
	 * Records teclaGravada, then baixoGravado, each held segurar ms, and saves under nome as the
	 * user types it.
	 */
	protected File gravar(String nome, long segurar) {
		comecarAGravar();
		esperar(500);
		tocar(MotionEvent.ACTION_DOWN, baseDaTecla(teclaGravada()));
		esperar(segurar);
		tocar(MotionEvent.ACTION_UP, baseDaTecla(teclaGravada()));
		tocar(MotionEvent.ACTION_DOWN, centro(baixoGravado()));
		esperar(segurar);
		tocar(MotionEvent.ACTION_UP, centro(baixoGravado()));
		esperar(100);
		acordeon.ivMeio.performClick();
		AlertDialog salvar = dialogo("Salvar gravacao MIDI");
		EditText nomeGravacao = (EditText) salvar.findViewById(R.id.etNomeGravacao);
		// The proposed name is a date and time, joined by hyphens, ending in .mid.
		assertTrue(nomeGravacao.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.mid"));
		nomeGravacao.setText(nome);
		salvar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(10);
		// .mid is added unless the typed name already ends with it.
		return new File(new File(Environment.getExternalStorageDirectory(), "ObvaVo/Records"), nome.endsWith(".mid") ? nome : nome + ".mid");
	}

	protected void fecharDica() {
		// Only while a hint shows, since the OK button is inside it.
		if (ShowCaseUtils.showCase.isShown()) {
			acordeon.findViewById(R.id.btnOkShowCase).performClick();
		}
	}

	protected static float[] centro(View v) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		return new float[] { loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f };
	}

	/** A point on the lower part of a key, where no black key lies over a white one. */
	protected static float[] baseDaTecla(View tecla) {
		int[] loc = new int[2];
		tecla.getLocationOnScreen(loc);
		return new float[] { loc[0] + tecla.getWidth() / 2f, loc[1] + tecla.getHeight() * 0.9f };
	}

	private long inicioDoToque;

	/**
	 * Dispatches a touch to the screen. pontos holds each finger down as {x, y}, its index being its
	 * pointer id; acao is a MotionEvent action, with the pointer index for POINTER_DOWN and UP.
	 */
	protected boolean tocar(int acao, float[]... pontos) {
		long agora = SystemClock.uptimeMillis();
		// Every later event of the gesture carries the downTime of its DOWN.
		if (acao == MotionEvent.ACTION_DOWN) {
			inicioDoToque = agora;
		}
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pontos.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pontos.length];
		for (int i = 0; i < pontos.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// The pointer id equals the index, so each finger must stay at the same position in
			// every event of a gesture.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pontos[i][0];
			coords[i].y = pontos[i][1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// metaState 0, buttonState 0, precision 1 on both axes, deviceId 0, edgeFlags 0.
		MotionEvent evento = MotionEvent.obtain(inicioDoToque, agora, acao, pontos.length, props, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		boolean consumiu = acordeon.dispatchTouchEvent(evento);
		// Recycled after dispatch, so nothing that receives it may keep it.
		evento.recycle();
		return consumiu;
	}

	/** Two fingers around centro, spreading from the distance de to para. */
	protected void pinca(float[] centro, float de, float para) {
		float[][] dedos = { { centro[0] - de / 2, centro[1] }, { centro[0] + de / 2, centro[1] } };
		tocar(MotionEvent.ACTION_DOWN, dedos[0]);
		// The second finger goes down in an event holding both fingers, with its index in the
		// action.
		tocar(acao(MotionEvent.ACTION_POINTER_DOWN, 1), dedos);
		for (int i = 1; i <= 10; i++) {
			esperar(16);
			// Half the finger gap at step i: from 100 to 300, step 5 puts each finger 100 from the
			// center.
			float meio = (de + (para - de) * i / 10) / 2;
			dedos = new float[][] { { centro[0] - meio, centro[1] }, { centro[0] + meio, centro[1] } };
			tocar(MotionEvent.ACTION_MOVE, dedos);
		}
		// The second finger lifts while both are in the event, then the first lifts alone.
		tocar(acao(MotionEvent.ACTION_POINTER_UP, 1), dedos);
		tocar(MotionEvent.ACTION_UP, dedos[0]);
	}

	/** One finger dragged from de by the distance (dx, dy), in steps. */
	protected void arrastar(float[] de, float dx, float dy) {
		tocar(MotionEvent.ACTION_DOWN, de);
		for (int i = 1; i <= 5; i++) {
			esperar(16);
			tocar(MotionEvent.ACTION_MOVE, new float[] { de[0] + dx * i / 5, de[1] + dy * i / 5 });
		}
		tocar(MotionEvent.ACTION_UP, new float[] { de[0] + dx, de[1] + dy });
	}

	/** Drags a finger across a wheel by a fraction of its width. */
	protected void girar(View roda, float fracao) {
		arrastar(centro(roda), roda.getWidth() * fracao, 0);
	}

	protected static int acao(int acao, int indice) {
		// POINTER_DOWN with index 1 gives 0x0105.
		return acao | (indice << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	/** The asset a sound id was loaded from, as the shadow remembers its stretch of the package. */
	protected String assetDoSom(int soundId, String... candidatos) throws Exception {
		long[] trecho = sons.trechos.get(soundId);
		for (String caminho : candidatos) {
			// Matched by start offset in the package, since the shadow keeps only each sound's
			// stretch, not its name.
			if (acordeon.getAssets().openFd(caminho).getStartOffset() == trecho[0]) {
				return caminho;
			}
		}
		return null;
	}
}
