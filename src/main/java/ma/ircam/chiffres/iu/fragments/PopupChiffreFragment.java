/*
 * Shows a single number with its Tifinagh spelling in a small popup and plays its audio on tap.
 * The number comes from the "chiffre" argument and its data from a resource array looked up by
 * name. Closing goes through EcritureActivity when that is the host, so the activity can handle
 * removal itself. Otherwise the fragment removes itself.
 */
package ma.ircam.chiffres.iu.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ma.ircam.chiffres.R;
import ma.ircam.chiffres.iu.activities.EcritureActivity;
import ma.ircam.chiffres.models.Chiffre;
import ma.ircam.chiffres.utils.SoundPlayer;

/**
 * Fragment d'affichage d'un chiffre dans un Popup
 */
public class PopupChiffreFragment extends Fragment implements View.OnClickListener {

    private TextView mChiffreTxv;
    private TextView mTifinaghTxv;
    private ImageView mAudio;
    private ImageView mFermer;

    private Chiffre mChiffreCourant;

    @Override
    public void onCreate(Bundle savIS) {
        super.onCreate(savIS);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_popup_chiffre, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initialiser();
        // Requires the int argument "chiffre". A missing matching array makes getIdentifier return
        // 0, and the resource lookup then fails.
        mChiffreCourant = getChiffre(getArguments().getInt("chiffre"));
        afficherChiffre();
    }

    private void initialiser() {
        mFermer = (ImageView) getView().findViewById(R.id.ep_fermer);
        mAudio = (ImageView) getView().findViewById(R.id.ep_audio);
        mChiffreTxv = (TextView) getView().findViewById(R.id.ep_chiffre);
        mTifinaghTxv = (TextView) getView().findViewById(R.id.ep_chiffre_tifinagh);

        mFermer.setOnClickListener(this);
        mAudio.setOnClickListener(this);
        mChiffreTxv.setOnClickListener(this);
        mTifinaghTxv.setOnClickListener(this);
    }

    /**
     * The array is found by name, so argument 7 reads the array "chiffre_7", laid out as [number,
     * Tifinagh spelling, audio path]. The first field is ignored in favour of the argument.
     */
    private Chiffre getChiffre(int chiffre) {
        String[] ch = getResources().getStringArray(getResources().getIdentifier("chiffre_" + chiffre,
                "array", getActivity().getPackageName()));
        String ecriture = ch[1];
        String audioPath = ch[2];
        return new Chiffre(chiffre, ecriture, audioPath);
    }

    public void afficherChiffre() {
        mChiffreTxv.setText(String.valueOf(mChiffreCourant.getChiffre()));
        mTifinaghTxv.setText(String.valueOf(mChiffreCourant.getEcritureTifinagh()));
    }

    public void hide() {
        // The removal is committed right away on whichever FragmentManager currently holds the
        // fragment.
        getFragmentManager().beginTransaction().remove(PopupChiffreFragment.this).commit();
    }

    @Override
    public void onClick(View v) {
        if (v == mFermer) {
            if (getActivity() instanceof EcritureActivity)
                ((EcritureActivity) getActivity()).fermerChiffrePopup();
            else
                hide();
        }
        else {
            // Any click other than close, whether on the audio icon or on either text, plays the
            // number's audio.
            SoundPlayer.getInstance().play(getActivity(), mChiffreCourant.getAudioPath(false), false);
        }
    }
}
