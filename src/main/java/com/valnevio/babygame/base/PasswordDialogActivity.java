/*
 * Small password screen with its own on-screen keyboard, started with a TYPE extra that selects
 * setting a new password, unlocking settings or unlocking exit. Key presses from the KeyboardView
 * are inserted into the EditText at the cursor, and OK or the keyboard's done key runs onOkClick,
 * which compares the entry with the APP_PASSWORD preference. Forgot password swaps the check for a
 * random addition question; the mForgotPassword flag routes the next OK press to
 * handleForgotPassword instead of the password comparison.
 */
package com.valnevio.babygame.base;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnevio.babygame.AppPrefs;
import com.valnevio.babygame.R;
import com.valnevio.babygame.settings.SettingsActivity;
import com.valnevio.babygame.util.Constants;
import com.valnevio.babygame.util.Util;

import java.util.Random;

public class PasswordDialogActivity extends BaseActivity {

    public static final int SET_PASSWORD = 0;
    public static final int OPEN_SETTINGS = 1;
    public static final int EXIT_APP = 2;
    /**
     * Intent extra key whose int value must be SET_PASSWORD, OPEN_SETTINGS or EXIT_APP.
     */
    public static final String TYPE = "type";

    private int mType;
    private EditText mSetPasswordEditText;
    private TextView mSetPasswordTextView;
    /**
     * Expected answer to the current forgot-password sum, only meaningful while mForgotPassword is
     * true.
     */
    private int mForgotPasswordResult;
    private boolean mForgotPassword;
    private KeyboardView mKeyboardView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // A missing extra falls back to SET_PASSWORD, while any other value is rejected by the
        // exception below.
        mType = getIntent().getIntExtra(TYPE, SET_PASSWORD);
        if ((mType != EXIT_APP) && (mType != OPEN_SETTINGS) && (mType != SET_PASSWORD)) {
            throw new IllegalArgumentException("Type has to be sent with intent when starting activity and must be one of EXIT_APP, OPEN_SETTINGS or SET_PASSWORD");
        }
        setContentView(R.layout.dialog_set_password);
        initKeyboardView();
        mSetPasswordEditText = findViewById(R.id.set_password_EditText);
        // Raw text input type plus selectability keep a visible cursor and selection, which
        // handleCharacter uses as the insertion point for the custom keyboard.
        mSetPasswordEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mSetPasswordEditText.setTextIsSelectable(true);
        mSetPasswordTextView = findViewById(R.id.set_password_textView);
        final Button forgotPasswordButton = findViewById(R.id.forgot_password_button);
        // Unlock modes hide the explanatory text and offer forgot password; SET_PASSWORD keeps the
        // text and leaves the forgot button at its layout default.
        if ((mType == EXIT_APP) || (mType == OPEN_SETTINGS)) {
            setTitle(R.string.id_password_required);
            mSetPasswordTextView.setVisibility(View.GONE);
            forgotPasswordButton.setVisibility(View.VISIBLE);
        } else {
            setTitle(R.string.id_set_password);
        }
    }

    private void initKeyboardView() {
        mKeyboardView = findViewById(R.id.keyboardView);
        mKeyboardView.setKeyboard(new Keyboard(this, R.xml.keyboard));
        mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onPress(int i) {

            }

            @Override
            public void onRelease(int i) {

            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                switch (primaryCode) {
                    case Keyboard.KEYCODE_DELETE:
                        handleBackspace();
                        break;
                    case Keyboard.KEYCODE_DONE:
                        onOkClick();
                        break;
                    case Keyboard.KEYCODE_SHIFT:
                        // Shift toggles the keyboard state, which handleCharacter reads to choose
                        // upper or lower case.
                        mKeyboardView.setShifted(!mKeyboardView.isShifted());
                        break;
                    default:
                        handleCharacter(primaryCode);
                        break;
                }
            }

            @Override
            public void onText(CharSequence charSequence) {

            }

            @Override
            public void swipeLeft() {

            }

            @Override
            public void swipeRight() {

            }

            @Override
            public void swipeDown() {

            }

            @Override
            public void swipeUp() {

            }
        });
    }

    private void handleCharacter(int primaryCode) {
        // The key's primary code is treated as a character code, upper-cased when shift is on.
        final String character = String.valueOf((char) (mKeyboardView.isShifted() ?
                Character.toUpperCase(primaryCode) : primaryCode));
        int position = mSetPasswordEditText.getSelectionStart();
        Editable editable = mSetPasswordEditText.getText();
        editable.insert(position, character);
        // Typing hides the explanatory text, except in forgot mode, where that view holds the
        // question being answered.
        if ((mSetPasswordTextView.getVisibility() == View.VISIBLE) && (!mForgotPassword)) {
            mSetPasswordTextView.setVisibility(View.GONE);
        }
    }

    private void handleBackspace() {
        // Sending a DEL key event makes the EditText delete at its own cursor, matching where
        // handleCharacter inserts.
        mSetPasswordEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void onClick(View view) {
        // The base handler runs before the ids below are checked.
        super.onClick(view);
        final int id = view.getId();
        switch (id) {
            case R.id.forgot_password_button:
                onForgotPasswordClick();
                break;
            case R.id.ok_button:
                onOkClick();
                break;
            case R.id.cancel_button:
                finish();
                break;
        }
    }

    private void onOkClick() {
        final String userEnteredPassword = mSetPasswordEditText.getText().toString();
        if (mForgotPassword) {
            // The flag is cleared before checking the answer; handleForgotPassword sets it again
            // on a wrong answer, so a failed try keeps the next OK on the question.
            mForgotPassword = false;
            handleForgotPassword(mType);
        } else {
            final String password =
                    AppPrefs.getInstance().getStringPref(Constants.APP_PASSWORD, "");
            switch (mType) {
                case SET_PASSWORD:
                    // An empty entry is refused with an error, so SET_PASSWORD stores only
                    // non-empty text and otherwise leaves the screen open.
                    if ("".equals(userEnteredPassword)) {
                        incorrectPassword(R.string.id_password_incomplete);
                    } else {
                        AppPrefs.getInstance().putStringPref(Constants.APP_PASSWORD, userEnteredPassword);
                        finish();
                    }
                    break;
                case OPEN_SETTINGS:
                    if (password.equals(userEnteredPassword)) {
                        // This screen is not finished here, so it stays below the settings screen
                        // in the back stack.
                        startSettingsActivity();
                    } else {
                        incorrectPassword(R.string.id_password_incorrect);
                    }
                    break;
                case EXIT_APP:
                    if (password.equals(userEnteredPassword)) {
                        Util.restoreInternet(this);
                        finishAffinity();
                    } else {
                        incorrectPassword(R.string.id_password_incorrect);
                    }
                    break;
            }
        }
    }

    private void incorrectPassword(int stringId) {
        // The error is set before the text is cleared so the message stays on the emptied field.
        mSetPasswordEditText.setError(getString(stringId));
        mSetPasswordEditText.setText("");
    }

    private void onForgotPasswordClick() {
        mSetPasswordEditText.setError(null);
        mSetPasswordEditText.setText("");
        mSetPasswordTextView.setVisibility(View.VISIBLE);
        final Random random = new Random();
        // The first addend is 0 to 9 and the second 10 to 19, so answers range from 10 to 28; for
        // 3 and 15 the expected answer is 18.
        final int firstAddend = random.nextInt(10);
        final int secondAddend = random.nextInt(10) + 10;
        mForgotPasswordResult = firstAddend + secondAddend;
        mSetPasswordTextView.setText(getString(R.string.id_check_numbers, firstAddend, secondAddend));
        mForgotPassword = true;
    }

    /**
     * Accepts the answer when the typed number equals mForgotPasswordResult. Any text that does
     * not parse becomes -1, which can never match because answers are at least 10.
     */
    private void handleForgotPassword(int type) {
        Integer response;
        try {
            response = Integer.valueOf(mSetPasswordEditText.getText().toString());
        } catch (Exception e) {
            response = -1;
        }
        if (mForgotPasswordResult == response.intValue()) {
            // finish only marks this activity for closing, so the settings launch or
            // finishAffinity below still runs.
            finish();
            if (type ==OPEN_SETTINGS) {
                startSettingsActivity();
            } else {
                Util.restoreInternet(this);
                finishAffinity();
            }
        } else {
            mSetPasswordEditText.setError(getString(R.string.id_wrong_answer));
            mSetPasswordEditText.setText("");
            mForgotPassword = true;
        }
    }

    private void startSettingsActivity() {
        final Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        // The parent changes settings with the internet back, as on MainActivity's own path.
        Util.restoreInternet(this);
    }
}
