// Stand-in for the Banner library's image loader (com.youth.banner 1.4 is not served): the app's
// BannerImageLoader extends it and Banner calls it for each slide.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
