/*
 * Exercises the home screen through its real views. setUp resets the sound log and builds a fresh
 * activity, and clicks go through Aide.cliquer, which idles the main looper so that posted work
 * runs. Started screens and services are read from Robolectric's shadow queues, sounds are checked
 * with joue, and texts are read with texte. Some tests replace mAccueil with a recreated or
 * restarted activity, so that later helpers act on the screen now shown.
 */
package ma.ircam.chiffres.iu.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.selvoza.drawlibrary.NombrePaintView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ma.ircam.chiffres.Aide;
import ma.ircam.chiffres.R;
import ma.ircam.chiffres.iu.dialogs.AProposDialog;
import ma.ircam.chiffres.utils.PreferencesManager;

import static ma.ircam.chiffres.Aide.attendre;
import static ma.ircam.chiffres.Aide.joue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: its tabs, the numbers 20 to 100, the themes, the volume, the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AccueilActivityTest {

    /**
     * The screen the helpers act on; tests that recreate or restart the activity reassign it.
     */
    private AccueilActivity mAccueil;

    @Before
    public void setUp() {
        Aide.ecouter();
        mAccueil = Robolectric.buildActivity(AccueilActivity.class).setup().get();
    }

    private void cliquer(int id) {
        Aide.cliquer(mAccueil, id);
    }

    private String texte(int id) {
        return ((TextView) mAccueil.findViewById(id)).getText().toString();
    }

    @Test
    public void lesBoutonsDeUnAVingtOuvrentLesTroisActivitesAvecLeSonDEntree() {
        // Buttons and activities are paired by index.
        int[] boutons = {R.id.a_btn_ecrire, R.id.a_btn_compter, R.id.a_btn_jouer};
        Class<?>[] activites = {EcritureActivity.class, CompteActivity.class, JeuActivity.class};
        for (int i = 0; i < boutons.length; i++) {
            // Forgetting the sounds on each pass means that joue proves this click played the
            // entry sound, not an earlier one.
            Aide.oublierSons();
            cliquer(boutons[i]);
            // getNextStartedActivity takes the intent off the queue, so each pass sees only its
            // own click's intent.
            Intent intent = shadowOf(mAccueil).getNextStartedActivity();
            assertEquals(activites[i].getName(), intent.getComponent().getClassName());
            assertTrue(joue(R.raw.entrer));
        }
    }

    /**
     * Back closes the innermost layer first: the theme overlay, then the 20 to 100 tab (back to
     * child 0 and the 1 to 20 tab), and only then the activity.
     */
    @Test
    public void retourFermeLesThemesPuisVingtACentPuisQuitte() {
        cliquer(R.id.a_btn_20a100);
        cliquer(R.id.a_btn_theme);
        // The theme choices use drawable ids as view ids, so this finds the red choice while the
        // overlay is shown and null once it is removed.
        assertTrue(mAccueil.findViewById(R.drawable.bg_rouge).isShown());
        ViewSwitcher switcher = (ViewSwitcher) mAccueil.findViewById(R.id.a_switcher);

        mAccueil.onBackPressed();
        // Lets the fragment removal posted by the back press run before the view is looked up.
        attendre(0);
        assertNull(mAccueil.findViewById(R.drawable.bg_rouge));
        assertEquals(1, switcher.getDisplayedChild());

        mAccueil.onBackPressed();
        attendre(0);
        assertEquals(0, switcher.getDisplayedChild());
        assertTrue(((RadioButton) mAccueil.findViewById(R.id.a_btn_1a20)).isChecked());
        assertFalse(mAccueil.isFinishing());

        mAccueil.onBackPressed();
        assertTrue(mAccueil.isFinishing());
    }

    /**
     * Tracing the arrows: one click on next goes from 20 to 30, and seven more reach 30 + 7 × 10 =
     * 100. There the next arrow hides, as the previous arrow does at 20.
     */
    @Test
    public void vingtACentMontreLeNombreSonEcritureEtSonSonEtLesFlechesSArretentAuxBouts() {
        cliquer(R.id.a_btn_20a100);
        assertEquals("20", texte(R.id.ac_chiffre));
        assertEquals("ⵙⵉⵏ ⵉⵎⵔⴰⵡⵏ", texte(R.id.ac_chiffre_tifinagh));
        assertEquals(View.INVISIBLE, mAccueil.findViewById(R.id.ac_precedent).getVisibility());
        // The number's sound is not played at once; it comes within 400 ms.
        assertFalse(joue("sons/chiffres/20.mp3"));
        attendre(400);
        assertTrue(joue("sons/chiffres/20.mp3"));

        cliquer(R.id.ac_suivant);
        assertEquals("30", texte(R.id.ac_chiffre));
        assertEquals(View.VISIBLE, mAccueil.findViewById(R.id.ac_precedent).getVisibility());
        for (int i = 0; i < 7; i++) {
            cliquer(R.id.ac_suivant);
        }
        assertEquals("100", texte(R.id.ac_chiffre));
        assertEquals("ⵜⵉⵎⵉⴹⵉ", texte(R.id.ac_chiffre_tifinagh));
        assertEquals(View.INVISIBLE, mAccueil.findViewById(R.id.ac_suivant).getVisibility());

        Aide.oublierSons();
        // The audio button replays the sound of the number shown, here 100.
        cliquer(R.id.ac_audio);
        assertTrue(joue("sons/chiffres/100.mp3"));
        cliquer(R.id.ac_precedent);
        assertEquals("90", texte(R.id.ac_chiffre));
    }

    /**
     * After recreation, exactly eight clicks from 20 must reach 100 and hide the arrow there. If
     * the numbers were added again on recreation, 100 would not be the last one.
     */
    @Test
    public void vingtACentRecreeGardeSesNombresUneSeuleFois() {
        ActivityController<AccueilActivity> accueil = Robolectric.buildActivity(AccueilActivity.class).setup();
        mAccueil = accueil.get();
        cliquer(R.id.a_btn_20a100);
        mAccueil = accueil.recreate().get();
        // Runs what the recreated activity posts before its arrows are clicked.
        attendre(0);
        for (int i = 0; i < 8; i++) {
            cliquer(R.id.ac_suivant);
        }
        assertEquals("100", texte(R.id.ac_chiffre));
        assertEquals(View.INVISIBLE, mAccueil.findViewById(R.id.ac_suivant).getVisibility());
    }

    @Test
    public void unAutreThemeEstGardeEtRouvreLAccueilDansCeThemeSurLeMemeNombre() {
        // Two clicks on next go from 20 to 40, the number expected again after the restart.
        cliquer(R.id.a_btn_20a100);
        cliquer(R.id.ac_suivant);
        cliquer(R.id.ac_suivant);
        cliquer(R.id.a_btn_theme);
        cliquer(R.drawable.bg_rouge);

        // Choosing red saves the theme, finishes the screen and starts a restart service.
        assertEquals(R.style.AppTheme_ROUGE, PreferencesManager.getAppTheme());
        assertTrue(mAccueil.isFinishing());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not run started services, so the service is built from its intent and
        // its onHandleIntent is called by hand.
        AccueilActivity.Redemarrer redemarrer = Robolectric.buildService(AccueilActivity.Redemarrer.class, service)
                .create().get();
        redemarrer.onHandleIntent(service);

        mAccueil = Aide.suivante(mAccueil, AccueilActivity.class);
        attendre(0);
        // Under the new theme, the attribute resolves to the red paint colour's resource id.
        assertEquals(R.color.peinture_rouge,
                ma.ircam.chiffres.utils.Util.getResIdByAttribute(mAccueil, R.attr.couleurEcritureParDefaut));
        assertTrue(((RadioButton) mAccueil.findViewById(R.id.a_btn_20a100)).isChecked());
        assertEquals("40", texte(R.id.ac_chiffre));

        // Every screen takes the saved theme: the tracing starts in its colour.
        Robolectric.buildActivity(EcritureActivity.class).setup();
        // sActualColor holds a colour value, not a resource id, so it is compared with the
        // resolved red.
        assertEquals(mAccueil.getResources().getColor(R.color.peinture_rouge), NombrePaintView.sActualColor);
    }

    /**
     * Blue is the theme until another is saved, so choosing it only closes the overlay: no finish
     * and no restart service.
     */
    @Test
    public void leThemeCourantFermeSeulementLeChoix() {
        cliquer(R.id.a_btn_theme);
        cliquer(R.drawable.bg_bleu);

        assertNull(mAccueil.findViewById(R.drawable.bg_bleu));
        assertFalse(mAccueil.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Two taps on the theme button open the overlay and then close it again.
        cliquer(R.id.a_btn_theme);
        cliquer(R.id.a_btn_theme);
        assertNull(mAccueil.findViewById(R.drawable.bg_bleu));
    }

    @Test
    public void leVolumeCoupeLesSonsEtLeResteApresUnRedemarrage() {
        ImageView volume = (ImageView) mAccueil.findViewById(R.id.a_ic_volume);
        assertEquals(R.drawable.ic_volume_active, shadowOf(volume.getDrawable()).getCreatedFromResId());
        cliquer(R.id.a_ic_volume);
        assertEquals(R.drawable.ic_volume_mute, shadowOf(volume.getDrawable()).getCreatedFromResId());

        Aide.oublierSons();
        cliquer(R.id.a_btn_ecrire);
        // No sound at all is noted, because a muted player returns before opening any file.
        assertEquals(0, Aide.nombreDeSons());

        // A new activity reads the muted state from the preferences, so the mute outlasts a
        // restart.
        mAccueil = Robolectric.buildActivity(AccueilActivity.class).setup().get();
        volume = (ImageView) mAccueil.findViewById(R.id.a_ic_volume);
        assertEquals(R.drawable.ic_volume_mute, shadowOf(volume.getDrawable()).getCreatedFromResId());
        cliquer(R.id.a_ic_volume);
        assertEquals(R.drawable.ic_volume_active, shadowOf(volume.getDrawable()).getCreatedFromResId());
        cliquer(R.id.a_btn_ecrire);
        assertTrue(joue(R.raw.entrer));
    }

    @Test
    public void leMenuOuvreAPropos() {
        shadowOf(mAccueil).clickMenuItem(R.id.m_apropos);
        attendre(0);
        // The dialog is found under the tag it is shown with.
        assertTrue(mAccueil.getSupportFragmentManager().findFragmentByTag("AProposDialog") instanceof AProposDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An AlertDialog puts its message in the platform's android.R.id.message view.
        assertEquals(mAccueil.getString(R.string.apropos_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void leContactOuvreCarteNumeroCourrielEtSiteEtUneIconeVautSonTexte() {
        shadowOf(mAccueil).clickMenuItem(R.id.m_contact);
        attendre(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Each tap must start exactly one activity, which is taken off the queue before the next
        // tap.
        dialog.findViewById(R.id.contact_adresse).performClick();
        Intent intent = shadowOf(mAccueil).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The address opens a map view by coordinates.
        assertTrue(intent.getData().toString().startsWith("http://maps.google.com/maps?q=loc:"));

        dialog.findViewById(R.id.contact_ic_tel).performClick();
        intent = shadowOf(mAccueil).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:+0000000000"), intent.getData());

        dialog.findViewById(R.id.contact_email).performClick();
        intent = shadowOf(mAccueil).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("contact@example.org", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        dialog.findViewById(R.id.contact_ic_siteweb).performClick();
        intent = shadowOf(mAccueil).getNextStartedActivity();
        assertEquals(Uri.parse("http://www.example.org"), intent.getData());
        // The queue is empty at the end, so no tap started a second activity.
        assertNull(shadowOf(mAccueil).getNextStartedActivity());
    }
}
