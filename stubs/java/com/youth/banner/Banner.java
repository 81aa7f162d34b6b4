// Stand-in for the Banner library's view (com.youth.banner 1.4 is not served): a small working
// banner written from HomeFragment's calls. It shows one slide at a time through the given image
// loader, with its title and position, moves on every delay while auto-playing, and reports a tap
// with the slide's position. It has one look, so the style and indicator gravity are only kept.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ImageView mImageView;
    private final TextView mTitleView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private List<?> mImages = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    private int mDelayTime = 2000;
    private boolean mAutoPlay = true;
    private int mCurrent;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            show((mCurrent + 1) % mImages.size());
            mHandler.postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setBackgroundColor(0x88000000);
        mTitleView.setPadding(16, 8, 16, 8);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && !mImages.isEmpty()) {
                    mListener.OnBannerClick(mCurrent);
                }
            }
        });
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /**
     * Empty in this stub, so the style has no effect and the stub always shows its own title and
     * count strip. In the Banner library, setBannerStyle chooses which indicator and title layout
     * is shown.
     */
    public void setBannerStyle(int bannerStyle) {
    }

    /**
     * Also empty here, whereas the Banner library uses this gravity to place its indicator.
     */
    public void setIndicatorGravity(int gravity) {
    }

    public void setDelayTime(int delayTime) {
        mDelayTime = delayTime;
    }

    public void setBannerTitles(List<String> titles) {
        mTitles = titles;
    }

    public void setImages(List<?> images) {
        mImages = images;
    }

    public void isAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
    }

    public void start() {
        mHandler.removeCallbacks(mNext);
        if (mImages.isEmpty()) {
            return;
        }
        show(0);
        if (mAutoPlay && mImages.size() > 1) {
            mHandler.postDelayed(mNext, mDelayTime);
        }
    }

    private void show(int position) {
        mCurrent = position;
        mImageLoader.displayImage(getContext(), mImages.get(position), mImageView);
        String title = position < mTitles.size() ? mTitles.get(position) : "";
        mTitleView.setText(title + "  " + (position + 1) + "/" + mImages.size());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mNext);
    }
}
