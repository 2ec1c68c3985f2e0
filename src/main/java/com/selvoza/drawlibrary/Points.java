package com.selvoza.drawlibrary;

import java.util.List;

/**
 * One segment of a path: the point elements of a segment element, in order.
 */
public class Points {

	List<Point> mPointItems;
	private Point mLastPointItem;

	public List<Point> getPointItems() {
		return mPointItems;
	}

	public Point getLastPointItem() {
		return mLastPointItem;
	}

	public void setLastPointItem(Point lastPointItem) {
		mLastPointItem = lastPointItem;
	}
}
