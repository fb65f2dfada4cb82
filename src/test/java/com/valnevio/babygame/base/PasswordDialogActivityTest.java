/*
 * Robolectric tests of PasswordDialogActivity in each of its types: SET_PASSWORD, OPEN_SETTINGS
 * and EXIT_APP. setUp stores the password "ab1" for every test. Input goes through the dialog's
 * own KeyboardView: tap finds a key by its code and touches the key's centre, and type taps each
 * character and then the done key. The tests check the error shown on the field, whether the
 * dialog finishes, whether settings are started, and whether Wi-Fi is given back. They also cover
 * the forgot-password path, where the answer to a sum stands in for the password.
 */
package com.valnevio.babygame.base;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnevio.babygame.AppPrefs;
import com.valnevio.babygame.R;
import com.valnevio.babygame.TestSupport;
import com.valnevio.babygame.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogActivityTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = TestSupport.freshInstall();
        // The correct password for every test is "ab1"; the wrong attempts below, "ab2" and "b",
        // are set against it.
        AppPrefs.getInstance().putStringPref("APP_PASSWORD", "ab1");
    }

    private static PasswordDialogActivity open(int type) {
        // The TYPE extra picks the dialog's mode, as MainActivity sets it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordDialogActivity.class)
                .putExtra(PasswordDialogActivity.TYPE, type);
        return Robolectric.buildActivity(PasswordDialogActivity.class, intent).setup().get();
    }

    /**
     * Taps the dialog's own keyboard as a finger would: each character's key, then done.
     */
    private static void type(PasswordDialogActivity activity, String text) {
        // An empty string taps no characters, so type(activity, "") only presses done.
        for (char c : text.toCharArray()) {
            tap(activity, c);
        }
        tap(activity, Keyboard.KEYCODE_DONE);
    }

    private static void tap(PasswordDialogActivity activity, int code) {
        KeyboardView keyboardView = activity.findViewById(R.id.keyboardView);
        // The first key whose primary code equals the wanted code is used; a char is passed as its
        // code, so 'a' finds the key whose code is 97.
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                long now = SystemClock.uptimeMillis();
                // This is the centre of the key; a key at x 0 with width 100 gives x 50.
                float x = key.x + key.width / 2f;
                float y = key.y + key.height / 2f;
                keyboardView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // The UP comes 10 ms after the DOWN at the same point, so the keyboard sees a
                // short tap rather than a long press.
                keyboardView.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        // Fails the test if the keyboard has no key for the code, so a changed layout cannot pass
        // unnoticed.
        throw new AssertionError("no key " + code);
    }

    private static EditText field(PasswordDialogActivity activity) {
        return activity.findViewById(R.id.set_password_EditText);
    }

    @Test
    public void anEmptyPasswordIsRefusedAndATypedOneIsSaved() {
        PasswordDialogActivity activity = open(PasswordDialogActivity.SET_PASSWORD);
        type(activity, "");
        // Pressing done on an empty field sets the incomplete error and keeps the dialog open.
        assertEquals(mContext.getString(R.string.id_password_incomplete), field(activity).getError().toString());
        assertFalse(activity.isFinishing());

        // Shift upper-cases the next letters and delete takes the last character back.
        tap(activity, 'x');
        tap(activity, Keyboard.KEYCODE_SHIFT);
        tap(activity, 'q');
        tap(activity, '7');
        // The sequence types x, Q and 7, and delete removes the 7; the later done then saves "xQ".
        tap(activity, Keyboard.KEYCODE_DELETE);
        type(activity, "");
        assertEquals("xQ", AppPrefs.getInstance().getStringPref("APP_PASSWORD", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsOpenOnlyWithTheRightPassword() {
        PasswordDialogActivity activity = open(PasswordDialogActivity.OPEN_SETTINGS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forgot_password_button).getVisibility());
        type(activity, "ab2");
        assertEquals(mContext.getString(R.string.id_password_incorrect), field(activity).getError().toString());
        // A wrong password both shows the error and empties the field, so the next attempt starts
        // from nothing.
        assertEquals("", field(activity).getText().toString());
        assertNull(TestSupport.started(activity, SettingsActivity.class));

        type(activity, "ab1");
        assertNotNull(TestSupport.started(activity, SettingsActivity.class));
    }

    @Test
    public void exitNeedsTheRightPasswordAndGivesTheInternetBack() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // The preference says Wi-Fi was on before the app, while the radio itself is off; only a
        // correct exit should turn it back on.
        AppPrefs.getInstance().putBooleanPref("WIFI_ENABLED", true);
        PasswordDialogActivity activity = open(PasswordDialogActivity.EXIT_APP);
        type(activity, "b");
        assertEquals(mContext.getString(R.string.id_password_incorrect), field(activity).getError().toString());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
        // Cancel finishes the dialog without giving Wi-Fi back.
        assertFalse(wifi.isWifiEnabled());

        activity = open(PasswordDialogActivity.EXIT_APP);
        tap(activity, 'a');
        tap(activity, 'b');
        tap(activity, '1');
        // The ok button submits the typed text just as the done key does.
        activity.findViewById(R.id.ok_button).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(wifi.isWifiEnabled());
    }

    /**
     * Answers the forgot-password sum; a wrong answer first when asked.
     */
    private static void answer(PasswordDialogActivity activity, boolean wrongFirst) {
        // The forgot button replaces the prompt with a sum question, which is read here from the
        // prompt's text view.
        activity.findViewById(R.id.forgot_password_button).performClick();
        String question = ((TextView) activity.findViewById(R.id.set_password_textView)).getText().toString();
        // The first two runs of digits in the question are taken as the addends; "3 + 4" gives 3
        // and 4, so the sum is 7 and the wrong answer is 8.
        Matcher numbers = Pattern.compile("(\\d+)\\D+(\\d+)").matcher(question);
        assertTrue(question, numbers.find());
        int sum = Integer.parseInt(numbers.group(1)) + Integer.parseInt(numbers.group(2));
        if (wrongFirst) {
            // One more than the sum is always wrong, so the wrong-answer error can be checked
            // before the right answer is sent.
            type(activity, String.valueOf(sum + 1));
            assertEquals(activity.getString(R.string.id_wrong_answer), field(activity).getError().toString());
            assertFalse(activity.isFinishing());
        }
        type(activity, String.valueOf(sum));
    }

    @Test
    public void theRightSumOpensSettingsOrExitsInsteadOfThePassword() {
        PasswordDialogActivity activity = open(PasswordDialogActivity.OPEN_SETTINGS);
        answer(activity, true);
        assertNotNull(TestSupport.started(activity, SettingsActivity.class));

        activity = open(PasswordDialogActivity.EXIT_APP);
        answer(activity, false);
        // In exit mode a correct answer finishes the dialog.
        assertTrue(activity.isFinishing());
    }
}
