/*
 * Robolectric tests of the wallpaper engine. start() creates the engine and attaches it through
 * WallpaperHost, so every frame it draws lands in WallpaperHost.frame, where pixel() reads exact
 * colours. Preferences go with commit() into the same "livewallpapersettings" file, and the
 * running engine picks them up. The @Before step turns glints and fairies off so particles do not
 * cover the checked pixels. Private state is read by reflection: the Sprites array and each
 * particle's creada flag. Tests that call onOffsetsChanged on a hidden engine draw one frame at a
 * cycle count they set themselves instead of letting the 20 ms loop run.
 */
package prinelix.livewallpaper11free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {
	// placeholder colours: fondoluna, fondoluna2, alfaluna2 and yourpicture
	static final int FONDO1 = 0xff1a2a6c, FONDO2 = 0xff4a1a6c, ALFA2 = 0xff3a2a10, FOTO = 0xffe08a1e, CIAN = 0xff20c0c0;

	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("livewallpapersettings", Context.MODE_PRIVATE);
	LiveWallpaper.TestPatternEngine engine;

	@Before
	public void quiet() {
		// no particles in the pixels unless a test asks for them
		prefs.edit().putString("livewallpaper_reflejos", "1").putBoolean("livewallpaper_fairies1", false).commit();
		// The photo path is static and would otherwise carry over from an earlier test.
		LiveWallpaperSettings.filePathSeleccionFoto1 = "";
	}

	/**
	 * Keeps the new engine in the field that sprite(), touch() and pinch() use; a second call
	 * replaces it without ending the first.
	 */
	LiveWallpaper.TestPatternEngine start(boolean preview) throws Exception {
		engine = WallpaperHost.createEngine();
		WallpaperHost.attach(engine, preview);
		return engine;
	}

	static int pixel(int x, int y) {
		return WallpaperHost.frame.getPixel(x, y);
	}

	Bitmap sprite(int slot) {
		// Slot 0 holds the photo and slot 4 the second background, as the preference test shows by
		// which slot each change replaces.
		return ((Bitmap[]) ReflectionHelpers.getField(engine, "Sprites"))[slot];
	}

	static int vivas(Fairies fairies) {
		int n = 0;
		// A particle counts as live while its creada flag is true.
		for (Object p : fairies.particula) if (ReflectionHelpers.<Boolean>getField(p, "creada")) n++;
		return n;
	}

	void touch(int action, float x, float y) {
		// A one-pointer event with down time 0 and the current uptime, handed straight to the
		// engine.
		engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Two fingers on a line through (160, 200), their span going from the first value to each next. */
	void pinch(float... spans) {
		// Event times step by 20 ms from t. The first pass puts finger 0 down with ACTION_DOWN and
		// finger 1 with POINTER_DOWN at spans[0], then one MOVE follows for each value, the first
		// repeating spans[0]. For pinch(200, 280, 480) the fingers start at x 60 and 260, then
		// move at spans 200, 280 and 480.
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) { props[i] = new MotionEvent.PointerProperties(); props[i].id = i; props[i].toolType = MotionEvent.TOOL_TYPE_FINGER; }
		for (int e = 0; e < spans.length + 1; e++) {
			float span = spans[Math.max(0, e - 1)];
			MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[2];
			for (int i = 0; i < 2; i++) { c[i] = new MotionEvent.PointerCoords(); c[i].x = 160 + (i == 0 ? -span : span) / 2; c[i].y = 200; c[i].pressure = 1; c[i].size = 1; }
			// Pointer index 1 is shifted into the action so the event reads as the second finger
			// going down.
			int action = e == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			if (e == 0) touch(MotionEvent.ACTION_DOWN, c[0].x, c[0].y);
			engine.onTouchEvent(MotionEvent.obtain(t, t + 20 * e + 20, action, 2, props, c, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	/** A JPEG whose left half is CIAN and right half white, with the given EXIF orientation. */
	static File jpeg(String name, int w, int h, int orientation) throws Exception {
		// White first, then the left half painted CIAN through a clip; for an odd width the CIAN
		// half is w/2 rounded down.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		Canvas c = new Canvas(b);
		c.clipRect(0, 0, w / 2, h);
		c.drawColor(CIAN);
		// Written to the cache directory, where a repeated name overwrites the earlier file.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 95, out); }
		// The orientation tag is written into the saved file afterwards, so the pixels stay
		// unturned and only the tag says how to turn them.
		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return f;
	}

	void storePath(String path) throws Exception {
		// The same file the settings screen writes; the path goes in with no newline, in the
		// platform's default charset.
		try (FileOutputStream out = app.openFileOutput("pathcf1", Context.MODE_PRIVATE)) { out.write(path.getBytes()); }
	}

	static boolean near(int a, int b) {
		// Each channel may differ by less than 12 and alpha is ignored, to allow for JPEG loss.
		return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12 && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
	}

	@Test
	public void drawsEvery20msWhileVisibleAndStopsWhenHiddenOrDestroyed() throws Exception {
		start(false);
		long antes = engine.contadorCiclos;
		WallpaperHost.run(200);
		// 200 ms at one cycle per 20 ms is exactly 10 cycles.
		assertEquals(antes + 10, engine.contadorCiclos);

		// Hidden, and later visible but with its surface gone, the engine draws no cycle at all.
		engine.onVisibilityChanged(false);
		antes = engine.contadorCiclos;
		WallpaperHost.run(200);
		assertEquals(antes, engine.contadorCiclos);

		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		antes = engine.contadorCiclos;
		WallpaperHost.run(200);
		assertEquals(antes, engine.contadorCiclos);
	}

	@Test
	public void frameHoldsBackgroundPairOpaquePhotoAndColouredText() throws Exception {
		// Speed 4 shows the photo opaque, so its point is exactly FOTO; text colour "3" is checked
		// as the exact colour counted below.
		prefs.edit().putString("livewallpaper_background2", "2").putString("livewallpaper_speed", "4")
				.putString("livewallpaper_texto1", "MOON").putString("livewallpaper_color", "3").commit();
		start(false);
		WallpaperHost.run(100);
		assertEquals(FONDO2, pixel(2, 2));
		assertEquals(ALFA2, pixel(300, 450));
		assertEquals(FOTO, pixel(103, 219));
		int rojos = 0;
		// Counts exact text-coloured pixels in the band y 20 to 79 across 320 columns; more than
		// 50 shows the text was drawn there.
		for (int x = 0; x < 320; x++) for (int y = 20; y < 80; y++) if (pixel(x, y) == 0xffff1940) rojos++;
		assertTrue("text pixels: " + rojos, rojos > 50);
	}

	// the fade curve, 500 steps, in 2x steps at speed 1 and opaque at speed 4
	@Test
	public void photoFadesInHoldsAndFadesOutBySpeed() throws Exception {
		// Hidden, so the loop draws nothing and each onOffsetsChanged below draws one frame at the
		// cycle count set just before it.
		start(false);
		engine.onVisibilityChanged(false);
		// Each case is speed, cycle count and the colour at the point, where 0 means neither photo
		// nor background, a frame mid-fade. At speed 2 the photo shows at 199 and is gone at 449;
		// at speed 1, 199 is still fading; speed 3 has ended by 899; speed 4 is opaque at 449.
		int[][] casos = {{2, 199, FOTO}, {2, 449, FONDO1}, {1, 199, 0}, {3, 899, FONDO1}, {4, 449, FOTO}};
		for (int[] caso : casos) {
			prefs.edit().putString("livewallpaper_speed", String.valueOf(caso[0])).commit();
			engine.contadorCiclos = caso[1];
			engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
			if (caso[2] != 0) assertEquals(caso[2], pixel(160, 203));
			else assertFalse(pixel(160, 203) == FOTO || pixel(160, 203) == FONDO1);
		}
	}

	// through a ".jpeg" path
	@Test
	public void userPhotoIsReadWholeSampledDownAndTurnedByExif() throws Exception {
		// 2000x1400 is 2,800,000 pixels, over the limit, so it is halved to 1000x700, and
		// orientation 6 then turns it to 700 wide and 1000 high.
		File f = jpeg("IMG_0001.jpeg", 2000, 1400, 6);
		storePath(f.getPath());
		prefs.edit().putString("livewallpaper_background", "3").putString("livewallpaper_speed", "4").commit();
		start(false);
		// Starting the engine read the stored path back into the static field.
		assertEquals(f.getPath(), LiveWallpaperSettings.filePathSeleccionFoto1);
		assertEquals(700, sprite(0).getWidth());
		assertEquals(1000, sprite(0).getHeight());
		// turned 90 degrees clockwise: the left half is now on top
		assertTrue(near(CIAN, pixel(160, 100)));
		assertTrue(near(Color.WHITE, pixel(160, 300)));
	}

	@Test
	public void storedPathIsReadAsWritten() throws Exception {
		start(false);
		// Paths with an extension are read back whole and accepted.
		for (String path : new String[]{"/sdcard/a.jpg", "/sdcard/DCIM/IMG_0001.jpeg"}) {
			storePath(path);
			assertTrue(engine.leerPathFoto());
			assertEquals(path, LiveWallpaperSettings.filePathSeleccionFoto1);
		}
		// A path with no dot, and then no file at all, make leerPathFoto return false.
		storePath("/sdcard/sin_punto");
		assertFalse(engine.leerPathFoto());
		app.deleteFile("pathcf1");
		assertFalse(engine.leerPathFoto());
	}

	@Test
	public void photoIsSampledByPixelCountAndTurnedOnlyByOrientations3And8() throws Exception {
		// Only background "3" shows the user photo; cargaFoto1 is then called directly for each
		// case.
		prefs.edit().putString("livewallpaper_background", "3").commit();
		start(false);
		// width, height, orientation; then the loaded size and a point that must be CIAN
		int[][] casos = {{1600, 1600, 1, 1600, 1600, 10, 800}, {1602, 1600, 3, 801, 800, 790, 400},
				{3200, 3204, 8, 801, 800, 400, 790}, {3000, 1200, 5, 1500, 600, 10, 300}};
		for (int[] c : casos) {
			// The same file name is overwritten for each case.
			LiveWallpaperSettings.filePathSeleccionFoto1 = jpeg("p.jpg", c[0], c[1], c[2]).getPath();
			engine.cargaFoto1();
			assertEquals(c[3], sprite(0).getWidth());
			assertEquals(c[4], sprite(0).getHeight());
			assertTrue(near(CIAN, sprite(0).getPixel(c[5], c[6])));
		}
	}

	@Test
	public void glintsSnowAndFairiesAreMadeAsThePreferencesSay() throws Exception {
		start(false);
		engine.onVisibilityChanged(false);
		prefs.edit().putString("livewallpaper_reflejos", "4").commit();
		// Glints "4" give three live particles on one drawn frame.
		engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
		assertEquals(3, vivas(engine.myFairies));
		// With glints off and background2 "4", no particle appears at cycle 65 and one does at
		// 129.
		prefs.edit().putString("livewallpaper_reflejos", "1").putString("livewallpaper_background2", "4").commit();
		engine.contadorCiclos = 65;
		engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
		assertEquals(0, vivas(engine.myFairies));
		engine.contadorCiclos = 129;
		engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
		assertEquals(1, vivas(engine.myFairies));

		prefs.edit().putBoolean("livewallpaper_fairies1", true).commit();
		// With fairies on, becoming visible again leaves six live particles.
		engine.onVisibilityChanged(true);
		assertEquals(6, vivas(engine.myFairies));
		// Touches then leave 1 live particle with shape "2", none with "3", and none with shape
		// "1" once fairies2 is off.
		prefs.edit().putString("livewallpaper_shape", "2").commit();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(1, vivas(engine.myFairies));
		prefs.edit().putString("livewallpaper_shape", "3").commit();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(0, vivas(engine.myFairies));
		prefs.edit().putString("livewallpaper_shape", "1").putBoolean("livewallpaper_fairies2", false).commit();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(0, vivas(engine.myFairies));
	}

	@Test
	public void particlesAreDroppedWhenAllSlotsAreLiveAndEndAtTheirTime() {
		Fairies fairies = new Fairies(app.getResources());
		// Once every slot is live, further requests are dropped, so the count stays at
		// MAXIMO_PARTICULAS.
		for (int i = 0; i < 150; i++) fairies.creaParticula(1, 10, 0xffffff, 0, 0, 0, 0, 1);
		assertEquals(Fairies.MAXIMO_PARTICULAS, vivas(fairies));
		// With these arguments every particle survives nine moves and all end on the tenth call.
		for (int i = 0; i < 9; i++) fairies.mueveParticulas(i);
		assertEquals(Fairies.MAXIMO_PARTICULAS, vivas(fairies));
		fairies.mueveParticulas(9);
		assertEquals(0, vivas(fairies));
	}

	@Test
	public void preferenceChangeReappliesAtOnceAndReloadsOnlyItsImages() throws Exception {
		start(false);
		// Hidden, so no drawing cycle runs between the preference writes and the checks; each
		// commit alone causes the reload.
		engine.onVisibilityChanged(false);
		Bitmap foto = sprite(0), fondo = sprite(4);
		// A text change reloads neither image, background2 replaces only slot 4, and background
		// replaces only slot 0.
		prefs.edit().putString("livewallpaper_texto1", "X").commit();
		assertSame(foto, sprite(0));
		assertSame(fondo, sprite(4));
		prefs.edit().putString("livewallpaper_background2", "2").commit();
		assertSame(foto, sprite(0));
		assertNotSame(fondo, sprite(4));
		fondo = sprite(4);
		prefs.edit().putString("livewallpaper_background", "2").commit();
		assertNotSame(foto, sprite(0));
		assertSame(fondo, sprite(4));
		// a value no option has keeps the background it had
		prefs.edit().putString("livewallpaper_background2", "9").commit();
		engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
		// FONDO2 is still the background from the earlier "2".
		assertEquals(FONDO2, pixel(2, 2));
	}

	@Test
	public void dragOutsideThePreviewPansTheBackgroundOnly() throws Exception {
		start(false);
		// Not a preview: a 160 px drag to the left sets the launcher offset to 0.6.
		touch(MotionEvent.ACTION_DOWN, 300, 200);
		touch(MotionEvent.ACTION_MOVE, 140, 200);
		assertEquals(0.6f, engine.MiXOffset, 1e-4f);
		// Four full-width drags to the right stop the offset at 0 rather than below it.
		for (int i = 0; i < 4; i++) {
			touch(MotionEvent.ACTION_DOWN, 0, 200);
			touch(MotionEvent.ACTION_MOVE, 320, 200);
		}
		assertEquals(0f, engine.MiXOffset, 0f);
		// Outside the preview a pinch neither moves nor zooms the photo.
		pinch(200, 280, 480);
		assertEquals(0f, engine.ajusteX, 0f);
		assertEquals(1f, engine.ajusteZoom, 0f);
	}

	@Test
	public void previewPansAndZoomsThePhotoWithinBoundsSavesThemAndResetsThemOnANewBackground() throws Exception {
		start(true);
		// In the preview a drag moves the photo by a quarter of the finger's move, 40 and -20 px
		// giving 10 and -5, and leaves the launcher offset at 0.5.
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 140, 80);
		assertEquals(10f, engine.ajusteX, 1e-4f);
		assertEquals(-5f, engine.ajusteY, 1e-4f);
		assertEquals(0.5f, engine.MiXOffset, 0f);
		// Far drags are held to plus or minus 300 on each axis.
		touch(MotionEvent.ACTION_MOVE, 5000, 5000);
		assertEquals(300f, engine.ajusteX, 0f);
		assertEquals(300f, engine.ajusteY, 0f);
		touch(MotionEvent.ACTION_MOVE, -5000, -5000);
		assertEquals(-300f, engine.ajusteX, 0f);

		// Spans 200, 280, 480 give 1.4; a long spread stops at 2.0 and a close from 1100 to 250
		// stops at 0.7.
		pinch(200, 280, 480);
		assertEquals(1.4f, engine.ajusteZoom, 1e-3f);
		pinch(200, 280, 2000);
		assertEquals(2.0f, engine.ajusteZoom, 0f);
		pinch(1100, 1000, 250);
		assertEquals(0.7f, engine.ajusteZoom, 0f);

		float x = engine.ajusteX, y = engine.ajusteY;
		// onDestroy saves offsets and zoom under ajustex, ajustey and ajustezoom, and a new engine
		// reads the zoom back.
		engine.onDestroy();
		assertEquals(x, prefs.getFloat("ajustex", 0), 0f);
		assertEquals(y, prefs.getFloat("ajustey", 0), 0f);
		assertEquals(0.7f, prefs.getFloat("ajustezoom", 0), 0f);

		start(true);
		assertEquals(0.7f, engine.ajusteZoom, 0f);
		// Choosing background2 "3" resets offsets and zoom to 0, 0 and 1 and sets ajusteGuardar.
		prefs.edit().putString("livewallpaper_background2", "3").commit();
		assertEquals(0f, engine.ajusteX, 0f);
		assertEquals(0f, engine.ajusteY, 0f);
		assertEquals(1f, engine.ajusteZoom, 0f);
		assertTrue(engine.ajusteGuardar);
	}

	@Test
	public void launcherOffsetsRedrawTheFrame() throws Exception {
		start(false);
		engine.onVisibilityChanged(false);
		// Hidden and cleared to transparent, so only the one frame onOffsetsChanged draws can put
		// FONDO1 in the corner.
		WallpaperHost.frame.eraseColor(0);
		long antes = engine.contadorCiclos;
		engine.onOffsetsChanged(1f, 0, 0.5f, 0, 0, 0);
		assertEquals(antes + 1, engine.contadorCiclos);
		assertEquals(FONDO1, pixel(2, 2));
	}
}
