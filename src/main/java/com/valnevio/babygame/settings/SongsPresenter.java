/*
 * Keeps one MediaPlayer and the last tapped song so that at most one song plays.
 * handleSongItemClick toggles a song, and playSound stops the previous song before SoundManager
 * starts the new one. The playing flag on each Song drives the adapter's stop icon and is cleared
 * on stop or on completion. handleItemSwiped and onPause both route through stopPlaying.
 */
package com.valnevio.babygame.settings;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;

/**
 * Presenter that handles playing of songs and swiping of a song from the list of songs
 */
class SongsPresenter {

    private SongsAdapter mSongsAdapter;
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    /*
     Only one song can be played at any time, hence if a new song is playing, the previous one
     has to be stopped.
     */
    private Song previousSong;

    SongsPresenter(Context context, SongsAdapter songsAdapter) {
        this.mContext = context;
        this.mSongsAdapter = songsAdapter;
    }

    void handleItemSwiped(RecyclerView.ViewHolder viewHolder, RecyclerView recyclerView, Song song) {
        mSongsAdapter.onItemRemoved(viewHolder, recyclerView);
        if (song.isPlaying()) {
            stopPlaying(song);
        }
        mSongsAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false only when playback failed to start; stopping a song returns true, so tapping a
     * playing song stops it and returns true.
     */
    boolean handleSongItemClick(Song song) {
        boolean songPlaying = true;
        if (song.isPlaying()) {
            stopPlaying(song);
            mSongsAdapter.notifyDataSetChanged();
        } else {
            songPlaying = playSound(song);
            mSongsAdapter.notifyDataSetChanged();
        }
        previousSong = song;
        return songPlaying;
    }

    private boolean playSound(final Song song) {
        boolean result = true;
        stopPlaying(previousSong);
        // A null player means playback did not start, and the song is left marked as not playing.
        mMediaPlayer = SoundManager.playSound(mContext, song, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                setPlayingSong(song, false);
            }
        });
        if (mMediaPlayer == null) {
            result = false;
        } else {
            setPlayingSong(song, true);
        }
        return result;
    }

    void stopPlaying(Song song) {
        SoundManager.stopPlaying(mMediaPlayer);
        // A null song skips the flag update; the player is stopped either way.
        setPlayingSong(song, false);
    }

    private void setPlayingSong(Song song, boolean playing) {
        if (song != null) {
            song.setIsPlaying(playing);
            mSongsAdapter.notifyDataSetChanged();
        }
    }

    public void onPause() {
        stopPlaying(previousSong);
    }
}
