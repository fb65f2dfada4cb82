package com.valnevio.babygame.dialpadGame;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valnevio.babygame.R;
import com.valnevio.babygame.base.BaseActivity;

/**
 * Toy phone screen: the layout holds the DialpadGameFragment and the back and home buttons.
 */
public class PhoneActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
    }
}
