/*
 * Home screen. It applies the saved theme before inflating its layout, and opens the writing,
 * counting and game activities with a slide animation and a sound. A ViewSwitcher shows child 0 by
 * default, or child 1 when a Chiffres20a100Fragment is attached; a null fragment field means that
 * view is closed, and the same holds for the theme picker. Picking a new theme saves it, starts
 * the Redemarrer service with extras describing the open fragment, and finishes this instance.
 * Redemarrer relaunches the activity with those extras, and initialiser reads them to reopen the
 * fragment at the same index.
 */
package ma.ircam.chiffres.iu.activities;

import android.app.IntentService;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import ma.ircam.chiffres.R;
import ma.ircam.chiffres.iu.dialogs.AProposDialog;
import ma.ircam.chiffres.iu.dialogs.ContactDialog;
import ma.ircam.chiffres.iu.fragments.Chiffres20a100Fragment;
import ma.ircam.chiffres.iu.fragments.ThemesFragment;
import ma.ircam.chiffres.utils.PreferencesManager;
import ma.ircam.chiffres.utils.SoundPlayer;

public class AccueilActivity extends FragmentActivity {

    private ViewSwitcher mContenuSwitcher;
    private ThemesFragment mThemesFragment;
    private ImageView mVolumeImg;
    private Chiffres20a100Fragment mChiffres20a100Fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // PreferencesManager must be initialized before getAppTheme is read, and setTheme must run
        // before the layout is inflated, or the views keep the default theme.
        PreferencesManager.initialize(this);
		setTheme(PreferencesManager.getAppTheme());
        // While this screen is shown, the volume keys adjust the media stream, which the sounds
        // here presumably play on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accueil);

		initialiser();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two dialog items count as handled; any other id is left to the superclass and its
        // result is returned.
        boolean retour = true;
        switch (item.getItemId()) {
            case R.id.m_apropos:
                new AProposDialog().show(getSupportFragmentManager(), "AProposDialog");
                break;
            case R.id.m_contact:
                new ContactDialog().show(getSupportFragmentManager(), "ContactDialog");
                break;
            default:
                retour = super.onOptionsItemSelected(item);
        }
        return retour;
    }

	private void initialiser() {
 		mContenuSwitcher = (ViewSwitcher) findViewById(R.id.a_switcher);
        mVolumeImg = (ImageView) findViewById(R.id.a_ic_volume);

        // The icon is chosen from the stored flag on each creation, so it still matches the mute
        // state after a theme restart.
        int idDrawable = 0;
        if (PreferencesManager.isVolumeMute()) {
            idDrawable = R.drawable.ic_volume_mute;
        } else {
            idDrawable = R.drawable.ic_volume_active;
        }
        mVolumeImg.setImageResource(idDrawable);

        // These extras are only set by onClickTheme through Redemarrer. They reselect the
        // 20-to-100 button, restore the fragment at its saved index (0 if none) and switch to
        // child 1.
        if (getIntent().getBooleanExtra("afficherFragment20a100", false)) {
            ((RadioGroup) findViewById(R.id.a_btns)).check(R.id.a_btn_20a100);
            mChiffres20a100Fragment = new Chiffres20a100Fragment();
            mChiffres20a100Fragment.setChiffreIndex(getIntent().getIntExtra("chiffreIndex", 0));
            getSupportFragmentManager().beginTransaction().add(R.id.a_fragment_frame, mChiffres20a100Fragment).commit();
            mContenuSwitcher.setDisplayedChild(1);
        }
	}

    @Override
    public void onBackPressed() {
        // Back closes the innermost layer first: the theme picker, then the 20-to-100 view by
        // simulating a click on the 1-to-20 button, and only then the activity itself.
        if (mThemesFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mThemesFragment).commit();
            mThemesFragment =  null;
        } else if (mContenuSwitcher != null && mContenuSwitcher.getDisplayedChild() == 1) {
            findViewById(R.id.a_btn_1a20).performClick();
        } else {
            super.onBackPressed();
        }
    }

    public void onClickEcrire(View v) {
		Intent aller = new Intent(this, EcritureActivity.class);
		startActivity(aller);
		overridePendingTransition(R.anim.fermer_droite_gauche, R.anim.ouvrir_droite_gauche);

        SoundPlayer.getInstance().play(this, R.raw.entrer, false);
	}

	public void onClickCompter(View v) {
		startActivity(new Intent(this, CompteActivity.class));
		overridePendingTransition(R.anim.fermer_droite_gauche, R.anim.ouvrir_droite_gauche);

        SoundPlayer.getInstance().play(this, R.raw.entrer, false);
	}

	public void onClickJouer(View v) {
		startActivity(new Intent(this, JeuActivity.class));
		overridePendingTransition(R.anim.fermer_droite_gauche, R.anim.ouvrir_droite_gauche);

        SoundPlayer.getInstance().play(this, R.raw.entrer, false);
	}

    public void onClickChangerTheme(View v) {
        // The same button toggles the picker: a null field means it is closed.
        if (mThemesFragment == null) {
            mThemesFragment = new ThemesFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.a_root_view, mThemesFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().remove(mThemesFragment).commit();
            mThemesFragment = null;
        }
    }

    public void onClickTheme(View v) {
        int appTheme;
        // The clicked view's id is compared with drawable resource ids, so the theme views must
        // carry those ids; any other id selects the yellow theme.
        switch (v.getId()) {
            case R.drawable.bg_bleu:
                appTheme = R.style.AppTheme_BLEU;
                break;

            case R.drawable.bg_rouge:
                appTheme = R.style.AppTheme_ROUGE;
                break;

            default:
                appTheme = R.style.AppTheme_JAUNE;
                break;
        }

        // The picker is closed whether or not the theme changes.
        if (mThemesFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mThemesFragment).commit();
            mThemesFragment = null;
        }

        // Picking the current theme only closes the picker. A different one is saved first, so the
        // restarted instance's onCreate reads it in setTheme.
        if (appTheme != PreferencesManager.getAppTheme()) {
            PreferencesManager.setAppTheme(appTheme);
            Intent intent = new Intent(this, Redemarrer.class);
            // The extras let the restarted instance reopen the 20-to-100 view at the same index.
            // For example, an index of 5 comes back through getIntExtra("chiffreIndex", 0).
            if (mChiffres20a100Fragment != null) {
                intent.putExtra("afficherFragment20a100", true);
                intent.putExtra("chiffreIndex", mChiffres20a100Fragment.getChiffreIndex());
            }
            startService(intent);
            // The old instance is finished so that only the relaunched one, with the new theme,
            // stays on screen.
            finish();
        }
    }

    public void onClickVolume(View v) {
        ImageView img = (ImageView) v;

        // The stored flag and the icon are flipped together, keeping them in step with the check
        // initialiser makes at startup.
        boolean estMute = PreferencesManager.isVolumeMute();
        if (estMute) {
            img.setImageResource(R.drawable.ic_volume_active);
            PreferencesManager.setVolumeMute(false);
        } else {
            img.setImageResource(R.drawable.ic_volume_mute);
            PreferencesManager.setVolumeMute(true);
        }
    }

    /**
     * This does nothing unless the 20-to-100 fragment is attached. onBackPressed relies on it to
     * go back to child 0.
     */
    public void onClick1a20(View v) {
        if (mChiffres20a100Fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mChiffres20a100Fragment).commit();
            mChiffres20a100Fragment = null;
            mContenuSwitcher.setDisplayedChild(0);
        }
    }

    /**
     * The null check stops a second fragment being added when the button is clicked again.
     */
    public void onClick20a100(View v) {
        if (mChiffres20a100Fragment == null) {
            mChiffres20a100Fragment = new Chiffres20a100Fragment();
            getSupportFragmentManager().beginTransaction().add(R.id.a_fragment_frame, mChiffres20a100Fragment).commit();
            mContenuSwitcher.setDisplayedChild(1);
        }
    }

    //pour redemarrer l'activité afin d'appliquer le nouveau thème
    public static class Redemarrer extends IntentService {

        /**
         * The string names the worker thread that IntentService runs onHandleIntent on.
         */
        public Redemarrer() {
            super("Redemarrer");
        }

        @Override
        protected void onHandleIntent(Intent i) {
            // All extras from the incoming intent are copied. NEW_TASK is needed because the
            // activity is started from a Service context, not an Activity.
            Intent intent = new Intent(this, AccueilActivity.class);
            intent.putExtras(i);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        }
    }
}
