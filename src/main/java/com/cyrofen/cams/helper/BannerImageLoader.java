/*
 * Adapts the banner library's image loader to Universal Image Loader, using one set of display
 * options for every image.
 */
package com.cyrofen.cams.helper;

import android.content.Context;
import android.widget.ImageView;

import com.cyrofen.cams.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图的图片加载
 */
public class BannerImageLoader extends ImageLoader {
    /**
     * Built once per loader: a failed load shows the error drawable, and loaded images are kept in
     * the memory cache.
     */
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_error)
            .cacheInMemory(true)
            .build();

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The banner's path must be a String URL; any other type fails the cast.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage((String) path, imageView, mOptions);
    }
}
