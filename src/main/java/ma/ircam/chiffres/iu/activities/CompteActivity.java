/*
 * Counting screen with three CompteFragment levels, each given the array resource it counts from
 * under "chiffre_array_id". Only one level is shown at a time in c_contenu, and every one is added
 * with the tag "CompteFragment", so a tag lookup returns the visible level. A shape button cycles
 * the shape that all three fragments draw. When a fragment reports its level finished, the
 * activity plays that level's star animation and sounds after half a second. Key presses mute the
 * system stream until the key is released.
 */
package ma.ircam.chiffres.iu.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import ma.ircam.chiffres.R;
import ma.ircam.chiffres.iu.fragments.CompteFragment;
import ma.ircam.chiffres.iu.views.custom.StarsSpreadingView;
import ma.ircam.chiffres.utils.PreferencesManager;
import ma.ircam.chiffres.utils.SoundPlayer;
import ma.ircam.chiffres.utils.Util;

public class CompteActivity extends FragmentActivity implements CompteFragment.onTermineNiveauListener {

    private CompteFragment mCompter1a5Fragment;
    private CompteFragment mCompter6a9Fragment;
    private CompteFragment mCompter10a20Fragment;
    private StarsSpreadingView mEtoilesNiveau1a5;
    private StarsSpreadingView mEtoilesNiveau6a9;
    private StarsSpreadingView mEtoilesNiveau10a20;

    public static enum Forme {
        CERCLE, TRIANGLE, CARRE;
    }
    /**
     * This is the shape pushed to every fragment by updateFormes. It starts as a circle and
     * onClickFormes cycles it.
     */
    public Forme mFormeChoisi = Forme.CERCLE;

    /**
     * The Handler is created with the activity on the main thread, so delayed runnables run on the
     * UI thread.
     */
    private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // As on the home screen, preferences are initialized and the theme set before
        // super.onCreate, so the layout is inflated with the saved theme.
        PreferencesManager.initialize(this);
		setTheme(PreferencesManager.getAppTheme());
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compte);

        initialiser();

        // Each call replaces the previous fragment, so the last one, 1 to 5, is the level shown at
        // start.
        afficherFragment(mCompter10a20Fragment);
        afficherFragment(mCompter6a9Fragment);
        afficherFragment(mCompter1a5Fragment);
	}

    private void initialiser() {
        mEtoilesNiveau1a5 = (StarsSpreadingView) findViewById(R.id.c_etoiles_1a5);
        mEtoilesNiveau6a9 = (StarsSpreadingView) findViewById(R.id.c_etoiles_6a9);
        mEtoilesNiveau10a20 = (StarsSpreadingView) findViewById(R.id.c_etoiles_10a20);

        mCompter1a5Fragment = new CompteFragment();
        mCompter6a9Fragment = new CompteFragment();
        mCompter10a20Fragment = new CompteFragment();

        // Each fragment gets its own Bundle, which carries the array resource it takes its numbers
        // from.
        Bundle b = new Bundle();
        b.putInt("chiffre_array_id", R.array.c_chiffres_1a5);
        mCompter1a5Fragment.setArguments(b);

        b = new Bundle();
        b.putInt("chiffre_array_id", R.array.c_chiffres_6a9);
        mCompter6a9Fragment.setArguments(b);

        b = new Bundle();
        b.putInt("chiffre_array_id", R.array.c_chiffres_10a20);
        mCompter10a20Fragment.setArguments(b);

        // The activity registers as the listener of all three, so onTermineNiveau has to work out
        // which level finished.
        mCompter1a5Fragment.setOnTermineListener(this);
        mCompter6a9Fragment.setOnTermineListener(this);
        mCompter10a20Fragment.setOnTermineListener(this);
    }

	private void afficherFragment(CompteFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

       // Replacing with one shared tag keeps exactly one "CompteFragment" in the container for
       // onClickReinitialiser and onTermineNiveau to find.
       fm.beginTransaction().replace(R.id.c_contenu, fragment, "CompteFragment").commit();
	}

    /**
     * All three fragments are updated, not only the visible one, so a level opened later already
     * shows the chosen shape.
     */
    private void updateFormes() {
        mCompter1a5Fragment.updateFormes(mFormeChoisi);
        mCompter6a9Fragment.updateFormes(mFormeChoisi);
        mCompter10a20Fragment.updateFormes(mFormeChoisi);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        SoundPlayer.newInstance().play(this, R.raw.retour, true);

        // The home screen is started explicitly with the reverse slide animation, and this
        // activity is finished.
        Intent i = new Intent(this, AccueilActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fermer_gauche_droite, R.anim.ouvrir_gauche_droite);
        finish();
    }

    public void onClickAccueil(View v) {
        onBackPressed();
    }

    public void onClickReinitialiser(View v) {
        SoundPlayer.getInstance().play(this, R.raw.click_2, false);

        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup returns whichever level is currently displayed, so only that level is
        // reset.
        CompteFragment cf = (CompteFragment) fm.findFragmentByTag("CompteFragment");

        cf.reinistialiser();
    }

    public void onClickBtn1a5(View v) {
        SoundPlayer.getInstance().play(this, R.raw.click_4, false);
        afficherFragment(mCompter1a5Fragment);
    }

    public void onClickBtn6a9(View v) {
        SoundPlayer.getInstance().play(this, R.raw.click_4, false);
        afficherFragment(mCompter6a9Fragment);
    }

    public void onClickBtn10a20(View v) {
        SoundPlayer.getInstance().play(this, R.raw.click_4, false);
        afficherFragment(mCompter10a20Fragment);
    }

    public void onClickFormes(View v) {
        ImageView img = (ImageView) v;
        // Cycle: CERCLE → TRIANGLE → CARRE → CERCLE. Each icon is resolved through a theme
        // attribute, so it matches the current theme.
        switch (mFormeChoisi) {
            case CERCLE:
                mFormeChoisi = Forme.TRIANGLE;
                img.setImageResource(Util.getResIdByAttribute(this, R.attr.imageFormesTriangle));
                break;

            case TRIANGLE:
                mFormeChoisi = Forme.CARRE;
                img.setImageResource(Util.getResIdByAttribute(this, R.attr.imageFormesCarre));
                break;

            case CARRE:
                mFormeChoisi = Forme.CERCLE;
                img.setImageResource(Util.getResIdByAttribute(this, R.attr.imageFormesCercle));
                break;

        }

        // The sound path is built from the enum name in lower case; for example, TRIANGLE plays
        // "sons/formes/triangle.mp3".
        SoundPlayer.getInstance().play(this, "sons/formes/" + mFormeChoisi.toString().toLowerCase() + ".mp3", false);
        updateFormes();
    }

    @Override
    public void onTermineNiveau() {
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is looked up now, before the delay. If the user switches level within the
        // 500 ms, the stars still go to the level that finished.
        final CompteFragment cf = (CompteFragment) fm.findFragmentByTag("CompteFragment");

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Identity comparison against the three fields picks the matching star row; a
                // fragment that is none of the three animates no stars but still plays the sounds.
                if (cf == mCompter1a5Fragment) {
                    mEtoilesNiveau1a5.startAnimation();
                } else if (cf == mCompter6a9Fragment) {
                    mEtoilesNiveau6a9.startAnimation();
                } else if (cf == mCompter10a20Fragment) {
                    mEtoilesNiveau10a20.startAnimation();
                }

                SoundPlayer.getInstance().play(CompteActivity.this, R.raw.succes, false);
                SoundPlayer.newInstance().play(CompteActivity.this, "sons/consignes/ayyuz.mp3" , true);
            }
        }, 500);
    }

    /**
     * The system stream stays muted while a key is held and is restored in onKeyUp. Only the first
     * key-down mutes: the repeats of a held key would each add a mute that one key-up can't undo.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (event.getRepeatCount() == 0) {
            mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Every key-up unmutes, so the stream is restored even if several keys were held.
        mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        return super.onKeyUp(keyCode, event);
    }
}
