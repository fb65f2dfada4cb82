/*
 * Shows one switch that edits the DISABLE_INTERNET boolean preference. setUp loads the on/off
 * labels and installs a listener that updates the label and writes the preference on each toggle.
 * It then reads the stored value, false when absent, and sets the switch to it.
 */
package com.valnevio.babygame.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.valnevio.babygame.AppPrefs;
import com.valnevio.babygame.R;
import com.valnevio.babygame.util.Constants;

public class DisableInternetActivity extends AppCompatActivity
{
    private SwitchCompat mDisableInternetSwitch;
    private boolean mShouldDisableInternet;
    private String mSwitchOn;
    private String mSwitchOff;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet);
        setUp();
    }

    private void setUp()
    {
        setTitle(getResources().getString(R.string.id_disable_internet));
        mSwitchOn = getResources().getString(R.string.id_on);
        mSwitchOff = getResources().getString(R.string.id_off);

        mDisableInternetSwitch = findViewById(R.id.screenPiningSwitch);
        mDisableInternetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                mDisableInternetSwitch.setText(isChecked ? mSwitchOn : mSwitchOff);
                AppPrefs.getInstance().putBooleanPref(Constants.DISABLE_INTERNET, isChecked);
            }
        });

        // The listener is already attached, so setChecked writes the value back when it changes
        // the switch state. When the state is unchanged the listener is not called, which is why
        // the label is set explicitly below.
        mShouldDisableInternet = AppPrefs.getInstance().getBooleanPref(Constants.DISABLE_INTERNET, false);
        mDisableInternetSwitch.setChecked(mShouldDisableInternet);
        mDisableInternetSwitch.setText(mShouldDisableInternet ? mSwitchOn : mSwitchOff);

    }
}
