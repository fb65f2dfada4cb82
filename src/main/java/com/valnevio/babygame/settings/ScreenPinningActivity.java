/*
 * Shows one switch that edits the SCREEN_PINNING_SETTING boolean preference. Each toggle updates
 * the on/off label and writes the new value, and on creation the stored value, true when absent,
 * is applied to the switch.
 */
package com.valnevio.babygame.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.valnevio.babygame.AppPrefs;
import com.valnevio.babygame.R;
import com.valnevio.babygame.util.Constants;

public class ScreenPinningActivity extends AppCompatActivity
{
    private SwitchCompat mScreenPinningSwitch;
    private boolean mIsScreenPinningEnabled;
    private String mSwitchOn;
    private String mSwitchOff;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_pinning);
        setUp();
    }

    private void setUp()
    {
        setTitle(getResources().getString(R.string.id_screen_pinning));
        mSwitchOn = getResources().getString(R.string.id_on);
        mSwitchOff = getResources().getString(R.string.id_off);

        mScreenPinningSwitch = findViewById(R.id.screenPiningSwitch);
        mScreenPinningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                mScreenPinningSwitch.setText(isChecked ? mSwitchOn : mSwitchOff);
                AppPrefs.getInstance().putBooleanPref(Constants.SCREEN_PINNING_SETTING, isChecked);
            }
        });

        // Defaults to enabled. The listener is already attached, so setChecked writes the value
        // back when it changes the state; when the state is unchanged the listener is not called,
        // which is why the label is set explicitly after.
        mIsScreenPinningEnabled = AppPrefs.getInstance().getBooleanPref(Constants.SCREEN_PINNING_SETTING, true);
        mScreenPinningSwitch.setChecked(mIsScreenPinningEnabled);
        mScreenPinningSwitch.setText(mIsScreenPinningEnabled ? mSwitchOn : mSwitchOff);
    }
}
