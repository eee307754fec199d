/*
 * Shows one web screen inside the app. onCreateView picks its content from the fragment arguments:
 * a URL, an HTML string, a named page fetched through the hosting StartupActivity, or an alert
 * fetched by id from the server. Navigations inside the page pass through
 * shouldOverrideUrlLoading. There, custom-scheme URLs act as commands: they open other fragments,
 * start share, mail, dial, calendar or video activities, or close this screen through safeRemove,
 * while ordinary links load in place. Page and alert replies arrive later; they fill loadHtml or
 * loadUrl and call doLoad. File uploads go from onShowFileChooser through the system picker and
 * onActivityResult back to the stored filePathCallback. onDestroyView stops pending server calls,
 * unregisters the refresh receiver and clears the shared fields.
 */
package com.pridalor.nm.view.web;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.AlertUpdateMessage;
import com.pridalor.nm.model.message.MemberSetReminderMessage;
import com.pridalor.nm.model.message.RetrieveAlertMessage;
import com.pridalor.nm.model.message.RetrieveAlertReceiptMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.AlertsResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.ShareUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.alerts.AlertDetailFragment;
import com.pridalor.nm.view.alerts.AlertListFragment;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.medias.VideoViewActivity;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.samples.SamplesFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class uses parentView, pendingPop, onProgress, onReady, changeTitleToolbar,
 * shouldHideBottomToolbar and updateBranding from ExtFragment. Page fetching, event, share and
 * action links act only when the host is a StartupActivity; with any other host these links are
 * consumed and do nothing.
 */
public class WebPageFragment extends ExtFragment {

    /**
     * Request code for the system file picker. onActivityResult matches it to send the picked file
     * back to filePathCallback and passes any other code to the superclass.
     */
    private final int FILE_CHOOSER_REQUEST_CODE = 1001;
    /**
     * Holds the page's pending file-input answer. onShowFileChooser sets it. It is answered once
     * in handleResultAboveLollipop, on cancel, or on permission denial, and cleanCacheUri then
     * clears it so a late result cannot reach an old request.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private WebView webView;
    /**
     * Shown in the toolbar and passed to StartupActivity.getWebPage when a named page is fetched.
     */
    public String titleStr = null;
    /**
     * doLoad checks this field before loadHtml, so when both are set the URL wins. It is set from
     * the arguments, or from a page reply that points to a bundled asset.
     */
    private String loadUrl = null;
    /**
     * Filled from the arguments, from the Html of a page reply, or from the Text of an alert, and
     * loaded by doLoad with loadDataWithBaseURL.
     */
    private String loadHtml = null;
    /**
     * Non-null only when a page name was given and neither a URL nor HTML was. It records that the
     * refresh receiver was registered, and onDestroyView uses the same test to unregister it.
     */
    private String loadPageMsg = null;
    /**
     * Name of the page being fetched. Replies with a different PageName are ignored, and the
     * refresh receiver fetches this name again.
     */
    private String webPageName = null;
    /**
     * When false, back presses skip the WebView history and go straight to removing the screen.
     */
    private boolean canGoBack = true;
    /**
     * Read from the webViewDisableBack argument with a default of true. When false, onBackPressed
     * does nothing at all.
     */
    private boolean isBackEnabled = true;
    /**
     * Turned on only for screens launched with a URL or an HTML string together with the
     * webViewFooter argument.
     */
    private boolean webViewShowFooter;
    /**
     * Set in onAttach and again in onCreateView, and set to null in onDestroyView. This is why
     * several server callbacks check it for null before use.
     */
    private FragmentActivity activity;
    /**
     * One helper per kind of server call, kept so onDestroyView can stop any call still running.
     * Each is reassigned from ServiceApiHelper.getInstance whenever its call is made.
     */
    private ServiceApiHelper serviceApiHelperDeleteAlert, serviceApiHelperModifyMembers, serviceApiHelperGetAlerts, serviceApiHelperRetrieveAlertReceipt;
    /**
     * Receiver for the MSG_WEB_PAGE_REFRESH local broadcast; it fetches webPageName again.
     */
    private BroadcastReceiver onPageRefresh;
    /**
     * Host-supplied handler for the add, edit and delete selfie links. While it is null, those
     * links are consumed and ignored.
     */
    private SelfieMediaListener selfieMediaListener;

    /**
     * Reads the arguments, chooses the content source, wires the WebView clients and settings, and
     * then calls doLoad. Content fetched from the server arrives later and calls doLoad again.
     * Every exception in here is caught and logged, and the inflated view is returned even if
     * setup stopped part way.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        Bundle extras = getArguments();
        if (extras != null) {
            ArrayList<ArrayList<String>> options = (ArrayList<ArrayList<String>>) extras.getSerializable("options");
            if (options != null) {
                for (ArrayList<String> nvp : options) {
                    String name = nvp.get(0);
                    String value = nvp.get(1);
                    if (name.equals("FullScreen")) {
                        if (value.equals("1")) {
                        }
                    }
                }
            }
        }

        parentView = inflater.inflate(R.layout.fragment_web_page, container, false);
        try {
            // Starts the inherited loading state. onReady in onPageFinished, in onReceivedError or
            // after a failed page reply ends it.
            onProgress();
            webView = parentView.findViewById(R.id.webView);
            String pageName = null;
            if (extras != null) {
                pageName = extras.getString("webViewPageName", null);
                // Defaults to true, so back handling stays on unless the caller passes false.
                isBackEnabled = extras.getBoolean("webViewDisableBack", true);
                titleStr = extras.getString("webViewTitle", null);
                if (pageName != null) {
                    try {
                        if (pageName.startsWith("HTML")) {
                            int pageId = Integer.parseInt(pageName.substring(4));
                        } else if (pageName.startsWith("EXTHTML")) {
                            int pageId = Integer.parseInt(pageName.substring(7));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // The footer stays off unless the URL-or-HTML branch below turns it on.
            webViewShowFooter = false;

            // The progress indicator stays up until onPageFinished, a failure path or a hand-off
            // to an external browser removes it.
            Lib.ShowProgress(activity);
            if (extras != null) {

                // Defaults to true. Passing false makes back presses ignore the WebView history.
                canGoBack = extras.getBoolean("webViewCanGoBack", true);
                loadUrl = extras.getString("webScreenLoadUrl");
                // -1 means no alert id was passed, which keeps getAlert from running.
                long webNotificationId = extras.getLong("webViewAlertId", -1);

                // Because && short-circuits, the assignment inside the condition runs only when
                // loadUrl is null. The block runs only when neither a URL nor an HTML string was
                // passed, so the content must come from a named page or an alert.
                if ((loadUrl == null) && ((loadHtml = extras.getString("webPageViewHtmlStr")) == null)) {

                    Types.WebViewType type = Types.WebViewType.NO_TYPE;

                    // The same argument sets both loadPageMsg and webPageName, so they are either
                    // both null or both hold the page name.
                    if ((loadPageMsg = extras.getString("webViewPageName")) != null) {

                        webPageName = extras.getString("webViewPageName");

                    }

                    JSONObject webPageResponse = null;
                    // A caller that already has the page reply can pass it as JSON text. When it
                    // parses, webPageResponse is non-null and the fetch below is skipped. If
                    // parsing throws, webPageResponse stays null and the page is fetched instead.
                    if (extras.containsKey("webViewResponseFromPageName")) {
                        String tmpStr = extras.getString("webViewResponseFromPageName");
                        try {
                            webPageResponse = new JSONObject(tmpStr);
                            onGetWebPageResult(webPageResponse);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // fetch the page by its name, otherwise the alert by its id
                    if (webPageName != null && webPageResponse == null) {
                        getWebPage(webPageName);
                    } else if (webNotificationId != -1) {
                        getAlert(webNotificationId);
                    }
                }
                // The screen type and footer flag are read only when the content came straight
                // from the arguments.
                if (loadUrl != null || loadHtml != null) {
                    Types.WebViewType type = Types.WebViewType.of(extras.getInt("webScreenType"));
                    webViewShowFooter = extras.getBoolean("webViewFooter", false);
                }
            } else {
                Types.WebViewType type = Types.WebViewType.NO_TYPE;

            }
            // A null or empty title leaves the toolbar title unchanged.
            if (titleStr != null && !titleStr.isEmpty()) {
                changeTitleToolbar(titleStr);
            }
            webView = parentView.findViewById(R.id.webView);
            // Takes focus even in touch mode, so inputs in the page can receive keys.
            webView.requestFocusFromTouch();
            WebSettings settings = webView.getSettings();
            // Pinch zoom is enabled, while the on-screen zoom buttons are hidden.
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            webView.setWebViewClient(new WebViewClient() {
                // Returning true means the app handled the URL and the WebView stays on its page;
                // returning false lets the WebView navigate. The branches are tested in order and
                // the first match wins, so narrower prefixes must stay ahead of broader contains
                // tests. A detached fragment, or a URL that matches no branch, reaches the return
                // false at the end.
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    if (isAdded()) {
                        if (url != null) {
                            Log.d("WebPageFragment", "URL: " + url);
                            // This test is case-sensitive and runs before the double-slash form
                            // below. Every URL containing this marker is consumed, but only those
                            // that also contain Link open a share sheet.
                            if (url.contains("pridalor:Vendoti")) {
                                if (url.contains("Link")) {
                                    try {
                                        String[] urls = url.split(":");
                                        if (urls.length > 0) {
                                            String link = "";
                                            String title = "";
                                            for (int i = 0; i < urls.length; i++) {
                                                if (urls[i].equals("Link")) {
                                                    link = urls[i + 1] + ":" + urls[i + 2];
                                                } else if (urls[i].equals("Title")) {
                                                    String encoded = urls[i + 1];
                                                    title = URLDecoder.decode(encoded, StandardCharsets.UTF_8.name());
                                                }
                                            }
                                            openShareIntent(link, title);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                return true;
                            } else if (url.contains("pridalor://vendoti")) {
                                // Ids are read by position from this colon split. A URL with too
                                // few parts throws; the catch logs it and the id stays empty.
                                String[] urlArray = url.split(":");
                                // Event links need a non-empty id for new, edit, delete and share;
                                // without an id, only close acts. Every event URL is consumed,
                                // even when no keyword matches.
                                if (url.contains("event")) {
                                    String selfieId = "";
                                    try {
                                        if (urlArray.length > 0) {
                                            selfieId = urlArray[4];
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // The keywords are tested in this order, so a URL that holds
                                    // both new and delete is handled as new.
                                    if (selfieId != null && !selfieId.isEmpty()) {
                                        if (url.contains("new")) {
                                            // add
                                            addSelfie(selfieId);
                                            return true;
                                        } else if (url.contains("edit")) {
                                            // edit
                                            editSelfie(selfieId);
                                            return true;
                                        } else if (url.contains("delete")) {
                                            // delete
                                            deleteSelfie(selfieId);
                                            return true;
                                        } else if (url.contains("share")) {
                                            // share
                                            shareSelfie(selfieId);
                                            return true;
                                        }
                                    } else if (url.contains("close")) {
                                        safeRemove();
                                        return true;
                                    }
                                } else if (url.contains("product") || url.contains("shop") || url.contains("collection")) {
                                    if (url.contains("share")) {
                                        // Collection is tested before product and shop, so a URL
                                        // that holds several of these words takes the first
                                        // matching branch.
                                        if (url.contains("collection")) {
                                            String selfieId = "";
                                            try {
                                                if (urlArray.length > 0) {
                                                    selfieId = urlArray[4];
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            shareSelfieCollection(selfieId);
                                            return true;
                                        } else if (url.contains("product")) {
                                            // Subscription product links carry their id one part
                                            // further along, at index 5, where the other product
                                            // links use index 4.
                                            if (url.contains("subscription")) {
                                                String selfieId = "";
                                                try {
                                                    if (urlArray.length > 0) {
                                                        selfieId = urlArray[5];
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                shareSelfieProductSubscription(selfieId);
                                                return true;
                                            } else {
                                                String selfieId = "";
                                                try {
                                                    if (urlArray.length > 0) {
                                                        selfieId = urlArray[4];
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                shareSelfieProductNoSubscription(selfieId);
                                                return true;
                                            }
                                        } else if (url.contains("shop")) {
                                            // Only shop links with share followed by a colon carry
                                            // an id. A shop share without that colon uses the
                                            // no-group template with id -1.
                                            if (url.contains("share:")) {
                                                String selfieId = "";
                                                try {
                                                    if (urlArray.length > 0) {
                                                        selfieId = urlArray[4];
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                shareSelfieShopGroup(selfieId);
                                                return true;
                                            } else {
                                                shareSelfieShopNoGroup();
                                                return true;
                                            }
                                        }
                                    }
                                } else {
                                    // Double-slash links that are not event, product, shop or
                                    // collection links are left for the WebView to load.
                                    return false;
                                }
                                return true;
                            } else if (url.startsWith("mailto:")) {
                                // The exception is caught before safeRemove runs, so the screen is
                                // removed whether or not an app accepted the intent; the dial
                                // branch below works the same way.
                                try {
                                    Intent sendEmail = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(sendEmail);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                safeRemove();
                                return true;
                            } else if (url.startsWith("tel:")) {
                                try {
                                    Intent sendCall = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                    startActivity(sendCall);
                                } catch (final Exception ex) {
                                    ex.printStackTrace();
                                }
                                safeRemove();
                                return true;
                            } else if (url.contains("pridalor:close")) {
                                safeRemove();
                                return true;
                            } else if (url.regionMatches(true, 0, "pridalor:Menu", 0, 13) || url.equalsIgnoreCase("localpage://MAIN")) {
                                safeRemove();
                                return true;
                            } else if (url.startsWith("pridalor:Alert:")) {
                                // Index 2 of the split is the action and index 3 its first
                                // argument. For example, a URL of the form
                                // prefix:Alert:ShowMember:42 gives action ShowMember and member id
                                // 42. Every such URL is consumed, including ones with an unknown
                                // action.
                                final String[] processUrl = url.split(":");
                                try {
                                    // Actions with arguments need more than three parts. A bare
                                    // Close with exactly three parts is handled by the else branch
                                    // further down.
                                    if (processUrl.length > 3) {
                                        if (processUrl[2] != null && processUrl[2].equals("ShowMember")) {
                                            // -1 marks an id that did not parse; such links do
                                            // nothing.
                                            int memberId = -1;
                                            try {
                                                memberId = Integer.parseInt(processUrl[3]);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            if (memberId != -1) {
                                                showMemberDetail(memberId);
                                            }
                                        } else if (processUrl[2] != null && processUrl[2].equals("SetReminder")) {
                                            int memberId = -1;
                                            try {
                                                memberId = Integer.parseInt(processUrl[3]);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            if (memberId != -1) {
                                                setMemberReminder(memberId);
                                            }
                                        } else if (processUrl[2] != null && processUrl[2].equals("SendSample")) {
                                            // Country and language default to US and en. The parts
                                            // are read in order inside one try, so a missing part
                                            // stops the reading and keeps the defaults for the
                                            // rest. Example: prefix:Alert:SendSample:7:99 gives
                                            // sample 7, media 99, US and en.
                                            String sampleId = "", mediaIdStr = "", countryCode = "US", language = "en";
                                            try {
                                                sampleId = processUrl[3];
                                                mediaIdStr = processUrl[4];
                                                countryCode = processUrl[5];
                                                language = processUrl[6];
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            // The samples screen opens only when both the sample
                                            // id and the media id are present.
                                            if (!sampleId.isEmpty() && !mediaIdStr.isEmpty()) {
                                                showSampleViewToSendSample(sampleId, mediaIdStr, countryCode, language);
                                            }
                                        } else if (processUrl[2] != null && processUrl[2].equals("Delete")) {
                                            int alertId = -1;
                                            try {
                                                alertId = Integer.parseInt(processUrl[3]);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            // The delete broadcast goes out before the server
                                            // call, so anything listening for MSG_ALERT_DELETE
                                            // updates at once. deleteAlert removes this screen
                                            // only after the server replies.
                                            if (alertId != -1) {
                                                Intent alertIntent = new Intent("MSG_ALERT_DELETE");
                                                alertIntent.putExtra("MSG_ALERT_ID", alertId);
                                                LocalBroadcastManager.getInstance(activity).sendBroadcast(alertIntent);
                                                try {
                                                    deleteAlert(alertId);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else if (processUrl[2] != null && processUrl[2].equals("Close")) {
                                            safeRemove();
                                        }
                                    } else if (processUrl[2] != null && processUrl[2].equals("Close")) {
                                        safeRemove();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return true;
                            } else if (url.startsWith("pridalor:Event:")) {
                                // Event actions need an integer event id at index 3 and a
                                // StartupActivity host. Unknown actions and other hosts are
                                // ignored, but the URL is still consumed.
                                final String[] processUrl = url.split(":");
                                try {
                                    if (processUrl.length > 3) {
                                        int eventId = -1;
                                        try {
                                            eventId = Integer.parseInt(processUrl[3]);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        if (eventId != -1) {
                                            StartupActivity startupActivity = null;
                                            if (activity instanceof StartupActivity) {
                                                startupActivity = (StartupActivity) activity;
                                            }
                                            if (processUrl[2] != null && processUrl[2].equals("AddEventToCalendar")) {
                                                if (startupActivity != null) {
                                                    startupActivity.addEventToCalendar(eventId);
                                                }
                                            } else if (processUrl[2] != null && processUrl[2].equals("ViewEventDetail")) {
                                                if (startupActivity != null) {
                                                    startupActivity.showEventDetail(eventId);
                                                }
                                            } else if (processUrl[2] != null && processUrl[2].equals("AttendEvent")) {
                                                if (startupActivity != null) {
                                                    startupActivity.attendToEvent(eventId);
                                                }
                                            } else if (processUrl[2] != null && processUrl[2].equals("InviteEvent")) {
                                                if (startupActivity != null) {
                                                    startupActivity.inviteToEvent(eventId);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return true;
                            } else if (url.startsWith("pridalor:GotoAction:")) {
                                // Index 2 is the action and index 3 an optional season id, empty
                                // when absent. Example: prefix:GotoAction:Home:12 passes Home and
                                // 12, and prefix:GotoAction:Home passes Home and an empty string.
                                final String[] processUrl = url.split(":");
                                try {
                                    if (processUrl.length > 2) {
                                        String action = processUrl[2];
                                        String seasonIdStr = "";
                                        if (processUrl.length > 3) {
                                            seasonIdStr = processUrl[3];
                                        }
                                        if (action != null && action.length() > 0) {
                                            if (activity instanceof StartupActivity) {
                                                StartupActivity startupActivity = (StartupActivity) activity;
                                                startupActivity.goToAction(action, null, null, seasonIdStr, null);
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return true;
                            } else if (url.equalsIgnoreCase("pridalor:GotoAlertList")) {
                                // Returns to the main view first, then adds the alert list on top
                                // of it.
                                Lib.returnToMainView(activity);
                                FragmentUtil.add(activity, new AlertListFragment(), true);
                                return true;
                            } else if (url.toLowerCase().contains("pridalor:ExternalBrowserUrl".toLowerCase())) {
                                // strip the "pridalor:ExternalBrowserUrl:" prefix
                                String externalBrowserUrl = url.substring(28);
                                // The progress indicator stays up while the background task checks
                                // the link with a HEAD request. The listener runs on the main
                                // thread once the task ends.
                                Lib.ShowProgress(activity);
                                new GetCalendarFileIfExists(activity, externalBrowserUrl, new GetCalendarFileIfExists.GetCalendarFileIfExistsListener() {
                                    @Override
                                    public void onFileDownloaded(boolean isCalendarFile, File file) {
                                        try {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                            if (isCalendarFile) {
                                                if (file != null) {
                                                    Uri fileUri = Uri.fromFile(file);
                                                    // From Android N, handing a file URI to another app
                                                    // raises an exception, so the cached file is shared
                                                    // through the FileProvider with a read grant.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                        fileUri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), file);
                                                    }
                                                    browserIntent.setData(fileUri);
                                                    browserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    Intent calendarIntent = Intent.createChooser(browserIntent, LocStringUtil.getString(activity, R.string.SELECT_CALENDAR_APP_TAG));
                                                    Lib.RemoveProgress();
                                                    try {
                                                        startActivity(calendarIntent);
                                                    } catch (Exception ex) {
                                                        onFailure();
                                                    }
                                                } else {
                                                    onFailure();
                                                }
                                            } else {
                                                browserIntent.setData(Uri.parse(externalBrowserUrl));
                                                startActivity(browserIntent);
                                                Lib.RemoveProgress();
                                                safeRemove();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            onFailure();
                                        }
                                    }
                                }).execute();

                                return true;
                            } else if (url.toLowerCase().contains("pridalor:Share:Facebook:".toLowerCase())) {
                                // strip the "pridalor:Share:Facebook:" prefix
                                String facebookUrl = url.substring(24);
                                ShareUtil.shareToFacebook(activity, facebookUrl, null);
                                safeRemove();
                                return true;
                            } else if (url.toLowerCase().contains("pridalor:share:video")) {
                                return true;
                            } else if (url.toLowerCase().endsWith(".pdf")) {
                                // The PDF intent is started only when it resolves for the package
                                // named in the call. Otherwise, or if starting it throws, a dialog
                                // asks the user to install a reader. The screen is removed in both
                                // cases.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(url), "application/pdf");
                                if (Lib.isIntentAvailable(activity, intent, "com.google.android.apps.docs")) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        activity.startActivity(intent);
                                    } catch (Exception e) {
                                        Lib.ShowSimpleAlertDialog(activity, "", LocStringUtil.getString(activity, R.string.INSTALL_PDF_READER_LBL), LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                                    }
                                } else {
                                    Lib.ShowSimpleAlertDialog(activity, "", LocStringUtil.getString(activity, R.string.INSTALL_PDF_READER_LBL), LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                                }
                                safeRemove();
                                return true;
                            } else if (url.startsWith("pridalor:shareViaEmail:")) {

                                return true;
                            } else if (url.startsWith("pridalor:shareViaText:")) {
                                try {
                                    // Only the first occurrence of the prefix is removed, and the
                                    // remainder is URL-decoded into the text to share. Example:
                                    // prefix:shareViaText:Hi%20there shares Hi there.
                                    String msgToShare = URLDecoder.decode(url.replaceFirst("pridalor:shareViaText:", ""), "UTF-8");
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, msgToShare);
                                    shareIntent.setType("text/plain");
                                    startActivity(Intent.createChooser(shareIntent, ""));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                safeRemove();
                                return true;
                            } else if (url.startsWith("pridalor:dialogAlert:")) {
                                try {
                                    // Decoded the same way as the share text and shown in a simple
                                    // dialog; the page stays open.
                                    String alertStr = URLDecoder.decode(url.replaceFirst("pridalor:dialogAlert:", ""), "UTF-8");
                                    Lib.ShowSimpleAlertDialog(activity, alertStr);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return true;
                            } else if (url.startsWith("pridalor:youtubeplayer:")) {
                                // Everything after the prefix is taken as the video id.
                                String videoId = url.replaceFirst("pridalor:youtubeplayer:", "");
                                startInYouTubeAPI(videoId);
                                return true;
                            } else if (url.startsWith("pridalor:MediaGrid:")) {
                                try {
                                    // The text after the prefix is the media grid's first
                                    // argument, and the title is looked up for the media icon.
                                    MediaGridFragment mediaGridFragment = MediaGridFragment.newInstance(url.replaceFirst("pridalor:MediaGrid:", ""), null, Globals.getTitleForUrlIcon(activity, "media"), null);
                                    FragmentUtil.add(activity, mediaGridFragment, true);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return true;
                            } else if (url.startsWith("pridalor:sharemedia")) {
                                String decodeUrl = url;
                                try {
                                    // The whole URL is decoded before it is split. If decoding
                                    // fails, the raw URL is split instead.
                                    decodeUrl = URLDecoder.decode(url, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                try {
                                // Fields are taken by position, not by key: part 0 is the prefix,
                                // and parts 1 to 11 are key=value pairs read in a fixed order. For
                                // example, a part 4 of id=55 gives media id 55. Fewer than twelve
                                // parts, a pair without a value, or a non-numeric member or state
                                // id throws and is caught, so nothing is shared.
                                String[] arr = decodeUrl.split("&");
                                String[] arr1 = arr[1].split("=");
                                String[] arr2 = arr[2].split("=");
                                String[] arr3 = arr[3].split("=");
                                String[] arr4 = arr[4].split("=");
                                String[] arr5 = arr[5].split("=");
                                String[] arr6 = arr[6].split("=");
                                String[] arr7 = arr[7].split("=");
                                String[] arr8 = arr[8].split("=");
                                String[] arr9 = arr[9].split("=");
                                String[] arr10 = arr[10].split("=");
                                String[] arr11 = arr[11].split("=");

                                String type = arr1[1];
                                String Media_Country = arr2[1];
                                String Media_Language = arr3[1];
                                String Media_Id = arr4[1];
                                String Member_Id = arr5[1];
                                String First_Name = arr6[1];
                                String Last_Name = arr7[1];
                                String Email = arr8[1];
                                String Phone = arr9[1];
                                String memberStateId = arr10[1];
                                String memberPicture = arr11[1];
                                // The parsed contact fields fill a MemberItem. It is passed with
                                // the media and member ids to the host's share flow.
                                MemberItem memberItem = new MemberItem();
                                memberItem.setFirstName(First_Name);
                                memberItem.setMemberId(Integer.valueOf(Member_Id));
                                memberItem.setLastName(Last_Name);
                                memberItem.setEmail(Email);
                                memberItem.setTelephone(Phone);
                                memberItem.setState(Integer.valueOf(memberStateId));
                                memberItem.setPhotoIVStr(memberPicture);
                                memberItem.setCountry(Media_Country);
                                memberItem.setLanguage(Media_Language);

                                if (activity instanceof StartupActivity) {
                                    StartupActivity startupActivity = (StartupActivity) activity;
                                    startupActivity.onShare(LocStringUtil.getString(activity, R.string.NEW_MEMBER_LBL_TAG), Media_Id, Member_Id, memberItem, false, false, null, false);
                                }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return true;
                            }
                        } else {
                            Lib.ShowProgress(activity);
                        }
                    }
                    return false;
                }

                // Runs after each load finishes. It ends the loading state, removes the progress
                // indicator and shows the footer when asked. It also runs handlePageFinished for
                // pages whose title contains the marker tested here; the title is upper-cased
                // first, so letter case does not matter.
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    try {
                        onReady();
                        Lib.RemoveProgress();
                        if (webViewShowFooter) {
                            showFooter();
                        }
                        String titlePage = view.getTitle();
                        if (titlePage != null && titlePage.toUpperCase().contains("CORDOVA")) {
                            handlePageFinished();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // A load error is only logged and ends the loading state; whatever the WebView
                // displays for the error stays on screen.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Log.e(WebPageFragment.class.getSimpleName(), description);
                    onReady();
                }
            });
            WebChromeClient webCrome = new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    String[] temTypeStr = {"*/*"};
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                            String acceptType = !TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0]) ? fileChooserParams.getAcceptTypes()[0] : temTypeStr[0];
                            temTypeStr[0] = acceptType;
                            WebPageFragment.this.filePathCallback = filePathCallback;
                        } else {
                            return false;
                        }
                    }

                    openDefaultChooser(temTypeStr[0]);
                    return true;
                }

                // Camera or microphone requests from the page are granted in full only when the
                // app holds both CAMERA and RECORD_AUDIO. If either is missing, both are requested
                // through Dexter, and the page request is granted only when all are granted;
                // otherwise it is denied. With no activity, the request is neither granted nor
                // denied.
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        return;
                    }
                    if (activity != null) {
                        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
                            Dexter.withContext(activity)
                                    .withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                                    .withListener(new MultiplePermissionsListener() {
                                        @Override
                                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                                            if (report.areAllPermissionsGranted()) {
                                                request.grant(request.getResources());
                                            } else {
                                                request.deny();
                                            }
                                        }

                                        // Continuing at once skips any rationale screen and shows
                                        // the system prompt again.
                                        @Override
                                        public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                                            token.continuePermissionRequest();
                                        }
                                    }).check();
                        } else {
                            request.grant(request.getResources());
                        }
                    }
                }
            };
            webView.setWebChromeClient(webCrome);
            WebSettings webSettings = webView.getSettings();
            // JavaScript and DOM storage are switched on before the doLoad call below.
            webView.getSettings().setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            if (webViewShowFooter) {
                showFooter();
            }

            // setup refresh receiver
            onPageRefresh = new BroadcastReceiver() {
                // Fetches the named page again on each refresh broadcast. The reply goes through
                // onGetWebPageResult, which reloads only if its PageName still matches.
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    if (webPageName != null) {
                        Lib.ShowProgress(activity);
                        getWebPage(webPageName);
                    }
                }
            };

            // Loads whatever loadUrl or loadHtml holds at this point, with the clients and
            // settings above in place. When the content is still being fetched both are null, and
            // nothing loads until the reply calls doLoad.
            doLoad();
            // Registered only for named pages, which is the same condition onDestroyView tests
            // before unregistering.
            if (loadPageMsg != null) {
                IntentFilter intentFilter = new IntentFilter("MSG_WEB_PAGE_REFRESH");
                LocalBroadcastManager.getInstance(activity).registerReceiver(onPageRefresh, intentFilter);
            }

        } catch (Exception ex) {
            // A failure anywhere in setup is logged, and the partly built view is still returned.
            ex.printStackTrace();
        }
        return parentView;
    }

    /**
     * Resumes the WebView together with the fragment. The catch also covers a webView that setup
     * never reached.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            webView.onResume();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the host activity as soon as the fragment is attached, before onCreateView sets it
     * again.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Pauses the WebView together with the fragment, with the same catch as onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            webView.onPause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the WebView's navigation state into the outgoing bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    /**
     * The receiver must be unregistered before loadPageMsg is cleared, because that field is the
     * only record that it was registered. Pending server calls are then stopped, and the view,
     * helper, listener and activity references are dropped.
     */
    @Override
    public void onDestroyView() {
        // unregister the page refresh receiver
        if (loadPageMsg != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(onPageRefresh);
        }
        if (serviceApiHelperDeleteAlert != null) {
            serviceApiHelperDeleteAlert.stopCall();
        }
        if (serviceApiHelperModifyMembers != null) {
            serviceApiHelperModifyMembers.stopCall();
        }
        if (serviceApiHelperGetAlerts != null) {
            serviceApiHelperGetAlerts.stopCall();
        }
        if (serviceApiHelperRetrieveAlertReceipt != null) {
            serviceApiHelperRetrieveAlertReceipt.stopCall();
        }
        loadUrl = null;
        loadHtml = null;
        loadPageMsg = null;
        webPageName = null;
        webView = null;
        serviceApiHelperDeleteAlert = null;
        serviceApiHelperModifyMembers = null;
        serviceApiHelperRetrieveAlertReceipt = null;
        serviceApiHelperGetAlerts = null;
        activity = null;
        onPageRefresh = null;
        parentView = null;
        selfieMediaListener = null;
        super.onDestroyView();
    }

    /**
     * Handles only the file picker request code. A picked URI is turned into a local file, handed
     * to the WebView, and the callback is cleared. An OK result without a URI answers null, and a
     * cancel also answers null. Any other request code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            Uri fileUri = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    fileUri = data.getData();
                }
                if (fileUri != null) {
                    // The external cache directory is preferred; the internal one is used when the
                    // external one is unavailable.
                    File cacheDir = activity.getCacheDir();
                    if (activity.getExternalCacheDir() != null) {
                        cacheDir = activity.getExternalCacheDir();
                    }
                    handleResultAboveLollipop(getFileFromUri(activity.getContentResolver(), fileUri, cacheDir));
                    cleanCacheUri();
                } else {
                    handleResultAboveLollipop(null);
                    cleanCacheUri();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        int currentNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        if (currentNightMode == Configuration.UI_MODE_NIGHT_NO) {
            handleDarkMode();
        } else if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            handleDarkMode();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Steps back through the WebView history while history exists and canGoBack allows it.
     * Otherwise the screen is removed, but only if this fragment is on top.
     */
    @Override
    public void onBackPressed() {
        if (isBackEnabled) {
            if (webView != null && webView.canGoBack() && canGoBack) {
                webView.goBack();
            } else if (FragmentUtil.amITop(activity, this)) {
                safeRemove();
            }
        }
    }

    /**
     * Loads loadUrl if it is set, otherwise loadHtml; when both are null it does nothing. The HTML
     * is loaded with a null base URL, so relative links in it have no base of their own to resolve
     * against.
     */
    private void doLoad() {

        if (loadUrl != null) {
            Log.d("WebPageFragment", "URL: " + loadUrl);
            webView.loadUrl(loadUrl);
        } else if (loadHtml != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            try {
                Log.d("WebPageFragment", "HTML: " + loadHtml);
                webView.loadDataWithBaseURL(null, loadHtml, "text/html", "UTF-8", null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Drops the stored chooser callback once it has been answered, so a later picker result finds
     * no callback and does nothing.
     */
    private void cleanCacheUri() {
        filePathCallback = null;
    }

    /**
     * When a callback is pending, answers it exactly once. It passes a one-element URI array for
     * an existing file, or null for a missing file or on failure. From Android N the file is
     * wrapped in a FileProvider content URI built with the app's authority string; before that a
     * plain file URI is used.
     */
    private void handleResultAboveLollipop(File fileToUpload) {
        if (filePathCallback == null) {
            return;
        }
        if (fileToUpload != null && fileToUpload.exists()) {
            Log.e("File to upload path", fileToUpload.getAbsolutePath());

            try {
                Uri result = Uri.fromFile(fileToUpload);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    result = FileProvider.getUriForFile(activity, getString(R.string.file_provider_authority), fileToUpload);
                }
                filePathCallback.onReceiveValue(new Uri[]{result});
            } catch (Exception ex) {
                Log.e("File to upload path", "Failed", ex);
                filePathCallback.onReceiveValue(null);
            }
        } else {
            filePathCallback.onReceiveValue(null);
        }
    }

    /**
     * Turns a picked URI into a File. If the URI's path already names an existing file, that file
     * is returned as is. A content URI is copied into a new temp file in cacheDir whose extension
     * comes from the MIME type; for example, image/png gives temp_ plus a generated part plus
     * .png. Other schemes return a File for the path even if it does not exist, which
     * handleResultAboveLollipop answers with null. Any exception returns null.
     */
    private File getFileFromUri(ContentResolver contentResolver, Uri fileUri, File cacheDir) {
        InputStream inStream = null;
        OutputStream outStream = null;
        File resultFile = null;
        try {
            if (fileUri.getPath() != null && !fileUri.getPath().isEmpty()) {
                resultFile = new File(fileUri.getPath());
            } else {
                return null;
            }
            String scheme = fileUri.getScheme();
            if (resultFile.exists()) {
                Log.e("File to upload path", "It's a file");
                return resultFile;
            }
            if (scheme == null) {
                return null;
            } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                Log.e("File to upload path", "It's a content file");
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                String extension = mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(fileUri));
                Log.e("File to upload path", "Ext: " + extension);

                // copy the content into a temporary file
                resultFile = File.createTempFile("temp_", "." + extension, cacheDir);
                // Both streams are closed in the finally block, output first, on every path
                // including errors.
                inStream = contentResolver.openInputStream(fileUri);
                outStream = new FileOutputStream(resultFile);

                // Copies in 1 KB chunks until read returns 0 or less. A null input stream leaves
                // the temp file empty.
                byte[] buf = new byte[1024];
                int len;
                if (inStream != null) {
                    while ((len = inStream.read(buf)) > 0) {
                        outStream.write(buf, 0, len);
                    }
                }
                return resultFile;
            } else {
                Log.e("File to upload path", "It's a file");
                return resultFile;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the system content picker for the given MIME type. If storage write permission is not
     * held, it is requested first. A denial answers the pending callback with null and clears it.
     * With no activity, nothing is opened.
     */
    private void openDefaultChooser(final String type) {

        if (activity != null) {
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                Dexter.withContext(activity)
                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    intent.setType(type);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    activity.startActivityForResult(Intent.createChooser(intent, ""), FILE_CHOOSER_REQUEST_CODE);
                                } else if (filePathCallback != null) {
                                    filePathCallback.onReceiveValue(null);
                                    cleanCacheUri();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType(type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(Intent.createChooser(intent, ""), FILE_CHOOSER_REQUEST_CODE);
            }
        }
    }

    /**
     * Shares the link as plain text through the app's custom chooser. The title extra is added
     * only when it is non-empty. Any failure is logged and nothing is shown.
     */
    private void openShareIntent(final String url, final String title) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            if (title != null && !title.isEmpty()) {
                sendIntent.putExtra(Intent.EXTRA_TITLE, title);
            }
            Intent shareIntentChooser = Lib.customChooserIntent(activity, sendIntent, null, LocStringUtil.getString(activity, R.string.CHOOSE_APP_TO_SHARE_MSG));
            activity.startActivity(shareIntentChooser);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calls FragmentUtil.remove only when the top fragment is a WebPageFragment or an
     * AlertDetailFragment. When some other fragment is on top, nothing is removed.
     */
    private void safeRemove() {
        boolean safeRemove = false;
        if (FragmentUtil.getTop(activity) instanceof WebPageFragment) {
            safeRemove = true;
        } else if (FragmentUtil.getTop(activity) instanceof AlertDetailFragment) {
            safeRemove = true;
        }
        if (safeRemove) {
            FragmentUtil.remove(activity);
        }
    }

    /**
     * Forwards add, edit and delete links to the host listener. With no listener they do nothing,
     * and exceptions from the listener are logged.
     */
    private void addSelfie(String id) {
        try {
            if (selfieMediaListener != null) {
                selfieMediaListener.onAddSelfie(id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void editSelfie(String id) {
        try {
            if (selfieMediaListener != null) {
                selfieMediaListener.onEditSelfie(id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteSelfie(String id) {
        try {
            if (selfieMediaListener != null) {
                selfieMediaListener.onDeleteSelfie(id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each share helper picks a fixed template id from Globals and passes the id parsed from the
     * link as the reference.
     */
    private void shareSelfie(String id) {
        try {
            openShareView(Globals.vendotiShareVideoTemplateId, id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void shareSelfieCollection(String id) {
        try {
            openShareView(Globals.vendotiShareCollectionTemplateId, id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void shareSelfieProductSubscription(String id) {
        try {
            openShareView(Globals.vendotiShareProductSubscriptionTemplateId, id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void shareSelfieProductNoSubscription(String id) {
        try {
            openShareView(Globals.vendotiShareProductNoSubscriptionTemplateId, id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void shareSelfieShopGroup(String id) {
        try {
            openShareView(Globals.vendotiShareShopGroupTemplateId, id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shop shares without a group pass -1 as the reference id.
     */
    private void shareSelfieShopNoGroup() {
        try {
            openShareView(Globals.vendotiShareShopNoGroupTemplateId, "-1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only a StartupActivity host can open the share flow. The member item here is null, unlike in
     * the sharemedia path, and the last flag is true.
     */
    private void openShareView(String mediaId, String referenceId) {
        if (activity instanceof StartupActivity) {
            StartupActivity startupActivity = (StartupActivity) activity;
            startupActivity.onShare(LocStringUtil.getString(activity, R.string.NEW_MEMBER_LBL_TAG), mediaId, referenceId, null, false, false, null, true);
        }
    }

    private void showFooter() {

    }

    private void handleDarkMode() {

    }

    private void initBranding() {

    }

    /**
     * Runs the inherited branding update, then the local initBranding step.
     */
    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }

    /**
     * Removes the progress indicator for pages matched by title in onPageFinished.
     */
    private void handlePageFinished() {
        Lib.RemoveProgress();
    }

    /**
     * Sends an alert update message for the id. A reply removes the screen; a message or HTTP
     * failure shows the error dialog, or defers it when the app is not visible. The helper is kept
     * in serviceApiHelperDeleteAlert so onDestroyView can stop the call.
     */
    public void deleteAlert(int alertId) {
        JSONObject msg = AlertUpdateMessage.create(alertId);
        RequestObject obj = new RequestObject(msg, Constants.MsgTypeAlertUpdate);
        serviceApiHelperDeleteAlert = ServiceApiHelper.getInstance(activity);
        serviceApiHelperDeleteAlert.enqueue(obj, true, new ServiceApiHelper.CallBack<AlertsResponse>() {

            @Override
            public void onMsgReceive(AlertsResponse response) {
                safeRemove();
            }

            @Override
            public void onMsgFailure(String error) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Asks a StartupActivity host to fetch the named page with the current title, and the reply
     * arrives in onGetWebPageResult. With any other host nothing is fetched.
     */
    private void getWebPage(String name) {
        if (activity != null && activity instanceof StartupActivity) {
            StartupActivity startupActivity = (StartupActivity) activity;
            startupActivity.getWebPage(name, titleStr, true, false, null, new StartupActivity.WebPageListener() {
                @Override
                public void onGetWebPage(JSONObject response) {
                    onGetWebPageResult(response);
                }
            });
        }
    }

    /**
     * Fetches one alert by id with the helper's own error alerts turned off, so failures are
     * handled only here. A reply goes to onDisplayAlert. On a message failure, a StartupActivity
     * host also sends the missing id to the server log. Both failure kinds show the host's failure
     * and remove the screen.
     */
    private void getAlert(final long alertId) {
        RetrieveAlertMessage msg = RetrieveAlertMessage.create(alertId, true);
        RequestObject obj = new RequestObject(msg, Constants.MsgTypeRetrieveAlert);
        serviceApiHelperGetAlerts = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetAlerts.enableErrorAlerts(false);
        serviceApiHelperGetAlerts.enqueue(obj, false, new ServiceApiHelper.CallBack<JSONObject>() {

            @Override
            public void onMsgReceive(JSONObject response) {
                onDisplayAlert(response);
            }

            @Override
            public void onMsgFailure(String error) {
                if (activity != null && activity instanceof StartupActivity) {
                    String alertIdStr = "FCM: cannot find AlertId " + alertId;
                    StartupActivity startupActivity = (StartupActivity) activity;
                    startupActivity.sendServerLog(alertIdStr, null);
                    startupActivity.onFailure();
                }
                safeRemove();
            }

            @Override
            public void onHttpFailure() {
                if (activity != null && activity instanceof StartupActivity) {
                    StartupActivity startupActivity = (StartupActivity) activity;
                    startupActivity.onFailure();
                }
                safeRemove();
            }
        });
    }

    /**
     * Applies a page reply. The bottom toolbar is set first; the viewport settings and content are
     * applied only if PageName matches webPageName. A missing Html key throws, and the catch ends
     * the loading state without loading anything.
     */
    private void onGetWebPageResult(JSONObject response) {
        try {
            String hideBottomToolbar = "0";
            if (response.has("HideBottomToolbar")) {
                hideBottomToolbar = response.getString("HideBottomToolbar");
            }
            // Only 0 and 1 change the toolbar. A missing key counts as 0, and any other value
            // leaves the toolbar as it is.
            boolean hideBottomToolbarBool = false;
            if (hideBottomToolbar.equals("0")) {
                hideBottomToolbarBool = false;
                shouldHideBottomToolbar(hideBottomToolbarBool, false);
            } else if (hideBottomToolbar.equals("1")) {
                hideBottomToolbarBool = true;
                shouldHideBottomToolbar(hideBottomToolbarBool, false);
            }
            String pageName = "";
            if (response.has("PageName")) {
                pageName = response.getString("PageName");
            }
            // Replies for other pages stop here, after the toolbar change has already been
            // applied.
            if (!webPageName.equals(pageName)) {
                return;
            }
            if (response.has("UseAndroidViewPortSettings")) {
                int useAndroidViewPortSettings = response.getInt("UseAndroidViewPortSettings");
                // A value of 1 switches to a single-column layout that opens zoomed out to fit a
                // wide viewport.
                if (useAndroidViewPortSettings == 1) {
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                }
            }
            loadHtml = response.getString("Html");
            String externalHtmlPageName = response.getString("PageName");
            String externalUrl = null;
            // getString and getInt throw when the key is absent, and these catches turn that into
            // null or 0.
            try {
                externalUrl = response.getString("Url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // just in case the URL key was in capitals
            if (externalUrl == null) {
                try {
                    externalUrl = response.getString("URL");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            int externalWeb = 0;
            try {
                externalWeb = response.getInt("ExternalWeb");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A page counts as external when its name starts with EXTHTML or ExternalWeb is 1, and
            // only if a URL was given; otherwise the Html is shown.
            if ((externalHtmlPageName.startsWith("EXTHTML") || externalWeb == 1) && externalUrl != null) {
                if (externalUrl.startsWith("http")) {
                    Lib.RemoveProgress();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                    safeRemove();
                } else {
                    if (externalUrl.contains("WithSessionIdReplace")) {
                        // append the session id to the local page URL
                        loadUrl = "file:///android_asset/html/" + externalUrl + "?SessionId=" + Globals.sessionId;
                    } else {
                        loadUrl = "file:///android_asset/html/" + externalUrl;
                    }

                    doLoad();
                }
            } else {
                if (response.has("Button")) {
                    showFooter();
                }
                // doLoad checks loadUrl first, so the Html is shown only while loadUrl is still
                // null.
                doLoad();
            }

        } catch (Exception ex) {
            onReady();
            ex.printStackTrace();
        }
    }

    /**
     * Shows an alert only when Status is 1 and AlertFlag is 1; other values leave the screen as it
     * is. With Text present, the HTML is loaded, MSG_ALERT_READ is broadcast with the alert id and
     * a receipt is sent. Without Text, the host's failure is shown and the screen is removed. A
     * parse error shows the error dialog and then runs the back handling.
     */
    private void onDisplayAlert(JSONObject response) {
        String alertText = null;
        try {
            int status = -1;
            if (response.has("Status")) {
                status = response.getInt("Status");
            }
            if (response.has("Text")) {
                alertText = response.getString("Text");
            }
            if (status == 1) {
                int alertFlag = 0;
                if (response.has("AlertFlag")) {
                    alertFlag = response.getInt("AlertFlag");
                }
                // When the reply has no AlertId, -1 is sent in the broadcast and the receipt.
                int alertId = -1;
                if (response.has("AlertId")) {
                    alertId = response.getInt("AlertId");
                }
                if (alertFlag == 1) {
                    if (alertText != null) {
                        loadHtml = alertText;
                        doLoad();
                        Intent alertIntent = new Intent("MSG_ALERT_READ");
                        alertIntent.putExtra("MSG_ALERT_ID", alertId);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(alertIntent);
                        retrieveAlertReceipt(alertId, false);
                    } else {
                        if (activity != null && activity instanceof StartupActivity) {
                            StartupActivity startupActivity = (StartupActivity) activity;
                            startupActivity.onFailure();
                        }
                        safeRemove();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            onFailure();
            onBackPressed();
        }
    }

    /**
     * Sends the receipt with no callback, so its result is not handled. The helper is kept only so
     * onDestroyView can stop the call.
     */
    private void retrieveAlertReceipt(int alertId, boolean isDelivered) {
        RetrieveAlertReceiptMessage msg = RetrieveAlertReceiptMessage.create(alertId, isDelivered);
        RequestObject obj = new RequestObject(msg, Constants.MsgTypeRetrieveAlertReceipt);
        serviceApiHelperRetrieveAlertReceipt = ServiceApiHelper.getInstance(activity);
        serviceApiHelperRetrieveAlertReceipt.enqueue(obj, false, null);
    }

    /**
     * Shows the generic error dialog when the app is visible. Otherwise it sets the inherited
     * pendingPop flag and shows nothing.
     */
    private void onFailure() {
        try {
            if (NmApplication.isActivityVisible()) {
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the member list for the given member on top of this screen, which stays in the stack.
     */
    private void showMemberDetail(int memberId) {
        MemberListFragment memberListFragment = MemberListFragment.newInstance(memberId);
        FragmentUtil.add(activity, memberListFragment, true);
    }

    /**
     * The picker starts at the next full hour: one hour is added, then minutes, seconds and
     * milliseconds are zeroed, so 14:37 becomes 15:00. A time before now is rejected with a
     * dialog, and cancelling the picker does nothing.
     */
    private void setMemberReminder(int memberId) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Lib.showDateTimePicker(activity, calendar, new Lib.SelectedDateListener() {
            @Override
            public void onSelectedDate(final Calendar calendar) {
                try {
                    Calendar now = Calendar.getInstance();
                    if (calendar.before(now)) {
                        Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.NEW_DATE_FUTURE_FAIL_MSG_TAG));
                    } else {
                        setReminderToMember(memberId, calendar);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onFailure();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * The second argument, named sampleCode here, is the media id parsed from the link.
     */
    private void showSampleViewToSendSample(final String sampleId, final String sampleCode, final String countryCode, final String language) {
        SamplesFragment samplesFragment = SamplesFragment.newInstance(sampleId, sampleCode, countryCode, language);
        FragmentUtil.add(activity, samplesFragment, true);
    }


    /**
     * Sends the chosen time for the member. A reply with Text shows that text in a dialog, and
     * failures go to onFailure.
     */
    private void setReminderToMember(int memberId, Calendar calendar) {
        MemberSetReminderMessage msg = MemberSetReminderMessage.create(memberId, calendar);
        RequestObject obj = new RequestObject(msg, Constants.MsgTypeMemberSetReminder);
        serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperModifyMembers.enqueue(obj, true, new ServiceApiHelper.CallBack<JSONObject>() {

            @Override
            public void onMsgReceive(JSONObject response) {
                if (response.has("Text")) {
                    try {
                        String dialogStr = response.getString("Text");
                        Lib.ShowSimpleAlertDialog(activity, dialogStr);
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onMsgFailure(String error) {
                onFailure();
            }

            @Override
            public void onHttpFailure() {
                onFailure();
            }
        });
    }

    /**
     * Launches the video player activity for the id without looping. Request code 1 differs from
     * FILE_CHOOSER_REQUEST_CODE, so its result never reaches the file upload path.
     */
    private void startInYouTubeAPI(String videoId) {
        Intent youtubeIntent = new Intent(activity, VideoViewActivity.class);
        youtubeIntent.putExtra("YOUTUBE_VIDEO_ID", videoId);
        youtubeIntent.putExtra("YOUTUBE_CONTINUOUS_LOOP", false);
        youtubeIntent.putExtra("YOUTUBE_ERROR_METHOD", Types.YouTubePlayerType.YOUTUBE_PLAYER_API.getString());
        activity.startActivityForResult(youtubeIntent, 1);
    }

    /**
     * Implemented by the host to handle selfie links. Only add, edit and delete go through it;
     * share links go to the share flow instead.
     */
    public interface SelfieMediaListener {
        void onAddSelfie(final String id);

        void onEditSelfie(final String id);

        void onDeleteSelfie(final String id);
    }


    /**
     * onDestroyView clears the listener, so it must be set again for a new view.
     */
    public void setSelfieMediaListener(SelfieMediaListener listener) {
        selfieMediaListener = listener;
    }

    /**
     * Checks in the background whether a URL serves a calendar file and, if it does, downloads it;
     * the outcome reaches the listener on the main thread. A non-200 HEAD reply or a different
     * content type reports false with no file.
     */
    public static class GetCalendarFileIfExists extends AsyncTask<Void, Void, Void> {
        public interface GetCalendarFileIfExistsListener {
            void onFileDownloaded(boolean isCalendarFile, File file);
        }

        /**
         * Each download overwrites this single file in the external cache directory.
         */
        private static final String FILE_NAME = "event.ics";
        /**
         * Held weakly so the running task does not keep the activity reachable.
         */
        private final WeakReference<FragmentActivity> weakActivity;
        private String url;
        private boolean isACalendarFile = false;
        private File file;
        private GetCalendarFileIfExistsListener listener;

        public GetCalendarFileIfExists(final FragmentActivity activity, final String url, GetCalendarFileIfExistsListener listener) {
            this.url = url;
            this.listener = listener;
            weakActivity = new WeakReference<>(activity);
        }

        /**
         * A HEAD request reads only the headers. The body is fetched over a second connection only
         * when Content-Type contains text/calendar. The copy stops early if the task is cancelled,
         * leaving no file.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String contentType;
                URL fileUrl = new URL(url);
                // check the content type first with a HEAD request
                HttpURLConnection headConnection = (HttpURLConnection) fileUrl.openConnection();
                headConnection.setDoInput(false);
                headConnection.setRequestMethod("HEAD");
                int responseCode = headConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    contentType = headConnection.getHeaderField("Content-Type");
                } else {
                    headConnection.disconnect();
                    isACalendarFile = false;
                    file = null;
                    return null;
                }
                headConnection.disconnect();
                // contains also matches types that carry parameters, such as text/calendar;
                // charset=utf-8.
                if (contentType.contains("text/calendar")) {
                    HttpURLConnection calendarFileConnection = (HttpURLConnection) fileUrl.openConnection();
                    isACalendarFile = true;
                    file = new File(weakActivity.get().getExternalCacheDir(), FILE_NAME);
                    InputStream is = calendarFileConnection.getInputStream();

                    OutputStream os = new FileOutputStream(file, false);
                    try {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    // Copies in 4 KB chunks until end of stream. The finally block closes the
                    // output and disconnects on every exit from the copy, including a cancel.
                    while ((bytesRead = is.read(buffer)) != -1) {
                        if (isCancelled()) {
                            is.close();
                            isACalendarFile = true;
                            file = null;
                            return null;
                        }
                        os.write(buffer, 0, bytesRead);
                    }
                        os.flush();
                    } finally {
                        os.close();
                        calendarFileConnection.disconnect();
                    }
                } else {
                    isACalendarFile = false;
                    file = null;
                    return null;
                }
            } catch (Exception ex) {
                // A failure during the download keeps isACalendarFile true but drops the file. The
                // listener then shows the failure instead of opening a browser.
                if (isACalendarFile) {
                    file = null;
                }
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread, so the listener can touch views and start activities.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (listener != null) {
                listener.onFileDownloaded(isACalendarFile, file);
            }
        }
    }

}
