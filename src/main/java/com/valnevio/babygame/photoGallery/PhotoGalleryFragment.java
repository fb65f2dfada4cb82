/*
 * Shows the files in Images.LOCAL_PHOTOS in a three-column grid of square cells, each a third of
 * the screen width. The adapter reads that shared static list directly, so Images.initLocalPhotos
 * must fill it before the grid is shown, and an empty list gives an empty grid. Each cell decodes
 * its photo when the grid asks for it, shrunk by decodeReduced to about the cell's size.
 */
package com.valnevio.babygame.photoGallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valnevio.babygame.R;
import com.valnevio.babygame.util.Util;

import java.io.File;

/**
 * Scrolling grid of the photos that Images gathered.
 */
public class PhotoGalleryFragment extends Fragment {

    private static final int COLUMNS = 3;

    private int mCellSize;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final GridView gridView = (GridView) inflater.inflate(R.layout.fragment_photo_gallery, container, false);
        // For example, a 1080-pixel-wide screen gives 360-pixel cells.
        mCellSize = Util.getDisplayMetrics(getActivity()).widthPixels / COLUMNS;
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return Images.LOCAL_PHOTOS.size();
            }

            @Override
            public File getItem(int position) {
                return Images.LOCAL_PHOTOS.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell already has its size and scale type, so only its bitmap is
                // replaced.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(getActivity());
                    imageView.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
                    // CENTER_CROP fills the square and cuts off the ends of the photo's longer
                    // side.
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                imageView.setImageBitmap(decodeReduced(getItem(position)));
                return imageView;
            }
        });
        return gridView;
    }

    /**
     * Decodes the photo at about the cell's size: full camera pictures would run out of memory in
     * a grid of them.
     */
    private Bitmap decodeReduced(File file) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height and loads no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // The sample size doubles while one more halving would still cover the cell in both
        // directions. For a 4000×3000 photo and 360-pixel cells, it goes 2 (2000×1500), 4
        // (1000×750) and 8 (500×375), then stops because 4000/16 = 250 is below 360. A file that
        // cannot be decoded leaves it at 1.
        while (options.outWidth / (sampleSize * 2) >= mCellSize && options.outHeight / (sampleSize * 2) >= mCellSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels at 1/sampleSize of the size in each direction.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
