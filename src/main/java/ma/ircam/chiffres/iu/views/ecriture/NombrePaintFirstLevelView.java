/*
 * Draws the first-level tracing of a Nombre on top of the app's NombrePaintView. With the zoom
 * animation on, drawPath first runs a zoom phase in which the digit image grows and then shrinks
 * back. Only when mChiffreImgZoom reaches 0 does it switch to tracing the circle path, guide ball,
 * stars and head point. During tracing, a guide ball of up to three points runs ahead along the
 * path. It appears when the head animation timer hits HEAD_TURN_TICKS and moves on one point on
 * each multiple-of-5 tick at which rotateHeadPoint runs. The static paint and transfer mode are
 * created once and shared by every instance.
 */
package ma.ircam.chiffres.iu.views.ecriture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.selvoza.drawlibrary.CheminCompletionListener;
import com.selvoza.drawlibrary.CheminItem;
import com.selvoza.drawlibrary.Nombre;
import com.selvoza.drawlibrary.Point;

import ma.ircam.chiffres.R;

/**
 * @see com.selvoza.drawlibrary.NombrePaintView
 */
public class NombrePaintFirstLevelView extends NombrePaintView {
    public static final int PATH_BALL_SIZE = 45;
    protected Bitmap mPathGuideBallBitmap;
    /**
     * A start value of 2 begins the zoom phase. The constructor sets it to 0 when the animation is
     * off, which sends drawPath straight to tracing.
     */
    protected int mChiffreImgZoom = 2;
    protected int mZoomStep = 2;
    protected boolean mChiffreZoomAnimation;
    protected Point mPathBallPoint;

    protected static Paint sMaskPaint;
    protected static PorterDuffXfermode sXfermode;

    /**
     * Trace un nombre en partant des chemins entre les points
     *
     * @param context                 le context
     * @param nombre                  le nombre à tracer
     * @param chiffreZoomAnimation    si vrai, l'image est zoomée jusqu'à disparaitre
     * @param cheminCompletionListener un listener pour recevoir les évenements pendant le tracé
     */
    public NombrePaintFirstLevelView(Context context, Nombre nombre, CheminCompletionListener cheminCompletionListener,
                                     boolean chiffreZoomAnimation) {
        super(context, nombre, cheminCompletionListener);
        nombre.getChemin()
                .linkPointItems()
                .introduceLastPointItemsToParents()
                .introducePointsItemsToChildren();

        mChiffreZoomAnimation = chiffreZoomAnimation;
        if (!mChiffreZoomAnimation) mChiffreImgZoom = 0;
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
        mPathGuideBallBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.path_guide_ball);
        // The ball is PATH_BALL_SIZE times getProportion() on each side, e.g. 45 * 1.5 = 67
        // pixels.
        mPathGuideBallBitmap = Bitmap.createScaledBitmap(mPathGuideBallBitmap, (int) (PATH_BALL_SIZE * getProportion()),
                (int) (PATH_BALL_SIZE * getProportion()), true);

        // sNombreOnlyRect is static and nothing here resets it once set. The first value, taken
        // from the digit image's non-transparent area or from the fallback below, is kept for
        // later views.
        if (mChiffreZoomAnimation && sNombreOnlyRect == null)
            sNombreOnlyRect = getNonTransparentBitmapRect(mChiffreImgBitmap);

        // Creates the nombre Mask Bitmap
        mNombreMaskBitmap = getBitmap(0, "images/chiffresMask/chiffre_" + mNombre.getNumAsString() + ".png", mFullWidth);

        // The fallback spans 19% to 81% of the width and 25% to 71% of the height: a 1000 by 800
        // view gives (190, 200, 810, 568).
        if (sNombreOnlyRect == null)
            sNombreOnlyRect = new Rect((int) (mFullWidth * 0.19f), (int) (mFullHeight * 0.25f), (int) (mFullWidth * 0.81f),
                    (int) (mFullHeight * 0.71f));


        if (sMaskPaint == null) {
            sMaskPaint = new Paint();
            // DST_IN keeps destination pixels only where the mask drawn over them is opaque.
            sMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            sMaskPaint.setAntiAlias(true);
        }

        if (sXfermode == null)
            sXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    }

    @Override
    protected void drawChiffreImg(Canvas canvas) {
        if (mChiffreZoomAnimation) {
            drawFullViewBitmap(canvas, getChiffreImgBitmap(), mChiffreImgZoom, NO_TRANSPARENCY);
            if (sNombreOnlyRect != null) {
                Rect rect = new Rect(sNombreOnlyRect);
                // A negative inset grows the rect by the zoom on every side, e.g. zoom 50 adds 100
                // pixels to both width and height, and the grown rect goes to drawRect.
                rect.inset(-mChiffreImgZoom, -mChiffreImgZoom);
                drawRect(rect);
            }
        } else
            super.drawChiffreImg(canvas);
    }

    @Override
    protected Rect drawCirclePathItem(CheminItem pathItem, Canvas canvas) {
        // The circle is drawn with DST_OVER. The mask bitmap, centred on sNombreCoordonnees, is
        // then drawn onto mCirclePathCanvas with DST_IN, so only pixels under opaque mask pixels
        // remain.
        Rect drawedRect = pathItem.drawCircle(canvas, getProportion(), sXfermode);
        mCirclePathCanvas.drawBitmap(mNombreMaskBitmap, sNombreCoordonnees.getX() - mNombreMaskBitmap.getWidth() / 2,
                sNombreCoordonnees.getY() - mNombreMaskBitmap.getHeight() / 2, sMaskPaint);
        return drawedRect;
    }

    @Override
    protected void drawPath(Canvas canvas) {
        if (mChiffreImgZoom <= 0) {
            drawCirclePath(canvas);
            drawPathGuideBall(canvas);
            // The non-short-circuit | runs both drawStars and animateHeadPoint on every frame, and
            // a single delayed tick is posted if either asks for more.
            if (drawStars(canvas) | animateHeadPoint(canvas))
                mHandler.postDelayed(mTimerRunnable, DELAY);
            drawHeadPoint(canvas);
        } else {
            animateChiffreImg();
        }
    }

    @Override
    protected int getHeadAnimationDuration() {
        // Five ticks per remaining point, matching the guide ball's one point per 5 ticks, with a
        // floor of 56: 8 points left give 56 and 20 give 100, before HEAD_TURN_TICKS is added.
        int duration =((mNbPointItemsLeft * 5) > 56) ?
                (mNbPointItemsLeft * 5) : 56;
        return duration + HEAD_TURN_TICKS;
    }

    @Override
    protected void initialiseHeadAnimation() {
        super.initialiseHeadAnimation();
        // Clears the guide ball, so a new head animation runs without one until HEAD_TURN_TICKS.
        mPathBallPoint = null;
    }

    @Override
    protected void incrementHeadAnimation(){
        super.incrementHeadAnimation();
        // After drawing the big ball, we start the path ball
        if (mTimer == HEAD_TURN_TICKS)
            mPathBallPoint = mHeadPoint;
    }

    protected void animateChiffreImg() {
        // With step 2 the zoom climbs 2, 4, up to 50, where the step turns to -2, then falls back
        // to 0. The test uses the value before the step, so the frame that reaches 0 still posts
        // one invalidate, and drawPath then starts tracing.
        if (mChiffreImgZoom > 0) {
            mChiffreImgZoom += mZoomStep;
            if (mChiffreImgZoom >= 50) mZoomStep = -2;
            mHandler.postDelayed(mInvalidateRunnable, DELAY);
        }
    }

    @Override
    protected void rotateHeadPoint(Canvas canvas) {
        super.rotateHeadPoint(canvas);
        transferPathBall();
    }

    protected void transferPathBall() {
        // The ball moves on only on ticks where mTimer is a multiple of 5, and a null next point
        // removes it.
        if (mTimer%5 == 0 && mPathBallPoint != null)
            mPathBallPoint = mPathBallPoint.getNextPoint();
    }

    protected void drawPathGuideBall(Canvas canvas) {
        if (mPathBallPoint != null) {
            Point secondPoint = mPathBallPoint.getNextPoint();
            // A point gets a ball only if it has a next point and is not the last point item of
            // its parent, so no ball is drawn on the end of a path. Alphas 85, 170 and 255 make
            // the point furthest ahead the most opaque.
            if (secondPoint != null && mPathBallPoint != mPathBallPoint.getParentPoints().getLastPointItem()) {
                Rect ballRect = mPathBallPoint.drawBitmap(canvas, getProportion(), mPathGuideBallBitmap, 85);
                Point thirdPoint = secondPoint.getNextPoint();
                if (thirdPoint != null && secondPoint != secondPoint.getParentPoints().getLastPointItem()) {
                    ballRect.union(secondPoint.drawBitmap(canvas, getProportion(), mPathGuideBallBitmap, 170));
                    if (thirdPoint.getNextPoint() != null && thirdPoint != thirdPoint.getParentPoints().getLastPointItem())
                        ballRect.union(thirdPoint.drawBitmap(canvas, getProportion(), mPathGuideBallBitmap, 255));
                }
                // Only the union of the drawn ball rects is passed to drawRect.
                drawRect(ballRect);
            } else mPathBallPoint = null;
        }
    }

}
