package ma.ircam.chiffres.iu.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.selvoza.drawlibrary.ChiffresDirectionsXmlParser;

import ma.ircam.chiffres.R;
import ma.ircam.chiffres.utils.PreferencesManager;
import ma.ircam.chiffres.utils.SoundPlayer;

/**
 * Activité splash: lance l'activité d'accueil après un délai
 */
public class SplashActivity extends FragmentActivity {

    private static final int SPLASH_DUREE = 3000; // durée en millisecondes

    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savIS) {
        // Preferences must be initialized before getAppTheme() reads them, and setTheme() must
        // come before super.onCreate() so the views are inflated with that theme.
        PreferencesManager.initialize(this); // Initialiser le gestionnaire des préférences
        setTheme(PreferencesManager.getAppTheme());
        setVolumeControlStream(AudioManager.STREAM_MUSIC); // Pour gérer le volume sonore par les boutons de volume

        super.onCreate(savIS);
        setContentView(R.layout.activity_splash);

        // Préparer les chiffres en arrière-plan
        prepareChiffres();

        // Afficher l'activité d'accueil
        afficherAccueil();

        SoundPlayer.getInstance().play(this, "sons/consignes/izwiln_s_tmazight.mp3", false);
    }

    @Override
    protected void onDestroy() {
        // A recreated splash posts its own delay: this one's must not open the home screen too.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        System.exit(0);
    }

    /**
     * Préparer les données pour les dessins des chiffres
     */
    private void prepareChiffres() {
        // The parsing runs off the main thread, and nothing waits for it: the home screen opens
        // after SPLASH_DUREE whether or not it has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChiffresDirectionsXmlParser.getChiffres(SplashActivity.this);
            }
        }).start();
    }

    /**
     * Affiche l'activité d'accueil
     */
    private void afficherAccueil() {
        // The Handler is created on the main thread, so the runnable runs there after 3000 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(SplashActivity.this, AccueilActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.fermer_bas_haut, R.anim.ouvrir_bas_haut);
                finish();
            }
        }, SPLASH_DUREE);
    }
}
