package com.valnevio.babygame.harpGame;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnevio.babygame.R;

/**
 * Harp game: the layout's strings each carry their own sound and colour, so nothing is set here.
 */
public class HarpGameFragment extends Fragment {

    private ViewGroup mStringsLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mStringsLayout = (ViewGroup) inflater.inflate(R.layout.fragment_harp_game, container, false);
        return mStringsLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // As in the drag string game, no plucked sound keeps playing behind another screen.
        for (int i = 0; i < mStringsLayout.getChildCount(); i++) {
            ((StringView) mStringsLayout.getChildAt(i)).stopPlaying();
        }
    }
}
