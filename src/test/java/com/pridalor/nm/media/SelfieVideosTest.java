/*
 * Drives the "Recorded by me" row of the library, where the first tile opens a web recorder page
 * and the tiles after it are the user's selfie videos. The recorder's outcome is simulated by
 * handing the app's own pridalor links to the page's WebViewClient, after which the row is
 * expected to match the stub server's list. Tests also change the store directly and reopen the
 * library to show that the row reloads from the server, and they cover sharing, deleting,
 * reordering and refused changes.
 */
package com.pridalor.nm.media;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.listener.ItemMoveCallback;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.selfie.SelfieVideoChangeReSortFragment;
import com.pridalor.nm.view.send.SendFragment;
import com.pridalor.nm.view.web.WebPageFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.Account;
import stubserver.Call;

public class SelfieVideosTest extends MediaTestBase {

    @Test
    public void theRecorderAddsAndEditsVideos() {
        openLibrary();
        // Child 0 of the row is the recorder tile, not a video.
        tap(selfieRow().getChildAt(0));
        assertEquals(server.url() + "/pages/SELFIE_RECORDER", recorder().getUrl());
        recorderGoesTo("pridalor://vendoti:event:new:9001");
        recorderGoesTo("pridalor://vendoti:event:close");
        showsSelfies("New video", "My story", "Our team");
        // Call.number reads a Sequence of 1 from the stored record of the new video 9001.
        assertEquals(1, Call.number(server.store().selfie(demo(), "9001"), "Sequence", 0));

        tap(tile("My story"));
        // Tapping an existing video opens the recorder in edit mode for that video's id, 8001,
        // with the language.
        assertEquals(server.url() + "/pages/SELFIE_RECORDER?edit=8001&lang=en", recorder().getUrl());
        JsonObject retold = new JsonObject();
        retold.addProperty("Title", "My story, retold");
        // The title changes on the server before the edit event, so the new title can only come
        // from a reload.
        server.store().updateSelfie(demo(), "8001", retold);
        recorderGoesTo("pridalor://vendoti:event:edit:8001");
        recorderGoesTo("pridalor://vendoti:event:close");
        showsSelfies("New video", "My story, retold", "Our team");

        // A newly built library screen must show the same list, so the change was kept by the
        // server and not only by the first screen.
        reopenLibrary();
        showsSelfies("New video", "My story, retold", "Our team");
    }

    @Test
    public void aRecordedVideoIsSharedWithItsLink() {
        openLibrary();
        tap(selfieRow().getChildAt(0));
        recorderGoesTo("pridalor://vendoti:event:new:9001");
        recorderGoesTo("pridalor://vendoti:event:close");
        showsSelfies("New video", "My story", "Our team");
        // The share button of the new tile opens the send screen.
        click(tile("New video").findViewById(R.id.rl_share));
        waitFor(() -> top() instanceof SendFragment);
        android.view.View page = top().getView();
        ((android.widget.TextView) page.findViewById(R.id.firstNameTEId)).setText("Ann");
        ((android.widget.TextView) page.findViewById(R.id.lastNameTEId)).setText("Lee");
        ((android.widget.TextView) page.findViewById(R.id.telephoneTEId)).setText("+1 555 0199");
        click(textView("Add Prospect"));
        // Text is chosen as the channel before Continue sends the invite.
        click(tappable(textView("Text")));
        click(textView("Continue"));
        waitFor(() -> server.store().invites(demo()).size() == 1);
        // The single invite must carry the id of the shared video.
        assertEquals("9001", server.store().invites(demo()).get(0).getAsJsonObject().get("SelfieVideoId").getAsString());
    }

    @Test
    public void videosAreDeletedAndReordered() {
        openLibrary();
        // Deleting asks for confirmation; the store loses the video only after Yes.
        click(tile("Our team").findViewById(R.id.iv_delete));
        assertEquals("Are you sure you want to delete this video?", alert());
        tapAlertButton("Yes");
        waitFor(() -> "Your video was deleted.".equals(alert()));
        assertNull(server.store().selfie(demo(), "8002"));
        showsSelfies("My story");

        JsonObject fields = new JsonObject();
        fields.addProperty("Title", "Why tea");
        // A video added only on the server appears after reopening, ahead of My story, in the
        // order the server gives.
        server.store().addSelfie(demo(), fields);
        reopenLibrary();
        showsSelfies("Why tea", "My story");

        // The edit button on the recorder tile opens the reorder screen.
        click(selfieRow().getChildAt(0).findViewById(R.id.iv_edit));
        waitFor(() -> top() instanceof SelfieVideoChangeReSortFragment);
        RecyclerView rows = view(R.id.rv_selfies);
        // Calls the adapter's move contract directly, as a drag from position 1 to position 0
        // would, since no touch gesture is played.
        new ItemMoveCallback((ItemMoveCallback.ItemTouchHelperContract) rows.getAdapter())
                .onMove(rows, rows.findViewHolderForAdapterPosition(1), rows.findViewHolderForAdapterPosition(0));
        // The action view saves the order; the reopened library must then show it from the server.
        click(view(R.id.view_action));
        waitFor(() -> "The new order was saved.".equals(alert()));
        reopenLibrary();
        showsSelfies("My story", "Why tea");
    }

    @Test
    public void refusedAddsAndProcessingVideosChangeNothing() {
        JsonObject processing = new JsonObject();
        processing.addProperty("IsProcessing", 1);
        // Marks Our team (id 8002) as still processing, so tapping it must leave the library on
        // top.
        server.store().updateSelfie(demo(), "8002", processing);
        openLibrary();
        tap(tile("Our team"));
        assertTrue(top() instanceof MediaGridFragment);

        tap(selfieRow().getChildAt(0));
        // Reports an add for 8001, the id My story already has; this ends in the generic error
        // alert, with the store still at two videos.
        recorderGoesTo("pridalor://vendoti:event:new:8001");
        waitFor(() -> alert() != null);
        assertEquals("Something went wrong. Please try again.", alert());
        assertEquals(2, server.store().selfies(demo()).size());
    }

    private Account demo() {
        return server.store().account("demo");
    }

    private RecyclerView selfieRow() {
        // The parent of a video tile is the row's RecyclerView.
        return (RecyclerView) tile("My story").getParent();
    }

    /** Waits until the selfie videos shown are these (a cached list may show first). */
    private void showsSelfies(String... titles) {
        try {
            // The first list shown may come from a cache, so this waits for the expected one.
            waitFor(() -> selfieTitles().equals(asList(titles)));
        } catch (AssertionError e) {
            // If the wait gives up with an AssertionError, the comparison runs once more so the
            // failure prints both lists.
            assertEquals(asList(titles), selfieTitles());
        }
    }

    /** The titles of the selfie videos, in the order shown. */
    private List<String> selfieTitles() {
        List<String> titles = new ArrayList<>();
        android.view.View header = textIn(top().requireView(), "Recorded by me");
        if (header == null) return titles;
        // item gives the library row holding the header; its inner RecyclerView is the selfie row.
        RecyclerView row = (RecyclerView) item(header).findViewById(R.id.mediaRowRV);
        // Starts at 1 to skip the recorder tile; getChildCount counts only laid-out children,
        // which the base class's tall screen covers.
        for (int i = 1; i < row.getChildCount(); i++) {
            titles.add(((android.widget.TextView) row.getChildAt(i).findViewById(R.id.tv_media_title)).getText().toString());
        }
        return titles;
    }

    private WebView recorder() {
        waitFor(() -> top() instanceof WebPageFragment);
        // The first WebView in the fragment's views is the recorder page.
        return (WebView) find(top().requireView(), WebView.class);
    }

    /** What the recorder page does when it is done: it navigates to one of the app's links. */
    private void recorderGoesTo(String url) {
        WebView web = recorder();
        // The page's links go through the app's WebViewClient, so calling it directly plays the
        // page navigating; idle then runs what it posted.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    /** Home, then the menu's media entry: a new library screen with the server's list. */
    private void reopenLibrary() {
        activity.goHome();
        // goHome leaves the old screen, so the library that appears is built anew.
        activity.goToAction("media", null, null, "Media", null);
        waitFor(() -> top() instanceof MediaGridFragment);
    }

    private static android.view.View find(android.view.View v, Class<?> type) {
        // Depth-first search: returns the view itself or the first match among its descendants, or
        // null.
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
