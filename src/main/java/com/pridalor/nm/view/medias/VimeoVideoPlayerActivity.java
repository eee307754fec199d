/*
 * Shows embedded video content in a full-screen WebView, taking either a URL or an HTML fragment
 * from the "HTML" extra. A URL is loaded directly. A fragment has autoplay inserted before each
 * player_id and is wrapped in a black full-page template that centres it. setUpWebView holds the
 * settings and clients shared by a fresh load and a restore after recreation, and destroyWebView
 * takes the view apart in onDestroy. Load errors reported by the page show a simple alert, while
 * exceptions during setup show an alert that closes the activity.
 */
package com.pridalor.nm.view.medias;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.LocStringUtil;

public class VimeoVideoPlayerActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before any other method uses it.
     */
    private WebView webView;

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
            // The value is already copied into url before the bundle is cleared, so clearing
            // cannot lose it.
            bundle.clear();
        }
        // On recreation the saved state wins over the extra. Settings and clients are attached
        // first so the restored page runs with JavaScript and the error handler, and then the
        // saved state is applied.
        if (savedInstanceState != null) {
            setUpWebView();
            webView.restoreState(savedInstanceState);
        } else if (url != null && !url.isEmpty()) {
            loadHTML(url);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView state so a recreated activity restores it in onCreate instead of
        // loading the extra again.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyWebView();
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

    public void destroyWebView(){
        // Does nothing when webView is null.
        if (webView != null) {
            // Make sure you remove the WebView from its parent view before doing anything.
            ViewParent parent = webView.getParent();
            if ( null != parent){
                ViewGroup group = (ViewGroup) parent;
                group.removeView(webView);
            }
            webView.stopLoading();
            // Disable JavaScript
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                // Catches Throwable so a failure in destroy cannot escape onDestroy.
                webView.destroy();
            } catch (Throwable ignored) { ignored.printStackTrace();}
        }
    }

    /** The WebView settings and clients that a loaded page and a restored one both need. */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        // Pinch zoom is on while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Lets media start without a user gesture, which the autoplay parameter added in
        // addStylesToPlainHTML depends on.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // here print custom error message
                Lib.ShowSimpleAlertDialog(VimeoVideoPlayerActivity.this, LocStringUtil.getString(VimeoVideoPlayerActivity.this, R.string.CONTENT_NOT_AVAILABLE_LBL_TAG));
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Set here, after the clients are attached, so both the fresh load and the restored page
        // get JavaScript and DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadHTML(String url) {
        try {
            webView.requestFocusFromTouch();
            setUpWebView();

            // Lib.isStringUrl chooses the path; any value it rejects is treated as markup and
            // wrapped.
            if(Lib.isStringUrl(url)){
                webView.loadUrl(url);
            }else{
                String mimeType = "text/html";
                String encoding = "utf-8";
                String htmlData = addStylesToPlainHTML(url);
                // A null base URL and a null history URL leave the document on about:blank.
                webView.loadDataWithBaseURL(null, htmlData, mimeType, encoding, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during setup or loading ends in the closing alert rather than a blank
            // screen.
            onError();
        }
    }

    /**
     * Returns the fragment inside a fixed page whose html, body and div fill the viewport on
     * black, with a flexbox container that centres the iframe at full width.
     */
    private String addStylesToPlainHTML(String content) {
        // Every "player_id" gets autoplay put in front of it; for example, "?player_id=0" becomes
        // "?autoplay=1&amp;player_id=0". Markup without "player_id" is embedded unchanged.
        String substituteContent = content.replace("player_id", "autoplay=1&amp;player_id");
        String STYLING = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"UTF-8\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0;\" />\n" +
                "<style>\n" +
                "div, body, html {\n" +
                "\theight: 100%;\n" +
                "\twidth: 100%;\n" +
                "\tbackground: #000;\n" +
                "\tmargin: 0;\n" +
                "}\n" +
                "html {\n" +
                "  box-sizing: border-box;\n" +
                "}\n" +
                "*, *:before, *:after {\n" +
                "  box-sizing: inherit;\n" +
                "}\n" +
                "#container{\n" +
                "\tdisplay: flex;\n" +
                "    align-items: center;\n" +
                "    justify-content: center;\n" +
                "}\n" +
                "#container iframe{\n" +
                "\twidth: 100%;\n" +
                "}\n" +
                "</style>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div id=\"container\">\n" +
                "\t<replaceableTag>\n" +
                "</body>\n" +
                "</html>";
        // The template holds the placeholder token once, so the fragment lands inside the
        // container div.
        return STYLING.replace("<replaceableTag>", substituteContent);
    }

    private void onError() {
        // The OK handler casts the clicked view's tag to Dialog, so Lib.ShowAlertDialog must store
        // the dialog there. After cancelling it, the activity leaves through onBackPressed.
        Lib.ShowAlertDialog(VimeoVideoPlayerActivity.this,
                null,
                LocStringUtil.getString(VimeoVideoPlayerActivity.this, R.string.ERROR_MSG),
                LocStringUtil.getString(VimeoVideoPlayerActivity.this, R.string.OK_LBL_TAG),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // close alert
                        ((Dialog)v.getTag()).cancel();
                        onBackPressed();
                    }
                });
    }

}
