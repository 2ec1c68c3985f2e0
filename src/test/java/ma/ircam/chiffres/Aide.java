package ma.ircam.chiffres;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ma.ircam.chiffres.iu.activities.AccueilActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the sounds played, the clock, and the screens that follow one another.
 */
public final class Aide {

    public static final int DUREE_SON = 500;

    private static final List<DataSource> sJoues = new ArrayList<>();

    private Aide() {
    }

    /**
     * Tells Robolectric's player each sound's length, as a device's decoder would, and notes the
     * sounds from now on, each known by its place in the resources apk.
     */
    public static void ecouter() {
        sJoues.clear();
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sJoues.add(ds);
            return new ShadowMediaPlayer.MediaInfo(DUREE_SON, 0);
        });
    }

    public static boolean joue(String cheminAsset) {
        try {
            return joue(RuntimeEnvironment.getApplication().getAssets().openFd(cheminAsset));
        } catch (IOException e) {
            throw new AssertionError(cheminAsset, e);
        }
    }

    public static boolean joue(int rawId) {
        return joue(RuntimeEnvironment.getApplication().getResources().openRawResourceFd(rawId));
    }

    private static boolean joue(AssetFileDescriptor afd) {
        try (AssetFileDescriptor fd = afd) {
            return sJoues.contains(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static int nombreDeSons() {
        return sJoues.size();
    }

    public static void oublierSons() {
        sJoues.clear();
    }

    /**
     * Taps a view of the activity and lets what it posts run.
     */
    public static void cliquer(Activity activite, int id) {
        activite.findViewById(id).performClick();
        attendre(0);
    }

    /**
     * Draws one frame of the view, as the phone does after an invalidation; Robolectric draws none.
     */
    public static void dessiner(View vue) {
        vue.draw(new Canvas(Bitmap.createBitmap(vue.getWidth(), vue.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    public static void attendre(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Opens the home screen and taps one of its buttons, as a child does.
     */
    public static <T extends Activity> T depuisLAccueil(int bouton, Class<T> classe) {
        Activity accueil = Robolectric.buildActivity(AccueilActivity.class).setup().get();
        accueil.findViewById(bouton).performClick();
        return suivante(accueil, classe);
    }

    /**
     * Starts the activity that the given one started last, as the system would, and checks its
     * class.
     */
    public static <T extends Activity> T suivante(Activity depuis, Class<T> classe) {
        Intent intent = shadowOf(depuis).getNextStartedActivity();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }
}
