/*
 * Feeds a RecyclerView one swatch per entry of an int color array. Each item's background is
 * painted with its color, and the item whose index equals the stored position is marked selected.
 * Item clicks are forwarded with their adapter position to a listener set from outside. The
 * adapter never changes the selection itself, so the caller must call setSelectedColorPosition and
 * then refresh the list before the highlight moves.
 */
package com.valnevio.babygame.freeDrawingGame;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnevio.babygame.R;

class ColorSelectionAdapter extends RecyclerView.Adapter {

	private RecyclerItemClickListener mRecyclerItemClickListener;
	private Context mContext;
	private int[] mColors;
	/**
	 * Index of the highlighted swatch; it starts at 0, so the first color shows as selected before
	 * any click.
	 */
	private int mPosition;

	ColorSelectionAdapter(final Context context, final int[] colors) {
		this.mContext = context;
		this.mColors = colors;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		return new ColorHolder(inflater.inflate(R.layout.recycler_item_color_selector, parent, false));
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final ColorHolder colorHolder = (ColorHolder) holder;
		colorHolder.colorView.setBackgroundColor(mColors[position]);
		// Every bind sets the selected state explicitly, so a recycled holder never keeps the
		// highlight of the item it showed before.
		colorHolder.selectorView.setSelected(this.mPosition == position);
	}

	@Override
	public int getItemCount() {
		return mColors.length;
	}

	void setRecyclerItemClickListener(final RecyclerItemClickListener recyclerItemClickListener) {
		this.mRecyclerItemClickListener = recyclerItemClickListener;
	}

	void setSelectedColorPosition(final int position) {
		this.mPosition = position;
	}

	interface RecyclerItemClickListener {
		void onItemClick(View view, int position);
	}

	private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private View colorView;
		private View selectorView;

		ColorHolder(final View itemView) {
			super(itemView);
			this.colorView = itemView.findViewById(R.id.color_view);
			this.selectorView = itemView.findViewById(R.id.color_selector_view);
			selectorView.setSelected(false);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(final View v) {
			// Clicks that arrive before a listener is set are dropped.
			if (mRecyclerItemClickListener != null) {
				mRecyclerItemClickListener.onItemClick(v, getAdapterPosition());
			}
		}
	}

}
