/*
 * Binds the shared list of Song objects to rows whose title icon shows each song's state, and
 * carries out swipe removal with an undo Snackbar. mSongs is the list reference passed in, so
 * removing or restoring a row changes the caller's list directly. SongHolder forwards row taps,
 * with the adapter position, to the registered RecyclerItemClickListener, and SongsPresenter and
 * the activity decide what a tap does. When a removal is not undone, the song's file on disk is
 * deleted once the Snackbar goes away.
 */
package com.valnevio.babygame.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnevio.babygame.R;
import com.valnevio.babygame.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} for {@link Song}
 */
class SongsAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Not a copy: this is the same list object the caller passed.
     */
    private ArrayList mSongs;

    interface RecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    private RecyclerItemClickListener mRecyclerItemClickListener;

    SongsAdapter(Context context, ArrayList songs, ItemTouchHelper itemTouchHelper) {
        this.mContext = context;
        this.mSongs = songs;
        this.mItemTouchHelper = itemTouchHelper;
    }
    /**
     * Set when a row is swiped away and cleared by undo; the Snackbar's dismiss callback reads it
     * to decide whether to delete the file.
     */
    private boolean mIsDeleted;
    private ItemTouchHelper mItemTouchHelper;

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The helper is null when swiping is not wanted, as outside edit mode in SongsActivity.
        if(mItemTouchHelper != null) {
            mItemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return new SongHolder(inflater.inflate(R.layout.recycler_item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SongHolder songHolder = (SongHolder) holder;
        Song song = (Song) mSongs.get(position);
        songHolder.songTitleTextView.setText(song.getTitle());
        // Icon priority: playing wins over a missing file, which wins over the normal icon;
        // bundled songs (isDefaultSong) and user songs get different audiotrack drawables.
        if (song.isPlaying()) {
            songHolder.songTitleTextView.setCompoundDrawablesWithIntrinsicBounds(Util.getDrawable(mContext, R.drawable.ic_stop), null, null, null);
        } else if (!song.exists()) {
            songHolder.songTitleTextView.setCompoundDrawablesWithIntrinsicBounds(Util.getDrawable(mContext, R.drawable.ic_error_outline), null, null, null);
        } else {
            songHolder.songTitleTextView.setCompoundDrawablesWithIntrinsicBounds(song.isDefaultSong() ? Util.getDrawable(mContext, R.drawable.ic_audiotrack) : Util.getDrawable(mContext, R.drawable.ic_audiotrack_primary), null, null, null);
        }
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    void onItemRemoved(@NonNull final RecyclerView.ViewHolder viewHolder, final RecyclerView recyclerView) {
        // Position and song are captured before removal so undo can put the same object back at
        // the same index.
        final int adapterPosition = viewHolder.getAdapterPosition();
        final Song song = (Song) mSongs.get(adapterPosition);
        mIsDeleted = true;

        final Snackbar snackbar = Snackbar.make(recyclerView,
                mContext.getString(R.string.id_remove) + " " + song.getTitle(),
                Snackbar.LENGTH_LONG).setAction(mContext.getString(R.string.id_undo), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user swipes item but clicks undo
                // restore list item position in list
                mSongs.add(adapterPosition, song);
                notifyItemInserted(adapterPosition);
                recyclerView.scrollToPosition(adapterPosition);
                mIsDeleted = false;
            }
        });
        snackbar.show();
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // no undo was clicked, so the item swipe is considered final and
                // the file is deleted permanently
                if (mIsDeleted) {
                    File fileToDelete = new File(song.getFilePath());
                    // Only a path with an existing file behind it is deleted; other paths are
                    // skipped.
                    if (fileToDelete.exists()) {
                        fileToDelete.delete();
                    }
                }
            }

            @Override
            public void onShown(Snackbar sb) {
            }
        });
        // The row leaves the list right away; the Snackbar only decides whether the file is
        // deleted too.
        mSongs.remove(adapterPosition);
        notifyItemRemoved(adapterPosition);
    }

    void setRecyclerItemClickListener(RecyclerItemClickListener recyclerItemClickListener) {
        this.mRecyclerItemClickListener = recyclerItemClickListener;
    }

    private class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView songTitleTextView;
        private ImageView stopImageView;

        SongHolder(View itemView) {
            super(itemView);
            songTitleTextView = itemView.findViewById(R.id.songTitleTextView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are ignored.
            if (mRecyclerItemClickListener != null) {
                mRecyclerItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
