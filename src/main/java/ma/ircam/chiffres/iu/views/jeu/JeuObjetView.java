/*
 * Displays an object's image in the game and reacts to taps by playing its interaction sound and
 * either cycling or animating its images, reporting each step to an OnClickObjetListener. The view
 * starts disabled and shows image 0; the first setEnabled(true) switches it to image 1. Each
 * handled tap disables the view until its effect ends, then enables it again. NORMALE objects
 * either play an AnimationDrawable once, timed by the sum of its frame durations, or step to the
 * next still image. ANIMATION objects hide their own image while the linked InteractionObjetView
 * moves for the duration it returns.
 */
package ma.ircam.chiffres.iu.views.jeu;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ma.ircam.chiffres.R;
import ma.ircam.chiffres.models.Objet;
import ma.ircam.chiffres.utils.SoundPlayer;

public class JeuObjetView extends FrameLayout implements View.OnClickListener {

    /**
     * onClickObjet reports whether a tap counted, while the start and stop pair brackets each
     * effect.
     */
    public interface OnClickObjetListener
    {
        public void onClickObjet(boolean allow);
        public void onStartAnimationObjet();
        public void onStopAnimationObjet();
    }

    private ImageView mImage;
    private Objet mObjet;
    private InteractionObjetView mInteractionView;

    /**
     * Position in the object's image list that is currently shown. It is 0 only before the first
     * enabling and 1 or more afterwards.
     */
    private int mDrawableIndex;

    private OnClickObjetListener mClickListener;
    /**
     * Set on the first tap while enabled and never reset here, so onClickObjet receives true at
     * most once per view.
     */
    private boolean mIsClicked;


    public JeuObjetView(Context context)
    {
        super(context);
        initialiser();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 1);
        setLayoutParams(lp);

        // Runs before mObjet is assigned; because enabled is false, setEnabled does not touch the
        // image list.
        setEnabled(false);
        setClipChildren(false);
        setClipToPadding(false);
    }

    public JeuObjetView(Context context, InteractionObjetView iov, Objet objet, OnClickObjetListener listener)
    {
        this(context);
        mObjet = objet;
        mInteractionView = iov;
        mImage.setImageDrawable(mObjet.getListeImages().get(0).getConstantState().newDrawable());
        mClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initialiser(){
        inflate(getContext(), R.layout.jeu_objet_view, this);
        mImage = (ImageView)findViewById(R.id.j_objet);
        // Both the frame and the image listen, so a tap on either reaches onClick; the image's own
        // click sound is muted.
        setOnClickListener(this);
        mImage.setOnClickListener(this);
        mImage.setSoundEffectsEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Only the first enabling moves from image 0 to image 1. If that image is an
        // AnimationDrawable, a fresh copy is set and kept stopped until a tap starts it.
        if (enabled && mDrawableIndex==0)
        {
            mDrawableIndex=1;
            mImage.setImageDrawable(mObjet.getListeImages().get(mDrawableIndex).getConstantState().newDrawable());
            if (mImage.getDrawable() instanceof AnimationDrawable)
            {
                mImage.setImageDrawable(mObjet.getListeImages().get(mDrawableIndex).getConstantState().newDrawable());
                AnimationDrawable ad = ((AnimationDrawable) mImage.getDrawable());
                ad.stop();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (mClickListener != null)
        {
            // The listener hears about every tap, with true only for the first tap while enabled.
            // Later taps still run the effect below whenever the view is enabled.
            boolean cliquable = isEnabled() && !mIsClicked;
            mClickListener.onClickObjet(cliquable);
            if (isEnabled())
            {
                mIsClicked = true;
            }
        }
        if (isEnabled())
        {
            // Disabling first means taps made during the effect skip it until the view is enabled
            // again.
            setEnabled(false);

            // The sound plays at index 1, at any index except the last, or always for the lamp and
            // the book. With four images it plays at 1 and 2 but not at 3, unless the object is
            // one of those two.
            if (mDrawableIndex == 1 || mDrawableIndex != (mObjet.getListeImages().size() - 1) || mObjet.getNom().equals(getContext().getString(R.string.lampe)) || mObjet.getNom().equals(getContext().getString(R.string.livre)))
            {
                SoundPlayer.newInstance().play(getContext(), mObjet.getInteractionAudioPath(), true);
            }

            if (mObjet.getTypeInteraction().equals(Objet.TypeInteraction.NORMALE))
            {
                mClickListener.onStartAnimationObjet();
                if (mImage.getDrawable() instanceof AnimationDrawable)
                {
                    // A fresh copy makes the animation restart from its first frame.
                    mImage.setImageDrawable(mObjet.getListeImages().get(mDrawableIndex).getConstantState().newDrawable());

                    AnimationDrawable ad = ((AnimationDrawable) mImage.getDrawable());

                    ad.start();

                    // total length of one pass through all frames
                    int duration = 0;
                    for (int i =0;i<ad.getNumberOfFrames();i++)
                    {
                        duration += ad.getDuration(i);
                    }

                    // After one pass the view is enabled again; setEnabled has no effect here
                    // because the index is not 0. The book then toggles between images 1 and 2,
                    // which takes effect on the next tap.
                    mImage.postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            mClickListener.onStopAnimationObjet();
                            JeuObjetView.this.setEnabled(true);
                            if (mObjet.getNom().equals(getContext().getString(R.string.livre)))
                                mDrawableIndex = (mDrawableIndex==1) ? 2: 1;
                        }
                    }, duration );
                }
                else
                {
                    int nbrImages = mObjet.getListeImages().size();
                    // Still images advance by one and wrap to 1, never back to image 0. With 2
                    // images the index stays at 1; with 4 it goes 1, 2, 3, 1.
                    mDrawableIndex =  (mDrawableIndex < mObjet.getListeImages().size()-1 && nbrImages > 2) ? mDrawableIndex+1 : 1;
                    mImage.setImageDrawable(mObjet.getListeImages().get(mDrawableIndex).getConstantState().newDrawable());
                    mClickListener.onStopAnimationObjet();
                    setEnabled(true);
                }
            }

            else
            {
                mClickListener.onStartAnimationObjet();
                // The overlay's duration times when this image reappears and the view is enabled
                // again. The image is hidden meanwhile, so the object seems to leave.
                Animation anim = mInteractionView.animerImage();
                mImage.setVisibility(INVISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        mImage.setVisibility(VISIBLE);
                        JeuObjetView.this.setEnabled(true);
                        mClickListener.onStopAnimationObjet();
                    }
                }, anim.getDuration());

            }

        }
    }
}
