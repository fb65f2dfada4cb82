/*
 * Value type for one playable track, either a bundled raw resource or a user-picked file or
 * content Uri. Every constructor funnels into Song(String, Uri), which sets the Uri and a file
 * path taken from uri.getPath(); the other constructors then override the resource id or the path.
 * Identity is the Uri alone, so equals and hashCode treat two songs with the same Uri as
 * duplicates. toJsonObject and the JSONObject constructor round-trip the four stored fields.
 */
package com.valnevio.babygame.settings;

import android.content.ContentResolver;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that represents a song.
 * Maps a readable {@link Song#mSongTitle} to a raw resource id and a {@link Uri} object.
 */
public class Song {

    /**
     * -1 marks a song with no raw resource; isDefaultSong tests exactly this value.
     */
    private int mRawSongResourceId = -1;
    private String mSongTitle;
    private Uri mUri;
    private boolean mExists = true;
    private String mFilePath;
    private boolean mIsPlaying;

    private static final String RESOURCE_ID = "resource_id";
    private static final String TITLE = "title";
    private static final String URI = "uri";
    private static final String PATH = "path";

    public Song(String songTitle, Uri uri) {
        this.mSongTitle = songTitle;
        this.mUri = uri;
        // For a plain filesystem path parsed as a Uri this is the path itself; SongsAdapter later
        // deletes the file at this path when a swipe is not undone.
        this.mFilePath = uri.getPath();
    }

    public Song(JSONObject jsonObject) {
        // optString returns an empty string for a missing key, so absent title or uri fields
        // become "" rather than null.
        this(jsonObject.optString(TITLE), Uri.parse(jsonObject.optString(URI)));
        this.mRawSongResourceId = jsonObject.optInt(RESOURCE_ID);
        this.mFilePath = jsonObject.optString(PATH);
    }


    public Song(int rawSongResourceId) {
        this("", Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://com.valnevio.babygame/" + rawSongResourceId));
        this.mRawSongResourceId = rawSongResourceId;
    }

    public Song(String songTitle, int rawSongResourceId) {
        this(songTitle, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://com.valnevio.babygame/" + rawSongResourceId));
        this.mRawSongResourceId = rawSongResourceId;
    }

    public Song(String songTitle, String filePath) {
        this(songTitle, Uri.parse(filePath));
        // Keeps the given string as the path instead of the parsed Uri's path.
        this.mFilePath = filePath;
    }

    public int getId() {
        return mRawSongResourceId;
    }

    String getTitle() {
        return mSongTitle;
    }

    public Uri getUri() {
        return mUri;
    }

    String getFilePath() {
        return mFilePath;
    }

    void setIsPlaying(boolean playing) {
        mIsPlaying = playing;
    }

    boolean isPlaying() {
        return mIsPlaying;
    }

    public boolean isDefaultSong() {
        return mRawSongResourceId != -1;
    }

    public JSONObject toJsonObject() {
        JSONObject songJson = new JSONObject();
        try {
            songJson.put(RESOURCE_ID, mRawSongResourceId);
            songJson.put(TITLE, mSongTitle);
            songJson.put(URI, mUri);
            songJson.put(PATH, mFilePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return songJson;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Song song = (Song) o;
        // Title, resource id and path are ignored, so a song re-added from the same Uri counts as
        // already present.
        return mUri.equals(song.mUri);
    }

    @Override
    public int hashCode() {
        return mUri.hashCode();
    }

    public boolean exists() {
        return mExists;
    }

    public void setExists(boolean exists) {
        mExists = exists;
    }
}
