/*
 * Hosts one StringView from the drag-string layout and ties its sound to the fragment lifecycle.
 * Each resume gives the view a new random song from SoundManager, and each pause stops whatever
 * the view is playing.
 */
package com.valnevio.babygame.dragStringGame;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnevio.babygame.R;
import com.valnevio.babygame.harpGame.StringView;
import com.valnevio.babygame.settings.SoundManager;

public class DragStringGameFragment extends Fragment {

	private static final String LOCAL_PATH = "android.resource://com.valnevio.babygame/";

	private StringView stringView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_drag_string, container, false);
		setUp(view);
		return view;
	}

	private void setUp(final View view) {
		stringView = view.findViewById(R.id.stringView);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs whenever the fragment leaves the foreground, so a sound started by a pluck never
		// keeps playing behind another screen.
		stringView.stopPlaying();
	}

	@Override
	public void onResume() {
		super.onResume();
		stringView.setSong(SoundManager.random());
	}
}
