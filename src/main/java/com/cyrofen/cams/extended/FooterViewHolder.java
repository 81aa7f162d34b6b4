/*
 * Binds a list footer layout whose four child views (loading, end, network error and empty
 * message) are shown or hidden from a single footer state. setData sets each view's visibility by
 * comparing it against that one state, so at most one of them is visible. The Normal state matches
 * none of the four, so it hides them all.
 */
package com.cyrofen.cams.extended;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyrofen.cams.R;
import com.cyrofen.cams.model.ListFooterModel;

/**
 * layout_common_list_footer 的 holder：加载中、已到底、网络异常、无内容，同一时间只显示一个
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {
    private final View mLoadingView;
    private final View mEndView;
    private final View mNetworkErrorView;
    private final TextView mEmptyView;

    public FooterViewHolder(View itemView) {
        super(itemView);
        mLoadingView = itemView.findViewById(R.id.loading_content);
        mEndView = itemView.findViewById(R.id.end_viewstub);
        mNetworkErrorView = itemView.findViewById(R.id.network_error_viewstub);
        mEmptyView = (TextView) itemView.findViewById(R.id.empty_viewstub);
        // A new holder starts in Normal, so every footer view stays hidden until a state is set.
        setData(ListFooterModel.FooterState.Normal);
    }

    public void setData(ListFooterModel.FooterState state) {
        mLoadingView.setVisibility(state == ListFooterModel.FooterState.Loading ? View.VISIBLE : View.GONE);
        mEndView.setVisibility(state == ListFooterModel.FooterState.TheEnd ? View.VISIBLE : View.GONE);
        mNetworkErrorView.setVisibility(state == ListFooterModel.FooterState.NetWorkError ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(state == ListFooterModel.FooterState.Empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Empty 时显示 msg
     */
    public void setData(ListFooterModel.FooterState state, String msg) {
        // The text is set even when state is not Empty, and it stays on the empty view for later
        // calls of the one-argument setData.
        mEmptyView.setText(msg);
        setData(state);
    }
}
