package com.pridalor.nm.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.util.AWSUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Uploads (profile and chat pictures) go through AWSUtil to the stand-in's S3; see MediaViewersTest for downloads. */
public class AwsStorageTest extends AppTestBase {

    @Test
    public void anUploadThroughAwsUtilIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        AtomicReference<TransferState> state = new AtomicReference<>();
        AWSUtil.getTransferUtility(context).upload(Globals.BUCKET_NAME, "memberdata/7/profile.jpg", photo)
                .setTransferListener(new TransferListener() {
                    public void onStateChanged(int id, TransferState s) {
                        if (s == TransferState.COMPLETED || s == TransferState.FAILED) state.set(s);
                    }

                    public void onProgressChanged(int id, long current, long total) {
                    }

                    public void onError(int id, Exception ex) {
                        state.set(TransferState.FAILED);
                    }
                });
        waitFor(() -> state.get() != null);
        assertEquals(TransferState.COMPLETED, state.get());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, server.store().awsObject("example-media", "memberdata/7/profile.jpg"));
    }
}
