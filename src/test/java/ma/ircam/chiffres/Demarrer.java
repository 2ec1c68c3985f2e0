package ma.ircam.chiffres;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a phone does: the launcher intent, the splash's
 * 3 seconds, then prints the activity shown and its visible views. Run it with
 * mvn -q test -Dtest=Demarrer
 */
@RunWith(RobolectricTestRunner.class)
public class Demarrer {

    @Test
    public void demarrer() {
        // Robolectric's player does not decode: it is told each sound's length, as a device's
        // decoder would know it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));

        Application app = RuntimeEnvironment.getApplication();
        Intent lanceur = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(lanceur), lanceur).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent suivante = shadowOf(splash).getNextStartedActivity();
        Activity affichee = Robolectric.buildActivity(activityClass(suivante), suivante).setup().get();
        System.out.println("Activity: " + affichee.getClass().getSimpleName());
        imprimer(affichee.getWindow().getDecorView(), "");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void imprimer(View vue, String retrait) {
        if (vue.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = vue.getId() == View.NO_ID ? "" : " #" + vue.getResources().getResourceEntryName(vue.getId());
        String texte = vue instanceof TextView ? " \"" + ((TextView) vue).getText() + "\"" : "";
        System.out.println(retrait + vue.getClass().getSimpleName() + id + texte);
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
                imprimer(((ViewGroup) vue).getChildAt(i), retrait + "  ");
            }
        }
    }
}
