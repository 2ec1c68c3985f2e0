package ma.ircam.chiffres.iu.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ma.ircam.chiffres.R;

/**
 * Overlay of the three themes. Each choice's id is its theme's background drawable, and its
 * click goes to AccueilActivity.onClickTheme.
 */
public class ThemesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_themes, container, false);
    }
}
