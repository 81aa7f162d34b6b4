/*
 * Dialog for writing a comment on a post, or a reply to one comment. newInstance stores the target
 * in the fragment arguments, and every later step reads it back from there. A successful post
 * reports the new comment's id to the listener. Closing the dialog hands the unsent text back as a
 * draft, keyed by list position. The listener must be set before sending or closing.
 */
package com.cyrofen.cams.main.wemedia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.cyrofen.cams.extended.WriteCommentDialogFragment;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 写动态评论或回复：发送成功回调 onSuccess（带新评论的 id），关闭时把输入框的文字经 onClose 交回做草稿
 */
public class WeMediaWriteCommentFragment extends WriteCommentDialogFragment {

    public interface OnWriteCommentListener {
        void onSuccess(int position, String id, String message, String parentNickName);

        void onClose(int position, String cmtDraft);
    }

    private OnWriteCommentListener mListener;

    /**
     * Keeps all targeting data in the arguments bundle, so it survives the fragment being
     * recreated; the listener is not kept this way.
     */
    public static WeMediaWriteCommentFragment newInstance(int position, String mediaId, String parentId,
                                                          String parentNickName, String draft) {
        WeMediaWriteCommentFragment fragment = new WeMediaWriteCommentFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("mediaId", mediaId);
        args.putString("parentId", parentId);
        args.putString("parentNickName", parentNickName);
        args.putString("draft", draft);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnWriteListener(OnWriteCommentListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The hint changes only for replies; a top-level comment has no parent name and keeps the
        // default hint.
        String parentNickName = getArguments().getString("parentNickName");
        if (parentNickName != null) {
            mCommentEt.setHint("回复 " + parentNickName);
        }
        return view;
    }

    @Override
    protected void postComment(final String message) {
        final Bundle args = getArguments();
        Map<String, Object> params = new HashMap<>();
        params.put("mediaId", args.getString("mediaId"));
        params.put("parentId", args.getString("parentId"));
        params.put("message", message);
        postRequest("/api/we-media/post-comment", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The new id is read from response.data.id so the caller can show the comment
                // without a reload.
                String id = response.optJSONObject("data").optString("id");
                mListener.onSuccess(args.getInt("position"), id, message, args.getString("parentNickName"));
            }

            @Override
            public void onError(VolleyError error, ResponseError responseError) {
            }
        });
    }

    @Override
    protected void onClose(String draft) {
        // Passes along whatever text the base dialog held when it closed, for the caller to offer
        // again as a draft.
        mListener.onClose(getArguments().getInt("position"), draft);
    }
}
