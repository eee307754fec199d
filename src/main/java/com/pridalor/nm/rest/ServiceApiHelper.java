package com.pridalor.nm.rest;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.CacheHelper;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.util.LocStringUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one request to the API ({host}/api/api.php) and hands the answer to a CallBack on the main
 * thread. getInstance gives a new helper per call, so each can be stopped on its own.
 * <p>
 * The builder's envelope gets the session fields (SessionId, DeviceId, DeviceType, AppType,
 * AppVersion, Language) before it is posted. The reply's "Response" object reaches onMsgReceive as
 * a JSONObject or, when the callback is typed with a model class, parsed by Gson; an "Error" object
 * reaches onMsgFailure with its Text. Connection failures are retried every
 * Globals.connectRetryWaitSec seconds up to Globals.maxConnectTotalRetryCnt tries, offering a cancel
 * dialog after Globals.maxConnectAllowRetryWithoutCancelCnt tries while error alerts are enabled;
 * the types in Globals.doNotResendMsg are never sent twice. Then onHttpFailure is called.
 */
public class ServiceApiHelper {

    public interface CallBack<T> {
        void onMsgReceive(T message);

        void onMsgFailure(String message);

        void onHttpFailure();
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean errorAlerts = true;
    private boolean useCacheKey = true;
    private volatile boolean stopped;
    private Call call;
    private Dialog cancelDialog;
    private int tries;
    private boolean progressShown;

    private ServiceApiHelper(Context context) {
        this.context = context;
    }

    public static ServiceApiHelper getInstance(Context context) {
        return new ServiceApiHelper(context);
    }

    /** Callers that show their own errors switch the helper's connection dialog off. */
    public void enableErrorAlerts(boolean enable) {
        errorAlerts = enable;
    }

    /** false when the cached reply for this request is stale (e.g. the locale changed): it is dropped. */
    public void shouldUseCacheKey(boolean use) {
        useCacheKey = use;
    }

    /** Cancels the call and ends the progress it showed; no callback is made afterwards. */
    public void stopCall() {
        stopped = true;
        if (call != null) {
            call.cancel();
        }
        mainHandler.removeCallbacksAndMessages(null);
        finish(progressShown);
    }

    public <T> void enqueue(RequestObject request, boolean showProgress, CallBack<T> callBack) {
        enqueue(request, showProgress, callBack, false);
    }

    /** With cache true, a successful Response is kept in CacheHelper under (type, extra). */
    public <T> void enqueue(RequestObject request, boolean showProgress, CallBack<T> callBack, boolean cache) {
        if (showProgress && context instanceof FragmentActivity) {
            Lib.ShowProgress((FragmentActivity) context);
            progressShown = true;
        }
        String key = String.valueOf(request.getMessageType());
        String id = String.valueOf(request.getExtra());
        if (cache && !useCacheKey) {
            CacheHelper.getInstance(context).saveJsonToCache(null, key, id);
        }
        send(envelope(request.getBody()), request.getMessageType(), showProgress, callBack, cache ? new String[]{key, id} : null);
    }

    private JSONObject envelope(JSONObject body) {
        try {
            JSONObject api = body.getJSONObject("pridaLorApi");
            api.put("SessionId", Globals.sessionId);
            api.put("DeviceId", Globals.deviceId);
            api.put("DeviceType", Constants.DeviceType);
            api.put("AppType", Constants.appType);
            api.put("AppVersion", Globals.appVersion);
            api.put("Language", Lib.getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    private <T> void send(JSONObject body, int type, boolean showProgress, CallBack<T> callBack, String[] cacheKey) {
        if (stopped) return;
        Request httpRequest = new Request.Builder()
                .url(Branding.hostStr + "/" + Constants.hostUrlStr)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        call = client.newCall(httpRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                mainHandler.post(() -> retry(body, type, showProgress, callBack, cacheKey));
            }

            @Override
            public void onResponse(Call c, Response response) {
                String text = null;
                try {
                    if (response.isSuccessful() && response.body() != null) text = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                String reply = text;
                mainHandler.post(() -> deliver(reply, showProgress, callBack, cacheKey));
            }
        });
    }

    private <T> void retry(JSONObject body, int type, boolean showProgress, CallBack<T> callBack, String[] cacheKey) {
        if (stopped) return;
        tries++;
        boolean resendAllowed = Globals.doNotResendMsg == null || !Globals.doNotResendMsg.contains(type);
        if (!resendAllowed || tries >= Globals.maxConnectTotalRetryCnt) {
            finish(showProgress);
            if (callBack != null) callBack.onHttpFailure();
            return;
        }
        if (tries >= Globals.maxConnectAllowRetryWithoutCancelCnt && errorAlerts && cancelDialog == null
                && context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
            showCancelDialog(showProgress, callBack);
        }
        mainHandler.postDelayed(() -> send(body, type, showProgress, callBack, cacheKey),
                TimeUnit.SECONDS.toMillis(Globals.connectRetryWaitSec));
    }

    private <T> void showCancelDialog(boolean showProgress, CallBack<T> callBack) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(LocStringUtil.getString(context, R.string.CONNECTION_RETRY_MSG));
        android.widget.Button cancel = new android.widget.Button(context);
        cancel.setText(LocStringUtil.getString(context, R.string.CANCEL_LBL_TAG));
        cancel.setOnClickListener(v -> {
            stopCall();
            finish(showProgress);
            if (callBack != null) callBack.onHttpFailure();
        });
        dialog.setContentView(cancel);
        dialog.setCancelable(false);
        dialog.show();
        cancelDialog = dialog;
    }

    private void dismissCancelDialog() {
        if (cancelDialog != null) {
            cancelDialog.dismiss();
            cancelDialog = null;
        }
    }

    private void finish(boolean showProgress) {
        dismissCancelDialog();
        if (showProgress) {
            progressShown = false;
            Lib.RemoveProgress();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(String text, boolean showProgress, CallBack<T> callBack, String[] cacheKey) {
        if (stopped) return;
        finish(showProgress);
        if (callBack == null) return;
        JSONObject api;
        try {
            api = new JSONObject(text).getJSONObject("pridaLorApi");
        } catch (Exception e) {
            callBack.onHttpFailure();
            return;
        }
        JSONObject error = api.optJSONObject("Error");
        JSONObject result = api.optJSONObject("Response");
        if (error != null || result == null) {
            callBack.onMsgFailure(error != null ? error.optString("Text", null) : null);
            return;
        }
        if (cacheKey != null) {
            CacheHelper.getInstance(context).saveJsonToCache(result, cacheKey[0], cacheKey[1]);
        }
        Type type = messageType(callBack);
        T message;
        try {
            message = !(type instanceof Class) || type == JSONObject.class
                    ? (T) result : new Gson().fromJson(result.toString(), type);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onHttpFailure();
            return;
        }
        callBack.onMsgReceive(message);
    }

    /**
     * The T of the callback's class (anonymous or named), read from its CallBack<T> interface; a T
     * left generic gets the JSONObject.
     */
    private static Type messageType(CallBack<?> callBack) {
        for (Class<?> c = callBack.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == CallBack.class) {
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        return null;
    }
}
