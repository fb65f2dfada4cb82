/*
 * Robolectric tests of the photo gallery and the camera screen, using real pixel graphics and the
 * public DCIM and Pictures folders. The gallery test writes PNG files of known sizes, along with a
 * text file, then checks which files the grid shows and the width each is shown at. The camera
 * test plays back the result of the capture request: first a cancel, then a bitmap, rescanning
 * Images.LOCAL_PHOTOS after each.
 */
package com.valnevio.babygame.photoGallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.valnevio.babygame.R;
import com.valnevio.babygame.TestSupport;
import com.valnevio.babygame.camera.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

    private File mPictures;

    @Before
    public void setUp() {
        TestSupport.freshInstall();
        // The public Pictures folder: the gallery test writes into it, and the camera test expects
        // its output in a subfolder of it.
        mPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private static void save(File file, int width, int height) throws IOException {
        // Creates missing folders, such as DCIM/Camera, before the file is written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // An empty bitmap of the given size is written as a PNG file; only its dimensions matter
        // to the test.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void theGalleryShowsThePhotosOfDcimAndPicturesReduced() throws IOException {
        save(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/big.png"), 1600, 1200);
        save(new File(mPictures, "small.png"), 50, 50);
        // An empty text file beside the photos; the count of 2 shows that it is not listed.
        new File(mPictures, "notes.txt").createNewFile();

        PhotoGalleryActivity activity = Robolectric.buildActivity(PhotoGalleryActivity.class).setup().get();
        // Runs the queued main-thread work so the grid's photo list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.photos_gridView);
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            ImageView photo = (ImageView) grid.getAdapter().getView(i, null, grid);
            Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
            // The expected width is chosen by file name because the order of the list is not
            // fixed. The 1600 pixel photo is shown 200 wide, an eighth of its width, while the 50
            // pixel one stays at 50.
            int expected = Images.LOCAL_PHOTOS.get(i).getName().equals("big.png") ? 200 : 50;
            assertEquals(expected, shown.getWidth());
        }
    }

    @Test
    public void aPictureFromTheCameraAppIsSavedForTheGalleryAndACancelSavesNothing() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The camera screen asks the system camera app for a picture, and the intent it started is
        // captured here.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        Images.initLocalPhotos(camera);
        // A cancelled capture finishes the screen and saves nothing, so the rescan finds no
        // photos.
        assertEquals(0, Images.LOCAL_PHOTOS.size());

        camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The picture comes back as a bitmap in the "data" extra of the result; 64 by 48 is enough
        // to be saved.
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, picture);
        assertTrue(camera.isFinishing());
        Images.initLocalPhotos(camera);
        assertEquals(1, Images.LOCAL_PHOTOS.size());
        File saved = Images.LOCAL_PHOTOS.get(0);
        // The saved picture is a JPEG in the "Baby Game" folder under Pictures, and the gallery's
        // rescan finds it there.
        assertEquals(new File(mPictures, "Baby Game"), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
    }
}
