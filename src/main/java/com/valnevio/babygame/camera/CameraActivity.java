package com.valnevio.babygame.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

import com.valnevio.babygame.R;
import com.valnevio.babygame.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks the device's camera app for a picture and saves the one that comes back as a JPEG in the
 * app's folder under the public Pictures directory, where the photo gallery finds it.
 */
public class CameraActivity extends BaseActivity {

    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on the first start: after a recreation the camera app's answer is still on its way.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel brings nothing back and just returns to the menu.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null
                && data.getExtras() != null) {
            savePicture((Bitmap) data.getExtras().get("data"));
        }
        finish();
    }

    private void savePicture(Bitmap picture) {
        final File picturesDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        final File pictureFile = new File(picturesDir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            if (!picturesDir.isDirectory() && !picturesDir.mkdirs()) {
                throw new IOException("failed to create " + picturesDir);
            }
            final FileOutputStream outputStream = new FileOutputStream(pictureFile);
            picture.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
            outputStream.close();
        } catch (IOException e) {
            Log.d("CameraActivity", "failed to save the picture", e);
        }
    }
}
