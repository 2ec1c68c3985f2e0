/*
 * Text view fixed to the asset "fonts/ebrimabd.ttf": its three constructors mirror the standard
 * view constructors and hand FONT_NAME to CustomFontTextView, which sets the typeface once the
 * view is built.
 */
package ma.ircam.chiffres.iu.views.custom;

import android.content.Context;
import android.util.AttributeSet;

public class EbrimabdTextView extends CustomFontTextView {
    private static final String FONT_NAME = "ebrimabd.ttf";

    public EbrimabdTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, EbrimabdTextView.FONT_NAME);
    }

    public EbrimabdTextView(Context context, AttributeSet attrs) {
        super(context, attrs, EbrimabdTextView.FONT_NAME);
    }

    public EbrimabdTextView(Context context) {
        super(context, EbrimabdTextView.FONT_NAME);
    }
}
