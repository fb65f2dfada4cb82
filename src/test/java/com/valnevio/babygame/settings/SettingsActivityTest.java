/*
 * Robolectric tests for the settings screens. Each test builds a screen, sometimes after seeding
 * AppPrefs keys, then clicks its rows, switches or dialog buttons. It then checks the visible
 * texts and what was written back to the AppPrefs singleton. Dialogs are driven through
 * pickDuration and press, and press idles the main looper so that saving has finished before any
 * assertion reads the prefs.
 */
package com.valnevio.babygame.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnevio.babygame.AppPrefs;
import com.valnevio.babygame.R;
import com.valnevio.babygame.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, because all of them read and write the same AppPrefs singleton.
        // Assertions such as the missing COUNTER_MILLISECONDS key and the "After 60 minutes" label
        // rely on the prefs starting from this state.
        TestSupport.freshInstall();
    }

    private static String text(android.app.Activity activity, int id) {
        // The view is cast to TextView, so the id must name a TextView or a subclass, or a
        // ClassCastException is thrown.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheSettingsAndOpenTheirScreens() {
        // Only the internet and password keys are seeded here, so the pinning "On" and the
        // 60-minute label show what the screen reads when those keys are left as setUp put them.
        AppPrefs.getInstance().putBooleanPref("DISABLE_INTERNET", true);
        AppPrefs.getInstance().putBooleanPref("PASSWORD_ENABLED", false);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("On", text(activity, R.id.screenPinningTextView));
        assertEquals("Off", text(activity, R.id.passwordEnabledTextView));
        assertEquals("On", text(activity, R.id.internetDisabledTextView));
        assertEquals("After 60 minutes", text(activity, R.id.gameDurationTextView));

        // rows and screens are parallel arrays: clicking rows[i] must start screens[i]. Only the
        // songs row is expected to send EDIT_MODE as true; for the others the extra must be false
        // or absent, since the default passed is false.
        int[] rows = {R.id.screenPinningLayout, R.id.passwordLayout, R.id.disableInternetLayout, R.id.songsLayout};
        Class<?>[] screens = {ScreenPinningActivity.class, PasswordSettingsActivity.class,
                DisableInternetActivity.class, SongsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent intent = TestSupport.started(activity, screens[i]);
            assertEquals(rows[i] == R.id.songsLayout, intent.getBooleanExtra(SongsActivity.EDIT_MODE, false));
        }
    }

    private static AlertDialog pickDuration(SettingsActivity activity, int position) {
        activity.findViewById(R.id.gameDurationLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Taps list entry position, passing it as both position and id with no view. The choice is
        // not saved until a button is pressed.
        dialog.getListView().performItemClick(null, position, position);
        return dialog;
    }

    /**
     * A dialog button's listener runs from a posted message.
     */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without this idle, the listener would not have run yet and the label and prefs would
        // still show the old values.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDurationIsSavedOnlyOnOk() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Entry 3 followed by Cancel must not even create the key, and the label keeps its
        // default.
        press(pickDuration(activity, 3), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(AppPrefs.getInstance().prefKeyExists("COUNTER_MILLISECONDS"));
        assertEquals("After 60 minutes", text(activity, R.id.gameDurationTextView));

        // Entry 0 followed by OK: 15 minutes × 60,000 ms = 900,000 ms is stored, and the label is
        // updated to match.
        press(pickDuration(activity, 0), DialogInterface.BUTTON_POSITIVE);
        assertEquals(900000, AppPrefs.getInstance().getLongPref("COUNTER_MILLISECONDS", 0));
        assertEquals("After 15 minutes", text(activity, R.id.gameDurationTextView));
    }

    @Test
    public void thePasswordSwitchHidesItsRowsAndChangePasswordSavesTheNewOne() {
        AppPrefs.getInstance().putStringPref("APP_PASSWORD", "old");
        PasswordSettingsActivity activity = Robolectric.buildActivity(PasswordSettingsActivity.class).setup().get();
        assertEquals("Current password: old", text(activity, R.id.currentPasswordTextView));
        SwitchCompat passwordSwitch = activity.findViewById(R.id.passwordSwitch);
        // APP_PASSWORD is stored and PASSWORD_ENABLED is not set by this test, yet the switch is
        // expected to start checked.
        assertTrue(passwordSwitch.isChecked());

        passwordSwitch.performClick();
        // The default is true, so this only passes if false was actually written.
        assertFalse(AppPrefs.getInstance().getBooleanPref("PASSWORD_ENABLED", true));
        assertEquals(View.GONE, activity.findViewById(R.id.changePasswordLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.passwordDetailsTextView).getVisibility());
        passwordSwitch.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.changePasswordLayout).getVisibility());

        activity.findViewById(R.id.changePasswordLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.set_password_EditText)).setText("new1");
        // OK stores the text typed into the dialog's own EditText and refreshes the
        // current-password label.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("new1", AppPrefs.getInstance().getStringPref("APP_PASSWORD", ""));
        assertEquals("Current password: new1", text(activity, R.id.currentPasswordTextView));
    }

    @Test
    public void thePinningAndInternetSwitchesSaveTheirSettings() {
        ScreenPinningActivity pinning = Robolectric.buildActivity(ScreenPinningActivity.class).setup().get();
        SwitchCompat pinningSwitch = pinning.findViewById(R.id.screenPiningSwitch);
        assertEquals("On", pinningSwitch.getText().toString());
        pinningSwitch.performClick();
        // The default is true, so the check proves that false was written. The switch's own text
        // follows its state.
        assertFalse(AppPrefs.getInstance().getBooleanPref("SCREEN_PINNING_SETTING", true));
        assertEquals("Off", pinningSwitch.getText().toString());

        DisableInternetActivity internet = Robolectric.buildActivity(DisableInternetActivity.class).setup().get();
        assertEquals(internet.getString(R.string.id_disable_internet), internet.getTitle().toString());
        // The internet screen finds its switch under the same screenPiningSwitch id as the pinning
        // screen; the title check is what tells the two apart.
        SwitchCompat internetSwitch = internet.findViewById(R.id.screenPiningSwitch);
        assertEquals("Off", internetSwitch.getText().toString());
        internetSwitch.performClick();
        // The default is false, so the check proves that true was written.
        assertTrue(AppPrefs.getInstance().getBooleanPref("DISABLE_INTERNET", false));
    }
}
