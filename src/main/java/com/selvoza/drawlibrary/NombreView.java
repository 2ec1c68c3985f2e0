package com.selvoza.drawlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Board showing one number: its image centred on the board, touches handed to onViewTouch, and
 * the listener told when the path is completed.
 */
public abstract class NombreView extends DynamicBoardView {

	/**
	 * Centre of the board in screen pixels, where the number's image and mask are centred. Set
	 * when the bitmaps of a view are loaded.
	 */
	public static Item sNombreCoordonnees;

	protected Bitmap mChiffreImgBitmap;
	protected CheminCompletionListener mCheminCompletionListener;

	protected Runnable mInvalidateRunnable = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};

	public NombreView(Context context, Nombre nombre, CheminCompletionListener listener) {
		super(context, nombre);
		mCheminCompletionListener = listener;
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onViewTouch(event);
			}
		});
	}

	/**
	 * Returns whether the touch is kept by this view; a DOWN that is not kept goes to the views
	 * below.
	 */
	protected abstract boolean onViewTouch(MotionEvent event);

	protected void onPathCompleted() {
		if (mCheminCompletionListener != null) {
			mCheminCompletionListener.onCheminCompleted();
		}
	}

	@Override
	protected void startLoadingBitmaps() {
		super.startLoadingBitmaps();
		sNombreCoordonnees = new Item(getFullWidth() / 2, getFullHeight() / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawInsideBoard(canvas);
	}

	protected void drawInsideBoard(Canvas canvas) {
		drawChiffreImg(canvas);
	}

	/**
	 * The image does not move, so it is drawn within the current clip and adds no dirty area.
	 */
	protected void drawChiffreImg(Canvas canvas) {
		if (mChiffreImgBitmap != null) {
			canvas.drawBitmap(mChiffreImgBitmap,
					sNombreCoordonnees.getX() - mChiffreImgBitmap.getWidth() / 2,
					sNombreCoordonnees.getY() - mChiffreImgBitmap.getHeight() / 2, null);
		}
	}

	public Bitmap getChiffreImgBitmap() {
		return mChiffreImgBitmap;
	}

	/**
	 * The bounds of the bitmap's visible pixels, placed where drawChiffreImg draws it; null for a
	 * null or wholly transparent bitmap.
	 */
	protected Rect getNonTransparentBitmapRect(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int left = bitmap.getWidth(), top = bitmap.getHeight(), right = -1, bottom = -1;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0) {
			return null;
		}
		Rect rect = new Rect(left, top, right + 1, bottom + 1);
		rect.offset(sNombreCoordonnees.getX() - bitmap.getWidth() / 2,
				sNombreCoordonnees.getY() - bitmap.getHeight() / 2);
		return rect;
	}

	/**
	 * Like BoardView.getBitmap, with the height that keeps the source's aspect ratio at the given
	 * width.
	 */
	protected Bitmap getBitmap(int drawableResId, String filePath, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (filePath == null) {
			BitmapFactory.decodeResource(getContext().getResources(), drawableResId, options);
		} else {
			getDecodedBitmap(filePath, options);
		}
		return options.outWidth > 0 ? getScaledBitmap(drawableResId, filePath, options, width,
				width * options.outHeight / options.outWidth) : null;
	}

	/**
	 * The view as it is drawn now, at its laid-out size.
	 */
	public Bitmap getScreenShot() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}
}
