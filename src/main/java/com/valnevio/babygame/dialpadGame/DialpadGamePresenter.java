/*
 * Keeps the dialled number for the dialpad game and drives its feedback: the text in the number
 * field, DTMF tones from a ToneGenerator, vibration, and sounds through SoundManager. Key presses
 * append to mNumberToCall, formatNumber rewrites it with spaces, and the field is then set from
 * it. Backspace and clear edit the same string. The tone generator is made in the constructor and
 * must be released through onDestroy, while onPause stops the sound a call started.
 */
package com.valnevio.babygame.dialpadGame;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.widget.EditText;
import android.widget.TextView;

import com.valnevio.babygame.R;
import com.valnevio.babygame.settings.SoundManager;

class DialpadGamePresenter {

    /**
     * Holds the text exactly as displayed, including the spaces formatNumber adds, so MAX_NUMBERS
     * counts spaces too.
     */
    private String mNumberToCall = "";
    private static final int MAX_NUMBERS = 13;
    private EditText mNumberToCallEditText;
    private static final int VIBRATE_MILLIS = 50;
    private static final int TONE_MILLIS = 100;
    private ToneGenerator mToneGenerator;
    private Context mContext;
    private MediaPlayer mMediaPlayer;


    DialpadGamePresenter(Context context,EditText numberToCallEditText){
        mNumberToCallEditText = numberToCallEditText;
        mContext = context;
        initializeToneGenerator();
    }

    void handleDialpadTouch(TextView textViewTouched){
        mNumberToCall += textViewTouched.getText().toString();

        StringBuilder numberToEditBuilder = new StringBuilder(mNumberToCall);

        // Formatting stops once the text reaches 13 characters with spaces, as in 1234 567 8901.
        // Later digits are appended with no spaces.
        if(numberToEditBuilder.length() < MAX_NUMBERS) {
            formatNumber(numberToEditBuilder);
        }

        mNumberToCallEditText.setText(mNumberToCall);

        if(mNumberToCall.length()>0) {
            mNumberToCallEditText.setSelection(mNumberToCall.length() - 1);
        }
        // The tone is chosen from the key's own text, not from the formatted number.
        playToneSound(textViewTouched.getText().toString());
        SoundManager.vibrate(mContext, VIBRATE_MILLIS);
    }

    void handleCallImageClick(){
        SoundManager.stopPlaying(mMediaPlayer);
        // Retries with a new random sound until SoundManager returns a player. The player is kept
        // so that onPause and reject can stop it.
        do {
            mMediaPlayer = SoundManager.playSound(mContext,SoundManager.random(), true);
        }
        while (mMediaPlayer == null);
    }

    void handleRejectImageClick(){
        SoundManager.stopPlaying(mMediaPlayer);
        mNumberToCall = "";
        mNumberToCallEditText.setText(mNumberToCall);
        SoundManager.playSound(mContext, R.raw.dong, false);
    }

    void handleBackspaceLongClick(){
        mNumberToCall = "";
        mNumberToCallEditText.setText(mNumberToCall);
        SoundManager.vibrate(mContext, VIBRATE_MILLIS);
    }

    void handleBackspaceClick(){
        if(mNumberToCall.length()>0) {
            mNumberToCallEditText.setSelection(mNumberToCall.length() - 1);
        }

        // Removes the last character of the field's text, which can be a formatting space: from
        // 1234 5, one press leaves 1234 followed by a space.
        StringBuilder sb = new StringBuilder(mNumberToCallEditText.getText().toString());

        if(sb.length()>0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        mNumberToCallEditText.setText(sb.toString());
        // mNumberToCall is resynced from the field so the next key press appends to the shortened
        // text.
        mNumberToCall = sb.toString();
        SoundManager.vibrate(mContext, VIBRATE_MILLIS);
    }

    private void initializeToneGenerator(){
        // Volume 50 is on ToneGenerator's 0 to 100 scale.
        mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 50);
    }

    private void playToneSound(String keyboardPressed){
        int tone;

        // Stopping first cuts off a tone still sounding from a quick earlier press.
        mToneGenerator.stopTone();

        // ToneGenerator numbers the DTMF digits 0 to 9 by their value, with star and pound as 10
        // and 11, so the key text maps straight to a tone. Any other text would make
        // Integer.valueOf throw.
        if("*".equals(keyboardPressed)){
            keyboardPressed = "10";
        }
        else if("#".equals(keyboardPressed)){
            keyboardPressed = "11";
        }

        tone = Integer.valueOf(keyboardPressed);
        mToneGenerator.startTone(tone,TONE_MILLIS);
    }

    // Inserts spaces into the number to split it into digit groups
    private void formatNumber(StringBuilder s){
        // Places a space at index 4 and then at every fourth index, so digits fall into groups of
        // 4, 3 and 3. For example, 12345 becomes 1234 5, and 12345678 typed on becomes 1234 567 8.
        // Spaces already in place are skipped, and mNumberToCall is updated on each pass.
        int i =4;

        while(i<s.length()){
            if(s.length()<=5){
                if(s.toString().charAt(i) != ' ')s.insert(i," ");
                i+=5;
            }
            else{
                if(s.toString().charAt(i) != ' ')s.insert(i," ");
                i+=4;
            }
            mNumberToCall = s.toString();
        }
        System.out.println(mNumberToCall);
    }

    public void onPause() {
        // Only the call sound held in mMediaPlayer is stopped.
        SoundManager.stopPlaying(mMediaPlayer);
    }

    void onDestroy() {
        // A new presenter, with its own generator, comes with each new view.
        mToneGenerator.release();
    }
}
