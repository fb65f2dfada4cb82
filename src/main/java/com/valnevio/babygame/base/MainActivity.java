/*
 * Main menu screen of a child-oriented app: on creation it loads preferences, optionally pins the
 * task and, on the first run only, asks for a parent password and for storage and camera
 * permissions. Tile clicks open the game, phone, songs, gallery and camera screens, with gallery
 * and camera gated on runtime permissions. Settings and exit pass through the password dialog
 * unless the password preference is off, and the back key takes the same exit path. An overlay
 * options layout is shown from the action bar and hidden again by any touch outside it, which is
 * caught in dispatchTouchEvent.
 */
package com.valnevio.babygame.base;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valnevio.babygame.AppPrefs;
import com.valnevio.babygame.R;
import com.valnevio.babygame.camera.CameraActivity;
import com.valnevio.babygame.dialpadGame.PhoneActivity;
import com.valnevio.babygame.freeDrawingGame.FreeDrawingActivity;
import com.valnevio.babygame.photoGallery.PhotoGalleryActivity;
import com.valnevio.babygame.settings.SettingsActivity;
import com.valnevio.babygame.settings.SongsActivity;
import com.valnevio.babygame.settings.SoundManager;
import com.valnevio.babygame.util.Constants;
import com.valnevio.babygame.util.Util;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Storage and camera requests use separate codes so onRequestPermissionsResult can tell their
     * results apart.
     */
    private static final int REQUEST_READ_EXTERNAL_STORAGE_PERMISSION = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    /**
     * Overlay panel toggled by setOptionsMenuVisible; dispatchTouchEvent reads its visibility and
     * bounds on every touch, so it must be assigned in setUp before any touch arrives.
     */
    private View optionsMenuLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setUp();
        // Runs after setUp because pinScreen reads AppPrefs, which setUp initialises.
        pinScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        disableInternetIfNecessary();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items still fall through to the superclass call below, so its return value is
        // what the framework receives.
        final int id = item.getItemId();
        switch (id) {
            case R.id.overflow_menu:
                setOptionsMenuVisible(true);
                break;
            case R.id.start_free_drawing_game:
                startActivity(new Intent(this, FreeDrawingActivity.class));
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private void setOptionsMenuVisible(boolean visible) {
        optionsMenuLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * AppPrefs must be initialised first because every preference read below and elsewhere in this
     * activity goes through it.
     */
    private void setUp() {
        AppPrefs.getInstance().init(this);

        optionsMenuLayout = findViewById(R.id.overflow_menu_layout);
        SoundManager.restoreSongs();
        disableCameraIfNotAvailable();

        // The default of true means a missing key counts as a first run.
        boolean isFirstTimeRunning =
                AppPrefs.getInstance().getBooleanPref(
                        Constants.FIRST_TIME_RUNNING, true);
        if (isFirstTimeRunning) {
            // The flag is cleared before the dialog opens, so the password setup and permission
            // prompt happen once even if the user cancels the dialog.
            AppPrefs.getInstance().putBooleanPref(
                    Constants.FIRST_TIME_RUNNING, false);
            showPasswordDialog(PasswordDialogActivity.SET_PASSWORD);
            checkPermissions();
        }
    }

    /**
     * Collects only the permissions not yet granted and asks for them in one system prompt, using
     * the storage request code for the whole batch.
     */
    private void checkPermissions() {
        ArrayList<String> permissions = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // Downloaded songs and camera pictures are written to the public Music and Pictures
        // folders; from Android 8 a granted read no longer brings the write permission with it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        // A correctly sized array lets toArray fill it in place instead of allocating another.
        String[] array = new String[permissions.size()];
        ActivityCompat.requestPermissions(this,
                permissions.toArray(array), REQUEST_READ_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * When the system reports a rationale should be shown, only a toast is displayed and no
     * request is made on that call.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Explain to the user why the permission is needed
            Toast.makeText(this, "Required to display photos and download songs",
                    Toast.LENGTH_LONG).show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_READ_EXTERNAL_STORAGE_PERMISSION);
            // The callback method gets the result of the request.
        }
    }

    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            // Explain to the user why the permission is needed
            Toast.makeText(this, "Required to take pictures with camera",
                    Toast.LENGTH_LONG).show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
            // The callback method gets the result of the request.
        }
    }

    /**
     * Brings lock-task mode in line with the SCREEN_PINNING_SETTING preference (default true): it
     * starts pinning when enabled and not pinned, and stops it when disabled and pinned. Below
     * Lollipop nothing happens.
     */
    private void pinScreen() {
        boolean isScreenPinningEnabled =
                AppPrefs.getInstance().getBooleanPref(Constants.SCREEN_PINNING_SETTING, true);
        ActivityManager activityManager = (ActivityManager) getSystemService(
                Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean screenPinned = true;
            // From Marshmallow the lock state is read as an enum and only the PINNED state counts;
            // on Lollipop the older boolean query is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                screenPinned = activityManager.getLockTaskModeState() ==
                        ActivityManager.LOCK_TASK_MODE_PINNED;
            } else {
                screenPinned = activityManager.isInLockTaskMode();
            }
            if (isScreenPinningEnabled) {
                if (!screenPinned)
                    startLockTask();
            } else {
                if (screenPinned)
                    stopLockTask();
            }
        }
    }

    /**
     * With DISABLE_INTERNET on, Wi-Fi is switched off while the child plays. WIFI_ENABLED is set
     * only when Wi-Fi was on, so a later resume with Wi-Fi already off keeps it for the restore.
     */
    private void disableInternetIfNecessary() {
        if (AppPrefs.getInstance().getBooleanPref(Constants.DISABLE_INTERNET, false)) {
            WifiManager wifiManager =
                    (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                AppPrefs.getInstance().putBooleanPref(Constants.WIFI_ENABLED, true);
                wifiManager.setWifiEnabled(false);
            }
        }
    }

    private void restoreInternetIfNecessary() {
        // Acts only when disableInternetIfNecessary switched Wi-Fi off.
        Util.restoreInternet(this);
    }

    private void disableCameraIfNotAvailable() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // no camera on this device
            disableCamera();
        }
    }

    /**
     * Hides the camera tile and moves the phone tile to column 1, row 1 of the grid so the layout
     * stays filled without it.
     */
    private void disableCamera() {
        final View cameraButton = findViewById(R.id.camera_button);
        cameraButton.setVisibility(View.GONE);
        final ImageButton phoneButton = findViewById(R.id.phone_button);
        // The cast assumes the phone button sits directly inside a GridLayout; any other parent
        // would throw here.
        final GridLayout.LayoutParams params = (GridLayout.LayoutParams) phoneButton.getLayoutParams();
        params.columnSpec = GridLayout.spec(1);
        params.rowSpec = GridLayout.spec(1);
        phoneButton.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.games_button:
                final Intent intent = new Intent(this, GamesActivity.class);
                startActivity(intent);
                break;
            case R.id.phone_button:
                startDialpadGame();
                break;
            case R.id.songs_button:
                startSongsActivity();
                break;
            case R.id.photos_button:
                startPhotoGallery();
                break;
            case R.id.camera_button:
                startCameraApp();
                break;
            case R.id.settings:
                optionsMenuItemClick(PasswordDialogActivity.OPEN_SETTINGS);
                break;
            case R.id.exit:
                optionsMenuItemClick(PasswordDialogActivity.EXIT_APP);
                break;
            default:
                // Ids not listed here go to the base activity's click handler.
                super.onClick(view);
                break;
        }
    }

    /**
     * Shared by the settings and exit menu items and by the back key. The overlay is hidden first,
     * then PASSWORD_ENABLED (default true) decides between opening the password dialog with the
     * given type and acting straight away.
     */
    private void optionsMenuItemClick(int type) {
        setOptionsMenuVisible(false);
        boolean passwordEnabled =
                AppPrefs.getInstance().getBooleanPref(Constants.PASSWORD_ENABLED,
                        true);
        if (passwordEnabled) {
            showPasswordDialog(type);
        } else {
            if (type == PasswordDialogActivity.OPEN_SETTINGS) {
                startSettingsActivity();
            } else if (type == PasswordDialogActivity.EXIT_APP) {
                exitApp();
            }
        }
    }

    private void exitApp() {
        restoreInternetIfNecessary();
        // finishAffinity closes this activity and the ones beneath it in the task that share its
        // affinity.
        finishAffinity();
    }

    private void startSongsActivity() {
        final Intent songsIntent = new Intent(this, SongsActivity.class);
        startActivity(songsIntent);
    }

    private void startPhotoGallery() {
        // No request is made here; without the grant the user only sees a toast, so the permission
        // has to come from the first-run prompt or system settings.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Needs storage permission", Toast.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(this, PhotoGalleryActivity.class));
        }
    }

    private void startDialpadGame() {
        startActivity(new Intent(this, PhoneActivity.class));
    }

    private void startCameraApp() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.needs_camera_permission, Toast.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(this, CameraActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Sound resources are released before the superclass teardown.
        SoundManager.clear();
        super.onDestroy();
    }

    private void showPasswordDialog(int passwordDialogType) {
        final Intent intent = new Intent(this, PasswordDialogActivity.class);
        // PasswordDialogActivity throws if TYPE is missing or not one of its three constants, so
        // every caller passes one of them.
        intent.putExtra(PasswordDialogActivity.TYPE, passwordDialogType);
        startActivity(intent);
    }

    private void startSettingsActivity() {
        final Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        // Called right after the settings screen is launched, on the path that skips the password
        // dialog.
        Util.restoreInternet(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not simply finish this activity; it goes through the same password-guarded
        // exit as the menu.
        optionsMenuItemClick(PasswordDialogActivity.EXIT_APP);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the overlay is open, a touch outside its bounds only closes it and is consumed
        // (true), so the screen beneath never receives it. Edges are exclusive: for a panel at x
        // 100 with width 200, only 100 < x < 300 counts as inside. The touch is in window
        // coordinates, so the panel's position is taken in the window too.
        if (optionsMenuLayout.getVisibility() == View.VISIBLE) {
            boolean touchLiesInOptionsMenu = true;
            final int[] optionsMenuLocation = new int[2];
            optionsMenuLayout.getLocationInWindow(optionsMenuLocation);
            // Touched outside options menu
            final float x = ev.getX();
            final float optionsMenuLeft = optionsMenuLocation[0];
            if (x <= optionsMenuLeft || x >= (optionsMenuLeft + optionsMenuLayout.getWidth())) {
                touchLiesInOptionsMenu = false;
            }
            final float y = ev.getY();
            final float optionsMenuTop = optionsMenuLocation[1];
            if (y <= optionsMenuTop || y >= (optionsMenuTop + optionsMenuLayout.getHeight())) {
                touchLiesInOptionsMenu = false;
            }
            if (touchLiesInOptionsMenu) {
                // Touches inside the panel dispatch normally so its buttons still receive clicks.
                return super.dispatchTouchEvent(ev);
            } else {
                setOptionsMenuVisible(false);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_EXTERNAL_STORAGE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
            case REQUEST_CAMERA_PERMISSION: {
                if (grantResults.length == 1
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                }
            }
        }
    }

}
