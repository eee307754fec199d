/*
 * Checks what each kind of library tile opens once the demo user is in the library. A video tile
 * starts a player activity chosen by the video's source, and an image tile starts a zoomable
 * viewer that can save the picture. A PDF tile downloads the file from the stub server's object
 * store into external cache and hands it to a PDF reader, and a template tile shows an HTML
 * preview dialog. The tests read started intents off the shadow activity's queue, so each
 * nextStarted call consumes one intent and the order of taps matters.
 */
package com.pridalor.nm.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.view.commons.custom.photoview.PhotoView;
import com.pridalor.nm.view.medias.UrlImageActivity;
import com.pridalor.nm.view.medias.VideoViewActivity;
import com.pridalor.nm.view.medias.VimeoVideoPlayerActivity;
import com.pridalor.nm.view.medias.YoukuVideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

public class MediaViewersTest extends MediaTestBase {

    @Test
    public void videosOpenTheirPlayers() {
        openLibrary();
        tap(tile("Getting started"));
        // This tile is started for a result, so its intent sits in the for-result queue, not in
        // the one nextStarted reads.
        Intent youtube = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VideoViewActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("localVideo01", youtube.getStringExtra("YOUTUBE_VIDEO_ID"));

        tap(tile("Our products"));
        Intent vimeo = nextStarted();
        assertEquals(VimeoVideoPlayerActivity.class.getName(), vimeo.getComponent().getClassName());
        // Building the player from the captured intent runs its real setup, which writes the embed
        // page into its WebView through loadDataWithBaseURL; the shadow keeps that last call for
        // the check below.
        VimeoVideoPlayerActivity player = Robolectric.buildActivity(VimeoVideoPlayerActivity.class, vimeo).setup().get();
        assertTrue(shadowOf((WebView) player.findViewById(R.id.vimeo_webview)).getLastLoadDataWithBaseURL().data
                .contains("https://player.vimeo.com/video/localVideo02?autoplay=1"));

        tap(tile("Customer stories"));
        Intent youku = nextStarted();
        // For this player the video id travels in the extra named HTML, not in a video id extra.
        assertEquals(YoukuVideoPlayerActivity.class.getName(), youku.getComponent().getClassName());
        assertEquals("localVideo04", youku.getStringExtra("HTML"));
    }

    @Test
    public void imageOpensTheViewer() {
        openLibrary();
        tap(tile("Healthy breakfast"));
        Intent intent = nextStarted();
        // The full-size image is fetched from the stub server, so the expected URL is built from
        // the server's base URL.
        assertEquals(server.url() + "/img/image_full.png", intent.getStringExtra("ImageUrl"));
        UrlImageActivity viewer = Robolectric.buildActivity(UrlImageActivity.class, intent).setup().get();
        PhotoView photo = viewer.findViewById(R.id.photo_view);
        // The picture arrives asynchronously; only once the drawable is set is the progress bar
        // expected to be hidden.
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(View.GONE, viewer.findViewById(R.id.progressbar).getVisibility());

        // The save path needs the storage permission, so it is granted before the save button is
        // tapped.
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.iv_post).performClick();
        assertEquals("The image has been saved.", alert());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file in the public pictures folder shows the save wrote the image once.
        assertEquals(1, saved.length);
    }

    @Test
    public void pdfDownloadsFromS3AndOpensInAReader() throws Exception {
        allowPdfDownloads();
        openLibrary();
        tap(tile("Product guide (PDF)"));
        // The download runs in the background, so this peeks without consuming until the reader's
        // intent has been queued.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.google.android.apps.docs", view.getPackage());
        // The content URI maps the cached file through the file provider, which is why
        // mkPDFs/media/guide.pdf reappears under the external cache below.
        assertEquals("content://com.pure.mobileapp.fileprovider/external_cache/mkPDFs/media/guide.pdf", view.getDataString());
        // The cached bytes must equal the stored object in bucket example-media under key
        // media/guide.pdf.
        assertArrayEquals(server.store().awsObject("example-media", "media/guide.pdf"),
                Files.readAllBytes(new File(activity.getExternalCacheDir(), "mkPDFs/media/guide.pdf").toPath()));
    }

    @Test
    public void pdfIsNotAvailableWhenTheStorageRefusesTheIdentityPool() {
        allowPdfDownloads();
        // Switches the storage credentials to an identity pool that the stub storage refuses,
        // before the library is opened, so the download fails.
        Globals.setAWSConfiguration(RuntimeEnvironment.getApplication(), "us-east-1:11111111-1111-1111-1111-111111111111",
                "us-east-1", "example-media", "us-east-1");
        openLibrary();
        tap(tile("Product guide (PDF)"));
        waitFor(() -> alert() != null);
        assertEquals("The PDF is not available.", alert());
        // After the failure no reader intent may be queued.
        assertNull(nextStarted());
    }

    @Test
    public void templateOpensItsPreview() {
        openLibrary();
        tap(tile("Tasting invitation"));
        // The preview is looked up by its tag right after the tap, with no wait, so it must
        // already be added when the tap returns.
        DialogFragment preview = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HTMLDialog");
        assertNotNull(preview);
        WebView web = preview.requireDialog().findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Join me for a shake tasting."));
        // The signature line shows that the template was filled in with the demo user's details.
        assertTrue(html.contains("Dana Demo - Independent distributor - +1 555 0100"));
    }

    @Test
    public void saveWithoutALoadedImageSavesNothing() {
        // An empty ImageUrl means no picture is ever loaded; the viewer is built directly, without
        // the library.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UrlImageActivity.class).putExtra("ImageUrl", "");
        UrlImageActivity viewer = Robolectric.buildActivity(UrlImageActivity.class, intent).setup().get();
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.iv_post).performClick();
        // Lets any work the save button posted run before the checks.
        idle();
        assertNull(alert());
        assertFalse(viewer.isFinishing());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles gives null when the pictures folder was never created, so both null and empty
        // count as nothing saved.
        assertTrue(saved == null || saved.length == 0);
    }

    /** External storage, its permission and a PDF reader, as on a phone. */
    private void allowPdfDownloads() {
        // The PDF is written to external storage, so the storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers an activity in the reader's package whose filter matches ACTION_VIEW on a
        // content URI of type application/pdf, so the app's view intent resolves to it.
        ComponentName reader = new ComponentName("com.google.android.apps.docs", "com.google.android.apps.docs.PdfViewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        try {
            // addDataType throws a checked exception for a malformed type; here that would mean a
            // broken setup, so it is rethrown as a test failure.
            filter.addDataType("application/pdf");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, filter);
    }
}
