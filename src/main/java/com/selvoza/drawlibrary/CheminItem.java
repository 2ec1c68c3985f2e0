/*
 * A drawable, touchable path item with a position (getX/getY), a colour and a brush size, in
 * reference coordinates that callers scale by proportion. isTouched tests a square around the
 * scaled position. Both draw methods paint a circle and return its bounding rect. They also widen
 * the clip of NombreView.sOnDrawCanvas to that rect and then limit it to
 * NombreView.BOARD_RECTANGLE.
 */
package com.selvoza.drawlibrary;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;

public class CheminItem extends Item {

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		this.mColor = color;
	}

	public int getBroshsize() {
		return broshsize;
	}

	public void setBroshsize(int broshsize) {
		this.broshsize = broshsize;
	}

	/**
	 * The tolerance is in unscaled pixels. With x=100, proportion 0.9 and tolerance d, any event x
	 * in 90-d..90+d is accepted, and y is tested the same way.
	 */
	public boolean isTouched(MotionEvent event, float proportion) {
		int delta = Util.sMinimumTouchPixels;
		return event.getX() >= getX() * proportion - delta
				&& event.getX() <= getX() * proportion + delta
				&& event.getY() >= getY() * proportion - delta
				&& event.getY() <= getY() * proportion + delta;
	}

	public Rect drawCircle(Canvas canvas, float proportion, PorterDuffXfermode xfermode) {
		Rect invalidationRect = null;
		Paint pt = new Paint();
		pt.setColor(getColor());
		pt.setAntiAlias(true);
		pt.setXfermode(xfermode);
		int x = (int) (getX() * proportion);
		int y = (int) (getY() * proportion);
		// Integer halving happens before scaling, and the radius is then enlarged by 10%. Brush 30
		// at proportion 0.9 gives 15*0.9*1.1=14.85, truncated to 14.
		int r = (int) ((((getBroshsize() / 2) * proportion)*1.1f));

		invalidationRect = new Rect(x - r, y - r, x + r, y + r);
		if (NombreView.sOnDrawCanvas != null) {
			// UNION adds this circle to the current clip so it is redrawn, and the INTERSECT that
			// follows keeps the clip inside the board.
			NombreView.sOnDrawCanvas.clipRect(invalidationRect, Region.Op.UNION);
			NombreView.sOnDrawCanvas.clipRect(NombreView.BOARD_RECTANGLE,
					Region.Op.INTERSECT);
		}
		canvas.drawCircle(x, y, r, pt);
		return invalidationRect;
	}
	
	/**
	 * Same as drawCircle but with a given diameter, no 10% enlargement and no xfermode. An odd
	 * diameter loses half a unit: 25 becomes radius 12 before scaling.
	 */
	public Rect drawFixedSizeCircle(Canvas canvas, float proportion, int diameter) {
		Rect invalidationRect = null;
		Paint pt = new Paint();
		pt.setColor(getColor());
		pt.setAntiAlias(true);
		int x = (int) (getX() * proportion);
		int y = (int) (getY() * proportion);
		int r = (int) ((((diameter / 2) * proportion)));

		invalidationRect = new Rect(x - r, y - r, x + r, y + r);
		if (NombreView.sOnDrawCanvas != null) {
			NombreView.sOnDrawCanvas.clipRect(invalidationRect, Region.Op.UNION);
			NombreView.sOnDrawCanvas.clipRect(NombreView.BOARD_RECTANGLE,
					Region.Op.INTERSECT);
		}
		canvas.drawCircle(x, y, r, pt);
		return invalidationRect;
	}


	/**
	 * Brush diameter in reference units, which drawCircle halves and scales.
	 */
	int broshsize;
	private int mColor;


}
