/*
 * Abstract board view that keeps an 800:1280 aspect ratio: onMeasure fits the largest such
 * rectangle into the space offered and stores the scale from 800-wide reference coordinates to
 * pixels in mProportion. Bitmaps come from a drawable resource or an asset path. getBitmap first
 * decodes bounds only, then getScaledBitmap decodes at a power-of-two subsample from
 * calculateInSampleSize and scales to the exact requested size. The full-view loaders and draw
 * helpers use the full width and height set in onMeasure, so they belong after measuring.
 */
package com.selvoza.drawlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import ma.ircam.chiffres.iu.views.custom.CustomView;

public abstract class BoardView extends CustomView {

	protected static final int NO_TRANSPARENCY = 255;
	protected static final int NO_ZOOM = 0;
	protected static final int OLD_WIDTH = 800;
	protected static final int OLD_HEIGHT = 1280;

	protected float mProportion;

	public BoardView(Context context) {
		super(context);
	}

	/**
	 * The requested size is the current full view size, so this only gives a view-sized bitmap
	 * once onMeasure has set it.
	 */
	protected Bitmap loadFullViewBitmap(int drawableResId) {
		return getBitmap(drawableResId, null, getFullWidth(), getFullHeight());
	}

	/**
	 * The resource id 0 is never used here, because getBitmap decodes from the path whenever the
	 * path is non-null.
	 */
	protected Bitmap loadFullViewBitmap(String assetsPath) {
		return getBitmap(0, assetsPath, getFullWidth(), getFullHeight());
	}

	/**
	 * Draws the bottom yTranslation rows of the bitmap, full width, into the top yTranslation rows
	 * of the view. For example, a 1280-high bitmap with yTranslation 300 maps source rows
	 * 980..1280 onto view rows 0..300. It returns the area drawn so the caller can invalidate it,
	 * or an empty rect when the bitmap is null.
	 */
	protected Rect drawFullViewBitmap(Canvas canvas, Bitmap bitmap,
			int yTranslation) {
		Rect destinationRect = new Rect();
		if (bitmap != null) {
			Paint paint = new Paint();
			Rect sourceRect = new Rect(0, bitmap.getHeight() - yTranslation,
					bitmap.getWidth(), bitmap.getHeight());
			// Union on an empty rect just sets it to the given bounds.
			destinationRect.union(0, 0, getFullWidth(), yTranslation);
			canvas.drawBitmap(bitmap, sourceRect, destinationRect, paint);
		}
		return destinationRect;
	}

	/**
	 * Stretches the whole bitmap over the view enlarged by zoomInPixels on every side, so it
	 * spills past the edges. With zoom 20 on an 800x1280 view the target is -20,-20,820,1300.
	 * NO_ZOOM gives an exact fit, and transparency is a 0..255 alpha where NO_TRANSPARENCY is
	 * opaque.
	 */
	protected void drawFullViewBitmap(Canvas canvas, Bitmap bitmap,
			int zoomInPixels, int transparency) {
		if (bitmap != null) {
			Paint paint = new Paint();
			paint.setAlpha(transparency);

			Rect destinationRect = new Rect(0 - zoomInPixels, 0 - zoomInPixels,
					getFullWidth() + zoomInPixels, getFullHeight()
							+ zoomInPixels);

			Rect sourceRect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());

			canvas.drawBitmap(bitmap, sourceRect, destinationRect, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		float desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		float desiredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		// The smaller scale factor limits the size. With 720x1280 available, 720/800=0.9 is below
		// 1280/1280=1.0, so the width is 720, the height is 720*1280/800=1152 and the proportion
		// is 0.9.
		if (desiredWidth / OLD_WIDTH < desiredHeight / OLD_HEIGHT) {
			setFullWidth((int) desiredWidth);
			// Multiplying before dividing keeps integer precision, and the result is truncated.
			setFullHeight(getFullWidth() * OLD_HEIGHT / OLD_WIDTH);
		} else {
			setFullHeight((int) desiredHeight);
			setFullWidth(getFullHeight() * OLD_WIDTH / OLD_HEIGHT);
		}

		setProportion((float) getFullWidth() / OLD_WIDTH);

		setMeasuredDimension(getFullWidth(), getFullHeight());
	}

	public void recycle() {
	}

	public float getProportion() {
		return mProportion;
	}

	public void setProportion(float proportion) {
		mProportion = proportion;
	}

	/**
	 * Precondition: options already holds outWidth and outHeight from a bounds-only decode, as
	 * getBitmap provides. The final size is exactly reqWidth x reqHeight, even if that changes the
	 * aspect ratio.
	 */
	public Bitmap getScaledBitmap(int drawableResId, String filePath,
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;
		Bitmap unscaledBitmap;
		if (filePath == null) {
			unscaledBitmap = BitmapFactory.decodeResource(getContext()
					.getResources(), drawableResId, options);
		} else {
			unscaledBitmap = getDecodedBitmap(filePath, options);
		}

		Bitmap scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap,
				reqWidth, reqHeight, true);

		// createScaledBitmap may return its input when no scaling is needed, and recycling it then
		// would destroy the result.
		if (unscaledBitmap != scaledBitmap) {
			unscaledBitmap.recycle();
		}

		return scaledBitmap;
	}

	/**
	 * Doubles the sample size while both halved dimensions still exceed the request, so the
	 * decoded image stays at least as large as requested. A 3200x5120 image with a request of
	 * 800x1280 has halves 1600x2560: at 1 both exceed, giving 2, and at 2 the width 800 no longer
	 * exceeds 800, so 2 is returned.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while (((halfHeight / inSampleSize) > reqHeight)
					&& ((halfWidth / inSampleSize) > reqWidth)) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * A bounds-only decode returns no bitmap but fills outWidth and outHeight. A width of 0 means
	 * the source could not be read, so this returns null without a full decode.
	 */
	public Bitmap getBitmap(int drawableResId, String filePath, int reqWidth,
			int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (filePath == null) {
			BitmapFactory.decodeResource(getContext().getResources(),
					drawableResId, options);
		} else {
			getDecodedBitmap(filePath, options);
		}

		return options.outWidth > 0 ? getScaledBitmap(drawableResId, filePath,
				options, reqWidth, reqHeight) : null;
	}

	/**
	 * Returns null when the asset cannot be opened, after printing the IOException. When options
	 * asks for bounds only, the result is null but options is filled.
	 */
	public Bitmap getDecodedBitmap(String filePath, BitmapFactory.Options options) {
		InputStream inputStream;
		try {
			inputStream = getContext().getAssets().open(filePath);
			if (inputStream != null) {
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null,
						options);
				inputStream.close();
				return bitmap;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
