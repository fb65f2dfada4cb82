/*
 * Lists the game's songs from the shared SoundManager.SONGS list and, when started with EDIT_MODE,
 * lets the user add and remove them. Taps go through SongsAdapter's click listener to
 * SongsPresenter, which plays or stops a song. Swipes go through the ItemTouchHelper to the
 * presenter and adapter, which remove the song from that same list. New songs come from the system
 * document picker: local Uris are added at once with a persisted read grant, and others go to
 * DownloadSongIntentService and come back through DownloadResultReceiver with a file path. onPause
 * stops playback and, in edit mode, saves the list through SoundManager.
 */
package com.valnevio.babygame.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.valnevio.babygame.AppPrefs;
import com.valnevio.babygame.R;
import com.valnevio.babygame.base.BaseActivity;
import com.valnevio.babygame.util.Constants;
import com.valnevio.babygame.util.Util;

public class SongsActivity extends BaseActivity {

    /**
     * Intent extra key; true enables adding songs and removing them by swipe.
     */
    public static final String EDIT_MODE = "edit_mode";
    private static final int PICK_SONG_REQUEST = 1;
    private RecyclerView mSongsRecyclerView;
    private SongsAdapter mSongsAdapter;
    private SongsPresenter mSongsPresenter;
    private boolean mInEditMode;
    private SongsAdapter.RecyclerItemClickListener mRecyclerItemClickListener;
    private DownloadResultReceiver mDownloadResultReceiver;
    private ProgressDialog progressDialog;
    /**
     * Stays null outside edit mode, in which case the adapter attaches no swipe handling.
     */
    ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songs);
        setUp();
    }

    private void setUp() {
        setTitle(getResources().getString(R.string.id_songs));
        mInEditMode = getIntent().getBooleanExtra(EDIT_MODE, false);

        /*
          When in edit mode, add a floating button that allows the user to select a new song to be added
          to the game.
         */
        if (mInEditMode) {
            findViewById(R.id.addSongFloatingButton).setVisibility(View.VISIBLE);
            // Drag flags 0 and swipe flags left and right: rows can be swiped away but not
            // reordered.
            itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false; //true will move and animate list item's position
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                    // The song is looked up before the presenter asks the adapter to remove the
                    // row, because that removal takes it out of SoundManager.SONGS and shifts
                    // later positions.
                    mSongsPresenter.handleItemSwiped(viewHolder, mSongsRecyclerView, SoundManager.SONGS.get(viewHolder.getAdapterPosition()));
                }
            });
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mSongsRecyclerView = findViewById(R.id.songsRecyclerView);
        // adds a horizontal separator
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mSongsRecyclerView.getContext(), layoutManager.getOrientation());
        mSongsRecyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter gets SoundManager.SONGS itself, so adds and removals through either
        // reference change the same list.
        mSongsAdapter = new SongsAdapter(this, SoundManager.SONGS, itemTouchHelper);
        mSongsPresenter = new SongsPresenter(this, mSongsAdapter);
        mSongsRecyclerView.setLayoutManager(layoutManager);
        mSongsRecyclerView.setAdapter(mSongsAdapter);

        mRecyclerItemClickListener = new SongsAdapter.RecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Song song = SoundManager.SONGS.get(position);
                boolean playing = mSongsPresenter.handleSongItemClick(song);
                // handleSongItemClick returns false only when playback could not start; the extra
                // refresh then redraws the row.
                if (!playing) {
                    mSongsAdapter.notifyDataSetChanged();
                }
            }
        };
        mSongsAdapter.setRecyclerItemClickListener(mRecyclerItemClickListener);

        // Initialize download receiver and progress dialog
        mDownloadResultReceiver = new DownloadResultReceiver(new Handler());
        progressDialog = new ProgressDialog(this);
        // Not cancelable: the spinner blocks input until DownloadResultReceiver dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.id_downloading_file));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing song so audio does not continue after leaving the screen.
        mSongsPresenter.onPause();
        if (mInEditMode) {
            // Only edit mode can change the list, so only then is it saved.
            SoundManager.saveSongs();
        }
    }

    /**
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result, such as when the picker is backed out of, adds nothing.
        if (data != null) {
            // For multi select
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    addFile(uri);
                }
            } else {
                addFile(data.getData());
            }
        }
    }

    /**
     * Decides how a picked Uri becomes a song. Local Uris are added directly and remote ones are
     * downloaded; off Wi-Fi the user is asked first, unless they ticked the dialog's
     * don't-show-again box.
     */
    private void addFile(Uri uri) {
        String songTitle = Util.getFileName(this, uri);
        if (Util.isLocalFile(uri)) {
            // The song is played from this uri on later starts too, so the picker's read grant is
            // kept past this activity.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            addSong(songTitle, uri);
        } else {
            if (Util.isWifiOn(this)) {
                downloadFile(uri);
            } else {
                boolean showDialog = AppPrefs.getInstance().getBooleanPref(Constants.SHOW_DOWNLOAD_DIALOG, true);
                if (showDialog) {
                    showDownloadDialog(uri);
                } else {
                    downloadFile(uri);
                }
            }
        }
    }

    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    /**
     * Hands the Uri and the receiver to the download service and shows the spinner; a null Uri
     * starts nothing.
     */
    private void downloadFile(Uri intentData) {
        if (intentData != null) {
            Intent startIntent = new Intent(this, DownloadSongIntentService.class);
            startIntent.putExtra(DownloadSongIntentService.RECEIVER, mDownloadResultReceiver);
            startIntent.putExtra(DownloadSongIntentService.URI, intentData);
            startService(startIntent);
            progressDialog.show();
        }
    }

    /**
     * Used for downloaded files: the path is parsed as a Uri, and Song then takes its file path
     * from that Uri.
     */
    private void addSong(String title, String path) {
        addSong(title, Uri.parse(path));
    }

    /**
     * Appends a song unless an equal one, compared by Uri, is already in the list; a duplicate
     * shows a toast and leaves the list unchanged.
     */
    private void addSong(String title, Uri uri) {
        Song pickedSong = new Song(title, uri);
        for (Song song : SoundManager.SONGS) {
            if (song.equals(pickedSong)) {
                Toast.makeText(getApplicationContext(), getString(R.string.id_already_added), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        SoundManager.SONGS.add(pickedSong);
        mSongsAdapter.notifyDataSetChanged();
    }

    private void showDownloadDialog(final Uri uri) {
        View downloadDialogView = View.inflate(this, R.layout.dialog_download_file, null);
        CheckBox dontShowAgainCheckBox = downloadDialogView.findViewById(R.id.dont_show_again_checkBox);
        dontShowAgainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written on each toggle, before either button is pressed; a
                // checked box stores false, so later off-Wi-Fi picks download without asking.
                AppPrefs.getInstance().putBooleanPref(Constants.SHOW_DOWNLOAD_DIALOG, !isChecked);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(downloadDialogView)
                .setTitle(getString(R.string.id_download_question))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.id_cancel), null)
                .setPositiveButton(getString(R.string.id_download_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadFile(uri);
                    }
                });
        AlertDialog downloadDialog = builder.create();
        downloadDialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addSongFloatingButton) {
            // Passing null stops the current player without changing any song's playing flag.
            mSongsPresenter.stopPlaying(null);
            // let the user pick one or more audio files
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            // The persistable grant flag is what lets addFile take a persistable permission on the
            // returned Uri.
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("audio/*");
            startActivityForResult(intent, PICK_SONG_REQUEST);
        } else {
            // Ids other than the add button go to BaseActivity's handler.
            super.onClick(view);
        }
    }

    /**
     * Receives results from {@link DownloadSongIntentService}
     */
    private class DownloadResultReceiver extends ResultReceiver {
        DownloadResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // SUCCESS and ALREADY_DOWNLOADED both carry the file path and song title and are
            // handled the same way.
            switch (resultCode) {
                // download failed
                case DownloadSongIntentService.ERROR:
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.id_error_download), Toast.LENGTH_SHORT).show();
                    break;
                // downloaded, or already downloaded before
                case DownloadSongIntentService.SUCCESS:
                case DownloadSongIntentService.ALREADY_DOWNLOADED:
                    String filePath = resultData.getString(DownloadSongIntentService.FILEPATH);
                    String songName = resultData.getString(DownloadSongIntentService.SONG_TITLE);
                    // addSong skips the song when its Uri is already in the list, which covers a
                    // file that ALREADY_DOWNLOADED reports again.
                    addSong(songName, filePath);
                    mSongsAdapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    break;
            }
            super.onReceiveResult(resultCode,  resultData);
        }
    }
}
