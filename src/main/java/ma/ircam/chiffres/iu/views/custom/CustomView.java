/*
 * Abstract View base that holds a full width and height but never computes them: both stay 0 until
 * a subclass or caller sets them, as StarsView and StarsSpreadingView do in onMeasure.
 */
package ma.ircam.chiffres.iu.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class CustomView extends View {

    protected int mFullWidth;
    protected int mFullHeight;

    public CustomView(Context context) {
        super(context);
    }

    public CustomView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public int getFullWidth() {
        return mFullWidth;
    }

    public void setFullWidth(int FullWidth) {
        this.mFullWidth = FullWidth;
    }

    public int getFullHeight() {
        return mFullHeight;
    }

    public void setFullHeight(int FullHeight) {
        this.mFullHeight = FullHeight;
    }

}
