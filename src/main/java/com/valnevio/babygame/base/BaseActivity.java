/*
 * Base for the app's activities: keeps the window in immersive fullscreen, sets up an optional
 * toolbar and handles the shared back and home buttons. The system bars are hidden again on
 * resume, on focus change, on menu preparation and whenever their visibility changes. The
 * navigation layout is hidden while the options menu is prepared and shown again when focus
 * returns.
 */
package com.valnevio.babygame.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.valnevio.babygame.R;
import com.valnevio.babygame.settings.SoundManager;

public abstract class BaseActivity extends AppCompatActivity {
    private View navigationView;
    /**
     * Lays content out behind the bars and hides both the status and navigation bars in immersive
     * mode.
     */
    public static final int UI_FLAGS =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Looked up after the subclass has set its content view; it stays null for layouts without
        // a navigation layout.
        navigationView = findViewById(R.id.navigation_layout);
        setUpActionBar();

        // Whenever the bars reappear, for example after a swipe from the screen edge, they are
        // hidden again at once.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override public void onSystemUiVisibilityChange(int visibility) {
                hideSystemUI();
            }
        });
    }

    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();

            if (ab != null) {
                ab.setDisplayShowTitleEnabled(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();
    }

    protected void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(UI_FLAGS);
    }

    /**
     * Both buttons give a vibration as feedback; home does nothing when already on MainActivity.
     */
    public void onClick(final View v) {
        final int id = v.getId();

        if (id == R.id.backButton) {
            SoundManager.vibrate(this);
            onBackPressed();
        } else if (id == R.id.homeButton) {
            SoundManager.vibrate(this);
            if(!(this instanceof MainActivity)) {
                navigateUpTo(new Intent(this, MainActivity.class));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        hideSystemUI();
        if(navigationView != null) {
            navigationView.setVisibility(View.INVISIBLE);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideSystemUI();
        if(hasFocus && navigationView != null) {
            navigationView.setVisibility(View.VISIBLE);
        }
    }
}
