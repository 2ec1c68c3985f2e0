/*
 * Builds one counting level: it loads the level's numbers from a typed-array resource and shows
 * them as CompteChiffreView widgets in a ViewPager. In "slide" mode there is one number per page
 * with arrows and swipes. In the other mode all numbers share a single page. The instance and its
 * inflated view are retained, so the list and the pager are set up only once. Each widget reports
 * completion to onCompleteCompterChiffre, which checks all pages and then calls the
 * onTermineNiveauListener. The shape to draw is kept in mForme, and updateFormes pushes it to
 * existing widgets through the adapter.
 */
package ma.ircam.chiffres.iu.fragments;

import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import ma.ircam.chiffres.R;
import ma.ircam.chiffres.iu.activities.CompteActivity;
import ma.ircam.chiffres.iu.views.compte.CompteChiffreView;
import ma.ircam.chiffres.models.Chiffre;

/**
 * Fragment de chaque niveau d'apprentissage de compte
 *
 * @see ma.ircam.chiffres.iu.activities.CompteActivity
 */
public class CompteFragment extends Fragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener, CompteChiffreView.onCompleteCompterChiffreListener {

    private ViewPager mPager;
    private ImageView mPrecedent;
    private ImageView mSuivant;

    private List<Chiffre> mListeChiffres;
    /**
     * Shape passed to every CompteChiffreView created. It defaults to CERCLE until updateFormes is
     * called.
     */
    private CompteActivity.Forme mForme;

    /**
     * Inflated once and reused across activity recreations, together with the retained instance.
     */
    private View mVue;

    private onTermineNiveauListener mOnTermineListener;

    public CompteFragment() {
        this.mListeChiffres = new ArrayList<>();
        this.mForme = CompteActivity.Forme.CERCLE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // The list is empty only on the first creation. A retained instance keeps its list, so
        // this block does not append duplicates.
        if (mListeChiffres.size() == 0) {
            // Remplir la liste des chiffres
            int id = getArguments().getInt("chiffre_array_id");
            // Requires an int argument "chiffre_array_id". Index 0 of that array is the display
            // mode, index 1 is an optional maximum shape count, and each later entry points to a
            // string array [number, shapes per column, audio].
            TypedArray chiffres = getResources().obtainTypedArray(id);

            // The level's largest number is read from the first field of the last entry. For a
            // level ending at 10, every Chiffre gets 10 as its fourth argument. For one ending at
            // 20, each gets its own shapes-per-column value instead.
            int maxChiffre = Integer.parseInt(getResources().getStringArray(chiffres.getResourceId(chiffres.length() - 1, 0))[0]);
            String modeAffichage = chiffres.getString(0);
            // If index 1 holds no integer, the maximum shape count falls back to the largest
            // number.
            int maxNbrFormes = chiffres.getInt(1, maxChiffre);
            for (int i = 2; i < chiffres.length(); i++) {
                String[] ch = getResources().getStringArray(chiffres.getResourceId(i, 0));
                int chiffre = Integer.parseInt(ch[0]);
                int nbrFormesParCol = Integer.parseInt(ch[1]);
                String audio = ch[2];
                mListeChiffres.add(new Chiffre(chiffre, nbrFormesParCol, audio,
                        ((maxChiffre == 20) ? nbrFormesParCol : maxChiffre), maxNbrFormes, modeAffichage));
            }
            chiffres.recycle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mVue == null)
            mVue = inflater.inflate(R.layout.fragment_compte, container, false);

        else if (mVue.getParent() != null && mVue.getParent() instanceof ViewGroup)
            ((ViewGroup) mVue.getParent()).removeView(mVue);

        return mVue;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mPager survives with the retained instance, so the pager, its adapter and its listeners
        // are built only on the first pass.
        if (mPager == null)
            initialiser();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initialiser() {
        mPager = (ViewPager) getView().findViewById(R.id.c_pager);
        mPrecedent = (ImageView) getView().findViewById(R.id.c_precedent);
        mSuivant = (ImageView) getView().findViewById(R.id.c_suivant);

        mPrecedent.setOnClickListener(CompteFragment.this);
        mSuivant.setOnClickListener(CompteFragment.this);

        // ImageView.setAlpha(int) takes 0 to 255, so 180 leaves the arrows partly see-through.
        mPrecedent.setAlpha(180);
        mSuivant.setAlpha(180);

        // A limit equal to the number of items keeps every page attached. reinistialiser and
        // onCompleteCompterChiffre can then reach all pages as pager children.
        mPager.setOffscreenPageLimit(mListeChiffres.size());
        mPager.setAdapter(new ChiffrePagerAdapter());

        // Only slide mode with at least two numbers shows the next arrow and tracks page changes.
        // A single page needs no navigation.
        if (mListeChiffres.size() > 1 && mListeChiffres.get(0).getModeAffichage().equals("slide")) {
            mSuivant.setVisibility(View.VISIBLE);
            mPager.setOnPageChangeListener(this);
        }

        // Activer l'accélération hardware
        if (Build.VERSION.SDK_INT >= 11)
            mPager.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void updateFormes(CompteActivity.Forme forme) {
        mForme = forme;
        // Calling this before initialiser has run only stores the shape. The adapter picks it up
        // when pages are first created.
        if (mPager != null)
            mPager.getAdapter().notifyDataSetChanged();
    }

    public void setOnTermineListener(onTermineNiveauListener listener) {
        mOnTermineListener = listener;
    }

    public void reinistialiser() {
        // Les pages sont ajoutées en tête du ViewPager, d'où l'index inversé
        LinearLayout lay = (LinearLayout) ((FrameLayout) mPager.getChildAt(mPager.getAdapter().getCount() - mPager.getCurrentItem() - 1)).getChildAt(0);
        for (int i = 0; i < lay.getChildCount(); i++) {
            CompteChiffreView ccv = (CompteChiffreView) lay.getChildAt(i);
            ccv.reinitialiser();
        }
    }

    @Override
    public void onCompleteCompterChiffre() {
        // Walks every widget on every page. The level is only reported finished when none of the
        // checked widgets is incomplete.
        if (mOnTermineListener != null) {
            boolean estTermine = true;
            for (int i = 0; i < mPager.getChildCount(); i++) {
                LinearLayout lay = (LinearLayout) ((FrameLayout) mPager.getChildAt(i)).getChildAt(0);
                for (int j = 0; j < lay.getChildCount(); j++) {
                    CompteChiffreView ccv = (CompteChiffreView) lay.getChildAt(j);
                    if (!ccv.estComplete()) {
                        estTermine = false;
                        break;
                    }
                }
            }
            if (estTermine)
                mOnTermineListener.onTermineNiveau();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mPrecedent) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
        }
        else if (v == mSuivant) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Shows or hides the arrows at the ends of the list. onPageScrollStateChanged sets both
        // arrows again once scrolling stops.
        if (position == 0)
            mPrecedent.setVisibility(View.GONE);
        else if (position == mListeChiffres.size() - 1)
            mSuivant.setVisibility(View.GONE);
        else {
            mPrecedent.setVisibility(View.VISIBLE);
            mSuivant.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // At rest, the arrows are shown according to the current item. While dragging or settling,
        // both arrows are hidden and the children's hardware layers are turned off.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mPrecedent.setVisibility((mPager.getCurrentItem() > 0) ? View.VISIBLE : View.GONE);
            mSuivant.setVisibility((mPager.getCurrentItem() < mListeChiffres.size() - 1) ? View.VISIBLE : View.GONE);
        }
        else {
            mPrecedent.setVisibility(View.GONE);
            mSuivant.setVisibility(View.GONE);

            // Désactiver l'accélération Hardware
            if (Build.VERSION.SDK_INT >= 11)
                for (int i = 0, len = mPager.getChildCount(); i < len; i++)
                    mPager.getChildAt(i).setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    private class ChiffrePagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(View collection, int i) {
            LinearLayout lay = new LinearLayout(getActivity());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            lay.setLayoutParams(lp);
            lay.setOrientation(LinearLayout.HORIZONTAL);

            // Si l'affichage est glissé, on n'ajoute qu'un seul CompteChiffreView dans chaque page
            if (mListeChiffres.get(0).getModeAffichage().equals("slide")) {
                lay.setWeightSum(1);
                CompteChiffreView ccv = new CompteChiffreView(getActivity(), mListeChiffres.get(i), mForme);
                ccv.setOnCompleteCompterChiffreListener(CompteFragment.this);
                lay.addView(ccv);
            }
            // Ajouter tous les chiffres d'une colonne
            else {
                // The weight sum equals the number of widgets, so that they share the row width.
                lay.setWeightSum(mListeChiffres.size());
                for (int j = 0; j < mListeChiffres.size(); j++) {
                    CompteChiffreView ccv = new CompteChiffreView(getActivity(), mListeChiffres.get(j), mForme);
                    ccv.setOnCompleteCompterChiffreListener(CompteFragment.this);
                    lay.addView(ccv);
                }
            }

            FrameLayout frame = new FrameLayout(getActivity());
            frame.addView(lay);

            ((ViewPager) collection).addView(frame, 0);
            return frame;
        }

        @Override
        public int getItemPosition(Object frame) {
            // ViewPager calls this for each page on notifyDataSetChanged. Each widget is redrawn
            // with the current shape here, and super returns POSITION_UNCHANGED, so pages are kept
            // rather than rebuilt.
            LinearLayout lay = (LinearLayout) ((FrameLayout) frame).getChildAt(0);
            // mettre à jour l'affichage de chaque CompteChiffreView en cas de changement de la forme à afficher
            for (int i = 0; i < lay.getChildCount(); i++) {
                CompteChiffreView ccv = (CompteChiffreView) lay.getChildAt(i);
                ccv.updateFormes(mForme);
            }
            return super.getItemPosition(frame);
        }

        @Override
        public int getCount() {
            // In slide mode there is one page per number. Otherwise all numbers sit on one page,
            // and an empty list gives no page.
            if (mListeChiffres.size() > 0) {
                return (mListeChiffres.get(0).getModeAffichage().equals("slide")) ? mListeChiffres.size() : 1;
            }
            return 0;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Implemented by the host to learn that every widget of the level reports completion.
     */
    public interface onTermineNiveauListener {
        void onTermineNiveau();
    }

    private class GetListeChiffres extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }
}
