/*
 * Launches the app as from its launcher, with no assertions, for a look at what comes up. Storage
 * is marked mounted and the splash is set up. The main looper is then advanced until the splash
 * queues its next activity. The accordion screen is built from that very intent and left idle for
 * a second. Finally it prints the counts of loaded sounds, keys and basses and the licence
 * dialog's title, and writes PNGs through salvarTela.
 */
package com.obvavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.activity.SplashScreenActivity;
import com.obvavo.app.media.SoundBank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric from its launcher, as a device would: the splash screen, then the
 * accordion screen it opens. Prints what came up and saves a PNG of each screen under target/.
 * Run: mvn -q test -Dtest=IniciarObvaVo
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarObvaVo {

	@Test
	public void iniciar() throws Exception {
		// This runs before any activity is built so the app finds storage available from its first
		// step.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		salvarTela(splash.get().getWindow().getDecorView(), "splash.png");
		// Each round sleeps 10 ms of real time and advances the looper by 50 ms, so background
		// loading and the splash timer both move forward. The loop stops at the first queued
		// start, or after 200 rounds, which is 10 s of looper time.
		for (int i = 0; i < 200 && shadowOf(splash.get()).peekNextStartedActivity() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
		// The sound pool is static in SoundBank; its shadow records each loaded clip in trechos.
		ShadowSoundPoolDeAssets sons = Shadow.extract(SoundBank.soundPool);
		System.out.println("Sons carregados: " + sons.trechos.size());
		// Unlike peek, get takes the intent off the queue. If the loop ran out without a start,
		// proxima is null and getComponent throws.
		Intent proxima = shadowOf(splash.get()).getNextStartedActivity();
		System.out.println("Splash abriu: " + proxima.getComponent().getClassName());
		ObvaVoActivity acordeon = Robolectric.buildActivity(ObvaVoActivity.class, proxima).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// The bass count is rows times columns of the rectangular baixos array.
		int baixos = acordeon.baixosFragment.baixos.length * acordeon.baixosFragment.baixos[0].length;
		System.out.println("Teclas: " + acordeon.tecladoFragment.mapTeclas.size() + ", baixos: " + baixos);
		// The licence refusal dialog is found by its fragment tag and drawn over the screen below.
		DialogFragment licenca = (DialogFragment) acordeon.getSupportFragmentManager().findFragmentByTag("DontAllow");
		AlertDialog dialogo = (AlertDialog) licenca.getDialog();
		System.out.println("Dialogo sobre a tela: " + shadowOf(dialogo).getTitle());
		salvarTela(acordeon.getWindow().getDecorView(), "acordeon.png", dialogo.getWindow().getDecorView());
	}

	/** Draws the screen, and the dialog's window centred over it when there is one. */
	private static void salvarTela(View tela, String nome, View... dialogos) throws Exception {
		// The view must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		tela.draw(canvas);
		for (View dialogo : dialogos) {
			// Each dialog first dims everything below with black at alpha 120. Translate then
			// centres it; for example, a 1080-wide screen and an 800-wide dialog shift it by 140.
			canvas.drawARGB(120, 0, 0, 0);
			canvas.translate((tela.getWidth() - dialogo.getWidth()) / 2f, (tela.getHeight() - dialogo.getHeight()) / 2f);
			dialogo.draw(canvas);
		}
		// The path is relative to the working directory, and target must exist for the stream to
		// open.
		File arquivo = new File("target", nome);
		FileOutputStream out = new FileOutputStream(arquivo);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Tela salva em " + arquivo.getPath());
	}
}
