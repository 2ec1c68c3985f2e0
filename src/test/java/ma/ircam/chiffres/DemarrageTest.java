/*
 * Checks start-up as a phone performs it. The launcher intent must name the splash screen, which
 * plays its welcome sound at once. It must start the home screen and finish only when three
 * seconds are up. Once that has happened, the directions file is checked to yield 20 numbers.
 */
package ma.ircam.chiffres;

import android.app.Application;
import android.content.Intent;

import com.selvoza.drawlibrary.ChiffresDirectionsXmlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ma.ircam.chiffres.iu.activities.AccueilActivity;
import ma.ircam.chiffres.iu.activities.SplashActivity;

import static ma.ircam.chiffres.Aide.attendre;
import static ma.ircam.chiffres.Aide.joue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DemarrageTest {

    @Before
    public void setUp() {
        // Clears the sound log and gives every sound a length, so joue can tell whether the splash
        // played its welcome sound.
        Aide.ecouter();
    }

    @Test
    public void leLanceurAccueilleParLeSonPuisOuvreLAccueilApresTroisSecondes() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent is read from the package manager, so the test follows the manifest's
        // launcher entry rather than naming the splash itself.
        Intent lanceur = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), lanceur.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, lanceur).setup().get();
        assertTrue(joue("sons/consignes/izwiln_s_tmazight.mp3"));

        // At 2900 ms, just short of three seconds, nothing may be started yet and the splash must
        // still be open.
        attendre(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The extra 100 ms brings the clock to exactly 3000 ms.
        attendre(100);
        // suivante checks that the started class is the home screen and builds it, as the system
        // would.
        Aide.suivante(splash, AccueilActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals(20, ChiffresDirectionsXmlParser.getChiffres(app).getNombreItems().size());
    }
}
