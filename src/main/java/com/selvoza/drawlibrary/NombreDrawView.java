/*
 * Base view for tracing a number's path by touch. A MOVE event that hits a point records it as the
 * touched item and invalidates. On the next draw, drawCirclePath paints that item into an
 * offscreen bitmap the size of the view, marks it as the selected point, updates the head point
 * and copies the bitmap onto the screen. An UP event checks whether every point is selected and,
 * if so, completes the path. Subclasses fill in the empty hooks and drawCirclePathItem.
 */
package com.selvoza.drawlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.List;

public abstract class NombreDrawView extends NombreView{
	
	protected static final float TOLERANCE=2;

	protected Canvas mCirclePathCanvas;
	protected Bitmap mCirclePathBitmap;
	/**
	 * Starts true in the constructor and is reset after each drawCirclePath, so a touched item is
	 * painted only once.
	 */
	protected boolean mCirclePathChanged;
	protected CheminItem mTouchedPathItem=null;
	protected Bitmap mNombreMaskBitmap;
	
	/**
	 * Re-read from the Chemin at each selection and each board draw, so it follows the latest
	 * selection.
	 */
	protected Point mHeadPoint;
	
	protected int mNbPointItemsLeft;
	protected int mTimer=0;
	public static Rect sNombreOnlyRect;
	
	public NombreDrawView(Context context, Nombre nombre, CheminCompletionListener listener) {
		super(context, nombre, listener);
		mCirclePathChanged=true;
		// Clears any selection left on a shared Chemin so tracing starts from the beginning.
		nombre.getChemin().setSelectedPoint(null);
		mHeadPoint=getNombre().getChemin().getHeadPoint();
	}

	@Override
	protected boolean onViewTouch(MotionEvent event){
		boolean touchHandled = true;
		// A MOVE that lands on a point is consumed. All other events fall through: UP checks for
		// completion, and anything outside sNombreOnlyRect, or any event while it is null, is
		// reported as unhandled.
		if(!(event.getAction()==MotionEvent.ACTION_MOVE && pointTouchingHandled(event))){
			if(event.getAction() == MotionEvent.ACTION_UP){
				resumeAnimationOnActionUp();
				invalidate();
				if(pointsAreAllSelected()){
					onPathCompleted();
				}
			}
			if(sNombreOnlyRect == null || !sNombreOnlyRect.contains((int)event.getX(), (int)event.getY())){
				touchHandled=false;
			}
		}
		return touchHandled;
	}
	
	protected void resumeAnimationOnActionUp (){ }
	protected void stopAnimationOnPointActionMove() { }
	protected void lastPointItemWasTouched(Point point){ }
	
	protected void pointWasTouched(Point touchedPoint) {
		// The last-point hook runs before the item is stored and the view invalidated.
		if(touchedPoint == touchedPoint.getParentPoints().getLastPointItem()){
			lastPointItemWasTouched(touchedPoint);
		}
		mTouchedPathItem=touchedPoint;
		stopAnimationOnPointActionMove();
		mCirclePathChanged=true;
		invalidate();
	}
	
	protected boolean pointTouchingHandled(MotionEvent event) {
		boolean touchHandled=false;
		Point touchedPoint = touchedPoint(event);
		if(touchedPoint != null){
			touchHandled=true;
			pointWasTouched(touchedPoint);
		}
		return touchHandled;
	}
	protected Point touchedPoint(MotionEvent event) {
		return getNombre().getChemin().getTouchedPoint(event, getProportion());
	}
	
	protected boolean pointsAreAllSelected(){
		return getNombre().getChemin().pointsAreAllSelected();
	}
	
	@Override
	protected void startLoadingBitmaps() {
		super.startLoadingBitmaps();
		// The offscreen bitmap exists only after loading, so drawCirclePath must not run before
		// startLoadingBitmaps. Painted items build up in it across frames.
		mCirclePathBitmap = Bitmap.createBitmap(getFullWidth(), getFullHeight(), Bitmap.Config.ARGB_8888);
		mCirclePathCanvas=new Canvas(mCirclePathBitmap);
	}
	
	// <======================= DRAWING
	
	protected Rect drawCirclePathItem(CheminItem pathItem, Canvas canvas){
		Rect rect = new Rect();
		return rect;
	}

	protected void drawCirclePath(Canvas canvas){ 
		if(mCirclePathChanged && mTouchedPathItem != null){
			// The item is painted into the offscreen canvas rather than the screen canvas, and its
			// returned rect is passed to drawRect.
			drawRect(drawCirclePathItem(mTouchedPathItem, mCirclePathCanvas));
			if(mTouchedPathItem instanceof Point){
				getNombre().getChemin().setSelectedPoint((Point) mTouchedPathItem);
				mHeadPoint=getNombre().getChemin().getHeadPoint();
			}
			mTouchedPathItem=null;
		}
		drawFullViewBitmap(canvas, mCirclePathBitmap, NO_ZOOM, NO_TRANSPARENCY);
		mCirclePathChanged=false;
	}
	
	protected void drawPath(Canvas canvas){
		drawCirclePath(canvas);
	}
	
	protected void drawBetweenBoardAndPath(Canvas canvas){
	}
	
	@Override
	protected void drawInsideBoard(Canvas canvas){
		super.drawInsideBoard(canvas);
		mHeadPoint=getNombre().getChemin().getHeadPoint();
		drawBetweenBoardAndPath(canvas);
		drawPath(canvas);
	}
	
	protected void initialiseNbPointItemsLeft(){
		// The first entry must exist, otherwise get(0) throws.
		Points points = getNombre().getChemin().getPointsItems().get(0);
		mNbPointItemsLeft=points.getPointItems().size();
	}
	
	/**
	 * Example for a group of 5 points: touching the one at index 1 leaves 5-1-1=3. Touching the
	 * group's last point counts the whole next group, or 0 when there is no next point.
	 */
	protected void refreshNbPointItemsLeft(Point touchedPoint){
		List<Point> pointItems = touchedPoint.getParentPoints().getPointItems();
		if(touchedPoint != touchedPoint.getParentPoints().getLastPointItem()){
			mNbPointItemsLeft=pointItems.size()-pointItems.indexOf(touchedPoint)-1;
		} else {
			if(touchedPoint.getNextPoint()!=null){
				mNbPointItemsLeft=touchedPoint.getNextPoint().getParentPoints().getPointItems().size();
			} else {
				mNbPointItemsLeft=0;
			}
		}
	}
	
	@Override
	protected void onPathCompleted(){
		super.onPathCompleted();
	}
	
}
