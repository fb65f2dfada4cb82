package com.valnevio.babygame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.media.MediaMetadataRetriever;

import com.valnevio.babygame.settings.SoundManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app keeps its songs and preferences in process-wide statics, and Robolectric's media shadows
 * know no files: every test starts from here, as a fresh install whose sounds all play.
 */
public class TestSupport {

    private static final int[] SOUNDS = {R.raw.ding, R.raw.dong, R.raw.applause, R.raw.if_you_are_happy,
            R.raw.bingo, R.raw.abc, R.raw.old_macdonald};

    /**
     * Every data source a MediaPlayer was given, in order.
     */
    public static final ArrayList<DataSource> PLAYED = new ArrayList<>();

    private static final HashMap<DataSource, Integer> LENGTHS = new HashMap<>();

    public static Context freshInstall() {
        final Context context = RuntimeEnvironment.getApplication();
        SoundManager.clear();
        AppPrefs.getInstance().init(context);
        PLAYED.clear();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                PLAYED.add(dataSource);
                return new ShadowMediaPlayer.MediaInfo(LENGTHS.get(dataSource), 0);
            }
        });
        for (int sound : SOUNDS) {
            setLength(sound, 500);
        }
        return context;
    }

    /**
     * How long the sound plays, and the length its metadata gives.
     */
    public static void setLength(int rawId, int millis) {
        final DataSource sound = sound(rawId);
        LENGTHS.put(sound, millis);
        ShadowMediaMetadataRetriever.addMetadata(sound,
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
    }

    public static DataSource sound(int rawId) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(SoundManager.LOCAL_PATH + rawId));
    }

    /**
     * The intent the activity started for the given screen, or null; the permission prompt and
     * other system screens are passed over.
     */
    public static Intent started(Activity activity, Class<?> screen) {
        Intent intent;
        while ((intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    public static boolean lastPlayed(int rawId) {
        return !PLAYED.isEmpty() && PLAYED.get(PLAYED.size() - 1).equals(sound(rawId));
    }
}
