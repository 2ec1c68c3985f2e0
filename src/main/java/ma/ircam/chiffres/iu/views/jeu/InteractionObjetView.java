/*
 * Shows an object's last image in a hidden overlay. When animerImage is called, the overlay
 * becomes visible, moves across or off the screen along a path picked from the object's name, and
 * hides itself again when the movement ends. If that image is an AnimationDrawable, its frames are
 * stepped by hand through a Handler loop that reschedules itself frame by frame. onAnimationEnd
 * stops that loop by clearing the Handler and puts the original drawable back. JeuObjetView calls
 * animerImage on a tap and uses the returned animation's duration to time its own reappearance.
 */
package ma.ircam.chiffres.iu.views.jeu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ma.ircam.chiffres.R;
import ma.ircam.chiffres.models.Objet;
import ma.ircam.chiffres.utils.ArcTranslateAnimation;
import ma.ircam.chiffres.utils.Util;

public class InteractionObjetView extends FrameLayout implements Animation.AnimationListener {

    private ImageView mImage;
    private Objet mObjet;
    private Drawable mDrawable;
    /**
     * Shared by changerImages and onAnimationEnd: every pending frame step is posted here, so
     * clearing this Handler stops the frame loop.
     */
    private Handler mHandler = new Handler();

    /**
     * Movement length in milliseconds; the bee path uses twice this value.
     */
    public static final int ANIMATION_DUREE = 2000;

    public InteractionObjetView(Context context)
    {
        super(context);
        initialiser();

        // Zero height with weight 1 makes a vertical LinearLayout parent split its height among
        // these views.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 1);
        setLayoutParams(lp);


        // Clipping is turned off so the translated image is still drawn once it leaves this view's
        // bounds.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public InteractionObjetView(Context context, Objet objet)
    {
        this(context);
        mObjet = objet;
        // Uses the last image in the object's list, as a new drawable built from its constant
        // state.
        mDrawable = mObjet.getListeImages().get(mObjet.getListeImages().size() - 1).getConstantState().newDrawable();
        // Kept hidden until animerImage runs.
        mImage.setVisibility(INVISIBLE);
        mImage.setImageDrawable(mDrawable);
    }

    private void initialiser(){
        inflate(getContext(), R.layout.jeu_objet_view, this);
        mImage = (ImageView)findViewById(R.id.j_objet);
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
    }

    public Animation animerImage()
    {

        mImage.setVisibility(VISIBLE);

        Animation anim = null;
        Resources res = getContext().getResources();
        // The path is chosen by a case-insensitive match of the name against string resources. The
        // plane moves right by the screen width plus half its x position while rising by its y
        // position. The hen only moves right. The bee arcs left by one screen width while rising
        // by half its y position.
        if (mObjet.getNom().equalsIgnoreCase(res.getString(R.string.avion)))
        {
            anim = new TranslateAnimation(0, Util.getScreenWidth(((Activity) getContext())) + Util.getX(this)/2, 0, - Util.getY(this));
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setDuration(ANIMATION_DUREE);
        }
        else if (mObjet.getNom().equalsIgnoreCase(res.getString(R.string.poule)))
        {
            anim = new TranslateAnimation(0, Util.getScreenWidth(((Activity) getContext())) +Util.getX(this)/2, 0, 0);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setDuration(ANIMATION_DUREE);
        }
        else if (mObjet.getNom().equalsIgnoreCase(res.getString(R.string.abeille)))
        {
            anim = new ArcTranslateAnimation(0, - Util.getScreenWidth(((Activity) getContext())), 0, - Util.getY(this)/2);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(ANIMATION_DUREE*2);
        }

        // Lets onAnimationEnd hide the image and stop the frame stepping.
        anim.setAnimationListener(this);
        startAnimation(anim);


        // Starting the loop at index 0 means the first frame shown is frame 1, because
        // changerImages always moves to the next one.
        if (mDrawable instanceof AnimationDrawable)
        {
            changerImages((AnimationDrawable) mDrawable, 0);
        }
        return anim;
    }


    @Override
    public void onAnimationStart(Animation animation)
    {

    }

    /**
     * Hides the image, cancels every pending frame step and restores the original drawable, so the
     * next animerImage starts from it.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        mImage.setVisibility(INVISIBLE);
        mHandler.removeCallbacksAndMessages(null);
        mImage.setImageDrawable(mDrawable);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }


    /**
     * Shows the frame after frameCourante, wrapping to 0 after the last, then posts itself again
     * after that frame's duration; with 3 frames the order is 1, 2, 0, 1 and so on. The loop has
     * no end of its own and runs until mHandler is cleared.
     */
    public void changerImages(final AnimationDrawable ad, int frameCourante)
    {
        int prochaineFrame;
        if ((frameCourante + 1) < ad.getNumberOfFrames())
        {
            prochaineFrame = frameCourante + 1;
        }
        else
        {
            prochaineFrame = 0;
        }
        Drawable drawable = ad.getFrame(prochaineFrame);
        mImage.setImageDrawable(drawable);

        final int index = prochaineFrame;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                changerImages(ad, index);
            }
        }, ad.getDuration(prochaineFrame));
    }

}
