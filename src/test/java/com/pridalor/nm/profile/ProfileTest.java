/*
 * Covers the demo user's Profile screen: the account fields, changing the picture from the gallery
 * or the camera, and the error alert when the server refuses a request. A picture change uploads
 * the image to the stub server's object store and saves its URL on the account. The app then
 * updates its own state, broadcasts the change and sets the chat profile, and the tests wait on
 * each of these in turn. Started activities are answered by hand through the shadow activity, so
 * each result goes back with the intent the app started.
 */
package com.pridalor.nm.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.karumi.dexter.DexterActivity;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Globals;
import com.sendbird.android.SendBird;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ProfileTest extends AreaTestBase {

    /**
     * The URL the upload yields for the demo user, whose id 1001 is part of the key.
     */
    private static final String PICTURE_URL = "https://example-media.s3.us-east-1.amazonaws.com/nm/memberdata/1001/PROFILE_PICTURE.jpg";

    @Test
    @Config(qualifiers = "h1000dp")
    public void showsTheAccountFields() {
        atHome();
        openFromMenu("Profile");
        waitFor(() -> textView("Rank") != null);
        assertTrue(shownTexts().containsAll(Arrays.asList("Profile", "Dana Demo", "Login ID", "demo",
                "E-mail", "dana.demo@mail.example", "Rank", "Gold")));
    }

    /** A picture chosen in the gallery goes to cloud storage, and its URL becomes the profile picture. */
    @Test
    public void aPictureFromTheGalleryBecomesTheProfilePicture() throws Exception {
        atHome();
        openFromMenu("Profile");
        waitFor(() -> textView("Login ID") != null);
        // The receiver is registered before the change so it cannot miss the broadcast.
        AtomicBoolean changed = new AtomicBoolean();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed.set(true);
            }
        }, new IntentFilter("MSG_PROFILE_CHANGED"));
        click(activity.findViewById(R.id.btn_change_picture));
        // The button opens a choice dialog, and Gallery leads to a chooser.
        assertTrue(dialogTexts().containsAll(Arrays.asList("Camera", "Gallery", "Cancel")));
        clickInDialog("Gallery");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent is a chooser; the picker itself is its EXTRA_INTENT.
        Intent picker = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        byte[] photo = Files.readAllBytes(Paths.get("stubs/server/data/img/profile_demo.png"));
        Uri uri = Uri.parse("content://gallery/photo/1");
        // With no real gallery, the photo bytes are served for this content URI so the app can
        // read them.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        // Answering with the chooser's own intent lets the app match the result to its request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> PICTURE_URL.equals(server.store().account("demo").profilePicture()));
        assertNotNull(server.store().awsObject("example-media", "nm/memberdata/1001/PROFILE_PICTURE.jpg"));
        // Once the server has the URL, the app must hold it too, send MSG_PROFILE_CHANGED and
        // close its dialog.
        waitFor(() -> PICTURE_URL.equals(Globals.userProfilePicture) && changed.get() && dialog() == null);
        AtomicReference<String> chatPicture = new AtomicReference<>();
        // Connecting to chat returns the user, whose profile URL must now be the new picture.
        SendBird.connect(Globals.loginId, (user, e) -> chatPicture.set(user.getProfileUrl()));
        waitFor(() -> chatPicture.get() != null);
        assertEquals(PICTURE_URL, chatPicture.get());
    }

    /** The camera starts only once its permission is granted; its picture is uploaded the same way. */
    @Test
    public void theCameraWaitsForItsPermission() throws Exception {
        atHome();
        openFromMenu("Profile");
        waitFor(() -> textView("Login ID") != null);
        click(activity.findViewById(R.id.btn_change_picture));
        clickInDialog("Camera");
        // Dexter asks for the permission in its own activity, so that activity is built from the
        // started intent in order to answer it.
        ActivityController<DexterActivity> asking = Robolectric.buildActivity(DexterActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        DexterActivity ask = asking.get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Denying the camera permission must finish the asking activity.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(ask.isFinishing());
        // The asking activity's lifecycle is ended before the second attempt.
        asking.pause().stop().destroy();
        // Drains every started intent; none may be the capture intent.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        }

        // With the permission granted up front, the second tap goes straight to the camera.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Thread.sleep(2100); // the button takes one tap per 2 s
        click(activity.findViewById(R.id.btn_change_picture));
        clickInDialog("Camera");
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app passes, through EXTRA_OUTPUT, the URI where the photo must land.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the photo into the app's pictures folder behind that URI
        Files.copy(Paths.get("stubs/server/data/img/profile_demo.png"),
                new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The camera returns no data, because the photo is already in the file; the app then
        // uploads it as it does a gallery pick.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitFor(() -> PICTURE_URL.equals(server.store().account("demo").profilePicture()));
    }

    /** The screens show the error alert when the server refuses their request (here: the session has ended). */
    @Test
    public void aRefusedRequestShowsTheError() {
        atHome();
        Globals.sessionId = "ended";  // a session the server no longer knows
        openFromMenu("Profile");
        waitFor(() -> dialogTexts().contains("Error"));
        // The alert shows exactly the title, the generic message and OK, in that order.
        assertEquals(Arrays.asList("Error", "Something went wrong. Please try again.", "OK"), dialogTexts());
        clickInDialog("OK");

        // The session is still ended, so the Contact us screen's request is refused in the same
        // way.
        openFromMenu("Contact us");
        waitFor(() -> dialogTexts().contains("Error"));
        assertTrue(dialogTexts().contains("Something went wrong. Please try again."));
    }
}
