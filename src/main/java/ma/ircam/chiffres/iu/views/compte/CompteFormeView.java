package ma.ircam.chiffres.iu.views.compte;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ma.ircam.chiffres.R;
import ma.ircam.chiffres.iu.activities.CompteActivity.Forme;
import ma.ircam.chiffres.utils.SoundPlayer;
import ma.ircam.chiffres.utils.Util;

/**
 * represente une case qui peut etre checké
 */
public class CompteFormeView extends FrameLayout implements
        View.OnClickListener {
    private CheckBox mFormeCB;
    private OnFormeChangeListener mlistener;

    public CompteFormeView(Context context) {
        super(context);
        initialiser();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
    }

    public CompteFormeView(Context context, Forme forme, OnFormeChangeListener listener) {
        // Cells built without a listener change state without reporting it.
        this(context);
        mlistener = listener;
        updateForme(forme);
    }

    /**
     * Passing the height spec as the width makes each cell square and sized by its height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // pour se regler suivant la hauteur.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }

    /**
     * initialiser
     */
    private void initialiser() {
        inflate(getContext(), R.layout.compte_forme_item, this);
        mFormeCB = (CheckBox) findViewById(R.id.c_forme);
        setOnClickListener(this);
        // The platform click sound is off because onClick plays its own sound.
        setSoundEffectsEnabled(false);
    }

    /**
     * retourner la taille de la forme
     *
     * @return la largeur ou la hauteur de la forme
     */
    public int getFormeSize() {
        // The cell is square, so its height equals its width.
        return getMeasuredHeight();
    }

    /**
     * Mettre à jour la forme de la case
     *
     * @param forme la forme
     */
    public void updateForme(Forme forme) {
        // Any other value leaves the current background unchanged.
        switch (forme) {
            case CERCLE:
                mFormeCB.setBackgroundResource(Util.getResIdByAttribute(getContext(), R.attr.formeCercle));
                break;
            case TRIANGLE:
                mFormeCB.setBackgroundResource(Util.getResIdByAttribute(getContext(), R.attr.formeTriangle));
                break;
            case CARRE:
                mFormeCB.setBackgroundResource(Util.getResIdByAttribute(getContext(), R.attr.formeCarre));
                break;
        }
    }

    /**
     * checked la case
     *
     * @param checked état à prendre
     */
    public void setChecked(boolean checked) {
        // The listener is notified even when the state does not change. The parent's counter stays
        // correct only if callers pass the opposite of the current state.
        mFormeCB.setChecked(checked);
        if (mlistener != null)
            mlistener.onFormeChecked(checked);
    }

    /**
     * indiquer si la case est checkée
     *
     * @return true si checkée sinon false
     */
    public boolean isChecked() {
        return mFormeCB.isChecked();
    }


    @Override
    public void onClick(View view) {
        SoundPlayer.getInstance().play(getContext(), R.raw.click_1, false);
        setChecked(!mFormeCB.isChecked());
    }

    /**
     * le callback qui va v'informer quand la checkableView va etre changé
     */
    public interface OnFormeChangeListener {
        void onFormeChecked(boolean checked);
    }
}
