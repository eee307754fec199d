/*
 * A full-screen dialog fetches a template's HTML from the server by id and renders it in a WebView
 * behind a spinner. newInstance stores the id in the arguments, and onCreate reads it back.
 * onCreateDialog inflates the layout, hides the WebView and calls setupUI, which tints the spinner
 * and sends the preview request through ServiceApiHelper. A successful response is loaded into the
 * WebView, and every failure path ends in hideProgress. onDestroyView stops the request helper and
 * clears references.
 */
package com.pridalor.nm.view.medias;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.message.TemplatePreviewMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;

import org.json.JSONObject;

public class HTMLDialog extends DialogFragment  {

    private ImageView mIbClose;
    private WebView wv;
    private ProgressBar progressBar;
    private Context context;
    private String templateId;
    private ServiceApiHelper serviceApiHelperGetTemplatePreview;
    private RelativeLayout rlContent;

    /**
     * Use this factory so the template id survives in the fragment arguments when the fragment is
     * recreated.
     */
    public static HTMLDialog newInstance(String templateId) {
        HTMLDialog fragment = new HTMLDialog();
        Bundle args = new Bundle();
        args.putString("TEMPLATE_ID", templateId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key yields ""; with no arguments at all templateId stays null and is sent
            // as such.
            templateId = args.getString("TEMPLATE_ID", "");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the dialog do not dismiss it; the close button calls dismiss.
        dialog.setCanceledOnTouchOutside(false);

        @SuppressLint("InflateParams") View v = View.inflate(getActivity(), R.layout.dialog_html, null);

        dialog.setContentView(v);

        wv = v.findViewById(R.id.webView);
        mIbClose = v.findViewById(R.id.ib_close);
        progressBar = v.findViewById(R.id.progress);
        rlContent =  v.findViewById(R.id.rl_content);

        // The WebView stays hidden until hideProgress fades it in after load or failure. setupUI
        // relies on context, which onAttach sets earlier in the fragment lifecycle.
        Lib.fadeOut(wv);
        setupUI();

        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            // On every resume the window is centred and stretched to fill the screen with a
            // transparent background, and the status bar is white on Lollipop and later; failures
            // are only logged.
            if (getDialog() != null && getDialog().getWindow() != null) {
                Window window = getDialog().getWindow();
                window.setGravity(Gravity.CENTER);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.WHITE);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {

        // The helper created in getTemplatePreview is stopped before it and context are set to
        // null.
        if(serviceApiHelperGetTemplatePreview!=null)
            serviceApiHelperGetTemplatePreview.stopCall();



        mIbClose = null;
        this.context = null;
        serviceApiHelperGetTemplatePreview=null;

        super.onDestroyView();
    }

    /*---------------------*	
	 * SETUP UI 			*
	 *---------------------*/
    private void setupUI() {
        mIbClose.setOnClickListener(v -> dismiss());


        int clientColor = Branding.clientColor;

        final int ltGray6 = ContextCompat.getColor(context, R.color.ltGray6);

        // An unset branding colour (0) or one equal to ltGray6 falls back to white for the spinner
        // tint.
        if (clientColor == ltGray6 || clientColor == 0) {
            clientColor = Color.WHITE;
        }

        // Before Lollipop the tint goes through a DrawableCompat wrapper; later versions apply an
        // SRC_IN colour filter directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrapDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, clientColor);
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(clientColor, PorterDuff.Mode.SRC_IN);
        }

        getTemplatePreview();
    }

    private void getTemplatePreview(){

        // The body carries templateId, the global user id and the fixed value "-1".
        JSONObject jbodyGetTemplatePreviewParam = TemplatePreviewMessage.create(templateId, Globals.userId,"-1");
        RequestObject reqObjGetTemplatePreview = new RequestObject(jbodyGetTemplatePreviewParam, Constants.MsgTypeTemplatePreview);

        serviceApiHelperGetTemplatePreview =  ServiceApiHelper.getInstance(context);
        // A received message goes to onGetTemplatePreview; both kinds of failure just reveal the
        // WebView and hide the spinner.
        serviceApiHelperGetTemplatePreview .enqueue(reqObjGetTemplatePreview, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject msg) {

                onGetTemplatePreview(msg);
            }

            @Override
            public void onMsgFailure(String failMsg) {

                hideProgress();
            }

            @Override
            public void onHttpFailure() {

                hideProgress();
            }
        });
    }


    private void onGetTemplatePreview(final JSONObject msg){

        try {
            // The expected response shape is {"Template":{"Html":"..."}}; a Template without Html
            // ends the spinner with an empty page.
            if (msg.has("Template")) {
                JSONObject response = msg.getJSONObject("Template");

                if(response.has("Html")){
                    String html  = response.getString("Html");

                    wv.requestFocusFromTouch();
                    wv.getSettings().setBuiltInZoomControls(true);
                    wv.getSettings().setDisplayZoomControls(false);

                    wv.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Returning false lets the WebView load tapped links itself instead of
                            // handing them to another app.
                            return false;
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            hideProgress();
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Once the page has rendered, the content area no longer needs its
                            // layout's minimum height.
                            rlContent.setMinimumHeight(0);
                            hideProgress();
                        }
                    });

                    wv.getSettings().setJavaScriptEnabled(true);
                    // With a null base URL, the HTML is loaded as UTF-8 text; JavaScript is
                    // enabled just before.
                    wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                } else {
                    hideProgress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideProgress();
        }
    }

    /**
     * The shared end state for success, server failure, HTTP failure, WebView errors and parse
     * exceptions.
     */
    private void hideProgress(){
        Lib.fadeIn(wv);
        progressBar.setVisibility(View.GONE);
    }
}
