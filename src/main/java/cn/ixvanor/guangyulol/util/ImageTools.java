/*
 * Reshapes bitmaps into circular or rounded-corner copies by painting the source through a shader
 * into a rounded rectangle, and blurs bitmaps with repeated separable box passes. Each method
 * returns a new bitmap or drawable and leaves the input bitmap as it is; null input gives null.
 */
package cn.ixvanor.guangyulol.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageTools {

	/** The bitmap cut to a circle (its largest centred one); null for null. */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Example: a 200x100 bitmap yields a 100x100 output with radius 50, which is a full
		// circle.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return clip(bitmap, size, size, size / 2f);
	}

	/** The bitmap with rounded corners; null for null. */
	public static Bitmap toRectangleCorner(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The corner radius is an eighth of the shorter side, so 160x80 gives a radius of 10.
		return clip(bitmap, bitmap.getWidth(), bitmap.getHeight(),
				Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f);
	}

	private static Bitmap clip(Bitmap bitmap, int width, int height, float radius) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix m = new android.graphics.Matrix();
		// Centres the source in the output: for 200x100 cut to 100x100, the shader shifts by -50
		// horizontally and 0 vertically, which keeps the middle square.
		m.setTranslate((width - bitmap.getWidth()) / 2f, (height - bitmap.getHeight()) / 2f);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		return output;
	}

	/**
	 * The bitmap blurred by a box of the given radius, repeated iterations times (three passes
	 * come close to a Gaussian blur); null for null.
	 */
	public static Drawable BoxBlurFilter(Bitmap bitmap, int radius, int iterations) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		bitmap.getPixels(in, 0, width, 0, 0, width, height);
		for (int i = 0; i < iterations; i++) {
			// Each blur pass transposes its output, so the second call swaps width and height to
			// blur the former columns and writes back into in with the original orientation; after
			// every iteration the result is in in.
			blur(in, out, width, height, radius);
			blur(out, in, height, width, radius);
		}
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(in, 0, width, 0, 0, width, height);
		return new BitmapDrawable(blurred);
	}

	/** Averages each row of in over 2 * radius + 1 pixels into a column of out (transposed). */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = -radius; k <= radius; k++) {
					// Pixels past the border repeat the edge pixel: for x = 0 and radius 2, the
					// indices -2 and -1 clamp to 0.
					int p = in[y * width + Math.min(width - 1, Math.max(0, x + k))];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
				}
				int n = 2 * radius + 1;
				// Writing at x * height + y transposes the image. Each channel is a truncated
				// mean; for example, reds 10, 20 and 31 over n = 3 give 20.
				out[x * height + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
	}
}
