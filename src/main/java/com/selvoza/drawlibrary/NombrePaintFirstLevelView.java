/*
 * Runs the first tracing level. If enabled, the number image first zooms out and back. The path
 * then appears, clipped by a mask of the number, and a guide ball of up to three fading circles
 * moves ahead of the head point. The constructor links the path points, and startLoadingBitmaps
 * builds the bitmaps, the static mask paint and the static transfer mode. drawPath switches
 * between the zoom animation and the path drawing according to mChiffreImgZoom. The head animation
 * timer moves the guide ball forward one point every 5 ticks, which matches the 5 ticks per
 * remaining point used in getHeadAnimationDuration.
 */
package com.selvoza.drawlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class NombrePaintFirstLevelView extends NombrePaintView{

	public static final int PATH_BALL_SIZE=45;
	
	/**
	 * When above 0 the zoom animation runs, and path drawing starts only once it returns to 0.
	 */
	protected int mChiffreImgZoom=2;
	protected int mZoomStep=2;
	protected int mPathGuideBallDrawableId= R.drawable.path_guide_ball;
	
	protected Bitmap mPathGuideBallBitmap;
	protected Point mPathBallPoint;
	protected boolean mChiffreZoomAnimation;
	
	protected static PorterDuffXfermode sXfermode;
	protected static Paint sMaskPaint;
	
	public NombrePaintFirstLevelView(Context context, Nombre nombre, CheminCompletionListener listener, boolean chiffreZoomAnimation) {
		super(context, nombre, listener);
		Chemin chemin = nombre.getChemin();
		// Links each point to the next one and to its parent groups; refreshNbPointItemsLeft and
		// the guide ball depend on these links.
		chemin.linkPointItems().introduceLastPointItemsToParents().introducePointsItemsToChildren();
		mChiffreZoomAnimation = chiffreZoomAnimation;
		if(!chiffreZoomAnimation){
			mChiffreImgZoom=0;
		}
		initialiseNbPointItemsLeft();
	}
	
	@Override
	protected void pointWasTouched(Point touchedPoint) {
		super.pointWasTouched(touchedPoint);
		refreshNbPointItemsLeft(touchedPoint);
	}

	@Override
	protected void startLoadingBitmaps() {
		super.startLoadingBitmaps();
		mPathGuideBallBitmap = BitmapFactory.decodeResource(getContext().getResources(), mPathGuideBallDrawableId);
		mPathGuideBallBitmap = Bitmap.createScaledBitmap(mPathGuideBallBitmap, (int)(getProportion()*PATH_BALL_SIZE), (int)(getProportion()*PATH_BALL_SIZE), true);
		// sNombreOnlyRect is static, so the first value computed stays for every later instance.
		// The fixed fractions are used only when nothing set it earlier, for example a width of
		// 1000 gives left 190 and right 810.
		if(mChiffreZoomAnimation && sNombreOnlyRect == null){
			sNombreOnlyRect = getNonTransparentBitmapRect(mChiffreImgBitmap);
		}
		mNombreMaskBitmap = getBitmap(0, "images/chiffresMask/chiffre_"+mNombre.getNumAsString()+".png", mFullWidth);
		if(sNombreOnlyRect == null){
			sNombreOnlyRect = new Rect((int)(0.19f*mFullWidth), (int)(0.25f*mFullHeight), (int)(0.81f*mFullWidth), (int)(0.71f*mFullHeight));
		}
		if(sMaskPaint == null){
			sMaskPaint = new Paint();
			// DST_IN keeps only the pixels of the offscreen path that lie under opaque pixels of
			// the number mask.
			sMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			sMaskPaint.setAntiAlias(true);
		}
		if(sXfermode == null){
			sXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
		}
	}

	@Override
	protected void drawChiffreImg(Canvas canvas) {
		if(mChiffreZoomAnimation){
			drawFullViewBitmap(canvas, getChiffreImgBitmap(), mChiffreImgZoom, NO_TRANSPARENCY);
			if(sNombreOnlyRect != null){
				Rect rect = new Rect(sNombreOnlyRect);
				// The dirty rect grows by the current zoom on each side so the enlarged image is
				// redrawn.
				rect.inset(-mChiffreImgZoom, -mChiffreImgZoom);
				drawRect(rect);
			}
		} else {
			super.drawChiffreImg(canvas);
		}
	}
	
	// <======================= DRAWING
	
	@Override
	protected Rect drawCirclePathItem(CheminItem pathItem, Canvas canvas) {
		Rect rect = pathItem.drawCircle(canvas, getProportion(), sXfermode);
		// The mask is applied to the whole offscreen path after each circle, and it is centred on
		// sNombreCoordonnees.
		mCirclePathCanvas.drawBitmap(mNombreMaskBitmap, sNombreCoordonnees.getX()-mNombreMaskBitmap.getWidth()/2, sNombreCoordonnees.getY()-mNombreMaskBitmap.getHeight()/2, sMaskPaint);
		return rect;
	}
	
	@Override
	protected void drawPath(Canvas canvas) {
		if(mChiffreImgZoom <=0 ){
			drawCirclePath(canvas);
			drawPathGuideBall(canvas);
			// The non-short-circuit | makes drawStars and animateHeadPoint both run each frame; a
			// redraw is scheduled if either asks for one.
			if(drawStars(canvas) | animateHeadPoint(canvas)){
				mHandler.postDelayed(mTimerRunnable, DELAY);
			}
			drawHeadPoint(canvas);
		} else {
			animateChiffreImg();
		}
	}
	
	// <======================= ANIMATING HEAD POINT
	
	@Override
	protected int getHeadAnimationDuration(){
		// Example: 20 points left give 100 ticks; 4 points give 20, which is raised to 56.
		// HEAD_TURN_TICKS is then added to either.
		int duration= mNbPointItemsLeft*5;
		int minDuration=56;
		if(minDuration>duration){
			duration=minDuration;
		}
		duration+=HEAD_TURN_TICKS;
		return duration;
	}
	
	@Override
	protected void initialiseHeadAnimation(){
		super.initialiseHeadAnimation();
		mPathBallPoint=null;
	}
	
	@Override
	protected void incrementHeadAnimation(){
		super.incrementHeadAnimation();
		if(mTimer==HEAD_TURN_TICKS){
			// The ball starts at the head point once the turn ticks have passed.
			mPathBallPoint=mHeadPoint;
		}
	}
	
	@Override
	protected void rotateHeadPoint(Canvas canvas) {
		super.rotateHeadPoint(canvas);
		transferPathBall();
	}
	
	protected void transferPathBall(){
		// Moves one point every 5 ticks. The ball becomes null when the chain ends.
		if(mTimer%5==0 && mPathBallPoint!=null){
			mPathBallPoint=mPathBallPoint.getNextPoint();
		}
	}
	
	protected void animateChiffreImg(){
		if(mChiffreImgZoom > 0){
			// Sequence: 2, 4, and so on up to 50, where the step becomes -2, then 48 down to 0. At
			// 0 no more invalidate is posted and drawPath draws the path.
			mChiffreImgZoom+=mZoomStep;
			if(mChiffreImgZoom>=50){
				mZoomStep=-2;
			}
			mHandler.postDelayed(mInvalidateRunnable, DELAY);
		}
	}

	protected void drawPathGuideBall(Canvas canvas){
		if(mPathBallPoint != null){
			Point secondPoint = mPathBallPoint.getNextPoint();
			// Balls with alpha 85, 170 and 255 go on up to three consecutive points. Each is drawn
			// only if its point is not the last of its group and has a next point. If even the
			// first ball cannot be drawn, the ball is dropped until the next head animation.
			if(secondPoint != null && mPathBallPoint != mPathBallPoint.getParentPoints().getLastPointItem()){
				Rect newRect = mPathBallPoint.drawBitmap(canvas, getProportion(),mPathGuideBallBitmap, 85);
				Point thirdPoint = secondPoint.getNextPoint();
				if(thirdPoint != null && secondPoint != secondPoint.getParentPoints().getLastPointItem()){
					newRect.union(secondPoint.drawBitmap(canvas, getProportion(),mPathGuideBallBitmap, 170));
					if(thirdPoint.getNextPoint() != null && thirdPoint != thirdPoint.getParentPoints().getLastPointItem()){
						newRect.union(thirdPoint.drawBitmap(canvas, getProportion(),mPathGuideBallBitmap, 255));
					}
				}
				drawRect(newRect);
			} else {
				mPathBallPoint=null;
			}
		}
	}
}
