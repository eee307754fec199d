/*
 * Lets a user shoot or pick a profile or group-chat picture, shrinks it and turns it upright, and
 * uploads it to an S3 bucket as a publicly readable JPEG, reporting the resulting URL through
 * OnPictureUploadedListener. A session starts with uploadProfilePicture or uploadChatGroupPicture,
 * which show a bottom sheet. The camera or gallery choice there launches an activity, and the host
 * activity must pass that result to setDataFromIntent. A gallery image is first copied by
 * CopyFileTask into the temp file; then compressImage runs on a worker thread, uploadImageToAWS
 * initializes the AWS client and onPhotoReady starts the transfer. The singleton keeps the session
 * state in its fields, and onStop, run after each reported success or error, clears them and drops
 * the instance so the next getInstance call builds a new one.
 */
package com.pridalor.nm.view.commons.helper;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.util.AWSUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetGenericView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

public class UploadPictureHelper {
    private static final String IMAGE_EXT = ".jpg";
    private static final String IMAGE_NAME_CHAT = "CHAT_PICTURE";
    private static final String IMAGE_NAME_PROFILE = "PROFILE_PICTURE";
    /**
     * Request codes passed to startActivityForResult; setDataFromIntent only proceeds for these
     * two, so the host must forward results under the same codes.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1000;
    private static final int REQUEST_IMAGE_PICK = 2000;
    private static final String TAG = UploadPictureHelper.class.getSimpleName();
    /**
     * Shared by every getInstance call until onStop sets it back to null; while it is set, the
     * activity passed to later calls is ignored.
     */
    private static UploadPictureHelper instance;
    /**
     * Held weakly so the helper does not keep a finished activity alive; every use goes through
     * get(), and onStop clears and nulls it, so a stopped instance has no activity left.
     */
    private WeakReference<FragmentActivity> context;
    private OnPictureUploadedListener listener;
    private PictureType pictureType;
    /**
     * Temp JPEG shared by every stage: the camera writes it, CopyFileTask fills it from a picked
     * image, compressImage overwrites it and the upload sends it, after which it is deleted.
     */
    private File photoFile;
    private TransferObserver uploadObserver;
    private CustomBottomSheetGenericView bottomSheetDialog;
    private String channelUrl = null;
    private boolean isRequestingPicture = false;
    /**
     * Written by compressImage on the worker thread and read right after on that same thread to
     * choose between failure and upload.
     */
    private boolean compressionFailed = false;
    private UploadPictureHelper(FragmentActivity context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * This class can only be instantiated as a singleton
     */
    public static UploadPictureHelper getInstance(FragmentActivity context) {
        if (instance == null) {
            instance = new UploadPictureHelper(context);
        }
        return instance;
    }

    /**
     * This takes care of handling the picture for the imageView selected either from Camera or from Gallery
     */
    public void setDataFromIntent(int requestCode, int resultCode, Intent data) {
        // A camera result needs no copy, since the capture was told to write straight into
        // photoFile before launch.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            onProgress();
            compressInBackground();
        } else if (requestCode == REQUEST_IMAGE_PICK && resultCode == RESULT_OK) {
            // When the pick result carries no URI, neither a callback nor onStop runs, so the
            // session stays open.
            if (data != null && data.getData() != null) {
                onProgress();
                // The picked document is copied into a local file because the later steps read
                // bounds and EXIF by file path and overwrite the file with the compressed JPEG.
                photoFile = createImageFile(context.get());
                if (photoFile != null) {
                    // Keeps read access to the document URI, which ACTION_OPEN_DOCUMENT results
                    // allow to be persisted.
                    context.get().getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    CopyFileTask copyFileTask = new CopyFileTask(context, data.getData(), photoFile, new CopyFileTask.CopyFileTaskListener() {
                        @Override
                        public void onCopySuccess() {
                            // onPostExecute runs on the main thread, so compressInBackground
                            // creates its Handler on the main looper in this path.
                            compressInBackground();
                        }

                        @Override
                        public void onCopyError() {
                            onFailure();
                        }
                    });
                    copyFileTask.execute();
                } else {
                    onFailure();
                }

            }
        } else {
            // Any other request code or a non-OK result, such as a cancelled camera, ends the
            // session; forwarding unrelated activity results here therefore also clears it.
            onStop();
        }
    }

    /**
     * Compresses the picture off the main thread, then uploads it.
     * Basically it resize image and rotate it to display the picture properly
     */
    private void compressInBackground() {
        // Bound to the looper of the calling thread, so the upload starts back on that thread; a
        // caller thread without a looper makes this constructor throw.
        final Handler mHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //Heavy process
                compressImage();

                // compressImage catches its own exceptions and records the failure, which is
                // reported instead of uploading.
                if (compressionFailed) {
                    // onFailure posts to the main looper itself, so it can be called from this
                    // worker thread.
                    onFailure();
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadImageToAWS();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns a decode subsample factor: the rounded ratio of source to requested size, taking the
     * smaller of the height and width ratios, then raised until the subsampled pixel count is at
     * most twice the requested area. For a 4000x3000 source and a 600x450 request both ratios
     * round to 7, and 12,000,000 / 49 is about 244,900, under the 540,000 limit, so 7 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;

// Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        // Sources no larger than the request on both sides start at 1, and the loop below keeps
        // them at 1 because their pixel count is already under the limit.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = Math.min(halfHeight, halfWidth);

        } else {
            inSampleSize = 1;
        }

        // This decreases in-memory usage and faster decoding
        final float totalPixels = width * height;

        int requiredPixels = reqWidth * reqHeight * 2;

        // Anything more than 2x the requested pixels we'll sample down further
        while (totalPixels / (inSampleSize * inSampleSize) > requiredPixels) {
            inSampleSize++;
        }

        return inSampleSize;
    }


    /**
     * Rewrites photoFile in place as a JPEG whose longest side is 500 pixels, rotated upright by
     * its EXIF orientation. Any exception is caught and reported through compressionFailed instead
     * of being thrown, including the null pointer raised when the file cannot be decoded into a
     * bitmap.
     */
    private void compressImage() {
        try {
            compressionFailed = false;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass fills only the dimensions into options, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoFile.getPath(), options);

            final int photoHeight = options.outHeight;
            final int photoWidth = options.outWidth;

            int destHeight = 600;
            int destWidth = 600;

            //In case of not square pictures
            float photoWidthFloat = photoWidth;
            float photoHeightFloat = photoHeight;
            Float ratio = photoWidthFloat / photoHeightFloat;

            // The target box starts at 600x600 and only for photos larger than 600 on some side
            // shrinks its shorter side to keep the aspect ratio. A 3000x4000 portrait gives ratio
            // 0.75 and destWidth 600 / 4000 * 3000 = 450, so 450x600; a square photo keeps
            // 600x600.
            if (photoHeight > destHeight || photoWidth > destWidth) {
                if (ratio < 1) { //vertical mobile phone portrait
                    destWidth = (int) ((float) destHeight / photoHeightFloat * photoWidthFloat);
                } else if (ratio > 1) { //horizontal mobile phone portrait
                    destHeight = (int) ((float) destWidth / photoWidthFloat * photoHeightFloat);
                }
            }

            // The subsample only cuts memory while decoding; the exact final size comes from
            // getResizedBitmap.
            options.inSampleSize = calculateInSampleSize(
                    options, destWidth, destHeight);

            options.inJustDecodeBounds = false;

            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            InputStream inputStream = context.get()
                    .getContentResolver()
                    .openInputStream(
                            Uri.parse(photoFile.toURI().toString()));
            Bitmap bmp = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // Fixes the longest side at 500, which also scales up images that decode smaller than
            // that.
            final int INTENDED_WIDTH = 500;
            bmp = getResizedBitmap(bmp, INTENDED_WIDTH);

            // EXIF is read from photoFile before it is overwritten below; the JPEG written by
            // Bitmap.compress carries no orientation tag, so the rotation has to be applied to the
            // pixels.
            ExifInterface exif = new ExifInterface(photoFile.getPath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            // Only the three pure rotation tags are mapped; mirrored and other orientation values
            // leave the angle at 0 and the bitmap unrotated.
            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }

            Bitmap rotatedBitmap = bmp;
            if (rotationAngle != 0) {
                rotatedBitmap = rotateImage(bmp, rotationAngle);
            }

            // Written at quality 85; try-with-resources closes the stream even when compress
            // throws, and the outer catch then marks the failure.
            try (OutputStream fOut = new FileOutputStream(photoFile)) {
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85,
                        fOut);
                fOut.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            compressionFailed = true;
        }
    }

    /**
     * Scales so the longer side equals INTENDED_WIDTH and the other keeps the ratio, truncated to
     * int. With 500, a 1000x750 bitmap becomes 500x375 and a 600x900 one becomes 333x500; squares
     * take the else branch and become 500x500.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, final int INTENDED_WIDTH) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final float bitmapRatio = (float) width / (float) height;
        //scale based on the longest of the sides
        int newWidth;
        int newHeight;
        if (bitmapRatio > 1) {
            newWidth = INTENDED_WIDTH;
            newHeight = (int) (newWidth / bitmapRatio);
        } else {
            newHeight = INTENDED_WIDTH;
            newWidth = (int) (newHeight * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Rotates the bitmap by the given angle
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        // The matrix is applied to the whole source into a new bitmap, so for 90 or 270 degrees
        // its width and height come out swapped.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Starts the transfer only from the success callback of AWSMobileClient initialization;
     * callback errors and synchronous exceptions both end the session through onFailure.
     */
    private void uploadImageToAWS() {
        try {
            AWSMobileClient.getInstance().initialize(context.get(), new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails userStateDetails) {
                    Log.d(TAG, "AWSMobileClient initialized. User State is " + userStateDetails.getUserState());
                    onPhotoReady();
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "Error AWS:", e);
                    onFailure();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error AWS:", e);
            onFailure();
        }
    }

    /**
     * Uploads photoFile under getKey() with a public-read ACL and turns transfer events into
     * listener calls; the observer is kept in a field so onStop can cancel an unfinished transfer.
     */
    private void onPhotoReady() {
        try {
            TransferUtility transferUtility = AWSUtil.getTransferUtility(context.get());
            final String key = getKey();
            uploadObserver = transferUtility.upload(
                    Globals.BUCKET_NAME,
                    key,
                    photoFile,
                    CannedAccessControlList.PublicRead);
            uploadObserver.setTransferListener(new TransferListener() {

                @Override
                public void onStateChanged(int id, TransferState state) {
                    // States other than COMPLETED are ignored, as is progress; only onError
                    // reports failure.
                    if (TransferState.COMPLETED.equals(state)) {
                        try {
                            // The temp file is removed once uploaded; a failed delete is only
                            // logged and does not block the success report.
                            if (photoFile.delete()) {
                                Log.d(TAG, "Temp file deleted");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error deleting file:", e);
                        }
                        // Builds the virtual-hosted-style object URL from bucket, region and key,
                        // which pairs with the PublicRead ACL set on upload.
                        String imageUrl = "https://" + Globals.BUCKET_NAME + ".s3." + Globals.BUCKET_REGION + ".amazonaws.com/" + key;
                        Log.d(TAG, "Success: " + imageUrl);
                        onSuccess(imageUrl);
                    }
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {
                }

                @Override
                public void onError(int id, Exception ex) {
                    Log.e(TAG, "Error AWS:", ex);
                    onFailure();
                }

            });
        } catch (Exception e) {
            Log.e(TAG, "Error TransferUtility:", e);
            onFailure();
        }
    }


    private void onProgress() {
        // Each listener call is posted to the main looper, so listeners run on the UI thread
        // whichever thread reports the event, and the null check happens when the post runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onProgress();
            }
        });
    }

    private void onSuccess(String url) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPictureUploaded(url);
                // onStop runs only while a listener is still set; a result arriving after the
                // session was stopped is dropped.
                onStop();
            }
        });

    }

    private void onFailure() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError();
                onStop();
            }
        });
    }

    /**
     * Ends the session: cancels an upload whose transferred bytes differ from its total and
     * deletes the temp file, then clears every field, the weak activity reference and the static
     * instance. A new session needs a fresh object from getInstance.
     */
    public void onStop() {
        if (uploadObserver != null) {
            try {
                // Equal counts, including zero for both, skip the delete and cancel.
                if (uploadObserver.getBytesTotal() != uploadObserver.getBytesTransferred()) {
                    try {
                        if (photoFile.exists() && photoFile.delete()) {
                            Log.d(TAG, "Temp file deleted");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error deleting file:", e);
                    }
                    TransferUtility transferUtility = AWSUtil.getTransferUtility(context.get());
                    transferUtility.cancel(uploadObserver.getId());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error cancelling transfer utility:", e);
            }
        }
        pictureType = null;
        listener = null;
        channelUrl = null;
        photoFile = null;
        uploadObserver = null;
        context.clear();
        context = null;
        instance = null;
        bottomSheetDialog = null;
    }

    public boolean isRequestingPicture() {
        return isRequestingPicture;
    }

    private enum PictureType {
        PROFILE,
        CHAT_COVER
    }

    /**
     * The key is the distro prefix followed by group_chat/channelUrl/CHAT_PICTURE.jpg or
     * memberdata/userId/PROFILE_PICTURE.jpg, so each channel or user has one fixed key that a new
     * upload replaces; with no picture type the key is empty.
     */
    private String getKey() {

        // Slashes are removed from the distro value, so a/b becomes the prefix ab.
        String prepend = Branding.apiDistro.replace("/", "");
        if (pictureType == PictureType.CHAT_COVER) {
            return prepend + "/group_chat/" + channelUrl + "/" + IMAGE_NAME_CHAT + IMAGE_EXT;
        } else if (pictureType == PictureType.PROFILE) {
            return prepend + "/memberdata/" + Globals.userId + "/" + IMAGE_NAME_PROFILE + IMAGE_EXT;
        } else {
            return "";
        }
    }

    /**
     * This is the entry point for the profile Picture from the URI
     */
    public void uploadProfilePicture(OnPictureUploadedListener listener) {
        // Session fields are set before the dialog appears, since the temp file name and S3 key
        // are later derived from pictureType.
        isRequestingPicture = true;
        this.pictureType = PictureType.PROFILE;
        this.listener = listener;
        displayOptionsDialog();
    }

    /**
     * This is the entry point for the cover image used in the group chat
     */
    public void uploadChatGroupPicture(String channelUrl, OnPictureUploadedListener listener) {
        isRequestingPicture = true;
        this.pictureType = PictureType.CHAT_COVER;
        this.listener = listener;
        // channelUrl is only used to build the group-chat key.
        this.channelUrl = channelUrl;
        displayOptionsDialog();
    }

    /**
     * displays the two options of picture | either from camera or from gallery
     */
    private void displayOptionsDialog() {
        // Inflates the picture options sheet, wires the camera, gallery and cancel buttons, then
        // shows it. bottomSheetDialog is assigned after the listeners are set but before any click
        // can happen, so the handlers can dismiss it. Exceptions here are only logged, and the
        // listener is not told.
        try {
            LayoutInflater li = context.get().getLayoutInflater();
            View view = li.inflate(R.layout.view_bottomsheet_picture_options, null);

            TextView btnCamera = view.findViewById(R.id.btn_camera);
            btnCamera.setText(LocStringUtil.getString(context.get(), R.string.CAMERA_LBL_TAG));
            btnCamera.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    // If the permission is denied, nothing is launched and the listener is told
                    // of the error.
                    Dexter.withContext(context.get())
                            .withPermissions(Manifest.permission.CAMERA)
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    // The permission result arrives asynchronously; a denial
                                    // reaches the listener as onError through onFailure.
                                    if (report.areAllPermissionsGranted()) {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // photoFile must be set before launching, because the
                                        // capture writes into it and setDataFromIntent compresses
                                        // it without receiving a path.
                                        photoFile = createImageFile(context.get());
                                        Uri outputUri = Uri.fromFile(photoFile);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context.get(), context.get().getString(R.string.file_provider_authority), photoFile) : outputUri);
                                        context.get().startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                                    } else {
                                        onFailure();
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    token.continuePermissionRequest();
                                }
                            }).check();
                    // Dismissed as soon as the asynchronous permission check is started, not after
                    // its result.
                    bottomSheetDialog.dismiss();
                }
            });
            TextView btnGallery = view.findViewById(R.id.btn_gallery);
            btnGallery.setText(LocStringUtil.getString(context.get(), R.string.GALLERY_LBL_TAG));
            btnGallery.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    // ACTION_OPEN_DOCUMENT is used so the returned URI can be given persistable
                    // read access in setDataFromIntent.
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    context.get().startActivityForResult(Intent.createChooser(intent, ""), REQUEST_IMAGE_PICK);
                    bottomSheetDialog.dismiss();
                }
            });
            TextView btnCancel = view.findViewById(R.id.btn_cancel);
            btnCancel.setText(LocStringUtil.getString(context.get(), R.string.CANCEL_LBL2_TAG));
            btnCancel.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    // Dismiss must come before onStop, which nulls bottomSheetDialog.
                    bottomSheetDialog.dismiss();
                    onStop();
                }
            });
            bottomSheetDialog = new CustomBottomSheetGenericView(context.get(), null, false, false, view);
            bottomSheetDialog.show();

        } catch (Exception e) {
            Log.e(TAG, "Error intent:", e);
        }
    }

    /**
     * Names the temp file after pictureType inside the app's external Pictures directory. The name
     * already includes IMAGE_EXT and gets it again, so a profile picture is stored as
     * PROFILE_PICTURE.jpg.jpg, and each session reuses, and so overwrites, the file for its type.
     */
    private File createImageFile(Context context) {
        String fileName = "";
        if (pictureType == PictureType.CHAT_COVER) {
            fileName = IMAGE_NAME_CHAT + IMAGE_EXT;
        } else if (pictureType == PictureType.PROFILE) {
            fileName = IMAGE_NAME_PROFILE + IMAGE_EXT;
        }

        final File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(externalFilesDir, fileName + IMAGE_EXT);
    }


    /**
     * Every callback is posted to the main thread; after onPictureUploaded or onError the helper
     * stops itself, so another upload needs a new entry call.
     */
    public interface OnPictureUploadedListener {
        void onPictureUploaded(String url);
        void onError();
        void onProgress();
    }

    /**
     * Copies a content URI into a file in 1 KB chunks off the main thread and reports the outcome
     * on the main thread through CopyFileTaskListener. It holds the helper's weak activity
     * reference, so if the activity was collected, get() returns null and the copy ends in
     * onCopyError.
     */
    public static class CopyFileTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<FragmentActivity> weakActivity;
        private final Uri uri;
        private final File file;
        private final CopyFileTaskListener listener;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work completes.
         */
        private boolean success = false;

        public CopyFileTask(WeakReference<FragmentActivity> weakActivity, Uri uri, File file, CopyFileTaskListener listener) {
            this.uri = uri;
            this.file = file;
            this.listener = listener;
            this.weakActivity = weakActivity;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try (InputStream inputStream = weakActivity.get().getContentResolver().openInputStream(this.uri);
                 OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
                success = true;
            } catch (Exception e) {
                Log.e(TAG, "Error CopyFileTask:", e);
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
                if (success) {
                    listener.onCopySuccess();
                } else {
                    listener.onCopyError();
                }
            }
        }

        public interface CopyFileTaskListener {
            void onCopySuccess();

            void onCopyError();
        }
    }

}
