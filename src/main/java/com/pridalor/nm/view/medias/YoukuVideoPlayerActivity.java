/*
 * Plays a Youku video in a full-screen WebView from the "HTML" extra. The extra is either a URL
 * loaded as is, or a value appended to the player.youku.com embed path and wrapped in a black
 * full-page template. Each time a page finishes loading, emulateClick queues a synthetic tap at
 * the view's centre, four seconds later, on a main-thread Handler. onDestroy clears that Handler
 * before destroying the WebView, so no queued tap reaches a destroyed view. Nothing is saved
 * across recreation.
 */
package com.pridalor.nm.view.medias;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.LocStringUtil;

public class YoukuVideoPlayerActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Bound to the main looper so the synthetic touches are dispatched on the UI thread that owns
     * the WebView.
     */
    private final Handler tapHandler = new Handler(Looper.getMainLooper());

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // add animation
        try {
            overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
        }catch (Exception e){
            e.printStackTrace();
        }
        setContentView(R.layout.activity_video_embed_view);
        webView = findViewById(R.id.vimeo_webview);
        try {
            webView.setBackgroundColor(Color.BLACK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        String url = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            url = bundle.getString("HTML", null);
            bundle.clear();
        }
        // A missing, null or empty extra leaves a black WebView with nothing loaded.
        if (url != null && !url.isEmpty()) {
            loadHTML(url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending taps first, because their runnables hold the WebView and would otherwise
        // touch it after destroy.
        tapHandler.removeCallbacksAndMessages(null);
        webView.destroy();
        webView = null;
    }

    @Override
    public void finish() {
        super.finish();
        // add animation
        try {
            overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadHTML(String url) {
        try {
            webView.requestFocusFromTouch();
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // do a fake touch event in the center of the WebView
                        emulateClick(view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // here print custom error message
                    Lib.ShowSimpleAlertDialog(YoukuVideoPlayerActivity.this, LocStringUtil.getString(YoukuVideoPlayerActivity.this, R.string.CONTENT_NOT_AVAILABLE_LBL_TAG));
                }
            });
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            // Lib.isStringUrl chooses the path; any value it rejects is treated as the id part of
            // the embed iframe's address.
            if(Lib.isStringUrl(url)){
                webView.loadUrl(url);
            }else{
                String mimeType = "text/html";
                String encoding = "utf-8";
                String htmlData = addStylesToPlainHTML(url);
                webView.loadDataWithBaseURL(null, htmlData, mimeType, encoding, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }
    }

    /**
     * The template stretches html, body, div and the iframe over the whole viewport with overflow
     * hidden. It forces the .x-video-poster element to full width and centres it vertically with
     * top 50% and translateY(-50%).
     */
    private String addStylesToPlainHTML(String content) {
        String STYLING = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0;\" />\n" +
                "<style>\n" +
                "\tdiv, body, html {\n" +
                "\t    height: 100%;\n" +
                "\t    width: 100%;\n" +
                "\t    background: #000;\n" +
                "\t    overflow: hidden;\n" +
                "\t    margin: 0!important;\n" +
                "\t}\n" +
                "\t#container iframe{\n" +
                "\t\twidth: 100%;\n" +
                "\t\theight: 100%;\n" +
                "\t}\n" +
                "\t.x-video-poster{\n" +
                "\t\tdisplay: flex;\n" +
                "\t\twidth: 100%!important;\n" +
                "\t\theight: auto!important;\n" +
                "\t\tmargin: 0 auto!important;\n" +
                "\t\tposition: relative!important;\n" +
                "\t\ttop: 50%!important;\n" +
                "\t\ttransform: translateY(-50%)!important;\n" +
                "\t}" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div id=\"container\">\n" +
                "\t<replaceableTag>\n" +
                "</body>\n" +
                "</html>";
        String substituteContent = "<iframe src=\"https://player.youku.com/embed/" + content + "\" frameborder=\"0\" allowfullscreen allow=\"autoplay; fullscreen\"></iframe>";
        return STYLING.replace("<replaceableTag>", substituteContent);
    }

    private void onError() {
        // The handler casts the clicked view's tag to Dialog, so Lib.ShowAlertDialog must store
        // the dialog there. After cancelling it, the activity leaves through onBackPressed.
        Lib.ShowAlertDialog(YoukuVideoPlayerActivity.this,
                null,
                LocStringUtil.getString(YoukuVideoPlayerActivity.this, R.string.ERROR_MSG),
                LocStringUtil.getString(YoukuVideoPlayerActivity.this, R.string.OK_LBL_TAG),
                v -> {
                    // close alert
                    ((Dialog)v.getTag()).cancel();
                    onBackPressed();
                });
    }

    /*
     * Fake touch event on webView
     * parameter webView the webView to interact with
     */
    private void emulateClick(final WebView webView) {
        final long downTime = SystemClock.uptimeMillis();
        // The integer division happens before the float conversion: with left 0 and width 1081, x
        // is 540.0. The same applies to top and height for y.
        final float x = webView.getLeft() + webView.getWidth() / 2;
        final float y = webView.getTop() + webView.getHeight() / 2;
        // The down event has down time downTime and event time downTime+100, and the up event
        // downTime+101 and downTime+200. A metaState of 0 means no modifier keys.
        MotionEvent downEvent = MotionEvent.obtain(downTime, downTime + 100, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent upEvent = MotionEvent.obtain(downTime + 101, downTime + 200, MotionEvent.ACTION_UP, x, y, 0);
        Runnable dispatchDown = () -> webView.dispatchTouchEvent(downEvent);
        Runnable dispatchUp = () -> webView.dispatchTouchEvent(upEvent);
        // The down is dispatched 4000 ms after onPageFinished and the up 100 ms after it, both on
        // the main looper.
        tapHandler.postDelayed(dispatchDown, 4000);
        tapHandler.postDelayed(dispatchUp, 4100);
    }

}
