/*
 * Shows the photo gallery screen. Images.initLocalPhotos runs on every creation, but a
 * PhotoGalleryFragment is added over the content view only when no fragment with this tag exists,
 * so a recreated activity keeps its restored fragment instead of stacking a second one.
 */
package com.valnevio.babygame.photoGallery;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valnevio.babygame.base.BaseActivity;

public class PhotoGalleryActivity extends BaseActivity {
    private final static String TAG = "PhotoGalleryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Images.initLocalPhotos(this);
        PhotoGalleryFragment galleryFragment;
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            galleryFragment = new PhotoGalleryFragment();
            ft.add(android.R.id.content, galleryFragment, TAG);
            ft.commit();
        }
    }
}
