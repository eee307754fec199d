/*
 * Shows one image full screen, taking its address from the "ImageUrl" extra. Picasso loads it into
 * a zoomable PhotoView while a branding-tinted spinner is visible. The save button writes the
 * displayed bitmap as a PNG to the public Pictures folder, requesting WRITE_EXTERNAL_STORAGE
 * through Dexter first when it is not granted. A failed load shows an error dialog whose OK button
 * leaves the screen. The same transition animation is applied on opening and in finish.
 */
package com.pridalor.nm.view.medias;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.photoview.PhotoView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class UrlImageActivity extends AppCompatActivity
{
    private ProgressBar progressBar;
    /**
     * Starts empty; getString can replace it with null when the extra is absent, which the check
     * below also handles.
     */
    private String imageUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //-- Animation override
        try {
            UrlImageActivity.this.overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_url_image);

        progressBar = findViewById(R.id.progressbar);

        final PhotoView photoView = findViewById(R.id.photo_view);
        ImageView ivClose = findViewById(R.id.btn_close);
        final ImageView ivSave = findViewById(R.id.iv_post);

        // The photo view stays hidden until the load succeeds, fails or is skipped.
        Lib.fadeOut(photoView);

        Picasso.get().load(R.drawable.ic_close_border)
                .into(ivClose);

        try {
            int clientColor = Branding.clientColor;
            final int ltGray6 = ContextCompat.getColor(this, R.color.ltGray6);

            // An unset branding colour (0) or one equal to ltGray6 falls back to white for the
            // spinner tint.
            if (clientColor == ltGray6 || clientColor == 0) {
                clientColor = Color.WHITE;
            }

            Drawable wrapDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, clientColor);
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //-- Check bundle
        Bundle _bundle = getIntent().getExtras();

        if (_bundle != null) {
            imageUrl = _bundle.getString("ImageUrl");
            // The extras are cleared once the URL has been read.
            _bundle.clear();
        }

        // A null or empty URL skips loading and the spinner, and shows the empty view at once.
        if (imageUrl != null && imageUrl.length() > 0)
        {
            progressBar.setVisibility(View.VISIBLE);

            Picasso.get().load(imageUrl)
                    .into(photoView, new Callback() {

                        @Override
                        public void onSuccess() {

                            // progressBar is set to null in onDestroy, so a Picasso callback
                            // arriving after destruction skips it.
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);

                            Lib.fadeIn(photoView);
                        }

                        @Override
                        public void onError(Exception e) {

                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);

                            // The error dialog comes first, then the view is faded in behind it.
                            onErrorLoadingImage();
                            Lib.fadeIn(photoView);
                        }
                    });
        }
        else {
            Lib.fadeIn(photoView);
        }

        ivClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                onBackPressed();
            }
        });

        ivSave.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(final View v) {

                /*-----------------------*
                 * CHECK PERMISSION      *
                 *-----------------------*/
                //--- Set permissions
                String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

                // With permission already granted the bitmap is saved directly; otherwise it is
                // saved only if the Dexter report says every requested permission was granted, and
                // a denial does nothing.
                if (ContextCompat.checkSelfPermission(UrlImageActivity.this, storagePermission) != PackageManager.PERMISSION_GRANTED) {
                    Dexter.withContext(UrlImageActivity.this)
                            .withPermissions(storagePermission)
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {

                                    if (report.areAllPermissionsGranted()) {
                                        final Drawable drawable = photoView.getDrawable();
                                        // Only a BitmapDrawable can be saved, so nothing is
                                        // written before a successful load or after a failed one.
                                        if (drawable instanceof BitmapDrawable) {
                                            final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                            saveBitmap(bitmap);
                                        }
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    // Continuing the request shows the system permission prompt
                                    // even when a rationale would be due.
                                    token.continuePermissionRequest();
                                }
                            }).check();
                } else {
                    final Drawable drawable = photoView.getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        saveBitmap(bitmap);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        progressBar = null;

    }

    @Override
    public void finish() {
        super.finish();

        //-- Animation override
        try {
            UrlImageActivity.this.overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onErrorLoadingImage() {
        Lib.ShowAlertDialog(this, null, LocStringUtil.getString(this, R.string.ERROR_MSG),
                LocStringUtil.getString(this, R.string.OK_LBL_TAG), new View.OnClickListener(){
                    // The code takes the button view's tag as the Dialog, cancels it and then
                    // leaves the screen.
                    @Override
                    public void onClick(View view) {
                        ((Dialog)view.getTag()).cancel();
                        onBackPressed();
                    }
                });
    }

    private  void saveBitmap(Bitmap bitmap){
        final File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The file name is IMG_ plus the current time in milliseconds plus .png; quality 100 has
        // no effect for PNG, which is lossless.
        File folder = new File(rootDir, "IMG_" + System.currentTimeMillis() + ".png");

        try {
            // Try-with-resources closes the stream even if compress or flush throws, and the outer
            // catch then reports the error.
            try (OutputStream ostream = new FileOutputStream(folder)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                ostream.flush();
            }

            // Scanning the new file makes it visible to gallery apps; no callback is used.
            MediaScannerConnection.scanFile(this, new String[]{folder.toString()},
                    null, null);

            Lib.ShowSimpleAlertDialog(UrlImageActivity.this, null, LocStringUtil.getString(UrlImageActivity.this, R.string.IMG_HAS_BEEN_SAVED_LBL), LocStringUtil.getString(UrlImageActivity.this, R.string.OK_LBL_TAG));

        }catch (Exception e){
            // Any failure while writing, including a missing folder or a denied write, ends in the
            // generic error dialog with no dismiss handler.
            e.printStackTrace();

            Lib.ShowAlertDialog(UrlImageActivity.this, null, LocStringUtil.getString(UrlImageActivity.this, R.string.ERROR_MSG),
                    LocStringUtil.getString(UrlImageActivity.this, R.string.OK_LBL_TAG), null);
        }
    }
}
