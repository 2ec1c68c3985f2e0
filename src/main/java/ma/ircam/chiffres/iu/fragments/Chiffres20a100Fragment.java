/*
 * Steps through the numbers 20 to 100 one at a time, showing each number and its Tifinagh spelling
 * and playing its audio shortly after it appears. The fragment instance is retained, so the
 * current index survives activity recreation. The views and the list are rebuilt on every
 * onActivityCreated. Navigation arrows change the index and redraw through the same display
 * method. A shared Handler makes sure only the latest pending audio playback runs.
 */
package ma.ircam.chiffres.iu.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import ma.ircam.chiffres.R;
import ma.ircam.chiffres.models.Chiffre;
import ma.ircam.chiffres.utils.SoundPlayer;

/**
 * Fragment des chiffres de 20 à 100:
 * Afficher les chiffres chacun avec son ecriture Tifinagh et permettre son écoute
 */
public class Chiffres20a100Fragment extends Fragment implements View.OnClickListener {

    private ImageView mAudio;
    private ImageView mPrecedent;
    private ImageView mSuivant;
    private TextView mChiffreTxv;
    private TextView mTifinaghTxv;
    /**
     * Position in mListeChiffres of the number shown. It is 0 unless setChiffreIndex is called
     * before onActivityCreated, and it must stay within the list bounds.
     */
    private int mChiffreIndex;

    private Chiffre mChiffreCourant;
    private List<Chiffre> mListeChiffres;
    /**
     * Created in the constructor, so it posts to the thread that built the fragment.
     * afficherChiffre clears it each time.
     */
    private Handler mHandler;

    public Chiffres20a100Fragment() {
        this.mListeChiffres = new LinkedList<>();
        this.mHandler = new Handler();
    }

    @Override
    public void onCreate(Bundle savIS) {
        super.onCreate(savIS);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chiffres_20a100, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initialiser();
        remplirListeChiffres();
        // The list must be filled before indexing into it, and mChiffreIndex is reused as is after
        // a recreation.
        afficherChiffre(mListeChiffres.get(mChiffreIndex));
    }

    /**
     * Définit le chiffre à afficher
     *
     * @param chIndex l'index du chiffre
     */
    public void setChiffreIndex(int chIndex) {
        this.mChiffreIndex = chIndex;
    }

    public int getChiffreIndex() {
        return this.mChiffreIndex;
    }

    private void initialiser() {
        mAudio = (ImageView) getView().findViewById(R.id.ac_audio);
        mPrecedent = (ImageView) getView().findViewById(R.id.ac_precedent);
        mSuivant = (ImageView) getView().findViewById(R.id.ac_suivant);
        mChiffreTxv = (TextView) getView().findViewById(R.id.ac_chiffre);
        mTifinaghTxv = (TextView) getView().findViewById(R.id.ac_chiffre_tifinagh);

        mAudio.setOnClickListener(this);
        mPrecedent.setOnClickListener(this);
        mSuivant.setOnClickListener(this);
    }

    /**
     * Each entry of the typed array points to a string array laid out as [number, Tifinagh
     * spelling, audio path]. The first element is parsed with Integer.parseInt, so a non-numeric
     * value throws.
     */
    private void remplirListeChiffres() {
        TypedArray chiffres = getResources().obtainTypedArray(R.array.chiffres_20a100);

        // The retained instance fills its list again each time its activity is created.
        mListeChiffres.clear();
        for (int i = 0; i < chiffres.length(); i++) {
            String[] ch = getResources().getStringArray(chiffres.getResourceId(i, 0));
            int chiffre = Integer.parseInt(ch[0]);
            String ecriture = ch[1];
            String audioPath = ch[2];
            mListeChiffres.add(new Chiffre(chiffre, ecriture, audioPath));
        }
        chiffres.recycle();
    }

    private void afficherChiffre(Chiffre chiffre) {
        mChiffreCourant = chiffre;

        // Retirer les Runnables en cours d'exécution
        mHandler.removeCallbacksAndMessages(null);

        mChiffreTxv.setText(String.valueOf(mChiffreCourant.getChiffre()));
        mTifinaghTxv.setText(String.valueOf(mChiffreCourant.getEcritureTifinagh()));

        // The previous arrow is hidden on the first item and the next arrow on the last, which
        // keeps the index decrements and increments in onClick inside the list.
        if (mChiffreIndex == 0)
            mPrecedent.setVisibility(View.INVISIBLE);
        else if (mChiffreIndex == mListeChiffres.size() - 1)
            mSuivant.setVisibility(View.INVISIBLE);
        else {
            mPrecedent.setVisibility(View.VISIBLE);
            mSuivant.setVisibility(View.VISIBLE);
        }

        // Lire l'audio après un court délai
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoundPlayer.getInstance().play(getActivity(), mChiffreCourant.getAudioPath(false), false);
            }
        }, 400);
    }

    @Override
    public void onClick(View v) {
        if (v == mAudio) {
            // Replays at once, with no delay, whatever number was last displayed.
            SoundPlayer.getInstance().play(getActivity(), mChiffreCourant.getAudioPath(false), false);
        }
        else if (v == mPrecedent) {
            mChiffreIndex--;
            afficherChiffre(mListeChiffres.get(mChiffreIndex));
        }
        else if (v == mSuivant) {
            mChiffreIndex++;
            afficherChiffre(mListeChiffres.get(mChiffreIndex));
        }
    }
}
