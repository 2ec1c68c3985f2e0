/*
 * App-level base for the library's tracing view. Each construction sets the shared static colour
 * from the theme attribute couleurEcritureParDefaut. Bitmap loading adds a head image chosen by
 * that colour's name, a small star scaled to 130 times getProportion(), and the digit image for
 * the current number. A sound plays when the star animation is initialised.
 */
package ma.ircam.chiffres.iu.views.ecriture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selvoza.drawlibrary.CheminCompletionListener;
import com.selvoza.drawlibrary.Nombre;

import ma.ircam.chiffres.R;
import ma.ircam.chiffres.utils.SoundPlayer;
import ma.ircam.chiffres.utils.Util;

/**
 * @see com.selvoza.drawlibrary.NombrePaintView
 */
public abstract class NombrePaintView extends com.selvoza.drawlibrary.NombrePaintView {

    public NombrePaintView(Context context, Nombre nombre, CheminCompletionListener cheminCompletionListener) {
        super(context, nombre, cheminCompletionListener);
        // sActualColor is static, so building a view resets the colour for every view that shares
        // it.
        NombrePaintView.sActualColor = context.getResources().getColor(Util.getResIdByAttribute(context, R.attr.couleurEcritureParDefaut));
    }

    @Override
    protected void startLoadingBitmaps() {
        super.startLoadingBitmaps();
        loadHeadBitmap();
        mStarBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.star_small_4);
        mStarBitmap = Bitmap.createScaledBitmap(mStarBitmap, (int) (130f * getProportion()), (int) (130f * getProportion()), true);

        mChiffreImgBitmap = getBitmap(0, "images/chiffresImg/chiffre_" + getNombre().getNumAsString() + ".png", mFullWidth);
    }

    @Override
    protected void loadHeadBitmap() {
        float baseHeadSize = 200f * getProportion();
        // Numbers below 10 get the full head of 200 times the proportion and larger ones 65% of
        // it, e.g. 200 or 130 pixels at proportion 1.
        int headSize = (int) ((mNombre.getNum() < 10) ? baseHeadSize * 1f : baseHeadSize * 0.65f);
        mHeadBitmap = getBitmap(0, "images/losanges/losange_" + Util.getNomCouleur(getContext(), sActualColor) + ".png", headSize, headSize);
    }

    @Override
    protected void initialiseStarsAnimation() {
        super.initialiseStarsAnimation();
        SoundPlayer.getInstance().play(getContext(), R.raw.etoiles, false);
    }
}
