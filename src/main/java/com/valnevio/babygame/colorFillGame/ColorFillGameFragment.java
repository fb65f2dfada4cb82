/*
 * Hosts the color-fill game. The fragment inflates a FrameLayout and waits for its first layout to
 * learn its height, then creates the presenter that fills it with shapes. Pause, resume and
 * destroy are passed to the presenter once it exists. Touches on the layout are turned into taps
 * here: a press and release less than 20 px apart on both axes is forwarded to the presenter as a
 * click on the layout itself. Shapes get their own click listeners from the presenter.
 */
package com.valnevio.babygame.colorFillGame;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.valnevio.babygame.R;

public class ColorFillGameFragment extends Fragment implements View.OnTouchListener {

    private FrameLayout mLayout;
    private ColorFillPresenter mColorFillPresenter;
    /**
     * Largest movement in pixels, on each axis, between down and up that still counts as a tap.
     */
    private static final float CLICK_ACTION_THRESHOLD = 20;
    private float downEventX , downEventY;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_color_fill, container, false);
        setUp(view);

        return view;
    }

    @Override
    public void onPause() {
        if(mColorFillPresenter != null) {
            mColorFillPresenter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mColorFillPresenter != null) {
            mColorFillPresenter.onResume();
        }
    }

    private void setUp(View view) {
        mLayout = view.findViewById(R.id.colorFillFrameLayout);
        mLayout.setOnTouchListener(this);
        // Height is 0 before layout, so the presenter is built in the first global layout pass;
        // the listener then removes itself so this happens only once.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mColorFillPresenter = new ColorFillPresenter(getActivity(), mLayout.getHeight());
                // Started here because the fragment's onResume may have run while the presenter
                // was still null.
                mColorFillPresenter.onResume();
                mColorFillPresenter.addShapesToView(mLayout);

                mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                downEventX = event.getX();
                downEventY = event.getY();
            }
            break;
            case MotionEvent.ACTION_UP:
            {
                float upX = event.getX();
                float upY = event.getY();

                // Example: down at (100, 100) and up at (115, 90) moves 15 and 10, both under 20,
                // so it is a tap; the presenter gets the layout as the view and treats it as a tap
                // on empty space.
                if (Math.abs(upX - downEventX) < CLICK_ACTION_THRESHOLD && Math.abs(upY - downEventY) < CLICK_ACTION_THRESHOLD) {
                    mColorFillPresenter.onClick(v);
                    return true;
                }
                break;
            }
        }
        // Other events, and releases that moved too far, are handed to the activity's own touch
        // handling and its result is returned.
        return getActivity().onTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        if(mLayout != null) {
            mLayout.setOnTouchListener(null);
        }
        if(mColorFillPresenter != null) {
            mColorFillPresenter.destroy();
        }
        super.onDestroy();
    }
}
