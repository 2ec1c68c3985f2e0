package ma.ircam.chiffres.utils;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from (fromXDelta, fromYDelta) to (toXDelta, toYDelta), in pixels from its place,
 * along a quadratic Bézier arc that bulges upwards by a quarter of the horizontal distance.
 */
public class ArcTranslateAnimation extends Animation {

    private final float mFromX;
    private final float mToX;
    private final float mFromY;
    private final float mToY;
    private final float mControlX;
    private final float mControlY;

    public ArcTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        mFromX = fromXDelta;
        mToX = toXDelta;
        mFromY = fromYDelta;
        mToY = toYDelta;
        mControlX = (fromXDelta + toXDelta) / 2;
        mControlY = Math.min(fromYDelta, toYDelta) - Math.abs(toXDelta - fromXDelta) / 4;
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        float u = 1 - t;
        float x = u * u * mFromX + 2 * u * t * mControlX + t * t * mToX;
        float y = u * u * mFromY + 2 * u * t * mControlY + t * t * mToY;
        transformation.getMatrix().setTranslate(x, y);
    }
}
