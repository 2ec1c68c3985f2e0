/*
 * Runs one counting round at a time: a number and an object are drawn, that many object views are
 * laid out in columns, and three number choices scale in one after another, then shake until one
 * is tapped. A correct tap plays stars and audio, then enables the objects to be counted; once
 * every object is counted, the restart icon shakes. Every delayed step goes through mHandler, and
 * many steps first clear all of its pending callbacks, so only one prompt loop is pending at a
 * time. The choice animations report back through the AnimationListener callbacks, and the object
 * views report clicks and animations through JeuObjetView.OnClickObjetListener.
 */
package ma.ircam.chiffres.iu.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import ma.ircam.chiffres.R;
import ma.ircam.chiffres.iu.views.custom.StarsView;
import ma.ircam.chiffres.iu.views.jeu.InteractionObjetView;
import ma.ircam.chiffres.iu.views.jeu.JeuObjetView;
import ma.ircam.chiffres.models.Chiffre;
import ma.ircam.chiffres.models.Objet;
import ma.ircam.chiffres.utils.PreferencesManager;
import ma.ircam.chiffres.utils.SoundPlayer;
import ma.ircam.chiffres.utils.Util;

public class JeuActivity extends FragmentActivity implements JeuObjetView.OnClickObjetListener,
		Animation.AnimationListener {

	/**
	 * Delays are in milliseconds for Handler.postDelayed; this one is the wait before the first
	 * choice starts scaling in.
	 */
	private static final int DELAI_DEMARRER_ANIMATION_CHOIX_SCALE = 800;
	/**
	 * Wait before each shake of the repeating choice prompt; a one-off shake has no delay.
	 */
	private static final int DELAI_REPETE_ANIMATION_CHOIX_SHAKE = 3000;
	private static final int DELAI_REPETE_ANIMATION_ICONE_SUIVANT_SHAKE = 4500;
	/**
	 * Wait between first-object hints after the first hint, which waits 2000 ms instead.
	 */
	private static final int DELAI_REPETE_ANIMATION_PREMIER_OBJET = 5000;
	/**
	 * Bounds every prompt loop: the choice shake loop runs for counts 0 through 6, so seven
	 * shakes, while the restart icon and first-object loops stop at a count of 6, so six shakes
	 * each.
	 */
	private static final int MAX_REPETE_ALERTE_ANIMATIONS = 6;

	private List<Chiffre> mListeChiffres;
	/**
	 * Positions in mListeChiffres that round numbers use, in order, while random mode is off.
	 */
	private int[] mChiffresPremierJeuIndex;
	/**
	 * Next position in mChiffresPremierJeuIndex; only drawing a round's number advances it, never
	 * drawing a choice.
	 */
	private int mChiffreIndex;
	/**
	 * True from onPause until onResume; the repeating prompts check it before posting again.
	 */
	private boolean mPauseSonsEtAnimation;

	private List<Objet> mListeObjets;

	private TextView mChoix1Txv;
	private TextView mChoix2Txv;
	private TextView mChoix3Txv;

	private LinearLayout mObjetsLayout;
	private LinearLayout mInteractionLayout;

	/**
	 * Objects counted this round; a solved round is finished when this equals the current number.
	 */
	private int mNbrObjectClick;
	/**
	 * Object animations in progress, kept by onStartAnimationObjet and onStopAnimationObjet; the
	 * restart icon waits while it is above zero.
	 */
	private int mNbrAnimationsObjetsEncours;
	private Chiffre mChiffreCourant;
	private Objet mObjetCourant;
	/**
	 * Fresh instances are loaded on each scale or shake, and the listener callbacks compare
	 * against these fields by identity to tell which choice animation fired.
	 */
	private Animation mChoix1ScaleAnim;
	private Animation mChoix1ShakeAnim;
	private Animation mChoix2ScaleAnim;
	private Animation mChoix2ShakeAnim;
	private Animation mChoix3ScaleAnim;
	private Animation mChoix3ShakeAnim;
	
	/**
	 * Set once the correct choice is tapped; demarrer clears it.
	 */
	private boolean mEstResolu;

	/**
	 * Runs every delayed game step; removeCallbacksAndMessages(null) drops all of them at once,
	 * which is how a new loop replaces an old one.
	 */
	private Handler mHandler;
	private Random mRandomGenerator;

	public JeuActivity() {
		mListeChiffres = new LinkedList<Chiffre>();
		mListeObjets = new LinkedList<Objet>();
		mRandomGenerator = new Random();
		mHandler = new Handler();

		// Positions 0 to 9 map to list indexes 3, 2, 0, 4, 1, 7, 5, 9, 8, 6, the third one staying
		// at the array's default 0.
		mChiffresPremierJeuIndex = new int[10];
		mChiffresPremierJeuIndex[0] = 3;
		mChiffresPremierJeuIndex[1] = 2;
		mChiffresPremierJeuIndex[3] = 4;
		mChiffresPremierJeuIndex[4] = 1;
		mChiffresPremierJeuIndex[5] = 7;
		mChiffresPremierJeuIndex[6] = 5;
		mChiffresPremierJeuIndex[7] = 9;
		mChiffresPremierJeuIndex[8] = 8;
		mChiffresPremierJeuIndex[9] = 6;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences are loaded before setTheme because the theme comes from them, and the theme
		// is set before super.onCreate and setContentView so the layout inflates with it.
		PreferencesManager.initialize(this);
		setTheme(PreferencesManager.getAppTheme());
		// Volume keys then adjust STREAM_MUSIC while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jeu);

		// Views and both lists are ready here, so onResume, which runs next, can start the first
		// round with demarrer.
		initialiser();
		remplirListeChiffres();
		remplirListeObjets();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPauseSonsEtAnimation = true;
		// Cancels every pending step, prompt loops included; onResume restarts the matching one.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPauseSonsEtAnimation = false;

		// onPause cancels every posted callback, so this restarts the loop matching the round's
		// stage. An unsolved round whose choices' intro was cut before the third scale began
		// runs the intro again; any other unsolved round shakes the choices. A solved round with
		// every object counted shakes the restart icon. Any other solved round gets the
		// first-object hint. With no round yet, a new round starts.
		boolean etapePlacementChoix = !mEstResolu && mObjetCourant != null;
		boolean etapeSuivantRedemarrer = mChiffreCourant != null
				&& mNbrObjectClick == mChiffreCourant.getChiffre();

		// mChoix3ScaleAnim is set here, since only demarrer sets an object and its insererChoix
		// runs scaleChoix; scaleChoix is called directly because the cut intro left the choices
		// disabled, which would make animerChoix return early.
		if (etapePlacementChoix && !mChoix3ScaleAnim.hasStarted()) {
			scaleChoix();
		} else if (etapePlacementChoix) {
			animerChoix("shake", true, 0);
		} else if (etapeSuivantRedemarrer) {
			animerIconeRedemarrer(0);
		} else if (mEstResolu) {
			animerPremierObjet(0);
		} else {
			demarrer();
		}
	}

	private void initialiser() {
		mObjetsLayout = (LinearLayout) findViewById(R.id.j_objects);
		mInteractionLayout = (LinearLayout) findViewById(R.id.j_interactions);
		mChoix1Txv = (TextView) findViewById(R.id.j_choix_1);
		mChoix2Txv = (TextView) findViewById(R.id.j_choix_2);
		mChoix3Txv = (TextView) findViewById(R.id.j_choix_3);
	}

	private void remplirListeChiffres() {
		// Each entry of R.array.j_chiffres names a string array read as number, shapes per column
		// and audio path; parseInt throws NumberFormatException if either of the first two is not
		// an integer.
		TypedArray chiffres = getResources().obtainTypedArray(R.array.j_chiffres);

		int chiffre;
		int nbrFormesParCol;
		String audio;
		String[] ch;
		String modeAffichage = "groupe";
		for (int i = 0; i < chiffres.length(); i++) {
			ch = getResources().getStringArray(chiffres.getResourceId(i, 0));
			chiffre = Integer.parseInt(ch[0]);
			nbrFormesParCol = Integer.parseInt(ch[1]);
			audio = ch[2];

			mListeChiffres.add(new Chiffre(chiffre, nbrFormesParCol, audio,
					nbrFormesParCol, nbrFormesParCol, modeAffichage));
		}
		// recycle hands the TypedArray back for reuse, so it must not be read afterwards.
		chiffres.recycle();
	}

	private void remplirListeObjets() {
		// Each entry of R.array.j_objets is itself a typed array: slot 2 references a drawable
		// array, loaded eagerly here, and slots 0, 1, 3, 4 and 5 are strings passed to Objet in
		// that order.
		TypedArray objets = getResources().obtainTypedArray(R.array.j_objets);

		TypedArray objet;
		TypedArray drawables;
		List<Drawable> listeDrawables;
		for (int i = 0; i < objets.length(); i++) {
			objet = getResources().obtainTypedArray(objets.getResourceId(i, 0));
			drawables = getResources().obtainTypedArray(objet.getResourceId(2, 0));
			listeDrawables = new LinkedList<Drawable>();
			for (int j = 0; j < drawables.length(); j++) {
				listeDrawables.add(drawables.getDrawable(j));
			}
			mListeObjets.add(new Objet(objet.getString(0), objet.getString(1), listeDrawables,
					objet.getString(3), objet.getString(4), objet.getString(5)));
			// The inner arrays are recycled on each pass, the outer one after the loop.
			drawables.recycle();
			objet.recycle();
		}
		objets.recycle();
	}

	private void demarrer() {
		// Cancels any prompt loop left from the previous round before resetting its state.
		mHandler.removeCallbacksAndMessages(null);

		mNbrAnimationsObjetsEncours = 0;

		mEstResolu = false;

		mNbrObjectClick = 0;

		// Choices are cleared, enabled and hidden, so the guard in animerChoix passes and
		// scaleChoix can reveal them one at a time.
		mChoix1Txv.clearAnimation();
		mChoix2Txv.clearAnimation();
		mChoix3Txv.clearAnimation();
		mChoix1Txv.setEnabled(true);
		mChoix2Txv.setEnabled(true);
		mChoix3Txv.setEnabled(true);
		mChoix1Txv.setVisibility(View.INVISIBLE);
		mChoix2Txv.setVisibility(View.INVISIBLE);
		mChoix3Txv.setVisibility(View.INVISIBLE);

		// The new number and object are drawn while mChiffreCourant and mObjetCourant still hold
		// the previous round's values, so each differs from the last round's.
		mChiffreCourant = getRandomChiffre(null);
		mObjetCourant = getRandomObjet();
		// Interactions go in before objects, because insererObjets pairs each object view with an
		// interaction view already in mInteractionLayout.
		insererInteractions(1, mObjetCourant, mChiffreCourant);
		insererObjets(1, mObjetCourant, mChiffreCourant);

		// getRandomChoix runs after mChiffreCourant is set, since it both excludes and then
		// inserts that number.
		insererChoix(getRandomChoix());
	}

	/**
	 * Draws a number that differs from mChiffreCourant and is not in chiffresAExclure, retrying by
	 * recursion. A null list means the round's own number: with random mode off, it takes the next
	 * sequence entry and advances mChiffreIndex. A non-null list, even an empty one, means a
	 * choice: in sequence mode it takes a random position of the sequence without advancing the
	 * index, and in random mode it draws from the whole list.
	 */
	private Chiffre getRandomChiffre(List<Chiffre> chiffresAExclure) {

		Chiffre ch;
		if (!PreferencesManager.isJeuxAleatoire()) {
			int index = mChiffreIndex;
			if (chiffresAExclure != null) {
				index = mRandomGenerator.nextInt(mChiffresPremierJeuIndex.length);
			}
			ch = mListeChiffres.get(mChiffresPremierJeuIndex[index]);
			if ((chiffresAExclure != null && chiffresAExclure.contains(ch))
					|| ch.equals(mChiffreCourant)) {
				ch = getRandomChiffre(chiffresAExclure);
			} else {
				if (chiffresAExclure == null) {
					mChiffreIndex++;
					// After the tenth sequence entry mChiffreIndex is 10, so random mode is turned
					// on before the index could run past the array.
					if (mChiffreIndex > 9) {
						PreferencesManager.setJeuxAleatoire(true);
					}
				}
			}

		} else {
			int index = mRandomGenerator.nextInt(mListeChiffres.size());
			ch = mListeChiffres.get(index);
			
			if ((chiffresAExclure != null && chiffresAExclure.contains(ch))
					|| ch.equals(mChiffreCourant)) {
				ch = getRandomChiffre(chiffresAExclure);
			}
		}

		return ch;
	}

	/**
	 * Redraws until the object differs from the previous round's.
	 */
	private Objet getRandomObjet() {
		int index = mRandomGenerator.nextInt(mListeObjets.size());
		Objet obj = mListeObjets.get(index);
		if (obj.equals(mObjetCourant)) {
			obj = getRandomObjet();
		}
		return obj;
	}

	/**
	 * Draws three distinct numbers, each unlike the current one, then overwrites one random slot
	 * with the current number, so the answer appears exactly once. Example: draws 4, 7, 2 and slot
	 * 1 give {4, current, 2}.
	 */
	private int[] getRandomChoix() {
		// An empty list rather than null, so the draw takes the choice path and leaves
		// mChiffreIndex alone.
		Chiffre choix1 = getRandomChiffre(new ArrayList<Chiffre>());
		Chiffre choix2 = getRandomChiffre(Arrays.asList(new Chiffre[] { choix1 }));
		Chiffre choix3 = getRandomChiffre(Arrays
				.asList(new Chiffre[] { choix1, choix2 }));

		int[] choix = new int[] { choix1.getChiffre(), choix2.getChiffre(), choix3.getChiffre() };
		int randomIndex = mRandomGenerator.nextInt(3);
		choix[randomIndex] = mChiffreCourant.getChiffre();

		return choix;
	}

	/**
	 * Builds one column per call, holding up to getNbrFormesParColonne views for indexes
	 * debutIndex to the number, and recurses for the rest when the column fills. Every
	 * removeAllViews runs before any column is added, and each call inserts its column at position
	 * 0 after its deeper calls return, so the columns end up in order. Example: 7 with 3 per
	 * column gives calls from 1, 4 and 7, with columns of 3, 3 and 1 views at positions 0, 1 and
	 * 2.
	 */
	private void insererInteractions(int debutIndex, Objet objet, Chiffre chiffre) {
		mInteractionLayout.removeAllViews();

		LinearLayout lay = new LinearLayout(this);
		lay.setClipChildren(false);
		lay.setClipToPadding(false);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setGravity(Gravity.CENTER);
		lay.setWeightSum(chiffre.getMaxNbrFormes());
		lay.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		for (int i = debutIndex; i <= chiffre.getChiffre(); i++) {
			if (lay.getChildCount() == chiffre.getNbrFormesParColonne()) {
				insererInteractions(i, objet, chiffre);
				break;
			} else {
				InteractionObjetView iov = new InteractionObjetView(this, objet);
				lay.addView(iov);
			}
		}
		mInteractionLayout.addView(lay, 0);
	}

	/**
	 * Builds object columns the same way as insererInteractions, so they match
	 * mInteractionLayout's columns in count and size, and gives each object view the interaction
	 * view at the same column and row.
	 */
	private void insererObjets(int debutIndex, Objet objet, Chiffre chiffre) {
		mObjetsLayout.removeAllViews();

		LinearLayout lay = new LinearLayout(this);
		lay.setClipChildren(false);
		lay.setClipToPadding(false);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setGravity(Gravity.CENTER);
		lay.setWeightSum(chiffre.getMaxNbrFormes());
		lay.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		for (int i = debutIndex; i <= chiffre.getChiffre(); i++) {
			if (lay.getChildCount() == chiffre.getNbrFormesParColonne()) {
				insererObjets(i, objet, chiffre);
				break;
			} else {
				// check bounds for index
				int index = debutIndex / chiffre.getNbrFormesParColonne();
				if (index >= mInteractionLayout.getChildCount()) {
					index = mInteractionLayout.getChildCount() - 1;
				}

				LinearLayout layInteraction = (LinearLayout) mInteractionLayout.getChildAt(index);
				// The row is the number of objects already in this column.
				InteractionObjetView iov = (InteractionObjetView) layInteraction.getChildAt(lay
						.getChildCount());

				lay.addView(new JeuObjetView(this, iov, objet, this));
			}
		}
		mObjetsLayout.addView(lay, 0);
	}

	private void insererChoix(int[] choix) {
		mChoix1Txv.setClickable(true);
		mChoix2Txv.setClickable(true);
		mChoix3Txv.setClickable(true);

		mChoix1Txv.setTextColor(getResources().getColor(R.color.choix_initiale_couleur));
		mChoix2Txv.setTextColor(getResources().getColor(R.color.choix_initiale_couleur));
		mChoix3Txv.setTextColor(getResources().getColor(R.color.choix_initiale_couleur));

		mChoix1Txv.setText(String.valueOf(choix[0]));
		mChoix2Txv.setText(String.valueOf(choix[1]));
		mChoix3Txv.setText(String.valueOf(choix[2]));

		// Because demarrer left the choices enabled, this passes the guard in animerChoix and
		// starts the staggered scale-in.
		animerChoix("scale", false, 0);
	}

	/**
	 * Starts the scale-in, or posts a shake: at once and a single time when repeter is false,
	 * otherwise after 3000 ms and again for each count up to 6. Nothing starts while any choice is
	 * disabled, as during the scale-in or right after a choice is tapped; each repeat passes this
	 * check again, so a tap stops the loop.
	 */
	public void animerChoix(final String typeAnim, final boolean repeter, final int nbrRepetes) {

		boolean choixnonAnimes = mChoix1Txv.isEnabled() && mChoix2Txv.isEnabled()
				&& mChoix3Txv.isEnabled();
		if (!choixnonAnimes) {
			return;
		}

		if (typeAnim.equals("scale")) {
			scaleChoix();
		} else if (typeAnim.equals("shake")) {
			// Only one shake loop stays pending, and any other pending step is dropped with it.
			mHandler.removeCallbacksAndMessages(null);

			int delai = (repeter) ? DELAI_REPETE_ANIMATION_CHOIX_SHAKE : 0;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					shakeChoix();

					if (repeter && nbrRepetes < MAX_REPETE_ALERTE_ANIMATIONS) {
						// No new post once the activity is finishing or paused; onResume restarts
						// the loop.
						boolean pasEntrainDeChanger = !isFinishing()
								&& !mPauseSonsEtAnimation;
						if (pasEntrainDeChanger) {
							animerChoix(typeAnim, repeter, nbrRepetes + 1);
						}
					}
				}
			}, delai);
		}
	}

	/**
	 * Disables the choices so animerChoix ignores calls until the last scale ends, then staggers
	 * the three scale-ins. With a duration d, they start at 800, 800 + d and 800 + 2d ms.
	 * onAnimationStart reveals each choice, and the end of the third scale re-enables them.
	 */
	public void scaleChoix() {
		mChoix1ScaleAnim = AnimationUtils.loadAnimation(this, R.anim.agrandir_0_a_1);
		mChoix2ScaleAnim = AnimationUtils.loadAnimation(this, R.anim.agrandir_0_a_1);
		mChoix3ScaleAnim = AnimationUtils.loadAnimation(this, R.anim.agrandir_0_a_1);

		mChoix1Txv.setEnabled(false);
		mChoix2Txv.setEnabled(false);
		mChoix3Txv.setEnabled(false);

		mChoix1ScaleAnim.setAnimationListener(this);
		mChoix2ScaleAnim.setAnimationListener(this);
		mChoix3ScaleAnim.setAnimationListener(this);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mChoix1Txv.setVisibility(View.VISIBLE);
				mChoix1Txv.startAnimation(mChoix1ScaleAnim);
			}
		}, DELAI_DEMARRER_ANIMATION_CHOIX_SCALE);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mChoix2Txv.startAnimation(mChoix2ScaleAnim);
			}
		}, DELAI_DEMARRER_ANIMATION_CHOIX_SCALE + mChoix1ScaleAnim.getDuration());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mChoix3Txv.startAnimation(mChoix3ScaleAnim);
			}
		}, DELAI_DEMARRER_ANIMATION_CHOIX_SCALE + mChoix1ScaleAnim.getDuration()
				+ mChoix2ScaleAnim.getDuration());
	}

	/**
	 * Shakes all three choices together with one sound; the listener tints them during the shake
	 * and restores the initial color when it ends.
	 */
	public void shakeChoix() {
		mChoix1ShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
		mChoix2ShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
		mChoix3ShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);

		mChoix1ShakeAnim.setAnimationListener(this);
		mChoix2ShakeAnim.setAnimationListener(this);
		mChoix3ShakeAnim.setAnimationListener(this);

		mChoix1Txv.startAnimation(mChoix1ShakeAnim);
		mChoix2Txv.startAnimation(mChoix2ShakeAnim);
		mChoix3Txv.startAnimation(mChoix3ShakeAnim);
		SoundPlayer.getInstance().play(this, R.raw.shake, false);
	}

	/**
	 * Shakes the restart icon every 4500 ms with an alert sound, up to six times. While any object
	 * animation runs, the post only reschedules itself with the same count, so the shake waits
	 * without using up a repeat.
	 */
	public void animerIconeRedemarrer(final int nbrRepetes) {
		mHandler.removeCallbacksAndMessages(null);

		if (nbrRepetes >= MAX_REPETE_ALERTE_ANIMATIONS || isFinishing() || mPauseSonsEtAnimation) {
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mNbrAnimationsObjetsEncours > 0) {
					animerIconeRedemarrer(nbrRepetes);
				} else {
					SoundPlayer.getInstance().play(JeuActivity.this, R.raw.alerte, false);
					Animation anim = AnimationUtils.loadAnimation(JeuActivity.this, R.anim.shake);
					findViewById(R.id.j_ic_reinitialiser).startAnimation(anim);
					animerIconeRedemarrer(nbrRepetes + 1);
				}
			}
		}, DELAI_REPETE_ANIMATION_ICONE_SUIVANT_SHAKE);
	}

	/**
	 * Hints at the first object until one is counted: after 2000 ms the first time, then every
	 * 5000 ms, up to six times. Once mNbrObjectClick leaves 0, the next call stops.
	 */
	public void animerPremierObjet(final int nbrRepetes) {
		mHandler.removeCallbacksAndMessages(null);

		boolean aRepeter = nbrRepetes < MAX_REPETE_ALERTE_ANIMATIONS && mNbrObjectClick == 0;

		if (!aRepeter || isFinishing() || mPauseSonsEtAnimation) {
			return;
		}
		int delai = DELAI_REPETE_ANIMATION_PREMIER_OBJET;
		if (nbrRepetes == 0) {
			delai = 2000;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SoundPlayer.getInstance().play(JeuActivity.this, R.raw.alerte, false);
				Animation anim = AnimationUtils.loadAnimation(JeuActivity.this, R.anim.shake);
				((LinearLayout) (mObjetsLayout.getChildAt(0))).getChildAt(0).startAnimation(anim);
				animerPremierObjet(nbrRepetes + 1);
			}
		}, delai);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Releases all players before playing the return sound, then opens the home screen with
		// its transition and finishes this activity.
		SoundPlayer.releaseAllPlayers();
		SoundPlayer.getInstance().play(this, R.raw.retour, false);
		startActivity(new Intent(this, AccueilActivity.class));
		overridePendingTransition(R.anim.fermer_gauche_droite, R.anim.ouvrir_gauche_droite);
		finish();
	}

	public void onClickAccueil(View v) {
		// Behaves exactly as the back key.
		onBackPressed();
	}

	public void onClickReinitialiser(View v) {
		// Starts a new round at once, whatever the current stage, then releases the sound players
		// and plays a click.
		demarrer();
		SoundPlayer.releaseAllPlayers();
		SoundPlayer.getInstance().play(this, R.raw.click_2, false);
	}

	public void onClickChoix(View v) {
		// Clearing callbacks stops any pending prompt; disabling the tapped choice stops the
		// repeating shake at its next guard check and ignores further taps until it is re-enabled.
		mHandler.removeCallbacksAndMessages(null);
		final TextView tv = (TextView) v;
		tv.setEnabled(false);
		int chiffreChoisi = Integer.parseInt(tv.getText().toString());
		if (chiffreChoisi == mChiffreCourant.getChiffre()) {
			mEstResolu = true;

			// A correct tap leaves the other two choices unclickable until insererChoix restores
			// them in the next round.
			if (tv == mChoix1Txv) {
				mChoix2Txv.setClickable(false);
				mChoix3Txv.setClickable(false);
			} else if (tv == mChoix2Txv) {
				mChoix1Txv.setClickable(false);
				mChoix3Txv.setClickable(false);
			} else if (tv == mChoix3Txv) {
				mChoix1Txv.setClickable(false);
				mChoix2Txv.setClickable(false);
			}

			tv.setTextColor(getResources().getColor(
					Util.getResIdByAttribute(this, R.attr.couleurCorrectChoix)));

			// The choice's parent FrameLayout holds the stars view as child 1.
			FrameLayout frame = (FrameLayout) tv.getParent();
			((StarsView) frame.getChildAt(1)).startAnimation();

			SoundPlayer.newInstance().play(this, R.raw.etoiles, true);
			// After 500 ms the choice pulses and the number is spoken in the form picked by the
			// object's isFeminin flag; the int that play returns, minus 100 ms, is the delay
			// before the objects step.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Animation anim = AnimationUtils.loadAnimation(JeuActivity.this, R.anim.scale);
					tv.startAnimation(anim);
					int delai = SoundPlayer.getInstance().play(
							JeuActivity.this,
							mChiffreCourant.getAudioPath(mObjetCourant.isFeminin()),
							false);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Animation anim = AnimationUtils.loadAnimation(JeuActivity.this,
									R.anim.scale);
							// One animation instance is started on every object view, so they
							// pulse together. animerPremierObjet runs once per object, but each
							// call clears the previous post, which leaves a single hint loop.
							for (int i = 0; i < mObjetsLayout.getChildCount(); i++) {
								LinearLayout lay = (LinearLayout) mObjetsLayout.getChildAt(i);
								for (int j = 0; j < lay.getChildCount(); j++) {
									lay.getChildAt(j).setEnabled(true);
									lay.getChildAt(j).startAnimation(anim);
									animerPremierObjet(0);
								}
							}
							// The singular name audio is used for 1 or above 10 and the plural
							// otherwise: 1 and 11 are singular, 3 is plural.
							boolean singulier = mChiffreCourant.getChiffre() == 1
									|| mChiffreCourant.getChiffre() > 10;
							SoundPlayer.newInstance().play(
									JeuActivity.this,
									mObjetCourant.getNomObjetAudioPath(singulier),
									false);
							tv.setEnabled(true);
						}
					}, delai - 100);
				}
			}, 500);
		} else {
			// A wrong tap tints and shakes only that choice.
			tv.setTextColor(getResources().getColor(R.color.choix_incorrect_couleur));
			SoundPlayer.newInstance().play(this, R.raw.erreur, true);

			Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
			tv.startAnimation(anim);

			// Posted on the view rather than mHandler, so removeCallbacksAndMessages does not
			// cancel this reset.
			tv.postDelayed(new Runnable() {
				@Override
				public void run() {
					tv.setTextColor(getResources().getColor(R.color.choix_initiale_couleur));
					tv.setEnabled(true);
				}
			}, 2000);

			// The spoken instruction comes 400 ms later through mHandler, so a new tap or onPause
			// cancels it.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SoundPlayer.getInstance().play(JeuActivity.this,
							"sons/consignes/arm_tawala_nidhen.mp3", false);
				}
			}, 400);
		}
	}

	@Override
	public void onClickObjet(boolean estPremierClick) {
		// Only an object's first click counts it and clears pending steps, which ends the
		// first-object hint. Before the answer, any object tap shakes the choices once; after it,
		// a tap while the count equals the number starts the restart icon prompt.
		if (estPremierClick) {
			mHandler.removeCallbacksAndMessages(null);
			mNbrObjectClick++;
		}
		if (!mEstResolu) {
			animerChoix("shake", false, 0);
		} else if (mNbrObjectClick == mChiffreCourant.getChiffre()) {
			animerIconeRedemarrer(0);
		}
	}

	@Override
	public void onStartAnimationObjet() {
		mNbrAnimationsObjetsEncours++;
	}

	@Override
	public void onStopAnimationObjet() {
		// Each start needs a matching stop; while the count stays above zero, the restart icon
		// keeps rescheduling without shaking.
		mNbrAnimationsObjetsEncours--;

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Each scale-in plays a click, tints all three choices and reveals its own choice; a shake
		// only tints.
		if (animation == mChoix1ScaleAnim || animation == mChoix2ScaleAnim
				|| animation == mChoix3ScaleAnim) {
			SoundPlayer.newInstance().play(this, R.raw.click_3, true);
			mChoix1Txv.setTextColor(getResources().getColor(R.color.choix_animation_couleur));
			mChoix2Txv.setTextColor(getResources().getColor(R.color.choix_animation_couleur));
			mChoix3Txv.setTextColor(getResources().getColor(R.color.choix_animation_couleur));

			if (animation == mChoix1ScaleAnim) {
				mChoix1Txv.setVisibility(View.VISIBLE);
			} else if (animation == mChoix2ScaleAnim) {
				mChoix2Txv.setVisibility(View.VISIBLE);
			} else if (animation == mChoix3ScaleAnim) {
				mChoix3Txv.setVisibility(View.VISIBLE);
			}
		} else if (animation == mChoix1ShakeAnim || animation == mChoix2ShakeAnim
				|| animation == mChoix3ShakeAnim) {
			mChoix1Txv.setTextColor(getResources().getColor(R.color.choix_animation_couleur));
			mChoix2Txv.setTextColor(getResources().getColor(R.color.choix_animation_couleur));
			mChoix3Txv.setTextColor(getResources().getColor(R.color.choix_animation_couleur));
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The end of a shake restores the initial color; other animations that are not scales are
		// ignored here.
		if (animation != mChoix1ScaleAnim && animation != mChoix2ScaleAnim
				&& animation != mChoix3ScaleAnim) {
			if (animation == mChoix1ShakeAnim || animation == mChoix2ShakeAnim
					|| animation == mChoix3ShakeAnim) {

				mChoix1Txv.setTextColor(getResources().getColor(R.color.choix_initiale_couleur));
				mChoix2Txv.setTextColor(getResources().getColor(R.color.choix_initiale_couleur));
				mChoix3Txv.setTextColor(getResources().getColor(R.color.choix_initiale_couleur));
			}

		} else if (animation == mChoix1ScaleAnim || animation == mChoix2ScaleAnim) {
			// only the end of the last scale animation re-enables the choices
		} else {
			// The end of the third scale closes the intro: the choices are enabled and recolored,
			// and the repeating shake prompt starts.
			mChoix1Txv.setEnabled(true);
			mChoix2Txv.setEnabled(true);
			mChoix3Txv.setEnabled(true);

			mChoix1Txv.setTextColor(getResources().getColor(R.color.choix_initiale_couleur));
			mChoix2Txv.setTextColor(getResources().getColor(R.color.choix_initiale_couleur));
			mChoix3Txv.setTextColor(getResources().getColor(R.color.choix_initiale_couleur));

			animerChoix("shake", true, 0);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// mute audio
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The system stream stays muted while a key is held; onKeyUp undoes it. Only the first
		// key-down mutes, so one key-up balances it.
		if (event.getRepeatCount() == 0) {
			mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// un-mute audio
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);

		return super.onKeyUp(keyCode, event);
	}
}
