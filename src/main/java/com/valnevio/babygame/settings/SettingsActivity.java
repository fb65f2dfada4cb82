/*
 * Settings screen that shows the current value of each game option and routes taps to the screen
 * or dialog that changes it. setUp, run from onCreate, binds the labels and reads the pinning,
 * password, internet and game-duration prefs from AppPrefs. onResume re-reads the three on/off
 * prefs, so the labels reflect changes made in the sub-screens that onClick starts. The game
 * duration is edited in place through a single-choice dialog. The index it keeps in
 * mSelectedDurationPosition picks both the label shown and the millisecond value written back to
 * prefs.
 */
package com.valnevio.babygame.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.valnevio.babygame.AppPrefs;
import com.valnevio.babygame.R;
import com.valnevio.babygame.util.Constants;

public class SettingsActivity extends AppCompatActivity {

    TextView mGameDurationTextView;
    TextView mScreenPinningTextView;
    TextView mPasswordTextView;
    boolean mIsScreenPinningEnabled;
    boolean mIsPasswordEnabled;
    boolean mShouldDisableInternet;
    TextView mDisableInternetTextView;
    /**
     * Labels for the duration dialog; their order is the index space shared with
     * mSelectedDurationPosition and with CounterEnum.values() when the choice is saved.
     */
    final String[] items = new String[] {CounterEnum.FIFTEEN_MINUTES.toString(), CounterEnum.THIRTY_MINUTES.toString(), CounterEnum.SIXTY_MINUTES.toString(), CounterEnum.NEVER.toString()};
    /**
     * Index into items of the checked dialog choice; 2 selects the sixty-minute label until setUp
     * replaces it with the position of the stored value.
     */
    int mSelectedDurationPosition = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setUp();
    }

    private void setUp() {
        mGameDurationTextView = findViewById(R.id.gameDurationTextView);
        mScreenPinningTextView = findViewById(R.id.screenPinningTextView);
        mPasswordTextView = findViewById(R.id.passwordEnabledTextView);
        mDisableInternetTextView = findViewById(R.id.internetDisabledTextView);
        // Pinning and password default to on, and internet disabling to off, when the pref has
        // never been written.
        mIsScreenPinningEnabled = AppPrefs.getInstance().getBooleanPref(Constants.SCREEN_PINNING_SETTING, true);
        mScreenPinningTextView.setText(mIsScreenPinningEnabled ? this.getResources().getString(R.string.id_on) : this.getResources().getString(R.string.id_off));

        mIsPasswordEnabled = AppPrefs.getInstance().getBooleanPref(Constants.PASSWORD_ENABLED, true);
        mPasswordTextView.setText(mIsPasswordEnabled ? this.getResources().getString(R.string.id_on) : this.getResources().getString(R.string.id_off));

        mShouldDisableInternet = AppPrefs.getInstance().getBooleanPref(Constants.DISABLE_INTERNET, false);
        mDisableInternetTextView.setText(mShouldDisableInternet ? this.getResources().getString(R.string.id_on) : this.getResources().getString(R.string.id_off));

        // default is 60 minutes
        long millis = AppPrefs.getInstance().getLongPref(Constants.COUNTER_MILLISECONDS, CounterEnum.SIXTY_MINUTES.getValue());
        // The label comes from the stored millis rather than from items, so it matches the saved
        // value before the dialog is ever opened.
        mGameDurationTextView.setText(CounterEnum.getNameForValue(millis));
        mSelectedDurationPosition = CounterEnum.getPosition(millis);
    }

    private void showMinutesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.id_stop_game_after);
        // The checked row starts at the stored position; each tap only updates the index, and
        // nothing is saved until OK is pressed.
        builder.setSingleChoiceItems(items, mSelectedDurationPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectedDurationPosition = which;
            }
        });
        builder.setPositiveButton(getString(R.string.id_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK applies the last tapped index: index 0, for example, shows items[0] and
                // stores CounterEnum.values()[0].getValue(); Cancel has a null listener and just
                // closes the dialog.
                mGameDurationTextView.setText(items[mSelectedDurationPosition]);

                // save millisecond setting to prefs
                AppPrefs.getInstance().putLongPref(Constants.COUNTER_MILLISECONDS, CounterEnum.values()[mSelectedDurationPosition].getValue());
            }
        });
        builder.setNegativeButton(getString(R.string.id_cancel), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on each return from the sub-screens, so the three on/off
        // labels are refreshed from prefs every time; the duration label is not re-read here.
        mIsScreenPinningEnabled = AppPrefs.getInstance().getBooleanPref(Constants.SCREEN_PINNING_SETTING, true);
        mScreenPinningTextView.setText(mIsScreenPinningEnabled ? this.getResources().getString(R.string.id_on) : this.getResources().getString(R.string.id_off));

        mIsPasswordEnabled = AppPrefs.getInstance().getBooleanPref(Constants.PASSWORD_ENABLED, true);
        mPasswordTextView.setText(mIsPasswordEnabled ? this.getResources().getString(R.string.id_on) : this.getResources().getString(R.string.id_off));

        mShouldDisableInternet = AppPrefs.getInstance().getBooleanPref(Constants.DISABLE_INTERNET, false);
        mDisableInternetTextView.setText(mShouldDisableInternet ? this.getResources().getString(R.string.id_on) : this.getResources().getString(R.string.id_off));
    }

    /**
     * Click handler for the settings rows, chosen by view id. The duration row opens the dialog
     * and the other rows start an activity; an unmatched id starts nothing because i stays null.
     */
    public void onClick(View view) {
        Intent i = null;
        switch (view.getId()) {
            case R.id.gameDurationLayout:
                showMinutesDialog();
                break;
            case R.id.screenPinningLayout:
                i = new Intent(this, ScreenPinningActivity.class);
                break;
            case R.id.passwordLayout:
                i = new Intent(this, PasswordSettingsActivity.class);
                break;
            case R.id.disableInternetLayout:
                i = new Intent(this, DisableInternetActivity.class);
                break;
            case R.id.songsLayout:
                i = new Intent(this, SongsActivity.class);
                // Songs opens with EDIT_MODE true, which in SongsActivity shows the add button and
                // enables swipe-to-remove.
                i.putExtra(SongsActivity.EDIT_MODE, true);
                break;
        }
        if (i != null) {
            startActivity(i);
        }
    }
}
