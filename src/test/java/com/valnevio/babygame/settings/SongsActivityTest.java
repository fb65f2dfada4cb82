/*
 * Robolectric tests for the songs screen: playing, adding picked documents, copying cloud
 * documents through DownloadSongIntentService, and swipe-to-remove with undo. setUp restores the
 * four built-in songs into the static SoundManager.SONGS list that the assertions inspect, writes
 * a five-byte temp file, and registers CloudProvider to serve it. open builds the screen with or
 * without EDIT_MODE. pick answers the document picker the add button starts. download runs
 * synchronously whatever service the screen started, and questions counts the Wi-Fi prompts shown.
 */
package com.valnevio.babygame.settings;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnevio.babygame.AppPrefs;
import com.valnevio.babygame.R;
import com.valnevio.babygame.TestSupport;
import com.valnevio.babygame.base.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongsActivityTest {

    /**
     * A cloud document provider: it names its one document and serves its bytes; any other
     * document fails to open.
     */
    public static class CloudProvider extends ContentProvider {
        /**
         * Only this document opens. document/8 has the same authority, so its name query succeeds
         * but openFile throws, which drives the download failure path.
         */
        static final Uri SONG = Uri.parse("content://test.cloud.documents/document/7");
        /**
         * Static because Robolectric creates the provider instance itself from the class; setUp
         * assigns the file before any open.
         */
        static File sFile;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI gets one row holding only DISPLAY_NAME, built from the last path segment.
            // For example, document/7 gives "Cloud song 7.mp3", the title and file name asserted
            // later.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Cloud song " + uri.getLastPathSegment() + ".mp3"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (!SONG.equals(uri)) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(sFile, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws IOException {
        TestSupport.freshInstall();
        // The songs as the main menu restores them.
        SoundManager.restoreSongs();
        // Five bytes, so a copy of length 5 shows that the whole content was copied.
        CloudProvider.sFile = File.createTempFile("cloud", ".mp3");
        FileOutputStream out = new FileOutputStream(CloudProvider.sFile);
        out.write(new byte[]{1, 2, 3, 4, 5});
        out.close();
        // Registers the provider under the authority used by SONG and by document/8.
        Robolectric.setupContentProvider(CloudProvider.class, "test.cloud.documents");
    }

    private static ActivityController<SongsActivity> open(boolean editMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongsActivity.class)
                .putExtra(SongsActivity.EDIT_MODE, editMode);
        // setup takes the screen through create, start and resume; the controller is returned so
        // that a test can pause it later.
        return Robolectric.buildActivity(SongsActivity.class, intent).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapPlaysASongAndASecondTapStopsIt() {
        SongsActivity activity = open(false).get();
        // Outside edit mode the add button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.addSongFloatingButton).getVisibility());
        RecyclerView list = activity.findViewById(R.id.songsRecyclerView);
        assertEquals("If you are happy", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        assertTrue(SoundManager.SONGS.get(0).isPlaying());
        assertTrue(TestSupport.lastPlayed(R.raw.if_you_are_happy));
        // Runs work posted by the first tap before the second tap tries to stop the song.
        idle();
        list.getChildAt(0).performClick();
        assertFalse(SoundManager.SONGS.get(0).isPlaying());
    }

    /**
     * The add button, then the document picker's answer.
     */
    private static void pick(SongsActivity activity, Uri uri) {
        activity.findViewById(R.id.addSongFloatingButton).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("audio/*", picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void aLocalPickIsAddedOnceAndKeptForTheNextStart() {
        ActivityController<SongsActivity> controller = open(true);
        SongsActivity activity = controller.get();
        Uri local = Uri.parse("content://com.android.externalstorage.documents/document/lullaby.mp3");
        pick(activity, local);
        // Four restored songs plus the pick gives five, and the pick is appended last at index 4.
        assertEquals(5, SoundManager.SONGS.size());
        assertEquals("lullaby.mp3", SoundManager.SONGS.get(4).getTitle());
        // The read grant outlives this screen, so the song still plays after a restart.
        assertEquals(local, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // Picking the same URI again only shows a toast, and the count stays at five.
        pick(activity, local);
        assertEquals(activity.getString(R.string.id_already_added), ShadowToast.getTextOfLatestToast());
        assertEquals(5, SoundManager.SONGS.size());

        // Simulates a restart: the in-memory list is cleared, first-run is turned off, and
        // MainActivity must rebuild the list from storage with the picked URI still at index 4.
        controller.pause();
        SoundManager.clear();
        AppPrefs.getInstance().putBooleanPref("FIRST_TIME_RUNNING", false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(5, SoundManager.SONGS.size());
        assertEquals(local, SoundManager.SONGS.get(4).getUri());
    }

    /**
     * Runs the download service on what the screen asked of it.
     */
    private static void download(SongsActivity activity) {
        // Robolectric does not run started services, so the intent the screen sent is handed to a
        // fresh service instance by hand. The idle then delivers anything the service posted back
        // to the main thread.
        Intent intent = shadowOf(activity).getNextStartedService();
        DownloadSongIntentService service = Robolectric.buildIntentService(DownloadSongIntentService.class, intent).create().get();
        service.onHandleIntent(intent);
        idle();
    }

    /**
     * How many times the Wi-Fi question was shown; the progress dialog is no question.
     */
    private static int questions() {
        int count = 0;
        // The check is against the support-library AlertDialog, so a framework
        // android.app.ProgressDialog would not be counted.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aCloudPickIsCopiedIntoTheMusicFolderAfterTheWifiQuestion() {
        SongsActivity activity = open(true).get();
        pick(activity, CloudProvider.SONG);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) question.findViewById(R.id.dont_show_again_checkBox)).setChecked(true);
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        download(activity);

        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "Baby Game/Cloud song 7.mp3");
        // The copy lands in Music/Baby Game under the provider's display name, and its length
        // equals the five source bytes.
        assertEquals(5, copy.length());
        Song song = SoundManager.SONGS.get(4);
        assertEquals("Cloud song 7.mp3", song.getTitle());
        assertEquals(copy.getPath(), song.getFilePath());

        // "Don't show again" was ticked: the next pick downloads at once, and a failure says so.
        pick(activity, Uri.parse("content://test.cloud.documents/document/8"));
        // The count stays at one, so the second pick asked nothing.
        assertEquals(1, questions());
        download(activity);
        assertEquals(activity.getString(R.string.id_error_download), ShadowToast.getTextOfLatestToast());
        assertEquals(5, SoundManager.SONGS.size());
    }

    @Test
    public void onWifiACloudPickDownloadsWithoutAsking() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network, so the screen is expected to start the download with
        // no prompt.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SongsActivity activity = open(true).get();
        pick(activity, CloudProvider.SONG);
        assertEquals(0, questions());
        download(activity);
        assertEquals(5, SoundManager.SONGS.size());
    }

    @Test
    public void aSwipeRemovesASongUntilUndo() {
        SongsActivity activity = open(true).get();
        RecyclerView list = activity.findViewById(R.id.songsRecyclerView);
        // Reads ItemTouchHelper's private mCallback so the swipe can be delivered directly,
        // without simulating a drag.
        ItemTouchHelper.Callback swipe = ReflectionHelpers.getField(activity.itemTouchHelper, "mCallback");
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // Idling lets the removal and the snackbar appear; the list drops from four songs to
        // three.
        idle();
        assertEquals(3, SoundManager.SONGS.size());
        TextView message = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Removed If you are happy", message.getText().toString());

        // The snackbar action restores the song at its original position 0.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(4, SoundManager.SONGS.size());
        assertEquals("If you are happy", SoundManager.SONGS.get(0).getTitle());
    }
}
