/*
 * Drives ServiceApiHelper's enqueue path against the test server from AppTestBase: a RequestObject
 * goes in, and the reply comes out through exactly one of the three CallBack methods, parsed into
 * the callback's type parameter. The tests steer the helper through static fields
 * (Globals.sessionId, Branding.hostStr and the Globals retry settings) that they set before
 * enqueueing. The cases cover typed parsing, retries on dropped connections, stopping a call,
 * removal of a cached entry after a failed call, and dismissal of the progress dialog.
 */
package com.pridalor.nm.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.CacheHelper;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.model.message.ActivateMessage;
import com.pridalor.nm.model.message.AlertListMessage;
import com.pridalor.nm.model.message.ProfileMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.AlertsResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/** The transport every screen rests on. */
public class ServiceApiHelperTest extends AppTestBase {

    /** Records what reached the callback. */
    static class Result<T> implements ServiceApiHelper.CallBack<T> {
        T message;
        String failure;
        boolean httpFailure;
        /**
         * Each of the three callbacks sets this, so a test can wait on one flag whatever the
         * outcome, then read message, failure or httpFailure to see which path ran.
         */
        boolean done;

        @Override
        public void onMsgReceive(T message) {
            this.message = message;
            done = true;
        }

        @Override
        public void onMsgFailure(String message) {
            failure = message;
            done = true;
        }

        @Override
        public void onHttpFailure() {
            httpFailure = true;
            done = true;
        }
    }

    @Test
    public void repliesReachTheCallbackParsedAsItsTypeWithTheSessionAdded() {
        Result<JSONObject> form = new Result<>();
        // Activation needs no session, so it can run first. With Result<JSONObject> the helper
        // hands over the reply as plain JSON, and the check reads its Action field.
        ServiceApiHelper.getInstance(RuntimeEnvironment.getApplication()).enqueue(new RequestObject(ActivateMessage.create(), Constants.MsgTypeActivate), false, form);
        waitFor(() -> form.done);
        assertEquals(1, form.message.optInt("Action"));

        // Opens a server session for the demo account and stores its id in the global that the
        // alert list request depends on.
        Globals.sessionId = server.store().openSession(server.store().account("demo"));
        // A one-element array lets the anonymous callback write its result into a local that must
        // stay effectively final.
        AlertsResponse[] alerts = {null};
        // This callback is typed AlertsResponse, so the reply arrives already mapped to that
        // class; the demo account is expected to hold one alert.
        ServiceApiHelper.getInstance(RuntimeEnvironment.getApplication()).enqueue(new RequestObject(AlertListMessage.createLatestAlert(), Constants.MsgTypeAlertList), false,
                new ServiceApiHelper.CallBack<AlertsResponse>() {
                    @Override
                    public void onMsgReceive(AlertsResponse message) {
                        alerts[0] = message;
                    }

                    @Override
                    public void onMsgFailure(String message) {
                    }

                    @Override
                    public void onHttpFailure() {
                    }
                });
        waitFor(() -> alerts[0] != null);
        assertEquals(1, alerts[0].getAlerts().size());
    }

    @Test
    public void lostConnectionsAreRetriedUpToTheLimitButASampleSendIsNeverResent() throws Exception {
        // Port 0 lets the OS choose a free port. Each connection is accepted, counted and closed
        // at once, so every attempt fails at the HTTP level while still being counted.
        try (ServerSocket dropping = new ServerSocket(0)) {
            AtomicInteger connections = new AtomicInteger();
            Thread acceptor = new Thread(() -> {
                try {
                    // The loop ends only when accept throws, which happens once try-with-resources
                    // closes the socket at the end of the test.
                    while (true) {
                        Socket socket = dropping.accept();
                        connections.incrementAndGet();
                        socket.close();
                    }
                } catch (Exception ignored) {
                }
            });
            acceptor.start();
            Branding.hostStr = "http://127.0.0.1:" + dropping.getLocalPort();
            // A wait of zero makes retries immediate, and a total of 3 bounds how many connections
            // the helper may open for one call.
            Globals.connectRetryWaitSec = 0;
            Globals.maxConnectTotalRetryCnt = 3;

            Result<JSONObject> retried = new Result<>();
            ServiceApiHelper.getInstance(RuntimeEnvironment.getApplication()).enqueue(new RequestObject(ProfileMessage.create(), Constants.MsgTypeProfileFields), false, retried);
            waitFor(() -> retried.done);
            assertTrue(retried.httpFailure);
            // Three connections for one profile call, so the limit counts every attempt, the first
            // included. getAndSet(0) clears the counter for the sample check below.
            assertEquals(3, connections.getAndSet(0));

            Result<JSONObject> sample = new Result<>();
            // The retry limit is still 3, yet a call of type MsgTypeSendSample reaches the socket
            // only once before reporting an HTTP failure.
            ServiceApiHelper.getInstance(RuntimeEnvironment.getApplication()).enqueue(new RequestObject(new JSONObject("{\"pridaLorApi\":{\"Message\":{\"Type\":91}}}"), Constants.MsgTypeSendSample), false, sample);
            waitFor(() -> sample.done);
            assertTrue(sample.httpFailure);
            assertEquals(1, connections.get());
        }
    }

    @Test
    public void aStoppedCallNeverCallsBackAndAStaleCacheIsDropped() throws Exception {
        Result<JSONObject> stopped = new Result<>();
        ServiceApiHelper helper = ServiceApiHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.enqueue(new RequestObject(ActivateMessage.create(), Constants.MsgTypeActivate), false, stopped);
        // Stops the call right after enqueueing it, before any reply can be delivered.
        helper.stopCall();
        Thread.sleep(500);
        // The sleep gives a reply time to arrive, and idle runs queued main-looper work, so a late
        // callback would run before the assertion.
        idle();
        assertFalse(stopped.done);

        CacheHelper cache = CacheHelper.getInstance(RuntimeEnvironment.getApplication());
        // Seeds a cache entry under the same two keys that are read back at the end.
        cache.saveJsonToCache(new JSONObject("{\"Old\":1}"), "24", "-1");
        Globals.sessionId = "";
        Result<JSONObject> failed = new Result<>();
        ServiceApiHelper stale = ServiceApiHelper.getInstance(RuntimeEnvironment.getApplication());
        stale.shouldUseCacheKey(false);
        // The extra true argument and shouldUseCacheKey(false) set up the cache handling under
        // test; with no session the profile request ends in a callback that the test waits for.
        stale.enqueue(new RequestObject(ProfileMessage.create(), Constants.MsgTypeProfileFields), false, failed, true);
        waitFor(() -> failed.done);
        JSONObject[] cached = {new JSONObject()};
        boolean[] read = {false};
        // The cache answers through a callback, hence the read flag and the wait. A null result
        // means the entry was dropped after the failed call.
        cache.getJsonFromCache("24", "-1", json -> {
            cached[0] = json;
            read[0] = true;
        });
        waitFor(() -> read[0]);
        assertNull(cached[0]);
    }

    @Test
    public void aCallStoppedBeforeItsAnswerTakesDownItsProgress() {
        launch();
        // The activity needs a window before a progress dialog can show, so the test waits for the
        // first screen's text fields.
        waitFor(() -> editTexts().size() >= 2);
        ServiceApiHelper helper = ServiceApiHelper.getInstance(activity);
        // Passing true asks for a progress dialog, which is already showing when enqueue returns.
        helper.enqueue(new RequestObject(ActivateMessage.create(), Constants.MsgTypeActivate), true, new Result<JSONObject>());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // stopCall dismisses the dialog at once, without waiting for the server.
        helper.stopCall();
        assertFalse(progress.isShowing());
    }
}
