/*
 * Downloads a PDF from the app's S3 bucket into a cache folder, reports back through
 * PDFUtilListener, and opens a given PDF URI in a viewer. Each download gets its own PDFUtil
 * instance, which holds the listener and the target file. The static entry point initializes
 * AWSMobileClient, then downloadPDF starts the transfer, whose listener reports progress, the
 * shareable URI or an error. After success or any error the instance clears its listener, so later
 * transfer callbacks reach no one.
 */
package com.pridalor.nm.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;

import java.io.File;

public class PDFUtil {

    /**
     * onPDFDownloaded arrives at most once per download because clear runs right after it.
     * onProgress carries a whole percentage.
     */
    public interface PDFUtilListener {

        void onPDFDownloaded(Uri pdfUri);
        void onProgress(int progress);
        void onError(String error);
    }

    /**
     * Both fields serve a single download and are set to null by clear.
     */
    private File savedFile;
    private PDFUtilListener listener;

    private final static String CACHE_FOLDER = "mkPDFs";

    private static final String TAG = PDFUtil.class.getSimpleName();

    private PDFUtil(PDFUtilListener pdfUtilListener) {
        this.listener = pdfUtilListener;
    }

    public static void downloadWithTransferUtility(Context context, String url, PDFUtilListener pdfUtilListener) {

        // The bucket prefix is stripped before initialization, e.g. the bucket name, a slash and
        // docs/a.pdf gives the key docs/a.pdf. url2 is the effectively final copy that the
        // callback needs, because url is reassigned.
        url = url.replace(Globals.BUCKET_NAME + "/", "");

        final String url2 = url;

        PDFUtil pdfUtil = new PDFUtil(pdfUtilListener);

        AWSMobileClient.getInstance().initialize(context, new Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails userStateDetails) {
                Log.i(TAG, "AWSMobileClient initialized. User State is " + userStateDetails.getUserState());

                pdfUtil.downloadPDF(context, url2);
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Initialization error.", e);
                // An initialization failure reaches the caller as onError with the exception
                // message.
                pdfUtil.notifyError(e.getMessage());
            }
        });
    }

    private void downloadPDF(Context context, String path) {

        try {
            TransferUtility transferUtility = AWSUtil.getTransferUtility(context);

            File externalPath = null;

            try {
                externalPath = context.getExternalCacheDir();
            } catch (Exception e) { /* not important */ }

            // The key's subfolders are kept, e.g. external cache/mkPDFs/docs/a.pdf. With no
            // external cache dir the path is relative.
            savedFile = new File(externalPath, CACHE_FOLDER + "/" + path);

            TransferObserver downloadObserver = transferUtility.download(Globals.BUCKET_NAME, path, savedFile);

            downloadObserver.setTransferListener(new TransferListener() {

                @Override
                public void onStateChanged(int id, TransferState state) {

                    if (TransferState.COMPLETED == state) {

                        Uri resultUri = Uri.fromFile(savedFile);

                        // From N on, the result is a FileProvider content URI instead of a file
                        // URI, so it can be handed to another app.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            resultUri = FileProvider.getUriForFile(context,
                                    context.getString(R.string.file_provider_authority), savedFile);
                        }

                        // Reports and clears only while a listener is still set, so nothing
                        // happens after an earlier success or error.
                        if (listener != null && resultUri != null) {
                            listener.onPDFDownloaded(resultUri);
                            PDFUtil.this.clear();
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {

                    if (current > 0 && total > 0) {

                        // Multiplying before dividing keeps the percentage whole: 512 of 2048
                        // bytes gives 51200 / 2048 = 25, while dividing first would give 0. The
                        // long arithmetic is done before the int cast.
                        int progress = (int) (current * 100 / total);

                        if (listener != null) {
                            listener.onProgress(progress);
                        }
                    }
                }

                @Override
                public void onError(int id, Exception ex) {

                    PDFUtil.this.notifyError(ex.getMessage());
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Setup failures before the transfer starts take the same error path as transfer
            // errors.
            notifyError(ex.getMessage());
        }
    }

    public static void showPdfViaIntent(Context context, Uri pdfUri) {

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(pdfUri, "application/pdf");

            // The viewer is opened only when Lib.isIntentAvailable accepts the intent with that
            // package name. Otherwise, and also when starting the activity fails, the
            // install-reader alert is shown.
            if (Lib.isIntentAvailable(context, intent, "com.google.android.apps.docs")) {

                // NEW_TASK lets a non-activity context start the viewer, and the read grant lets
                // the viewer open a content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    context.startActivity(intent);
                } catch (Exception ex) {
                    Lib.ShowSimpleAlertDialog(context, "",
                            LocStringUtil.getString(context, R.string.INSTALL_PDF_READER_LBL),
                            LocStringUtil.getString(context, R.string.OK_LBL_TAG));
                }
            } else {
                Lib.ShowSimpleAlertDialog(context, "",
                        LocStringUtil.getString(context, R.string.INSTALL_PDF_READER_LBL),
                        LocStringUtil.getString(context, R.string.OK_LBL_TAG));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void notifyError(String error) {

        if (listener != null) {
            listener.onError(error);
        }

        // Because the listener is cleared after an error, only the first error is reported.
        clear();
    }

    public static void cleanUp(Context context) {

        // Runs only with external storage present and, before KitKat, write permission granted.
        if (Lib.isSDCardPresent() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            try {
                File mFolder = new File(context.getExternalCacheDir() + "/" + CACHE_FOLDER + "/");
                deleteRecursive(mFolder);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static void deleteRecursive(File dir) {

        // A null folder, or a null child list as listFiles returns on an I/O error, is skipped.
        // Files are deleted before their folder because File.delete only removes empty
        // directories.
        if (dir != null) {

            if (dir.isDirectory()) {
                File[] children = dir.listFiles();

                if (children != null) {

                    for (File child : children) {
                        deleteRecursive(child);
                    }
                }
            }

            dir.delete();
        }
    }

    private void clear() {

        this.listener = null;
        this.savedFile = null;
    }
}
