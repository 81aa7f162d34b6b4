/*
 * Shows a user's profile card with filter and report buttons, plus a show-only-this-user button
 * for flag 0. newInstance packs the user id, face URL and flag into arguments. onCreateView reads
 * them, shows the passed face at once and requests the user's details, which replace the nickname
 * and face when they arrive. Any button click hands its view id, the user id and the nickname
 * known at that moment to the listener, then dismisses the dialog.
 */
package com.cyrofen.cams.main.user;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyrofen.cams.MyApplication;
import com.cyrofen.cams.R;
import com.cyrofen.cams.helper.ResponseError;
import com.cyrofen.cams.helper.ResponseJsonCallback;
import com.cyrofen.cams.network.NetworkService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 动态作者或评论者的资料：不看他的、只看他的（flag 0）、举报；点击后回调按钮 id、用户 id 与昵称并关闭
 */
public class MediaUserInfoDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "MediaUserInfoDialogFragment";

    public interface OnActionListener {
        void onActionComplete(int actionId, String userIdOrNickName, String nickName);
    }

    private OnActionListener mListener;
    private String mUserId;
    /**
     * Starts empty, so a click before the detail reply passes "" as the nickname.
     */
    private String mNickName = "";
    private TextView mNickNameTv;
    private ImageView mFaceIv;

    public static MediaUserInfoDialogFragment newInstance(String userId, String userFace, int flag) {
        MediaUserInfoDialogFragment fragment = new MediaUserInfoDialogFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("userFace", userFace);
        args.putInt("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_user_info_dialog, container, false);
        mUserId = getArguments().getString("userId");
        mFaceIv = (ImageView) view.findViewById(R.id.face_iv);
        // The face URL from the arguments shows at once and is replaced if the detail reply brings
        // another one.
        ImageLoader.getInstance().displayImage(getArguments().getString("userFace"), mFaceIv);
        mNickNameTv = (TextView) view.findViewById(R.id.nickname_tv);
        view.findViewById(R.id.filterUser_btn).setOnClickListener(this);
        view.findViewById(R.id.reportUser_btn).setOnClickListener(this);
        View singleUserBtn = view.findViewById(R.id.singleUser_btn);
        singleUserBtn.setOnClickListener(this);
        // The button is only hidden, not removed, when flag is anything other than 0.
        singleUserBtn.setVisibility(getArguments().getInt("flag") == 0 ? View.VISIBLE : View.GONE);
        userInfoRequest();
        return view;
    }

    private void userInfoRequest() {
        String url = MyApplication.getInstance().getConfig().getServer() + "/api/user/user-detail";
        Map<String, Object> params = new HashMap<>();
        params.put("userId", mUserId);
        // Tagged with this class's TAG plus the endpoint name.
        NetworkService.httpPostJsonObjectRequest(getContext(), url, TAG + "_user-detail", params, new ResponseJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                mNickName = data.optString("nickName");
                mNickNameTv.setText(mNickName);
                ImageLoader.getInstance().displayImage(data.optString("faceUrl"), mFaceIv);
            }

            // Errors are ignored, leaving the argument face and an empty nickname in place.
            @Override
            public void onError(VolleyError error, ResponseError responseError) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The listener must be set with setOnActionListener before any click; the button's view id
        // tells the caller which action was chosen.
        mListener.onActionComplete(v.getId(), mUserId, mNickName);
        dismiss();
    }
}
