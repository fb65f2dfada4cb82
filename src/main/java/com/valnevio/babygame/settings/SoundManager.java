/*
 * Keeps the app's song list in a shared static list, saves it as a JSON array string in
 * preferences, and plays sounds and vibrations. restoreSongs fills the list from preferences and
 * saveSongs writes it back. random picks a playable entry from the list. Every playSound overload
 * ends in the Uri variant, which prepares and starts a MediaPlayer synchronously and returns null
 * on failure. The Song overloads that take a listener or a stream flag then call setExists(false)
 * on that song, and players that finish are released by their completion listener.
 */
package com.valnevio.babygame.settings;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.support.annotation.Nullable;

import com.valnevio.babygame.AppPrefs;
import com.valnevio.babygame.R;
import com.valnevio.babygame.util.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Configure sounds for the applications.
 *  List of available songs.
 *  All sound and vibration are configured and handled here.
 */
public class SoundManager {

    /**
     * Appending a raw resource id to this prefix forms the android.resource URI of that resource,
     * as the int overloads of playSound do.
     */
    public static final String LOCAL_PATH = "android.resource://com.valnevio.babygame/";
    private static final int DEFAULT_VIBRATE_MILLIS = 75;

    /**
     * Shared mutable list: restoreSongs and initializeSongsList fill it, clear empties it,
     * saveSongs serializes it and random samples it, with no synchronization around any of these.
     */
    public static ArrayList<Song> SONGS = new ArrayList<>();

    /**
     * Appends the four bundled raw songs to whatever SONGS already holds.
     */
    private static void initializeSongsList() {
        SONGS.add(new Song("If you are happy", R.raw.if_you_are_happy));
        SONGS.add(new Song("Bingo", R.raw.bingo));
        SONGS.add(new Song("ABC song", R.raw.abc));
        SONGS.add(new Song("Old MacDonald has a farm", R.raw.old_macdonald));
    }

    public static void clear() {
        SONGS.clear();
    }

    /**
     * Writes every entry in SONGS, including entries whose exists() is false, as one JSON array
     * string under SONGS_PREFS, replacing the previous value.
     */
    public static void saveSongs() {
        //prepare json array
        JSONArray songsArray = new JSONArray();
        for (int i = 0; i < SONGS.size(); i++) {
            Song song = SONGS.get(i);
            songsArray.put(song.toJsonObject());
        }

        //save list to shared preferences
        AppPrefs.getInstance().putStringPref(Constants.SONGS_PREFS, songsArray.toString());
    }

    /**
     * Appends to SONGS without clearing it. An empty or malformed stored string fails to parse and
     * leaves songsArray null, so the built-in list is used instead. On a first run the built-in
     * songs are added first and any parsed stored songs follow them. Stored entries whose exists()
     * is false are dropped.
     */
    public static void restoreSongs() {

        boolean appFirstTimeRunning = AppPrefs.getInstance().getBooleanPref(Constants.FIRST_TIME_RUNNING, true);

        //restore list from shared preferences
        String songs = AppPrefs.getInstance().getStringPref(Constants.SONGS_PREFS, "");
        JSONArray songsArray = null;
        try {
            songsArray = new JSONArray(songs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //init songs
        if (appFirstTimeRunning || songsArray == null) {
            initializeSongsList();
        }

        //restore songs
        if (songsArray != null) {
            for (int i = 0; i < songsArray.length(); i++) {
                JSONObject jsonObject = songsArray.optJSONObject(i);
                Song song = new Song(jsonObject);

                //add only existing songs
                if (song.exists()) {
                    SONGS.add(song);
                }
            }
        }
    }

    /**
     * return a random song from the list.
     *
     * @return a random existing song, or the local default song if none exists
     */
    public static Song random() {
        return random(new Song(R.raw.if_you_are_happy));
    }

    /**
     * Tries songs in random order without repeats, using a copy so SONGS is untouched. With three
     * songs, an index from 0 to 2 is drawn and that song is removed; if it does not exist the
     * count drops to 2 and the next draw is from the two left. The loop stops at the first
     * existing song, leaving the count above zero, or after every song fails, leaving it at zero
     * so defaultSong is returned. An empty list also returns defaultSong.
     */
    public static Song random(Song defaultSong) {

        int songsSize = SONGS.size();
        if (songsSize != 0) {
            Random r = new Random();
            ArrayList<Song> songsClone = new ArrayList<>(SONGS);
            Song song;

            do {
                //pick a random song among the ones not tried yet
                int key = songsSize == 1 ? 0 : r.nextInt(songsSize);
                song = songsClone.get(key);
                songsClone.remove(song);
                //stop at the first existing song, or when all songs were tried
            } while (!song.exists() && --songsSize > 0);

            //an existing song was found
            if (songsSize != 0) {
                defaultSong = song;
            }
        }

        return defaultSong;
    }

    public static MediaPlayer playSound(Context context, int song) {
        return playSound(context, song, null);
    }

    public static MediaPlayer playSound(Context context, Song song) {
        return playSound(context, song.getUri(), false, null);
    }

    /**
     * A null player means the URI could not be prepared or started, so the song is flagged with
     * setExists(false).
     */
    public static MediaPlayer playSound(Context context, Song song, @Nullable MediaPlayer.OnCompletionListener onCompletionListener) {
        MediaPlayer mediaPlayer = playSound(context, song.getUri(), false, onCompletionListener);
        if (mediaPlayer == null) {
            song.setExists(false);
        }
        return mediaPlayer;
    }

    /**
     * The id is appended to LOCAL_PATH to form the resource URI before delegating.
     */
    public static MediaPlayer playSound(Context context, int song, @Nullable MediaPlayer.OnCompletionListener onCompletionListener) {
        Uri uri = Uri.parse(LOCAL_PATH + song);
        return playSound(context, uri, false, onCompletionListener);
    }

    public static MediaPlayer playSound(Context context, int song, boolean isVoiceCall) {
        Uri uri = Uri.parse(LOCAL_PATH + song);
        return playSound(context, uri, isVoiceCall, null);
    }

    public static MediaPlayer playSound(Context context, Song song, boolean isVoiceCall) {
        MediaPlayer mediaPlayer = playSound(context, song.getUri(), isVoiceCall, null);
        if (mediaPlayer == null) {
            song.setExists(false);
        }
        return mediaPlayer;
    }

    /**
     * Every other overload ends here. The stream type is set before setDataSource and prepare, and
     * prepare blocks until the source is ready. The completion listener runs the caller's listener
     * first and then releases the player, so the returned player must not be used after playback
     * completes.
     */
    public static MediaPlayer playSound(Context context, Uri uri, boolean isVoiceCall,
                                        @Nullable final MediaPlayer.OnCompletionListener onCompletionListener) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            if (isVoiceCall) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();
            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(mp);
                    }
                    mp.release();
                }
            });

        } catch (Exception e) {
            // Any failure, I/O or other, yields null, which is how callers detect a song that
            // cannot be played; the player is released first.
            mediaPlayer.release();
            mediaPlayer = null;
            e.printStackTrace();
        }
        return mediaPlayer;
    }

    /**
     * Stops and releases only a player that is currently playing; a paused or never-started player
     * is left as it is. On a player already released by the completion listener, isPlaying throws
     * IllegalStateException, which is caught and logged.
     */
    public static void stopPlaying(MediaPlayer mediaPlayer) {

        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static Integer getSongDuration(Context context, Song song) {
        return getSongDuration(context, song.getUri());
    }

    /**
     * Returns the duration metadata in milliseconds, or null when the source is rejected. A
     * missing or non-numeric value makes parseInt throw NumberFormatException, a subclass of
     * IllegalArgumentException, so those cases also return null.
     */
    public static Integer getSongDuration(Context context, Uri uri) {
        Integer duration;
        // The retriever holds native resources, so it is released whatever the outcome.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {

            retriever.setDataSource(context, uri);
            String duration_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Integer.parseInt(duration_str);
        } catch (IllegalArgumentException e) {
            duration = null;
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    /**
     * Uses DEFAULT_VIBRATE_MILLIS, 75 milliseconds.
     */
    public static void vibrate(Context context) {
        vibrate(context, DEFAULT_VIBRATE_MILLIS);
    }

    /**
     * Does nothing when the vibrator service is absent or the device reports no vibrator.
     */
    public static void vibrate(Context context, int milliseconds) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator()) {
            v.vibrate(milliseconds);
        }
    }

}
