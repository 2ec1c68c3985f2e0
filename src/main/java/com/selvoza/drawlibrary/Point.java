package com.selvoza.drawlibrary;

/**
 * A point of a segment, read from the x, y and broshsize attributes. Chemin links it to its
 * neighbours, to the points two steps away and to its parent segment.
 */
public class Point extends CheminItem {

	private Point mPrevPoint;
	private Point mNextPoint;
	private Points mParentPoints;

	public Point getPrevPoint() {
		return mPrevPoint;
	}

	public void setPrevPoint(Point prevPoint) {
		mPrevPoint = prevPoint;
	}

	public Point getNextPoint() {
		return mNextPoint;
	}

	public void setNextPoint(Point nextPoint) {
		mNextPoint = nextPoint;
	}

	public Point getPrevPointSkipOnePoint() {
		return mPrevPoint == null ? null : mPrevPoint.getPrevPoint();
	}

	public Point getNextPointSkipOnePoint() {
		return mNextPoint == null ? null : mNextPoint.getNextPoint();
	}

	public Points getParentPoints() {
		return mParentPoints;
	}

	public void setParentPoints(Points parentPoints) {
		mParentPoints = parentPoints;
	}
}
