/*
 * Builds the free-drawing screen: a FreeDrawingView created in code and placed in a frame layout,
 * plus a horizontal RecyclerView of color swatches. The fragment, ColorSelectionAdapter and
 * FreeDrawingPresenter share the same mColors array, so a tapped index means the same color
 * everywhere. A swatch click goes from the adapter's listener to the presenter, which moves the
 * highlight and sets the view's paint color. The options menu adds an action that clears the
 * canvas.
 */
package com.valnevio.babygame.freeDrawingGame;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valnevio.babygame.R;

public class FreeDrawingGameFragment extends Fragment {

	private ColorSelectionAdapter mColorSelectionAdapter;
	private ColorSelectionAdapter.RecyclerItemClickListener mRecyclerItemClickListener;
	private RecyclerView mColorsRecyclerView;
	private FrameLayout mDrawingFrameLayout;
	private FreeDrawingView mFreeDrawingView;
	private LinearLayoutManager mLayoutManager;
	private FreeDrawingPresenter mFreeDrawingPresenter;
	/**
	 * Index 0 is the swatch highlighted at start, because the adapter's selected position begins
	 * at 0.
	 */
	private int[] mColors = new int[]{
			Color.BLACK,
			Color.GRAY,
			Color.RED,
			Color.MAGENTA,
			Color.YELLOW,
			Color.GREEN,
			Color.CYAN
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_free_drawing, container, false);
		setUp(view);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.free_drawing_menu, menu);
		if (menu != null) {
			// The inflated menu resource contains a start_free_drawing_game item; removing it
			// leaves only the other entries on this screen.
			menu.removeItem(R.id.start_free_drawing_game);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
			case R.id.clear_canvas_menuItem:
				mFreeDrawingView.clearCanvas();
				break;
			default:
				break;
		}
		// Returns the superclass result even after the canvas is cleared; Fragment's default is
		// false, so the selection is not reported as consumed here.
		return super.onOptionsItemSelected(item);
	}

	private void setUp(final View view) {
		// Without this call onCreateOptionsMenu is never invoked, and the clear action never
		// appears.
		setHasOptionsMenu(true);
		mDrawingFrameLayout = view.findViewById(R.id.drawing_FrameLayout);
		mColorsRecyclerView = view.findViewById(R.id.color_picker_recyclerView);
		mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		mFreeDrawingView = new FreeDrawingView(getActivity());
		mColorSelectionAdapter = new ColorSelectionAdapter(getActivity(), this.mColors);
		// Built after the adapter and the view because it keeps references to both and updates
		// them on every swatch click.
		mFreeDrawingPresenter = new FreeDrawingPresenter(mColorSelectionAdapter, mFreeDrawingView, this.mColors);
		mRecyclerItemClickListener = new ColorSelectionAdapter.RecyclerItemClickListener() {
			@Override
			public void onItemClick(final View v, final int position) {
				mFreeDrawingPresenter.handleColorSelection(position);
			}
		};
		mColorSelectionAdapter.setRecyclerItemClickListener(mRecyclerItemClickListener);
		mColorsRecyclerView.setLayoutManager(mLayoutManager);
		mColorsRecyclerView.setAdapter(mColorSelectionAdapter);
		// The drawing view is not part of the layout, so it appears on screen only once it is
		// added here.
		mDrawingFrameLayout.addView(mFreeDrawingView);
	}

}
