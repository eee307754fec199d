/*
 * Runs a login screen whose content the server decides. onCreateView sends an initial activation
 * request, and onActivate reads the reply. The reply either lists pages of form elements, which
 * displayView(JSONArray) turns into native views, or it finishes the login by storing session data
 * and redirecting. currentViewIndex tracks the page on screen, and viewItems holds one
 * ActivationItem list per page; buttons fill those lists and the activate overloads send them
 * back. When an element carries a LoginUrl, submitting first posts the credentials through the
 * nested HttpRequest task. A WebUrl swaps the form for a WebView whose callback URLs feed a token
 * back into activation.
 */
package com.pridalor.nm.view.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.CacheHelper;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ActivationItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.ActivateMessage;
import com.pridalor.nm.model.message.HostChangeMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FCMUtil;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.SuccessTipsUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomClientButton;
import com.pridalor.nm.view.commons.custom.CustomClientEditText;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the server dialog's listener so that onSelected receives the server chosen after a
 * long press on the version label. Most state lives in fields because the activation callbacks,
 * the button listeners and the layout listeners all run later, outside the method that set them
 * up.
 */
public class ActivationFragment extends ExtFragment implements VersionsServerDialog.VersionServerDialogListener {

    /**
     * Assigned while a page renders an element with IsLoginIdText equal to 1, and null before
     * that. The continue-button shortcut, the external login submit, displayDialogServers and
     * changeHost all read its text.
     */
    private AppCompatEditText mEtUserId;
    /**
     * Assigned while a page renders an element with IsPasswordText equal to 1. The continue-button
     * shortcut and the external login submit read it.
     */
    private AppCompatEditText mEtPassword;
    private TextView mTvUserId;
    private TextView mTvPassword;
    /**
     * Records whether the version label should come back when the keyboard closes. It is cleared
     * at the start of each page and set only when that page renders a password field.
     */
    private boolean displayVersion;

    /**
     * The three layout listeners are kept in fields so that onDestroyView can detach them from
     * their view tree observers.
     */
    private ViewTreeObserver.OnGlobalLayoutListener treeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserverMTvUserId;
    private ViewTreeObserver.OnGlobalLayoutListener treeObserverMTvPassword;
    /**
     * Server choices copied from ChangeServersVersions. While the list is empty, pressing the
     * version label starts no timer, so the server dialog can't open.
     */
    private ArrayList<String> listVersions = new ArrayList<>();
    /**
     * Each parameter object maps an Identifier (IsLoginIdText or IsPasswordText) to the Name under
     * which that credential is sent to loginUrl.
     */
    private ArrayList<JSONObject> loginUrlParameters = null;
    /**
     * Patterns from SkipLoginIds. A login id that fully matches one of them bypasses the external
     * login request.
     */
    private ArrayList<String> loginUrlRegularExpressions = null;
    /**
     * When loginUrl is set, the password field's item is kept here instead of in the page list.
     * The submit path appends it to page 0 if no token replaces it.
     */
    private ActivationItem fieldItemPass = null;
    /**
     * Non-null once any page element carries a LoginUrl. displayView(int) then takes the external
     * authentication branch on submit, and the password item is held apart.
     */
    private String loginUrl = null;
    /**
     * Holds the login id prompt as the server sent it, before any host prefix is added. It is used
     * in the error shown when the server dialog is requested with an empty id.
     */
    private String promptId = null;
    private FragmentActivity activity;
    /**
     * Always the helper from the latest request. onDestroyView stops its call so no callback
     * reaches a destroyed view.
     */
    private ServiceApiHelper serviceApiHelperActivate;
    /**
     * Pages from the Views key. Each entry is a JSONArray of element objects, and an entry's index
     * is the page index used by currentViewIndex, button targets and viewItems.
     */
    private JSONArray views;
    /**
     * Targets of the most recently rendered RadioButton element. Entry j is the page index for
     * button j, and it is reset at every page change.
     */
    private JSONArray currentRadioBtnTargets;
    /**
     * One list per page, created in displayView(int) for index 0. The whole list of lists is sent
     * with the activation request, so entries from earlier pages are submitted together with the
     * last page.
     */
    private List<ArrayList<ActivationItem>> viewItems;
    /**
     * The field that last gained focus. displayView(int) hides the soft keyboard for it before
     * switching pages.
     */
    private AppCompatEditText currentFocusET;
    private int currentViewIndex;
    private RelativeLayout parentRL;
    /**
     * Container of the current page's back button. It sits outside parentRL, so displayView(int)
     * must remove it explicitly or it would stay on the next page.
     */
    private RelativeLayout backBtnRL;
    private Types.RoleType appMode;
    private TextView txtVersion;
    /**
     * activationId and appMode come from the last activation reply and are echoed back in every
     * activation request that submits data.
     */
    private int activationId;
    /**
     * Action from the last reply. A value of 1 means more input is needed; any other value is
     * treated as completed activation.
     */
    private int action;
    /**
     * Measured label widths. Zero means not yet measured, and verifyLargestInput waits until both
     * are non-zero.
     */
    private int widthUserId = 0;
    private int widthPassword = 0;
    /**
     * A value of 1 sends the external credentials as a JSON body; any other value sends them as
     * query parameters.
     */
    private int postParameters = 0;
    /**
     * Set from UseHint. When true, prompts go into the text fields' hints and the separate labels
     * are hidden.
     */
    private boolean useHints = false;
    /**
     * Tracks the keyboard state so the layout listener changes the version label only on a
     * transition, not on every layout pass.
     */
    private boolean keyboardIsOpen;
    private CountDownTimer countDownTimerVersionButton;
    /**
     * Length of the hold timer on the version label; onTick opens the dialog before the timer
     * finishes.
     */
    private int secondsToDisplayServers = 4;
    private RelativeLayout parentContentLayout;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass call runs first, then parentView is replaced with this fragment's own
        // layout. The inherited helpers and later code all use parentView.
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_activation, container, false);

        disableNavigation();

        // Resets the navigation state so the first reply starts on a fresh page 0 with no back
        // button and no focused field.
        onProgress();
        currentViewIndex = 0;
        currentFocusET = null;
        backBtnRL = null;
        viewItems = new ArrayList<ArrayList<ActivationItem>>();

        // parentRL, txtVersion, parentContentLayout and webView are looked up before activate() is
        // called, because the reply handler uses all of them when it shows a page or the WebView.
        parentRL = (RelativeLayout) parentView.findViewById(R.id.activationViewRL);
        txtVersion = parentView.findViewById(R.id.txtVersion);

        parentView.setBackgroundColor(Color.WHITE);
        parentContentLayout = parentView.findViewById(R.id.parent_normal);
        webView = parentView.findViewById(R.id.webView);

        // Sends the initial request without user data. onActivate receives the reply
        // asynchronously and decides between showing pages and finishing the login.
        activate();

        Lib.loadImage((ImageView) parentView.findViewById(R.id.bkg_header),
                Branding.backgroundImgBaseUrl + Branding.appLogoTopMenu);

        // Avoids a double slash when joining the base URL and the path. For example, "a/" plus
        // "/b.png" becomes "a/b.png". Both strings must be non-empty, because charAt is read at
        // their ends.
        String appBgLower = Branding.backgroundImgBaseUrl + Branding.appLogoLowerBackgroundLogin;

        if (Branding.backgroundImgBaseUrl.charAt(Branding.backgroundImgBaseUrl.length() - 1) == '/' && Branding.appLogoLowerBackgroundLogin.charAt(0) == '/') {
            appBgLower = Branding.backgroundImgBaseUrl + Branding.appLogoLowerBackgroundLogin.substring(1);
        }

        Log.e("Images", "Lower Image: " + appBgLower);

        Lib.loadImage((ImageView) parentView.findViewById(R.id.bkg_lower),
                appBgLower);

        // Shows the app version with a leading "v", for example "v3.2".
        txtVersion.setText(String.format("v%s", Globals.appVersion));

        // Holding the version label opens the server dialog; releasing or cancelling the touch
        // stops the timer. Returning true on down keeps the later up and cancel events coming to
        // this listener.
        txtVersion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        // The timer starts only when the last reply supplied server choices.
                        if (listVersions != null && listVersions.size() > 0) {
                            // Counts down 4000 ms in 1000 ms ticks. The first tick arrives at
                            // about 3999 ms (3 whole seconds), then about 2999 (2), then about
                            // 1999 (1). The third tick meets the check, so the dialog opens about
                            // two seconds into the hold and the timer cancels itself, never
                            // reaching onFinish.
                            countDownTimerVersionButton = new CountDownTimer(secondsToDisplayServers * 1000, 1000) {

                                @Override
                                public void onTick(long mls) {
                                    if (mls / 1000 <= 1) {
                                        displayDialogServers();
                                        cancel();
                                    }
                                }

                                @Override
                                public void onFinish() {

                                }
                            };

                            countDownTimerVersionButton.start();
                        }

                        return true;
                    // Lifting the finger before that tick cancels the timer, so a short tap never
                    // opens the dialog.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (countDownTimerVersionButton != null) {
                            countDownTimerVersionButton.cancel();
                        }

                        return true;
                }

                return false;
            }
        });

        // Detects the soft keyboard by comparing the root view height with the visible window
        // frame on every layout pass, and hides the version label while the keyboard is up.
        treeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (parentView != null) {
                    Rect r = new Rect();
                    parentView.getWindowVisibleDisplayFrame(r);

                    int screenHeight = parentView.getRootView().getHeight();
                    // Example: a root height of 2000 px and a visible frame of 1150 px give a
                    // difference of 850, which is treated as an open keyboard.
                    int heightDiff = screenHeight - (r.bottom - r.top);

                    // The 500 px threshold separates a keyboard from smaller insets such as system
                    // bars.
                    if (heightDiff > 500) { // if more than 500 pixels, probably its a keyboard...

                        if (keyboardIsOpen == false) {
                            txtVersion.setVisibility(View.GONE);
                            keyboardIsOpen = true;
                        }


                    } else {

                        // On closing, the label comes back only if the current page asked for it;
                        // label pages keep it hidden.
                        if (keyboardIsOpen) {

                            if (displayVersion) {
                                txtVersion.setVisibility(View.VISIBLE);
                            }

                            keyboardIsOpen = false;
                        }

                    }
                }

            }
        };

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(treeObserver);

        // Removes the keyboard listener when the view leaves the window, in addition to the
        // removal in onDestroyView.
        parentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);
            }
        });

        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        // Keeps the host as a FragmentActivity. Dialogs, preferences, views and requests
        // throughout the class use it as their context.
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroyView() {

        // Stops the pending activation or host-change call and cancels the hold timer, so neither
        // calls back into views that are about to be nulled.
        if (serviceApiHelperActivate != null) serviceApiHelperActivate.stopCall();

        if (countDownTimerVersionButton != null) countDownTimerVersionButton.cancel();

        // mTvUserId and mTvPassword are null unless a login page was rendered. The resulting
        // exception is caught so the remaining cleanup still runs.
        try {
            mTvUserId.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserverMTvUserId);
            mTvPassword.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserverMTvPassword);

            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(treeObserver);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drops the references to pages, items and views so the destroyed layout can be collected;
        // super runs last.
        viewItems = null;
        views = null;

        currentRadioBtnTargets = null;

        serviceApiHelperActivate = null;
        appMode = null;

        mEtUserId = null;
        mEtPassword = null;

        currentFocusET = null;
        parentRL = null;
        backBtnRL = null;

        parentView = null;

        txtVersion = null;

        treeObserverMTvUserId = null;
        treeObserverMTvPassword = null;
        treeObserver = null;

        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the whole activity, but only when this fragment is on top of the back
        // stack; otherwise the press is ignored here.
        if (FragmentUtil.amITop(activity, this))
            activity.finish();
    }

    @Override
    public void onSelected(String url) {
        // The server picked in the dialog is sent to the backend together with the current user
        // id.
        changeHost(url);
    }

    /**
     * changeHost sends the typed user id with the chosen server, so the dialog opens only when an
     * id has been entered. Otherwise the user is told to type the id, using the prompt the server
     * gave for that field.
     */
    private void displayDialogServers() {
        if (!mEtUserId.getText().toString().isEmpty()) {
            VersionsServerDialog dialog = new VersionsServerDialog();
            dialog.setListenerAndList(this, listVersions);
            dialog.show(getFragmentManager(), VersionsServerDialog.class.getSimpleName());
        } else {
            Lib.ShowErrorAlertDialog(activity, LocStringUtil.getString(activity, R.string.TYPE_ID_LBL_TAG) + " " + promptId, false);
        }
    }

    /**
     * Gives both labels the larger of the two measured widths so the two text fields start at the
     * same x position. Example: a user id label of 240 px and a password label of 180 px give the
     * password label a minimum width of 240.
     */
    private void verifyLargestInput() {
        if (widthUserId != 0 && widthPassword != 0 && mTvUserId != null && mTvPassword != null) {
            if (widthUserId > widthPassword) {
                mTvPassword.setMinWidth(widthUserId);
            } else {
                mTvUserId.setMinWidth(widthPassword);
            }
        }
    }

    /**
     * Shows page index, or submits when index is -1 or past the last page. It is called with 0 by
     * onActivate and after a failed activation, and with a target page by the radio, continue and
     * back buttons.
     */
    public void displayView(int index) {
        currentViewIndex = index;

        // Targets belong to the page being left, and the new page sets them again if it has a
        // radio element.
        currentRadioBtnTargets = null;

        if (currentFocusET != null) {
            Lib.hideSoftKeyboard(activity, currentFocusET);
        }

        currentFocusET = null;

        if (backBtnRL != null) {
            RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.activationViewParentParentRL);
            rl.removeView(backBtnRL);
            backBtnRL = null;
        }

        // Page 0 starts a new pass: all lists are recreated, one per page. Returning to a later
        // page clears only that page's list, so values already gathered on other pages are kept.
        if (index == 0) {
            viewItems.clear();

            for (int i = 0; i < views.length(); i++) {
                viewItems.add(new ArrayList<ActivationItem>());
            }

        } else if (index > 0) {
            viewItems.get(index).clear();
        }

        // Any index outside 0 to views.length() - 1 means there is no page to show, and the
        // collected items are submitted.
        if (index != -1 && index < views.length()) {
            try {
                JSONArray viewObj = views.getJSONArray(index);

                if (viewObj != null) {
                    displayView(viewObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // External authentication: the credentials go to loginUrl first, and the reply decides
            // whether a token or the password item is added to the activation data.
            if (loginUrl != null) {   // External Authentication
                String userId = mEtUserId.getText().toString().trim();
                String password = mEtPassword.getText().toString().trim();

                // A login id that fully matches a SkipLoginIds pattern skips the external request
                // and submits the password item directly.
                if (!matchRegularExpressions(userId)) {
                    HttpUrl.Builder httpBuilder = HttpUrl.parse(loginUrl).newBuilder();

                    JSONObject jsonParams = new JSONObject();

                    if (loginUrlParameters != null) {
                        try {
                            // Parameters missing Identifier or Name are ignored. Each Name
                            // receives the login id or the password depending on its Identifier;
                            // any other Identifier adds nothing.
                            for (JSONObject parameter : loginUrlParameters) {
                                if (parameter.has("Identifier") && parameter.has("Name")) {
                                    String identifier = parameter.getString("Identifier");
                                    String name = parameter.getString("Name");

                                    if (postParameters == 1) {
                                        if (identifier.equals("IsLoginIdText")) {
                                            jsonParams.put(name, userId);
                                        } else if (identifier.equals("IsPasswordText")) {
                                            jsonParams.put(name, password);
                                        }
                                    } else {
                                        if (identifier.equals("IsLoginIdText")) {
                                            httpBuilder.addQueryParameter(name, userId);
                                        } else if (identifier.equals("IsPasswordText")) {
                                            httpBuilder.addQueryParameter(name, password);
                                        }
                                    }
                                }
                            }

                            HttpUrl url = httpBuilder.build();

                            // Every outcome ends in a single activation call. A reply with "token"
                            // sends a Token item, while a reply without it, an unparsable reply or
                            // a failed request sends the password item instead.
                            HttpRequestListener httpRequestListener = new HttpRequestListener() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);

                                        if (jsonObject.has("token")) {
                                            String token = jsonObject.getString("token");

                                            ActivationItem item = new ActivationItem();
                                            item.name = "Token";
                                            item.value = token;

                                            addViewItemToListAndcallActivate(item);
                                        } else {
                                            addViewItemToListAndcallActivate(fieldItemPass);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        addViewItemToListAndcallActivate(fieldItemPass);
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                    addViewItemToListAndcallActivate(fieldItemPass);
                                }
                            };

                            // Shows progress while the external request runs.
                            Lib.ShowProgress(activity);

                            // The method is POST in both cases. Only with postParameters equal to
                            // 1 do the credentials travel as a JSON body; otherwise they are in
                            // the query string already built into url.
                            if (postParameters == 1) {
                                new HttpRequest(activity, url.toString(), "POST", jsonParams.toString(), httpRequestListener).execute();
                            } else {
                                new HttpRequest(activity, url.toString(), "POST", null, httpRequestListener).execute();
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();

                            addViewItemToListAndcallActivate(fieldItemPass);
                        }
                    } else {
                        addViewItemToListAndcallActivate(fieldItemPass);
                    }

                    return;
                }

                // Login id matches a skip pattern
                addViewItemToListAndcallActivate(fieldItemPass);

            } else {    // Normal Authentication
                // Without a loginUrl the password item is already in the page list, so the lists
                // are sent as they are.
                activate(appMode, activationId, viewItems, true);
            }
        }

    }

    /**
     * The item always goes into page 0's list, whatever page is on screen, and the full set of
     * lists is then sent.
     */
    private void addViewItemToListAndcallActivate(ActivationItem item) {
        viewItems.get(0).add(item);
        activate(appMode, activationId, viewItems, true);
    }

    /**
     * Returns true when the whole string matches any pattern, using matches() rather than find().
     * For example, "adm.*" matches "admin1" but not "xadmin". A null or empty pattern list gives
     * false.
     */
    private boolean matchRegularExpressions(String string) {
        boolean isMatch = false;

        if (loginUrlRegularExpressions == null) {
            return false;
        }

        for (String regexPattern : loginUrlRegularExpressions) {
            isMatch = Pattern.compile(regexPattern).matcher(string).matches();

            if (isMatch) {
                return true;
            }
        }

        return isMatch;
    }

    /**
     * Replaces the native form with a WebView that runs the server's login page. JavaScript and
     * DOM storage are enabled so that page can script itself.
     */
    private void configWebView(String url) {
        parentContentLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        try {
            webView.setBackgroundColor(Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.requestFocusFromTouch();
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Two special URLs end the web flow. For either one, the text after the first 24
        // characters is URL-decoded. On success that text is sent as a token in a new activation;
        // on failure it is shown in an alert. Returning true keeps the WebView from loading these
        // URLs.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("pridalor:login:success")) {
                    activate(appMode, activationId, URLDecoder.decode(url.substring(24)), true);
                    return true;
                } else if (url.contains("pridalor:login:failure")) {
                    Lib.ShowSimpleAlertDialog(activity, "", URLDecoder.decode(url.substring(24)), LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                    return true;
                }

                return false;
            }
        });

        webView.loadUrl(url);
    }

    @SuppressLint("NewApi")
    private void displayView(final JSONArray views) {
        // Renders one page, the JSON array at currentViewIndex. Its items go into that page's
        // list, which displayView(int) must have created or cleared beforehand.
        final ArrayList<ActivationItem> viewItemList = viewItems.get(currentViewIndex);

        // The version label is hidden for every page; the password element below shows it again.
        txtVersion.setVisibility(View.GONE);
        displayVersion = false;

        // Each page gets a new vertical container inside parentRL. Earlier containers stay in
        // parentRL and are only hidden by the buttons that leave them.
        final LinearLayout viewParentLL = new LinearLayout(activity);
        viewParentLL.setOrientation(LinearLayout.VERTICAL);

        parentRL.addView(viewParentLL);

        TableLayout mainTbl = null;

        TableRow.LayoutParams rowTxtParams = null;
        TableRow.LayoutParams rowSpParams = null;
        TableLayout.LayoutParams rowParams = null;

        for (int i = 0; i < views.length(); i++) {

            try {
                JSONObject view = views.getJSONObject(i);

                String type = null;

                // Elements without Type are skipped. A Type not listed below leaves viewTypeIndex
                // at -1, matches no case, and adds no item.
                if (view.has("Type")) {
                    type = view.getString("Type");
                } else {
                    continue;
                }

                int viewTypeIndex = -1;

                switch (type) {
                    case "Label":
                        viewTypeIndex = 0;
                        break;
                    case "HtmlLabel":
                        viewTypeIndex = 1;
                        break;
                    case "TextView":
                        viewTypeIndex = 2;
                        break;
                    case "Text":
                        viewTypeIndex = 3;
                        break;
                    case "Email":
                        viewTypeIndex = 4;
                        break;
                    case "SelectList":
                        viewTypeIndex = 5;
                        break;
                    case "RadioButton":
                        viewTypeIndex = 6;
                        break;
                    case "ContinueButton":
                        viewTypeIndex = 7;
                        break;
                    case "BackButton":
                        viewTypeIndex = 8;
                        break;
                }

                switch (viewTypeIndex) {
                    case 0:
                    case 1: {
                        // Labels add an empty item, which only takes up a position in the page
                        // list.
                        viewItemList.add(new ActivationItem());

                        LinearLayout.LayoutParams lblParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lblParams.setMargins(Lib.convertDpToPixel(activity, 20), Lib.convertDpToPixel(activity, 10), Lib.convertDpToPixel(activity, 20), Lib.convertDpToPixel(activity, 10));

                        CustomClientTextView tv0 = new CustomClientTextView(activity, null);
                        tv0.setGravity(Gravity.START);

                        String prompt = view.getString("Prompt");

                        // FontSize is turned into an offset from 16. For example, 12 gives
                        // setCustomSize(-4), 20 gives +4, and exactly 16 makes no call. Without
                        // FontSize the offset is -1, and prompts containing "http" are centred.
                        if (view.has("FontSize")) {
                            int fontSize = view.getInt("FontSize");
                            int adjustFontResult = 16 - fontSize;

                            if (fontSize < 16) {
                                tv0.setCustomSize(-adjustFontResult);
                            } else if (fontSize > 16) {
                                tv0.setCustomSize(-adjustFontResult);
                            }
                        } else {
                            tv0.setCustomSize(-1);
                            if (prompt.contains("http"))
                                tv0.setGravity(Gravity.CENTER);
                        }

                        tv0.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
                        tv0.setText(Html.fromHtml(prompt));

                        // Plain labels get link spans for web addresses, while HtmlLabel keeps the
                        // anchors parsed by Html.fromHtml. Either way, LinkMovementMethod makes
                        // the links clickable.
                        if (type.equals("HtmlLabel")) {
                            // Links come from the HTML anchors, which keep their own spans
                        } else {
                            Linkify.addLinks(tv0, Linkify.WEB_URLS);
                        }

                        tv0.setMovementMethod(LinkMovementMethod.getInstance());

                        viewParentLL.addView(tv0, lblParams);

                        break;
                    }
                    // TextView elements show plain prompt text with no HTML parsing and no link
                    // detection. They use the same font-size offset rule as labels.
                    case 2: {

                        CustomClientTextView tv1 = null;

                        tv1 = new CustomClientTextView(activity, null);

                        tv1.setGravity(Gravity.START);
                        viewItemList.add(new ActivationItem());

                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textParams.setMargins(Lib.convertDpToPixel(activity, 20), Lib.convertDpToPixel(activity, 10), Lib.convertDpToPixel(activity, 20), Lib.convertDpToPixel(activity, 10));

                        if (view.has("FontSize")) {
                            int fontSize = view.getInt("FontSize");
                            int adjustFontResult = 16 - fontSize;

                            if (fontSize < 16) {
                                tv1.setCustomSize(-adjustFontResult);
                            } else if (fontSize > 16) {
                                tv1.setCustomSize(-adjustFontResult);
                            }
                        } else
                            tv1.setCustomSize(-1);

                        tv1.setTextColor(ContextCompat.getColor(activity, R.color.black_common));

                        tv1.setText(view.getString("Prompt"));

                        viewParentLL.addView(tv1, textParams);

                        break;
                    }
                    // Text and Email share the inflated label-and-field row. Email items are also
                    // checked for a valid address format during validation.
                    case 3:
                    case 4: {
                        View lay2 = View.inflate(getActivity(), R.layout.row_activation_text, null);
                        viewParentLL.addView(lay2);

                        ActivationItem activationItem = new ActivationItem();

                        if (type.equals("Email")) {
                            activationItem.isEmail = true;
                        }

                        CustomClientTextView tv2 = (CustomClientTextView) lay2.findViewById(R.id.tv_activation_text_label);
                        tv2.setTextColor(ContextCompat.getColor(activity, R.color.black_common));

                        String prompt = view.getString("Prompt");

                        tv2.setGravity(Gravity.START);

                        // The login id prompt is remembered raw, then prefixed with "prod " or
                        // "test " when the current host string matches one of two fixed hosts,
                        // which shows which server is in use.
                        if (view.has("IsLoginIdText") && view.getInt("IsLoginIdText") == 1) {
                            promptId = prompt;

                            if (Branding.hostStr.contains("https://prod-clone.app-host.example")) {
                                prompt = "prod " + prompt;
                            } else if (Branding.hostStr.contains("https://staging.app-host.example")) {
                                prompt = "test " + prompt;
                            }
                        }

                        tv2.setText(prompt);
                        activationItem.prompt = prompt;

                        CustomClientEditText et2 = (CustomClientEditText) lay2.findViewById(R.id.et_activation_text_label);
                        activationItem.et = et2;

                        et2.setSingleLine();
                        et2.setWidth(0);

                        // isNull is true for both a missing key and JSON null, so getInt runs only
                        // when a value is present.
                        if (!view.isNull("Readonly") && view.getInt("Readonly") == 1) {
                            et2.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
                        }

                        // The login id item always goes into the page list. The password item goes
                        // in only without a loginUrl; otherwise it is kept in fieldItemPass until
                        // submit. Every other text field is added by the check below.
                        if (view.has("IsLoginIdText") && view.getInt("IsLoginIdText") == 1) {
                            mEtUserId = et2;
                            mTvUserId = tv2;

                            mEtUserId.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            viewItemList.add(activationItem);
                        }

                        if (view.has("IsPasswordText") && view.getInt("IsPasswordText") == 1) {
                            mEtPassword = et2;
                            mTvPassword = tv2;

                            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            mEtPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);

                            if (loginUrl == null)
                                viewItemList.add(activationItem);
                            else
                                fieldItemPass = activationItem;

                            // A page with a password field is treated as the login page, where the
                            // version label is shown and can be held to pick a server.
                            txtVersion.setVisibility(View.VISIBLE);
                            displayVersion = true;
                        }

                        if (!(view.has("IsLoginIdText") && view.getInt("IsLoginIdText") == 1)
                                && !(view.has("IsPasswordText") && view.getInt("IsPasswordText") == 1)) {
                            viewItemList.add(activationItem);
                        }

                        if (view.has("Value")) {
                            et2.setText(view.getString("Value"));
                        }

                        // MaxLength replaces any existing input filters with a single length
                        // limit.
                        if (view.has("MaxLength")) {
                            int maxLength = view.getInt("MaxLength");
                            InputFilter[] filterArray = new InputFilter[1];
                            filterArray[0] = new InputFilter.LengthFilter(maxLength);
                            et2.setFilters(filterArray);
                        }

                        if (view.has("Readonly") && view.getInt("Readonly") == 1) {
                            et2.setEnabled(false);
                        }

                        // Required is true only for the value 1; a missing key means optional.
                        if (view.has("Required")) {
                            activationItem.required = (view.getInt("Required") == 1 ? true : false);
                        } else {
                            activationItem.required = false;
                        }

                        if (view.has("Name")) {
                            activationItem.name = view.getString("Name");
                        }

                        // Maps KeyboardType to input settings. "Password" only masks the text and
                        // keeps the field's input type. A value outside the four known ones gives
                        // a visible-password input without suggestions.
                        if (view.has("KeyboardType")) {
                            String keyboardType = view.getString("KeyboardType");

                            int keyboardTypeIndex = -1;

                            switch (keyboardType) {
                                case "Number":
                                    keyboardTypeIndex = 0;
                                    break;
                                case "Password":
                                    keyboardTypeIndex = 1;
                                    break;
                                case "Email":
                                    keyboardTypeIndex = 2;
                                    break;
                                case "Url":
                                    keyboardTypeIndex = 3;
                                    break;
                            }

                            switch (keyboardTypeIndex) {
                                case 0:
                                    et2.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    break;
                                case 1:
                                    et2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                    break;
                                case 2:
                                    et2.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                                    break;
                                case 3:
                                    et2.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                                    break;
                                default:
                                    et2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                    break;
                            }
                        }

                        // Remembers the focused field so that page navigation can hide its
                        // keyboard.
                        et2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                            @Override
                            public void onFocusChange(final View v, final boolean hasFocus) {
                                if (hasFocus) {
                                    currentFocusET = (AppCompatEditText) v;
                                }
                            }
                        });

                        // In hint mode the label is emptied and removed from layout, and the
                        // prompt, including any host prefix, becomes the field's hint.
                        if (useHints) {
                            tv2.setText("");
                            tv2.setVisibility(View.GONE);

                            et2.setHint(prompt);
                        } else if (mTvUserId != null && mTvPassword != null) {
                            treeObserverMTvUserId = new ViewTreeObserver.OnGlobalLayoutListener() {
                                public void onGlobalLayout() {
                                    try {
                                        widthUserId = mTvUserId.getMeasuredWidth();

                                        if (widthUserId > 0) {
                                            verifyLargestInput();

                                            mTvUserId.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mTvUserId.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }

                                }
                            };

                            treeObserverMTvPassword = new ViewTreeObserver.OnGlobalLayoutListener() {
                                public void onGlobalLayout() {

                                    try {
                                        widthPassword = mTvPassword.getMeasuredWidth();

                                        if (widthPassword > 0) {
                                            verifyLargestInput();

                                            mTvPassword.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mTvPassword.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                }
                            };

                            mTvUserId.getViewTreeObserver().addOnGlobalLayoutListener(treeObserverMTvUserId);
                            mTvPassword.getViewTreeObserver().addOnGlobalLayoutListener(treeObserverMTvPassword);
                        }

                        break;
                    }
                    // All select lists on a page share one table, created on the first select.
                    // Each select adds a row with its prompt and a Spinner.
                    case 5: {

                        ArrayList<String> items = new ArrayList<String>();

                        if (mainTbl == null) {
                            TableLayout.LayoutParams tblParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                            rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                            rowParams.setMargins(Lib.convertDpToPixel(activity, 10), Lib.convertDpToPixel(activity, 3), Lib.convertDpToPixel(activity, 10), 0);

                            rowTxtParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                            rowTxtParams.setMargins(0, Lib.convertDpToPixel(activity, 3), 0, 0);

                            rowSpParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                            rowSpParams.setMargins(Lib.convertDpToPixel(activity, 10), Lib.convertDpToPixel(activity, 3), 0, 0);

                            mainTbl = new TableLayout(activity);
                            mainTbl.setLayoutParams(tblParams);
                            viewParentLL.addView(mainTbl);
                        }

                        final ActivationItem activationItem = new ActivationItem();
                        viewItemList.add(activationItem);

                        TableRow row = new TableRow(activity);

                        CustomClientTextView tv5 = new CustomClientTextView(activity, null);
                        tv5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                        tv5.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
                        String prompt = view.getString("Prompt");
                        tv5.setText(prompt);
                        row.addView(tv5, rowTxtParams);

                        activationItem.prompt = prompt;

                        if (view.has("Name")) {
                            activationItem.name = view.getString("Name");
                        }

                        // Missing Values leaves the spinner empty. The Value entry picks the
                        // initial selection through Lib.getIndexFromArray; without it the first
                        // entry is selected.
                        JSONArray jsonArray = null;

                        try {
                            jsonArray = view.getJSONArray("Values");
                            if (jsonArray != null) {
                                items = (ArrayList<String>) Lib.convertJsonArrayToListString(jsonArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        int index = 0;

                        try {
                            String value = view.getString("Value");

                            if (value != null) {
                                index = Lib.getIndexFromArray(items, value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Spinner sp = new Spinner(activity);
                        activationItem.sp = sp;
                        // The spinner is 500 px wide; the 1.0 weight in rowSpParams lets it take
                        // the remaining row width.
                        LinearLayout.LayoutParams cols = new LinearLayout.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT);
                        sp.setLayoutParams(cols);

                        ArrayAdapter<String> spAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items);

                        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp.setAdapter(spAdapter);
                        sp.setSelection(index);

                        row.addView(sp, rowSpParams);
                        mainTbl.addView(row, rowParams);

                        break;
                    }
                    // Each value becomes a stacked button. A click chooses the value and goes to
                    // the page listed at the same position in Targets.
                    case 6: {
                        final ActivationItem activationItem = new ActivationItem();
                        viewItemList.add(activationItem);
                        activationItem.radioBtns = new ArrayList<CustomClientButton>();

                        JSONArray radioValues = view.getJSONArray("Values");

                        // A missing Values or Targets key throws, which skips the rest of this
                        // element but not the other elements of the page.
                        currentRadioBtnTargets = view.getJSONArray("Targets");

                        RelativeLayout hostRL = new RelativeLayout(activity);
                        RelativeLayout.LayoutParams hostParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


                        RelativeLayout radioBtnRLParent = new RelativeLayout(activity);
                        RelativeLayout.LayoutParams radioBtnRLParentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        radioBtnRLParentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        LinearLayout radioBtnLL = new LinearLayout(activity);
                        radioBtnLL.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout.LayoutParams rbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                        for (int j = 0; j < radioValues.length(); j++) {
                            CustomClientButton rb = new CustomClientButton(activity, null);
                            activationItem.radioBtns.add(rb);
                            rb.setText(radioValues.getString(j));
                            rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                            rb.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
                            rb.setGravity(Gravity.CENTER);

                            rb.setPadding(rb.getPaddingLeft(), rb.getPaddingTop() + 3, rb.getPaddingRight(), rb.getPaddingBottom());

                            rb.setMinimumWidth(Lib.convertDpToPixel(activity, 100));
                            LinearLayout.LayoutParams rbColParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            rbColParams.setMargins(0, 0, 0, Lib.convertDpToPixel(activity, 10));
                            radioBtnLL.addView(rb, rbColParams);

                            // Tag encodes the view position (hundreds) and the button index
                            rb.setTag(i * 100 + j);

                            rb.setOnClickListener(new OnOneClickListener() {

                                @Override
                                public void onOneClick(View v) {
                                    // The click first validates the current page, then decodes the
                                    // tag: 302 / 100 gives element 3, and 302 - 300 gives button
                                    // 2. It stores the button index on the page list entry at the
                                    // element's position, then moves to the target page.
                                    if (validate(currentViewIndex)) {
                                        viewParentLL.setVisibility(View.INVISIBLE);

                                        int index = ((int) v.getTag()) / 100;
                                        int val = ((int) v.getTag()) - index * 100;

                                        ActivationItem record = viewItemList.get(index);
                                        record.selectedIndex = val;

                                        try {
                                            // A missing target for that button, or one that isn't
                                            // a number, falls back to the next page.
                                            currentViewIndex = currentRadioBtnTargets.getInt(record.selectedIndex);
                                        } catch (JSONException e) {
                                            currentViewIndex = currentViewIndex + 1;
                                        }

                                        displayView(currentViewIndex);
                                    }
                                }
                            });
                        }

                        radioBtnRLParent.addView(radioBtnLL, rbParams);
                        hostRL.addView(radioBtnRLParent, radioBtnRLParentParams);
                        viewParentLL.addView(hostRL, hostParam);

                        if (view.has("Name")) {
                            activationItem.name = view.getString("Name");
                        }

                        break;
                    }
                    case 7: {
                        RelativeLayout rl = new RelativeLayout(activity);
                        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        CustomClientButton btn1 = new CustomClientButton(activity, null);
                        btn1.setText(view.getString("Prompt"));
                        btn1.setCustomSize(4);
                        ViewCompat.setBackgroundTintList(btn1, ColorStateList.valueOf(Color.BLACK));
                        RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        btnParam.setMargins(Lib.convertDpToPixel(activity, 20), Lib.convertDpToPixel(activity, 10), Lib.convertDpToPixel(activity, 16), Lib.convertDpToPixel(activity, 10));
                        btnParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

                        rl.addView(btn1, btnParam);
                        viewParentLL.addView(rl, rlParams);

                        // The target defaults to the next page, so the last page's continue button
                        // leads past the end and triggers submit.
                        int target = currentViewIndex + 1;
                        if (view.has("Target")) {
                            target = view.getInt("Target");
                        }
                        btn1.setTag(target);
                        btn1.setOnClickListener(new OnOneClickListener() {

                            @Override
                            public void onOneClick(View v) {
                                SharedPreferences prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();

                                // A login id of "*prod" or "*test" with an empty password switches
                                // the stored server host, persists Branding as JSON, and sends the
                                // initial activation request again without validating or moving
                                // on.
                                if (mEtUserId != null && mEtPassword != null) {
                                    String userId = mEtUserId.getText().toString();
                                    String userPassword = mEtPassword.getText().toString();

                                    if (userId.trim().equals("*prod") && userPassword.trim().equals("")) {
                                        String hostStr = "https://prod-clone.app-host.example";

                                        Branding.hostStr = hostStr;
                                        Branding.apiHostRelease = hostStr;

                                        editor.putString("ServerUrl", hostStr);
                                        editor.apply();
                                        activate();

                                        mEtUserId.setText("");
                                        mEtPassword.setText("");

                                        viewParentLL.setVisibility(View.GONE);

                                        Map<String, Object> map = Branding.toMap();

                                        editor.putString("SharedPreferenceBranding", new Gson().toJson(map));
                                        editor.commit();
                                        return;
                                    } else if (userId.trim().equals("*test") && userPassword.trim().equals("")) {
                                        String hostStr = "https://staging.app-host.example";

                                        Branding.hostStr = hostStr;
                                        Branding.apiHostRelease = hostStr;

                                        editor.putString("ServerUrl", hostStr);
                                        editor.commit();
                                        activate();

                                        mEtUserId.setText("");
                                        mEtPassword.setText("");

                                        viewParentLL.setVisibility(View.GONE);

                                        Map<String, Object> map = Branding.toMap();

                                        editor.putString("SharedPreferenceBranding", new Gson().toJson(map));
                                        editor.apply();
                                        return;
                                    }
                                }

                                // Validates the current page. When external login is set up, it
                                // also validates the separate password item, because that item
                                // isn't in the page list.
                                if (validate(currentViewIndex)) {
                                    if (mEtUserId != null && mEtPassword != null && loginUrl != null && !validate(fieldItemPass)) return;

                                    ActivationItem activationItem = new ActivationItem();
                                    // The ContinueButton item is added to the page list, so the
                                    // submitted data includes a marker for the pressed button.
                                    viewItemList.add(activationItem);
                                    activationItem.name = "ContinueButton";

                                    currentViewIndex = (int) v.getTag();

                                    viewParentLL.setVisibility(View.GONE);

                                    displayView(currentViewIndex);
                                }
                            }
                        });

                        break;
                    }
                    // The back button sits at the bottom of the outer layout rather than in the
                    // page container, and backBtnRL is kept so displayView(int) can remove it on
                    // the next page change.
                    case 8: {
                        backBtnRL = new RelativeLayout(activity);
                        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rlParams.setMargins(Lib.convertDpToPixel(activity, 10), Lib.convertDpToPixel(activity, 10), Lib.convertDpToPixel(activity, 10), Lib.convertDpToPixel(activity, 35));
                        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

                        CustomClientButton btn2 = new CustomClientButton(activity, null);
                        btn2.setText(view.getString("Prompt"));
                        btn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

                        btn2.setBackgroundResource(R.drawable.custombuttonselectoractivationpurple);
                        btn2.setTextColor(ContextCompat.getColor(activity, R.color.black_common));

                        btn2.setPadding(btn2.getPaddingLeft(), btn2.getPaddingTop() + 3, btn2.getPaddingRight(), btn2.getPaddingBottom());
                        btn2.setMinimumWidth(Lib.convertDpToPixel(activity, 100));

                        RelativeLayout.LayoutParams btnParam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        btnParam2.setMargins(Lib.convertDpToPixel(activity, 10), Lib.convertDpToPixel(activity, 10), Lib.convertDpToPixel(activity, 10), Lib.convertDpToPixel(activity, 10));
                        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

                        backBtnRL.addView(btn2, btnParam2);

                        RelativeLayout rl2 = (RelativeLayout) parentView.findViewById(R.id.activationViewParentParentRL);
                        rl2.addView(backBtnRL, rlParams);


                        // The target defaults to the previous page; Target overrides it when it is
                        // present and not null. For example, 0 - 1 = -1 on the first page, which
                        // displayView(int) treats as submit.
                        int target2 = currentViewIndex - 1;
                        if (!view.isNull("Target")) {
                            target2 = view.getInt("Target");
                        }
                        btn2.setTag(target2);
                        btn2.setOnClickListener(new OnOneClickListener() {

                            @Override
                            public void onOneClick(View v) {
                                // Going back adds a BackButton marker to the current page list and
                                // skips validation.
                                final ActivationItem activationItem = new ActivationItem();
                                viewItemList.add(activationItem);
                                activationItem.name = "BackButton";

                                currentViewIndex = (int) v.getTag();

                                viewParentLL.setVisibility(View.INVISIBLE);

                                displayView(currentViewIndex);
                            }
                        });

                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Returns false and shows an alert when a required field is empty or an email field is invalid, else true
     * */
    public boolean validate(int currentViewIndex) {
        // Checks only items that have a text field and are required; the first failure shows an
        // alert and returns false. The email format is checked only on required fields. Any
        // exception, such as a page index with no list, gives true.
        try {
            ArrayList<ActivationItem> vItems = viewItems.get(currentViewIndex);

            for (ActivationItem item : vItems) {
                if (item.et != null && item.required) {
                    if (item.et.getText().toString().trim().length() == 0) {
                        String message = item.prompt + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG);
                        Lib.ShowSimpleAlertDialog(activity, "", message, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));

                        return false;
                    } else if (item.isEmail && !Lib.IsEmailValid(item.et.getText().toString().trim())) {
                        String message = item.prompt + LocStringUtil.getString(activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG);
                        Lib.ShowSimpleAlertDialog(activity, "", message, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));

                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Same check for a single item, used for the password item that is kept outside the page
     * lists. A null item raises an exception that is caught, so the result is true.
     */
    public boolean validate(ActivationItem item) {
        try {
            if (item.et != null && item.required) {
                if (item.et.getText().toString().trim().length() == 0) {
                    String message = item.prompt + " " + LocStringUtil.getString(activity, R.string.SEND_INVIATION_IS_REQUIRED_TAG);
                    Lib.ShowSimpleAlertDialog(activity, "", message, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));

                    return false;
                } else if (item.isEmail && !Lib.IsEmailValid(item.et.getText().toString().trim())) {
                    String message = item.prompt + LocStringUtil.getString(activity, R.string.SEND_INVIATION_EMAIL_INVALID_TAG);
                    Lib.ShowSimpleAlertDialog(activity, "", message, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));

                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * A reply with Url stores it through Globals and copies the stored value into both Branding
     * host fields, so later requests can use it. A reply without Url changes nothing.
     */
    private void onChangeHost(JSONObject response) {
        try {
            if (response.has("Url")) {
                Globals.setServerApiHostRelease116(activity, response.getString("Url"));
                Branding.apiHostRelease = Globals.serverApiHostRelease116;
                Branding.hostStr = Globals.serverApiHostRelease116;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the typed user id with the chosen server; the reply goes to onChangeHost. Both kinds
     * of failure lead to the generic error.
     */
    private void changeHost(String server) {
        RequestObject requestObject = new RequestObject(HostChangeMessage.create(mEtUserId.getText().toString(), server), Constants.MsgTypeChangeHost);
        serviceApiHelperActivate = ServiceApiHelper.getInstance(activity);
        serviceApiHelperActivate.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject msg) {
                onChangeHost(msg);
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Initial request with no user data. Message failures and HTTP failures both lead to
     * onFailure.
     */
    private void activate() {
        RequestObject requestObject = new RequestObject(ActivateMessage.create(), Constants.MsgTypeActivate);
        serviceApiHelperActivate = ServiceApiHelper.getInstance(activity);
        serviceApiHelperActivate.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject msg) {
                onActivate(msg);
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Submits a token from the web login. This overload and the next turn off the helper's own
     * error alerts so that message failures reach onFailureActivate, which shows the server's text
     * and restarts the pages.
     */
    private void activate(Types.RoleType actionType, int activationId, String token, boolean displayProgress) {
        RequestObject requestObject = new RequestObject(ActivateMessage.create(actionType, activationId, token), Constants.MsgTypeActivate);
        serviceApiHelperActivate = ServiceApiHelper.getInstance(activity);
        serviceApiHelperActivate.enableErrorAlerts(false);
        serviceApiHelperActivate.enqueue(requestObject, displayProgress, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject msg) {
                onActivate(msg);
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailureActivate(msg);
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Submits every page's items, using activationId and appMode from the last reply.
     */
    private void activate(Types.RoleType actionType, int activationId, List<ArrayList<ActivationItem>> viewItems, boolean displayProgress) {
        RequestObject requestObject = new RequestObject(ActivateMessage.create(actionType, activationId, viewItems), Constants.MsgTypeActivate);
        serviceApiHelperActivate = ServiceApiHelper.getInstance(activity);
        serviceApiHelperActivate.enableErrorAlerts(false);
        serviceApiHelperActivate.enqueue(requestObject, displayProgress, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject msg) {
                onActivate(msg);
            }

            @Override
            public void onMsgFailure(String msg) {
                onFailureActivate(msg);
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * While the activity is visible, it shows the server's message and restarts at page 0 once the
     * alert is dismissed. Otherwise it only sets pendingPop. Exceptions are swallowed.
     */
    private void onFailureActivate(String msg) {

        try {
            if (NmApplication.isActivityVisible()) {
                Lib.RemoveProgress();
                Lib.ShowAlertDialog(activity,
                        LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG),
                        msg,
                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                        null,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                displayView(0);
                            }
                        });
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * Shows a generic error while the activity is visible; otherwise it only sets pendingPop.
     */
    public void onFailure() {
        try {
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();

                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * Reads one activation reply. Settings are applied first; then either page 0 is shown (Action
     * 1) or the session is stored and the app redirects. Finally the reply chooses between the
     * WebView and the native form. A JSONException at any point stops the rest of the method.
     */
    private void onActivate(JSONObject response) {
        String webUrl = null;

        try {
            if (response.has("REQUIRE_LOGIN_DAYS")) {
                int requireLoginDays = response.getInt("REQUIRE_LOGIN_DAYS");

                // Example: 30 days sets the auto-login limit to now plus 30 days. Zero, a negative
                // value or a missing key clears it.
                if (requireLoginDays > 0) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DATE, requireLoginDays);
                    Globals.setAutoLoginUntilDate(activity, c);
                } else {
                    Globals.setAutoLoginUntilDate(activity, null);
                }

            } else {
                Globals.setAutoLoginUntilDate(activity, null);
            }


            // Filling listVersions enables the long press on the version label.
            if (response.has("ChangeServersVersions")) {
                JSONArray arrayVersions = response.getJSONArray("ChangeServersVersions");
                listVersions.clear();

                for (int i = 0; i < arrayVersions.length(); i++) {
                    listVersions.add(arrayVersions.get(i).toString());
                }
            }

            if (response.has("ChatAppId")) {
                Globals.setServerApiUrl(activity, response.getString("ChatAppId"));
                NmApplication.initializeSendBird(activity);
            }

            if (response.has("REQUIRE_LOGIN_TEXT")) {
                Globals.setRequiredLoginText(activity, response.getString("REQUIRE_LOGIN_TEXT"));
            } else {
                Globals.setRequiredLoginText(activity, "");
            }

            if (response.has("Action")) {
                action = response.getInt("Action");
            }

            if (response.has("VendotiShareVideoTemplateId")) {
                Globals.setVendotiShareVideoTemplateId(activity, response.getString("VendotiShareVideoTemplateId"));
            }

            if (response.has("VendotiShareCollectionTemplateId")) {
                Globals.setVendotiShareCollectionTemplateId(activity, response.getString("VendotiShareCollectionTemplateId"));
            }

            if (response.has("VendotiShareProductSubscriptionTemplateId")) {
                Globals.setVendotiShareProductSubscriptionTemplateId(activity, response.getString("VendotiShareProductSubscriptionTemplateId"));
            }

            if (response.has("VendotiShareProductNoSubscriptionTemplateId")) {
                Globals.setVendotiShareProductNoSubscriptionTemplateId(activity, response.getString("VendotiShareProductNoSubscriptionTemplateId"));
            }

            if (response.has("VendotiShareShopGroupTemplateId")) {
                Globals.setVendotiShareShopGroupTemplateId(activity, response.getString("VendotiShareShopGroupTemplateId"));
            }

            if (response.has("VendotiShareShopNoGroupTemplateId")) {
                Globals.setVendotiShareShopNoGroupTemplateId(activity, response.getString("VendotiShareShopNoGroupTemplateId"));
            }

            // Each page's elements are scanned in order. The first element that has LoginUrl sets
            // the external login settings, and the break ends only that page's scan, so a later
            // page with LoginUrl overwrites them.
            if (response.has("Views")) {
                views = response.getJSONArray("Views");

                for (int i = 0; i < views.length(); i++) {

                    JSONArray arrayLoginOption = views.getJSONArray(i);

                    for (int j = 0; j < arrayLoginOption.length(); j++) {
                        JSONObject objLoginOption = arrayLoginOption.getJSONObject(j);

                        if (objLoginOption.has("LoginUrl")) {
                            loginUrl = objLoginOption.getString("LoginUrl");

                            if (objLoginOption.has("SkipLoginIds")) {
                                loginUrlRegularExpressions = new ArrayList<>();

                                JSONArray arrayRegularExpressions = objLoginOption.getJSONArray("SkipLoginIds");

                                // SkipLoginIds and Parameters each replace their list entirely
                                // when present.
                                for (int k = 0; k < arrayRegularExpressions.length(); k++) {
                                    String regularExpression = arrayRegularExpressions.getString(k);
                                    loginUrlRegularExpressions.add(regularExpression);
                                }
                            }

                            if (objLoginOption.has("Parameters")) {
                                loginUrlParameters = new ArrayList<>();

                                JSONArray arrayLoginParameters = objLoginOption.getJSONArray("Parameters");

                                for (int k = 0; k < arrayLoginParameters.length(); k++) {
                                    JSONObject objLoginParameter = arrayLoginParameters.getJSONObject(k);

                                    loginUrlParameters.add(objLoginParameter);
                                }
                            }

                            // A LoginUrl element without PostParameters resets it to query-string
                            // mode.
                            if (objLoginOption.has("PostParameters")) {
                                postParameters = objLoginOption.getInt("PostParameters");
                            } else {
                                postParameters = 0;
                            }

                            break;
                        }
                    }
                }
            }

            // UseHint must be the string "1".
            if (response.has("UseHint") && response.getString("UseHint").equals("1")) {
                useHints = true;
            } else {
                useHints = false;
            }

            if (response.has("ActivationId")) {
                activationId = response.getInt("ActivationId");
            }

            if (response.has("AppMode")) {
                appMode = Types.RoleType.of(response.getInt("AppMode"));
            } else {
                appMode = Types.RoleType.NONE;
            }

            // Action 1 means more input is needed, so page 0 is rebuilt. If the reply omits
            // Action, the value from the last reply applies; before any reply it is 0, which takes
            // the completion path.
            if (action == 1) {
                Lib.RemoveProgress();
                displayView(0);
                onReady();
            } else {
                // UserName, SessionId, UserId and UserSignature are required here. A missing one
                // throws, and the outer catch then skips persistence, the redirect and the WebUrl
                // handling.
                Globals.appMode = appMode;
                Globals.userName = response.getString("UserName");
                Globals.sessionId = response.getString("SessionId");
                Globals.userId = response.getInt("UserId");
                Globals.userSignature = response.getString("UserSignature");

                if (response.has("QuickVideoId")) {
                    Globals.quickVideoId = response.getString("QuickVideoId");
                }

                if (response.has("QuickVideoVideoId")) {
                    Globals.quickVideoVideoId = response.getInt("QuickVideoVideoId");
                }

                if (response.has("LoginId")) {
                    Globals.loginId = response.getString("LoginId");
                }

                if (response.has("HideInfoPage")) {
                    Globals.hideInfoPage = response.getInt("HideInfoPage") > 0;
                } else {
                    Globals.hideInfoPage = false;
                }

                // Brand changes are parsed with Gson and sorted; they are persisted further down
                // as one comma-joined string. For example, ["b","a"] is stored as "a,b".
                if (response.has("BrandChanges")) {
                    JSONArray brandChangesTmp = response.getJSONArray("BrandChanges");
                    Gson gson = new Gson();

                    Type type;
                    type = new TypeToken<List<String>>() {
                    }.getType();

                    java.lang.Object obj = gson.fromJson(String.valueOf(brandChangesTmp), type);
                    Globals.brandChanges = (ArrayList<String>) obj;
                    Collections.sort(Globals.brandChanges);
                }

                if (response.has("AvailableLanguages")) {
                    JSONArray availableLanguages = response.getJSONArray("AvailableLanguages");
                    Gson gson = new Gson();

                    Type type;
                    type = new TypeToken<List<String>>() {
                    }.getType();

                    java.lang.Object obj = gson.fromJson(String.valueOf(availableLanguages), type);
                    Globals.availableLanguages = (ArrayList<String>) obj;
                }

                if (response.has("ChatSoundNo")) {
                    Globals.chatSoundNo = response.getBoolean("ChatSoundNo");
                }

                if (response.has("InitialAction")) {
                    Globals.initialAction = response.getString("InitialAction");
                }

                Globals.activationComplete = true;
                // Mirrors the session fields into preferences so they outlast the process; apply
                // writes them asynchronously.
                SharedPreferences prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                if (response.has("EmailSubscribe")) {
                    Globals.emailSubscribe = response.getInt("EmailSubscribe");
                    editor.putInt("EmailSubscribe", Globals.emailSubscribe);
                }
                if (response.has("PushNotificationSubscribe")) {
                    Globals.pushNotificationSubscribe = response.getInt("PushNotificationSubscribe");
                    editor.putInt("PushNotificationSubscribe", Globals.pushNotificationSubscribe);
                }
                editor.putInt("AppMode", Globals.appMode.getValue());
                editor.putString("SessionId", Globals.sessionId);
                editor.putInt("UserId", Globals.userId);
                editor.putString("UserSignature", Globals.userSignature);
                editor.putString("UserName", Globals.userName);
                editor.putBoolean("ActivationComplete", Globals.activationComplete);
                editor.putBoolean("HideInfoPage", Globals.hideInfoPage);
                editor.putString("QuickVideoId", Globals.quickVideoId);
                editor.putInt("QuickVideoVideoId", Globals.quickVideoVideoId);
                editor.putString("LoginId", Globals.loginId);
                editor.putBoolean("SharedPreferenceChatSoundNo", Globals.chatSoundNo);
                if (Globals.initialAction != null) {
                    editor.putString("InitialAction", Globals.initialAction);
                }

                if (Globals.brandChanges != null && Globals.brandChanges.toArray() != null) {
                    editor.putString("BrandChanges", TextUtils.join(",", Globals.brandChanges.toArray()));
                }

                if (Globals.availableLanguages != null && Globals.availableLanguages.toArray() != null) {
                    editor.putString("AvailableLanguages", TextUtils.join(",", Globals.availableLanguages.toArray()));
                }

                // The presence of ServerUrl only triggers saving the current Branding.hostStr; the
                // reply's own value isn't read.
                if (response.has("ServerUrl")) {
                    editor.putString("ServerUrl", Branding.hostStr);
                }

                editor.apply();

                // The cache is filled only when MsgCache is a JSON object.
                if (response.has("MsgCache")) {
                    Object obj = response.get("MsgCache");
                    if (obj instanceof JSONObject) {
                        JSONObject objCache = response.getJSONObject("MsgCache");
                        saveInCache(objCache);
                    }
                }
                SuccessTipsUtil.tipHasBeenDisplayed(activity);

                Lib.ShowProgress(activity);

                FCMUtil.getToken(activity.getApplicationContext(), null);

                removeView();

            }

            // Runs on both paths: WebUrl switches to the WebView; otherwise the native form is
            // shown again.
            if (response.has("WebUrl")) {
                webUrl = response.getString("WebUrl");
                configWebView(webUrl);
            } else {
                webView.setVisibility(View.GONE);
                parentContentLayout.setVisibility(View.VISIBLE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key's object is unwrapped down to its Response and cached under that key. Key "72" with
     * a "1" child first descends into that child and is cached with id "1". A key whose structure
     * doesn't match is skipped.
     */
    private void saveInCache(JSONObject obj) {
        Iterator<?> iter = obj.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            try {
                JSONObject msgResponse = obj.getJSONObject(key);
                String id = null;
                if (key.equals("72") && msgResponse.has("1")) {
                    msgResponse = msgResponse.getJSONObject("1");
                    id = "1";
                }
                msgResponse = msgResponse.getJSONObject("pridaLorApi").getJSONObject("Response");
                CacheHelper.getInstance(activity.getApplicationContext()).saveJsonToCache(msgResponse, key, id);
            } catch (Exception e) {
                //continue to next keys
            }
        }
    }

    /**
     * Redirects only when the host is StartupActivity; under any other host nothing happens.
     */
    private void removeView() {
        if (activity instanceof StartupActivity) {
            ((StartupActivity) activity).redirectToMainView();
        }


    }

    /**
     * Background request for external login. doInBackground does blocking network I/O and keeps
     * the result in fields. onPostExecute then calls the listener on the main thread.
     */
    static class HttpRequest extends AsyncTask<Void, Void, Void> {
        private final WeakReference<FragmentActivity> weakActivity;
        private HttpRequestListener listener;
        private String url;
        private String requestMethod;
        private String jsonParams;
        private String response;
        private String error;

        HttpRequest(FragmentActivity activity, String url, String requestMethod, String jsonParams, HttpRequestListener httpRequestListener) {
            this.url = url;
            this.listener = httpRequestListener;
            this.requestMethod = requestMethod;
            this.jsonParams = jsonParams;

            weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ArrayList<String> requestLog = new ArrayList<>();
                URL url = new URL(this.url);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // Query and body may carry credentials, so they are kept out of the log
                String loggedUrl = url.getProtocol() + "://" + url.getHost() + url.getPath();

                urlConnection.setRequestMethod(requestMethod);

                urlConnection.setRequestProperty("Accept", "application/json");

                requestLog.add("Accept: application/json");

                // With a body, the request is JSON encoded as UTF-8. Without one, plain-text
                // headers are sent and nothing is written.
                if (jsonParams != null) {
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setDoOutput(true);

                    requestLog.add("Content-Type: application/json");

                    byte[] outputInBytes = jsonParams.toString().getBytes("UTF-8");
                    OutputStream os = urlConnection.getOutputStream();
                    os.write(outputInBytes);
                } else {
                    urlConnection.setRequestProperty("Content-Type", "text/plain");
                    requestLog.add("Content-Type: text/plain");

                    urlConnection.setRequestProperty("charset", "UTF-8");
                    requestLog.add("charset: UTF-8");
                }

                int responseCode = urlConnection.getResponseCode();

                Log.d("Http", "--> " + requestMethod + " " + loggedUrl);

                for (String log : requestLog) {
                    Log.d("Http", log);
                }

                Log.d("Http", "--> END " + requestMethod);
                Log.d("Http", "--> " + responseCode + " " + loggedUrl);

                Map<String, List<String>> headerFields = urlConnection.getHeaderFields();

                for (String key : headerFields.keySet()) {
                    Log.d("Http", key + ": " + urlConnection.getHeaderField(key));
                }

                // Only status 200 counts as success, and its body is read one character at a time.
                // Any other status leaves response null with an empty error. An exception gives a
                // null response and the exception's message as the error.
                if (responseCode == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

                    StringBuilder sb = new StringBuilder();
                    int cp;

                    while ((cp = reader.read()) >= 0) {
                        sb.append((char) cp);
                    }

                    response = sb.toString();

                    error = null;
                } else {
                    response = null;
                    error = "";
                }

                Log.d("Http", "--> END HTTP");
            } catch (Exception e) {
                response = null;
                error = e.getMessage();
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // A non-null response means success and anything else means failure, so an empty 200
            // body still counts as success.
            if (listener != null) {
                if (response != null) {
                    listener.onSuccess(response);
                } else {
                    listener.onFailure(error);
                }
            }
        }

        private String readStream(InputStream inputStream) {
            BufferedReader bufferedReader = null;

            StringBuffer buffer = new StringBuffer();
            String line;

            try {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return buffer.toString();
        }
    }

    /**
     * Callbacks from HttpRequest's onPostExecute, run on the main thread. Exactly one of them is
     * called per request.
     */
    public interface HttpRequestListener {
        void onSuccess(String response);

        void onFailure(String error);
    }
}
