package ma.ircam.chiffres.iu.views.custom;

import android.content.Context;
import android.util.AttributeSet;

public class TifinaghTextView extends CustomFontTextView {

    /**
     * Same file as EbrimabdTextView, but kept separately, so changing it here affects only this
     * view.
     */
    private static final String FONT_NAME = "ebrimabd.ttf";

    public TifinaghTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, TifinaghTextView.FONT_NAME);
    }

    public TifinaghTextView(Context context, AttributeSet attrs) {
        super(context, attrs, TifinaghTextView.FONT_NAME);
    }

    public TifinaghTextView(Context context) {
        super(context, TifinaghTextView.FONT_NAME);
    }
}
