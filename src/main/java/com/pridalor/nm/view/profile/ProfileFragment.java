/*
 * Shows the signed-in user's profile: a header filled from the cached user name and picture, plus
 * a list of profile fields loaded from the server. While the view is created, the progress state
 * is shown and a profile-fields request is sent; its response fills the RecyclerView and ends the
 * progress state. Changing the picture runs as a chain of steps. The picture is uploaded, the
 * returned URL is sent in a profile-update request, and on success it is saved globally, pushed to
 * the chat user's info, shown in the header and announced by a local broadcast. Every failure ends
 * in onFailure, which clears the progress indicators and shows an error dialog.
 */
package com.pridalor.nm.view.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.message.ProfileMessage;
import com.pridalor.nm.model.message.UpdateMemberInfoMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.commons.helper.UploadPictureHelper;
import com.pridalor.nm.view.profile.adapters.ProfileDateListAdapter;
import com.sendbird.uikit.SendBirdUIKit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFragment extends ExtFragment {

    /**
     * Holds only the most recently started request; each request method overwrites it, and
     * onDestroy uses it to stop that call.
     */
    private ServiceApiHelper serviceApiHelper;
    private ImageView profileImage;
    /**
     * Set in onAttach, which runs before onCreateView, so the view-building code can use it; it is
     * cleared in onDestroy.
     */
    private FragmentActivity activity;
    public String titleStr;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Starts the loading state; onResponseSetFields or onFailure ends it with onReady.
        onProgress();

        profileImage = parentView.findViewById(R.id.iv_member_profile);
        TextView tvClubName = parentView.findViewById(R.id.tv_name_profile);
        View viewBack = parentView.findViewById(R.id.view_back);
        TextView labelEdit = parentView.findViewById(R.id.tv_label);
        View viewEdit = parentView.findViewById(R.id.view_action);
        View btnChangeProfile = parentView.findViewById(R.id.btn_change_picture);

        Lib.loadImage(profileImage, Globals.userProfilePicture);
        tvClubName.setText(Globals.userName);

        viewBack.setVisibility(View.GONE);
        viewEdit.setVisibility(View.VISIBLE);
        labelEdit.setText(LocStringUtil.getString(activity, R.string.EDIT_LBL_TAG));

        titleStr = LocStringUtil.getString(activity, R.string.PROFILE2_TAG);
        changeTitleToolbar(titleStr);

        // The fields request is sent as soon as the view is inflated; the list is filled later,
        // when the callback runs.
        changeHost();

        btnChangeProfile.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                changeProfile();
            }
        });

        return parentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity)
            activity = (FragmentActivity) context;
    }

    @Override
    public void onDestroy() {
        if (serviceApiHelper != null) {
            serviceApiHelper.stopCall();
        }
        // This runs while activity is still set, since the next lines clear it.
        UploadPictureHelper.getInstance(activity).onStop();
        serviceApiHelper = null;
        titleStr = null;
        activity = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    private void changeProfile() {
        try {
            UploadPictureHelper.getInstance(activity).uploadProfilePicture(new UploadPictureHelper.OnPictureUploadedListener() {
                @Override
                public void onProgress() {
                    // The global progress dialog shown here is removed either on the SendBird path
                    // of onSuccessUpdateImage or in onFailure.
                    Lib.ShowProgress(activity);
                }

                @Override
                public void onPictureUploaded(String url) {
                    sendImageToServerAndNotify(url);
                }

                @Override
                public void onError() {
                    onFailure();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendImageToServerAndNotify(final String photoUrl) {
        // The uploaded URL is wrapped in a profile-update message; the header is only refreshed
        // once the server confirms the change.
        RequestObject requestObject = new RequestObject(UpdateMemberInfoMessage.create(photoUrl), Constants.MsgTypeProfileUpdate);
        serviceApiHelper = ServiceApiHelper.getInstance(activity);
        serviceApiHelper.enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject result) {
                onSuccessUpdateImage(photoUrl);
            }

            @Override
            public void onMsgFailure(String msgError) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    private void changeHost() {
        RequestObject requestObject = new RequestObject(ProfileMessage.create(), Constants.MsgTypeProfileFields);
        serviceApiHelper = ServiceApiHelper.getInstance(activity);
        serviceApiHelper.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject result) {
                onResponseSetFields(result);
            }

            @Override
            public void onMsgFailure(String msgError) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    private void onSuccessUpdateImage(final String photoUrl) {
        Globals.saveProfilePicture(activity, photoUrl);

        // A short-lived chat session is opened to update the chat user's name and picture and then
        // closed. The progress dialog is removed when the connect fails or after the update
        // finishes, whether or not the update failed. The disconnect happens only after an update
        // attempt.
        SendBirdUIKit.connect((user, e) -> {
            if (e != null) {
                e.printStackTrace();
                Lib.RemoveProgress();
            } else {
                SendBirdUIKit.updateUserInfo(Globals.userName, Globals.userProfilePicture, e1 -> {
                    if (e1 != null) {
                        e1.printStackTrace();
                    }
                    Lib.RemoveProgress();
                    SendBirdUIKit.disconnect(() -> {});
                });
            }
        });

        // This runs right away and does not wait for the chat update, which may still be in
        // progress.
        Lib.loadImage(profileImage, Globals.userProfilePicture, true);

        Intent intent = new Intent("MSG_PROFILE_CHANGED");
        // Sent through LocalBroadcastManager, so it reaches only receivers registered in this app
        // process for the "MSG_PROFILE_CHANGED" action.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    private void onResponseSetFields(JSONObject response) {
        try {
            RecyclerView rvProfile = parentView.findViewById(R.id.rv_data_profile);
            // Each element of the "Profile" array becomes one row object for
            // ProfileDateListAdapter. If the key is missing or an element is not an object, the
            // catch reports the failure and no list is shown.
            JSONArray profileTab = response.getJSONArray("Profile");
            ArrayList<JSONObject> listProfileTabs = new ArrayList<>();
            for (int i = 0; i < profileTab.length(); i++) {
                listProfileTabs.add(profileTab.getJSONObject(i));
            }

            ProfileDateListAdapter rvProfileAdapter = new ProfileDateListAdapter(listProfileTabs);
            rvProfile.setHasFixedSize(true);
            rvProfile.setLayoutManager(new LinearLayoutManager(activity));
            rvProfile.setAdapter(rvProfileAdapter);

        } catch (Exception e) {
            e.printStackTrace();
            onFailure();
        }
        // Runs on both paths, so on a parse error onReady is called twice: once inside onFailure
        // and once here.
        onReady();
    }

    public void onFailure() {
        // Any exception is swallowed, including one from showing the dialog after the fragment has
        // lost its activity.
        try {
            onReady();
            Lib.RemoveProgress();
            Lib.ShowErrorAlertDialog(activity, null, false);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }

    private void initBranding() {
    }
}
