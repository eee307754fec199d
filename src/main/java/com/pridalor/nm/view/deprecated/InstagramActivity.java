/*
 * Handles an Instagram share request passed in intent extras, either showing a "not allowed"
 * message or preparing a picture or video file for posting. onCreate picks the file name and type
 * from the extras and registers a local receiver that finishes the activity when
 * "MSG_INSTAGRAM_ACTIVITY_STARTED" arrives. It then checks external storage and write permission
 * before going on to the instructions step. The permission callback resumes that same path, and
 * onCreateContinue checks that Instagram is installed, shows progress and starts the download
 * through InstagramUtil. onDestroy unregisters the receiver only when a file name was set, which
 * matches when onCreate registered it.
 */
package com.pridalor.nm.view.deprecated;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.InstagramUtil;
import com.pridalor.nm.util.LocStringUtil;

public class InstagramActivity extends AppCompatActivity {
    /**
     * Set while a write-permission request is outstanding, and cleared when its result arrives or
     * the activity is destroyed.
     */
    private boolean isOnPermissionGrantedRegistered = false;
    private String instagramNotAllowed;
    private String instagramFileName = null;
    private InstagramUtil.InstagramType type = null;
    /**
     * Ends the activity once the share flow broadcasts that Instagram has started. It is
     * registered only after a file name was found.
     */
    private BroadcastReceiver onInstagramStarted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Becomes true just before the download starts, and is reset to false when the instructions
     * step runs without continuing.
     */
    private boolean posting = false;
    private static final int REQUEST_WRITE_STORAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced on every API level except 26 (O).
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            return;
        }

        // The not-allowed extra takes priority over any file extra. It returns before the receiver
        // is registered, so onDestroy's null check also skips unregistering.
        if(bundle.containsKey("INSTAGRAM_NOT_ALLOWED")) {
            instagramNotAllowed = bundle.getString("INSTAGRAM_NOT_ALLOWED");
            onShowDialogInstagramNotAllowed();

            return;
        }
        else if(bundle.containsKey("INSTAGRAM_GRAPHIC_FILENAME")) {
            // The graphic extra is checked before the video one, so when both are present the
            // picture is used.
            instagramFileName = getIntent().getStringExtra("INSTAGRAM_GRAPHIC_FILENAME");
            type = InstagramUtil.InstagramType.PICTURE;
        }
        else if(bundle.containsKey("INSTAGRAM_VIDEO_FILENAME")) {
            instagramFileName = getIntent().getStringExtra("INSTAGRAM_VIDEO_FILENAME");
            type = InstagramUtil.InstagramType.VIDEO;
        }
        // The file name is null when neither file extra is present or its value is null. The
        // method then returns without finishing the activity.
        if(null == instagramFileName) {
            return;
        }

        IntentFilter filter = new IntentFilter("MSG_INSTAGRAM_ACTIVITY_STARTED");
        LocalBroadcastManager.getInstance(this).registerReceiver(onInstagramStarted, filter);

        if(!Lib.isSDCardPresent()) {
            onShowDialogForMissingExternalStorage();

            return;
        }

        // Without write permission, the flag is set and the permission is requested.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            isOnPermissionGrantedRegistered = true;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);

            return;
        }

        // The permission is already held, so go straight to the instructions step.
        onShowDialogForInstructions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(null == instagramFileName) {
            return;
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(onInstagramStarted);

        if(isOnPermissionGrantedRegistered) {
            isOnPermissionGrantedRegistered = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the request made from onCreate is handled here.
        if(requestCode != REQUEST_WRITE_STORAGE) {
            return;
        }

        isOnPermissionGrantedRegistered = false;
        // An empty grantResults array, as happens when the request is interrupted, counts as a
        // denial and finishes the activity.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onShowDialogForInstructions();
        }
        else {
            finish();
        }
    }

    private void onShowDialogInstagramNotAllowed() {
        Lib.ShowAlertDialog(this, null, instagramNotAllowed,
                LocStringUtil.getString(this, R.string.OK_LBL_TAG),
                new View.OnClickListener() {
                    // The clicked view's tag holds its dialog, which is dismissed before the
                    // activity finishes.
                    @Override
                    public void onClick(View v) {
                        ((Dialog)v.getTag()).dismiss();

                        finish();
                    }
                }
        );
    }

    private void onShowDialogForMissingExternalStorage() {
        Lib.ShowAlertDialog(this, "",
                LocStringUtil.getString(this, R.string.INSTAGRAM_NO_EXTERNAL_STORAGE),
                LocStringUtil.getString(this, R.string.OK_LBL_TAG),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pressing OK ends the share flow by finishing the activity.
                        finish();
                    }
                }
        );
    }

    private void onShowDialogForInstructions() {
        // When the do-not-show flag is set, the download starts at once. Otherwise this method
        // only resets posting and starts nothing.
        if(!Globals.shareToInstagramDoNotShowDialogB) {
            posting = false;
        }
        else {
            onCreateContinue();
        }
    }

    /** Downloads the file and hands it to Instagram, or says that Instagram is not installed. */
    public void onCreateContinue() {
        if (!InstagramUtil.exists(this)) {
            Lib.ShowAlertDialog(this, null, LocStringUtil.getString(this, R.string.INSTAGRAM_NOT_INSTALLED_MSG),
                    LocStringUtil.getString(this, R.string.OK_LBL_TAG), v -> finish());
            return;
        }
        posting = true;
        Lib.ShowProgress(this);
        // Progress stays visible after this call. Closing the activity is left to the
        // onInstagramStarted receiver.
        InstagramUtil.downloadWithTransferUtility(this, instagramFileName, type);
    }
}
