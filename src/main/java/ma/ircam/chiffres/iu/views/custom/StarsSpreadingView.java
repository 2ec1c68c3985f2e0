/*
 * Plays one burst of orange stars in three waves, each rising from the bottom centre and spreading
 * to both sides. startAnimation has to run after measuring, because onMeasure sets the star size
 * to a sixth of the width and the bitmap is scaled to that size. A Handler tick every 10 ms adds 2
 * to mStarsTimer and invalidates. onDraw draws each wave from that shared timer, each one
 * STARS_SUCCESSION_TIME later than the one before. The tick loop stops itself and drops the bitmap
 * once the last wave ends.
 */
package ma.ircam.chiffres.iu.views.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;

import ma.ircam.chiffres.R;

public class StarsSpreadingView extends CustomView {

    protected boolean mStopStarsAnimation = true;
    protected int mStarsTimer = 0;
    /**
     * A wave is drawn for timer values 0 to 49, which is 25 frames at steps of 2.
     */
    protected final int STARS_STEPS = 50;
    protected final int NB_SUCCESSIVE_STARS = 3;
    protected final int STARS_SUCCESSION_TIME = 12;
    protected Bitmap mStarBitmap;
    protected int mStarSize = 0;
    protected Handler mHandler;
    protected Runnable mRunnable;

    public StarsSpreadingView(Context context) {
        super(context);
        mHandler = new Handler();
    }

    public StarsSpreadingView(Context context, AttributeSet attr) {
        super(context, attr);
        mHandler = new Handler();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < NB_SUCCESSIVE_STARS; i++)
            drawStars(canvas, mStarsTimer - i * STARS_SUCCESSION_TIME);
    }

    public void startAnimation() {
        mStopStarsAnimation = false;
        mStarBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_etoile_orange);
        mStarBitmap = Bitmap.createScaledBitmap(mStarBitmap, mStarSize, mStarSize, true);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mStopStarsAnimation) {
                    incrementStarsAnimation();
                    invalidate();
                    mHandler.postDelayed(mRunnable, 10);
                }
            }
        };
        mHandler.postDelayed(mRunnable, 10);
    }

    /**
     * Called from incrementStarsAnimation inside the running tick: it removes any queued ticks and
     * drops the runnable and the bitmap.
     */
    protected void recycle() {
        mHandler.removeCallbacks(mRunnable);
        mRunnable = null;
        mStarBitmap = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mFullWidth = MeasureSpec.getSize(widthMeasureSpec);
        mFullHeight = MeasureSpec.getSize(heightMeasureSpec);
        mStarSize = mFullWidth / 6;
    }

    protected void incrementStarsAnimation() {
        // The limit is 50 + 2 * 12 = 74, when the third wave, which starts 24 units late, has
        // finished. 37 increments of 2 take the timer from 0 to 74, and the next tick stops it.
        // The invalidate that follows in the runnable finds the stop flag set, so drawStars
        // returns before touching the null bitmap.
        if (mStarsTimer >= STARS_STEPS + (NB_SUCCESSIVE_STARS - 1) * STARS_SUCCESSION_TIME) {
            mStarsTimer = 0;
            mStopStarsAnimation = true;
            recycle();
        } else {
            mStarsTimer += 2;
        }
    }

    protected void drawStars(Canvas canvas, int timer) {
        if (mStopStarsAnimation || timer < 0 || timer >= STARS_STEPS) return;
        // Fades linearly with the wave's own age: timer 0 gives 255, 25 gives 127 and 48 gives 10.
        // alpha sweeps from 0 to just under π.
        int transparency = (STARS_STEPS - timer) * 255 / STARS_STEPS;
        double alpha = Math.PI * timer / STARS_STEPS;
        drawCoupleStars(canvas, transparency, alpha, 1);
        drawCoupleStars(canvas, transparency, alpha, 0.7f);
        drawCoupleStars(canvas, transparency, alpha, 0.4f);
        drawCoupleStars(canvas, transparency, alpha, 0.1f);
    }

    protected void drawCoupleStars(Canvas canvas, int transparency, double alpha, float pos) {
        // x starts at width / 2 when alpha is 0 and moves toward width as cos falls to -1, while
        // the mirrored star moves toward 0. Since sin(π - a) = sin(a), y starts at the bottom and
        // rises by at most pos times the height, peaking at alpha = π / 1.6. The four pos values
        // give four rows.
        drawStar(canvas, transparency, (int) ((mFullWidth / 4) * (3 - Math.cos(alpha))),
                (int) (mFullHeight * (1 - pos * Math.sin(Math.PI - 0.8f * alpha))));
        drawStar(canvas, transparency, (int) ((mFullWidth / 4) * (1 + Math.cos(alpha))),
                (int) (mFullHeight * (1 - pos * Math.sin(Math.PI - 0.8f * alpha))));
    }

    protected void drawStar(Canvas canvas, int transparency, int xDistance, int yDistance) {
        Paint paint = new Paint();
        paint.setAlpha(transparency);
        // The star is centred on the given point, and the source rectangle covers the whole
        // bitmap, which startAnimation scaled to mStarSize on each side.
        int size = mStarSize / 2;
        Rect destImgRect = new Rect(-size + xDistance, -size + yDistance, size + xDistance, size + yDistance);
        Rect src = new Rect(0, 0, mStarSize, mStarSize);
        canvas.drawBitmap(mStarBitmap, src, destImgRect, paint);
    }


}
