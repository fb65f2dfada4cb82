package com.valnevio.babygame.photoGallery;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * The photos on this device: image files in the public DCIM and Pictures directories and their
 * sub-folders, where the camera apps and CameraActivity save them.
 */
public class Images {

    private static final String[] IMAGE_EXTENSIONS = new String[]{".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    static final ArrayList<File> LOCAL_PHOTOS = new ArrayList<>();

    /**
     * Gathers the list anew, so photos taken since the last visit are shown too.
     */
    public static void initLocalPhotos(Context context) {
        LOCAL_PHOTOS.clear();
        addPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        addPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    private static void addPhotos(File directory) {
        // listFiles is null for a directory that does not exist or cannot be read.
        final File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addPhotos(file);
            } else if (isImage(file)) {
                LOCAL_PHOTOS.add(file);
            }
        }
    }

    private static boolean isImage(File file) {
        final String name = file.getName().toLowerCase();
        for (String extension : IMAGE_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
