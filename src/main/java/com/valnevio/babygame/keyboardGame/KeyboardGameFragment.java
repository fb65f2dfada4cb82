package com.valnevio.babygame.keyboardGame;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valnevio.babygame.R;

/**
 * Keyboard game: a grid of the letters A to Z. The grid lies inside the characters layout, where
 * the presenter adds the pressed letters, so the keyboard is the one child left when every letter
 * is gone.
 */
public class KeyboardGameFragment extends Fragment {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private KeyboardGamePresenter mKeyboardGamePresenter;
    private KeyboardAdapter mKeyboardAdapter;
    private GridView mKeyboardGridView;
    /**
     * Key under the finger when it went down; the release belongs to that key even if the finger
     * slid off it.
     */
    private int mPressedPosition = AdapterView.INVALID_POSITION;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_keyboard_game, container, false);
        setUp(view);
        return view;
    }

    private void setUp(View view) {
        mKeyboardGamePresenter = new KeyboardGamePresenter(getActivity(),
                view.findViewById(R.id.characters_layout));
        mKeyboardAdapter = new KeyboardAdapter(getActivity(), LETTERS.split(""));
        mKeyboardGridView = view.findViewById(R.id.keyboard_gridView);
        mKeyboardGridView.setAdapter(mKeyboardAdapter);
        mKeyboardGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPressedPosition = mKeyboardGridView.pointToPosition((int) event.getX(), (int) event.getY());
                }
                if (mPressedPosition != AdapterView.INVALID_POSITION) {
                    mKeyboardGamePresenter.onKeyboardKeyListener(event, mKeyboardAdapter.getItem(mPressedPosition));
                }
                // The keys are consumed here, so the grid neither scrolls nor passes them on as a
                // swipe between games.
                return true;
            }
        });
    }
}
