/*
 * Plays the system's part for the wallpaper engine under Robolectric. createEngine builds the
 * service and its engine; attach gives the engine a surface that draws into the static frame
 * bitmap and marks it preview or not. It then calls onCreate, onSurfaceChanged and
 * onVisibilityChanged(true) in that order. run advances the main looper so the drawing loop
 * proceeds. The other test classes use these methods, and start() runs them once and saves PNGs of
 * the frame and of the settings screen.
 */
package prinelix.livewallpaper11free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host of the wallpaper: Robolectric stands for the phone, and this class does the system's
 * part, as the wallpaper manager would. Run it with mvn test -Dtest=WallpaperHost; it writes the
 * frame to target/wallpaper.png and the settings screen to target/settings.png. The tests host
 * the engine through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WallpaperHost {

	/** What the system hands the engine: a surface that draws into this bitmap. */
	static Bitmap frame;

	/**
	 * Each call sets up a new service, so every engine has its own.
	 */
	static LiveWallpaper.TestPatternEngine createEngine() {
		LiveWallpaper service = Robolectric.setupService(LiveWallpaper.class);
		return (LiveWallpaper.TestPatternEngine) service.onCreateEngine();
	}

	/** Attaches the engine to a display-sized surface, as the system does, and makes it visible. */
	static void attach(WallpaperService.Engine engine, boolean preview) throws Exception {
		// The frame takes the display's pixel size: under this class's qualifiers, 360x640 dp at
		// xhdpi, that is 720x1280, while other test classes get their own display size.
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		int w = metrics.widthPixels, h = metrics.heightPixels;
		// frame is static and replaced on each attach, so it always shows the engine attached
		// last.
		frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		((com.android.internal.view.BaseSurfaceHolder) engine.getSurfaceHolder()).mSurface = new Surface() {
			@Override public Canvas lockHardwareCanvas() { return new Canvas(frame); }
			@Override public Canvas lockCanvas(Rect dirty) { return new Canvas(frame); }
			@Override public void unlockCanvasAndPost(Canvas c) { } };
		// The engine's holder lets the canvas be locked only while this flag is set.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		// The wrapper is allocated without running any constructor; the engine's isPreview() reads
		// mIsPreview from it.
		Class<?> wc = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
		Field uf = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		uf.setAccessible(true);
		Object wrapper = ((sun.misc.Unsafe) uf.get(null)).allocateInstance(wc);
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		// The calls come in the system's order, create, surface size, then visible, and the engine
		// starts drawing only after the last one.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, w, h);
		engine.onVisibilityChanged(true);
	}

	static void run(long millis) {
		// Advances the main looper's clock by millis and runs each task that falls due, such as
		// the engine's 20 ms drawing cycle.
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	static void save(Bitmap bitmap, String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless; the quality value does not change it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void start() throws Exception {
		LiveWallpaper.TestPatternEngine engine = createEngine();
		System.out.println("host: engine created");
		attach(engine, false);
		System.out.println("host: surface " + frame.getWidth() + "x" + frame.getHeight() + " given, engine visible");
		// One second at 20 ms per cycle, about 50 frames.
		run(Duration.ofSeconds(1).toMillis());
		System.out.println("host: " + engine.contadorCiclos + " frames drawn");
		// Paths are relative to the working directory.
		save(frame, "target/wallpaper.png");
		System.out.println("host: frame written to target/wallpaper.png");

		LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		// The screen gets 100 ms for posted work, then its decor view is drawn into a bitmap of
		// the window's size.
		run(100);
		View window = settings.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		save(shot, "target/settings.png");
		System.out.println("host: settings screen written to target/settings.png");
	}
}
