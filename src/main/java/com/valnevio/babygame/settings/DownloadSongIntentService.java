/*
 * Copies a song from a content Uri on a worker thread into an app-named folder under the public
 * Music directory, reporting back through the ResultReceiver passed in the intent. onHandleIntent
 * resolves the file name, creates the folder if needed and, when a file of that name already
 * exists, reports SUCCESS with its path instead of copying. Otherwise downloadFileFromInputStream
 * streams the content across in 1 MiB chunks. Success puts the path and title in the shared
 * bundle; failures send ERROR.
 */
package com.valnevio.babygame.settings;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.valnevio.babygame.R;
import com.valnevio.babygame.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadSongIntentService extends IntentService {

    public static final String RECEIVER = "receiver";
    public static final String URI = "uri";
    public static final String FILEPATH = "filePath";
    public static final String SONG_TITLE = "songTitle";
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int ALREADY_DOWNLOADED = 2;

    /**
     * Both fields are shared across requests: the receiver is replaced on each intent, and the
     * bundle is created by the no-argument constructor and reused for every result.
     */
    private ResultReceiver mResultReceiver;
    private Bundle mBundle;


    public DownloadSongIntentService(String name) {
        super(name);
    }

    public DownloadSongIntentService() {
        super(DownloadSongIntentService.class.getName());
        mBundle = new Bundle();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        File mediaStorageDir;
        File musicFile;
        mResultReceiver = intent.getParcelableExtra(RECEIVER);
        Uri uri = intent.getParcelableExtra(URI);
        // The destination file takes the display name resolved from the Uri.
        String songTitle = Util.getFileName(getApplicationContext(), uri);

        // The folder is named after the app and sits in the shared Music directory; if mkdirs
        // fails, ERROR is sent with the shared bundle and nothing is copied.
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                getString(R.string.app_name));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("DownloadSong", "failed to create songs directory");
                mResultReceiver.send(ERROR, mBundle);
                return;
            }
        }

        //check if the song already exist
        musicFile = new File(mediaStorageDir, songTitle);
        // A file with the same name counts as already downloaded and is reported as SUCCESS,
        // without its contents being compared.
        if (musicFile.exists()) {
            sendResult(musicFile.getPath(), songTitle);
            return;
        }


        downloadFileFromInputStream(uri, musicFile.getPath(), songTitle);
    }

    private void downloadFileFromInputStream(Uri sourceUri, String destPath, String songTitle) {
        InputStream is = null;
        OutputStream os = null;
        try {
            // The buffer is 1 MiB, and each write copies only the read bytes actually returned, so
            // the final partial chunk is written at its exact length.
            int bufferSize = 1024 * 1024;
            is = getContentResolver().openInputStream(sourceUri);
            os = new FileOutputStream(destPath);
            byte[] bytesIn = new byte[bufferSize];
            int read;
            if (is != null) {

                while ((read = is.read(bytesIn)) != -1) {
                    os.write(bytesIn, 0, read);
                }

                os.flush();
                os.close();
                is.close();
                sendResult(destPath, songTitle);
            }
        } catch (Exception e) {
            // Any failure while opening, reading or writing is reported as ERROR. The partial copy
            // is deleted, so a later request does not take it for the whole song.
            new File(destPath).delete();
            mResultReceiver.send(ERROR, mBundle);
            e.printStackTrace();
        } finally {
            // Closes the streams on the failure paths too; closing a closed stream does nothing.
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the path and title into the shared bundle, overwriting any earlier values, then sends
     * SUCCESS.
     */
    private void sendResult(String filePath, String title) {
        mBundle.putString(FILEPATH, filePath);
        mBundle.putString(SONG_TITLE, title);
        mResultReceiver.send(SUCCESS, mBundle);
    }
}
