/*
 * Builds the counting widget for one digit: a digit label, a running counter and one
 * CompteFormeView box per unit, stacked into vertical columns. The constructor inflates the layout
 * and fills the columns. Sizes that depend on the measured box width are applied after the first
 * layout pass: a one-shot global layout listener does this on API 10 and below, and onLayout does
 * it on newer versions. Each box reports its toggles to onFormeChecked, which updates the counter.
 * When the count reaches the digit, that method plays the completion effects and, after a delay,
 * marks the view complete and notifies the listener.
 */
package ma.ircam.chiffres.iu.views.compte;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ma.ircam.chiffres.R;
import ma.ircam.chiffres.iu.activities.CompteActivity.Forme;
import ma.ircam.chiffres.iu.views.custom.StarsView;
import ma.ircam.chiffres.models.Chiffre;
import ma.ircam.chiffres.utils.SoundPlayer;

/**
 * Composant indiquant un chiffre et ses cases pour dessiner ses formes,
 * rangées en colonnes verticales.
 */
public class CompteChiffreView extends LinearLayout implements CompteFormeView.OnFormeChangeListener, View.OnClickListener {
    private Chiffre mChiffre;
    private Forme mForme;
    private LinearLayout mFormesLayout;
    private CheckedTextView mChiffreTxv;
    private TextView mChiffreCompteEncours;
    /**
     * Becomes true only inside the delayed runnable, not at the moment the count reaches the
     * digit, so estComplete() stays false during the first half of the scale animation.
     */
    private boolean estComplete;
    /**
     * Handler pour les delay
     */
    private Handler mHandler = new Handler();
    /**
     * Kept by adding or subtracting one per callback and never recomputed from the boxes, so it is
     * only correct if every setChecked call really changes a box's state.
     */
    private int nbrFormesChecked;
    private onCompleteCompterChiffreListener mCompleteListener;

    public CompteChiffreView(Context context, Chiffre chiffre, Forme forme) {
        super(context);
        mChiffre = chiffre;
        mForme = forme;
        initialiser();
        // Must run after initialiser, because insererFormes adds columns to mFormesLayout, which
        // initialiser looks up.
        insererChiffre();
    }

    private void initialiser() {
        inflate(getContext(), R.layout.compte_chiffre_item, this);
        // A width of 0 with weight 1 makes sibling digit views split the parent row's width
        // equally.
        setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        setGravity(Gravity.CENTER_HORIZONTAL);
        mChiffreTxv = (CheckedTextView) findViewById(R.id.c_chiffre);
        mFormesLayout = (LinearLayout) findViewById(R.id.c_formes);
        mChiffreCompteEncours = (CheckedTextView) findViewById(R.id.c_chiffre_encours);
        mChiffreTxv.setOnClickListener(this);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Hidden until the first layout pass so the digit is not shown with sizes computed
            // from zero measurements.
            setVisibility(INVISIBLE);
            mFormesLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public void onGlobalLayout() {
                            // Removed first so that the sizing runs only once, even though later
                            // layouts would fire the listener again.
                            mFormesLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            // Top padding is half the difference between the two maxima, times the
                            // box width, using integer division: with values 5 and 3 and a 40 px
                            // box, (5-3)/2*40 = 40 px; a difference of 3 gives 1 box, not 1.5.
                            setPadding(0, (mChiffre.getMaxNbrFormes() - mChiffre.getMaxChiffre()) / 2 * mFormesLayout.getChildAt(0).getMeasuredWidth(), 0, 0);
                            // The digit's text is 1.25 times the box width, with integer division:
                            // a 40 px box gives 40 + 10 = 50 px.
                            mChiffreTxv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFormesLayout.getChildAt(0).getMeasuredWidth() + mFormesLayout.getChildAt(0).getMeasuredWidth() / 4);
                            refreshMarginChiffreCompteEncours();
                            findViewById(R.id.c_etoiles).getLayoutParams().width = mFormesLayout.getChildAt(0).getMeasuredWidth();
                            findViewById(R.id.c_etoiles).getLayoutParams().height = mFormesLayout.getChildAt(0).getMeasuredWidth();
                            setVisibility(VISIBLE);
                        }
                    });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The margin is recomputed at 1, 2 and 3 seconds, so that a box measured late still gets a
        // correct margin.
        refreshMarginChiffreCompteEncours( 1000);
        refreshMarginChiffreCompteEncours(2000);
        refreshMarginChiffreCompteEncours(3000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * pour régler les dimensions prises à 0 au moment de la création
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A null tag acts as a one-shot flag; setTag("loaded") stops the sizing from being
        // reapplied on every later layout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && getTag() == null) {
            //align chiffre
            setPadding(0, (mChiffre.getMaxNbrFormes() - mChiffre.getMaxChiffre()) / 2 * mFormesLayout.getChildAt(0).getMeasuredWidth(), 0, 0);
            //set forme taille
            mChiffreTxv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFormesLayout.getChildAt(0).getMeasuredWidth() + mFormesLayout.getChildAt(0).getMeasuredWidth() / 4);
            // set marginChiffreCompteEncours
            refreshMarginChiffreCompteEncours();
            //set étoile taille
            findViewById(R.id.c_etoiles).getLayoutParams().width = mFormesLayout.getChildAt(0).getMeasuredWidth();
            findViewById(R.id.c_etoiles).getLayoutParams().height = mFormesLayout.getChildAt(0).getMeasuredWidth();
            setTag("loaded");
        }
    }

    private void refreshMarginChiffreCompteEncours(){
        // Waits for the digit label's next layout, then schedules the margin update after 10 ms
        // and toggles the view GONE then VISIBLE so that layout runs again.
        mChiffreTxv.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mChiffreTxv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        refreshMarginChiffreCompteEncours(10);
                        setVisibility(GONE);
                        setVisibility(VISIBLE);
                    }
                });
    }

    /**
     * Puts the counter one box height below the top for each box in a column: 5 boxes per column
     * of 40 px gives a 200 px top margin. Any exception, for example when no box exists yet, is
     * ignored and the margin is left as it was.
     */
    private void refreshMarginChiffreCompteEncours(int delay){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mChiffreCompteEncours.getLayoutParams();
                    int formeSize = ((CompteFormeView) ((ViewGroup) mFormesLayout.getChildAt(0))
                            .getChildAt(0)).getFormeSize();
                    lp.topMargin = mChiffre.getNbrFormesParColonne() * formeSize;
                }catch (Exception e){};
            }
        },delay);

    }

    /**
     * insérer les formes en colonnes de nbr_cases maximum
     */
    private void insererChiffre() {
        mChiffreTxv.setText(String.valueOf(mChiffre.getChiffre()));
        insererFormes(1);
    }

    /**
     * insérer des formes
     *
     * @param debut nombre deébut
     */
    private void insererFormes(int debut) {
        // Fills a column up to getNbrFormesParColonne boxes, then recurses with the next index for
        // a new column. Each call inserts its column at index 0 after the deeper call has
        // returned. For digit 7 with 5 per column, boxes 1–5 and 6–7 end up in that order from
        // left to right, so child 0 is always the first column.
        LinearLayout lay = new LinearLayout(getContext());
        lay.setOrientation(LinearLayout.VERTICAL);  //! vertical
        lay.setGravity(Gravity.CENTER_HORIZONTAL);
        // A weight sum of getMaxNbrFormes with weight 1 per box gives every box the same fraction
        // of the height, however many boxes the column holds.
        lay.setWeightSum(mChiffre.getMaxNbrFormes());
        lay.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        for (int i = debut; i <= mChiffre.getChiffre(); i++) {
            //si le pagecolonne est complet on appel le même méthode pour la colonne suivante
            if (lay.getChildCount() == mChiffre.getNbrFormesParColonne()) {
                insererFormes(i);
                break;
            } else {
                //! layoutparams mets weight
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f);
                lay.addView(new CompteFormeView(getContext(), mForme, this), lp);
            }
        }
        mFormesLayout.addView(lay, 0);
    }

    /**
     * Mettre à jour les formes
     *
     * @param forme forme
     */
    public void updateFormes(Forme forme) {
        for (int i = 0; i < mFormesLayout.getChildCount(); i++) {
            LinearLayout lay = (LinearLayout) mFormesLayout.getChildAt(i);
            for (int j = 0; j < lay.getChildCount(); j++) {
                ((CompteFormeView) lay.getChildAt(j)).updateForme(forme);
            }
        }
    }

    public void reinitialiser() {
        for (int i = 0; i < mFormesLayout.getChildCount(); i++) {
            LinearLayout lay = (LinearLayout) mFormesLayout.getChildAt(i);
            for (int j = 0; j < lay.getChildCount(); j++) {
                CompteFormeView ccv = (CompteFormeView) lay.getChildAt(j);
                // Only boxes that are checked get unchecked; each one reports through
                // onFormeChecked and lowers the counter by one, so it ends at 0.
                if (ccv.isChecked()) {
                    ccv.setChecked(false);
                    Log.e("TAG","enter");
                }
            }
        }
    }

    /**
     * indiquer si le compteChiffre est completé
     *
     * @return true si le le chiffre est compté
     */
    public boolean estComplete() {
        return estComplete;
    }

    public void setOnCompleteCompterChiffreListener(onCompleteCompterChiffreListener listener) {
        mCompleteListener = listener;
    }

    @Override
    public void onFormeChecked(boolean checked) {
        // Any setChecked call reports here, even one that does not change the box; only a real
        // change keeps the count in step with the boxes.
        nbrFormesChecked = nbrFormesChecked + (checked ? 1 : -1);
        mChiffreCompteEncours.setText(String.valueOf(nbrFormesChecked));
        // With digit 3, the third checked box brings the count to 3 and starts completion.
        if (nbrFormesChecked == mChiffre.getChiffre()) {
            mChiffreTxv.setChecked(true);
            mFormesLayout.setSelected(true);
            mChiffreCompteEncours.setVisibility(INVISIBLE);
            // The stars and the listener are delayed by half of this animation's duration.
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.scale);
            //animer le cannal
            ((FrameLayout) mChiffreTxv.getParent()).startAnimation(anim);
            // jouer l'effet sonore
            SoundPlayer.getInstance().play(getContext(), R.raw.etoiles, false);
            // et l'audio
            SoundPlayer.newInstance().play(getContext(), mChiffre.getAudioPath(false), true);
            //animer les étoile après la moitié de la durée de l'animation
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((StarsView) findViewById(R.id.c_etoiles)).startAnimation();
                    estComplete = true;
                    if (mCompleteListener != null)
                        mCompleteListener.onCompleteCompterChiffre();
                }
            }, anim.getDuration() / 2);

        } else {
            // Any uncheck cancels completion, and the stars still pending from it. The counter is
            // hidden at 0 and shown otherwise.
            mHandler.removeCallbacksAndMessages(null);
            estComplete = false;
            mChiffreTxv.setChecked(false);
            mFormesLayout.setSelected(false);
            mChiffreCompteEncours.setVisibility(nbrFormesChecked == 0 ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the digit label replays that digit's audio without repeating it.
        SoundPlayer.getInstance().play(getContext(), mChiffre.getAudioPath(false), false);
    }

    /**
     * Called through setOnCompleteCompterChiffreListener at most once per completion, and only if
     * no uncheck cancels the pending runnable first.
     */
    public interface onCompleteCompterChiffreListener {
        void onCompleteCompterChiffre();
    }
}
