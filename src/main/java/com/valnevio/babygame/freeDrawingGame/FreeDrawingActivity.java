/*
 * Activity that adds nothing to BaseActivity's creation steps except setting the drawing layout as
 * its content.
 */
package com.valnevio.babygame.freeDrawingGame;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valnevio.babygame.R;
import com.valnevio.babygame.base.BaseActivity;

public class FreeDrawingActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawing);
	}

}
