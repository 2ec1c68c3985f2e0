/*
 * Robolectric tests play the number game opened from the home screen. The number of object views,
 * spread over columns, is each round's answer, to be picked among three choice views. The tests
 * time the appearance of the choices and the sounds, then check what a wrong choice, the right
 * choice and taps on the objects bring about, reading private fields through reflection. Reset
 * starts a new round. The first ten rounds follow a fixed order, after which PreferencesManager's
 * flag keeps later rounds random, even in a new activity.
 */
package ma.ircam.chiffres.iu.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ma.ircam.chiffres.Aide;
import ma.ircam.chiffres.R;
import ma.ircam.chiffres.iu.views.jeu.JeuObjetView;
import ma.ircam.chiffres.models.Objet;
import ma.ircam.chiffres.utils.PreferencesManager;

import static ma.ircam.chiffres.Aide.attendre;
import static ma.ircam.chiffres.Aide.joue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The number game: rounds of objects and three numbers to choose from.
 */
@RunWith(RobolectricTestRunner.class)
public class JeuActivityTest {

    /**
     * Indexes 0 to 2 of choix() map to the three choice views, in order.
     */
    private static final int[] CHOIX = {R.id.j_choix_1, R.id.j_choix_2, R.id.j_choix_3};

    private JeuActivity mJeu;

    @Before
    public void setUp() {
        Aide.ecouter();
        mJeu = Aide.depuisLAccueil(R.id.a_btn_jouer, JeuActivity.class);
        attendre(0);
    }

    private TextView choix(int i) {
        return (TextView) mJeu.findViewById(CHOIX[i]);
    }

    /**
     * Gathers the columns from left to right and each column from top to bottom. The size of the
     * list is the round's answer.
     */
    private List<JeuObjetView> objets() {
        List<JeuObjetView> objets = new ArrayList<>();
        ViewGroup colonnes = (ViewGroup) mJeu.findViewById(R.id.j_objects);
        for (int i = 0; i < colonnes.getChildCount(); i++) {
            ViewGroup colonne = (ViewGroup) colonnes.getChildAt(i);
            for (int j = 0; j < colonne.getChildCount(); j++) {
                objets.add((JeuObjetView) colonne.getChildAt(j));
            }
        }
        return objets;
    }

    private int couleur(int id) {
        return mJeu.getResources().getColor(id);
    }

    /**
     * Reset starts the next round, and the zero wait lets it lay out before the objects are
     * counted.
     */
    private void recommencer() {
        mJeu.findViewById(R.id.j_ic_reinitialiser).performClick();
        attendre(0);
    }

    @Test
    public void uneMancheSeJoueDuMauvaisChoixAuxObjetsPuisAuRedemarrage() {
        int reponse = objets().size();
        // The first round of the fixed order shows 4 objects.
        assertEquals(4, reponse);
        attendre(1800);
        int bon = -1;
        int mauvais = -1;
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, choix(i).getVisibility());
            assertTrue(choix(i).isEnabled());
            // Only one choice carries the answer, so mauvais ends on the last wrong index seen.
            if (choix(i).getText().toString().equals(String.valueOf(reponse))) {
                bon = i;
            } else {
                mauvais = i;
            }
        }
        attendre(3000);
        assertTrue(joue(R.raw.shake));

        choix(mauvais).performClick();
        // A wrong choice turns red and shakes, plays the error sound and, 400 ms later, a spoken
        // hint. All objects stay disabled until the right choice is made.
        assertEquals(couleur(R.color.choix_incorrect_couleur), choix(mauvais).getCurrentTextColor());
        assertNotNull(choix(mauvais).getAnimation());
        assertTrue(joue(R.raw.erreur));
        attendre(400);
        assertTrue(joue("sons/consignes/arm_tawala_nidhen.mp3"));
        for (JeuObjetView objet : objets()) {
            assertFalse(objet.isEnabled());
        }

        choix(bon).performClick();
        assertEquals(couleur(R.color.peinture_vert), choix(bon).getCurrentTextColor());
        // The stars sit next to the chosen number, as the second child of its parent.
        View etoiles = ((ViewGroup) choix(bon).getParent()).getChildAt(1);
        assertFalse((Boolean) ReflectionHelpers.getField(etoiles, "mStopStarsAnimation"));
        assertTrue(joue(R.raw.etoiles));
        Objet objet = ReflectionHelpers.getField(mJeu, "mObjetCourant");
        attendre(500);
        // The number is spoken 500 ms after the right choice, in its feminine form when the
        // round's object is feminine, and the object's name follows.
        assertTrue(joue(objet.isFeminin() ? "sons/chiffres/04f.mp3" : "sons/chiffres/04.mp3"));
        attendre(Aide.DUREE_SON);
        assertTrue(joue(objet.getNomObjetAudioPath(false)));

        // Once the answer is found the objects take taps, each one playing the object's
        // interaction sound.
        for (JeuObjetView vue : objets()) {
            assertTrue(vue.isEnabled());
            vue.performClick();
        }
        assertTrue(joue(objet.getInteractionAudioPath()));
        Aide.oublierSons();
        // Counted from here, the alert comes after more than 4400 ms but no later than 4600 ms.
        attendre(4400);
        assertFalse(joue(R.raw.alerte));
        attendre(200);
        assertTrue(joue(R.raw.alerte));

        recommencer();
        assertTrue(joue(R.raw.click_2));
        // The second round of the fixed order shows 3 objects.
        assertEquals(3, objets().size());
    }

    @Test
    public void unePauseAvantLeTroisiemeChoixRejoueLeurApparition() {
        // An activity built directly rather than from the home screen. Pausing it 500 ms in,
        // before the choices have all appeared, and resuming it still has all three visible and
        // enabled by 1800 ms later.
        ActivityController<JeuActivity> jeu = Robolectric.buildActivity(JeuActivity.class).setup();
        mJeu = jeu.get();
        attendre(500);
        jeu.pause().resume();
        attendre(1800);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, choix(i).getVisibility());
            assertTrue(choix(i).isEnabled());
        }
    }

    @Test
    public void lesDixPremieresManchesSuiventLOrdreFixePuisLeHasardEstGarde() {
        List<Integer> reponses = new ArrayList<>();
        for (int manche = 0; manche < 10; manche++) {
            // The tenth target switches the random rounds on.
            assertEquals(manche == 9, PreferencesManager.isJeuxAleatoire());
            reponses.add(objets().size());
            recommencer();
        }
        assertEquals(Arrays.asList(4, 3, 1, 5, 2, 8, 6, 10, 9, 7), reponses);
        assertTrue(PreferencesManager.isJeuxAleatoire());

        // A new activity keeps the flag, so random rounds persist beyond the activity.
        mJeu = Robolectric.buildActivity(JeuActivity.class).setup().get();
        attendre(0);
        assertTrue(PreferencesManager.isJeuxAleatoire());
    }

    @Test
    public void lesTroisChoixSontDistinctsEtPortentLaReponseUneFois() {
        // Random rounds are switched on directly, without playing the ten fixed ones.
        PreferencesManager.setJeuxAleatoire(true);
        HashSet<Integer> reponses = new HashSet<>();
        for (int manche = 0; manche < 30; manche++) {
            recommencer();
            String reponse = String.valueOf(objets().size());
            reponses.add(objets().size());
            HashSet<String> textes = new HashSet<>();
            int fois = 0;
            for (int i = 0; i < 3; i++) {
                textes.add(choix(i).getText().toString());
                fois += choix(i).getText().toString().equals(reponse) ? 1 : 0;
            }
            // Three distinct texts, with the answer among them exactly once. Over 30 rounds more
            // than three different answers must come up.
            assertEquals(3, textes.size());
            assertEquals(1, fois);
        }
        assertTrue(reponses.size() > 3);
    }

    @Test
    public void lesObjetsSeRangentEnColonnesAvecLeurVueDInteraction() {
        for (int manche = 0; manche < 3; manche++) {
            // Three resets reach the fourth round of the fixed order, 5 objects, laid out as
            // columns of 3 and 2.
            recommencer();
        }
        LinearLayout objets = (LinearLayout) mJeu.findViewById(R.id.j_objects);
        LinearLayout interactions = (LinearLayout) mJeu.findViewById(R.id.j_interactions);
        int[] hauteurs = {3, 2};
        assertEquals(2, objets.getChildCount());
        assertEquals(2, interactions.getChildCount());
        for (int c = 0; c < 2; c++) {
            ViewGroup colonne = (ViewGroup) objets.getChildAt(c);
            assertEquals(hauteurs[c], colonne.getChildCount());
            assertEquals(hauteurs[c], ((ViewGroup) interactions.getChildAt(c)).getChildCount());
            for (int r = 0; r < colonne.getChildCount(); r++) {
                // Each object view holds, as its private interaction view, the view at the same
                // column and row of the interactions layout.
                assertSame(((ViewGroup) interactions.getChildAt(c)).getChildAt(r),
                        ReflectionHelpers.getField(colonne.getChildAt(r), "mInteractionView"));
            }
        }
    }

    @Test
    public void retourRevientALAccueil() {
        // Going back plays the return sound, finishes the game and leaves the home screen as the
        // next activity.
        mJeu.onBackPressed();
        assertTrue(joue(R.raw.retour));
        assertTrue(mJeu.isFinishing());
        Aide.suivante(mJeu, AccueilActivity.class);
    }
}
