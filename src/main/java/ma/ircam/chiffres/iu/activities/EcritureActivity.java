/*
 * Runs the number-tracing screen for numbers 1 to 20: a drawing view for the current number sits
 * centred in a frame, with arrows to step between numbers, a reset button, a colour palette and a
 * column of indicator circles (one per number reached). When the drawing view reports its path as
 * complete, the view pulses and its audio plays; then a screenshot clone spins and shrinks toward
 * the number indicator, and the indicator starts a repeating wobble with a sound. The flag
 * mAnimerIndicateurNombre gates that whole sequence, and any click on the indicator, an arrow or
 * reset clears it. Tapping the indicator opens a popup fragment for the number and hides the other
 * controls until fermerChiffrePopup restores them. All delayed work goes through one Handler, so
 * onPause can drop it in a single call.
 */
package ma.ircam.chiffres.iu.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoza.drawlibrary.CheminCompletionListener;
import com.selvoza.drawlibrary.ChiffresDirectionsXmlParser;
import com.selvoza.drawlibrary.Nombre;
import com.selvoza.drawlibrary.Util;

import java.util.List;

import ma.ircam.chiffres.R;
import ma.ircam.chiffres.iu.fragments.PopupChiffreFragment;
import ma.ircam.chiffres.iu.views.ecriture.NombrePaintFirstLevelView;
import ma.ircam.chiffres.utils.PreferencesManager;
import ma.ircam.chiffres.utils.SoundPlayer;

public class EcritureActivity extends FragmentActivity implements
        CheminCompletionListener, View.OnClickListener {

    /**
     * Length in ms of each part of the clone flight; a third of it (300 ms) is used for each half
     * of the pulse in animerEcritureVue.
     */
    private static final int DUREE_ANIMATION_MOUVEMENT = 900;
    /**
     * Pause in ms between the end of one indicator wobble and the next; one wobble itself lasts
     * 300 + 400 + 300 = 1000 ms.
     */
    private static final int DELAI_REPETE_ANIMATION_NOMBRE_INDICATEUR = 1500;

    /**
     * Set true only in onCheminCompleted and cleared by every click action in onClick; it is
     * checked again inside each delayed step, so clearing it stops the spin sound, the clone
     * flight and the indicator loop at their next check.
     */
    private boolean mAnimerIndicateurNombre;

    /**
     * True between onPause and onResume; while it is set, the indicator loop does not re-post
     * itself.
     */
    private boolean mPauseSonsEtAnimation;

    private static final long serialVersionUID = 1L;

    /**
     * Final scale of the clone at the end of its flight, so it arrives at one fifth of its size.
     */
    private static final float VALEUR_SCALE_NOMBRE_ANIMATION = 0.2f;

    private static final float VALEUR_ALPHA_NOMBRE_ANIMATION = 0.2f;

    /**
     * Full turns the clone makes in flight: 3 × 360 = 1080 degrees.
     */
    private static final int NOMBRE_ANIMATION_ROTATION = 3;

    /**
     * Upper bound for mNombreActuel; setEcrireNombreView reads index nombre - 1, so mListeChiffres
     * must hold at least this many entries.
     */
    private static final int MAX_NOMBRE = 20;

    private static final int MIN_NOMBRE = 1;

    private NombrePaintFirstLevelView mEcrireNombre;

    private ImageView mEcrireNombreClone;

    private TextView mIndicateurNombre;

    private ImageView mReinitialiser;

    private ImageView mFlecheGauche;

    private ImageView mFlecheDroite;

    private ImageView mAccueil;

    /**
     * Every delayed runnable in this class is posted here, which is what lets onPause cancel them
     * all with removeCallbacksAndMessages(null).
     */
    private Handler mHandler = new Handler();

    /**
     * A single shared instance, so the loop in animerIndicateur always re-posts the same runnable.
     */
    private Runnable mAnimerIndicateurNombreRunnable = new Runnable() {

        @Override
        public void run() {
            animerIndicateur();
        }
    };

    private Runnable mPlaySpinSoundRunnable = new Runnable() {

        @Override
        public void run() {
            // The flag is read when the runnable fires, 200 ms after the flight starts, so a click
            // made in that gap suppresses the sound.
            if (mAnimerIndicateurNombre) {
                SoundPlayer.getInstance().play(EcritureActivity.this,
                        R.raw.rope_spin, false);
            }
        }
    };

    /**
     * The number being traced, kept between MIN_NOMBRE and MAX_NOMBRE because the arrows are
     * hidden at each bound.
     */
    private int mNombreActuel;

    private List<Nombre> mListeChiffres;

    private FrameLayout mLayoutPrincipal;

    /**
     * Non-null only while the popup is open; onBackPressed tests it to decide between closing the
     * popup and leaving the screen.
     */
    private PopupChiffreFragment mPopupChiffre;

    private LinearLayout mIndicateurCercles1a10Layout;

    private LinearLayout mIndicateurCercles11a20Layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are initialised before getAppTheme reads them, and the theme is set before
        // super.onCreate so the views are created with it.
        PreferencesManager.initialize(this);
        setTheme(PreferencesManager.getAppTheme());
        // Makes the hardware volume keys adjust the music stream that this screen's sounds use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        super.onCreate(savedInstanceState);
        Util.setMinimumTouchPixels(this);
        setContentView(R.layout.activity_ecriture);
        initialiser();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPauseSonsEtAnimation = true;
        // Drops every pending step (spin sound, indicator repeats, delayed restarts) and stops the
        // running wobble, so nothing plays while the screen is in the background.
        mHandler.removeCallbacksAndMessages(null);
        mIndicateurNombre.clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPauseSonsEtAnimation = false;
        // If the number had been completed before the pause, the indicator is shown and its loop
        // restarts after 600 ms.
        if (mAnimerIndicateurNombre) {
            mIndicateurNombre.setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    animerIndicateur();
                }
            }, 600);
        }
    }

    /**
     * Initialise l'activity (sets de layouts, recuperation des chiffres,
     * listeners...)
     */
    private void initialiser() {
        // The number definitions are parsed once here; entry i - 1 describes number i.
        mListeChiffres = ChiffresDirectionsXmlParser.getChiffres(this)
                .getNombreItems();

        // View principale
        final LayoutInflater lInflater = getLayoutInflater();
        // The layout is inflated again into a frame kept in a field, so that the drawing view and
        // the clone can be added to it and removed from it later; setContentView then replaces the
        // view set in onCreate.
        mLayoutPrincipal = (FrameLayout) lInflater.inflate(
                R.layout.activity_ecriture, null, false);

        mIndicateurCercles1a10Layout = (LinearLayout) mLayoutPrincipal
                .findViewById(R.id.e_indicateur_cercles_1a10);
        mIndicateurCercles11a20Layout = (LinearLayout) mLayoutPrincipal
                .findViewById(R.id.e_indicateur_cercles_11a20);

        mIndicateurNombre = (TextView) mLayoutPrincipal
                .findViewById(R.id.e_indicateur_nombre);

        mFlecheGauche = (ImageView) mLayoutPrincipal
                .findViewById(R.id.e_fleche_gauche);
        mFlecheDroite = (ImageView) mLayoutPrincipal
                .findViewById(R.id.e_fleche_droite);

        mAccueil = (ImageView) mLayoutPrincipal
                .findViewById(R.id.e_ic_accueil);

        mReinitialiser = (ImageView) mLayoutPrincipal
                .findViewById(R.id.e_ic_reinitialiser);

        // The clone is added last with no explicit layout parameters and stays empty until a
        // flight starts.
        mEcrireNombreClone = new ImageView(this);
        mLayoutPrincipal.addView(mEcrireNombreClone);

        setContentView(mLayoutPrincipal);

        mIndicateurNombre.setOnClickListener(this);
        mFlecheGauche.setOnClickListener(this);
        mFlecheDroite.setOnClickListener(this);
        mReinitialiser.setOnClickListener(this);

        initialiserPaletteCouleur();
        // Circles and views are built once, for MIN_NOMBRE; the arrows then add or remove one
        // circle at a time.
        initialiserNombre(MIN_NOMBRE);
    }

    /**
     * Initialise les IDs des ImageViews qui agissent comme palette de
     * couleurs. Tout click sur ces couleurs change la couleur du nombre.
     */
    private void initialiserPaletteCouleur() {
        setPeinture(R.id.e_peinture_bleu);
        setPeinture(R.id.e_peinture_violet);
        setPeinture(R.id.e_peinture_rouge);
        setPeinture(R.id.e_peinture_vert);
        setPeinture(R.id.e_peinture_jaune);
    }

    /**
     * Reinitialise le chiffre actuel. (utilisation le nombre contenu dans
     * mNombreActuel pour le recreer)
     */
    private void reinitialiserNombre() {
        // The old view is removed and recycled before a new one for the same number replaces it,
        // so tracing starts over from the beginning.
        mLayoutPrincipal.removeView(mEcrireNombre);
        mEcrireNombre.recycle();
        setEcrireNombreView(mNombreActuel);
    }

    private void ouvrirChiffrePopup() {
        // The number's audio plays as the popup opens; the number is passed to the fragment under
        // the key "chiffre".
        lireAudio();
        mPopupChiffre = new PopupChiffreFragment();

        // On envoie le numero du chiffre :
        Bundle params = new Bundle();
        params.putInt("chiffre", mNombreActuel);
        mPopupChiffre.setArguments(params);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.e_frame_popup_chiffre_fragment, mPopupChiffre)
                .commit();

        // The 11–20 column is hidden only above 10, because at 10 or below it is already GONE from
        // initialiserNombre or decrementerNombre.
        mIndicateurCercles1a10Layout.setVisibility(View.INVISIBLE);
        if (mNombreActuel > 10) {
            mIndicateurCercles11a20Layout.setVisibility(View.INVISIBLE);
        }
        mAccueil.setVisibility(View.GONE);
        mReinitialiser.setVisibility(View.GONE);
        mEcrireNombre.setVisibility(View.GONE);
        mFlecheDroite.setVisibility(View.GONE);
        mFlecheGauche.setVisibility(View.GONE);
    }

    public void fermerChiffrePopup() {
        mPopupChiffre.hide();
        mPopupChiffre = null;
        // Re-enables the indicator click that onClick removed when it opened the popup.
        mIndicateurNombre.setOnClickListener(this);
        mAccueil.setVisibility(View.VISIBLE);
        mReinitialiser.setVisibility(View.VISIBLE);
        mEcrireNombre.setVisibility(View.VISIBLE);
        // The arrows are shown again only where a step is possible, as setFleches does, so at 1
        // the left arrow stays hidden.
        if (mNombreActuel != MIN_NOMBRE) {
            mFlecheGauche.setVisibility(View.VISIBLE);
        }
        if (mNombreActuel != MAX_NOMBRE) {
            mFlecheDroite.setVisibility(View.VISIBLE);
        }
        mIndicateurCercles1a10Layout.setVisibility(View.VISIBLE);
        if (mNombreActuel > 10) {
            mIndicateurCercles11a20Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set le nombre ecrit en fonction de l'indicateur actuel. Cette methode
     * sert comme methode generique a definir toutes les vues liees au nombre
     * actuel, incluant le chiffre en entourage, l'indicateur et les fleches de
     * navigation.
     */
    private void setNombreEntourage() {
        // Builds a new drawing view; callers must first remove and recycle the previous one,
        // because the field is overwritten here.
        setEcrireNombreView(mNombreActuel);
        mIndicateurNombre.setText(String.valueOf(mNombreActuel));
        setFleches();
    }

    /**
     * Initialise le nombre actuel et ses cercles indicateurs.
     *
     * @param num le numero de nombre
     */
    private void initialiserNombre(int num) {
        mNombreActuel = num;
        setNombreEntourage();

        // Adds one circle per number up to the current one and splits them at 10; for num 13 that
        // puts 10 circles in the first column and 3 in the second, and for num 1 it puts one
        // circle in the first and hides the second.
        for (int i = 1; i <= 10 && i <= mNombreActuel; ++i) {
            mIndicateurCercles1a10Layout.addView(createIndicateurCercle());
        }

        if (mNombreActuel <= 10) {
            mIndicateurCercles11a20Layout.setVisibility(View.GONE);
        }

        for (int i = 11; i <= MAX_NOMBRE && i <= mNombreActuel; ++i) {
            mIndicateurCercles11a20Layout.addView(createIndicateurCercle());
        }
    }

    private void resetTextSize() {
        // A zero-duration identity scale replaces whatever animation the indicator is running, so
        // it snaps back to normal size and angle.
        ScaleAnimation anim = new ScaleAnimation(1, 1,
                1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(0);
        mIndicateurNombre.startAnimation(anim);
    }

    /**
     * Set les fleches de navigation en fonction de la position dans la liste
     * des chiffres.
     */
    private void setFleches() {
        if (mNombreActuel == MIN_NOMBRE) {
            mFlecheGauche.setVisibility(View.GONE);
        } else {
            mFlecheGauche.setVisibility(View.VISIBLE);
        }
        if (mNombreActuel == MAX_NOMBRE) {
            mFlecheDroite.setVisibility(View.GONE);
        } else {
            mFlecheDroite.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Modifier le chiffre a ecrire.
     *
     * @param nombre le numero de nombre a ecrire
     */
    private void setEcrireNombreView(int nombre) {
        // The list is zero-based, so number 1 reads entry 0 and number 20 reads entry 19; this
        // activity is passed as the completion listener, which is how onCheminCompleted gets
        // called.
        mEcrireNombre = new NombrePaintFirstLevelView(this,
                mListeChiffres.get(nombre - 1), this, false);
        // Wrap width and full height, with centre gravity, put the number in the middle of the
        // frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER;
        mEcrireNombre.setLayoutParams(params);
        mLayoutPrincipal.addView(mEcrireNombre);
    }

    private void incrementerNombre() {
        // The order matters: the counter moves first, then the old view is removed and recycled,
        // and setNombreEntourage builds the view for the new value.
        mNombreActuel++;
        mLayoutPrincipal.removeView(mEcrireNombre);
        mEcrireNombre.recycle();
        setNombreEntourage();
        // One circle is added to the column that matches the new number; going from 10 to 11 also
        // reveals the 11–20 column.
        if (mNombreActuel <= 10) {
            mIndicateurCercles1a10Layout.addView(createIndicateurCercle());
        } else {
            mIndicateurCercles11a20Layout.setVisibility(View.VISIBLE);
            mIndicateurCercles11a20Layout.addView(createIndicateurCercle());
        }
    }

    private void decrementerNombre() {
        mNombreActuel--;
        mLayoutPrincipal.removeView(mEcrireNombre);
        mEcrireNombre.recycle();
        setNombreEntourage();
        // The circle index to remove is worked out after decrementing: from 5 to 4,
        // removeViewAt(4) drops the fifth circle in the first column; from 11 to 10, the only
        // circle in the second column (index 0) goes and the column is hidden; from 15 to 14,
        // removeViewAt(4) drops the fifth of the circles for 11 to 15.
        if (mNombreActuel <= 10) {
            if (mNombreActuel == 10) {
                mIndicateurCercles11a20Layout.removeViewAt(0);
                mIndicateurCercles11a20Layout.setVisibility(View.GONE);
            } else {
                mIndicateurCercles1a10Layout.removeViewAt(mNombreActuel);
            }
        } else {
            mIndicateurCercles11a20Layout.removeViewAt(mNombreActuel - 10);
        }
    }

    private ImageView createIndicateurCercle() {
        ImageView indicateurCercleImageView = new ImageView(this);
        // The circle drawable is read through a theme attribute, so its look follows the theme
        // chosen in onCreate.
        Drawable drawable = getResources().getDrawable(
                ma.ircam.chiffres.utils.Util.getResIdByAttribute(this,
                        R.attr.iconeCercleIndicateur));
        indicateurCercleImageView.setImageDrawable(drawable);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 3 dp bottom margin spaces the stacked circles in their column.
        params.setMargins(0, 0, 0, ma.ircam.chiffres.utils.Util.dpToPx(this, 3));
        indicateurCercleImageView.setLayoutParams(params);

        return indicateurCercleImageView;
    }

    /**
     * Lis l'audio correspondant au chiffre actuel.
     */
    private void lireAudio() {
        // Single digits get a leading zero: 7 gives "sons/chiffres/07.mp3" and 12 gives
        // "sons/chiffres/12.mp3".
        String audioPath = "sons/chiffres/"
                + ((mNombreActuel < 10 ? ("0" + mNombreActuel)
                : mNombreActuel) + ".mp3");
        SoundPlayer.newInstance().play(this, audioPath, true);
    }

    /**
     * Set l'ID ImageView donnee pour fonctionner en tant que couleur
     * cliquable sur l'ecran de peinture.
     *
     * @param idimg ID de l'ImageView
     */
    private void setPeinture(int idimg) {
        final ImageView img = (ImageView) mLayoutPrincipal.findViewById(idimg);

        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each palette image's tag holds the colour string for Color.parseColor; the
                // colour name is then looked up from the colour actually applied to the view and
                // used to build the sound path "sons/couleurs/<name>.mp3".
                mEcrireNombre.setActualColor(Color.parseColor(img.getTag()
                        .toString()));
                String nomCouleur = ma.ircam.chiffres.utils.Util
                        .getNomCouleur(EcritureActivity.this, mEcrireNombre
                                .getActualColor());
                SoundPlayer.getInstance().play(EcritureActivity.this,
                        "sons/couleurs/" + nomCouleur + ".mp3", false);
            }
        });
    }

    /**
     * Anime un clone du nombre ecrit vers l'indicateur (rotation, reduction,
     * deplacement et transparence), puis relance l'animation de l'indicateur.
     */
    private void animerEcritureVueClone() {
        if (mAnimerIndicateurNombre) {
            // A bitmap of the drawn number is what flies, so the real drawing view stays in place
            // and is not transformed.
            mEcrireNombreClone.setImageBitmap(mEcrireNombre.getScreenShot());
            mEcrireNombreClone.setVisibility(View.VISIBLE);
            ScaleAnimation anim1 = new ScaleAnimation(1,
                    VALEUR_SCALE_NOMBRE_ANIMATION, 1,
                    VALEUR_SCALE_NOMBRE_ANIMATION,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            anim1.setDuration(DUREE_ANIMATION_MOUVEMENT);
            anim1.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The spin sound is posted on the handler rather than played directly, so
                    // onPause can cancel it.
                    mHandler.postDelayed(mPlaySpinSoundRunnable, 200);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // At landing the indicator, which was hidden during the flight, reappears and
                    // its wobble loop starts 600 ms later; the clone is then hidden and reset.
                    mIndicateurNombre.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            animerIndicateur();
                        }
                    }, 600);
                    initialiserEcrireNombreClone();
                }
            });

            // The deltas are absolute pixels that move the clone's centre onto the indicator's
            // centre when the clone starts at the frame's top-left corner; for example, an
            // indicator with left 600 and width 80, with a clone 400 wide, gives an X delta of 600
            // + 40 - 200 = 440.
            TranslateAnimation anim2 = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.ABSOLUTE,
                    (mIndicateurNombre.getLeft()
                            + (mIndicateurNombre.getWidth() / 2) - (mEcrireNombreClone
                            .getWidth() / 2)),
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.ABSOLUTE,
                    (mIndicateurNombre.getTop()
                            + (mIndicateurNombre.getHeight() / 2) - (mEcrireNombreClone
                            .getHeight() / 2)));
            anim2.setDuration(DUREE_ANIMATION_MOUVEMENT);

            AlphaAnimation anim3 = new AlphaAnimation(1f,
                    VALEUR_ALPHA_NOMBRE_ANIMATION);
            anim3.setDuration(DUREE_ANIMATION_MOUVEMENT);

            RotateAnimation anim4 = new RotateAnimation(0, 360
                    * NOMBRE_ANIMATION_ROTATION,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            anim4.setDuration(DUREE_ANIMATION_MOUVEMENT);

            // Sharing the interpolator makes the rotation, scale, move and fade all run linearly
            // together over the same 900 ms.
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(anim4);
            set.addAnimation(anim1);
            set.addAnimation(anim2);
            set.addAnimation(anim3);
            set.setInterpolator(new LinearInterpolator());

            mIndicateurNombre.setVisibility(View.INVISIBLE);
            mEcrireNombreClone.startAnimation(set);
        }
    }

    /**
     * Three chained phases make one wobble: 300 ms growing to 1.3 while turning to 30 degrees,
     * then 400 ms to 1.2 while swinging to -30 degrees, then 300 ms back to 1.0 and 0 degrees;
     * each phase starts from the end listener of the one before it.
     */
    private void animerIndicateur() {
        if (mAnimerIndicateurNombre) {
            // The alert sound plays once at the start of each wobble, so it repeats with the loop.
            SoundPlayer.getInstance().play(this, R.raw.alerte, false);
            ScaleAnimation anim1 = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            anim1.setDuration(300);
            RotateAnimation anim2 = new RotateAnimation(0, 30,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            anim2.setDuration(300);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(anim2);
            set.addAnimation(anim1);
            anim1.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ScaleAnimation anim3 = new ScaleAnimation(1.3f, 1.2f,
                            1.3f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    anim3.setDuration(400);
                    RotateAnimation anim4 = new RotateAnimation(30, -30,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    anim4.setDuration(400);
                    AnimationSet set = new AnimationSet(true);
                    set.addAnimation(anim4);
                    set.addAnimation(anim3);
                    anim4.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ScaleAnimation anim5 = new ScaleAnimation(1.2f,
                                    1.0f, 1.2f, 1.0f,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                            anim5.setDuration(300);
                            RotateAnimation anim6 = new RotateAnimation(-30, 0,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            anim6.setDuration(300);
                            AnimationSet set = new AnimationSet(true);
                            set.addAnimation(anim6);
                            set.addAnimation(anim5);
                            mIndicateurNombre.startAnimation(set);
                            // The next wobble is queued only while the activity is neither
                            // finishing nor paused; the flag check at the top of the method then
                            // ends the loop once a click has cleared it.
                            if (!isFinishing() && !mPauseSonsEtAnimation) {
                                mHandler.postDelayed(
                                        mAnimerIndicateurNombreRunnable,
                                        DELAI_REPETE_ANIMATION_NOMBRE_INDICATEUR);
                            }
                        }
                    });
                    mIndicateurNombre.startAnimation(set);
                }
            });
            mIndicateurNombre.startAnimation(set);
        }
    }

    /**
     * Called when the path is completed.
     */
    @Override
    public void onCheminCompleted() {
        // The flag must be set before the animation starts, because animerEcritureVueClone and
        // animerIndicateur both return early without it.
        mAnimerIndicateurNombre = true;
        animerEcritureVue();
    }

    private void animerEcritureVue() {
        // A 300 ms scale to 1.2 repeated once in reverse gives a 600 ms pulse; the number's audio
        // starts with it and the clone flight begins when it ends.
        ScaleAnimation anim1 = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        anim1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                lireAudio();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animerEcritureVueClone();
            }
        });
        anim1.setDuration(DUREE_ANIMATION_MOUVEMENT / 3);
        anim1.setRepeatCount(1);
        anim1.setRepeatMode(ScaleAnimation.REVERSE);
        mEcrireNombre.startAnimation(anim1);
    }

    /*
     * ANALYSE :
     *
     * A chaque fois la vue mEcrireNombreClone est animee : on revient a 0
     */
    private void initialiserEcrireNombreClone() {
        // The clone is hidden and given zero-duration identity animations, replacing the transform
        // left by the flight, so the next flight starts from scale 1, no offset and full opacity.
        mEcrireNombreClone.setVisibility(View.GONE);

        ScaleAnimation anim1 = new ScaleAnimation(1f, 1f, 1f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        anim1.setDuration(0);

        TranslateAnimation anim2 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        anim2.setDuration(0);

        AlphaAnimation anim3 = new AlphaAnimation(1f, 1f);
        anim3.setDuration(0);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(anim1);
        set.addAnimation(anim2);
        set.addAnimation(anim3);

        mEcrireNombreClone.startAnimation(set);
    }

    @Override
    public void onCurtainClosed() {
        // Do nothing
    }

    @Override
    public void onHelpSeeked(boolean firstLevel) {
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup; only with no popup showing does it play the return
        // sound, open the home activity with a left-to-right transition and finish this one.
        if (mPopupChiffre != null && mPopupChiffre.isVisible()) {
            fermerChiffrePopup();
        } else {
            super.onBackPressed();
            SoundPlayer.getInstance().play(this, R.raw.retour, false);
            startActivity(new Intent(this, AccueilActivity.class));
            overridePendingTransition(R.anim.fermer_gauche_droite,
                    R.anim.ouvrir_gauche_droite);
            finish();
        }
    }

    /**
     * Sends a home click down the same path as the back key, so an open popup is closed before the
     * screen is left.
     */
    public void onClickAccueil(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == mIndicateurNombre) {
            // Every branch clears the flag and resets the indicator's size before acting, so
            // leaving a completed number stops its celebration loop; the indicator branch also
            // removes its own listener so the popup cannot be opened twice.
            mAnimerIndicateurNombre = false;
            mIndicateurNombre.setOnClickListener(null);
            resetTextSize();
            ouvrirChiffrePopup();
        } else if (v == mFlecheGauche) {
            mAnimerIndicateurNombre = false;
            resetTextSize();
            decrementerNombre();
        } else if (v == mFlecheDroite) {
            mAnimerIndicateurNombre = false;
            resetTextSize();
            incrementerNombre();
        } else if (v == mReinitialiser) {
            SoundPlayer.getInstance().play(this, R.raw.click_2, false);
            mAnimerIndicateurNombre = false;
            resetTextSize();
            reinitialiserNombre();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The system stream is muted while a key is held and unmuted on release, so key presses
        // make no system sound here. Only the first key-down mutes, so one release balances it.
        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (event.getRepeatCount() == 0) {
            mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        final AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Unmutes on every key release, which balances the single mute made on the first key-down.
        mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        return super.onKeyUp(keyCode, event);
    }
}
