/*
 * Turns a swatch index into two updates: the adapter's highlighted position, refreshed with
 * notifyDataSetChanged, and the drawing view's paint color, read from the same array the adapter
 * shows.
 */
package com.valnevio.babygame.freeDrawingGame;

class FreeDrawingPresenter {

	private ColorSelectionAdapter mColorSelectionAdapter;
	private FreeDrawingView mFreeDrawingView;
	private int[] mColors;

	FreeDrawingPresenter(final ColorSelectionAdapter colorSelectionAdapter, final FreeDrawingView freeDrawingView, final int[] colors) {
		mColorSelectionAdapter = colorSelectionAdapter;
		mFreeDrawingView = freeDrawingView;
		mColors = colors;
	}

	void handleColorSelection(final int position) {
		this.mColorSelectionAdapter.setSelectedColorPosition(position);
		this.mColorSelectionAdapter.notifyDataSetChanged();
		this.mFreeDrawingView.setPaintColor(mColors[position]);
	}

}
