/*
 * Feeds a RecyclerView with a list of article entries plus one trailing footer row.
 * getItemViewType takes the row kind from each entry's own view type, or uses a footer kind for
 * the extra last position and for an empty list. onCreateViewHolder maps that kind to a text
 * layout, a text-with-cover layout or the shared footer layout, and onBindViewHolder fills the
 * matching holder. The footer holder and its last requested state are kept in fields so
 * setFooterState can redraw the footer outside a normal bind. The list is kept as passed in, not
 * copied.
 */
package com.cyrofen.cams;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrofen.cams.ViewModel.HomeViewModel;
import com.cyrofen.cams.extended.FooterViewHolder;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.model.ListFooterModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeFragmentNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 0 and 999 are footer kinds chosen by the adapter, while 1 to 3 come from each entry's
     * getViewType. An entry returning any other value gets the footer layout in
     * onCreateViewHolder.
     */
    private static final int EMPTY_VIEW = 0;
    private static final int PROGRESS_VIEW = 999;
    private static final int TEXT_VIEW = 1;
    private static final int IMAGE_TEXT_VIEW = 2;
    private static final int IMAGE_VIEW = 3;

    private final List<HomeViewModel.ArticleBean.QueryBean> mValues;
    private final HomeFragment.OnListFragmentInteractionListener mListener;
    /**
     * Built once and reused for every cover load. RGB_565 stores two bytes per pixel with no
     * alpha, half of ARGB_8888. Decoded images are cached in memory, and a failed load shows
     * ic_error.
     */
    private final DisplayImageOptions mImageOptions;

    /**
     * Last footer holder created by onCreateViewHolder. setFooterState redraws through it and
     * returns it, so it is null until the footer row has been created.
     */
    private FooterViewHolder mFooterViewHolder;
    /**
     * Footer state most recently passed to setFooterState, applied whenever the footer row is
     * bound. While it is null, the footer keeps what its layout shows.
     */
    private ListFooterModel.FooterState mFooterState;

    public HomeFragmentNewsAdapter(List<HomeViewModel.ArticleBean.QueryBean> items, HomeFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_error)//加载失败显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)//开启内存缓存
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TEXT_VIEW gets the text layout, and IMAGE_TEXT_VIEW and IMAGE_VIEW the one with the
        // cover. EMPTY_VIEW and PROGRESS_VIEW inflate the footer layout.
        if (viewType == TEXT_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_home_news_only_text_item, parent, false);
            return new TextViewHolder(view);
        } else if (viewType == IMAGE_TEXT_VIEW || viewType == IMAGE_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_home_news_image_and_text_item, parent, false);
            return new ImageTextViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_common_list_footer, parent, false);
            // Each new footer holder replaces the stored one, so setFooterState acts on the
            // newest.
            mFooterViewHolder = new FooterViewHolder(view);
            return mFooterViewHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list still reports one row, because getItemCount returns size + 1. That lone
        // position 0 is tagged EMPTY_VIEW instead of being looked up, since get(0) on the empty
        // list would fail.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        } else if (isFooterView(position)) {
            // Example: with 3 entries, positions 0 to 2 use their entries' types, and position 3,
            // equal to size, is the footer.
            return PROGRESS_VIEW;
        } else {
            return mValues.get(position).getViewType();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // A new listener replaces the old one on each bind and captures this bind's position, so a
        // recycled view reports the entry it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the footer row has no item behind it
                if (null != mListener && position < mValues.size()) {
                    mListener.onHomeNewsListFragmentInteraction(mValues.get(position));
                }
            }
        });
        if (holder instanceof TextViewHolder) {
            // 假如是仅显示文字的item
            HomeViewModel.ArticleBean.QueryBean item = mValues.get(position);

            TextViewHolder textViewHolder = (TextViewHolder)holder;
            textViewHolder.mTitleTv.setText(item.getTitle());
            // 设置摘要
            if(item.getExtract() != null && item.getExtract().length()>0){
                textViewHolder.mExtractTv.setText(item.getExtract());
                textViewHolder.mExtractTv.setVisibility(View.VISIBLE);
            }else{
                textViewHolder.mExtractTv.setVisibility(View.GONE);
            }
            // 设置来源
            textViewHolder.mFromTv.setText(item.getCatName());
            // 设置日期
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // getCreated() is read as milliseconds since the epoch and formatted in the device's
            // default time zone; for example, 86400000 gives 1970-01-02 in UTC.
            String dateString = formatter.format(new Date(item.getCreated()));
            textViewHolder.mCreateTv.setText(dateString);

        } else if (holder instanceof ImageTextViewHolder) {
            HomeViewModel.ArticleBean.QueryBean item = mValues.get(position);

            ImageTextViewHolder imageTextViewHolder = (ImageTextViewHolder)holder;
            imageTextViewHolder.mTitleTv.setText(item.getTitle());
            // Unlike the text-only row, the extract is set directly here, with no hiding when it
            // is empty.
            imageTextViewHolder.mExtractTv.setText(item.getExtract());
            imageTextViewHolder.mFromTv.setText(item.getCatName());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = formatter.format(new Date(item.getCreated()));
            imageTextViewHolder.mCreateTv.setText(dateString);

            // 显示图片
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The cover URL is rewritten by ImageUtils.changeImageSizeUrl before loading, and the
            // loader then fills mImageIv asynchronously using the shared options.
            String bitmapUrl = ImageUtils.changeImageSizeUrl(item.getCoverUrl(), 320, true);
            imageLoader.displayImage(bitmapUrl, imageTextViewHolder.mImageIv, mImageOptions);

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // A null state means setFooterState has not yet been called, so the footer is left as
            // inflated.
            if (mFooterState != null) {
                footerViewHolder.setData(mFooterState);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, so an empty list yields 1 and a list of 10 yields 11.
        return mValues.size() + 1;
    }

    private boolean isFooterView(int position) {
        return position == mValues.size();
    }

    /**
     * Every state is stored and appears on the next bind of the footer row; Loading also redraws
     * the footer at once. Loading requires the footer holder to exist already. The returned holder
     * is null if no footer has been created.
     */
    public FooterViewHolder setFooterState(ListFooterModel.FooterState state) {
        if (ListFooterModel.FooterState.Loading == state) {
            mFooterViewHolder.setData(state);
        }
        this.mFooterState = state;
        return mFooterViewHolder;
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView textView;

        public ProgressViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ImageTextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;
        public final ImageView mImageIv;

        public HomeViewModel.ArticleBean.QueryBean mItem;

        /**
         * Looks up each child view once by id so binds reuse the references. The ids match
         * TextViewHolder's, plus image_iv for the cover.
         */
        public ImageTextViewHolder(View view) {
            super(view);
            mView = view;
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mExtractTv = (TextView) view.findViewById(R.id.extract_tv);
            mFromTv = (TextView) view.findViewById(R.id.from_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
            mImageIv = (ImageView) view.findViewById(R.id.image_iv);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleTv.getText() + "'";
        }
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTv;
        public final TextView mExtractTv;
        public final TextView mFromTv;
        public final TextView mCreateTv;

        public HomeViewModel.ArticleBean.QueryBean mItem;

        public TextViewHolder(View view) {
            super(view);
            mView = view;
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mExtractTv = (TextView) view.findViewById(R.id.extract_tv);
            mFromTv = (TextView) view.findViewById(R.id.from_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleTv.getText() + "'";
        }

    }
}
