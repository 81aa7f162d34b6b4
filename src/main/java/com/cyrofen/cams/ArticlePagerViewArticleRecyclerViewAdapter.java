/*
 * Binds one channel's article list to a RecyclerView, adding one extra row after the last article
 * for a loading footer. Each article's own view type picks either a text-only row or a row with a
 * cover image loaded through Universal Image Loader. With no articles, the single row is the empty
 * type, which is built from the footer layout. The footer's state is kept in mFooterState, so a
 * newly created footer shows the last state set through FooterViewHolder.setData.
 * mFooterViewHolder exposes the newest footer so outside code can change it.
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

import com.cyrofen.cams.ViewModel.ArticleListPagerViewModel;
import com.cyrofen.cams.helper.ImageUtils;
import com.cyrofen.cams.model.LoadingFooter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ArticlePagerViewArticleRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            /**
             * getItemViewType returns these values, and values 1 to 3 come straight from each
             * article's getViewType, so the server's values must match them. Any type other than
             * TEXT_VIEW, IMAGE_TEXT_VIEW or IMAGE_VIEW is inflated with the footer layout.
             */
            private static final int EMPTY_VIEW = 0;   //无数据界面
            private static final int TEXT_VIEW = 1;    //纯文本新闻
            private static final int IMAGE_TEXT_VIEW = 2;  //文本加图片新闻
            private static final int IMAGE_VIEW = 3;   //图片列表新闻
            private static final int PROGRESS_VIEW = 999;

            /**
             * Kept by reference, so every count and bind reads whatever the caller's list holds at
             * that moment.
             */
            private final List<ArticleListPagerViewModel.ArticleBean.QueryBean> mValues;
            private final ArticleListFragment.OnListFragmentInteractionListener mListener;
            private ImageLoader mImageLoader;
            private DisplayImageOptions mImageOptions;
            /**
             * Set to the article most recently bound to a text or image row. The text branch reads
             * it to decide whether the extract is shown.
             */
            private ArticleListPagerViewModel.ArticleBean.QueryBean item;
            /**
             * Replaced each time a footer or empty row is created, so it always points to the
             * newest one.
             */
            public FooterViewHolder mFooterViewHolder;
            /**
             * Starts as Normal, with every footer part hidden, and is rewritten by each setData
             * call.
             */
            private LoadingFooter.FooterState mFooterState = LoadingFooter.FooterState.Normal;

            public ArticlePagerViewArticleRecyclerViewAdapter(List<ArticleListPagerViewModel.ArticleBean.QueryBean> items, ArticleListFragment.OnListFragmentInteractionListener listener) {
                mValues = items;
                mListener = listener;
                mImageLoader = ImageLoader.getInstance();
                // Shows ic_error when an image fails to load. RGB_565 stores 2 bytes per pixel
                // instead of 4, and the memory cache keeps decoded covers for rows that are bound
                // again.
                mImageOptions = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.ic_error)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .cacheInMemory(true)
                        .build();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // TEXT_VIEW gets the text layout, and IMAGE_TEXT_VIEW and IMAGE_VIEW the one with
                // the cover. EMPTY_VIEW and PROGRESS_VIEW are inflated with the footer layout.
                if(viewType == TEXT_VIEW) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_home_news_only_text_item, parent, false);
                    return new TextViewHolder(view);
                }

                if(viewType == IMAGE_TEXT_VIEW || viewType == IMAGE_VIEW) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_home_news_image_and_text_item, parent, false);
                    return new ImageTextViewHolder(view);
                }

                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_common_list_footer, parent, false);
                mFooterViewHolder = new FooterViewHolder(view);
                return mFooterViewHolder;
            }

            //多布局，返回值需要告诉onCreateViewHolder()
            @Override
            public int getItemViewType(int position) {
                // The empty check comes first. With no articles the count is 1 and position 0
                // equals size 0, so without this order the row would be typed as the footer.
                if (mValues.size() == 0){
                    return EMPTY_VIEW;
                } else if(isFooterView(position)) {
                    return PROGRESS_VIEW;
                }

                // Reached only when position is below the list size, so the lookup is in range.
                return mValues.get(position).getViewType();
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
                if(!(holder instanceof FooterViewHolder)) {
                    // The click listener captures the position at bind time and looks up the
                    // article at that index when tapped.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mListener) {
                                // Notify the active callbacks interface (the activity, if the
                                // fragment is attached to one) that an item has been selected.
                                mListener.onListFragmentInteraction(mValues.get(position));
                            }
                        }
                    });
                }

                if (holder instanceof TextViewHolder) {
                    item = mValues.get(position);
                    TextViewHolder textHolder = (TextViewHolder) holder;
                    textHolder.mTitleTv.setText(mValues.get(position).getTitle());
                    // Text rows hide the extract when it is null or empty. Image rows set it
                    // unconditionally.
                    if(item.getExtract() != null && item.getExtract().length()>0) {
                        textHolder.mExtractTv.setText(mValues.get(position).getExtract());
                        textHolder.mExtractTv.setVisibility(View.VISIBLE);
                    }else{
                        textHolder.mExtractTv.setVisibility(View.GONE);
                    }

                    textHolder.mFromTv.setText(mValues.get(position).getCatName());
                    // Treats getCreated as milliseconds since the epoch and formats it in the
                    // device's default time zone. For example, 0 shows as 1970-01-01 under UTC.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String str = format.format(new Date(mValues.get(position).getCreated()));
                    textHolder.mCreateTv.setText(str);
                } else if (holder instanceof ImageTextViewHolder) {
                    item = mValues.get(position);
                    ImageTextViewHolder imageTextHolder = (ImageTextViewHolder) holder;
                    imageTextHolder.mTitleTv.setText(mValues.get(position).getTitle());
                    imageTextHolder.mExtractTv.setText(mValues.get(position).getExtract());
                    imageTextHolder.mFromTv.setText(mValues.get(position).getCatName());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String str = format.format(new Date(mValues.get(position).getCreated()));
                    imageTextHolder.mCreateTv.setText(str);

                    // The cover URL first goes through ImageUtils.changeImageSizeUrl with 320 and
                    // true. The image then loads into the view with the options built in the
                    // constructor.
                    mImageLoader.displayImage(ImageUtils.changeImageSizeUrl(mValues.get(position).getCoverUrl(), 320, true), imageTextHolder.mImageIv, mImageOptions);
                }

            }

            @Override
            public int getItemCount() {
                // Adds one row for the footer, so there is always at least one row. For example,
                // 10 articles give 11 rows, with the footer at position 10.
                return mValues.size() + 1;
            }

            private boolean isFooterView(int position) {
                // The footer sits one position past the last article, at the index equal to the
                // list size.
                return position == mValues.size();
            }

            /**
             * Serves both the footer row and the empty row. Its three optional parts are looked up
             * once by id.
             */
            class FooterViewHolder extends RecyclerView.ViewHolder {
                private final View mLoadingView;
                private final View mEndView;
                private final View mNetworkErrorView;

                public FooterViewHolder(View itemView) {
                    super(itemView);
                    mLoadingView = itemView.findViewById(R.id.loading_content);
                    mEndView = itemView.findViewById(R.id.end_viewstub);
                    mNetworkErrorView = itemView.findViewById(R.id.network_error_viewstub);
                    // A new footer (the empty list's row is of another type) takes the last state
                    // set.
                    setData(mFooterState);
                }

                /**
                 * Stores the state first, so footers created later start from it. It then hides
                 * all three parts and shows at most one: none for Normal, the loading content for
                 * Loading, the end view for TheEnd, and the error view for NetWorkError.
                 */
                public void setData(LoadingFooter.FooterState status) {
                    Log.d("TAG", "reduAdapter" + status);
                    mFooterState = status;
                    switch (status) {
                        case Normal:
                            setAllGone();
                            break;
                        case Loading:
                            setAllGone();
                            mLoadingView.setVisibility(View.VISIBLE);
                            break;
                        case TheEnd:
                            setAllGone();
                            mEndView.setVisibility(View.VISIBLE);
                            break;
                        case NetWorkError:
                            setAllGone();
                            mNetworkErrorView.setVisibility(View.VISIBLE);
                            break;
                    }
                }


                /**
                 * Each view is null-checked, so a footer layout that lacks a part is simply
                 * skipped.
                 */
                public void setAllGone() {
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    if (mEndView != null) {
                        mEndView.setVisibility(View.GONE);
                    }
                    if (mNetworkErrorView != null) {
                        mNetworkErrorView.setVisibility(View.GONE);
                    }
                }

            }

            /**
             * 图文混排类型
             */
            public class ImageTextViewHolder extends RecyclerView.ViewHolder {
                public final View mView;
                public final TextView mTitleTv;
                public final TextView mExtractTv;
                public final TextView mFromTv;
                public final TextView mCreateTv;
                public final ImageView mImageIv;
                public ArticleListPagerViewModel.ArticleBean.QueryBean mItem;

                /**
                 * Looks up the five views once, so each bind only sets text and the image without
                 * searching the tree.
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
                    // Adds the shown title to the holder's default description, for logging and
                    // debugging.
                    return super.toString() + " '" + mTitleTv.getText() + "'";
                }
            }

            /**
             * 纯文本类型
             */
            public class TextViewHolder extends RecyclerView.ViewHolder {
                public final View mView;
                public final TextView mTitleTv;
                public final TextView mExtractTv;
                public final TextView mFromTv;
                public final TextView mCreateTv;
                public ArticleListPagerViewModel.ArticleBean.QueryBean mItem;

                /**
                 * Looks up the four text views once. This layout has no image view, so covers are
                 * never loaded into these rows.
                 */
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
                    // Adds the shown title to the holder's default description, for logging and
                    // debugging.
                    return super.toString() + " '" + mTitleTv.getText() + "'";
                }
            }
        }
