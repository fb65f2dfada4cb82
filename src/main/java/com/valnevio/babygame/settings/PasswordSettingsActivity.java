/*
 * Lets the user turn the app password on or off and change it, with both stored through AppPrefs.
 * setUp binds the views and installs a switch listener that shows the change-password and
 * current-password rows in place of the explanatory text and saves PASSWORD_ENABLED. It then
 * applies the stored flag, true when absent, and shows the stored password. Tapping the
 * change-password row opens a non-cancelable dialog whose OK button saves the typed text as the
 * new password and refreshes the shown value.
 */
package com.valnevio.babygame.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnevio.babygame.AppPrefs;
import com.valnevio.babygame.R;
import com.valnevio.babygame.util.Constants;

public class PasswordSettingsActivity extends AppCompatActivity {

    /**
     * These views and labels are filled in by setUp, which reads the on/off strings before it
     * attaches the listener that uses them.
     */
    SwitchCompat mPasswordSwitch;
    boolean mIsPasswordEnabled;
    String mSwitchOn;
    String mSwitchOff;
    RelativeLayout mChangePasswordLayout;
    TextView mPasswordDetails;
    RelativeLayout mCurrentPasswordLayout;
    TextView mCurrentPasswordTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        setUp();
    }

    private void setUp() {
        setTitle(getResources().getString(R.string.id_password));
        mSwitchOn = getResources().getString(R.string.id_on);
        mSwitchOff = getResources().getString(R.string.id_off);

        mChangePasswordLayout = findViewById(R.id.changePasswordLayout);
        mPasswordDetails = findViewById(R.id.passwordDetailsTextView);
        mCurrentPasswordLayout = findViewById(R.id.currentPasswordLayout);
        mCurrentPasswordTextView = findViewById(R.id.currentPasswordTextView);

        mPasswordSwitch = findViewById(R.id.passwordSwitch);
        mPasswordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                mPasswordSwitch.setText(isChecked ? mSwitchOn : mSwitchOff);
                mChangePasswordLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mCurrentPasswordLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mPasswordDetails.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                AppPrefs.getInstance().putBooleanPref(Constants.PASSWORD_ENABLED, isChecked);
            }
        });

        // With no stored preference, the password counts as enabled. setChecked may fire the
        // listener, which writes the same value back. The label and visibilities are applied below
        // either way, which covers the case where the checked state does not change.
        mIsPasswordEnabled = AppPrefs.getInstance().getBooleanPref(Constants.PASSWORD_ENABLED, true);
        mPasswordSwitch.setChecked(mIsPasswordEnabled);
        mPasswordSwitch.setText(mIsPasswordEnabled ? mSwitchOn : mSwitchOff);
        mChangePasswordLayout.setVisibility(mIsPasswordEnabled ? View.VISIBLE : View.GONE);
        mCurrentPasswordLayout.setVisibility(mIsPasswordEnabled ? View.VISIBLE : View.GONE);
        // Shows the stored password in plain text after the label.
        mCurrentPasswordTextView.setText(getString(R.string.id_current_password) + " " +
                AppPrefs.getInstance().getStringPref(Constants.APP_PASSWORD, ""));
        mPasswordDetails.setVisibility(mIsPasswordEnabled ? View.GONE : View.VISIBLE);

        mChangePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSetPasswordDialog();
            }
        });
    }

    private void showSetPasswordDialog() {
        // Inflated without a parent because AlertDialog.Builder.setView takes the standalone view.
        LinearLayout passwordDialogLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.dialog_set_password, null);
        //hide the layout's own buttons
        passwordDialogLayout.findViewById(R.id.buttons_layout).setVisibility(View.GONE);
        final EditText setPasswordEditText = passwordDialogLayout
                .findViewById(R.id.set_password_EditText);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled and has only an OK button, so it closes only by saving;
        // pressing OK with an empty field stores that empty text.
        builder.setView(passwordDialogLayout)
                .setTitle("Change password")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        AppPrefs.getInstance().putStringPref(Constants.APP_PASSWORD, setPasswordEditText.getText().toString());
                        // The label is re-read from AppPrefs rather than taken from the field, so
                        // it shows exactly what was stored.
                        mCurrentPasswordTextView.setText(getString(R.string.id_current_password) + " " +
                                AppPrefs.getInstance().getStringPref(Constants.APP_PASSWORD, ""));
                        dialogInterface.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
