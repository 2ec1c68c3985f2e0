package ma.ircam.chiffres.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ma.ircam.chiffres.R;

/**
 * The user's choices, kept in the app's shared preferences so that they outlast a restart.
 */
public class PreferencesManager {

    private static final String FICHIER = "preferences";
    private static final String CLE_THEME = "theme";
    private static final String CLE_VOLUME_MUTE = "volume_mute";
    private static final String CLE_JEUX_ALEATOIRE = "jeux_aleatoire";

    private static SharedPreferences sPreferences;

    public static void initialize(Context context) {
        sPreferences = context.getApplicationContext().getSharedPreferences(FICHIER, Context.MODE_PRIVATE);
    }

    /**
     * The theme's style id; the blue theme until another is chosen.
     */
    public static int getAppTheme() {
        return sPreferences.getInt(CLE_THEME, R.style.AppTheme_BLEU);
    }

    public static void setAppTheme(int appTheme) {
        sPreferences.edit().putInt(CLE_THEME, appTheme).commit();
    }

    public static boolean isVolumeMute() {
        return sPreferences.getBoolean(CLE_VOLUME_MUTE, false);
    }

    public static void setVolumeMute(boolean volumeMute) {
        sPreferences.edit().putBoolean(CLE_VOLUME_MUTE, volumeMute).commit();
    }

    /**
     * False until the game's first rounds, which follow a fixed order, have been played.
     */
    public static boolean isJeuxAleatoire() {
        return sPreferences.getBoolean(CLE_JEUX_ALEATOIRE, false);
    }

    public static void setJeuxAleatoire(boolean jeuxAleatoire) {
        sPreferences.edit().putBoolean(CLE_JEUX_ALEATOIRE, jeuxAleatoire).commit();
    }
}
