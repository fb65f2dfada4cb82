/*
 * Robolectric tests that start MainActivity under different preference, permission and device
 * settings, then check which screen each tile, menu item, touch or back press opens. Before each
 * test, setUp takes its context from TestSupport.freshInstall. Most tests start the activity
 * through startAgain, which clears the first-run flag so the first-run prompts stay out of the
 * way. Clicks are checked through TestSupport.started, which gives the intent for a screen or
 * null. Preferences written through AppPrefs before a start shape what that start does: password
 * on or off, screen pinning and internet blocking.
 */
package com.valnevio.babygame.base;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import com.valnevio.babygame.AppPrefs;
import com.valnevio.babygame.R;
import com.valnevio.babygame.TestSupport;
import com.valnevio.babygame.camera.CameraActivity;
import com.valnevio.babygame.dialpadGame.PhoneActivity;
import com.valnevio.babygame.freeDrawingGame.FreeDrawingActivity;
import com.valnevio.babygame.photoGallery.PhotoGalleryActivity;
import com.valnevio.babygame.settings.SettingsActivity;
import com.valnevio.babygame.settings.SongsActivity;
import com.valnevio.babygame.settings.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Context from the fresh install, used for the package manager, system services, string
     * resources and permission grants.
     */
    private Context mContext;

    @Before
    public void setUp() {
        mContext = TestSupport.freshInstall();
    }

    /**
     * A later start of the app, after the first run's password and permission prompts.
     */
    private MainActivity startAgain() {
        // This must be written before buildActivity, because the activity reads it while starting;
        // left true, the start would bring up the password dialog and permission request as well.
        AppPrefs.getInstance().putBooleanPref("FIRST_TIME_RUNNING", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Intent click(MainActivity activity, int id, Class<?> screen) {
        // The click runs at once. The helper returns the intent started for the given screen, or
        // null if none was started, so callers can assert either outcome.
        activity.findViewById(id).performClick();
        return TestSupport.started(activity, screen);
    }

    @Test
    public void firstRunAsksForPasswordAndPermissionsOnce() {
        // No prefs are changed here, so this start runs as the first run of a fresh install.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent dialog = TestSupport.started(activity, PasswordDialogActivity.class);
        // The -1 default makes the check fail if the TYPE extra is missing, not just if it holds
        // another type.
        assertEquals(PasswordDialogActivity.SET_PASSWORD, dialog.getIntExtra(PasswordDialogActivity.TYPE, -1));
        // One request carries all three permissions, in the order read storage, write storage,
        // camera, at indexes 0 to 2.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[2]);
        // SONGS is a static list, so it outlives the activity; the first run leaves it with four
        // entries.
        assertEquals(4, SoundManager.SONGS.size());

        // The second start is no first run: no dialog, and the four songs are not added twice.
        SoundManager.clear();
        // This start does not call startAgain. The flag left by the first run is the only thing
        // that should keep the dialog away.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(TestSupport.started(second, PasswordDialogActivity.class));
        assertEquals(4, SoundManager.SONGS.size());
    }

    @Test
    public void tilesAndDrawingItemOpenTheirScreens() {
        MainActivity activity = startAgain();
        assertNotNull(click(activity, R.id.games_button, GamesActivity.class));
        assertNotNull(click(activity, R.id.phone_button, PhoneActivity.class));
        assertNotNull(click(activity, R.id.songs_button, SongsActivity.class));
        // Free drawing is opened from a menu item rather than a tile, so the click goes through
        // the activity shadow's menu.
        shadowOf(activity).clickMenuItem(R.id.start_free_drawing_game);
        assertNotNull(TestSupport.started(activity, FreeDrawingActivity.class));
    }

    @Test
    public void overflowPanelOpensFromTheBarAndATouchOutsideClosesIt() {
        MainActivity activity = startAgain();
        View panel = activity.findViewById(R.id.overflow_menu_layout);
        // The panel starts hidden; only the bar's overflow item shows it.
        assertEquals(View.GONE, panel.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.overflow_menu);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A touch outside is consumed: the games tile under it is not opened.
        View games = activity.findViewById(R.id.games_button);
        // Window coordinates of the games tile. Adding 5 to each puts the touch just inside the
        // tile's top-left corner.
        int[] at = new int[2];
        games.getLocationInWindow(at);
        // A true return means the activity consumed the DOWN itself, and the same event hides the
        // panel.
        assertTrue(activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5)));
        assertEquals(View.GONE, panel.getVisibility());
        // The UP completes the tap. If the DOWN had gone through to the tile, its click would fire
        // here and GamesActivity would start.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5));
        assertNull(TestSupport.started(activity, GamesActivity.class));
    }

    /**
     * Down time and event time are both the current uptime, with meta state 0, so the event stands
     * alone as a fresh gesture.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void settingsAndExitAskForThePasswordWhileItIsOn() {
        MainActivity activity = startAgain();
        // While the password is on, the settings tile opens the dialog with type OPEN_SETTINGS
        // instead of SettingsActivity.
        Intent settings = click(activity, R.id.settings, PasswordDialogActivity.class);
        assertEquals(PasswordDialogActivity.OPEN_SETTINGS, settings.getIntExtra(PasswordDialogActivity.TYPE, -1));
        Intent exit = click(activity, R.id.exit, PasswordDialogActivity.class);
        assertEquals(PasswordDialogActivity.EXIT_APP, exit.getIntExtra(PasswordDialogActivity.TYPE, -1));
        // Back is handled like the exit tile: it opens the dialog with EXIT_APP, and the menu
        // keeps running until the password is given.
        activity.onBackPressed();
        Intent back = TestSupport.started(activity, PasswordDialogActivity.class);
        assertEquals(PasswordDialogActivity.EXIT_APP, back.getIntExtra(PasswordDialogActivity.TYPE, -1));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withThePasswordOffSettingsOpenAndBackExitsAtOnce() {
        // Written before the start so the activity reads the password as off.
        AppPrefs.getInstance().putBooleanPref("PASSWORD_ENABLED", false);
        MainActivity activity = startAgain();
        assertNotNull(click(activity, R.id.settings, SettingsActivity.class));
        activity.onBackPressed();
        // With no password to ask for, back finishes the menu at once.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryAndCameraNeedTheirPermissions() {
        // With the camera feature present, the camera tile is shown and its permission check can
        // be tested.
        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity activity = startAgain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_button).getVisibility());
        assertNull(click(activity, R.id.photos_button, PhotoGalleryActivity.class));
        // The storage message is compared as literal text, while the camera message is compared
        // with its string resource.
        assertEquals("Needs storage permission", ShadowToast.getTextOfLatestToast());
        assertNull(click(activity, R.id.camera_button, CameraActivity.class));
        assertEquals(mContext.getString(R.string.needs_camera_permission), ShadowToast.getTextOfLatestToast());

        // Only read storage and camera are granted; the next clicks show that these two are enough
        // to open both screens.
        shadowOf((Application) mContext).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        assertNotNull(click(activity, R.id.photos_button, PhotoGalleryActivity.class));
        assertNotNull(click(activity, R.id.camera_button, CameraActivity.class));
    }

    @Test
    public void withoutACameraThePhoneTileTakesTheCameraTilesPlace() {
        // Without the camera feature, the camera tile is hidden and the phone tile moves.
        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        MainActivity activity = startAgain();
        assertEquals(View.GONE, activity.findViewById(R.id.camera_button).getVisibility());
        GridLayout.LayoutParams phone = (GridLayout.LayoutParams) activity.findViewById(R.id.phone_button).getLayoutParams();
        // spec(1) for both row and column puts the phone tile at row 1, column 1 of the grid.
        assertEquals(GridLayout.spec(1), phone.rowSpec);
        assertEquals(GridLayout.spec(1), phone.columnSpec);
    }

    @Test
    public void theMenuPinsTheScreenWhenPinningIsOnAndUnpinsItWhenOff() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        startAgain();
        // With default prefs a start enters lock task mode, so the state is no longer NONE.
        assertTrue(activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE);

        // A device reports an app's own pinning as PINNED.
        shadowOf(activityManager).setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_PINNED);
        // After pinning is turned off in the prefs, a new start must leave lock task mode and
        // bring the state back to NONE.
        AppPrefs.getInstance().putBooleanPref("SCREEN_PINNING_SETTING", false);
        startAgain();
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, activityManager.getLockTaskModeState());
    }

    @Test
    public void disabledInternetIsOffOnTheMenuAndBackInSettingsAndOnExit() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is on before the start, so the test can see the menu turn it off and later give it
        // back.
        wifi.setWifiEnabled(true);
        AppPrefs.getInstance().putBooleanPref("PASSWORD_ENABLED", false);
        AppPrefs.getInstance().putBooleanPref("DISABLE_INTERNET", true);
        // The first-run flag is set by hand here instead of through startAgain, because the test
        // needs the controller to drive pause and resume.
        AppPrefs.getInstance().putBooleanPref("FIRST_TIME_RUNNING", false);
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = menu.get();
        // With DISABLE_INTERNET set, the menu's start turns Wi-Fi off.
        assertFalse(wifi.isWifiEnabled());

        click(activity, R.id.settings, SettingsActivity.class);
        // Opening settings gives Wi-Fi back while that screen is in use.
        assertTrue(wifi.isWifiEnabled());

        // Back on the menu it goes off again, and exit gives it back.
        menu.pause().resume();
        assertFalse(wifi.isWifiEnabled());
        // The password is off, so exit needs no dialog and gives Wi-Fi back at once.
        activity.findViewById(R.id.exit).performClick();
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void aWifiThatWasOffStaysOff() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is already off when the app starts, so exiting must not turn it on.
        wifi.setWifiEnabled(false);
        AppPrefs.getInstance().putBooleanPref("PASSWORD_ENABLED", false);
        AppPrefs.getInstance().putBooleanPref("DISABLE_INTERNET", true);
        MainActivity activity = startAgain();
        // The password is off, so back exits at once, the same path that gives Wi-Fi back in the
        // previous test.
        activity.onBackPressed();
        assertFalse(wifi.isWifiEnabled());
    }
}
