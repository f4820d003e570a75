/*
 * Drives Main and Favoritos through their views with Robolectric. The checks look at adapter rows,
 * the "listado" preferences, started intents and the shadowed TextToSpeech. Helpers build each
 * activity through its whole lifecycle, read the rows through the adapter, and unwrap the chooser
 * that every share goes through. Parse's static state is cleared after each test so that the next
 * test's application can start Parse again.
 */
package com.mibelix.insultos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.parse.ParseTestHooks;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@After
	public void reiniciaParse() {
		ParseTestHooks.reset();
	}

	static <T extends Activity> T arranca(Class<T> clase) {
		// setup() takes the activity through create, start and resume, so its views exist and
		// onCreate has already loaded the lists.
		return Robolectric.buildActivity(clase).setup().get();
	}

	static List<String> filas(ListView lista) {
		List<String> filas = new ArrayList<String>();
		// Reading through the adapter gives the filtered contents without depending on which row
		// views are laid out.
		for (int i = 0; i < lista.getAdapter().getCount(); i++) filas.add((String) lista.getAdapter().getItem(i));
		return filas;
	}

	static View fila(ListView lista, int posicion) {
		// A fresh row view, with no recycled view, is built for that position; clicks on its
		// buttons act on that position.
		return lista.getAdapter().getView(posicion, null, lista);
	}

	static void escribe(Main main, String texto) {
		((TextView) main.findViewById(R.id.editText)).setText(texto);
	}

	static String guardado(String clave) {
		// This is the file Main and Favoritos write to; it returns null while the key has never
		// been stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences("listado", Context.MODE_PRIVATE).getString(clave, null);
	}

	static Intent compartido(Activity act) {
		// getNextStartedActivity consumes the intent, so repeated calls see each later share in
		// turn.
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static void compruebaAudio(Activity act, TextToSpeech tts, View boton, String texto) {
		// Primes the shadow to report success, so the chooser is expected to start during the
		// click itself.
		shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		boton.performClick();
		Intent audio = compartido(act);
		assertEquals("audio/*", audio.getType());
		File fichero = new File(((Uri) audio.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The test requires R.string.file to name insulto.wav in the download folder of external
		// storage.
		assertEquals(new File(new File(android.os.Environment.getExternalStorageDirectory(), "download"), "insulto.wav"), fichero);
		assertEquals(texto, shadowOf(tts).getLastSynthesizeToFileText());
		// The test expects the shadowed synthesis to have created the file on disk.
		assertTrue(fichero.exists());
	}

	@Test
	public void primerArranqueGuardaLaListaYLosSiguientesLaLeen() {
		Main main = arranca(Main.class);
		List<String> cadenas = Arrays.asList(main.getResources().getStringArray(R.array.cadenas));
		assertEquals(cadenas, filas(main.list));
		// The first launch stores the resource array as JSON.
		assertEquals(new com.google.gson.Gson().toJson(cadenas), guardado("listado"));

		// Replacing the stored list shows that a later launch reads preferences rather than the
		// resources.
		main.getSharedPreferences("listado", Context.MODE_PRIVATE).edit().putString("listado", "[\"uno\",\"dos\"]").commit();
		assertEquals(Arrays.asList("uno", "dos"), filas(arranca(Main.class).list));
	}

	@Test
	public void buscaSinMayusculasYSinResultado() {
		Main main = arranca(Main.class);
		// Upper-case "TONT" still matches both words, in their list order, so matching ignores
		// case.
		escribe(main, "TONT");
		assertEquals(Arrays.asList("tonto", "tontorrón"), filas(main.list));
		escribe(main, "xyz");
		assertEquals(Arrays.asList(main.getString(R.string.noresult)), filas(main.list));
	}

	@Test
	public void anadeMasDeTresLetrasYAvisaConMenos() {
		Main main = arranca(Main.class);
		// Three letters are rejected with a toast and nothing is stored; four letters are
		// accepted.
		escribe(main, "abc");
		main.findViewById(R.id.button2).performClick();
		assertEquals(main.getString(R.string.label), ShadowToast.getTextOfLatestToast());
		assertFalse(guardado("listado").contains("abc"));

		escribe(main, "abcd");
		main.findViewById(R.id.button2).performClick();
		// Only "abcd" shows because the box still holds "abcd" as the filter.
		assertEquals(Arrays.asList("abcd"), filas(main.list));
		// The new word is appended at the end of the stored list.
		assertTrue(guardado("listado").endsWith(",\"abcd\"]"));
	}

	@Test
	public void borraElTexto() {
		Main main = arranca(Main.class);
		escribe(main, "tonto");
		main.findViewById(R.id.borra_texto).performClick();
		assertEquals("", ((TextView) main.findViewById(R.id.editText)).getText().toString());
		// Clearing the box brings back the full list.
		assertEquals(main.getResources().getStringArray(R.array.cadenas).length, main.list.getAdapter().getCount());
	}

	@Test
	public void diceElTextoYLaFila() {
		// The controller is kept so that destroy can be driven later; row 1 is "tontorrón".
		ActivityController<Main> controlador = Robolectric.buildActivity(Main.class).setup();
		Main main = controlador.get();
		fila(main.list, 1).findViewById(R.id.imageButton).performClick();
		assertEquals("tontorrón", shadowOf(main.tts).getLastSpokenText());
		escribe(main, "hola");
		main.findViewById(R.id.button3).performClick();
		assertEquals("hola", shadowOf(main.tts).getLastSpokenText());
		controlador.destroy();
		assertTrue(shadowOf(main.tts).isShutdown());
	}

	@Test
	public void comparteElTextoYLaFilaComoAudio() {
		Main main = arranca(Main.class);
		// Row 0 is "tonto"; the second check uses the typed text and a different button.
		compruebaAudio(main, main.tts, fila(main.list, 0).findViewById(R.id.imageButton2), "tonto");
		escribe(main, "hola");
		compruebaAudio(main, main.tts, main.findViewById(R.id.button5), "hola");
	}

	@Test
	public void eliminaConYSinBusqueda() {
		Main main = arranca(Main.class);
		// Deleting row 0 drops "tonto", so "tontorrón" moves up to position 0.
		fila(main.list, 0).findViewById(R.id.imageButton3).performClick();
		assertEquals("tontorrón", filas(main.list).get(0));
		assertFalse(guardado("listado").contains("\"tonto\""));

		// With the filter "e", position 1 belongs to the filtered list. The checks show that the
		// row's own word is removed from storage and that an unrelated word stays.
		escribe(main, "e");
		int antes = main.list.getAdapter().getCount();
		String borrado = filas(main.list).get(1);
		fila(main.list, 1).findViewById(R.id.imageButton3).performClick();
		assertEquals(antes - 1, main.list.getAdapter().getCount());
		assertFalse(filas(main.list).contains(borrado));
		assertFalse(guardado("listado").contains(borrado));
		assertTrue(guardado("listado").contains("tontorrón"));
	}

	@Test
	public void marcaFavoritoConEstrella() {
		Main main = arranca(Main.class);
		View estrella = fila(main.list, 0).findViewById(R.id.imageButton4);
		// The star is identified by the resource id its background drawable was created from.
		assertEquals(R.drawable.nofavorito, shadowOf(estrella.getBackground()).getCreatedFromResId());
		estrella.performClick();
		assertEquals(R.drawable.esfavorito, shadowOf(estrella.getBackground()).getCreatedFromResId());
		assertEquals("[\"tonto\"]", guardado("favoritos"));
		// A second tap on a starred word neither removes it nor adds it twice.
		estrella.performClick();
		assertEquals("[\"tonto\"]", guardado("favoritos"));

		// Under the filter "o", row 0 keeps its star and row 1 has none, so the star follows the
		// word and not the position.
		escribe(main, "o");
		assertEquals(R.drawable.esfavorito, shadowOf(fila(main.list, 0).findViewById(R.id.imageButton4).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.nofavorito, shadowOf(fila(main.list, 1).findViewById(R.id.imageButton4).getBackground()).getCreatedFromResId());
	}

	@Test
	public void favoritosMuestraDiceBorraYComparte() {
		Main main = arranca(Main.class);
		// Rows 0 and 2 are "tonto" and "memo", as the list asserted below confirms.
		fila(main.list, 0).findViewById(R.id.imageButton4).performClick();
		fila(main.list, 2).findViewById(R.id.imageButton4).performClick();
		main.findViewById(R.id.button4).performClick();
		// The intent started by button4 is the one used to build Favoritos, so the screen opens as
		// Main opens it.
		Intent abre = shadowOf(main).getNextStartedActivity();
		ActivityController<Favoritos> controlador = Robolectric.buildActivity(Favoritos.class, abre).setup();
		Favoritos fav = controlador.get();
		ListView lista = fav.findViewById(R.id.list3d);
		assertEquals(Arrays.asList("tonto", "memo"), filas(lista));

		fila(lista, 0).findViewById(R.id.imageButton).performClick();
		assertEquals("tonto", shadowOf(fav.tts).getLastSpokenText());
		// Shares "memo" from row 1.
		compruebaAudio(fav, fav.tts, fila(lista, 1).findViewById(R.id.imageButton2), "memo");
		fila(lista, 0).findViewById(R.id.imageButton3).performClick();
		assertEquals(Arrays.asList("memo"), filas(lista));
		assertEquals("[\"memo\"]", guardado("favoritos"));
		controlador.destroy();
		assertTrue(shadowOf(fav.tts).isShutdown());
		// Starring "tonto" again gives ["memo","tonto"], so Main adds to the list Favoritos saved
		// and not to its own earlier copy.
		fila(main.list, 0).findViewById(R.id.imageButton4).performClick();
		assertEquals("[\"memo\",\"tonto\"]", guardado("favoritos"));
	}

	@Test
	public void comparteLaAppConElEnlaceDelServidor() throws Exception {
		// Nothing listens on the server port here, so the fallback store link is shared.
		Main sinServidor = arranca(Main.class);
		sinServidor.findViewById(R.id.share).performClick();
		assertTrue(compartido(sinServidor).getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.mibelix.insultos"));

		// The test assumes R.string.servidor points at this port and the /datos.json path.
		HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", 8642), 0);
		byte[] datos = "{\"isinplay\":\"0\",\"apk_url\":\"http://localhost/insultos.apk\"}".getBytes("UTF-8");
		servidor.createContext("/datos.json", intercambio -> {
			intercambio.sendResponseHeaders(200, datos.length);
			intercambio.getResponseBody().write(datos);
			intercambio.close();
		});
		servidor.start();
		try {
			Main main = arranca(Main.class);
			String texto = null;
			// The fetch runs on a background thread, so the test polls up to 100 times at 50 ms,
			// about 5 seconds, until the store link is gone. Each click starts a new share.
			for (int i = 0; i < 100 && (texto == null || texto.contains("details?id")); i++) {
				Thread.sleep(50);
				main.findViewById(R.id.textView).performClick();
				texto = compartido(main).getStringExtra(Intent.EXTRA_TEXT);
			}
			// With "isinplay" set to "0", the shared text is R.string.enlace, a space, and
			// apk_url.
			assertEquals(main.getString(R.string.enlace) + " http://localhost/insultos.apk", texto);
		} finally {
			// Stopping the server in finally frees the port even when the assertion fails.
			servidor.stop(0);
		}
	}

	@Test
	public void elBotonAbreElCajonYAtrasLoCierraAntesDeSalir() {
		Main main = arranca(Main.class);
		DrawerLayout cajon = main.findViewById(R.id.drawer_layout);
		main.findViewById(R.id.button).performClick();
		anima(cajon);
		assertTrue(cajon.isDrawerOpen(Gravity.START));
		// The first back only closes the drawer; the second back finishes the activity.
		main.onBackPressed();
		anima(cajon);
		assertFalse(cajon.isDrawerOpen(Gravity.START));
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	static void anima(DrawerLayout cajon) {
		// Twenty steps of 100 ms, 2 seconds in all, advance the main looper, and computeScroll
		// moves the drawer's animation forward each time.
		for (int i = 0; i < 20; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			cajon.computeScroll();
		}
	}

	@Test
	public void elIdiomaPorDefectoVaPrimeroYElegidoSeUsa() {
		ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
		Main sinPais = arranca(Main.class);
		shadowOf(sinPais.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// A voice that has only a language and no country leaves the spinner with no adapter.
		assertNull(((Spinner) sinPais.findViewById(R.id.idioma)).getAdapter());
		ShadowTextToSpeech.reset();
		ShadowTextToSpeech.addLanguageAvailability(new Locale("es", "ES", "x"));
		ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "x"));
		Main main = arranca(Main.class);
		shadowOf(main.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		Spinner idioma = main.findViewById(R.id.idioma);
		// Entries start with the display name with its brackets removed, so "X (Y)" becomes "X Y";
		// the default locale is listed first.
		assertTrue(((String) idioma.getAdapter().getItem(0)).startsWith(Locale.getDefault().getDisplayName().replace(" (", " ").replace(")", "")));
		idioma.setSelection(1);
		// Idling lets the spinner's selection listener run before the engine's language is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Locale elegido = shadowOf(main.tts).getCurrentLanguage();
		assertTrue(((String) idioma.getAdapter().getItem(1)).startsWith(elegido.getDisplayLanguage() + " " + elegido.getDisplayCountry()));
		assertFalse(elegido.equals(Locale.getDefault()));
	}

	@Test
	public void pideUnAnuncioEnAlgunoDeLosArranquesDeLaVoz() {
		Main main = arranca(Main.class);
		// Only one of the 20 init calls needs to have logged an ad request.
		for (int i = 0; i < 20; i++) main.onInit(TextToSpeech.ERROR);
		assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.equals("Starting ad request.")));
	}

	@Test
	public void parseArrancaYMuestraLasNotificaciones() {
		// Robolectric builds the manifest's Application, so App4Parse.onCreate has already run.
		assertTrue(RuntimeEnvironment.getApplication() instanceof App4Parse);
		assertTrue(ParseInstallation.getCurrentInstallation() != null);
		Context app = RuntimeEnvironment.getApplication();
		// The broadcast is limited to this package; com.parse.Data carries the JSON whose alert
		// should become the notification text.
		Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName());
		push.putExtra("com.parse.Data", "{\"alert\":\"hola tonto\"}");
		app.sendBroadcast(push);
		// Idling lets the receiver handle the broadcast and post the notification.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager gestor = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("hola tonto", shadowOf(gestor).getAllNotifications().get(0).extras.getString("android.text"));
	}
}
