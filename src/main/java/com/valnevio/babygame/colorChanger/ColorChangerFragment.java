/*
 * Shows a full-screen color that follows a seek bar. Each bar position indexes one entry of the
 * changer_colors resource array. Moving the bar plays a ding and fades the root FrameLayout's
 * background from the previous color to the selected one over 100 ms. init reads the colors, sizes
 * the bar to the array and starts it at the middle entry. animateColorChange keeps mCurrentColor
 * as the start color of the next fade.
 */
package com.valnevio.babygame.colorChanger;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.valnevio.babygame.R;
import com.valnevio.babygame.settings.SoundManager;

public class ColorChangerFragment extends Fragment {

    private FrameLayout layout;
    private int[] mColorsArray;
    /**
     * Color the next fade starts from; it is 0, fully transparent, until the first call sets it.
     */
    private int mCurrentColor;

    public static ColorChangerFragment newInstance() {
        return new ColorChangerFragment();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_changer, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        layout = ((FrameLayout) view);
        SeekBar seekBar = view.findViewById(R.id.seekBar);
        mColorsArray = getResources().getIntArray(R.array.changer_colors);
        // For a 7-color array this is 3, the middle entry, and the bar's range 0..6 makes every
        // progress a valid index.
        int halfwayProgress = mColorsArray.length / 2;
        animateColorChange(halfwayProgress);
        seekBar.setMax(mColorsArray.length - 1);
        seekBar.setProgress(halfwayProgress);
        // The listener is attached after setProgress, so that first change does not trigger a
        // second sound and fade.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                animateColorChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void animateColorChange(int progress) {
        SoundManager.playSound(getContext(), R.raw.ding);
        int newColor = mColorsArray[progress];
        ObjectAnimator backgroundColorAnim = ObjectAnimator.ofObject(layout,
                "backgroundColor",
                new ArgbEvaluator(),
                mCurrentColor,
                newColor);
        backgroundColorAnim.setDuration(100);
        backgroundColorAnim.start();
        // Updated right away, so a change made during a running fade starts from the earlier
        // target color, not from the partly blended one.
        mCurrentColor = newColor;
    }



}
