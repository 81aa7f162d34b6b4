/*
 * Builds the rows of a feed of posts, with one fixed footer row after the last post. The footer's
 * position always equals the list size, and setFooterState redraws only that row. Each post row
 * shows the author, text, age, images, likes and comments, and hides comments from the users
 * listed in a shared-preferences JSON. Every tap is forwarded to one OnListInteractionListener
 * together with the adapter position. The listener must be set before any row can be tapped.
 */
package com.cyrofen.cams.main.wemedia;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.R;
import com.cyrofen.cams.ViewModel.WeMediaListViewModel.MediaListBean.QueryBean;
import com.cyrofen.cams.extended.FooterViewHolder;
import com.cyrofen.cams.helper.TimeUtils;
import com.cyrofen.cams.helper.UnitConverterUtils;
import com.cyrofen.cams.model.ListFooterModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表：每条动态一行，最后一行是 footer
 */
public class WeMediaItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType; onBindViewHolder tells the two apart by holder
     * class, not by these values.
     */
    private static final int MEDIA_VIEW = 1;
    private static final int FOOTER_VIEW = 999;

    public interface OnListInteractionListener {
        void onListDeleteInteraction(int position);

        /**
         * Gets the like button and the "+1" text view of the tapped row, so the listener can
         * change them in place without a rebind.
         */
        void onListLikeInteraction(View view, TextView countView, int position, int likeCount);

        /**
         * cmtType：0 评论按钮，1 自己的评论，2 他人的评论，4 他人在自己动态下的评论
         */
        void onListCommentInteraction(int position, String parentId, String parentUser, int cmtType);

        void onListShowImageInteraction(View view, int position, ArrayList<String> imageUrls);

        /**
         * flag：0 动态作者，2 评论者
         */
        void onListTopicUserInfoInteraction(int position, String userId, int flag);

        void onListReportInteraction(int position);
    }

    /**
     * Holds the caller's list itself, not a copy, so any change the caller makes must be followed
     * by a notify call.
     */
    private final List<QueryBean> mValues;
    private OnListInteractionListener mListener;
    private ListFooterModel.FooterState mFooterState = ListFooterModel.FooterState.Normal;
    private String mFooterMsg;

    public WeMediaItemRecyclerViewAdapter(List<QueryBean> items) {
        mValues = items;
    }

    public void setListInteractionListener(OnListInteractionListener listener) {
        mListener = listener;
    }

    public void setFooterState(ListFooterModel.FooterState state) {
        setFooterState(state, null);
    }

    /**
     * The footer sits at index mValues.size(), so notifying that single index rebinds only the
     * footer with the new state and message.
     */
    public void setFooterState(ListFooterModel.FooterState state, String msg) {
        mFooterState = state;
        mFooterMsg = msg;
        notifyItemChanged(mValues.size());
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 posts, positions 0 to 2 are posts and position 3 is the footer.
        return position == mValues.size() ? FOOTER_VIEW : MEDIA_VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == FOOTER_VIEW) {
            return new FooterViewHolder(inflater.inflate(R.layout.layout_common_list_footer, parent, false));
        }
        return new MediaViewHolder(inflater.inflate(R.layout.layout_wemedia_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer rows take their content only from the stored state and message, never from
        // mValues.
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).setData(mFooterState, mFooterMsg);
            return;
        }
        final MediaViewHolder h = (MediaViewHolder) holder;
        final QueryBean item = mValues.get(position);
        // The current user's id decides the comment types and whether the delete button shows.
        String myUserId = MyApplication.getInstance().getCurrentUser().getUserId();

        ImageLoader.getInstance().displayImage(item.getUserFace(), h.mFaceIv);
        h.mNickNameTv.setText(item.getNickName());
        // Face and nickname share one listener and report the post author with flag 0.
        View.OnClickListener userListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onListTopicUserInfoInteraction(position, item.getUserId(), 0);
            }
        };
        h.mFaceIv.setOnClickListener(userListener);
        h.mNickNameTv.setOnClickListener(userListener);
        h.mContentTv.setText(item.getContent());
        // The age is computed against the clock at bind time, so it only changes when the row is
        // bound again.
        h.mCreateTv.setText(TimeUtils.showFriendlyTime(System.currentTimeMillis(), item.getCreated(), null));

        // Holders are recycled, so image and comment views from the previous post must be cleared
        // before new ones are added.
        h.mImagesLayout.removeAllViews();
        if (item.getImages() != null) {
            // Each thumbnail is an 80dp square, converted to pixels for the current screen
            // density.
            int size = UnitConverterUtils.dip2px(h.mImagesLayout.getContext(), 80);
            for (int i = 0; i < item.getImages().size(); i++) {
                // Copies the loop index into a final local so each click handler reports its own
                // image.
                final int index = i;
                ImageView imageView = new ImageView(h.mImagesLayout.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                h.mImagesLayout.addView(imageView, new LinearLayout.LayoutParams(size, size));
                ImageLoader.getInstance().displayImage(item.getImages().get(i), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends a fresh copy of the image list so the viewer cannot change the
                        // post's own list.
                        mListener.onListShowImageInteraction(v, index, new ArrayList<>(item.getImages()));
                    }
                });
            }
        }

        h.mLikeBtn.setChecked(item.isMyLike());
        h.mLikeBtn.setText(String.valueOf(item.getLikeCount()));
        h.mLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the like count from the bound item; the listener decides the new count
                // and checked state.
                mListener.onListLikeInteraction(h.mLikeBtn, h.mPlusOneTv, position, item.getLikeCount());
            }
        });
        List<String> likers = new ArrayList<>();
        // Nicknames of likers are joined with "、", and the line is hidden when nobody has liked
        // the post.
        for (QueryBean.LikeQueryBean like : item.getLikeQuery()) {
            likers.add(like.getNickName());
        }
        h.mLikersTv.setText(TextUtils.join("、", likers));
        h.mLikersTv.setVisibility(likers.isEmpty() ? View.GONE : View.VISIBLE);

        h.mCommentBtn.setText("评论 " + item.getCmtCount());
        h.mCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment button starts a top-level comment, so there is no parent id or
                // parent name, and the type is 0.
                mListener.onListCommentInteraction(position, null, null, 0);
            }
        });
        bindComments(h, item, position, myUserId);

        // Only the post's author sees the delete button; the report button is always wired.
        h.mDeleteBtn.setVisibility(item.getUserId().equals(myUserId) ? View.VISIBLE : View.GONE);
        h.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onListDeleteInteraction(position);
            }
        });
        h.mReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onListReportInteraction(position);
            }
        });
    }

    /**
     * 评论列表，略去 MEDIA_COMMENT_FILTER_USERS 里的用户的评论
     */
    private void bindComments(MediaViewHolder h, QueryBean item, final int position, String myUserId) {
        // Rebuilds the comment rows of one post, skipping any commenter whose user id is a key of
        // the stored filter object.
        Context context = h.mCmtLayout.getContext();
        JSONObject filterUsers;
        try {
            // The filter is read again on every bind, so a change to the preference shows on the
            // next rebind. A missing value parses as an empty object.
            filterUsers = new JSONObject(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("MEDIA_COMMENT_FILTER_USERS", "{}"));
        } catch (JSONException e) {
            // An unreadable stored value falls back to an empty filter, so every comment is shown.
            filterUsers = new JSONObject();
        }
        h.mCmtLayout.removeAllViews();
        for (final QueryBean.CmtQueryBean cmt : item.getCmtQuery()) {
            // Only the keys of the filter object matter; their values are never read.
            if (filterUsers.has(cmt.getUserId())) {
                continue;
            }
            final int cmtType = cmt.getUserId().equals(myUserId) ? 1 : item.getUserId().equals(myUserId) ? 4 : 2;
            View row = LayoutInflater.from(context).inflate(R.layout.layout_wemedia_comment_item, h.mCmtLayout, false);
            TextView nameTv = (TextView) row.findViewById(R.id.nickname_tv);
            // A reply shows as "name 回复 parentName"; a comment without parents shows only the
            // name.
            nameTv.setText(cmt.getParents() == null ? cmt.getNickName()
                    : cmt.getNickName() + " 回复 " + cmt.getParents().getNickName());
            nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onListTopicUserInfoInteraction(position, cmt.getUserId(), 2);
                }
            });
            ((TextView) row.findViewById(R.id.message_tv)).setText(cmt.getMessage());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a comment row replies to it, passing its id and nickname as the
                    // parent.
                    mListener.onListCommentInteraction(position, cmt.getId(), cmt.getNickName(), cmtType);
                }
            });
            h.mCmtLayout.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the number of posts, for the footer; an empty list still has the footer at
        // position 0.
        return mValues.size() + 1;
    }

    /**
     * Looks up the row's child views once per inflated post row, so binds do not repeat
     * findViewById.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        final ImageView mFaceIv;
        final TextView mNickNameTv;
        final TextView mContentTv;
        final TextView mCreateTv;
        final LinearLayout mImagesLayout;
        final CheckedTextView mLikeBtn;
        final TextView mPlusOneTv;
        final TextView mLikersTv;
        final TextView mCommentBtn;
        final LinearLayout mCmtLayout;
        final View mDeleteBtn;
        final View mReportBtn;

        MediaViewHolder(View view) {
            super(view);
            mFaceIv = (ImageView) view.findViewById(R.id.face_iv);
            mNickNameTv = (TextView) view.findViewById(R.id.nickname_tv);
            mContentTv = (TextView) view.findViewById(R.id.content_tv);
            mCreateTv = (TextView) view.findViewById(R.id.create_tv);
            mImagesLayout = (LinearLayout) view.findViewById(R.id.images_layout);
            mLikeBtn = (CheckedTextView) view.findViewById(R.id.like_btn);
            mPlusOneTv = (TextView) view.findViewById(R.id.puls_one_tv);
            mLikersTv = (TextView) view.findViewById(R.id.likers_tv);
            mCommentBtn = (TextView) view.findViewById(R.id.comment_btn);
            mCmtLayout = (LinearLayout) view.findViewById(R.id.cmt_layout);
            mDeleteBtn = view.findViewById(R.id.delete_btn);
            mReportBtn = view.findViewById(R.id.report_btn);
        }
    }
}
