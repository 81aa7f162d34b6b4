/*
 * Shows a list of article comments in a RecyclerView, followed by one trailing footer row that
 * reports loading, end-of-list, network-error or empty states. The list is held by reference, so
 * the owner fills it and then calls notifyDataSetChanged. Each comment row shows the author's
 * nickname, user info with a relative time, the message after EmojiParser, and a resized avatar.
 * The footer holder created last is kept in a public field so the owner can switch its state
 * directly, and OnListListener receives the comment behind a tapped row.
 */
package com.cyrofen.cams;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrofen.cams.ViewModel.ArticleDetailViewModel;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.model.LoadingFooter;
import com.cyrofen.emojiparser.EmojiParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ArticleCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType; any code other than MAIN_VIEW, including
     * EMPTY_VIEW, gets the footer layout in onCreateViewHolder.
     */
    private static final int EMPTY_VIEW = 0;
    private static final int MAIN_VIEW = 2;
    private static final int PROGRESS_VIEW = 999;


    /**
     * Held by reference, not copied here, so items the caller adds or clears show up once it
     * notifies the adapter.
     */
    private final List<ArticleDetailViewModel.ArticleCommentBean.QueryBean> mValues;
    private OnListListener mListener;
    /**
     * Shared by every avatar load: shows ic_error when a load fails, decodes in RGB_565 (two bytes
     * per pixel instead of four) and keeps decoded images in the memory cache.
     */
    private DisplayImageOptions mImageOptions;
    /**
     * Points at the most recently created footer holder and stays null until RecyclerView first
     * creates one, so callers must check it before use.
     */
    public ArticleCommentAdapter.FooterViewHolder mFooterViewHolder;


    public ArticleCommentAdapter(List<ArticleDetailViewModel.ArticleCommentBean.QueryBean> items) {
        mValues = items;
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_error)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only MAIN_VIEW gets a comment row, while EMPTY_VIEW and PROGRESS_VIEW both inflate the
        // footer layout and replace the stored footer holder.
        if (viewType == MAIN_VIEW) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_article_comment_item, parent, false);
            return new MainViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_common_list_footer, parent, false);
            mFooterViewHolder = new FooterViewHolder(view);
            return mFooterViewHolder;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // With no comments, the single position counted by getItemCount is EMPTY_VIEW. Otherwise
        // the index equal to the list size is the footer: with 5 comments, positions 0 to 4 are
        // MAIN_VIEW and 5 is PROGRESS_VIEW.
        if (mValues.size() == 0) {
            return EMPTY_VIEW;
        }
        if (isFooterView(position)) {
            return PROGRESS_VIEW;
        }
        return MAIN_VIEW;
    }

    private ArticleDetailViewModel.ArticleCommentBean.QueryBean item;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final boolean isFooter = holder instanceof FooterViewHolder;
        if (!isFooter) {
            // The listener captures the bound position and reads mValues only at click time, so it
            // hands over whatever item sits at that index when tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onListInteraction(mValues.get(position));
                    }
                }
            });
        }
        if (holder instanceof MainViewHolder) {
            item = mValues.get(position);
            final MainViewHolder mainViewHolder = (MainViewHolder) holder;
            mainViewHolder.mItem = mValues.get(position);
            mainViewHolder.mNickName.setText(mainViewHolder.mItem.getUser().getNickname());
            // Two spaces separate the user info from the time text, which TimeUtils derives from
            // the current clock and the comment's creation time.
            String userInfo = mainViewHolder.mItem.getUser().getUserInfo() + "  ";
            userInfo += TimeUtils.showFriendlyTime(System.currentTimeMillis(),
                    mainViewHolder.mItem.getCreated(), null);
            mainViewHolder.mUserInfo.setText(userInfo);
            String message = mainViewHolder.mItem.getMessage();
            message = EmojiParser.parseToUnicode(message);
            mainViewHolder.mMessage.setText(message);
            // ImageUtils rewrites the avatar URL with size 64 before ImageLoader loads it
            // asynchronously into the row's ImageView with the shared options.
            String imageUrl = ImageUtils.changeImageSizeUrl(mainViewHolder.mItem.getUser().getFaceUrl(), 64, true);
            ImageLoader.getInstance().displayImage(imageUrl, mainViewHolder.mImageIv, mImageOptions);
        }
    }

    @Override
    public int getItemCount() {

        // One position is always reserved for the footer, so the count is never zero and an empty
        // list still shows one footer row.
        return mValues.size() + 1;
    }

    private boolean isFooterView(int position) {
        return position == mValues.size();
    }

    public void setOnListListener(OnListListener listener) {
        mListener = listener;
    }

    public interface OnListListener {
        void onListInteraction(ArticleDetailViewModel.ArticleCommentBean.QueryBean item);
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        private final View mEndViewstub;
        private final View mLoadingViewstub;
        private final View mNetworkErrorViewstub;
        private final View mEmptyViewstub;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mEndViewstub = itemView.findViewById(R.id.end_viewstub);
            mLoadingViewstub = itemView.findViewById(R.id.loading_content);
            mNetworkErrorViewstub = itemView.findViewById(R.id.network_error_viewstub);
            mEmptyViewstub = itemView.findViewById(R.id.empty_viewstub);
            // A new footer starts in Normal, with the loading, end and error views hidden.
            setData(LoadingFooter.FooterState.Normal);
        }

        /**
         * Every state except Empty first hides the loading, end and error views, so at most one of
         * them shows. Empty only makes the empty view visible and leaves the others as they were.
         */
        public void setData(LoadingFooter.FooterState state) {
            Log.d("TAG", "reduAdapter" + state);
            switch (state) {
                case Normal:
                    setAllGone();
                    break;
                case Loading:
                    setAllGone();
                    mLoadingViewstub.setVisibility(View.VISIBLE);
                    break;
                case TheEnd:
                    setAllGone();
                    mEndViewstub.setVisibility(View.VISIBLE);
                    break;
                case NetWorkError:
                    setAllGone();
                    mNetworkErrorViewstub.setVisibility(View.VISIBLE);
                    break;

                case Empty:
                    mEmptyViewstub.setVisibility(View.VISIBLE);
                    break;
            }

        }

        /**
         * The null checks let the layout omit any of these views. The empty view is not touched
         * here, so once shown it stays visible through later states.
         */
        public void setAllGone() {
            if (mLoadingViewstub != null) {
                mLoadingViewstub.setVisibility(View.GONE);
            }
            if (mEndViewstub != null) {
                mEndViewstub.setVisibility(View.GONE);
            }
            if (mNetworkErrorViewstub != null) {
                mNetworkErrorViewstub.setVisibility(View.GONE);
            }
        }
    }

    public class MainViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageIv;
        public final TextView mNickName;
        public final TextView mUserInfo;
        public final TextView mMessage;
        public final TextView mCreateTv;

        /**
         * The comment last bound into this holder.
         */
        public ArticleDetailViewModel.ArticleCommentBean.QueryBean mItem;

        public MainViewHolder(View view) {
            super(view);
            mView = view;
            mImageIv = (ImageView) view.findViewById(R.id.face_iv);
            mNickName = (TextView) view.findViewById(R.id.nickname_tv);
            mUserInfo = (TextView) view.findViewById(R.id.userInfo_tv);
            mMessage = (TextView) view.findViewById(R.id.message_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);

        }
    }
}
