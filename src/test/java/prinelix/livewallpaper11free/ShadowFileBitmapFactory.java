package prinelix.livewallpaper11free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Host part: Robolectric's native graphics abort the process when BitmapFactory.decodeFile
 * hands the file to the decoder as a file descriptor. Here the file is handed on as a stream, as
 * Android did before, and read by the same native decoder.
 */
@Implements(value = BitmapFactory.class, callNativeMethodsByDefault = true)
public class ShadowFileBitmapFactory extends ShadowNativeBitmapFactory {

	@Implementation
	protected static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
		try (InputStream in = new FileInputStream(pathName)) {
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			Log.e("BitmapFactory", "Unable to decode file: " + e);
			return null;
		}
	}
}
