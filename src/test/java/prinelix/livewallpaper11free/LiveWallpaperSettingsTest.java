/*
 * Robolectric tests that open the settings activity and check what it writes and starts. They
 * cover list, text and checkbox preferences persisted to the "livewallpapersettings" file, and the
 * photo pick from the media picker through to the "pathcf1" file and a running engine. They also
 * cover permission toasts, the buttons' store and share intents, banner retries and the
 * interstitial kept in Preview. Many of the checked values live in static fields, so open() resets
 * them before each activity is built, and close() ends that activity after the test. Fotos answers
 * the picker's content Uri with the path a test chooses.
 */
package prinelix.livewallpaper11free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperSettingsTest {

	/** The media store as the picker's answer finds it: the path of the picked photo. */
	public static class Fotos extends ContentProvider {
		/**
		 * The one value in the cursor's single row; null puts a null path into that row.
		 */
		static String ruta;
		/**
		 * When set, query returns no cursor at all, the second failure case of the pick tests.
		 */
		static boolean sinCursor;
		@Override public boolean onCreate() { return true; }
		/**
		 * The row has exactly one value, so the caller must ask for one column: MatrixCursor
		 * rejects a row whose length differs from its column count. The Uri and selection are
		 * ignored, so every query sees the same row.
		 */
		@Override public Cursor query(Uri uri, String[] columnas, String s, String[] a, String o) {
			if (sinCursor) return null;
			MatrixCursor c = new MatrixCursor(columnas);
			c.addRow(new Object[]{ruta});
			return c;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Only queries reach this provider in the tests, so writes change nothing and report no
		 * rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * JUnit makes a new instance per test, so these are set afresh each time; prefs names the same
	 * file the screen's preferences write, so a setValue shows up here at once.
	 */
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("livewallpapersettings", Context.MODE_PRIVATE);
	ActivityController<LiveWallpaperSettings> controller;
	LiveWallpaperSettings settings;
	ShadowActivity pantalla;

	/**
	 * The statics outlive each activity and each test, so they are reset before setup() runs the
	 * activity through create, start and resume. With no interstitial and a zero counter, the
	 * first opening in a test leaves one interstitial and a count of 1.
	 */
	@Before
	public void open() {
		Preview.mInterstitialAd = null;
		Preview.contadorInterstitial = 0;
		// An empty path is the state with nothing stored, which the cursor test compares against.
		LiveWallpaperSettings.filePathSeleccionFoto1 = "";
		// Later tests need a cursor again, whatever the previous test set.
		Fotos.sinCursor = false;
		controller = Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
		settings = controller.get();
		pantalla = shadowOf(settings);
	}

	@After
	public void close() {
		// The activity is taken down in lifecycle order, so no activity carries over into the next
		// test.
		controller.pause().stop().destroy();
	}

	/**
	 * Throws ClassCastException if the key belongs to a preference of another type.
	 */
	ListPreference lista(String key) {
		return (ListPreference) settings.findPreference(key);
	}

	/** The picker started for a result, beside the permission request. */
	Intent picker() {
		// Takes the intents started for a result in order and returns the first pick intent, or
		// null when none is left. Each intent it passes over is consumed, so a later call only
		// sees later starts.
		for (ShadowActivity.IntentForResult i; (i = pantalla.getNextStartedActivityForResult()) != null; )
			if (Intent.ACTION_PICK.equals(i.intent.getAction())) return i.intent;
		return null;
	}

	@Test
	public void preferencesShowInTheButtonsLayoutAndWriteTheirFile() {
		// The screen's list adapter holds ten rows; adding or removing a preference changes this
		// count.
		assertEquals(10, settings.getListView().getAdapter().getCount());
		String[][] valores = {{"livewallpaper_background", "2"}, {"livewallpaper_background2", "4"},
				{"livewallpaper_speed", "3"}, {"livewallpaper_shape", "5"}, {"livewallpaper_reflejos", "4"},
				{"livewallpaper_color", "2"}, {"livewallpaper_font", "3"}};
		for (String[] v : valores) {
			// Each value must be one of the list's entries before it is set, with the key as the
			// failure message; setValue then persists it, so the file holds it on the next line.
			assertTrue(v[0], lista(v[0]).findIndexOfValue(v[1]) >= 0);
			lista(v[0]).setValue(v[1]);
			assertEquals(v[1], prefs.getString(v[0], null));
		}
		((EditTextPreference) settings.findPreference("livewallpaper_texto1")).setText("Hola");
		((CheckBoxPreference) settings.findPreference("livewallpaper_fairies1")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("livewallpaper_fairies2")).setChecked(false);
		assertEquals("Hola", prefs.getString("livewallpaper_texto1", null));
		// The default true means a missing key fails too, so both boxes must have been written as
		// unchecked.
		assertTrue(!prefs.getBoolean("livewallpaper_fairies1", true) && !prefs.getBoolean("livewallpaper_fairies2", true));
	}

	@Test
	public void pickedPhotoIsStoredAndReachesTheRunningEngine() throws Exception {
		// A 400x300 JPEG with EXIF orientation 1, small enough to load unsampled and unturned, as
		// the width check at the end shows.
		File foto = LiveWallpaperTest.jpeg("elegida.jpeg", 400, 300, 1);
		Fotos.ruta = foto.getPath();
		Robolectric.setupContentProvider(Fotos.class, "media");
		LiveWallpaper.TestPatternEngine engine = WallpaperHost.createEngine();
		// The engine runs beside the screen so the test can see the new path reach it.
		WallpaperHost.attach(engine, false);

		lista("livewallpaper_background").setValue("2");
		// Background "2" starts no picker, and this call also drains whatever was started so far.
		assertNull(picker());
		// Background "3" starts the picker on the external images Uri and asks for read
		// permission, and the screen waits.
		lista("livewallpaper_background").setValue("3");
		Intent picker = picker();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
		assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
				pantalla.getLastRequestedPermission().requestedPermissions);
		assertEquals(LiveWallpaperSettings.ESTADO_SELECCION_FOTO_ESPERANDO, LiveWallpaperSettings.estadoSeleccionFoto);

		// The picked Uri resolves through Fotos to ruta; on success that path becomes the first
		// line of pathcf1 in the app's files directory.
		pantalla.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(LiveWallpaperSettings.ESTADO_SELECCION_FOTO_EXITO, LiveWallpaperSettings.estadoSeleccionFoto);
		try (Scanner s = new Scanner(new FileInputStream(new File(app.getFilesDir(), "pathcf1")))) {
			assertEquals(foto.getPath(), s.nextLine());
		}
		// Gives 40 ms of main-looper time, two 20 ms drawing cycles, before the engine's loaded
		// path is checked.
		WallpaperHost.run(40);
		assertEquals(foto.getPath(), engine.ultimoPathCargado);
		// Sprites is read by reflection; slot 0 holds the photo, here at its full 400 pixel width.
		assertEquals(400, ((android.graphics.Bitmap[]) ReflectionHelpers.getField(engine, "Sprites"))[0].getWidth());
	}

	@Test
	public void pickWithoutAPathOrACursorLeavesFalloAndTheStoredPath() {
		Robolectric.setupContentProvider(Fotos.class, "media");
		Intent foto = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		// Going through "2" first makes "3" a changed value on every run, so each run starts a new
		// picker and answers it with the same Uri.
		Runnable elegir = () -> {
			lista("livewallpaper_background").setValue("2");
			lista("livewallpaper_background").setValue("3");
			pantalla.receiveResult(picker(), Activity.RESULT_OK, foto);
		};
		Fotos.ruta = null;
		elegir.run();
		// nothing stored yet: the running engine still reads a path, not null
		assertEquals("", LiveWallpaperSettings.filePathSeleccionFoto1);
		// A good pick stores a path, so the failures after it can be seen to keep it.
		Fotos.ruta = "/sdcard/vieja.jpg";
		elegir.run();
		Fotos.ruta = null;
		// Both failures, a row with a null path and no cursor at all, end in FALLO and leave the
		// stored path as it was.
		for (boolean sinCursor : new boolean[]{false, true}) {
			Fotos.sinCursor = sinCursor;
			elegir.run();
			assertEquals(LiveWallpaperSettings.ESTADO_SELECCION_FOTO_FALLO, LiveWallpaperSettings.estadoSeleccionFoto);
			assertEquals("/sdcard/vieja.jpg", LiveWallpaperSettings.filePathSeleccionFoto1);
		}
	}

	@Test
	public void cancelledPickLeavesFalloAndOnlyADeniedPermissionShowsAToast() {
		lista("livewallpaper_background").setValue("3");
		// A cancelled pick carries no data Intent and still ends in FALLO.
		pantalla.receiveResult(picker(), Activity.RESULT_CANCELED, null);
		assertEquals(LiveWallpaperSettings.ESTADO_SELECCION_FOTO_FALLO, LiveWallpaperSettings.estadoSeleccionFoto);

		String[] permiso = {Manifest.permission.READ_EXTERNAL_STORAGE};
		// Request code 1 is the one answered here; a granted result shows no toast.
		settings.onRequestPermissionsResult(1, permiso, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(0, ShadowToast.shownToastCount());
		settings.onRequestPermissionsResult(1, permiso, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
		// An empty result array counts as a denial as well, so the toast count rises from 1 to 2.
		settings.onRequestPermissionsResult(1, permiso, new int[0]);
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void buttonsOpenMoreAppsShareAndRate() {
		settings.findViewById(R.id.botondemo2).performClick();
		assertEquals(Uri.parse("market://search?q=pub:Acme Studio"), pantalla.getNextStartedActivity().getData());

		settings.findViewById(R.id.boton_compartir).performClick();
		// Sharing goes through a chooser that wraps an ACTION_SEND whose text carries this
		// package's store link.
		Intent chooser = pantalla.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=prinelix.livewallpaper11free"));

		settings.findViewById(R.id.boton_puntuar).performClick();
		Intent puntuar = pantalla.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, puntuar.getAction());
		assertEquals(Uri.parse("market://details?id=prinelix.livewallpaper11free"), puntuar.getData());

		// without a store app no tap may close the screen
		shadowOf(settings.getApplication()).checkActivities(true);
		for (int id : new int[]{R.id.botondemo2, R.id.boton_compartir, R.id.boton_puntuar})
			settings.findViewById(id).performClick();
	}

	@Test
	public void buttonsStayHiddenWithoutAutoPublicidad() {
		// autoPublicidad is static, so it is set before a second activity is built and restored in
		// finally for the tests that follow.
		LiveWallpaperSettings.autoPublicidad = false;
		try {
			LiveWallpaperSettings otra = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
			for (int id : new int[]{R.id.botondemo2, R.id.boton_compartir, R.id.boton_puntuar})
				assertEquals(View.GONE, otra.findViewById(id).getVisibility());
		} finally {
			LiveWallpaperSettings.autoPublicidad = true;
		}
	}

	/**
	 * Polls up to 100 times, sleeping 50 ms of real time between passes, about 5 s in all before
	 * it returns false. Each pass runs the main looper's due tasks, where the banner's failure
	 * callbacks arrive, then looks for the text in the "falloSettings" log.
	 */
	boolean registrado(String texto) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("falloSettings"))
				if (item.msg.contains(texto)) return true;
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void bannerRetriesWithGrowingPausesAndInterstitialIsKeptAcrossOpenings() throws Exception {
		// The banner view is the first child of para_banner, and each of its loads fails with a
		// network error on the main looper. The two logged pauses, 1000 then 2000 ms, show each
		// retry waiting longer.
		LinearLayout paraBanner = settings.findViewById(R.id.para_banner);
		assertTrue(paraBanner.getChildAt(0) instanceof AdView);
		assertTrue(registrado("pausa=1000"));
		assertTrue(registrado("pausa=2000"));

		// After open() the single interstitial exists and was counted once; a second opening,
		// destroyed at once, keeps the same object and raises the counter to 2.
		InterstitialAd primero = Preview.mInterstitialAd;
		assertNotNull(primero);
		assertEquals(1, Preview.contadorInterstitial);
		Robolectric.buildActivity(LiveWallpaperSettings.class).setup().destroy();
		assertSame(primero, Preview.mInterstitialAd);
		assertEquals(2, Preview.contadorInterstitial);
	}
}
