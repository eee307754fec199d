/*
 * Gets the device's Firebase messaging token and sends it to two places: the app's server, as a
 * push-data request through ServiceApiHelper, and SendBird, for the current user. getToken passes
 * the token to handleToken once the token task finishes, and handleToken can also be called
 * directly with a token. The caller's listener hears only of a successful server reply.
 */
package com.pridalor.nm.util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.model.message.PushDataMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.sendbird.android.SendBird;

import org.json.JSONObject;

public class FCMUtil {

    private static final String TAG = FCMUtil.class.getSimpleName();

    public static void getToken(Context context, FCMUtilListener listener) {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    // On failure only a log line is written, so handleToken is not reached and the
                    // listener is never called.
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    // A successful task with no result still goes on, with an empty token.
                    String token = "";
                    if (task.getResult() != null) {
                        token = task.getResult().getToken();
                    }

                    handleToken(context, listener, token);
                });
    }

    public static void handleToken(Context context, FCMUtilListener listener, String token) {

        RequestObject requestObject = new RequestObject(
                PushDataMessage.create(token, null),
                Constants.MsgTypePushData
        );

        // Server failure and HTTP failure are both ignored, so onCompleted fires only when a reply
        // arrives.
        ServiceApiHelper.getInstance(context).enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject result) {
                if (listener != null) {
                    listener.onCompleted();
                }
            }

            @Override
            public void onMsgFailure(String msg) {

            }

            @Override
            public void onHttpFailure() {

            }
        });

        // This runs right after the request is queued and does not wait for the server reply. Any
        // exception thrown here is printed and swallowed.
        try {
            SendBird.registerPushTokenForCurrentUser(token, (status, e) -> {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface FCMUtilListener {
        void onCompleted();
    }
}
