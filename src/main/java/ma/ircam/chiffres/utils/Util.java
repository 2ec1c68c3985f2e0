package ma.ircam.chiffres.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import ma.ircam.chiffres.R;

public class Util {

    /**
     * The palette's colours and their names, as the sound and image files are named.
     */
    private static final int[] COULEURS = {R.color.peinture_bleu, R.color.peinture_violet,
            R.color.peinture_rouge, R.color.peinture_vert, R.color.peinture_jaune};
    private static final String[] NOMS_COULEURS = {"bleu", "violet", "rouge", "vert", "jaune"};

    /**
     * The resource id that the current theme gives to the attribute, 0 when it gives none.
     */
    public static int getResIdByAttribute(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The name of a palette colour, null for any other colour.
     */
    public static String getNomCouleur(Context context, int couleur) {
        for (int i = 0; i < COULEURS.length; i++) {
            if (context.getResources().getColor(COULEURS[i]) == couleur) {
                return NOMS_COULEURS[i];
            }
        }
        return null;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * The view's left edge on the screen.
     */
    public static int getX(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        return position[0];
    }

    /**
     * The view's top edge on the screen.
     */
    public static int getY(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        return position[1];
    }
}
