/*
 * A comment-writing dialog for an article. newInstance stores the comment type, article id, parent
 * id, reply-to id and draft in the fragment arguments, and postComment later reads them back to
 * build the request body. On a successful post, the listener gets the same identifiers plus the
 * sent text. When the dialog closes, it gets the comment type and the text left in the input. The
 * listener has to be set through setOnWriteListener before either callback fires.
 */
package com.cyrofen.cams;

import android.os.Bundle;

import com.android.volley.VolleyError;
import com.cyrofen.cams.extended.WriteCommentDialogFragment;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 写文章评论：发送成功回调 onSuccess，关闭时把输入框的文字经 onClose 交回做草稿
 */
public class ArticleWriteCommentFragment extends WriteCommentDialogFragment {

    public interface OnWriteCommentListener {
        void onSuccess(int commentType, String parentId, String replyToId, String content);

        void onClose(int commentType, String content);
    }

    private OnWriteCommentListener mListener;

    public static ArticleWriteCommentFragment newInstance(int commentType, String articleId, String parentId,
                                                          String replyToId, String draft) {
        ArticleWriteCommentFragment fragment = new ArticleWriteCommentFragment();
        Bundle args = new Bundle();
        args.putInt("commentType", commentType);
        args.putString("articleId", articleId);
        args.putString("parentId", parentId);
        args.putString("replyToId", replyToId);
        args.putString("draft", draft);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnWriteListener(OnWriteCommentListener listener) {
        mListener = listener;
    }

    @Override
    protected void postComment(final String message) {
        // These are the arguments newInstance stored. The success callback below reads them again,
        // so both the request and the callback see the same ids.
        final Bundle args = getArguments();
        Map<String, Object> params = new HashMap<>();
        params.put("articleId", args.getString("articleId"));
        params.put("commentType", args.getInt("commentType"));
        params.put("parentId", args.getString("parentId"));
        params.put("replyToId", args.getString("replyToId"));
        params.put("message", message);
        // Only the path and the parameter map are passed. Building the full request is left to the
        // superclass's postRequest.
        postRequest("/api/article/post-comment", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Reports the values from the arguments and the message that was sent, not
                // anything from the response JSON.
                mListener.onSuccess(args.getInt("commentType"), args.getString("parentId"), args.getString("replyToId"), message);
            }

            // There is no listener call on failure, so onSuccess is the listener's only sign that
            // the post went through.
            @Override
            public void onError(VolleyError error, ResponseError responseError) {
            }
        });
    }

    /**
     * Called by the superclass with the input text. The comment type is sent with it so the
     * listener knows which kind of comment the draft belongs to.
     */
    @Override
    protected void onClose(String draft) {
        mListener.onClose(getArguments().getInt("commentType"), draft);
    }
}
