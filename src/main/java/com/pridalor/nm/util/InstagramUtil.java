/*
 * Downloads a picture or video from the app's S3 bucket into a cache folder and shares it through
 * a send chooser limited to the app package found by exists. exists must run first, because it
 * stores that package in a static field that the completion handler reads.
 * downloadWithTransferUtility initializes AWSMobileClient and then calls downloadFile, whose
 * transfer listener builds and starts the share intent once the download completes. cleanUp
 * deletes the cache folder afterwards.
 */
package com.pridalor.nm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;

import java.io.File;

public class InstagramUtil {

    public enum InstagramType {PICTURE, VIDEO}

    private static final String TAG = InstagramUtil.class.getSimpleName();

    /**
     * These are static and shared by all calls: each downloadFile call overwrites both, and the
     * listener reads their current values when it fires.
     */
    private static TransferObserver downloadObserver;
    private static File savedFile;

    private final static String CACHE_FOLDER = "mkInstagram";

    /**
     * Set by exists to the value returned by Lib.isAppInstalled and used as the target package of
     * the share intent. A null value makes exists return false.
     */
    private static String INSTAGRAM_URL = null;

    public static boolean exists(Context context) {

        INSTAGRAM_URL = Lib.isAppInstalled(context, Constants.methodTypeInstagramTag);

        return INSTAGRAM_URL != null;
    }

    public static void downloadWithTransferUtility(Context context, String url, InstagramType myType) {

        // Initialization is asynchronous. On an error only a log line is written, and
        // Lib.RemoveProgress is not called on this path.
        AWSMobileClient.getInstance().initialize(context, new Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails userStateDetails) {
                Log.i(TAG, "AWSMobileClient initialized. User State is " + userStateDetails.getUserState());
                InstagramUtil.downloadFile(context, url, myType);
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Initialization error.", e);
            }
        });
    }

    private static void downloadFile(Context context, String url, InstagramType myType) {

        // Strips the bucket prefix to get the object key, e.g. the bucket name, a slash and
        // media/a.jpg becomes media/a.jpg. Every occurrence of the prefix is removed.
        url = url.replace(Globals.BUCKET_NAME + "/", "");

        TransferUtility transferUtility = AWSUtil.getTransferUtility(context);

        File externalPath = null;

        try {
            externalPath = context.getExternalCacheDir();
        } catch (Exception e) { /* not important */ }

        // The key keeps its subfolders under the cache folder, e.g. external
        // cache/mkInstagram/media/a.jpg. If no external cache dir is returned, the parent is null
        // and the path is relative.
        savedFile = new File(externalPath, CACHE_FOLDER + "/" + url);

        downloadObserver = transferUtility.download(Globals.BUCKET_NAME, url, savedFile);

        downloadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {

                // Only completion is handled, and other states such as pause or cancel do nothing.
                if (TransferState.COMPLETED == state) {
                    try {

                        String mimeType = "";

                        // A null type leaves the MIME type empty.
                        if (myType == InstagramType.PICTURE) {
                            mimeType = "image/*";
                        } else if (myType == InstagramType.VIDEO) {
                            mimeType = "video/*";
                        }

                        Intent intent = new Intent(Intent.ACTION_SEND);

                        intent.setPackage(INSTAGRAM_URL);
                        intent.setType(mimeType);
                        // From Android 7 a file URI may not leave the app, so the file goes out
                        // through the FileProvider, as PDFUtil's does.
                        Uri fileUri = Uri.fromFile(savedFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), savedFile);
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        Lib.RemoveProgress();

                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.CHOOSE_INSTAGRAM_FEED_APP_MSG)));

                        // Sent only after startActivity returned without throwing, so local
                        // receivers learn that the chooser was opened.
                        Intent myIntent = new Intent("MSG_INSTAGRAM_ACTIVITY_STARTED");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(myIntent);

                        // Detaches the listener so that no later state change repeats the share.
                        downloadObserver.cleanTransferListener();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                // On failure the listener is detached and the progress indicator removed. The
                // caller gets no other signal.
                downloadObserver.cleanTransferListener();
                Lib.RemoveProgress();
            }

        });
    }

    public static void cleanUp(Context context) {

        // Deletes only when external storage is present and, before KitKat, write permission is
        // granted. Otherwise the cached downloads remain.
        if (Lib.isSDCardPresent() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            try {
                File mFolder = new File(context.getExternalCacheDir() + "/" + CACHE_FOLDER + "/");
                deleteRecursive(mFolder);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static void deleteRecursive(File dir) {

        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            // Children are deleted first because File.delete removes a directory only when it is
            // empty.
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        dir.delete();
    }
}
