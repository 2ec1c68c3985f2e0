/*
 * A path to trace, held as an ordered list of segments (Points), each holding Point objects, plus
 * the selected point that marks how far the user has got. After loading, linkPointItems,
 * introducePointsItemsToChildren and introduceLastPointItemsToParents build the previous/next
 * chain, the parent references and each segment's last point. The touch, completion and head
 * methods depend on these, and each setup method returns this so the calls can be chained. Most
 * methods read index 0 or the last index, so an empty segment list throws
 * IndexOutOfBoundsException.
 */
package com.selvoza.drawlibrary;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Chemin {

	List<Points> mPointsItems;
	Point mSelectedPoint;

	public Chemin() {
		mPointsItems = new ArrayList<Points>();
		mSelectedPoint = null;
	}

	public List<Points> getPointsItems() {
		return mPointsItems;
	}

	public void setPointsItems(List<Points> pointsItems) {
		mPointsItems = pointsItems;
	}

	public Point getSelectedPoint() {
		return mSelectedPoint;
	}

	public void setSelectedPoint(Point selectedPoint) {
		mSelectedPoint = selectedPoint;
	}

	/**
	 * Builds one chain across all segments: inside each segment neighbours are linked, and each
	 * later segment's first point is linked to the previous segment's last point. Segments [A,B]
	 * and [C] become A<->B<->C.
	 */
	public Chemin linkPointItems() {
		List<Point> pointItems = getPointsItems().get(0).getPointItems();

		for (int i = 1; i < pointItems.size(); i++) {
			pointItems.get(i).setPrevPoint(pointItems.get(i - 1));
			pointItems.get(i - 1).setNextPoint(pointItems.get(i));
		}
		List<Point> prevPointItems = pointItems;
		for (int i = 1; i < getPointsItems().size(); i++) {
			pointItems = getPointsItems().get(i).getPointItems();
			Point prevPoint = prevPointItems.get(prevPointItems.size() - 1);
			pointItems.get(0).setPrevPoint(prevPoint);
			prevPoint.setNextPoint(pointItems.get(0));

			for (int j = 1; j < pointItems.size(); j++) {
				pointItems.get(j).setPrevPoint(pointItems.get(j - 1));
				pointItems.get(j - 1).setNextPoint(pointItems.get(j));
			}
			prevPointItems = pointItems;
		}
		return this;
	}

	/**
	 * A point qualifies only if it is touched and follows the selected point, which enforces
	 * drawing order. With nothing selected, only a point with no previous point can match, which
	 * is the first point once linked.
	 */
	public Point getTouchedPoint(MotionEvent event, float proportion) {
		for (Points points : getPointsItems())
			for (Point point : points.getPointItems())
				if (point.isTouched(event, proportion)
						&& point.getPrevPoint() == getSelectedPoint()) {
					return point;
				}
		return null;
	}

	/**
	 * Walks the chain through the skip-one accessors from the first point and accepts a touched
	 * point whose skip-one previous is the selected point.
	 */
	public Point getTouchedPointSkipOnePoint(MotionEvent event, float proportion) {
		Point point = getPointsItems().get(0).getPointItems().get(0);
		while (point != null) {
			if (point.isTouched(event, proportion)
					&& point.getPrevPointSkipOnePoint() == getSelectedPoint()) {
				return point;
			}
			point = point.getNextPointSkipOnePoint();
		}
		return null;
	}

	/**
	 * Relies on introduceLastPointItemsToParents having set each segment's last point.
	 */
	public boolean pointsAreAllSelected() {
		Points lastPointsItem = getPointsItems().get(getPointsItems().size() - 1);
		Point lastPoint = lastPointsItem.getLastPointItem();
		return getSelectedPoint() == lastPoint;
	}

	/**
	 * Also counts as complete when the selection is the point just before the last one.
	 */
	public boolean pointsAreAllSelectedSkipOnePoint() {
		Points lastPointsItem = getPointsItems().get(getPointsItems().size() - 1);
		Point lastPoint = lastPointsItem.getLastPointItem();
		return getSelectedPoint() == lastPoint
				|| getSelectedPoint() == lastPoint.getPrevPoint();
	}

	public Chemin introducePointsItemsToChildren() {
		for (Points points : getPointsItems()) {
			for (Point point : points.getPointItems()) {
				point.setParentPoints(points);
			}
		}
		return this;
	}

	public Chemin introduceLastPointItemsToParents() {
		for (Points points : getPointsItems()) {
			points.setLastPointItem(points.getPointItems().get(points.getPointItems().size() - 1));
		}
		return this;
	}

	/**
	 * The head advances past the selection only when its next point starts a new segment. The head
	 * is the first point when nothing is selected, and null after the final point.
	 */
	public Point getHeadPoint() {
		Point point;
		if (getSelectedPoint() == null) {
			point = getPointsItems().get(0).getPointItems().get(0);
		} else {
			point = getSelectedPoint().getNextPoint();
			// Within the same segment the head stays on the selected point
			if (point != null
					&& point.getParentPoints() == getSelectedPoint().getParentPoints()) {
				point = getSelectedPoint();
			}
		}
		return point;
	}

	public Point getZoomStartPoint() {
		return getSelectedPoint() == null ? getPointsItems().get(0)
				.getPointItems().get(0) : getSelectedPoint()
				.getNextPointSkipOnePoint();
	}

}
