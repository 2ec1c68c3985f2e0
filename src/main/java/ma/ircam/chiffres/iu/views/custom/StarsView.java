/*
 * Plays one burst of eight stars flying out from the centre, along the four axes and the four
 * diagonals, while they fade. onMeasure sets the star size to half the width and startAnimation
 * scales the bitmap to it, so startAnimation has to run after measuring. A Handler tick every 10
 * ms adds 2 to mStarsTimer and invalidates. The timer is both the distance travelled in pixels and
 * the fade step. onDraw draws from it until the tick loop stops itself at STARS_STEPS.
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

public class StarsView extends CustomView {

    protected boolean mStopStarsAnimation = true;
    protected int mStarsTimer = 0;
    protected final int STARS_STEPS = 100;
    protected Bitmap mStarBitmap;
    protected int mStarSize = 0;
    protected Handler mHandler;
    protected Runnable mRunnable;

    public StarsView(Context context) {
        super(context);
        mHandler = new Handler();
    }

    public StarsView(Context context, AttributeSet attr) {
        super(context, attr);
        mHandler = new Handler();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStars(canvas);
    }

    /**
     * Any exception, such as scaling to size 0 before measuring, is caught and ignored, and leaves
     * the animation stopped.
     */
    public void startAnimation() {
        try {
            mStarBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_etoile);
            mStarBitmap = Bitmap.createScaledBitmap(mStarBitmap, mStarSize, mStarSize, true);
            mStopStarsAnimation = false;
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
        } catch (Exception ex) {
        }
    }

    /**
     * Cancels queued ticks and drops the runnable and the bitmap; startAnimation decodes a fresh
     * bitmap each time it runs.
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
        mStarSize = mFullWidth / 2;
    }

    protected void incrementStarsAnimation() {
        // 50 increments of 2 bring the timer to 100; the next tick resets it, sets the stop flag
        // and releases the runnable and bitmap. The invalidate that follows draws nothing, because
        // drawStars checks the flag first.
        if (mStarsTimer >= STARS_STEPS) {
            mStarsTimer = 0;
            mStopStarsAnimation = true;
            recycle();
        } else {
            mStarsTimer += 2;
        }
    }

    protected void drawStars(Canvas canvas) {
        if (mStopStarsAnimation) return;
        // Diagonal stars move timer * cos(π/4) along each axis, so they end up as far from the
        // centre as the axis stars: at timer 50 that is (int) 35.35 = 35. Transparency falls
        // linearly: timer 0 gives 255 and 50 gives 127.
        int dimetralDistance = (int)(mStarsTimer*Math.cos(Math.PI/4));
        int transparency = (STARS_STEPS - mStarsTimer) * 255 / STARS_STEPS;
        drawStar(canvas, transparency, 0, mStarsTimer);
        drawStar(canvas, transparency, 0, -mStarsTimer);
        drawStar(canvas, transparency, mStarsTimer, 0);
        drawStar(canvas, transparency, -mStarsTimer, 0);
        drawStar(canvas, transparency, dimetralDistance, dimetralDistance);
        drawStar(canvas, transparency, -dimetralDistance, -dimetralDistance);
        drawStar(canvas, transparency, -dimetralDistance, dimetralDistance);
        drawStar(canvas, transparency, dimetralDistance, -dimetralDistance);
    }

    protected void drawStar(Canvas canvas, int transparency, int xDistance, int yDistance) {
        Paint paint = new Paint();
        paint.setAlpha(transparency);
        // Offsets are measured from the view centre, and the destination square has side 2 *
        // (mStarSize / 2) around that point.
        int x = mFullWidth / 2;
        int y = mFullHeight / 2;
        int size = mStarSize / 2;
        Rect destImgRect = new Rect(x - size + xDistance, y - size + yDistance, x + size + xDistance, y + size + yDistance);
        Rect src = new Rect(0, 0, mStarSize, mStarSize);
        canvas.drawBitmap(mStarBitmap, src, destImgRect, paint);
    }


}
