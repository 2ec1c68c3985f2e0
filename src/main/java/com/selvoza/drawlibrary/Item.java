/*
 * Draws a bitmap centred on the item's position, which is scaled by a proportion factor, and
 * returns the destination rectangle so callers can redraw only that area. The draw methods follow
 * the same steps: they work out the destination rectangle, add it to the clip of the shared static
 * draw canvas, keep that clip inside the board rectangle, and then draw. Variants add an offset, a
 * zoom, a separate vertical scale, a horizontal flip or a rotation. isTouched tests a touch
 * against a box around the same scaled position. A touch counts only while the item is touchable.
 */
package com.selvoza.drawlibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;

public class Item {
	
	/**
	 * When false, isTouched always returns false, whatever the event position.
	 */
	private boolean mTouchable=true;
	
	/**
	 * Stored in unscaled units; each draw and hit test multiplies by proportion first.
	 */
	int x;
	int y;
	
	public Item(){
		
	}
	
	public Item(int x, int y) {
		super();
		this.x = x;
		this.y = y;
	}
	
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}

	// <----- DRAWING METHODS
	
	public Rect drawBitmap(Canvas canvas, float proportion, Bitmap bitmap, int alpha){
		Paint paint = new Paint();
		paint.setAlpha(alpha);
		// Centre example: x=100, y=80, proportion 1.5 and a 40x30 bitmap give centre (150,120) and
		// rect (130,105,170,135). Odd sizes lose a pixel to integer halving, so a width of 41
		// gives a 40-wide rect.
		int x= (int) (getX()*proportion);
		int y=(int)(getY()*proportion);
		int bitmapWidth=bitmap.getWidth();
		int bitmapHeight=bitmap.getHeight();
		Rect rect = new Rect(x-bitmapWidth/2,y-bitmapHeight/2,bitmapWidth/2+x,bitmapHeight/2+y);
		Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Each drawn rect is unioned into the shared clip and then intersected with
		// BOARD_RECTANGLE, so the clip gathers the drawn areas but never goes past the board.
		if(NombreView.sOnDrawCanvas!=null) {
			NombreView.sOnDrawCanvas.clipRect(rect, Region.Op.UNION);
			NombreView.sOnDrawCanvas.clipRect(NombreView.BOARD_RECTANGLE, Region.Op.INTERSECT);
		}
		// The whole bitmap is stretched into rect, which is how zoom scaling takes effect without
		// a scaled copy.
		canvas.drawBitmap(bitmap, rectSrc, rect,paint);
		return rect;
	}
	
	public Rect drawBitmap(Canvas canvas, float proportion, Bitmap bitmap, int alpha, int dx, int dy){
		return drawBitmap(canvas, proportion, bitmap, alpha, dx,dy, 1);
	}
	
	public Rect drawBitmap(Canvas canvas, float proportion, Bitmap bitmap, int alpha, int dx, int dy, float zoom){
		Paint paint = new Paint();
		paint.setAlpha(alpha);
		int x= (int) ((getX()+dx)*proportion);
		int y=(int)((getY()+dy)*proportion);
		int  bitmapWidth=(int)(bitmap.getWidth()*zoom);
		int bitmapHeight=(int)(bitmap.getHeight()*zoom);
		Rect rect = new Rect(x-bitmapWidth/2,y-bitmapHeight/2,bitmapWidth/2+x,bitmapHeight/2+y);
		Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		if(NombreView.sOnDrawCanvas!=null) {
			NombreView.sOnDrawCanvas.clipRect(rect, Region.Op.UNION);
			NombreView.sOnDrawCanvas.clipRect(NombreView.BOARD_RECTANGLE, Region.Op.INTERSECT);
		}
		canvas.drawBitmap(bitmap, rectSrc, rect,paint);
		return rect;
	}
	
	public Rect drawScaledYBitmap(Canvas canvas, float proportion, Bitmap bitmap, int alpha, int dx, int dy, float zoomX, float zoomY){
		Paint paint = new Paint();
		paint.setAlpha(alpha);
		int x= (int) ((getX()+dx)*proportion);
		int y=(int)((getY()+dy)*proportion);
		int  bitmapWidth=(int)(bitmap.getWidth()*zoomX);
		// The height uses zoomX times zoomY, so zoomY scales only vertically on top of the uniform
		// zoomX. For example, a 100x100 bitmap with zoomX 2 and zoomY 0.5 gives 200x100.
		int bitmapHeight=(int)(bitmap.getHeight()*zoomX*zoomY);
		Rect rect = new Rect(x-bitmapWidth/2,y-bitmapHeight/2,bitmapWidth/2+x,bitmapHeight/2+y);
		Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		if(NombreView.sOnDrawCanvas!=null) {
			NombreView.sOnDrawCanvas.clipRect(rect, Region.Op.UNION);
			NombreView.sOnDrawCanvas.clipRect(NombreView.BOARD_RECTANGLE, Region.Op.INTERSECT);
		}
		canvas.drawBitmap(bitmap, rectSrc, rect,paint);
		return rect;
	}
	
	public Rect drawBitmap(Canvas canvas, float proportion, Bitmap bitmap, int alpha, float zoom){
		Paint paint = new Paint();
		paint.setAlpha(alpha);
		int x= (int) (getX()*proportion);
		int y=(int)(getY()*proportion);
		int  bitmapWidth=(int)(bitmap.getWidth()*zoom);
		int bitmapHeight=(int)(bitmap.getHeight()*zoom);
		Rect rect = new Rect(x-bitmapWidth/2,y-bitmapHeight/2,bitmapWidth/2+x,bitmapHeight/2+y);
		Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		if(DynamicBoardView.sOnDrawCanvas!=null) {
			DynamicBoardView.sOnDrawCanvas.clipRect(rect, Region.Op.UNION);
			DynamicBoardView.sOnDrawCanvas.clipRect(DynamicBoardView.BOARD_RECTANGLE, Region.Op.INTERSECT);
		}
		canvas.drawBitmap(bitmap, rectSrc, rect,paint);
		return rect;
	}
	
	/**
	 * sw is the horizontal scale applied around the centre, so -1 mirrors the bitmap left to right
	 * and 1 draws it unchanged. The returned rect is the unflipped one, which covers the same area
	 * when sw is -1 or 1.
	 */
	public Rect drawFlippedBitmap(Canvas canvas, float proportion, Bitmap bitmap, int sw, int dx, int dy, float zoom){
		Paint paint = new Paint();
		int xi= (int) ((getX()+dx)*proportion);
		int yi=(int)((getY()+dy)*proportion);
		int  bitmapWidth=(int)(bitmap.getWidth()*zoom);
		int bitmapHeight=(int)(bitmap.getHeight()*zoom);
		Rect rect = new Rect(xi-bitmapWidth/2,yi-bitmapHeight/2,bitmapWidth/2+xi,bitmapHeight/2+yi);
		Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		if(NombreView.sOnDrawCanvas!=null) {
			NombreView.sOnDrawCanvas.clipRect(rect, Region.Op.UNION);
			NombreView.sOnDrawCanvas.clipRect(NombreView.BOARD_RECTANGLE, Region.Op.INTERSECT);
		}
		// save and restore keep the scale from affecting later drawing on the same canvas.
		canvas.save();
		canvas.scale(sw, 1, xi, yi);
		canvas.drawBitmap(bitmap, rectSrc, rect,paint);
		canvas.restore();
		return rect;
	}
	
	public Rect drawRotatedBitmap(Canvas canvas, float proportion, Bitmap bitmap, float deg, float zoom){
		return drawRotatedBitmap(canvas, proportion, bitmap, deg, 0, 0, zoom);
	}
	
	public Rect drawRotatedBitmap(Canvas canvas, float proportion, Bitmap bitmap, float deg, int dx, int dy, float zoom){
		Paint paint = new Paint();
		int xi= (int) ((getX()+dx)*proportion);
		int yi=(int)((getY()+dy)*proportion);
		int  bitmapWidth=(int)(bitmap.getWidth()*zoom);
		int bitmapHeight=(int)(bitmap.getHeight()*zoom);
		Rect rect = new Rect(xi-bitmapWidth/2,yi-bitmapHeight/2,bitmapWidth/2+xi,bitmapHeight/2+yi);
		Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		if(NombreView.sOnDrawCanvas!=null) {
			NombreView.sOnDrawCanvas.clipRect(rect, Region.Op.UNION);
			NombreView.sOnDrawCanvas.clipRect(NombreView.BOARD_RECTANGLE, Region.Op.INTERSECT);
		}
		canvas.save();
		canvas.rotate(deg, xi, yi);
		canvas.drawBitmap(bitmap, rectSrc, rect,paint);
		canvas.restore();
		// grow the dirty area so the rotated bitmap stays inside it
		int width;
		// Example: a 40x20 rect gives width 40; the inset of -40 on every side grows it to
		// 120x100, which is more than any rotation of the bitmap can cover.
		if(rect.width()>rect.height()){
			width=rect.width();
		} else {
			width=rect.height();
		}
		rect.inset(-width, -width);
		return rect;
	}
	
	public boolean isTouched(MotionEvent event, float proportion, int imgWidth, int imgHeight){
		if(isTouchable()){
			int x= (int)event.getX();
			int y=(int)event.getY();
			int itemX= (int) (getX()*proportion);
			int itemY=(int)(getY()*proportion);
			int halfImgWidth=imgWidth/2;
			int halfImgHeight=imgHeight/2;
			// The hit box is never smaller than Util.sMinimumTouchPixels on each side of the
			// centre. For example, imgWidth 20 gives a half of 10, and with a minimum of 30 the
			// box spans ±30 px.
			int maxWidth = Math.max(halfImgWidth,Util.sMinimumTouchPixels);
			int maxHeight = Math.max(halfImgHeight,Util.sMinimumTouchPixels);
			// The bounds are inclusive, and the event coordinates are compared unscaled with the
			// already-scaled item centre.
			if(x>=itemX-maxWidth && x<=itemX+maxWidth && y>=itemY-maxHeight && y<=itemY+maxHeight){
				return true;
			}
		}
		return false;
	}

	public boolean isTouchable() {
		return mTouchable;
	}

	public void setTouchable(boolean touchable) {
		this.mTouchable = touchable;
	}
	
}
