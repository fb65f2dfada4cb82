/*
 * Robolectric tests of PhoneActivity, the dial-pad game. Each test works on a freshly set-up
 * activity and presses the pad's buttons by their label. The tests check the number shown, how
 * digits are grouped, the DTMF tone and vibration of each key, the song played by call and the
 * sound of reject, and what backspace, home and back do.
 */
package com.valnevio.babygame.dialpadGame;

import android.media.ToneGenerator;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valnevio.babygame.R;
import com.valnevio.babygame.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneActivityTest {

    private PhoneActivity mActivity;

    @Before
    public void setUp() {
        TestSupport.freshInstall();
        // A new activity for each test, so the number field and the shadows' records start empty.
        mActivity = Robolectric.buildActivity(PhoneActivity.class).setup().get();
    }

    private void dial(String keys) {
        ViewGroup dialpad = mActivity.findViewById(R.id.dialpad_gridLayout);
        // For each character, every pad child whose text equals it is clicked. Each child is cast
        // to TextView, so the pad must hold only TextViews.
        for (char key : keys.toCharArray()) {
            for (int i = 0; i < dialpad.getChildCount(); i++) {
                TextView button = (TextView) dialpad.getChildAt(i);
                if (button.getText().toString().equals(String.valueOf(key))) {
                    button.performClick();
                }
            }
        }
    }

    private String number() {
        return ((EditText) mActivity.findViewById(R.id.number_editText)).getText().toString();
    }

    private ShadowVibrator vibrator() {
        return shadowOf(mActivity.getSystemService(Vibrator.class));
    }

    @Test
    public void dialledDigitsShowWithAVibrationAndCallPlaysASongUntilRejected() {
        dial("12*#5");
        // "12*#5" is shown as "12*# 5": a space comes after the first four keys.
        assertEquals("12*# 5", number());
        // Each key vibrates for 50 ms.
        assertEquals(50, vibrator().getMilliseconds());
        // Each key plays its own DTMF tone, star and pound included.
        ArrayList<Integer> tones = new ArrayList<>();
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            tones.add(tone.type());
        }
        assertEquals(Arrays.asList(ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_S,
                ToneGenerator.TONE_DTMF_P, ToneGenerator.TONE_DTMF_5), tones);

        mActivity.findViewById(R.id.call_imageButton).performClick();
        // Call plays the song; reject plays the dong sound and clears the number.
        assertTrue(TestSupport.lastPlayed(R.raw.if_you_are_happy));
        mActivity.findViewById(R.id.reject_imageButton).performClick();
        assertTrue(TestSupport.lastPlayed(R.raw.dong));
        assertEquals("", number());
    }

    @Test
    public void digitsAreGroupedUntilTheNumberIsLong() {
        dial("123456789");
        // Nine digits show as groups of 4, 3 and 2: "1234 567 89".
        assertEquals("1234 567 89", number());
        dial("012");
        // Once the number is long, new digits are appended with no more spaces, so "012" joins the
        // last group.
        assertEquals("1234 567 89012", number());
    }

    @Test
    public void backspaceDeletesOneAndALongPressClearsAll() {
        dial("12345");
        mActivity.findViewById(R.id.backspace_imageView).performClick();
        // From "1234 5", one backspace removes only the 5 and keeps the trailing space, and the
        // next digit follows that space.
        assertEquals("1234 ", number());
        dial("6");
        assertEquals("1234 6", number());

        mActivity.findViewById(R.id.backspace_imageView).performLongClick();
        assertEquals("", number());
        // Backspace on an empty field leaves it empty, and digits can still be dialled afterwards.
        mActivity.findViewById(R.id.backspace_imageView).performClick();
        assertEquals("", number());
        dial("7");
        assertEquals("7", number());
    }

    @Test
    public void backGoesBackAndHomeVibrates() {
        // navigateUpTo reaches the system's task stack, which Robolectric does not keep: only the
        // vibration of the home button is seen here.
        mActivity.findViewById(R.id.homeButton).performClick();
        // The home button vibrates for 75 ms, longer than a key's 50 ms.
        assertEquals(75, vibrator().getMilliseconds());

        mActivity.findViewById(R.id.backButton).performClick();
        assertTrue(mActivity.isFinishing());
    }
}
