/*
 * Robolectric tests drive the counting activity, opened from the home screen before each test, and
 * check what a child's taps on the shape cells bring about: checked numbers, spoken sounds, stars,
 * arrows, reset and the shape button. nombres() and formes() walk the view tree to reach the
 * number views of the pager and the shape views inside them. compter() taps every shape of a
 * number and then waits, and compte() and etoilesDuNiveau() read the visible counter and the
 * stars' private flag. Each test starts from the first level, numbers 1 to 5.
 */
package ma.ircam.chiffres.iu.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import ma.ircam.chiffres.Aide;
import ma.ircam.chiffres.R;
import ma.ircam.chiffres.iu.views.compte.CompteChiffreView;
import ma.ircam.chiffres.iu.views.compte.CompteFormeView;

import static ma.ircam.chiffres.Aide.attendre;
import static ma.ircam.chiffres.Aide.joue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Counting shapes on the three levels, by taps on the cells.
 */
@RunWith(RobolectricTestRunner.class)
public class CompteActivityTest {

    /**
     * Reopened by setUp for each test, so no checked shape or level choice carries over from one
     * test to the next.
     */
    private CompteActivity mCompte;

    @Before
    public void setUp() {
        Aide.ecouter();
        mCompte = Aide.depuisLAccueil(R.id.a_btn_compter, CompteActivity.class);
        attendre(0);
    }

    private void cliquer(int id) {
        Aide.cliquer(mCompte, id);
    }

    /** The numbers of the level shown, page after page. */
    private List<CompteChiffreView> nombres() {
        ViewPager pager = (ViewPager) mCompte.findViewById(R.id.c_pager);
        List<CompteChiffreView> nombres = new ArrayList<>();
        // Pages are added at the pager's head: the last child is the first page.
        for (int i = pager.getChildCount() - 1; i >= 0; i--) {
            // Each pager child is a ViewGroup whose first child is the row of number views on that
            // page; a page laid out any other way makes these casts fail.
            LinearLayout page = (LinearLayout) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            for (int j = 0; j < page.getChildCount(); j++) {
                nombres.add((CompteChiffreView) page.getChildAt(j));
            }
        }
        return nombres;
    }

    /**
     * Depth-first search in child order: a shape view is taken as it is, with nothing under it
     * searched, and any other ViewGroup is searched child by child. A number holding three shapes
     * gives a list of three, and the pager itself gives the shapes of every loaded page.
     */
    private static List<CompteFormeView> formes(View vue) {
        List<CompteFormeView> formes = new ArrayList<>();
        if (vue instanceof CompteFormeView) {
            formes.add((CompteFormeView) vue);
        } else if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
                formes.addAll(formes(((ViewGroup) vue).getChildAt(i)));
            }
        }
        return formes;
    }

    /**
     * Tapping every shape once fills a number that has no checked shape. The 200 ms wait is needed
     * because completion comes late: the test below unchecks a shape inside that delay and the
     * number stays uncounted.
     */
    private static void compter(CompteChiffreView nombre) {
        for (CompteFormeView forme : formes(nombre)) {
            forme.performClick();
        }
        attendre(200);
    }

    private static String compte(CompteChiffreView nombre) {
        CheckedTextView encours = (CheckedTextView) nombre.findViewById(R.id.c_chiffre_encours);
        // A hidden counter reads as "", which is the case both for an untouched number and for a
        // completed one.
        return encours.getVisibility() == View.VISIBLE ? encours.getText().toString() : "";
    }

    private boolean etoilesDuNiveau(int id) {
        // The stars count as shown while their animation is not stopped, hence the negation of the
        // private flag.
        return !(Boolean) ReflectionHelpers.getField(mCompte.findViewById(id), "mStopStarsAnimation");
    }

    @Test
    public void unNiveauCompteJusquAuBoutAllumeSesNombresPuisSesEtoiles() {
        List<CompteChiffreView> nombres = nombres();
        // The nth number on this level holds n shapes. For n = 3 the expected sound is
        // sons/chiffres/03.mp3.
        assertEquals(5, nombres.size());
        for (int n = 1; n <= 5; n++) {
            CompteChiffreView nombre = nombres.get(n - 1);
            assertEquals(n, formes(nombre).size());
            compter(nombre);
            assertTrue(((CheckedTextView) nombre.findViewById(R.id.c_chiffre)).isChecked());
            assertTrue(joue("sons/chiffres/0" + n + ".mp3"));
            assertTrue(nombre.estComplete());
        }
        // The stars only start some time after the last number: not yet after compter's 200 ms,
        // but within the next 500 ms, and only on this level's star view.
        assertFalse(etoilesDuNiveau(R.id.c_etoiles_1a5));
        attendre(500);
        assertTrue(etoilesDuNiveau(R.id.c_etoiles_1a5));
        assertFalse(etoilesDuNiveau(R.id.c_etoiles_6a9));
        assertTrue(joue(R.raw.succes));
        assertTrue(joue("sons/consignes/ayyuz.mp3"));
    }

    @Test
    public void decocherDecompteEtDefaitLeNombreEtReinitialiserViderLeNiveau() {
        CompteChiffreView trois = nombres().get(2);
        List<CompteFormeView> formes = formes(trois);
        formes.get(0).performClick();
        formes.get(1).performClick();
        // Trace on the number 3: taps on shapes 0 and 1 give "2", and a second tap on shape 1
        // unchecks it, giving "1".
        assertEquals("2", compte(trois));
        formes.get(1).performClick();
        assertEquals("1", compte(trois));
        formes.get(1).performClick();
        formes.get(2).performClick();
        attendre(200);
        // Once all three shapes are checked and 200 ms have passed, the number is complete and its
        // counter is hidden.
        assertTrue(trois.estComplete());
        assertEquals("", compte(trois));

        formes.get(2).performClick();
        // Unchecking one shape undoes a completed number at once: the digit loses its check and
        // the counter comes back showing "2".
        assertFalse(trois.estComplete());
        assertFalse(((CheckedTextView) trois.findViewById(R.id.c_chiffre)).isChecked());
        assertEquals("2", compte(trois));
        // Unchecked again before its stars come: the number stays uncounted.
        formes.get(2).performClick();
        formes.get(2).performClick();
        attendre(200);
        assertFalse(trois.estComplete());

        // A shape on the number 5 is checked too, so the reset has more than one number to clear.
        formes(nombres().get(4)).get(0).performClick();
        cliquer(R.id.c_ic_reinitialiser);
        assertTrue(joue(R.raw.click_2));
        // After the reset, every shape on every page the pager holds is unchecked.
        for (CompteFormeView forme : formes(mCompte.findViewById(R.id.c_pager))) {
            assertFalse(forme.isChecked());
        }
        assertEquals("", compte(trois));
        compter(trois);
        assertTrue(trois.estComplete());
    }

    @Test
    public void leNiveauGlisseSeFeuilleteAuxFlechesEtNeFinitQuAvecToutesSesPages() {
        cliquer(R.id.c_btn_10a20);
        assertTrue(joue(R.raw.click_4));
        ViewPager pager = (ViewPager) mCompte.findViewById(R.id.c_pager);
        View precedent = mCompte.findViewById(R.id.c_precedent);
        View suivant = mCompte.findViewById(R.id.c_suivant);
        List<CompteChiffreView> nombres = nombres();
        // The level 10 to 20 holds 11 numbers spread over several pages. On the first page only
        // the next arrow shows.
        assertEquals(11, nombres.size());
        assertEquals(View.VISIBLE, suivant.getVisibility());
        assertEquals(View.GONE, precedent.getVisibility());

        cliquer(R.id.c_suivant);
        cliquer(R.id.c_suivant);
        attendre(1000);
        Aide.dessiner(pager);
        // Two taps on the next arrow, followed by time for the scroll, land on page 2, where both
        // arrows show.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, precedent.getVisibility());
        assertEquals(View.VISIBLE, suivant.getVisibility());

        // Reset clears the page shown, the number 12.
        formes(nombres.get(2)).get(0).performClick();
        assertEquals("1", compte(nombres.get(2)));
        cliquer(R.id.c_ic_reinitialiser);
        assertEquals("", compte(nombres.get(2)));

        // Counting every number except the last leaves the stars stopped, so the level ends only
        // once the number on its last page is counted too.
        for (int i = 0; i < nombres.size() - 1; i++) {
            compter(nombres.get(i));
        }
        attendre(500);
        assertFalse(etoilesDuNiveau(R.id.c_etoiles_10a20));
        compter(nombres.get(nombres.size() - 1));
        attendre(500);
        assertTrue(etoilesDuNiveau(R.id.c_etoiles_10a20));
    }

    @Test
    public void leBoutonDesFormesPasseCercleTriangleCarreSurTousLesNiveaux() {
        ImageView bouton = (ImageView) mCompte.findViewById(R.id.c_ic_formes);
        int[] icones = {R.drawable.forme_triangle_pleine, R.drawable.forme_carre_pleine, R.drawable.forme_cercle_pleine};
        int[] fonds = {R.drawable.forme_triangle, R.drawable.forme_carre, R.drawable.forme_cercle};
        String[] sons = {"triangle", "carre", "cercle"};
        // Each tap on the shape button moves to the next shape in the order triangle, square,
        // circle. The button's filled icon, the spoken name and the background of the shape cells
        // change together.
        for (int i = 0; i < 3; i++) {
            cliquer(R.id.c_ic_formes);
            assertEquals(icones[i], shadowOf(bouton.getDrawable()).getCreatedFromResId());
            assertTrue(joue("sons/formes/" + sons[i] + ".mp3"));
            View caseDeForme = formes(mCompte.findViewById(R.id.c_pager)).get(0).findViewById(R.id.c_forme);
            assertEquals(fonds[i], shadowOf(caseDeForme.getBackground()).getCreatedFromResId());
        }
        // A fourth tap after the circle goes back to the triangle, and the level opened next uses
        // the triangle for its cells, so the chosen shape holds across levels.
        cliquer(R.id.c_ic_formes);
        cliquer(R.id.c_btn_6a9);
        View caseDeForme = formes(mCompte.findViewById(R.id.c_pager)).get(0).findViewById(R.id.c_forme);
        assertEquals(R.drawable.forme_triangle, shadowOf(caseDeForme.getBackground()).getCreatedFromResId());
    }

    @Test
    public void retourRevientALAccueil() {
        // Going back plays the return sound, finishes the activity and leaves the home screen as
        // the next activity.
        mCompte.onBackPressed();
        assertTrue(joue(R.raw.retour));
        assertTrue(mCompte.isFinishing());
        Aide.suivante(mCompte, AccueilActivity.class);
    }
}
