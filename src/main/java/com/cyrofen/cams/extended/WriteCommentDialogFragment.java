/*
 * Provides a comment-writing dialog that subclasses complete by sending the text and receiving the
 * leftover draft. The view is filled from the "draft" argument, and the send button hands the
 * current text to postComment, where postRequest is the helper a subclass can call. A successful
 * post runs the caller's callback, clears the box and dismisses the dialog. Every dismissal then
 * reports the box's text through onClose, so a sent comment reports an empty draft.
 */
package com.cyrofen.cams.extended;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.MMAlert;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.network.NetworkService;

import org.json.JSONObject;

import java.util.Map;

/**
 * 写评论对话框：输入框带上草稿，发送成功后清空并关闭；关闭时把输入框的文字交回
 */
public abstract class WriteCommentDialogFragment extends DialogFragment {
    protected EditText mCommentEt;

    /**
     * 发送 message
     */
    protected abstract void postComment(String message);

    /**
     * 对话框关闭，draft 为输入框中余下的文字
     */
    protected abstract void onClose(String draft);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_write_comment, container, false);
        mCommentEt = (EditText) view.findViewById(R.id.comment_et);
        // Arguments must be set before the view is created; a missing "draft" key gives null,
        // which leaves the box empty.
        mCommentEt.setText(getArguments().getString("draft"));
        view.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment(mCommentEt.getText().toString());
            }
        });
        return view;
    }

    /**
     * 请求 path，成功时交给 onPosted 再清空关闭，失败时提示
     */
    protected void postRequest(String path, Map<String, Object> params, final ResponseJsonCallback onPosted) {
        String url = MyApplication.getInstance().getConfig().getServer() + path;
        // The request tag joins the concrete class name and the path, so a subclass ReplyDialog
        // posting /api/reply is tagged ReplyDialog/api/reply.
        NetworkService.httpPostJsonObjectRequest(getContext(), url, getClass().getSimpleName() + path, params,
                new ResponseJsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // onPosted runs before the box is cleared and the dialog dismissed, so
                        // onDismiss then reports an empty draft; on failure the dialog stays open
                        // with its text.
                        onPosted.onSuccess(response);
                        mCommentEt.setText("");
                        dismiss();
                    }

                    @Override
                    public void onError(VolleyError error, ResponseError responseError) {
                        MMAlert.showAlert(getContext(), responseError.getMsg(), "温馨提示");
                    }
                });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after every dismissal, including the one after a successful post, handing back
        // whatever text is left in the box.
        onClose(mCommentEt.getText().toString());
    }
}
