package prinelix.livewallpaper11free;

import android.graphics.Camera;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;

/**
 * Host part: Robolectric leaves the native side of android.graphics.Camera empty, so getMatrix
 * wrote nothing and every sprite was drawn with the matrix of the one before. The wallpaper only
 * turns the camera about Z (its X and Y turns are always 0); that turn is kept here, as on a
 * phone, where a positive turn shows anticlockwise.
 */
@Implements(Camera.class)
public class ShadowGraphicsCamera {
	private final ArrayDeque<Float> saved = new ArrayDeque<>();
	private float rotZ;

	@Implementation
	protected void save() {
		saved.push(rotZ);
	}

	@Implementation
	protected void restore() {
		rotZ = saved.pop();
	}

	@Implementation
	protected void rotateZ(float deg) {
		rotZ += deg;
	}

	@Implementation
	protected void getMatrix(Matrix matrix) {
		matrix.setRotate(-rotZ);
	}
}
