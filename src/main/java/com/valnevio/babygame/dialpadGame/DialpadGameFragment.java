/*
 * Shows the dialpad game screen and forwards every touch to a DialpadGamePresenter, which owns the
 * dialled number and the sounds. onCreateView inflates the layout, and setUp binds its views,
 * builds the presenter around the number field and attaches listeners. Each key in the grid sends
 * its own TextView, while backspace, call and reject share one listener that dispatches on view
 * id. onPause and onDestroyView pass lifecycle events on to the presenter.
 */
package com.valnevio.babygame.dialpadGame;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnevio.babygame.R;

public class DialpadGameFragment extends Fragment {

    private GridLayout mDialpadGridLayout;
    private EditText mNumberEditText;
    private ImageView mBackspaceImageView;
    private ImageButton mCallImageButton, mRejectImageButton;
    private DialpadGameClickListener mDialpadGameClickListener;
    private DialpadGamePresenter mDialpadGamePresenter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialpad_game, container, false);
        setUp(view);
        return view;
    }

    private void setUp(View view) {
        mDialpadGridLayout = view.findViewById(R.id.dialpad_gridLayout);
        mNumberEditText = view.findViewById(R.id.number_editText);
        mBackspaceImageView = view.findViewById(R.id.backspace_imageView);
        mCallImageButton = view.findViewById(R.id.call_imageButton);
        mRejectImageButton = view.findViewById(R.id.reject_imageButton);

        // A presenter is made for each new view, after the number field is found, because it
        // writes straight into that field.
        mDialpadGamePresenter = new DialpadGamePresenter(getActivity(),mNumberEditText);
        mDialpadGameClickListener = new DialpadGameClickListener();

        mBackspaceImageView.setOnClickListener(mDialpadGameClickListener);
        mCallImageButton.setOnClickListener(mDialpadGameClickListener);
        mRejectImageButton.setOnClickListener(mDialpadGameClickListener);
        // Only backspace has a long-click action, which clears the whole number.
        mBackspaceImageView.setOnLongClickListener(mDialpadGameClickListener);

        // Every child of the grid is cast to a TextView key. getChildAt returns null for an index
        // past the last child, and the null check skips it.
        int dialpadChildCount = mDialpadGridLayout.getChildCount();

        for(int i=0;i<=dialpadChildCount;i++){
            TextView tv = (TextView) mDialpadGridLayout.getChildAt(i);
            if(tv != null) {
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialpadGamePresenter.handleDialpadTouch(tv);
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any call sound when the screen leaves the foreground.
        mDialpadGamePresenter.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tone generator holds native audio resources until it is released.
        mDialpadGamePresenter.onDestroy();
    }

    /**
     * Dispatches by view id; ids other than the three buttons are ignored.
     */
    private class DialpadGameClickListener implements View.OnClickListener,View.OnLongClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.backspace_imageView:
                    mDialpadGamePresenter.handleBackspaceClick();
                    break;
                case R.id.call_imageButton:
                    mDialpadGamePresenter.handleCallImageClick();
                    break;
                case R.id.reject_imageButton:
                    mDialpadGamePresenter.handleRejectImageClick();
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long click, so backspace does not also receive a click
            // that would delete one more character.
            boolean flag = false;
            if(v.getId() == R.id.backspace_imageView){
                mDialpadGamePresenter.handleBackspaceLongClick();
                flag = true;
            }
            return flag;
        }
    }
}
