/*
 * Adds animation support to BoardView. Subclasses add changed areas with drawRect, and
 * invalidate() repaints the union of the previous and current areas so vacated pixels are redrawn
 * too. onDraw publishes its canvas in the static sOnDrawCanvas and triggers a one-time bitmap load
 * through the startLoadingBitmaps hook. mTimerRunnable, once posted to mHandler, clears
 * mStopAnimation and then calls the incrementAnimations and resumeAnimations hooks.
 */
package com.selvoza.drawlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;

public abstract class DynamicBoardView extends BoardView {

	protected boolean mBitmapsLoaded = false;

	protected Rect mInvalidationRectangle;
	protected Rect mPreviousRectangle;

	/**
	 * Static, so it is shared by every instance and holds the canvas of the latest onDraw.
	 */
	public static Canvas sOnDrawCanvas = null;
	public static Rect BOARD_RECTANGLE;

	protected Handler mHandler = new Handler();
	protected boolean mStopAnimation = false;

	protected final int DELAY = 10;

	protected Runnable mTimerRunnable;
	
	protected Nombre mNombre;

	public DynamicBoardView(Context context, Nombre nombre) {
		super(context);
		mTimerRunnable = new Runnable() {
			@Override
			public void run() {
				mStopAnimation = false;
				incrementAnimations();
				resumeAnimations();
			}
		};
		mNombre = nombre;
		mPreviousRectangle = new Rect();
	}

	/**
	 * Does nothing before onMeasure, while the current rect is null. An empty union still
	 * invalidates one centre pixel so a draw pass happens. Otherwise the union is padded by 2
	 * pixels per side. Afterwards the current area becomes the previous one and is cleared for the
	 * next frame.
	 */
	@Override
	public void invalidate() {
		if (mInvalidationRectangle != null) {
			mPreviousRectangle.union(mInvalidationRectangle);
			if (mPreviousRectangle.isEmpty()) {
				Rect invalidationRect = new Rect(getFullWidth() / 2,
						getFullHeight() / 2, getFullWidth() / 2 + 1,
						getFullHeight() / 2 + 1);
				invalidate(invalidationRect);
			} else {
				mPreviousRectangle.inset(-2, -2);
				invalidate(mPreviousRectangle);
			}
			mPreviousRectangle.set(mInvalidationRectangle);
			mInvalidationRectangle.setEmpty();
		}
	}

	protected void loadBitmaps() {
		if (!mBitmapsLoaded) {
			// The flag is set first, so startLoadingBitmaps runs at most once per instance.
			mBitmapsLoaded = true;
			startLoadingBitmaps();
		}
	}

	protected void startLoadingBitmaps() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		sOnDrawCanvas = canvas;
		loadBitmaps();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Starting with the full view makes the first invalidate after measuring repaint
		// everything.
		mInvalidationRectangle = new Rect(0, 0, getFullWidth(), getFullHeight());
		BOARD_RECTANGLE = new Rect(0, 0, getFullWidth(), getFullHeight());
	}

	protected boolean animationChangeHappened() {
		return false;
	}

	protected void incrementAnimations() {
	}

	protected void resumeAnimations() {
	}

	protected void drawRect(Rect newRect) {
		// Needs onMeasure to have run first, since the rectangle is created there.
		mInvalidationRectangle.union(newRect);
	}

	@Override
	public void recycle() {
		super.recycle();
		mTimerRunnable = null;
		setOnTouchListener(null);
	}

	public Nombre getNombre() {
		return mNombre;
	}

	public void setNombre(Nombre nombre) {
		mNombre = nombre;
	}
}
