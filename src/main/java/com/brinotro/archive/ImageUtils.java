/*
 * Bitmap helpers. decodeSampled loads a file at reduced resolution, and computeSampleSize picks
 * the divisor from the image bounds. cropBitmap returns an exact width-by-height bitmap by scaling
 * and centre-cropping, or by centring the source on a blank bitmap when the source is too small.
 */
package com.brinotro.archive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.File;

/**
 * 图片处理工具类
 */
public final class ImageUtils {

	/**
	 * 图片解码进行缩放处理
	 */
	public static Bitmap decodeSampled(File file) {
		if (null != file && file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions into opts, so no pixels are allocated.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			int minSide = Math.min(800, 640);
			opts.inSampleSize = computeSampleSize(opts, minSide);
			opts.inJustDecodeBounds = false;
			opts.inInputShareable = true;
			opts.inPurgeable = true;
			try {
				return BitmapFactory.decodeFile(file.getPath(), opts);
			} catch (OutOfMemoryError e) {
				// Out of memory gives null, as a null or missing file does.
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 计算缩放
	 */
	private static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength) {
		double x = options.outWidth;
		double y = options.outHeight;
		int k = (int) Math.ceil(Math.sqrt(x * y / (500 * 1024D)));
		int sampleSize = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(x / minSideLength), Math.floor(y / minSideLength));

		// Example 3264x2448: k is ceil(sqrt(7990272/512000)), which is 4. The side ratio is
		// min(5,3), which is 3, so 4 is kept.
		if (sampleSize < k) {
			sampleSize = k;
		} else if ((minSideLength == -1)) {
			sampleSize = k;
		}

		// Small values round up to a power of two (3 becomes 4), larger ones to a multiple of 8 (9
		// becomes 16).
		if (sampleSize <= 8) {
			int sample = 1;
			while (sample < sampleSize) {
				sample <<= 1;
			}
			return sample;
		} else {
			return ((sampleSize + 7) / 8) * 8;
		}
	}

	/**
	 * 裁剪图片
	 */
	public static Bitmap cropBitmap(Bitmap source, int width, int height) {
		Bitmap ret = null;

		if (source != null) {

			float scale = 1.0f;
			if (source.getWidth() < source.getHeight()) {
				scale = (float) width / source.getWidth();
			} else {
				scale = (float) height / source.getHeight();
			}

			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);

			int remainX = source.getWidth() - width;
			int remainY = source.getHeight() - height;

			// The source covers the target on both sides. Example 1000x800 to 400x400: scale 0.5
			// gives 500x400, and the crop starts at (50,0).
			if (remainX >= 0 && remainY >= 0) {

				float ratio = (float) source.getWidth() / source.getHeight();
				float expectRatio = (float) width / height;

				if (ratio > expectRatio) {
					scale = (float) height / source.getHeight();
					// Scales within [0.9, 1.0] are skipped, and the source is cropped directly.
					if (scale < 0.9f || scale > 1.0f) {
						matrix.setScale(scale, scale);
					} else {
						matrix = null;
					}
				} else {
					scale = (float) width / source.getWidth();
					if (scale < 0.9f || scale > 1.0f) {
						matrix.setScale(scale, scale);
					} else {
						matrix = null;
					}
				}

				Bitmap temp = null;
				if (matrix != null) {
					temp = Bitmap.createBitmap(source, 0, 0,
							source.getWidth(), source.getHeight(), matrix, true);
				} else {
					temp = source;
				}

				int x = Math.max(0, temp.getWidth() - width);
				int y = Math.max(0, temp.getHeight() - height);

				ret = Bitmap.createBitmap(temp, x / 2, y / 2, width, height);

				if (temp != source) {
					temp.recycle();
				}

			} else {			
				// The source is smaller on some side, so its centre region is drawn unscaled in
				// the middle of a blank bitmap. Example 300x500 to 400x400: source rect
				// (0,50,300,450) lands at (50,0,350,400).
				ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(ret);

				int dx = Math.max(0, remainX / 2);
				int dy = Math.max(0, remainY / 2);

				Rect rect = new Rect(dx, dy, dx
						+ Math.min(width, source.getWidth()), dy
						+ Math.min(height, source.getHeight()));
				dx = (width - rect.width()) / 2;
				dy = (height - rect.height()) / 2;
				canvas.drawBitmap(source, rect, new Rect(dx, dy, width - dx,
						height - dy), null);
			}

			// The source is recycled whenever a new bitmap is returned, so callers must not use it
			// afterwards.
			if (ret != source) {
				source.recycle();
			}

		}

		return ret;
	}
}
