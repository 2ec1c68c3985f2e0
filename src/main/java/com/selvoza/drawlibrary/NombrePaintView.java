package com.selvoza.drawlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.List;

/**
 * Paints the traced points in the chosen colour. The head, a bitmap on the next point to reach,
 * turns once at the start of each cycle of getHeadAnimationDuration() ticks. Stars grow and fade
 * along the path once it is completed.
 */
public abstract class NombrePaintView extends NombreDrawView {

	protected static final int HEAD_TURN_TICKS = 200;
	protected static final int STARS_TICKS = 100;
	/** A star is drawn on every STARS_POINT_STEP-th point of each segment. */
	protected static final int STARS_POINT_STEP = 4;

	/**
	 * The colour of the points traced from now on, shared by every view.
	 */
	public static int sActualColor;

	protected Bitmap mHeadBitmap;
	protected Bitmap mStarBitmap;

	protected float mHeadAngle;
	/** 0 while no stars are shown, then 1 to STARS_TICKS. */
	protected int mStarsTimer;

	public NombrePaintView(Context context, Nombre nombre, CheminCompletionListener listener) {
		super(context, nombre, listener);
	}

	public int getActualColor() {
		return sActualColor;
	}

	/**
	 * The head bitmap follows the colour once the bitmaps are loaded.
	 */
	public void setActualColor(int color) {
		sActualColor = color;
		if (mBitmapsLoaded) {
			loadHeadBitmap();
			invalidate();
		}
	}

	protected void loadHeadBitmap() {
	}

	@Override
	protected void pointWasTouched(Point touchedPoint) {
		touchedPoint.setColor(sActualColor);
		super.pointWasTouched(touchedPoint);
	}

	/**
	 * While the finger moves over points, the head cycle starts again, so the guide waits for a
	 * pause.
	 */
	@Override
	protected void stopAnimationOnPointActionMove() {
		initialiseHeadAnimation();
	}

	@Override
	protected void onPathCompleted() {
		initialiseStarsAnimation();
		super.onPathCompleted();
	}

	@Override
	protected void incrementAnimations() {
		incrementHeadAnimation();
		if (mStarsTimer > 0) {
			mStarsTimer = mStarsTimer < STARS_TICKS ? mStarsTimer + 1 : 0;
		}
	}

	@Override
	protected void resumeAnimations() {
		invalidate();
	}

	// <======================= STARS

	protected void initialiseStarsAnimation() {
		mStarsTimer = 1;
	}

	/**
	 * Returns whether the stars go on.
	 */
	protected boolean drawStars(Canvas canvas) {
		if (mStarsTimer <= 0 || mStarBitmap == null) {
			return false;
		}
		int alpha = NO_TRANSPARENCY * (STARS_TICKS - mStarsTimer) / STARS_TICKS;
		float zoom = 0.5f + (float) mStarsTimer / STARS_TICKS;
		for (Points points : getNombre().getChemin().getPointsItems()) {
			List<Point> pointItems = points.getPointItems();
			for (int i = 0; i < pointItems.size(); i += STARS_POINT_STEP) {
				drawRect(pointItems.get(i).drawBitmap(canvas, getProportion(), mStarBitmap, alpha, zoom));
			}
		}
		return true;
	}

	// <======================= HEAD POINT

	protected int getHeadAnimationDuration() {
		return HEAD_TURN_TICKS;
	}

	protected void initialiseHeadAnimation() {
		mTimer = 0;
	}

	protected void incrementHeadAnimation() {
		mTimer++;
		if (mTimer > getHeadAnimationDuration()) {
			initialiseHeadAnimation();
		}
	}

	/**
	 * Returns whether the head goes on: false once no point is left to reach.
	 */
	protected boolean animateHeadPoint(Canvas canvas) {
		if (mHeadPoint == null) {
			return false;
		}
		rotateHeadPoint(canvas);
		return true;
	}

	protected void rotateHeadPoint(Canvas canvas) {
		mHeadAngle = mTimer < HEAD_TURN_TICKS ? 360f * mTimer / HEAD_TURN_TICKS : 0;
	}

	protected void drawHeadPoint(Canvas canvas) {
		if (mHeadPoint != null && mHeadBitmap != null) {
			drawRect(mHeadPoint.drawRotatedBitmap(canvas, getProportion(), mHeadBitmap, mHeadAngle, 1));
		}
	}
}
