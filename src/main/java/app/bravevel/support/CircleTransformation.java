/*
 * Picasso transformation that cuts the centered square out of the bitmap and paints it through a
 * clamped shader as an antialiased circle on a new bitmap of the same side.
 */
package app.bravevel.support;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a bitmap to a centered circle.
 */
public class CircleTransformation implements Transformation {
	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// Centers the crop on the longer side: a 400x300 source gives size 300, x = 50, y = 0.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
		// createBitmap can hand back the source itself when the crop covers it whole, so the
		// source is recycled only when a new bitmap was made.
		if (squaredBitmap != source) {
			source.recycle();
		}

		Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setAntiAlias(true);

		float r = size/2f;
		canvas.drawCircle(r, r, r, paint);

		// The circle is already drawn into the output bitmap, so the square copy is no longer
		// needed.
		squaredBitmap.recycle();
		return bitmap;
	}

	@Override
	public String key() {
		return "circle";
	}
}
