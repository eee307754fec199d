package com.pridalor.nm.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.util.AWSUtil;
import com.pridalor.nm.util.PDFUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

public class AwsStorageTest extends AppTestBase {

    @Test
    public void s3DownloadAndUploadGoThroughTheSdk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<Object> result = new AtomicReference<>();
        PDFUtil.downloadWithTransferUtility(context, Globals.BUCKET_NAME + "/media/guide.pdf", new PDFUtil.PDFUtilListener() {
            public void onPDFDownloaded(Uri pdfUri) { result.set(pdfUri); }
            public void onProgress(int progress) { }
            public void onError(String error) { result.set("error " + error); }
        });
        waitFor(() -> result.get() != null);
        assertEquals("content://com.pure.mobileapp.fileprovider/external_cache/mkPDFs/media/guide.pdf", result.get().toString());
        assertArrayEquals(server.store().awsObject("example-media", "media/guide.pdf"),
                Files.readAllBytes(new File(context.getExternalCacheDir(), "mkPDFs/media/guide.pdf").toPath()));

        File photo = new File(context.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        AtomicReference<TransferState> state = new AtomicReference<>();
        AWSUtil.getTransferUtility(context).upload(Globals.BUCKET_NAME, "memberdata/7/profile.jpg", photo)
                .setTransferListener(new TransferListener() {
                    public void onStateChanged(int id, TransferState s) { if (s.equals(TransferState.COMPLETED) || s.equals(TransferState.FAILED)) state.set(s); }
                    public void onProgressChanged(int id, long current, long total) { }
                    public void onError(int id, Exception ex) { ex.printStackTrace(); state.set(TransferState.FAILED); }
                });
        waitFor(() -> state.get() != null);
        assertEquals(TransferState.COMPLETED, state.get());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, server.store().awsObject("example-media", "memberdata/7/profile.jpg"));
    }
}
