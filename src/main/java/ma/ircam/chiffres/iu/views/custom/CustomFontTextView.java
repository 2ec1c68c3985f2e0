/*
 * A TextView whose typeface is loaded from an app asset under "fonts/". Each constructor passes
 * the other arguments to the matching TextView constructor, then applies the asset named by the
 * string it receives.
 */
package ma.ircam.chiffres.iu.views.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle, String font) {
        super(context, attrs, defStyle);
        setEbrimabdFont(font);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, String font) {
        super(context, attrs);
        setEbrimabdFont(font);
    }

    public CustomFontTextView(Context context, String font) {
        super(context);
        setEbrimabdFont(font);
    }

    public void setEbrimabdFont(String font) {
        // A new Typeface is built on every call, and Typeface.createFromAsset throws a
        // RuntimeException when no asset exists at this path.
        Typeface fontTypeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font);
        setTypeface(fontTypeFace);
    }

}
