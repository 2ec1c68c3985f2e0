/*
 * Robolectric tests trace numbers on the writing activity's board the way a finger does. Each step
 * builds a MotionEvent at a point of the number's path, as read by ChiffresDirectionsXmlParser,
 * scaled by the board's proportion, and draws the board after the event. The tests check the
 * spoken number, the point the path holds as selected, and the guide ball through a private field.
 * They also cover the card opened from the number indicator, the arrows with their rows of
 * circles, the palette, reset and the way home.
 */
package ma.ircam.chiffres.iu.activities;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoza.drawlibrary.ChiffresDirectionsXmlParser;
import com.selvoza.drawlibrary.Point;
import com.selvoza.drawlibrary.Points;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import ma.ircam.chiffres.Aide;
import ma.ircam.chiffres.R;
import ma.ircam.chiffres.iu.views.ecriture.NombrePaintFirstLevelView;

import static ma.ircam.chiffres.Aide.attendre;
import static ma.ircam.chiffres.Aide.dessiner;
import static ma.ircam.chiffres.Aide.joue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Tracing the numbers 1 to 20, as a finger does: touch events on the board, a frame drawn after
 * each, as the phone draws one after each invalidation.
 */
@RunWith(RobolectricTestRunner.class)
public class EcritureActivityTest {

    /**
     * Reopened from the home screen before each test, so each test starts on the number 1.
     */
    private EcritureActivity mEcriture;

    @Before
    public void setUp() {
        Aide.ecouter();
        mEcriture = Aide.depuisLAccueil(R.id.a_btn_ecrire, EcritureActivity.class);
    }

    private NombrePaintFirstLevelView planche() {
        // The board is the last child of the first view under the content frame. Reset puts a new
        // board there, so this is read again after a reset rather than kept.
        ViewGroup principal = (ViewGroup) ((ViewGroup) mEcriture.findViewById(android.R.id.content)).getChildAt(0);
        View derniere = principal.getChildAt(principal.getChildCount() - 1);
        return (NombrePaintFirstLevelView) derniere;
    }

    /**
     * Path points are in the parser's units and are scaled to the board, so a point (100, 50) on a
     * board of proportion 1.5 lands at (150, 75). Down time and event time are the same instant.
     * Drawing after each event matches one frame per invalidation.
     */
    private static void toucher(View vue, int action, Point point, float proportion) {
        long t = SystemClock.uptimeMillis();
        // The last argument is the meta state: no modifier keys.
        MotionEvent e = MotionEvent.obtain(t, t, action, point.getX() * proportion, point.getY() * proportion, 0);
        vue.dispatchTouchEvent(e);
        // The event goes back to MotionEvent's pool once the board has had it.
        e.recycle();
        dessiner(vue);
    }

    /** Traces the segment with one finger: down on its first point, over each, up on the last. */
    private static void tracer(NombrePaintFirstLevelView planche, List<Point> points) {
        // One proportion for the whole stroke, so every point of the segment is scaled alike.
        float p = planche.getProportion();
        toucher(planche, MotionEvent.ACTION_DOWN, points.get(0), p);
        // The first point gets a MOVE after its DOWN as well, the same DOWN then MOVE pair the
        // other tests use before they find the first point selected.
        for (Point point : points) {
            toucher(planche, MotionEvent.ACTION_MOVE, point, p);
        }
        toucher(planche, MotionEvent.ACTION_UP, points.get(points.size() - 1), p);
    }

    private static List<Points> segments(int nombre) {
        // The parser is given a null argument here. Numbers count from 1 while the list counts
        // from 0, so segments(10) gives the strokes of the number 10, which has two.
        return ChiffresDirectionsXmlParser.getChiffres(null).getNombreItems().get(nombre - 1).getChemin().getPointsItems();
    }

    @Test
    public void unNombreTraceEstLuEtVoleVersLIndicateurQuiOuvreSaFiche() {
        NombrePaintFirstLevelView planche = planche();
        dessiner(planche);
        tracer(planche, segments(1).get(0).getPointItems());

        // The number's sound comes 300 ms after the trace ends. About three seconds later the
        // alert plays and the indicator shows.
        attendre(300);
        assertTrue(joue("sons/chiffres/01.mp3"));
        attendre(3000);
        assertTrue(joue(R.raw.alerte));
        TextView indicateur = (TextView) mEcriture.findViewById(R.id.e_indicateur_nombre);
        assertEquals(View.VISIBLE, indicateur.getVisibility());

        // Clicking the indicator opens a card for the number and hides the board. Closing it
        // removes the card's views, so ep_chiffre can no longer be found, and the board shows
        // again.
        indicateur.performClick();
        attendre(0);
        assertEquals("1", ((TextView) mEcriture.findViewById(R.id.ep_chiffre)).getText().toString());
        assertEquals("ⵢⴰⵏ", ((TextView) mEcriture.findViewById(R.id.ep_chiffre_tifinagh)).getText().toString());
        assertEquals(View.GONE, planche.getVisibility());

        mEcriture.findViewById(R.id.ep_fermer).performClick();
        attendre(0);
        assertNull(mEcriture.findViewById(R.id.ep_chiffre));
        assertEquals(View.VISIBLE, planche.getVisibility());
    }

    @Test
    public void laTeteTourneDeuxSecondesPuisLaBalleGuideMeneEtUnToucherLaRemetAZero() {
        NombrePaintFirstLevelView planche = planche();
        dessiner(planche);
        List<Point> points = segments(1).get(0).getPointItems();
        // 199 ticks of 10 ms bring the clock to about 1.99 s with the ball still unset. Ten more
        // ticks, to about 2.09 s, put it on the path.
        for (int tic = 1; tic < 200; tic++) {
            attendre(10);
            dessiner(planche);
        }
        assertNull(ReflectionHelpers.getField(planche, "mPathBallPoint"));
        for (int tic = 0; tic < 10; tic++) {
            attendre(10);
            dessiner(planche);
        }
        Point balle = ReflectionHelpers.getField(planche, "mPathBallPoint");
        // An index above 0 means the ball lies on this stroke and has moved past its first point;
        // -1 would fail too.
        assertTrue(points.indexOf(balle) > 0);

        toucher(planche, MotionEvent.ACTION_DOWN, points.get(0), planche.getProportion());
        toucher(planche, MotionEvent.ACTION_MOVE, points.get(0), planche.getProportion());
        // A touch on the first point removes the guide ball again.
        assertNull(ReflectionHelpers.getField(planche, "mPathBallPoint"));
    }

    @Test
    public void unSautParDessusUnPointNeSelectionneRienEtLOrdreReprend() {
        NombrePaintFirstLevelView planche = planche();
        dessiner(planche);
        List<Point> points = segments(1).get(0).getPointItems();
        float p = planche.getProportion();
        toucher(planche, MotionEvent.ACTION_DOWN, points.get(0), p);
        toucher(planche, MotionEvent.ACTION_MOVE, points.get(0), p);
        // Point 5 is out of order after point 0, so the jump selects nothing and the selection
        // stays on point 0.
        toucher(planche, MotionEvent.ACTION_MOVE, points.get(5), p);
        assertEquals(points.get(0), planche.getNombre().getChemin().getSelectedPoint());
        toucher(planche, MotionEvent.ACTION_MOVE, points.get(points.size() - 1), p);
        // Reaching the last point and lifting the finger still selects nothing, and no number
        // sound plays afterward.
        toucher(planche, MotionEvent.ACTION_UP, points.get(points.size() - 1), p);
        assertEquals(points.get(0), planche.getNombre().getChemin().getSelectedPoint());
        attendre(1000);
        assertFalse(joue("sons/chiffres/01.mp3"));

        // A move to point 1, with no new DOWN, is taken, so the order goes on from the last point
        // selected.
        toucher(planche, MotionEvent.ACTION_MOVE, points.get(1), p);
        assertEquals(points.get(1), planche.getNombre().getChemin().getSelectedPoint());
    }

    @Test
    public void unNombreADeuxTraitsNEstTermineQuAvecLeSecond() {
        for (int i = 0; i < 9; i++) {
            // Nine steps to the right from the number 1 reach the number 10.
            mEcriture.findViewById(R.id.e_fleche_droite).performClick();
        }
        attendre(0);
        NombrePaintFirstLevelView planche = planche();
        assertEquals(10, planche.getNombre().getNum());
        dessiner(planche);
        List<Points> traits = segments(10);
        assertEquals(2, traits.size());

        tracer(planche, traits.get(1).getPointItems());
        // The second stroke, traced first, selects no point: strokes are taken in order.
        assertNull(planche.getNombre().getChemin().getSelectedPoint());
        tracer(planche, traits.get(0).getPointItems());
        attendre(1000);
        // The first stroke alone does not finish the number 10.
        assertFalse(joue("sons/chiffres/10.mp3"));

        tracer(planche, traits.get(1).getPointItems());
        attendre(300);
        // Once the second stroke is traced after the first, the number is read 300 ms later.
        assertTrue(joue("sons/chiffres/10.mp3"));
    }

    @Test
    public void lesFlechesChangentDeNombreAvecUnCercleParUnite() {
        LinearLayout unADix = (LinearLayout) mEcriture.findViewById(R.id.e_indicateur_cercles_1a10);
        LinearLayout onzeAVingt = (LinearLayout) mEcriture.findViewById(R.id.e_indicateur_cercles_11a20);
        View gauche = mEcriture.findViewById(R.id.e_fleche_gauche);
        View droite = mEcriture.findViewById(R.id.e_fleche_droite);
        TextView indicateur = (TextView) mEcriture.findViewById(R.id.e_indicateur_nombre);
        // One circle per unit: the number 1 shows one circle in the 1 to 10 row.
        assertEquals(1, unADix.getChildCount());
        assertEquals(View.GONE, gauche.getVisibility());
        assertEquals(View.GONE, onzeAVingt.getVisibility());

        for (int i = 0; i < 10; i++) {
            droite.performClick();
        }
        assertEquals("11", indicateur.getText().toString());
        assertEquals(11, planche().getNombre().getNum());
        // At 11 the first row holds its full ten circles and the second row shows one.
        assertEquals(10, unADix.getChildCount());
        assertEquals(1, onzeAVingt.getChildCount());
        assertEquals(View.VISIBLE, onzeAVingt.getVisibility());

        gauche.performClick();
        assertEquals(10, unADix.getChildCount());
        // Back at 10 the second row is emptied and hidden. One step more, to 9, leaves nine
        // circles in the first row.
        assertEquals(0, onzeAVingt.getChildCount());
        assertEquals(View.GONE, onzeAVingt.getVisibility());
        gauche.performClick();
        assertEquals(9, unADix.getChildCount());

        for (int i = 0; i < 11; i++) {
            droite.performClick();
        }
        // Eleven steps from 9 reach 20: the second row is full and the right arrow disappears at
        // the last number.
        assertEquals("20", indicateur.getText().toString());
        assertEquals(10, onzeAVingt.getChildCount());
        assertEquals(View.GONE, droite.getVisibility());
        assertEquals(View.VISIBLE, gauche.getVisibility());
    }

    @Test
    public void laPaletteChangeLaCouleurDuTraceEtLaNomme() {
        NombrePaintFirstLevelView planche = planche();
        // The board starts in blue. Choosing red changes the trace color and plays the color's
        // name.
        assertEquals(mEcriture.getResources().getColor(R.color.peinture_bleu), planche.getActualColor());
        dessiner(planche);
        mEcriture.findViewById(R.id.e_peinture_rouge).performClick();
        int rouge = mEcriture.getResources().getColor(R.color.peinture_rouge);
        assertEquals(rouge, planche.getActualColor());
        assertTrue(joue("sons/couleurs/rouge.mp3"));

        Point premier = segments(1).get(0).getPointItems().get(0);
        toucher(planche, MotionEvent.ACTION_DOWN, premier, planche.getProportion());
        toucher(planche, MotionEvent.ACTION_MOVE, premier, planche.getProportion());
        // The point selected after the change takes on the red color.
        assertEquals(rouge, premier.getColor());
    }

    @Test
    public void reinitialiserRecommenceLeNombreEtRetourRevientALAccueil() {
        NombrePaintFirstLevelView planche = planche();
        dessiner(planche);
        List<Point> points = segments(1).get(0).getPointItems();
        toucher(planche, MotionEvent.ACTION_DOWN, points.get(0), planche.getProportion());
        toucher(planche, MotionEvent.ACTION_MOVE, points.get(0), planche.getProportion());
        assertNotNull(planche.getNombre().getChemin().getSelectedPoint());

        mEcriture.findViewById(R.id.e_ic_reinitialiser).performClick();
        assertTrue(joue(R.raw.click_2));
        // Reset puts a new board in place, back on the number 1 with no point selected, so
        // planche() is called again each time rather than kept.
        assertNotSame(planche, planche());
        assertEquals(1, planche().getNombre().getNum());
        assertNull(planche().getNombre().getChemin().getSelectedPoint());

        // The home icon plays the return sound, finishes the activity and leaves the home screen
        // as the next activity.
        mEcriture.findViewById(R.id.e_ic_accueil).performClick();
        assertTrue(joue(R.raw.retour));
        assertTrue(mEcriture.isFinishing());
        Aide.suivante(mEcriture, AccueilActivity.class);
    }
}
