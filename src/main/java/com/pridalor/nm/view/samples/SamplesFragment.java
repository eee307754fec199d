/*
 * Loads the sample-sending configuration for a country and language pair, then walks the user
 * through a short sequence of pages built inside one container. A reply from getSample or
 * getSampleFromAlert is parsed into shared fields (samplesJSON, sampleViews, credits, flags and
 * lookup maps) and produces the ordered page names in views. displayViewsWithOrder then shows the
 * page at currentViewPos, and the back and next buttons move that index down or up. When a reply
 * has no samples for the requested pair, the request is repeated at the next fallback stage. Side
 * flows add on top of the pages: buying credits (credit list, card form, confirmation), offering a
 * sample through a media grid, and a country and language picker shown in the activity's right
 * menu. Many fields are public static so other screens can read them, so onDestroyView clears them
 * along with every other reference.
 */
package com.pridalor.nm.view.samples;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnItemOneClickListener;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.Address;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberSendItem;
import com.pridalor.nm.model.SampleOption;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.SampleSendMessage;
import com.pridalor.nm.model.message.SamplesAlertSendSampleMessage;
import com.pridalor.nm.model.message.SamplesMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.SentSample;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.CustomArrayAdapter;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.samples.adapters.SamplesSamplingListAdapter;
import com.pridalor.nm.view.samples.adapters.SamplesSendChooseSampleListAdapter;
import com.pridalor.nm.view.samples.adapters.SamplesSendOrOfferListAdapter;
import com.pridalor.nm.view.samples.adapters.SamplesSendPurchaseCreditsListAdapter;
import com.pridalor.nm.view.samples.adapters.SamplesSendRecentListAdapter;
import com.pridalor.nm.view.send.SendFragment;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the recent-list listener so that tapping a sent sample in the recent list opens its
 * detail editor through onSentSampleViewEdit.
 */
public class SamplesFragment extends ExtFragment implements SamplesSendRecentListAdapter.SamplesSendRecentListAdapterListener
{

    private RelativeLayout containerView;

    private View sendOrOfferV;
    private View samplingV;

    private View sendSampleV;
    private View purchaseCreditsV;
    private View creditCardInfoV;
    private View purchaseConfirmV;

    private View chooseSampleV;

    private View selectProspectPage1V;
    private View selectProspectPage2V;
    private View confirmProspectV;

    /**
     * Ordered page names ("SendSample", "ChooseSample", "SelectProspectPage1") that currentViewPos
     * indexes. It is rebuilt on every reply and left empty for the coming-soon page. An empty list
     * makes any position out of range, so the next call to displayViewsWithOrder removes the
     * fragment.
     */
    private ArrayList<String> views = new ArrayList<String>();
    /**
     * Index into views of the page now shown. The next button adds one and back subtracts one. A
     * value below zero or at the list size closes the fragment instead of showing a page.
     */
    private int currentViewPos = 0;
    /**
     * Page that displayViewsWithOrder jumps to when choosing a sample is allowed. onCreate sets it
     * to 1 for a "SendSample" starting point and to 0 for "OfferSample", and the alert reply sets
     * it to 2. It is reset to 0 once the starting point is consumed, on back, and after the
     * picker's Done.
     */
    private int startingPage = 0;
    /**
     * Row of the credit package last tapped in the purchase list. showPurchaseConfirmV reads the
     * same row back from the adapter's data.
     */
    private int purchaseRowIndex;

    /**
     * Card-form fields in the order the keyboard toolbar's Next button visits them.
     * keyboardToolbarEntryNextCB moves fieldInFocus along this list.
     */
    private List<EditText> prospectNameFields;
    private EditText fieldInFocus;
    private List<String> telephoneStrings;
    private List<String> emailStrings;
    private Address addressPerson;

    /**
     * Message from the last reply, prefixed to the country name by the static
     * showAlertForMismatchCountries. It stays null until a reply carries
     * CountryShippingMustMatchProductMsg.
     */
    private static String countryShippingMustMatchProduct;
    /**
     * Static, so onCreate assigns it on every creation. Otherwise a value left by an earlier
     * instance would carry over.
     */
    public static boolean isAlertSample;
    /**
     * Prefilled prospect and sample from an alert reply's SendInfo. It is passed to showSendView
     * and read key by key for a send by web.
     */
    public static JSONObject sendInfoJSON;

    private SwipeRefreshLayout swipeRefreshLayout;

    //Send Sample View
    private SamplesSendRecentListAdapter sendRecentListAdapter;
    private SamplesSendPurchaseCreditsListAdapter sendPurchaseCreditsListAdapter;
    private SamplesSendChooseSampleListAdapter sendChooseSampleListAdapter;
    private SamplesSendOrOfferListAdapter samplesSendOrOfferListAdapter;
    private SamplesSamplingListAdapter samplesSamplingListAdapter;

    //ChooseSample page
    public static HashMap<String, String> countries;
    private SelectableListAdapter adapterCountry;
    private ArrayList<String> countriesList = new ArrayList<String>();

    private SelectableListAdapter adapterLanguage;
    private ArrayList<String> languagesList = new ArrayList<String>();

    /**
     * Optional map from a country abbreviation to an array of language abbreviations. When
     * present, the picker lists countries and languages from it, and Done requests new data from
     * the server instead of filtering the samples already loaded.
     */
    private JSONObject samplesCountries = null;
    /**
     * Display name to abbreviation for the states of the selected country. It is empty when the
     * reply's States entry for that country is a string or missing.
     */
    public static HashMap<String, String> states;
    public static Boolean isNewProspectDeviceContact;

    /**
     * Both maps are recreated on every reply. purchaseInfoMap gathers the chosen credit package
     * id, and sendInfoMap gathers SampleSKU plus the prospect keys that sendSample posts.
     */
    private HashMap<String, String> purchaseInfoMap;
    private HashMap<String, String> sendInfoMap;

    //Prospect 1 View
    public static ArrayList<MemberSendItem> members;

    //Prospect 2 View
    public static InvitationItem invitationItem;
    /**
     * Title, link and cover template id of the sample last chosen. They are set by a sample tap or
     * from SendInfo, and cleared each time the choose page is rebuilt.
     */
    public static String displaySampleTitle;
    public static String displaySampleUrl;
    public static String displaySampleTemplateId;
    public static JSONObject sampleViews;

    private FragmentActivity activity;

    // Server Fields
    private ServiceApiHelper serviceApiHelperPaymentInfo;
    private ServiceApiHelper serviceApiHelperVerifyAddress;
    private ServiceApiHelper serviceApiHelperPurchaseCredits;
    private ServiceApiHelper serviceApiHelperSendSample;
    private ServiceApiHelper serviceApiHelperGetSample;

    /**
     * Sample rows shown on the choose page, sorted by their Sequence value.
     */
    private ArrayList<JSONObject> sentL;
    /**
     * Sorts server rows by the numeric Sequence key. It is assigned in onCreateView and nulled in
     * onDestroyView, so every sort in this class must run while the view exists.
     */
    public static Comparator<JSONObject> jsonArrayComparator;
    /**
     * Sent samples shown in the recent list, converted with Gson. They are merged across reloads
     * and ordered with the highest SampleHistoryId first. A parse failure sets it to null, which
     * shows the empty card.
     */
    private ArrayList<SentSample> sentSamples;
    /**
     * Samples object of the applied country, keyed by language abbreviation. tempCountrySample
     * follows the picker until Done copies it back.
     */
    private JSONObject countrySample;
    private JSONObject tempCountrySample;

    private JSONObject samplesJSON;

    public String titleStr;
    private String mediaGridId;
    private String memberId;
    private TextView txtRightAction;

    private JSONArray sampleCountries;
    private JSONArray sampleLanguages;
    private HashMap<String, String> languages;
    private String sampleSKU;
    private String sampleCountry;
    private String sampleLanguage;
    private View nextView;
    private View backView;
    private View rightActionParentView;


    /**
     * Stages of the country and language fallback kept in whichCountryLanguage. CUSTOM is a saved
     * or device-locale pair, DEFAULT is the server's DefaultCountry/DefaultLanguage, and US is the
     * fixed pair US/en. When a reply has no samples for the requested pair, onGetSample moves from
     * CUSTOM to DEFAULT and from DEFAULT to US, then asks again; at US it stops.
     */
    private static final int US_COUNTRY_LANGUAGE = 3;
    private static final int DEFAULT_COUNTRY_LANGUAGE = 1;
    private static final int CUSTOM_COUNTRY_LANGUAGE = 0;

    /**
     * Current fallback stage for the request in flight, one of the three constants above.
     */
    private int whichCountryLanguage;
    /**
     * Server defaults, replaced on each reply by DefaultCountry and DefaultLanguage, or reset to
     * US/en when the reply lacks them.
     */
    private String defaultLanguageAbbr = "en";
    private String defaultCountryAbbr = "US";

    /**
     * Abbreviations of the pair requested and shown. They are static so other screens can read the
     * active country, and showAlertForMismatchCountries uses them.
     */
    public static String selectedCountryAbbr;
    public static String selectedLanguageAbbr;
    private String selectedCardBillingState = "";
    private String selectedLanguage = "";
    private String selectedCountry = "";
    /**
     * Pair captured when the choose page was built. clearSelectedCountryAndLanguage restores it.
     */
    private String defaultCountryCopy = "";
    private String defaultLanguageCopy = "";
    private String startingPoint;
    /**
     * Picker selections not yet applied. Done copies them into selectedCountry and
     * selectedLanguage, and reopening the menu resets them when they differ.
     */
    private String tempSelectedLanguage = "";
    private String tempSelectedCountry = "";
    /**
     * Last four characters of the existing-card label, shown on the purchase confirmation.
     */
    private String last4Digits = "";
    private String paymentToken = "";
    /**
     * Credits formatted with the pattern "#.##", so 3.0 shows as "3", 4.5 as "4.5", and 7.125 as
     * "7.12" under DecimalFormat's default half-even rounding.
     */
    private String creditsStr;
    private String creditsLabel;
    private String selectedExpMonth = "";
    private String sendMsgResponseStr;

    /**
     * Destinations for the "go" button of the credit-purchase dialog, filled by
     * onHasCreditPurchase and cleared before each use.
     */
    private String webPage = null;
    private String webPageSubAction = null;
    private String startApp = null;
    private String titlePurchaseCredits = null;

    private double credits = 0.0;

    /**
     * True when the reply's SendSampleByWeb is the string "1". A successful send then opens a
     * returned URL instead of reporting in the app, and the send view asks only for prospect
     * entry.
     */
    private boolean isSampleByWeb;
    /**
     * True when the reply's NoCredits is above zero. The credit bar and purchase option are then
     * hidden, and choosing a sample is always allowed.
     */
    private boolean isNoCreditsCustomer = false;
    /**
     * Ensures the alert flow's no-credits dialog on the first page is shown at most once per
     * instance.
     */
    private boolean alreadyShownNoCreditsDialog = false;

    private boolean useExistingCard = false;
    private boolean keyboardIsOpen = false;
    private boolean keyboardButtonsFirstTime = true;

    /**
     * ChooseSample.Samples from the reply: an object keyed by country abbreviation, each holding
     * arrays keyed by language abbreviation.
     */
    private JSONObject samples;
    /**
     * Open or closed state of the two picker lists. The header click listeners toggle them, and
     * closeCountryLanguageMenu resets both to closed.
     */
    private boolean isSelectedCountryListExpanded = false;
    private boolean isSelectedLanguageListExpanded = false;



    /**
     * Creates a fragment with no arguments. onCreate then sees null arguments, sets isAlertSample
     * to false, and the normal flow starts with no starting point.
     */
    public static SamplesFragment newInstance()
    {
        return new SamplesFragment();
    }

    /**
     * Creates a fragment for the alert flow. The absence of a StartingPoint key is what makes
     * onCreate treat these arguments as an alert.
     */
    public static SamplesFragment newInstance(String sampleSKU,
                                              String memberId,
                                              String sampleCountry,
                                              String sampleLanguage
    )
    {
        Bundle args = new Bundle();
        args.putString("SampleSKU", sampleSKU);
        args.putString("MemberId", memberId);
        args.putString("SampleCountry", sampleCountry);
        args.putString("SampleLanguage", sampleLanguage);

        SamplesFragment fragment = new SamplesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a fragment that opens at a named starting point, either "SendSample" or
     * "OfferSample", with an optional media grid id for offering.
     */
    public static SamplesFragment newInstance(String startingPoint, String title, String mediaGridId)
    {
        Bundle args = new Bundle();
        args.putString("StartingPoint", startingPoint);
        args.putString("Title", title);
        args.putString("MediaGridId", mediaGridId);

        SamplesFragment fragment = new SamplesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Splits the two entry modes by whether the arguments hold StartingPoint. With it, the
     * page-flow values are read. Without it, the sample SKU, member and pair are read for the
     * alert flow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null)
        {
            if (args.containsKey("StartingPoint"))
            {
                startingPoint = args.getString("StartingPoint", null);
                titleStr = args.getString("Title", null);
                mediaGridId = args.getString("MediaGridId", null);
                isAlertSample = false;
            }
            else
            {
                sampleSKU = args.getString("SampleSKU", null);
                memberId = args.getString("MemberId", null);
                sampleCountry = args.getString("SampleCountry", null);
                sampleLanguage = args.getString("SampleLanguage", null);
                isAlertSample = true;
            }
        }
        else
            isAlertSample = false;

        // Maps the starting point to a page index. Any other value, or none, leaves startingPage
        // at 0.
        if(startingPoint!=null && startingPoint.equals("SendSample"))
            startingPage = 1;
        else if(startingPoint!=null && startingPoint.equals("OfferSample"))
            startingPage = 0;
    }

    /**
     * Builds the shared frame (toolbar, keyboard toolbar, swipe refresh) and resets per-view
     * state. It then starts either the alert request or the normal one. Pages are added to
     * containerView only after a reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        parentView = inflater.inflate(R.layout.fragment_samples, container, false);

        // Inflated with no parent because it is later handed to the activity's right menu by
        // openCountryLanguageMenu rather than added here.
        rightActionParentView = inflater.inflate(R.layout.view_country_and_language, null);
        onProgress();
        // Must run after parentView is inflated. It depends on isAlertSample, which onCreate
        // already set.
        initPullRefresh();

        containerView = (RelativeLayout)parentView.findViewById(R.id.samplesParentRL);
        // Every page view and shared static is reset. A new view should not reuse pages or
        // selections left by an earlier view or instance, since the statics outlive the fragment.
        samplingV = null;
        sendOrOfferV = null;
        sendSampleV = null;
        purchaseCreditsV = null;
        creditCardInfoV = null;
        purchaseConfirmV = null;
        chooseSampleV = null;
        selectProspectPage1V = null;
        selectProspectPage2V = null;
        confirmProspectV = null;
        handleBackBtn = false;
        prospectNameFields = new ArrayList<EditText>();
        fieldInFocus = null;
        sendMsgResponseStr = null;
        members = null;
        invitationItem = null;
        isNewProspectDeviceContact = null;

        purchaseInfoMap = new HashMap<String, String>();
        sendInfoMap = new HashMap<String, String>();
        purchaseRowIndex = 0;
        addressPerson = null;

        displaySampleTitle = null;
        displaySampleUrl = null;
        sampleViews = null;
        sampleCountries = null;
        sampleLanguages = null;

        txtRightAction = parentView.findViewById(R.id.tv_right_action);
        View iv_right_action_icon = parentView.findViewById(R.id.iv_right_action_icon);
        showNavToolbar(false);
        iv_right_action_icon.setVisibility(View.VISIBLE);

        nextView = parentView.findViewById(R.id.view_next);
        backView = parentView.findViewById(R.id.view_back);

        // The localized sample label replaces any Title argument read in onCreate, so the toolbar
        // and later send views all use this label.
        changeTitleToolbar(titleStr = LocStringUtil.getString(activity, R.string.SAMPLE_LBL_TAG));

        // Compares rows by their Sequence value parsed as an integer, so 2 sorts before 10 (2 - 10
        // = -8), which a text comparison would reverse. A missing or non-numeric Sequence makes
        // the pair compare as equal.
        class SequenceComparator implements Comparator<JSONObject>
        {
            private static final String KEY_NAME = "Sequence";

            @Override
            public int compare(JSONObject one, JSONObject two)
            {

                int valA;
                int valB;

                try
                {
                    valA = Integer.valueOf(one.getString(KEY_NAME));
                    valB = Integer.valueOf(two.getString(KEY_NAME));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return 0;
                }

                return (valA - valB);
            }
        }

        // Shared by all the sorts in this class, including the ones in reply callbacks that run
        // after this method returns.
        jsonArrayComparator = new SequenceComparator();

        RelativeLayout keyboardToolbarSearchRL = (RelativeLayout)parentView.findViewById(R.id.memberTemplatekeyboardToolbarSearchRL);
        keyboardToolbarSearchRL.setBackgroundColor(Branding.appDefaultColorAlpha50);

        Button keyboardToolbarRightEntryB = (Button)parentView.findViewById(R.id.memberTemplatekeyboardToolbarRightEntryB);
        keyboardToolbarRightEntryB.setText(LocStringUtil.getString(activity, R.string.NEXT_LBL_TAG));
        keyboardToolbarRightEntryB.setTextColor(Branding.clientColor);
        Lib.setGradientDrawableColor(keyboardToolbarRightEntryB, Color.WHITE);
        // The keyboard toolbar's Next button moves focus through the card-form fields.
        keyboardToolbarRightEntryB.setOnClickListener(new OnOneClickListener()
        {
            @Override
            public void onOneClick(View v)
            {
                keyboardToolbarEntryNextCB();
            }
        });

        Button keyboardToolbarRightEntryA = (Button)parentView.findViewById(R.id.memberTemplatekeyboardToolbarRightEntryA);
        keyboardToolbarRightEntryA.setText(LocStringUtil.getString(activity, R.string.CLOSE_LBL_TAG));
        keyboardToolbarRightEntryA.setTextColor(Branding.clientColor);
        Lib.setGradientDrawableColor(keyboardToolbarRightEntryA, Color.WHITE);

        // The alert flow uses the sample's own pair and starts at the DEFAULT stage, so the
        // fallback can only go on to US/en. The normal flow lets updateList pick the pair and
        // stage.
        if (isAlertSample)
        {
            selectedCountryAbbr = sampleCountry;
            selectedLanguageAbbr = sampleLanguage;
            whichCountryLanguage = DEFAULT_COUNTRY_LANGUAGE;
            getSampleFromAlert(whichCountryLanguage);
        }
        else
            updateList();

        return parentView;
    }

    /**
     * Chooses the pair to request: first the pair saved by an earlier choose page, then the
     * country and language from Lib, otherwise the server defaults. The first two start at the
     * CUSTOM stage and the last at DEFAULT. For example, with nothing saved and Lib reporting
     * FR/fr, the request is FR/fr at CUSTOM.
     */
    private void updateList()
    {
        if (Globals.getSelectedCountrySample(activity) != null && Globals.getSelectedLanguageSample(activity) != null)
        {
            selectedCountryAbbr = Globals.getSelectedCountrySample(activity);
            selectedLanguageAbbr = Globals.getSelectedLanguageSample(activity);
            whichCountryLanguage = CUSTOM_COUNTRY_LANGUAGE;
        }
        else if (Lib.getCountry() != null && !Lib.getCountry().isEmpty() && Lib.getLanguage() != null && !Lib.getLanguage().isEmpty())
        {
            selectedCountryAbbr = Lib.getCountry();
            selectedLanguageAbbr = Lib.getLanguage();
            whichCountryLanguage = CUSTOM_COUNTRY_LANGUAGE;
        }
        else//default
        {
            selectedCountryAbbr = defaultCountryAbbr;
            selectedLanguageAbbr = defaultLanguageAbbr;
            whichCountryLanguage = DEFAULT_COUNTRY_LANGUAGE;
        }

        getSample(whichCountryLanguage);
    }

    /**
     * Only the normal flow gets pull-to-refresh. A pull reloads the data only from the first page,
     * and the spinner is stopped at once rather than kept until the reply arrives.
     */
    private void initPullRefresh()
    {
        swipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh);

        if (!isAlertSample)
        {
            swipeRefreshLayout.setDistanceToTriggerSync(-1);
            swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);
            swipeRefreshLayout.setOnRefreshListener(() ->
            {
                if (currentViewPos == 0)
                    updateList();
                swipeRefreshLayout.setRefreshing(false);
            });
        }
    }

    /**
     * Keeps the activity reference from attachment so it is set even before onCreateView assigns
     * it again.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof FragmentActivity)
        {
            activity = (FragmentActivity)context;
        }
    }

    /**
     * Re-tints the toolbar icons on every resume, using the activity's static helper.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        StartupActivity.setColorToImages((ViewGroup)parentView.findViewById(R.id.toolbar));
    }

    /**
     * Stops every pending request first, so no reply callback runs against the fields nulled
     * below. The static fields are cleared because they are shared and outlive this instance.
     * super runs last, after all references are released.
     */
    @Override
    public void onDestroyView()
    {
        if (serviceApiHelperPaymentInfo != null)
            serviceApiHelperPaymentInfo.stopCall();

        if (serviceApiHelperVerifyAddress != null)
            serviceApiHelperVerifyAddress.stopCall();

        if (serviceApiHelperPurchaseCredits != null)
            serviceApiHelperPurchaseCredits.stopCall();

        if (serviceApiHelperSendSample != null)
            serviceApiHelperSendSample.stopCall();

        if (serviceApiHelperGetSample != null)
            serviceApiHelperGetSample.stopCall();

        ((StartupActivity)activity).clearViewInRightMenu();

        countries = null;
        states = null;
        jsonArrayComparator = null;

        displaySampleTitle = null;
        displaySampleUrl = null;
        displaySampleTemplateId = null;
        sampleViews = null;
        members = null;
        invitationItem = null;
        isNewProspectDeviceContact = null;

        selectedCountryAbbr = null;
        selectedLanguageAbbr = null;

        samplesJSON = null;
        sentL = null;
        languages = null;
        prospectNameFields = null;
        telephoneStrings = null;
        emailStrings = null;
        countriesList = null;
        languagesList = null;

        purchaseInfoMap = null;
        sendInfoMap = null;

        samples = null;
        countrySample = null;
        tempCountrySample = null;
        sampleCountries = null;
        sampleLanguages = null;

        containerView = null;
        fieldInFocus = null;
        rightActionParentView = null;
        sendOrOfferV = null;
        samplingV = null;
        sendSampleV = null;
        purchaseCreditsV = null;
        creditCardInfoV = null;
        purchaseConfirmV = null;
        chooseSampleV = null;
        selectProspectPage1V = null;
        selectProspectPage2V = null;
        confirmProspectV = null;
        selectedCardBillingState = null;
        selectedLanguage = null;
        selectedCountry = null;
        defaultCountryCopy = null;
        defaultLanguageCopy = null;
        tempSelectedLanguage = null;
        tempSelectedCountry = null;
        last4Digits = null;
        paymentToken = null;
        selectedExpMonth = null;
        sendMsgResponseStr = null;

        webPage = null;
        webPageSubAction = null;
        startApp = null;

        serviceApiHelperVerifyAddress = null;
        serviceApiHelperPaymentInfo = null;
        serviceApiHelperPurchaseCredits = null;
        serviceApiHelperSendSample = null;
        serviceApiHelperGetSample = null;

        addressPerson = null;
        sendRecentListAdapter = null;
        sendPurchaseCreditsListAdapter = null;
        sendChooseSampleListAdapter = null;
        samplesSendOrOfferListAdapter = null;
        samplesSamplingListAdapter = null;
        adapterCountry = null;
        adapterLanguage = null;
        activity = null;
        views = null;
        parentView = null;
        samplesCountries = null;
        defaultLanguageAbbr = null;
        defaultCountryAbbr = null;
        sampleSKU = null;
        memberId = null;
        sampleCountry = null;
        sampleLanguage = null;
        sendInfoJSON = null;

        containerView = null;
        nextView = null;
        backView = null;

        super.onDestroyView();
    }

    /**
     * Both the light and the dark night modes refresh the adapters' colors. An undefined night
     * mode leaves them unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode)
        {
            case Configuration.UI_MODE_NIGHT_NO: // Night mode is not active, we're using the light theme
            case Configuration.UI_MODE_NIGHT_YES: // Night mode is active, we're using dark theme
                handleDarkMode();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     *	Back is pushed
     */
    @Override
    public void onBackPressed()
    {
        startingPage = 0;
        currentViewPos--;
        if (currentViewPos == 0)
            swipeRefreshLayout.setEnabled(true);
        // Actions based on the current view.
        displayViewsWithOrder();
    }

    /**
     * Opens the detail editor for a sent sample, passing the reply's States object as a string, or
     * an empty string when it is absent. The listener then handles three outcomes: show the
     * prospect, apply an update, or apply a cancellation.
     */
    @Override
    public void onSentSampleViewEdit(SentSample sentSample)
    {
        String states = "";

        try
        {
            if(samplesJSON.has("States"))
                states = samplesJSON.getJSONObject("States").toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        SamplesSentDetailFragment samplesSentDetailFragment = SamplesSentDetailFragment.newInstance(sentSample, states);
        samplesSentDetailFragment.setListener(new SamplesSentDetailFragment.SamplesSentDetailFragmentListener()
        {
            @Override
            public void onActionSelected(SentSample updatedSentSample, double credits, SamplesSentDetailFragment.SentSampleAction sentSampleAction)
            {
                if (sentSampleAction.equals(SamplesSentDetailFragment.SentSampleAction.VIEW_SAMPLE_PROSPECT))
                {
                    if(activity instanceof StartupActivity)
                    {
                        // The prospect id arrives as a string and is parsed to the int that
                        // showMemberDetail takes.
                        int prospectMemberId = Integer.parseInt(updatedSentSample.getProspectMemberId());
                        ((StartupActivity)activity).showMemberDetail(prospectMemberId, false);
                    }
                }
                else if (sentSampleAction.equals(SamplesSentDetailFragment.SentSampleAction.UPDATED_SAMPLE))
                {
                    updateSample(updatedSentSample);
                    // MSG_CONTENT_CHANGED is broadcast locally so that other screens registered
                    // for it can reload.
                    Intent messageContentChanged = new Intent("MSG_CONTENT_CHANGED");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(messageContentChanged);
                }
                else if (sentSampleAction.equals(SamplesSentDetailFragment.SentSampleAction.CANCELLED_SAMPLE))
                {
                    // The detail screen returns the new credit balance with a cancellation.
                    // cancelSample treats -1 as no balance given.
                    cancelSample(updatedSentSample, credits);
                    Intent messageContentChanged = new Intent("MSG_CONTENT_CHANGED");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(messageContentChanged);
                }
            }
        });
        FragmentUtil.add(activity, samplesSentDetailFragment, true);
    }

    /**
     *	Server Calls
     */
    private void getSample(int type)
    {
        whichCountryLanguage = type;

        SamplesMessage samplesMessage = SamplesMessage.create(selectedCountryAbbr, selectedLanguageAbbr);

        RequestObject request = new RequestObject(samplesMessage, Constants.MsgTypeSamples);
        serviceApiHelperGetSample = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetSample.enqueue(request, true,
                new ServiceApiHelper.CallBack<JSONObject>()
                {
                    @Override
                    public void onMsgReceive(JSONObject message)
                    {
                        onGetSample(message, type);
                    }
                    @Override
                    public void onMsgFailure(String errMsg)
                    {
                        onFailure(errMsg);
                    }
                    @Override
                    public void onHttpFailure()
                    {
                        onFailure(null);
                    }
                });
    }

    /**
     * Alert-flow request carrying the sample SKU and member id along with the pair. The reply goes
     * to onGetSampleFromAlert, which can call this method again at the US stage.
     */
    private void getSampleFromAlert(int type)
    {
        SamplesAlertSendSampleMessage samplesAlertSendSampleMessage = SamplesAlertSendSampleMessage.create(sampleSKU, memberId, selectedCountryAbbr, selectedLanguageAbbr);
        RequestObject request = new RequestObject(samplesAlertSendSampleMessage, Constants.MsgTypeSamplesAlertSendSample);
        serviceApiHelperGetSample = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetSample.enqueue(request, true,
                new ServiceApiHelper.CallBack<JSONObject>()
                {
                    @Override
                    public void onMsgReceive(JSONObject message)
                    {
                        onGetSampleFromAlert(message, type);
                    }
                    @Override
                    public void onMsgFailure(String errMsg)
                    {
                        onFailure(errMsg);
                    }
                    @Override
                    public void onHttpFailure()
                    {
                        onFailure(null);
                    }
                });
    }

    /**
     * Posts the collected send keys. The joined first and last name is kept for the success
     * handler, and the try leaves it empty when the map is null.
     */
    private void sendSample(HashMap<String, String> sendInfoMap)
    {

        String prospectName = "";
        try
        {
            String firstName = sendInfoMap.get("FirstName");
            String lastName = sendInfoMap.get("LastName");
            prospectName = firstName + " " + lastName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        RequestObject request = new RequestObject(SampleSendMessage.create(sendInfoMap), Constants.MsgTypeSendSample);

        final String finalProspectName = prospectName;
        serviceApiHelperSendSample = ServiceApiHelper.getInstance(activity);
        // The helper's own error alerts are turned off for this call. The alerts shown for a send
        // come from onFailure and onSendSample.
        serviceApiHelperSendSample.enableErrorAlerts(false);
        serviceApiHelperSendSample.enqueue(request, false,
                new ServiceApiHelper.CallBack<JSONObject>()
                {
                    @Override
                    public void onMsgReceive(JSONObject message)
                    {
                        onSendSample(message, finalProspectName);
                    }
                    @Override
                    public void onMsgFailure(String errMsg)
                    {
                        onFailure(errMsg);
                    }
                    @Override
                    public void onHttpFailure()
                    {
                        onFailure(null);
                    }
                });
    }

    /**
     *	Display
     */
    private void displayViewsWithOrder()
    {
        int size = views.size();

        boolean showChooseSample = false;
        JSONObject chooseSampleJSON = null;
        try
        {
            chooseSampleJSON = sampleViews.getJSONObject("ChooseSample");
            if (credits <= 0 && chooseSampleJSON.has("NoCreditMsg") && !isNoCreditsCustomer)
                showChooseSample = false;
            else
                showChooseSample = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //show offer/send view first
        if (startingPage != 0 && (showChooseSample || isNoCreditsCustomer))
            currentViewPos = startingPage;


        // Out of range means back was pressed on the first page, or views is empty. The prospect
        // statics are cleared, and the fragment is removed only when it is on top, so a fragment
        // stacked above it is not popped by mistake.
        if (currentViewPos < 0 || currentViewPos >= size)
        {
            invitationItem = null;
            members = null;
            isNewProspectDeviceContact = null;
            if (FragmentUtil.amITop(activity, this))
                FragmentUtil.remove(activity);

            if (currentViewPos == 0)
                swipeRefreshLayout.setEnabled(true);
            else
                swipeRefreshLayout.setEnabled(false);
            return;
        }

        String viewName = views.get(currentViewPos);

        // The buttons are rebound on every display, so their actions always use the current page
        // state.
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        nextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                currentViewPos++;
                displayViewsWithOrder();
            }
        });

        // In the alert flow the no-credits prompt appears on the first page by itself, since the
        // user cannot reach ChooseSample. The flag keeps it to one showing.
        if (isAlertSample && (currentViewPos == 0 && !showChooseSample) && !isNoCreditsCustomer && !alreadyShownNoCreditsDialog)
        {
            showNoCreditsDialog(chooseSampleJSON);
            alreadyShownNoCreditsDialog = true;
        }

        changeTitleToolbar(titleStr);
        switch (viewName)
        {
            // Each page is built in its own try, so a malformed page section is logged and the
            // rest of this method still runs.
            case "SendSample":
                try
                {
                    showSendSampleView(true);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case "ChooseSample":
                try
                {
                    // When blocked, the dialog is shown and the index goes back by one, undoing
                    // the next-button step so the user stays on the send page.
                    if (showChooseSample || isNoCreditsCustomer)
                        showChooseSamplesView();
                    else
                    {
                        showNoCreditsDialog(chooseSampleJSON);
                        currentViewPos--;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            // SelectProspectPage1 has no page of its own. It opens the send screen on top and
            // steps the index back, so closing that screen returns to ChooseSample. In the alert
            // flow without coupons, the choose page is built first so it sits under the send
            // screen.
            case "SelectProspectPage1":
                try
                {
                    if (isAlertSample && !Globals.useCoupons)
                    {
                        showChooseSamplesView();
                    }

                    showSendView(sendInfoJSON);
                    currentViewPos--;

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }

        // A starting point is acted on once. "SendSample" was already handled by the startingPage
        // jump, so only "OfferSample" opens the media grid. Both values are then cleared so later
        // displays behave normally.
        if (startingPoint != null && !startingPoint.isEmpty())
        {
            boolean sendSampleReady = startingPoint != null && startingPoint.equals("SendSample") && chooseSampleV != null;
            if (!sendSampleReady && startingPoint != null && startingPoint.equals("OfferSample"))
                showOfferSampleView(mediaGridId, titleStr);
            startingPoint = null;
            startingPage = 0;
        }

        // Pull-to-refresh is active only on the first page, the only page whose refresh reloads
        // data.
        if (currentViewPos == 0)
            swipeRefreshLayout.setEnabled(true);
        else
            swipeRefreshLayout.setEnabled(false);
    }

    /**
     * Replaces all content with a text-only page that has just a back button. views is emptied
     * before this is called, so back takes the index to -1 and removes the fragment.
     */
    void showComingSoonView(String message)
    {
        try
        {
            containerView.removeAllViews();
            showNavToolbar(true);
            showNextButton(false, null);
            showBackButton(true, null);

            View view = LayoutInflater.from(activity).inflate(R.layout.view_samples_coming_soon, null);
            containerView.addView(view);

            View filterLayout = parentView.findViewById(R.id.ll_filter);
            filterLayout.setVisibility(View.GONE);
            TextView comingSoonTv = view.findViewById(R.id.tv_coming_soon);
            comingSoonTv.setText(message);

            backView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });

            // onReady is called here because the reply handlers return early after this page
            // without reaching their own onReady.
            onReady();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the first page in three parts: the recent sent samples, the send, offer and purchase
     * tiles, and the credit bar. A missing SendSample section leaves the container empty and
     * returns.
     */
    void showSendSampleView(boolean isFirstTime)
    {
        //1. Recent Section
        JSONObject sendSampleJSON = null;
        try
        {
            containerView.removeAllViews();
            sendSampleJSON  = sampleViews.getJSONObject("SendSample");
            try
            {
                JSONArray sentArray = sendSampleJSON.getJSONArray("Sents");

                // Sents rows are ordered by Sequence before conversion, which fixes the order used
                // on the first load.
                ArrayList<JSONObject> sents = Lib.copyToJsonArrayList(sentArray);
                Collections.sort(sents, jsonArrayComparator);

                SentSample sentSample;
                Gson gson = new Gson();
                // On a reload, only samples not already in the list (by contains) are added, and
                // the list is re-sorted after each addition. The first load takes the rows in
                // Sequence order without the id sort.
                if (sentSamples != null)
                {
                    for (JSONObject sent : sents)
                    {
                        sentSample = gson.fromJson(sent.toString(), SentSample.class);
                        if (!sentSamples.contains(sentSample))
                        {
                            sentSamples.add(sentSample);

                            // newest sample history id first
                            class SampleHistoryIdComparator implements Comparator<SentSample>
                            {
                                @Override
                                public int compare(SentSample one, SentSample two)
                                {

                                    int valOne;
                                    int valTwo;

                                    try
                                    {
                                        valOne = Integer.valueOf(two.getSampleHistoryId());
                                        valTwo = Integer.valueOf(one.getSampleHistoryId());
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        return 0;
                                    }

                                    return (valOne - valTwo);
                                }
                            }
                            Collections.sort(sentSamples, new SampleHistoryIdComparator());
                        }
                    }

                }
                else
                {
                    sentSamples = new ArrayList<SentSample>();
                    for (JSONObject sent : sents)
                    {
                        sentSample = gson.fromJson(sent.toString(), SentSample.class);
                        sentSamples.add(sentSample);
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure while reading or converting Sents drops the whole list, and the page
                // then shows the empty-history card.
                sentSamples = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        //2. Send Or Offer Section
        ArrayList<JSONObject> sampleOptions = null;
        try
        {

            // SendOrOffer may be an array of tiles or an object whose Views array holds them. When
            // neither is present, sampleOptions stays null, the sort throws, and the catch leaves
            // no server tiles.
            JSONObject sendOrOffer = null;
            JSONArray sendOrOfferArray = null;
            if (sampleViews.has("SendOrOffer"))
            {
                if (sampleViews.get("SendOrOffer") instanceof JSONArray)
                {
                    sendOrOfferArray = sampleViews.getJSONArray("SendOrOffer");
                }
                else
                    sendOrOffer = sampleViews.getJSONObject("SendOrOffer");
            }

            if (sendOrOfferArray != null)
                sampleOptions = Lib.copyToJsonArrayList(sendOrOfferArray);

            if (sendOrOffer != null)
            {
                JSONArray views = sendOrOffer.getJSONArray("Views");
                sampleOptions = Lib.copyToJsonArrayList(views);
            }
            Collections.sort(sampleOptions, jsonArrayComparator);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            showNavToolbar(true);
            showNextButton(false, null);
            showBackButton(false, null);
            sendSampleV = LayoutInflater.from(activity).inflate(R.layout.view_samples_send_sample, null);
            containerView.addView(sendSampleV);

            TextView creditsTV = (TextView)sendSampleV.findViewById(R.id.sendSampleCredits);
            creditsTV.setTextColor(Branding.clientColor);

            View filterLayout = parentView.findViewById(R.id.ll_filter);
            filterLayout.setVisibility(View.GONE);

            //Purchase Credits Option
            ArrayList<SampleOption> sampleSendOrOfferOptions = new ArrayList<SampleOption>();

            //Credits Bar
            View viewSendSampleCredits = (View)sendSampleV.findViewById(R.id.ll_title);
            // The credit bar and the purchase tile exist only for customers who can hold credits.
            // The purchase tile is added before the server tiles, so it is always first. It is
            // skipped when PurchaseButtonLabel or PurchaseButtonImage is missing.
            if (!isNoCreditsCustomer)
            {
                creditsStr = new DecimalFormat("#.##").format(credits);
                creditsLabel = sendSampleJSON.getString("CreditsLabel");
                creditsTV.setText(creditsStr);
                TextView creditsLabelTV = (TextView)sendSampleV.findViewById(R.id.sendSampleCreditsLabel);
                creditsLabelTV.setText(creditsLabel);
                viewSendSampleCredits.setVisibility(View.VISIBLE);
                try
                {
                    titlePurchaseCredits = sendSampleJSON.getString("PurchaseButtonLabel");
                    String image = sendSampleJSON.getString("PurchaseButtonImage");
                    String title = titlePurchaseCredits;
                    String subTitle = titlePurchaseCredits;
                    sampleSendOrOfferOptions.add(new SampleOption(title, "", subTitle, image, "0", null, "PURCHASE"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
                viewSendSampleCredits.setVisibility(View.GONE);

            if (sampleOptions != null && sampleOptions.size() > 0)
                for (JSONObject sampleOptionJSON : sampleOptions)
                    sampleSendOrOfferOptions.add(new Gson().fromJson(sampleOptionJSON.toString(), SampleOption.class));

            RecyclerView sendOrOfferRV = (RecyclerView)sendSampleV.findViewById(R.id.rv_samples_send_or_offer);
            if (sampleSendOrOfferOptions.size() > 0)
            {
                // The screen width sets the tile width. Two or three tiles share the width evenly,
                // and one tile or more than three take a third of it each, so four or more scroll
                // sideways. At 1080 px: two tiles are 540 each, one tile 360, and five tiles 360
                // each.
                Display display = activity.getWindowManager().getDefaultDisplay();
                int width;
                try
                {
                    width = getResources().getDisplayMetrics().widthPixels;
                }
                catch (NoSuchMethodError e)
                {
                    width = display.getWidth();
                }
                int atMostCellWidth = width/3;
                int cellWidthPx = atMostCellWidth;
                if(sampleSendOrOfferOptions.size()>1 && sampleSendOrOfferOptions.size()<=3)
                    cellWidthPx = width / sampleSendOrOfferOptions.size();
                // Purchase opens the credit flow, send moves to the next page (ChooseSample), and
                // offer opens the media grid for that tile.
                SamplesSendOrOfferListAdapter.OnSamplesSendOrOfferListener listener = new SamplesSendOrOfferListAdapter.OnSamplesSendOrOfferListener()
                {
                    @Override
                    public void onPurchaseCreditsSelected()
                    {
                        showPurchaseCreditsView(titlePurchaseCredits);
                    }

                    @Override
                    public void onSendSampleSelected(String sampleSKU)
                    {
                        currentViewPos++;
                        displayViewsWithOrder();
                    }

                    @Override
                    public void onOfferSampleSelected(String mediaGridId, String sampleSKU, String title)
                    {
                        showOfferSampleView(mediaGridId, title);
                    }
                };

                samplesSendOrOfferListAdapter = new SamplesSendOrOfferListAdapter(sampleSendOrOfferOptions, cellWidthPx, listener);

                sendOrOfferRV.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                sendOrOfferRV.setLayoutManager(layoutManager);
                sendOrOfferRV.setAdapter(samplesSendOrOfferListAdapter);

                sendOrOfferRV.setVisibility(View.VISIBLE);
            }
            else
                sendOrOfferRV.setVisibility(View.GONE);

            //Manage Prospects Section
            View emptySentSamplesRL = parentView.findViewById(R.id.rl_card_empty);
            TextView emptySentSampleTV = (TextView) parentView.findViewById(R.id.tv_message_empty_Card);
            TextView openContentCardTV = (TextView) parentView.findViewById(R.id.tv_message_get_content_card);
            emptySentSampleTV.setText(LocStringUtil.getString(activity, R.string.NO_SAMPLE_SENTS_LBL_TAG));
            openContentCardTV.setVisibility(View.GONE);

            if (sentSamples == null || sentSamples.isEmpty())
            {
                emptySentSamplesRL.setVisibility(View.VISIBLE);
                return;
            }
            RecyclerView recentRV  = (RecyclerView)sendSampleV.findViewById(R.id.rv_send_sample_recent);
            recentRV.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            recentRV.setLayoutManager(layoutManager);

            // The adapter is created once and refilled on reloads, so the listener set here stays
            // attached.
            if (sendRecentListAdapter == null)
            {
                sendRecentListAdapter = new SamplesSendRecentListAdapter(sentSamples);
                sendRecentListAdapter.setListener(this);
            }
            else
                sendRecentListAdapter.setData(sentSamples);
            recentRV.setAdapter(sendRecentListAdapter);

            recentRV.setVisibility(View.VISIBLE);
            emptySentSamplesRL.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the sample list page. When the reply has both Countries and Languages, Samples is
     * an object keyed by country then language, and the country and language picker is prepared.
     * Otherwise Samples is a flat array and the filter is hidden. Any earlier sample choice is
     * cleared first.
     */
    void showChooseSamplesView()
    {
        try
        {
            containerView.removeAllViews();
            JSONObject chooseSampleJSON = sampleViews.getJSONObject("ChooseSample");

            displaySampleTitle = null;
            displaySampleUrl = null;
            displaySampleTemplateId = null;
            sendInfoMap.remove("SampleSKU");

            showNavToolbar(true);
            showNextButton(false, null);
            chooseSampleV = LayoutInflater.from(activity).inflate(R.layout.view_samples_choose_sample, null);
            containerView.addView(chooseSampleV);

            View filterLayout = parentView.findViewById(R.id.ll_filter);

            JSONArray samplesArray;
            if (sampleCountries!=null && sampleLanguages!=null )
            {
                try
                {
                    samples = chooseSampleJSON.getJSONObject("Samples");

                    // Captured for clearSelectedCountryAndLanguage, which restores this pair.
                    defaultCountryCopy = selectedCountryAbbr.trim();
                    defaultLanguageCopy = selectedLanguageAbbr.trim();

                    // Saving the pair makes updateList pick it at the CUSTOM stage the next time
                    // the fragment loads.
                    Globals.setSelectedCountrySample(activity, selectedCountryAbbr);
                    Globals.setSelectedLanguageSample(activity, selectedLanguageAbbr);

                    // A country or language missing from Samples throws here, and the catch shows
                    // an empty list instead of failing the page.
                    countrySample = samples.getJSONObject(selectedCountryAbbr);
                    samplesArray = countrySample.getJSONArray(selectedLanguageAbbr);
                    sentL = Lib.copyToJsonArrayList(samplesArray);
                    Collections.sort(sentL, jsonArrayComparator);
                }
                catch(Exception e)
                {
                    sentL = new ArrayList<JSONObject>();
                }

                countries = getHashMap(sampleCountries);
                languages = getHashMap(sampleLanguages);

                JSONObject statesJSONOrdered = samplesJSON.getJSONObject("States");
                // A country's States entry is either a string, in which case it has no state list,
                // or an object holding a States array. Only the object form fills states.
                if (statesJSONOrdered.has(selectedCountryAbbr) && !(statesJSONOrdered.get(selectedCountryAbbr) instanceof String))
                {
                    JSONArray statesArray = samplesJSON.getJSONObject("States").getJSONObject(selectedCountryAbbr).getJSONArray("States");
                    Lib.copyToJsonArrayList(statesArray);
                    states = getHashMap(statesArray);
                }
                else
                    states = new HashMap<String, String>();

                // With SamplesCountries, only the countries it lists are offered. Otherwise every
                // country name from Countries is offered. Either list is sorted by name next.
                if(samplesCountries!=null)//check countries for custom languages
                {
                    countriesList = getCountriesFromSaplesCountries();
                }
                else
                    countriesList = getKeysFromHashMap(countries);

                Collections.sort(countriesList);
                selectedCountry = getKeyFromValue(countries, selectedCountryAbbr);

                if(samplesCountries!=null)
                {
                    languagesList = getLanguagesFromSaplesCountries(selectedCountryAbbr);
                }
                else
                {
                    languagesList = getLanguagesForCountry(countrySample);
                }

                selectedLanguage = getKeyFromValue(languages, selectedLanguageAbbr);
                // The picker starts from the applied pair, so an unapplied earlier pick is
                // dropped.
                tempSelectedCountry = selectedCountry;
                tempSelectedLanguage = selectedLanguage;
                tempCountrySample = countrySample;

                TextView rightActionCountryLabelTV = rightActionParentView.findViewById(R.id.tv_country_label);
                rightActionCountryLabelTV.setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));
                TextView rightActionLanguageLabelTV = rightActionParentView.findViewById(R.id.tv_language_label);
                rightActionLanguageLabelTV.setText(LocStringUtil.getString(activity, R.string.LANGUAGE_LBL_TAG));

                LinearLayout countryLL = rightActionParentView.findViewById(R.id.ll_country);
                LinearLayout languageLL = rightActionParentView.findViewById(R.id.ll_language);
                RelativeLayout countryOptionLL = rightActionParentView.findViewById(R.id.rl_selected_country);
                RelativeLayout languageOptionLL = rightActionParentView.findViewById(R.id.rl_selected_language);
                View selectedCountryV = rightActionParentView.findViewById(R.id.iv_selected_country);
                View selectedLanguageV = rightActionParentView.findViewById(R.id.iv_selected_language);
                RecyclerView countryRV = rightActionParentView.findViewById(R.id.rv_country);
                RecyclerView languageRV = rightActionParentView.findViewById(R.id.rv_language);

                TextView selectedCountryTV = rightActionParentView.findViewById(R.id.tv_selected_country);
                TextView selectedLanguageTV = rightActionParentView.findViewById(R.id.tv_selected_language);
                selectedCountryTV.setTextColor(Branding.clientColor);
                selectedLanguageTV.setTextColor(Branding.clientColor);

                countryRV.setVisibility(View.GONE);
                languageRV.setVisibility(View.GONE);


                filterLayout.setOnClickListener(new OnOneClickListener()
                {
                    @Override
                    public void onOneClick(View v)
                    {
                        openCountryLanguageMenu();
                    }
                });

                //Set country language text
                if (languagesList.size() <= 1 && countriesList.size() <= 1)
                    filterLayout.setVisibility(View.GONE);
                else
                {
                    filterLayout.setVisibility(View.VISIBLE);
                    String textCountryLanguage = "";
                    if(countriesList.size()>1)
                    {
                        textCountryLanguage = selectedCountry;
                        selectedCountryTV.setText(selectedCountry);
                    }
                    else
                        countryLL.setVisibility(View.GONE);

                    if (languagesList.size() > 1)
                    {
                        textCountryLanguage = selectedCountry + " | " + selectedLanguage;
                        selectedLanguageTV.setText(selectedLanguage);
                    }
                    else
                    {
                        textCountryLanguage = selectedCountry + " | " + selectedLanguage;
                        languageLL.setVisibility(View.GONE);
                    }

                    txtRightAction.setText(textCountryLanguage);
                }

                // The country list is only built when there is a choice. A missing adapter also
                // makes the header click do nothing.
                if (countriesList != null && countriesList.size() > 1)
                {
                    countryRV.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                    countryRV.setLayoutManager(layoutManager);

                    // Index of the applied country. It is -1 when the name is not in the list.
                    int pos = countriesList.indexOf(selectedCountry);
                    adapterCountry = new SelectableListAdapter(countriesList, null, null, pos);
                    adapterCountry.setNewColors(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,
                            Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common),
                            Branding.clientColor);
                    adapterCountry.setLeftMargin(Lib.converDpToPixel(activity, 32));
                    adapterCountry.setEnableColorFilterDarkMode(true);
                    // A country tap updates the pending country and recomputes its languages. It
                    // keeps the pending language if still offered, then tries it as an
                    // abbreviation, then falls back to the first language or an empty string. For
                    // example, a pending "English" with only "French" and "German" offered becomes
                    // "French" when the list is sorted. The header is then clicked to collapse the
                    // list.
                    adapterCountry.setListener(new SelectableListAdapter.OnItemClickListener()
                    {
                        @Override
                        public void onItemClicked(int pos, int age)
                        {
                            try
                            {
                                adapterCountry.setSelectedPos(pos);
                                tempSelectedCountry = countriesList.get(pos);

                                TextView selectedCountryTV = (TextView) rightActionParentView.findViewById(R.id.tv_selected_country);
                                TextView selectedLanguageTV = (TextView) rightActionParentView.findViewById(R.id.tv_selected_language);

                                String abbr = null;
                                if (countries != null)
                                    abbr = countries.get(tempSelectedCountry);

                                if (abbr != null)
                                {
                                    if(samplesCountries!=null)//check countries for custom languages
                                        languagesList = getLanguagesFromSaplesCountries(abbr);
                                    else
                                    {
                                        // tempCountrySample follows the country picked here. Done
                                        // copies it into countrySample.
                                        tempCountrySample = samples.getJSONObject(abbr);
                                        languagesList = getLanguagesForCountry(tempCountrySample);
                                    }
                                    if (languagesList.contains(tempSelectedLanguage))
                                        tempSelectedLanguage = tempSelectedLanguage;
                                    else
                                    {
                                        tempSelectedLanguage = getKeyFromValue(languages, tempSelectedLanguage);
                                        if (languagesList.contains(tempSelectedLanguage))
                                            tempSelectedLanguage = tempSelectedLanguage;
                                        else
                                        {
                                            if (languagesList.size() > 0)
                                                tempSelectedLanguage = languagesList.get(0);
                                            else
                                                tempSelectedLanguage = "";
                                        }
                                    }
                                    int posLanguage = languagesList.indexOf(tempSelectedLanguage);
                                    if (adapterLanguage != null)
                                    {
                                        adapterLanguage.setItems(languagesList, null, null);
                                        adapterLanguage.setEnableColorFilterDarkMode(true);
                                        adapterLanguage.setSelectedPos(posLanguage);
                                    }
                                    if (tempSelectedCountry != null)
                                    {
                                        selectedCountryTV.setText(tempSelectedCountry);
                                    }
                                    if (tempSelectedLanguage != null)
                                    {
                                        selectedLanguageTV.setText(tempSelectedLanguage);
                                    }
                                }

                                RelativeLayout countryOptionLL = rightActionParentView.findViewById(R.id.rl_selected_country);
                                // Simulates a header tap, which toggles the expanded state and so
                                // closes the country list after a pick.
                                countryOptionLL.performClick();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    countryRV.setAdapter(adapterCountry);
                    ViewCompat.setNestedScrollingEnabled(countryRV, false);
                }

                // The language list is built only for a real choice. Its taps change only the
                // pending language and then collapse the list the same way.
                if (languagesList != null && languagesList.size() > 1)
                {
                    languageRV.setLayoutManager(new LinearLayoutManager(activity));
                    int posL = languagesList.indexOf(selectedLanguage);
                    adapterLanguage = new SelectableListAdapter(languagesList, null, null, posL);
                    adapterLanguage.setNewColors(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE,
                            Branding.clientColor, ContextCompat.getColor(activity, R.color.black_common),
                            Branding.clientColor);
                    adapterLanguage.setLeftMargin(Lib.converDpToPixel(activity, 32));
                    adapterLanguage.setListener(new SelectableListAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClicked(int pos, int age) {
                            adapterLanguage.setSelectedPos(pos);

                            tempSelectedLanguage = languagesList.get(pos);
                            TextView selectedCountryTV = (TextView) rightActionParentView.findViewById(R.id.tv_selected_country);
                            TextView selectedLanguageTV = (TextView) rightActionParentView.findViewById(R.id.tv_selected_language);

                            if (tempSelectedCountry != null)
                            {
                                selectedCountryTV.setText(tempSelectedCountry);
                            }
                            if (tempSelectedLanguage != null)
                            {
                                selectedLanguageTV.setText(tempSelectedLanguage);
                            }

                            RelativeLayout languageOptionLL = rightActionParentView.findViewById(R.id.rl_selected_language);
                            languageOptionLL.performClick();
                        }
                    });
                    languageRV.setAdapter(adapterLanguage);
                    ViewCompat.setNestedScrollingEnabled(languageRV, false);
                }


                // Each header toggles its list and rotates its arrow. The toggle is skipped when
                // no adapter exists, so a single-entry list never opens.
                countryOptionLL.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (adapterCountry != null)
                        {
                            isSelectedCountryListExpanded = !isSelectedCountryListExpanded;
                            if (isSelectedCountryListExpanded)
                                animateExpand(selectedCountryV);
                            else
                                animateCollapse(selectedCountryV);
                            countryRV.setVisibility(isSelectedCountryListExpanded ? View.VISIBLE : View.GONE);

                            countryRV.scheduleLayoutAnimation();
                            countryRV.invalidate();
                        }
                    }
                });

                languageOptionLL.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (adapterLanguage != null)
                        {
                            isSelectedLanguageListExpanded = !isSelectedLanguageListExpanded;
                            if (isSelectedLanguageListExpanded)
                                animateExpand(selectedLanguageV);
                            else
                                animateCollapse(selectedLanguageV);
                            languageRV.setVisibility(isSelectedLanguageListExpanded ? View.VISIBLE : View.GONE);

                            languageRV.scheduleLayoutAnimation();
                            languageRV.invalidate();
                        }
                    }
                });
            }
            else
            {
                // In the flat form, Samples is an array of rows sorted by Sequence. Any read
                // failure shows an empty list.
                filterLayout.setVisibility(View.GONE);
                try
                {
                    samplesArray = chooseSampleJSON.getJSONArray("Samples");
                    sentL = Lib.copyToJsonArrayList(samplesArray);
                    Collections.sort(sentL, jsonArrayComparator);
                }
                catch(Exception e)
                {
                    sentL = new ArrayList<JSONObject>();
                }
            }

            showBackButton(true, null);
            TextView chooseSampleTitleTV = (TextView) chooseSampleV.findViewById(R.id.sendSampleChooseSampleTitleTV);
            // The credit bar reuses creditsStr and creditsLabel from the last reply rather than
            // reformatting credits.
            chooseSampleTitleTV.setText(chooseSampleJSON.getString("Title"));
            //Credits Bar
            TextView creditsTV = (TextView)chooseSampleV.findViewById(R.id.sendSampleCredits);
            creditsTV.setTextColor(Branding.clientColor);
            View viewSendSampleCredits = (View)chooseSampleV.findViewById(R.id.ll_title);
            if (!isNoCreditsCustomer)
            {
                creditsTV.setText(creditsStr);
                TextView creditsLabelTV = (TextView)chooseSampleV.findViewById(R.id.sendSampleCreditsLabel);
                creditsLabelTV.setText(creditsLabel);
                viewSendSampleCredits.setVisibility(View.VISIBLE);
            }
            else
                viewSendSampleCredits.setVisibility(View.GONE);

            // A sample tap stores its title, link, template id and SKU, then moves to
            // SelectProspectPage1, which opens the send screen.
            sendChooseSampleListAdapter = new SamplesSendChooseSampleListAdapter(activity, sentL, new SamplesSendChooseSampleListAdapter.SamplesSendChooseSampleListAdapterListener() {
                @Override
                public void onSampleSelected(String sku, String title, String url, String coverPageTemplateId)
                {
                    displaySampleTitle = title;
                    displaySampleUrl = url;
                    displaySampleTemplateId = coverPageTemplateId;
                    sendInfoMap.put("SampleSKU", sku);
                    currentViewPos++;
                    displayViewsWithOrder();
                }
            });
            final RecyclerView recentT = (RecyclerView) chooseSampleV.findViewById(R.id.rv_samples_choose_sample);
            recentT.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            recentT.setLayoutManager(layoutManager);
            recentT.setAdapter(sendChooseSampleListAdapter);

            // Drops any SKU again after the list is built, so sendInfoMap holds one only after a
            // tap on this page.
            sendInfoMap.remove("SampleSKU");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the media grid for offering a sample. When the grid closes, the page views are dropped
     * and the flow restarts at the first page with currentViewPos at 0.
     */
    void showOfferSampleView(String mediaGridId, String title)
    {
        View filterLayout = parentView.findViewById(R.id.ll_filter);
        filterLayout.setVisibility(View.GONE);
        MediaGridFragment fragment = MediaGridFragment.newInstance(mediaGridId, null, title, LocStringUtil.getString(activity, R.string.OFFER_SAMPLE_LBL_TAG), null, true);
        fragment.setListener(new MediaGridFragment.MediaGridViewListener()
        {
            @Override
            public void onClosedView()
            {
                containerView.removeAllViews();
                confirmProspectV = null;
                selectProspectPage2V = null;
                selectProspectPage1V = null;
                chooseSampleV = null;
                sendSampleV = null;
                sendOrOfferV = null;
                currentViewPos = 0;
                displayViewsWithOrder();
                Lib.RemoveProgress();
            }
        });
        FragmentUtil.add(activity, fragment, true);
    }

    /**
     * Builds the setup JSON for the send screen and opens it. The local startingPage hides the
     * field: it is 0 by default, 2 for a prefilled prospect in the normal case, and 1 for the
     * coupon alert flow. The listener then either posts the sample here or hands the share to the
     * activity.
     */
    void showSendView(JSONObject sendFragmentViewJSON)
    {
        int startingPage = 0;
        JSONObject sendViewJSON = new JSONObject();
        try
        {
            sendViewJSON.put("memberTemplateViewType", Types.SendType.NONE.getValue());
            sendViewJSON.put("SampleSelectedCountry", selectedCountryAbbr);
            sendViewJSON.put("SelectProspectPage2", sampleViews.getJSONObject("SelectProspectPage2"));
            sendViewJSON.put("SampleSelectedCountry", selectedCountryAbbr);
            sendViewJSON.put("ConfirmProspect", sampleViews.getJSONObject("ConfirmProspect"));

            if (Globals.useCoupons && displaySampleTemplateId != null && !displaySampleTemplateId.isEmpty()) {
                sendViewJSON.put("memberTemplateTemplateId", displaySampleTemplateId);
            }

            // A SHOW_PROSPECT_CONSENT value of 1 writes showProspectConsent as false into the send
            // setup.
            if (samplesJSON != null && samplesJSON.has("SHOW_PROSPECT_CONSENT") && samplesJSON.getInt("SHOW_PROSPECT_CONSENT") == 1)
                sendViewJSON.put("showProspectConsent", false); //hide

            if (sendFragmentViewJSON != null)
            {
                // In the coupon alert flow, the prefill is passed as member info with its template
                // id. In all other cases it is passed as sendInfo, and its title, link and SKU
                // become the current sample.
                if (Globals.useCoupons && isAlertSample)
                {
                    if (sendFragmentViewJSON.has("SampleTemplateId"))
                        sendViewJSON.put("memberTemplateTemplateId", sendFragmentViewJSON.getString("SampleTemplateId"));
                    JSONObject member = new JSONObject(sendFragmentViewJSON.toString());
                    sendViewJSON.put("MemberInfo", member);
                    startingPage = 0;
                }
                else
                {
                    sendViewJSON.put("sendInfo", sendFragmentViewJSON);
                    startingPage = 2;
                    if (sendFragmentViewJSON.has("SampleTitle"))
                        displaySampleTitle = sendFragmentViewJSON.getString("SampleTitle");
                    if (sendFragmentViewJSON.has("SampleUrl"))
                        displaySampleUrl = sendFragmentViewJSON.getString("SampleUrl");
                    if (sendFragmentViewJSON.has("SampleSKU"))
                        sendInfoMap.put("SampleSKU", sendFragmentViewJSON.getString("SampleSKU"));
                }

            }
            else
                startingPage = 0;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Which send pages are allowed: with coupons, entry and confirmation. For an in-app send,
        // entry, confirmation and the address step, with an address requested. For a send by web,
        // entry only.
        ArrayList<String> allowedList = new ArrayList<>();
        boolean askAddress = false;
        if (Globals.useCoupons)
        {
            allowedList.add("prospect_entry_view");
            allowedList.add("prospect_confirmation_view");

            if (isAlertSample)
            {
                startingPage = 1;
            }
        }
        else if (!isSampleByWeb)
        {
            allowedList.add("prospect_entry_view");
            allowedList.add("prospect_confirmation_view");
            allowedList.add("prospect_address_sample_confirmation_view");

            askAddress = true;
        }
        else
        {
            allowedList.add("prospect_entry_view");
        }

        Lib.showSendView(activity, titleStr,
                allowedList,
                 sendViewJSON,
                true, askAddress, false, startingPage,
                new SendFragment.SendViewListener()
                {
                    // Without coupons, the prospect keys from the last send are removed first, so
                    // values from an earlier prospect cannot leak into this post. They are
                    // refilled from the returned invitation item.
                    @Override
                    public void onSendReady(HashMap<String, Object> sendViewHashMap, Fragment sendFragment)
                    {
                        if (!Globals.useCoupons)
                        {
                            Lib.ShowProgress(activity);

                            sendInfoMap.remove("MemberId");
                            sendInfoMap.remove("FirstName");
                            sendInfoMap.remove("LastName");
                            sendInfoMap.remove("Phone");
                            sendInfoMap.remove("Email");
                            sendInfoMap.remove("AddressStreet1");
                            sendInfoMap.remove("AddressStreet2");
                            sendInfoMap.remove("AddressCity");
                            sendInfoMap.remove("AddressState");
                            sendInfoMap.remove("AddressZipCode");
                            sendInfoMap.remove("AddressCountry");

                            InvitationItem invitationItem = null;
                            if (sendViewHashMap.containsKey("invitationItem"))
                                invitationItem = (InvitationItem) sendViewHashMap.get("invitationItem");

                            if (invitationItem != null)
                            {
                                sendInfoMap.put("FirstName", invitationItem.firstName);
                                sendInfoMap.put("LastName", invitationItem.lastName);
                                sendInfoMap.put("Phone", invitationItem.telephone);
                                sendInfoMap.put("Email", invitationItem.email);

                                // A member id is sent only for an existing prospect, taken from
                                // the item or else from the memberId entry. -1 means no id, and
                                // then the key stays absent.
                                int memberId = -1;
                                if (invitationItem.isProspect)
                                {
                                    if (invitationItem.memberId != -1)
                                        memberId = invitationItem.memberId;
                                    else if (sendViewHashMap.containsKey("memberId"))
                                    {
                                        memberId = (Integer)sendViewHashMap.get("memberId");
                                        if (memberId == -1)
                                            memberId = -1;
                                    }

                                    if (memberId != -1)
                                        sendInfoMap.put("MemberId", Integer.toString(memberId));
                                }

                                if (invitationItem.address != null && !Globals.useCoupons)
                                {
                                    sendInfoMap.put("AddressStreet1", invitationItem.address.getAddressStreet1());
                                    sendInfoMap.put("AddressStreet2", invitationItem.address.getAddressStreet2());
                                    sendInfoMap.put("AddressCity", invitationItem.address.getAddressCity());
                                    sendInfoMap.put("AddressState", invitationItem.address.getAddressState());
                                    sendInfoMap.put("AddressZipCode", invitationItem.address.getAddressZip());
                                    sendInfoMap.put("AddressCountry", invitationItem.address.getAddressCountry());
                                }
                            }
                            // A send needs the SKU chosen earlier. Without it, a generic error is
                            // shown and nothing is posted.
                            if(sendInfoMap!=null && sendInfoMap.containsKey("SampleSKU"))
                                sendSample(sendInfoMap);
                            else
                                onFailure(LocStringUtil.getString(activity, R.string.ERROR_MSG));
                        }
                        else
                        {
                            // With coupons, nothing is posted from here. The activity's onShare
                            // takes the send screen's result instead.
                            if (activity instanceof StartupActivity)
                                ((StartupActivity) activity).onShare(sendViewHashMap, sendFragment, null, false, true, null);
                        }
                    }
                });
    }

    /**
     * When PurchaseCredits has CreditPurchaseText, buying happens outside the app through a
     * dialog. Otherwise the send page is removed and the credit list is shown in its place.
     */
    void showPurchaseCreditsView(String title)
    {
        try
        {
            JSONObject purchaseCredits = sampleViews.getJSONObject("PurchaseCredits");
            if (purchaseCredits != null && purchaseCredits.has("CreditPurchaseText"))
                onHasCreditPurchase(purchaseCredits, title);
            else
            {
                if (sendSampleV != null)
                {
                    containerView.removeView(sendSampleV);
                    sendSampleV = null;
                }

                onShowPurchaseCredits(purchaseCredits);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the credit list with the card form and clears all card state. When the reply has a
     * PaymentToken, the existing card is preselected and the new-card fields stay hidden until
     * that choice is switched.
     */
    private void showCreditCardInfoV()
    {
        try
        {
            if (purchaseCreditsV != null)
            {
                containerView.removeView(purchaseCreditsV);
                purchaseCreditsV = null;
            }

            useExistingCard = false;
            paymentToken = "";
            selectedExpMonth = "";
            selectedCardBillingState = "";

            JSONObject creditCardInfoJSONOrdered = sampleViews.getJSONObject("CreditCardInfo");
            // Billing always uses the US state list, sorted by Sequence, matching the billing
            // country filled in as "US" below.
            JSONArray statesArrayUS = samplesJSON.getJSONObject("States").getJSONObject("US").getJSONArray("States");
            final ArrayList<JSONObject> statesArrayUSOrdered = Lib.copyToJsonArrayList(statesArrayUS);
            Collections.sort(statesArrayUSOrdered, jsonArrayComparator);

            showNavToolbar(true);
            showNextButton(true, LocStringUtil.getString(activity, R.string.NEXT_LBL_TAG));
            creditCardInfoV = LayoutInflater.from(activity).inflate(R.layout.view_samples_credit_card_info, null);
            containerView.addView(creditCardInfoV);

            final LinearLayout chooseExistingOrNewCardLL = (LinearLayout)creditCardInfoV.findViewById(R.id.ll_choose_existing_or_new_card);
            final LinearLayout newCardLL = (LinearLayout)creditCardInfoV.findViewById(R.id.ll_new_card);

            final RadioButton useExistingRB = (RadioButton)creditCardInfoV.findViewById(R.id.rb_existing_card);
            final RadioButton newCardRB = (RadioButton)creditCardInfoV.findViewById(R.id.rb_new_card);

            TextView txtTitlePaymentInfo = (TextView)creditCardInfoV.findViewById(R.id.txt_title_payment_info);
            final TextView txtTitleNewCreditCard = (TextView)creditCardInfoV.findViewById(R.id.txt_title_new_credit_card);//new credit card label
            final TextView txtCVCWhat = (TextView)creditCardInfoV.findViewById(R.id.txt_cc_whats_cvc);

            AutoCompleteTextView atxtExpireMonth = (AutoCompleteTextView)creditCardInfoV.findViewById(R.id.atxt_cc_exp_month);
            AutoCompleteTextView atxtExpireYear = (AutoCompleteTextView)creditCardInfoV.findViewById(R.id.atxt_cc_exp_year);
            AutoCompleteTextView atxtBillingState = (AutoCompleteTextView)creditCardInfoV.findViewById(R.id.atxt_cc_b_state);
            EditText etCardNumber = (EditText)creditCardInfoV.findViewById(R.id.et_cc_number);
            EditText etCVC = (EditText)creditCardInfoV.findViewById(R.id.et_cc_cvc);
            EditText etHolderName = (EditText)creditCardInfoV.findViewById(R.id.et_cc_holder);
            EditText etBillingStreet1 = (EditText)creditCardInfoV.findViewById(R.id.et_cc_b_address_s1);
            EditText etBillingStreet2 = (EditText)creditCardInfoV.findViewById(R.id.et_cc_b_address_s2);
            EditText etBillingCity = (EditText)creditCardInfoV.findViewById(R.id.et_cc_b_city);
            EditText etBillingZipCode = (EditText)creditCardInfoV.findViewById(R.id.et_cc_b_zip_code);
            EditText etBillingCountry = (EditText)creditCardInfoV.findViewById(R.id.et_cc_b_country);

            ImageView imgCreditCardLogos = (ImageView)creditCardInfoV.findViewById(R.id.img_cc_logos);

            final View divider = (View)creditCardInfoV.findViewById(R.id.divider);

            if (creditCardInfoJSONOrdered.has("PaymentToken"))
            {
                chooseExistingOrNewCardLL.setVisibility(View.VISIBLE);
                newCardLL.setVisibility(View.GONE);
                newCardLL.setAlpha(0);

                // The label's literal backslash-n pairs become real line breaks. Its last four
                // characters are taken as the card digits shown on the confirmation.
                String useExistingLabel = creditCardInfoJSONOrdered.getString("UseExistingLabel").replace("\\n", System.getProperty("line.separator"));
                last4Digits = useExistingLabel.substring(useExistingLabel.length() - 4);
                useExistingRB.setText(useExistingLabel);
                newCardRB.setText(creditCardInfoJSONOrdered.getString("UseNewLabel"));

                useExistingCard = true;
                useExistingRB.setChecked(true);
                newCardRB.setChecked(false);

                paymentToken = creditCardInfoJSONOrdered.getString("PaymentToken");

                // Choosing the existing card fades the new-card fields out and then removes them
                // from the layout. Choosing a new card shows them before fading in, so the fade is
                // visible.
                View.OnClickListener onClickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        boolean checked = ((RadioButton)v).isChecked();
                        switch (v.getId())
                        {
                            case R.id.rb_existing_card:
                                if (checked)
                                {
                                    useExistingCard = true;
                                    newCardLL.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            newCardLL.clearAnimation();
                                            newCardLL.setVisibility(View.GONE);
                                        }
                                    });
                                }
                                break;
                            case R.id.rb_new_card:
                                if (checked)
                                {
                                    useExistingCard = false;
                                    newCardLL.animate().alpha(1).setDuration(200).setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            super.onAnimationStart(animation);
                                            newCardLL.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            newCardLL.clearAnimation();
                                        }
                                    });
                                }
                                break;
                        }
                    }
                };
                useExistingRB.setOnClickListener(onClickListener);
                newCardRB.setOnClickListener(onClickListener);
            }
            else
            {
                divider.setVisibility(View.GONE);
                txtTitleNewCreditCard.setVisibility(View.GONE);
                chooseExistingOrNewCardLL.setVisibility(View.GONE);
            }

            txtTitlePaymentInfo.setText(creditCardInfoJSONOrdered.getString("TitleLabel"));
            txtTitleNewCreditCard.setText(creditCardInfoJSONOrdered.getString("NewCreditCardLabel"));

            txtCVCWhat.setText(creditCardInfoJSONOrdered.getString("CVCWhatLabel"));
            etCardNumber.setHint(creditCardInfoJSONOrdered.getString("CardNumberLabel"));
            etCVC.setHint(creditCardInfoJSONOrdered.getString("CVCLabel"));
            etHolderName.setHint(creditCardInfoJSONOrdered.getString("NameLabel"));
            etBillingStreet1.setHint(creditCardInfoJSONOrdered.getString("Street1Label"));
            etBillingStreet2.setHint(creditCardInfoJSONOrdered.getString("Street2Label"));
            etBillingCity.setHint(creditCardInfoJSONOrdered.getString("CityLabel"));
            etBillingZipCode.setHint(creditCardInfoJSONOrdered.getString("ZipCodeLabel"));

            etBillingCountry.setHint(creditCardInfoJSONOrdered.getString("CountryLabel"));
            etBillingCountry.setText("US");

            String creditCardLogos = creditCardInfoJSONOrdered.getString("CreditCardLogos");
            Picasso.get().load(creditCardLogos).fit().centerInside().into(imgCreditCardLogos);

            final ArrayList<String> expMonthArray = new ArrayList<String>();
            String expMonthHint = getString(R.string.EXPIRE_SHORT_LBL_TAG) + " " + getString(R.string.MONTH_LBL_TAG);
            atxtExpireMonth.setHint(expMonthHint);
            CustomArrayAdapter expMonthArrayAdapter = new CustomArrayAdapter(activity, R.layout.view_simple_drop_down, R.id.text_view_item, expMonthArray);
            atxtExpireMonth.setAdapter(expMonthArrayAdapter);

            atxtExpireMonth.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    atxtExpireMonth.showDropDown();
                }
            });

            final ArrayList<String> expYearArray = new ArrayList<String>();
            String expYearHint = getString(R.string.EXPIRE_SHORT_LBL_TAG) + " " + getString(R.string.YEAR_LBL_TAG);
            atxtExpireYear.setHint(expYearHint);
            CustomArrayAdapter expYearArrayAdapter = new CustomArrayAdapter(activity, R.layout.view_simple_drop_down, R.id.text_view_item, expYearArray);
            atxtExpireYear.setAdapter(expYearArrayAdapter);

            atxtExpireYear.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    atxtExpireYear.showDropDown();
                }
            });

            ArrayList<String> stateArrayUS = new ArrayList<String>();
            // Each state shows its Name or, failing that, its Abbr. The list order matches
            // statesArrayUSOrdered, so a picked position maps back to its Abbr.
            for (JSONObject stateJSON : statesArrayUSOrdered)
                stateArrayUS.add(stateJSON.has("Name") ? stateJSON.getString("Name") : stateJSON.getString("Abbr"));
            String stateHint = creditCardInfoJSONOrdered.getString("StateLabel");
            atxtBillingState.setHint(stateHint);
            CustomArrayAdapter stateArrayAdapterUS = new CustomArrayAdapter(activity, R.layout.view_simple_drop_down, R.id.text_view_item, stateArrayUS);
            atxtBillingState.setAdapter(stateArrayAdapterUS);

            atxtBillingState.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    atxtBillingState.showDropDown();
                }
            });

            final String whatsCVC = creditCardInfoJSONOrdered.getString("CVCIsLabel");
            txtCVCWhat.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Lib.ShowSimpleAlertDialog(getContext(), whatsCVC);
                }
            });

            atxtBillingState.setOnItemClickListener(new OnItemOneClickListener()
            {
                @Override
                public void onOneItemClick(AdapterView<?> arg0, View view, int pos, long id)
                {
                    try
                    {
                        JSONObject stateJSON = statesArrayUSOrdered.get(pos);
                        selectedCardBillingState = stateJSON.getString("Abbr");
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            });

            // Month position plus one, zero-padded to two digits: position 0 gives "01" and
            // position 11 gives "12".
            atxtExpireMonth.setOnItemClickListener(new OnItemOneClickListener()
            {
                @Override
                public void onOneItemClick(AdapterView<?> arg0, View view, int pos, long id)
                {
                    try
                    {
                        selectedExpMonth = Integer.toString(pos+1);
                        if (pos+1< 10)
                            selectedExpMonth = "0" + selectedExpMonth;
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // The focus listeners track the last focused field, which the keyboard Next button
            // starts from.
            prospectNameFields = new ArrayList<EditText>();
            prospectNameFields.add(etCardNumber);
            prospectNameFields.add(etCVC);
            prospectNameFields.add(etHolderName);
            prospectNameFields.add(etBillingStreet1);
            prospectNameFields.add(etBillingStreet2);
            prospectNameFields.add(etBillingCity);
            prospectNameFields.add(etBillingZipCode);
            for(EditText field : prospectNameFields)
            {
                field.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        if (hasFocus)
                            fieldInFocus = (EditText) v;
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the card form with a confirmation. The package's Desc1 is shown bold at 1.5 times
     * size, followed by Desc2 and Desc3 in the regular font, and a card line ends with
     * last4Digits.
     */
    private void showPurchaseConfirmV()
    {
        try
        {
            if (creditCardInfoV != null)
            {
                containerView.removeView(creditCardInfoV);
                creditCardInfoV = null;
            }

            JSONObject purchaseConfirm = sampleViews.getJSONObject("PurchaseConfirm");
            showNavToolbar(true);
            showNextButton(true, LocStringUtil.getString(activity, R.string.PURCHASE_LBL_TAG));
            purchaseConfirmV = LayoutInflater.from(activity).inflate(R.layout.view_samples_purchase_confirm, null);
            containerView.addView(purchaseConfirmV);

            JSONObject sendPurchaseCreditsJSON = sendPurchaseCreditsListAdapter.data.get(purchaseRowIndex);
            TextView purchaseConfirmTitleTV = (TextView) purchaseConfirmV.findViewById(R.id.sendSamplePurchaseConfirmTitleTV);
            purchaseConfirmTitleTV.setText(purchaseConfirm.getString("Title"));
            TextView purchaseConfirmSubTitleTV = (TextView) purchaseConfirmV.findViewById(R.id.sendSamplePurchaseConfirmTitle2TV);
            purchaseConfirmSubTitleTV.setText(purchaseConfirm.getString("SubTitle"));

            TextView purchaseConfirmPurchaseTV = (TextView) purchaseConfirmV.findViewById(R.id.sendSamplePurchaseConfirmPurchaseTV);
            String firstTxt = sendPurchaseCreditsJSON.getString("Desc1");
            String secondTxt = " " + sendPurchaseCreditsJSON.getString("Desc2") + " " + sendPurchaseCreditsJSON.getString("Desc3");
            SpannableString purchaseConfirmInfoSS = new SpannableString(firstTxt + secondTxt);
            purchaseConfirmInfoSS.setSpan(new TypefaceSpan(Branding.appFontBold), 0, firstTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            purchaseConfirmInfoSS.setSpan(new RelativeSizeSpan(1.5f), 0, firstTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            purchaseConfirmInfoSS.setSpan(new TypefaceSpan(Branding.appFont), firstTxt.length(), purchaseConfirmInfoSS.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            purchaseConfirmPurchaseTV.setText(purchaseConfirmInfoSS);

            TextView purchaseConfirmCCInfoTV = (TextView) purchaseConfirmV.findViewById(R.id.sendSamplePurchaseConfirmCCInfoTV);
            String ccInfoStr = purchaseConfirm.getString("CreditCardConfirmSubString") + " " +last4Digits;
            SpannableString ccInfoSS = new SpannableString(ccInfoStr);
            ccInfoSS.setSpan(new TypefaceSpan(Branding.appFontBold), 0, ccInfoStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ccInfoSS.setSpan(new RelativeSizeSpan(1.25f), 0, ccInfoStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ccInfoSS.setSpan(new TypefaceSpan(Branding.appFont), Math.min(firstTxt.length(), ccInfoSS.length()), ccInfoSS.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            purchaseConfirmCCInfoTV.setText(ccInfoSS);

            ImageView purchaseConfirmPurchaseIV = (ImageView)purchaseConfirmV.findViewById(R.id.sendSamplePurchaseConfirmPurchaseIV);
            purchaseConfirmPurchaseIV.setVisibility(View.INVISIBLE);
            ImageView purchaseConfirmCCInfoIV = (ImageView)purchaseConfirmV.findViewById(R.id.sendSamplePurchaseConfirmCCInfoIV);
            purchaseConfirmCCInfoIV.setVisibility(View.INVISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Offers to buy credits using the reply's no-credit texts. Each button's view carries its
     * dialog as a tag, so both handlers close it that way. Only the OK button continues to the
     * purchase flow.
     */
    private void showNoCreditsDialog(JSONObject purchaseCreditsJSON)
    {
        try
        {
            String alertDescription = purchaseCreditsJSON.getString("NoCreditMsg");
            String YesLabel = purchaseCreditsJSON.getString("NoCreditOKLabel");
            String NoLabel = purchaseCreditsJSON.getString("NoCreditCancelLabel");

            Lib.ShowAlertDialog(activity, null, alertDescription, YesLabel, NoLabel, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.cancel();

                            showPurchaseCreditsView(titlePurchaseCredits);
                        }
                    },
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.cancel();
                        }
                    });
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Reverse lookup by value. With duplicate values, the first key in the map's iteration order
     * wins. A null or empty map, a null or empty value, or no match all return an empty string.
     * For example, {"Canada": "CA"} with "CA" gives "Canada".
     */
    public static String getKeyFromValue(HashMap<String, String> map, String valueToMatch)
    {
        if(map!=null && map.size()>0 && valueToMatch!=null && !valueToMatch.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getValue().equals(valueToMatch)) {
                    return entry.getKey();
                }
            }
        }
        return "";
    }

    /**
     * Static, so other screens can raise it. It joins the stored message with the selected
     * country's display name from the static maps.
     */
    public static void showAlertForMismatchCountries(FragmentActivity activity)
    {
        try
        {
            String selectedCountry = getKeyFromValue(countries, selectedCountryAbbr);
            Lib.ShowSimpleAlertDialog(activity, countryShippingMustMatchProduct + " " + selectedCountry);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     *	Callback Methods
     */
    private void onSendSample(JSONObject sendSampleMsg, final String prospectName)
    {
        try
        {
            int status = -1;
            if (sendSampleMsg.has("Status"))
                status = sendSampleMsg.getInt("Status");

            String text = "";
            if (sendSampleMsg.has("Text"))
                text = sendSampleMsg.getString("Text");

            if (status == 1)
            {
                if (isSampleByWeb && sendSampleMsg.has("SendSampleByWebUrl"))
                {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(sendSampleMsg.getString("SendSampleByWebUrl")));
                        startActivity(intent);

                        // The Handler is bound to the calling thread's looper, and the delayed
                        // work runs after the browser intent has been started.
                        final Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Intent messageContentChanged = new Intent("MSG_CONTENT_CHANGED");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(messageContentChanged);
                                FragmentUtil.removeUntilClassName(activity, "MainViewFragment");
                            }
                        }, 500);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Lib.RemoveProgress();
                    onSampleSent(prospectName);
                }
            }
            else
            {
                Lib.RemoveProgress();
                if (!text.isEmpty())
                    Lib.ShowSimpleAlertDialog(activity, text);
            }

            if (sendSampleMsg.has("NoCreditsUrl"))
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(sendSampleMsg.getString("NoCreditsUrl")));
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void onSampleSent(String prospectName)
    {
        if(activity instanceof StartupActivity)
            ((StartupActivity)activity).onSampleSent(prospectName);
    }

    /**
     *	getWebPage
     */
    private void getWebPage(String url)
    {
        if(activity!=null && activity instanceof StartupActivity)
            ((StartupActivity)activity).getWebPage(url, null, true, true, null, null);
    }

    /**
     * Handles a normal reply. It first checks for a coming-soon payload, then reads flags, credits
     * and lookups, then checks that samples exist for the pair, moving through the fallback stages
     * if they do not. It ends by building views and showing a page. Fields missing from the reply
     * keep their earlier values, except the defaults, credits, and the coupon and web flags, which
     * are reset.
     */
    private void onGetSample(JSONObject message, int whichCountryLanguage)
    {
        purchaseInfoMap = new HashMap<String, String>();
        sendInfoMap = new HashMap<String, String>();

        try
        {
            samplesJSON = message.getJSONObject("Samples");
            sampleViews = samplesJSON.getJSONObject("Views");
            // A SendOrOffer object with DisplayOnlyText, or an array whose first entry has both
            // Title and Desc, means the feature is not offered. Only the coming-soon text is
            // shown, with views emptied.
            if (sampleViews.has("SendOrOffer"))
            {
                if (sampleViews.get("SendOrOffer") instanceof JSONObject)
                {
                    JSONObject sendOrOffer = sampleViews.getJSONObject("SendOrOffer");
                    if (sendOrOffer.has("DisplayOnlyText"))
                    {
                        views = new ArrayList<String>();
                        showComingSoonView(sendOrOffer.getString("DisplayOnlyText"));
                        return;
                    }
                }
                else if (sampleViews.get("SendOrOffer") instanceof JSONArray)
                {
                    JSONArray sendOrOffer = sampleViews.getJSONArray("SendOrOffer");
                    if (sendOrOffer.length()>0)
                    {
                        JSONObject json = sendOrOffer.getJSONObject(0);
                        if (json.has("Title") && json.has("Desc"))
                        {
                            views = new ArrayList<String>();
                            showComingSoonView(json.getString("Desc"));
                            return;
                        }
                    }
                }
            }

            try
            {
                Globals.useCoupons = samplesJSON.has("UseCoupons") && samplesJSON.getInt("UseCoupons") == 1;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Globals.useCoupons = false;
            }

            if (samplesJSON.has("SendSampleByWeb"))
            {
                String value = samplesJSON.getString("SendSampleByWeb");
                if (value != null && value.equals("1"))
                    isSampleByWeb = true;
                else
                    isSampleByWeb = false;
            }
            else
                isSampleByWeb = false;

            if (samplesJSON.has("CountryShippingMustMatchProductMsg"))
                countryShippingMustMatchProduct = samplesJSON.getString("CountryShippingMustMatchProductMsg");

            // NoCredits above zero marks a no-credits customer. When the key is absent, the
            // previous value stays.
            if (samplesJSON.has("NoCredits"))
                isNoCreditsCustomer = samplesJSON.getInt("NoCredits") > 0 ? true : false;

            if (samplesJSON.has("Countries"))
                sampleCountries = samplesJSON.getJSONArray("Countries");

            if (samplesJSON.has("Languages"))
                sampleLanguages = samplesJSON.getJSONArray("Languages");

            if (samplesJSON.has("SamplesCountries")) {
                samplesCountries = samplesJSON.getJSONObject("SamplesCountries");

            }

            if (samplesJSON.has("DefaultCountry"))
                defaultCountryAbbr = samplesJSON.getString("DefaultCountry");
            else
                defaultCountryAbbr = "US";


            if (samplesJSON.has("DefaultLanguage"))
                defaultLanguageAbbr = samplesJSON.getString("DefaultLanguage");
            else
                defaultLanguageAbbr = "en";


            // Without SendSample.Credits, the balance is 0, which blocks choosing a sample when
            // ChooseSample has a NoCreditMsg.
            if (sampleViews.has("SendSample") && sampleViews.getJSONObject("SendSample").has("Credits"))
            {
                JSONObject sendSampleJSON = sampleViews.getJSONObject("SendSample");
                credits = sendSampleJSON.getDouble("Credits");
                creditsStr = new DecimalFormat("#.##").format(credits);
                creditsLabel = sendSampleJSON.getString("CreditsLabel");
            }
            else
                credits = 0;


            if (sampleViews.has("ChooseSample") && sampleViews.getJSONObject("ChooseSample").has("Samples"))
            {
                samples = sampleViews.getJSONObject("ChooseSample").getJSONObject("Samples");
                // Example: a request for CA/fr at the CUSTOM stage that has no CA/fr samples but
                // has the reply's default US/en samples switches to US/en without another request.
                // If the default pair is missing too, CUSTOM re-requests the default pair, DEFAULT
                // re-requests US/en, and US ends with onFailure.
                if (!(samples.has(selectedCountryAbbr) && samples.getJSONObject(selectedCountryAbbr).has(selectedLanguageAbbr)))
                {
                    // fall back to the default country and language
                    if (samples.has(defaultCountryAbbr) && samples.getJSONObject(defaultCountryAbbr).has(defaultLanguageAbbr))
                    {
                        selectedCountryAbbr = defaultCountryAbbr;
                        selectedLanguageAbbr = defaultLanguageAbbr;
                    }
                    else
                    {
                        // Neither pair exists in this reply, so the stage is escalated and the
                        // server is asked again with the new pair, unless the US stage already
                        // failed. The return stops the rest of this reply from being applied.
                        if (whichCountryLanguage == US_COUNTRY_LANGUAGE)
                        {
                            onFailure(null);
                            return;
                        }
                        if (whichCountryLanguage == CUSTOM_COUNTRY_LANGUAGE)
                        {
                            selectedCountryAbbr = defaultCountryAbbr;
                            selectedLanguageAbbr = defaultLanguageAbbr;

                            whichCountryLanguage = DEFAULT_COUNTRY_LANGUAGE;
                        }
                        else if (whichCountryLanguage == DEFAULT_COUNTRY_LANGUAGE)
                        {
                            selectedCountryAbbr = "US";
                            selectedLanguageAbbr = "en";

                            whichCountryLanguage = US_COUNTRY_LANGUAGE;
                        }

                        getSample(whichCountryLanguage);
                        return;
                    }
                }
            }
            else
            {
                // With no ChooseSample.Samples at all, the same escalation applies as when the
                // pair is missing. The request is repeated with the next stage's pair, or stops after US.
                if (whichCountryLanguage == US_COUNTRY_LANGUAGE)
                {
                    onFailure(null);
                    return;
                }
                if (whichCountryLanguage == CUSTOM_COUNTRY_LANGUAGE)
                {
                    selectedCountryAbbr = defaultCountryAbbr;
                    selectedLanguageAbbr = defaultLanguageAbbr;

                    whichCountryLanguage = DEFAULT_COUNTRY_LANGUAGE;
                }
                else if (whichCountryLanguage == DEFAULT_COUNTRY_LANGUAGE)
                {
                    selectedCountryAbbr = "US";
                    selectedLanguageAbbr = "en";

                    whichCountryLanguage = US_COUNTRY_LANGUAGE;
                }

                getSample(whichCountryLanguage);
                return;
            }

            // Pages exist only when the reply has SendSample. Otherwise views stays empty, and
            // displayViewsWithOrder finds position 0 out of range and removes the fragment.
            views = new ArrayList<String>();
            if (sampleViews.has("SendSample"))
            {
                views.add("SendSample");
                views.add("ChooseSample");
                views.add("SelectProspectPage1");
            }

            displayViewsWithOrder();
            onReady();
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Same handling as onGetSample, but the payload is nested under
     * Samples.pridaLorApi.Response.Samples. SendInfo carries a prefilled prospect and sample.
     */
    private void onGetSampleFromAlert(JSONObject message, int whichCountryLanguage)
    {
        purchaseInfoMap = new HashMap<String, String>();
        sendInfoMap = new HashMap<String, String>();

        try
        {
            // Only the nested Samples object is read. When any level is missing, samplesJSON and
            // sampleViews keep earlier values, and when they are null the next access throws into
            // the outer catch.
            if (message.has("Samples") &&
                    message.getJSONObject("Samples").has("pridaLorApi") &&
                    message.getJSONObject("Samples").getJSONObject("pridaLorApi").has("Response") &&
                    message.getJSONObject("Samples").getJSONObject("pridaLorApi").getJSONObject("Response").has("Samples"))
            {
                samplesJSON = message.getJSONObject("Samples").getJSONObject("pridaLorApi").getJSONObject("Response").getJSONObject("Samples");

                if (samplesJSON.has("Views"))
                    sampleViews = samplesJSON.getJSONObject("Views");

                if (message.has("SendInfo"))
                    sendInfoJSON = message.getJSONObject("SendInfo");
            }
            if (sampleViews.has("SendOrOffer"))
            {
                if (sampleViews.get("SendOrOffer") instanceof JSONObject)
                {
                    JSONObject sendOrOffer = sampleViews.getJSONObject("SendOrOffer");
                    if (sendOrOffer.has("DisplayOnlyText"))
                    {
                        views = new ArrayList<String>();
                        showComingSoonView(sendOrOffer.getString("DisplayOnlyText"));
                        return;
                    }
                }
                else if (sampleViews.get("SendOrOffer") instanceof JSONArray)
                {
                    JSONArray sendOrOffer = sampleViews.getJSONArray("SendOrOffer");
                    if (sendOrOffer.length()>0)
                    {
                        JSONObject json = sendOrOffer.getJSONObject(0);
                        if (json.has("Title") && json.has("Desc"))
                        {
                            views = new ArrayList<String>();
                            showComingSoonView(json.getString("Desc"));
                            return;
                        }
                    }
                }
            }

            if (samplesJSON.has("SendSampleByWeb"))
            {
                String value = samplesJSON.getString("SendSampleByWeb");
                if (value != null && value.equals("1"))
                    isSampleByWeb = true;
                else
                    isSampleByWeb = false;
            }
            else
                isSampleByWeb = false;

            try
            {
                Globals.useCoupons = samplesJSON.has("UseCoupons") && samplesJSON.getInt("UseCoupons") == 1;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Globals.useCoupons = false;
            }

            if (samplesJSON.has("CountryShippingMustMatchProductMsg"))
                countryShippingMustMatchProduct = samplesJSON.getString("CountryShippingMustMatchProductMsg");

            if (samplesJSON.has("NoCredits"))
                isNoCreditsCustomer = samplesJSON.getInt("NoCredits") > 0 ? true : false;

            if (samplesJSON.has("Countries"))
                sampleCountries = samplesJSON.getJSONArray("Countries");

            if (samplesJSON.has("Languages"))
                sampleLanguages = samplesJSON.getJSONArray("Languages");

            if (samplesJSON.has("SamplesCountries")) {
                samplesCountries = samplesJSON.getJSONObject("SamplesCountries");

            }

            if (samplesJSON.has("DefaultCountry"))
                defaultCountryAbbr = samplesJSON.getString("DefaultCountry");
            else
                defaultCountryAbbr = "US";


            if (samplesJSON.has("DefaultLanguage"))
                defaultLanguageAbbr = samplesJSON.getString("DefaultLanguage");
            else
                defaultLanguageAbbr = "en";


            // Credits is read with getDouble in this path, as in onGetSample, so the fraction
            // is kept.
            if (sampleViews.has("SendSample") && sampleViews.getJSONObject("SendSample").has("Credits"))
                credits = sampleViews.getJSONObject("SendSample").getDouble("Credits");
            else
                credits = 0;


            if (sampleViews.has("ChooseSample") && sampleViews.getJSONObject("ChooseSample").has("Samples"))
            {
                samples = sampleViews.getJSONObject("ChooseSample").getJSONObject("Samples");

                if (!(samples.has(selectedCountryAbbr) && samples.getJSONObject(selectedCountryAbbr).has(selectedLanguageAbbr)))
                {
                    // fall back to the default country and language
                    if (samples.has(defaultCountryAbbr) && samples.getJSONObject(defaultCountryAbbr).has(defaultLanguageAbbr))
                    {
                        selectedCountryAbbr = defaultCountryAbbr;
                        selectedLanguageAbbr = defaultLanguageAbbr;
                    }
                    else
                    {
                        // The alert flow always starts at the DEFAULT stage (see onCreateView), so
                        // there is no CUSTOM branch. A failed lookup at DEFAULT re-requests US/en; at US it stops.
                        if (whichCountryLanguage == US_COUNTRY_LANGUAGE)
                        {
                            onFailure(null);
                            return;
                        }
                        if (whichCountryLanguage == DEFAULT_COUNTRY_LANGUAGE)
                        {
                            selectedCountryAbbr = "US";
                            selectedLanguageAbbr = "en";

                            whichCountryLanguage = US_COUNTRY_LANGUAGE;
                        }

                        getSampleFromAlert(whichCountryLanguage);
                        return;
                    }
                }
            }
            else
            {
                if (whichCountryLanguage == US_COUNTRY_LANGUAGE)
                {
                    onFailure(null);
                    return;
                }
                if (whichCountryLanguage == DEFAULT_COUNTRY_LANGUAGE)
                {
                    selectedCountryAbbr = "US";
                    selectedLanguageAbbr = "en";

                    whichCountryLanguage = US_COUNTRY_LANGUAGE;
                }

                getSampleFromAlert(whichCountryLanguage);
                return;
            }

            // A send by web skips the pages. The prospect and sample keys present in SendInfo are
            // copied and posted at once.
            if (isSampleByWeb)
            {
                HashMap<String, String> sendKeyValues = new HashMap<String, String>();
                if (sendInfoJSON.has("MemberId"))
                    sendKeyValues.put("MemberId", sendInfoJSON.getString("MemberId"));
                if (sendInfoJSON.has("FirstName"))
                    sendKeyValues.put("FirstName", sendInfoJSON.getString("FirstName"));
                if (sendInfoJSON.has("LastName"))
                    sendKeyValues.put("LastName", sendInfoJSON.getString("LastName"));

                if (sendInfoJSON.has("Email"))
                    sendKeyValues.put("Email", sendInfoJSON.getString("Email"));
                if (sendInfoJSON.has("Phone"))
                    sendKeyValues.put("Phone", sendInfoJSON.getString("Phone"));

                if (sendInfoJSON.has("AddressStreet1"))
                    sendKeyValues.put("AddressStreet1", sendInfoJSON.getString("AddressStreet1"));
                if (sendInfoJSON.has("AddressStreet2"))
                    sendKeyValues.put("AddressStreet2", sendInfoJSON.getString("AddressStreet2"));
                if (sendInfoJSON.has("AddressCity"))
                    sendKeyValues.put("AddressCity", sendInfoJSON.getString("AddressCity"));
                if (sendInfoJSON.has("AddressState"))
                    sendKeyValues.put("AddressState", sendInfoJSON.getString("AddressState"));
                if (sendInfoJSON.has("AddressZipCode"))
                    sendKeyValues.put("AddressZipCode", sendInfoJSON.getString("AddressZipCode"));
                if (sendInfoJSON.has("AddressCountry"))
                    sendKeyValues.put("AddressCountry", sendInfoJSON.getString("AddressCountry"));


                if (sendInfoJSON.has("SampleTitle"))
                    sendKeyValues.put("SampleTitle", sendInfoJSON.getString("SampleTitle"));
                if (sendInfoJSON.has("SampleUrl"))
                    sendKeyValues.put("SampleUrl", sendInfoJSON.getString("SampleUrl"));

                sendSample(sendKeyValues);
            }
            else
            {
                // startingPage 2 makes displayViewsWithOrder open the send screen prefilled from
                // SendInfo, when choosing a sample is allowed.
                views = new ArrayList<String>();
                if (sampleViews.has("SendSample"))
                {
                    views.add("SendSample");
                    views.add("ChooseSample");
                    views.add("SelectProspectPage1");
                    startingPage = 2;
                }

                displayViewsWithOrder();
                onReady();
            }
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Shows the external-purchase dialog. With a menu value and subaction, or a start-app value,
     * it has a "go" button. That button opens the subaction as a URL and removes this fragment, or
     * else loads the web page, or else starts the app action, in that order. Otherwise the dialog
     * has only a close button. Line breaks in the purchase title become spaces.
     */
    private void onHasCreditPurchase(JSONObject purchaseCreditsJSON, String title)
    {
        try
        {
            String alertDescription = purchaseCreditsJSON.getString("CreditPurchaseText");

            webPage = null;
            webPageSubAction = null;
            startApp = null;

            String YesLabel = "";
            YesLabel = purchaseCreditsJSON.has("CreditPurchaseGotoButtonText") ? purchaseCreditsJSON.getString("CreditPurchaseGotoButtonText") : "";
            String NoLabel = "";
            NoLabel = purchaseCreditsJSON.has("CreditPurchaseCloseButtonText") ? purchaseCreditsJSON.getString("CreditPurchaseCloseButtonText") : "";

            if ((purchaseCreditsJSON.has("CreditPurchaseOfficeMenuValue") && purchaseCreditsJSON.has("CreditPurchaseOfficeMenuSubactionValue")) || purchaseCreditsJSON.has("CreditPurchaseOfficeMenuStartAppValue"))
            {
                if (purchaseCreditsJSON.has("CreditPurchaseOfficeMenuValue"))
                    webPage = purchaseCreditsJSON.getString("CreditPurchaseOfficeMenuValue");

                if (purchaseCreditsJSON.has("CreditPurchaseOfficeMenuSubactionValue"))
                    webPageSubAction = purchaseCreditsJSON.getString("CreditPurchaseOfficeMenuSubactionValue");

                if (purchaseCreditsJSON.has("CreditPurchaseOfficeMenuStartAppValue"))
                    startApp = purchaseCreditsJSON.getString("CreditPurchaseOfficeMenuStartAppValue");

                if (titlePurchaseCredits != null && !titlePurchaseCredits.isEmpty())
                    title = titlePurchaseCredits.replaceAll(System.getProperty("line.separator"), " ");
                else
                    title = null;

                Lib.ShowAlertDialog(getContext(), title, alertDescription,
                        YesLabel,  new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.cancel();

                                if (webPageSubAction != null && !webPageSubAction.isEmpty())
                                {
                                    try
                                    {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webPageSubAction));
                                        startActivity(intent);
                                        FragmentUtil.remove(activity);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    if (webPage != null && !webPage.isEmpty())
                                        getWebPage(webPage);
                                    else if (startApp != null && !startApp.isEmpty())
                                        ((StartupActivity)activity).goToAction("startapp", startApp, null, "", null);
                                }
                            }
                        },
                        null);
            }
            else
            {
                Lib.ShowAlertDialog(getContext(), null, alertDescription,
                        NoLabel,  new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.cancel();
                            }
                        });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the credit packages sorted by Sequence, or an empty list if Credits is missing. A row
     * tap records its position and Id, then opens the card form.
     */
    private void onShowPurchaseCredits(JSONObject purchaseCreditsJSON)
    {
        ArrayList<JSONObject> creditsArray;
        try
        {
            JSONArray creditsArrayJA = purchaseCreditsJSON.getJSONArray("Credits");
            creditsArray = Lib.copyToJsonArrayList(creditsArrayJA);
            Collections.sort(creditsArray, jsonArrayComparator);
        }
        catch (Exception e)
        {
            creditsArray = new ArrayList<JSONObject>();
        }

        try
        {
            showNavToolbar(true);
            showNextButton(false, null);

            purchaseCreditsV = LayoutInflater.from(activity).inflate(R.layout.view_samples_purchase_credits, null);
            containerView.addView(purchaseCreditsV);

            TextView PurchaseCreditsTitle1TV = (TextView) purchaseCreditsV.findViewById(R.id.sendSamplePurchaseCreditsTitle1TV);
            PurchaseCreditsTitle1TV.setText(purchaseCreditsJSON.getString("Title"));
            TextView PurchaseCreditsTitle2TV = (TextView) purchaseCreditsV.findViewById(R.id.sendSamplePurchaseCreditsTitle2TV);
            PurchaseCreditsTitle2TV.setText(purchaseCreditsJSON.getString("Title2"));

            ListView samples_sendsample_purchasecredits_lv = (ListView) purchaseCreditsV.findViewById(R.id.samples_sendsample_purchasecredits_lv);
            sendPurchaseCreditsListAdapter = new SamplesSendPurchaseCreditsListAdapter(activity, this, creditsArray);
            samples_sendsample_purchasecredits_lv.setAdapter(sendPurchaseCreditsListAdapter);
            samples_sendsample_purchasecredits_lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        purchaseRowIndex = position;
                        JSONObject sendPurchaseCreditsJSON = sendPurchaseCreditsListAdapter.data.get(position);
                        purchaseInfoMap.put("PurchaseCreditId", sendPurchaseCreditsJSON.getString("Id"));

                        showCreditCardInfoV();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            sendPurchaseCreditsListAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the progress state in every case. The error alert is shown only while the app is
     * visible, otherwise pendingPop is set instead. HTTP failures and an exhausted fallback pass
     * null as the message.
     */
    private void onFailure(String errMsg)
    {
        try
        {
            onReady();
            Lib.RemoveProgress();
            if (NmApplication.isActivityVisible())
                Lib.ShowErrorAlertDialog(activity, errMsg, false);
            else
                pendingPop = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void updateSample(final SentSample sentSample)
    {
        updateSentSample(sentSample);
    }

    /**
     * Applies a cancellation from the detail screen. It runs only when the recent list exists, and
     * -1 keeps the current balance. The credit text is refreshed only while the send page is
     * shown.
     */
    private void cancelSample(final SentSample sentSample, double credits)
    {
        if (sendRecentListAdapter != null)
        {
            try
            {
                updateSentSample(sentSample);

                if (credits != -1)
                    this.credits = credits;

                if (sendSampleV != null && containerView != null)
                {
                    TextView creditsTV = (TextView) containerView.findViewById(R.id.sendSampleCredits);
                    DecimalFormat creditsFormat = new DecimalFormat("#.##");
                    creditsTV.setText(creditsFormat.format(this.credits));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the first sample with the same SampleHistoryId and refills the adapter. When no id
     * matches, the list is unchanged.
     */
    private void updateSentSample(final SentSample sentSample)
    {
        for(int i=0; i<sentSamples.size(); i++)
        {
            if (sentSamples.get(i).getSampleHistoryId().equals(sentSample.getSampleHistoryId()))
            {
                sentSamples.set(i, sentSample);
                break;
            }
        }
        if (sendRecentListAdapter != null)
            sendRecentListAdapter.setData(sentSamples);
    }

    /**
     *	Helper Methods
     */
    private void handleDarkMode()
    {
        if (adapterCountry != null)
            adapterCountry.setEnableColorFilterDarkMode(true);
        if (adapterLanguage != null)
            adapterLanguage.setEnableColorFilterDarkMode(true);
        if (sendRecentListAdapter != null)
            sendRecentListAdapter.notifyDataSetChanged();
        if (sendChooseSampleListAdapter != null)
            sendChooseSampleListAdapter.notifyDataSetChanged();
        if (samplesSendOrOfferListAdapter != null)
            samplesSendOrOfferListAdapter.notifyDataSetChanged();
        if (samplesSamplingListAdapter != null)
            samplesSamplingListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides the bottom navigation bar. While it is hidden, the toolbar gets a negative 5
     * dp bottom margin.
     */
    public void showNavToolbar(boolean show)
    {
        View navToolbar = parentView.findViewById(R.id.fl_navigation_toolbar);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((RelativeLayout)parentView.findViewById(R.id.toolbar)).getLayoutParams();
        if (show)
        {
            layoutParams.bottomMargin = 0;
            navToolbar.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutParams.bottomMargin = -Lib.converDpToPixel(activity, 5);
            navToolbar.setVisibility(View.GONE);
        }
    }

    public void showNextButton(boolean show, String title)
    {
        try
        {
            if (show)
            {
                nextView.setVisibility(View.VISIBLE);
            }
            else
                nextView.setVisibility(View.GONE);
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Back becomes INVISIBLE rather than GONE, so it keeps its space in the layout, while Next is
     * removed entirely.
     */
    public void showBackButton(boolean show, String title)
    {
        try
        {
            if (show)
            {
                backView.setVisibility(View.VISIBLE);
            }
            else
                backView.setVisibility(View.INVISIBLE);
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * If picks from an earlier opening were left unapplied (the menu was closed without Done),
     * they are reset to the applied pair along with the labels and selected rows. The picker view
     * is then placed in the activity's right menu with a Done handler and opened.
     */
    private void openCountryLanguageMenu()
    {
        if(adapterCountry!=null && (!(tempSelectedCountry.equals(selectedCountry)) || !(tempSelectedLanguage.equals(selectedLanguage)))) {
            tempSelectedCountry = selectedCountry;
            tempSelectedLanguage = selectedLanguage;
            tempCountrySample = countrySample;
            TextView selectedCountryTV = (TextView) rightActionParentView.findViewById(R.id.tv_selected_country);
            TextView selectedLanguageTV = (TextView) rightActionParentView.findViewById(R.id.tv_selected_language);

            String rightActionCountryAndLanguage = "";
            if (selectedCountry != null) {
                rightActionCountryAndLanguage = selectedCountry;
                selectedCountryTV.setText(selectedCountry);
            }
            if (selectedLanguage != null) {
                rightActionCountryAndLanguage += " | " + selectedLanguage;
                selectedLanguageTV.setText(selectedLanguage);
            }

            txtRightAction.setText(rightActionCountryAndLanguage);

            int posC = countriesList.indexOf(selectedCountry);
            adapterCountry.setSelectedPos(posC);

            String abbr = null;
            if (countries != null)
                abbr = countries.get(selectedCountry);

            if (abbr != null) {
                if (samplesCountries != null)//check countries for custom languages
                    languagesList = getLanguagesFromSaplesCountries(selectedCountryAbbr);
                else
                    languagesList = getLanguagesForCountry(countrySample);

                if (languagesList != null && languagesList.size() > 0 && adapterLanguage != null) {
                    int posL = languagesList.indexOf(selectedLanguage);
                    adapterLanguage.setItems(languagesList, null, null);
                    adapterLanguage.setSelectedPos(posL);
                }
            }
        }

        View.OnClickListener done = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeCountryLanguageMenu();
                applySelectedCountryAndLanguage();
            }
        };

        StartupActivity act = (StartupActivity)activity;
        act.setViewInRightMenu(rightActionParentView, done, null);
        act.hideClearButton(true);
        act.openRightMenu();
    }

    /**
     * Closes the right menu, collapses both lists, resets their flags, and turns both arrows back,
     * so the next opening starts collapsed.
     */
    private void closeCountryLanguageMenu()
    {
        ((StartupActivity)activity).closeRightMenu();
        RecyclerView countryRV = rightActionParentView.findViewById(R.id.rv_country);
        RecyclerView languageRV = rightActionParentView.findViewById(R.id.rv_language);
        View selectedCountryArrowV = (View)rightActionParentView.findViewById(R.id.iv_selected_country);
        View selectedLanguageArrowV = (View)rightActionParentView.findViewById(R.id.iv_selected_language);

        countryRV.setVisibility(View.GONE);
        languageRV.setVisibility(View.GONE);
        isSelectedCountryListExpanded = false;
        isSelectedLanguageListExpanded = false;

        animateCollapse(selectedLanguageArrowV);
        animateCollapse(selectedCountryArrowV);

    }

    /**
     * Applies the pending pair. With SamplesCountries, it asks the server for the new pair at the
     * current stage. Otherwise it filters the samples already loaded, rebuilds the list and
     * states, and saves the pair.
     */
    private void applySelectedCountryAndLanguage()
    {
        try
        {
            TextView selectedCountryTV = (TextView) rightActionParentView.findViewById(R.id.tv_selected_country);
            TextView selectedLanguageTV = (TextView) rightActionParentView.findViewById(R.id.tv_selected_language);
            LinearLayout countryLL = rightActionParentView.findViewById(R.id.ll_country);
            LinearLayout languageLL = rightActionParentView.findViewById(R.id.ll_language);

            selectedCountry = tempSelectedCountry;
            selectedLanguage = tempSelectedLanguage;
            selectedCountryAbbr = countries.get(selectedCountry);
            selectedLanguageAbbr = languages.get(selectedLanguage);
            countrySample = tempCountrySample;

            if (languagesList.size() > 1 || countriesList.size() > 1)
            {
                String textCountryLanguage = "";
                if (countriesList.size() > 1)
                {
                    textCountryLanguage = selectedCountry;
                    selectedCountryTV.setText(selectedCountry);
                }
                else
                    countryLL.setVisibility(View.GONE);
                if(languagesList.size()>1)
                {
                    textCountryLanguage = selectedCountry + " | " + selectedLanguage;
                    selectedLanguageTV.setText(selectedLanguage);
                }
                else
                {
                    textCountryLanguage = selectedCountry + " | " + selectedLanguage;
                    languageLL.setVisibility(View.GONE);
                }
                txtRightAction.setText(textCountryLanguage);
            }

            startingPage = 0;

            if (samplesCountries != null)
            {
                getSample(whichCountryLanguage);
            }
            else
            {
                JSONArray samplesArray = countrySample.getJSONArray(selectedLanguageAbbr);
                sentL = Lib.copyToJsonArrayList(samplesArray);
                Collections.sort(sentL, jsonArrayComparator);

                JSONObject statesJSONOrdered = samplesJSON.getJSONObject("States");
                if (statesJSONOrdered.has(selectedCountryAbbr) && !(statesJSONOrdered.get(selectedCountryAbbr) instanceof String))
                {
                    JSONArray statesArray = samplesJSON.getJSONObject("States").getJSONObject(selectedCountryAbbr).getJSONArray("States");
                    Lib.copyToJsonArrayList(statesArray);
                    states = getHashMap(statesArray);
                }
                else
                    states = new HashMap<String, String>();

                // A tap on a list rebuilt here opens the send screen directly instead of advancing
                // currentViewPos, so the index stays on ChooseSample.
                sendChooseSampleListAdapter = new SamplesSendChooseSampleListAdapter(activity, sentL, new SamplesSendChooseSampleListAdapter.SamplesSendChooseSampleListAdapterListener()
                {
                    @Override
                    public void onSampleSelected(String sku, String title, String url, String coverPageTemplateId)
                    {
                        displaySampleTitle = title;
                        displaySampleUrl = url;
                        displaySampleTemplateId = coverPageTemplateId;
                        sendInfoMap.put("SampleSKU", sku);
                        showSendView(null);
                    }
                });
                final RecyclerView recentT = (RecyclerView) chooseSampleV.findViewById(R.id.rv_samples_choose_sample);
                recentT.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                recentT.setLayoutManager(layoutManager);
                recentT.setAdapter(sendChooseSampleListAdapter);

                Globals.setSelectedCountrySample(activity, selectedCountryAbbr);
                Globals.setSelectedLanguageSample(activity, selectedLanguageAbbr);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Restores the pair captured when the choose page was built. With SamplesCountries, it reloads
     * only when both the country and the language differ: FR/fr against a saved US/en reloads,
     * while FR/en does nothing. Otherwise it rebuilds both lists, states and samples locally.
     */
    private void clearSelectedCountryAndLanguage()
    {
        try
        {
            TextView selectedCountryTV = (TextView) rightActionParentView.findViewById(R.id.tv_selected_country);
            TextView selectedLanguageTV = (TextView) rightActionParentView.findViewById(R.id.tv_selected_language);
            LinearLayout countryLL = rightActionParentView.findViewById(R.id.ll_country);
            LinearLayout languageLL = rightActionParentView.findViewById(R.id.ll_language);
            if(samplesCountries!=null )
            {
                if (!selectedCountryAbbr.equals(defaultCountryCopy) && !selectedLanguageAbbr.equals(defaultLanguageCopy))
                {
                    selectedLanguageAbbr = defaultLanguageCopy;
                    selectedCountryAbbr = defaultCountryCopy;
                    getSample(whichCountryLanguage);
                }
            }
            else
            {
                selectedCountry = "";
                selectedLanguage = "";
                selectedCountryAbbr = defaultCountryCopy;

                countrySample = samples.getJSONObject(selectedCountryAbbr);

                countriesList = getKeysFromHashMap(countries);
                Collections.sort(countriesList);
                selectedCountry = getKeyFromValue(countries, selectedCountryAbbr);
                languagesList = getLanguagesForCountry(countrySample);
                selectedLanguage = getKeyFromValue(languages, defaultLanguageCopy);

                JSONObject statesJSONOrdered = samplesJSON.getJSONObject("States");
                if (statesJSONOrdered.has(selectedCountryAbbr) && !(statesJSONOrdered.get(selectedCountryAbbr) instanceof String))
                {
                    JSONArray statesArray = samplesJSON.getJSONObject("States").getJSONObject(selectedCountryAbbr).getJSONArray("States");
                    Lib.copyToJsonArrayList(statesArray);
                    states = getHashMap(statesArray);
                }
                else
                    states = new HashMap<String, String>();

                int posC = countriesList.indexOf(selectedCountry);
                int posL = languagesList.indexOf(selectedLanguage);
                if (adapterCountry != null)
                {
                    adapterCountry.setItems(countriesList, null, null);
                    adapterCountry.setSelectedPos(posC);
                }
                if (adapterLanguage != null)
                {
                    adapterLanguage.setItems(languagesList, null, null);
                    adapterLanguage.setSelectedPos(posL);
                }
                if (languagesList.size() > 1 || countriesList.size() > 1)
                {
                    String textCountryLanguage = "";
                    if(countriesList.size()>1)
                    {
                        textCountryLanguage = selectedCountry;
                        selectedCountryTV.setText(selectedCountry);
                    }
                    else
                        countryLL.setVisibility(View.GONE);

                    if (languagesList.size() > 1)
                    {
                        textCountryLanguage = selectedCountry + " | " + selectedLanguage;
                        selectedLanguageTV.setText(selectedLanguage);
                    }
                    else
                    {
                        textCountryLanguage = selectedCountry + " | " + selectedLanguage;
                        languageLL.setVisibility(View.GONE);
                    }

                    txtRightAction.setText(textCountryLanguage);
                }

                JSONArray samplesArray = countrySample.getJSONArray(defaultLanguageCopy);
                sentL = Lib.copyToJsonArrayList(samplesArray);
                Collections.sort(sentL, jsonArrayComparator);

                RecyclerView recentT = (RecyclerView) chooseSampleV.findViewById(R.id.rv_samples_choose_sample);
                recentT.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                recentT.setLayoutManager(layoutManager);
                sendChooseSampleListAdapter = new SamplesSendChooseSampleListAdapter(activity, sentL, new SamplesSendChooseSampleListAdapter.SamplesSendChooseSampleListAdapterListener()
                {
                    @Override
                    public void onSampleSelected(String sku, String title, String url, String coverPageTemplateId)
                    {
                        displaySampleTitle = title;
                        displaySampleUrl = url;
                        displaySampleTemplateId = coverPageTemplateId;
                        sendInfoMap.put("SampleSKU", sku);
                        showSendView(null);
                    }
                });
                recentT.setAdapter(sendChooseSampleListAdapter);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Half-turns the arrow from 360 to 180 degrees about its center. fillAfter keeps it turned
     * after the 200 ms animation. animateCollapse turns it back.
     */
    private void animateExpand(View v)
    {
        RotateAnimation rotate = new RotateAnimation(360f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        v.startAnimation(rotate);
    }

    private void animateCollapse(View v)
    {
        RotateAnimation rotate = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        v.startAnimation(rotate);
    }

    /**
     * Moves focus to the field after the one in focus, wrapping at the end. With seven fields and
     * focus on the last, the count reaches 7 and focus returns to the first. Nothing happens when
     * no field in the list has focus, since matching is by identity.
     */
    private void keyboardToolbarEntryNextCB()
    {
        int cnt = 0;

        for(EditText field : prospectNameFields)
        {
            if (field == fieldInFocus)
            {
                cnt++;
                if (cnt < prospectNameFields.size())
                    fieldInFocus = prospectNameFields.get(cnt);
                else
                    fieldInFocus = prospectNameFields.get(0);

                fieldInFocus.requestFocus();
                break;
            }
            cnt++;
        }
    }

    /**
     * Lists the display names of the languages a country's samples offer, taken from that object's
     * keys and sorted. An abbreviation missing from languages gives an empty entry. A null country
     * object yields an empty list.
     */
    private ArrayList<String> getLanguagesForCountry(JSONObject countrySample)
    {
        ArrayList<String> languages1 = new ArrayList<String>();
        try
        {
            JSONArray languagesJSON = countrySample.names();
            for (int i=0; i<languagesJSON.length(); i++) {
                String languageAbbr = (String) languagesJSON.get(i);
                languages1.add(getKeyFromValue(languages, languageAbbr));
            }
            Collections.sort(languages1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return languages1;
    }

    /**
     * Builds a display-name to abbreviation map from rows keyed "name"/"Name" and "abbr"/"Abbr".
     * An empty name falls back to the abbreviation, and a repeated name keeps the last row. For
     * example, a row with only Abbr "CA" maps "CA" to "CA". A failure partway returns the rows
     * read so far.
     */
    public static HashMap<String, String> getHashMap(JSONArray array)
    {
        HashMap<String, String> hm = null;
        try
        {
            hm = new HashMap<String, String>();
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject json = array.getJSONObject(i);
                String name = null;
                if (json.has("name"))
                    name = json.getString("name");
                else if (json.has("Name"))
                    name = json.getString("Name");

                String abbr = null;
                if (json.has("abbr"))
                    abbr = json.getString("abbr");
                else if (json.has("Abbr"))
                    abbr = json.getString("Abbr");

                if(name==null || name.isEmpty())
                    name = abbr;

                hm.put(name, abbr);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return hm;
    }

    /**
     * Returns the map's keys in its iteration order, so callers sort them. A null map returns
     * null.
     */
    private ArrayList<String> getKeysFromHashMap(HashMap<String, String> list)
    {
        ArrayList<String> keys = null;
        try
        {
            keys = new ArrayList<String>(list.keySet());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return keys;
    }

    /**
     * Turns the abbreviations listed in SamplesCountries into display names. An abbreviation
     * unknown to countries gives an empty entry, and the caller sorts the result.
     */
    private ArrayList<String> getCountriesFromSaplesCountries()
    {
        ArrayList<String> values = new ArrayList<>();
        try
        {
            ArrayList abbrList = new ArrayList();
            for (Iterator iterator = samplesCountries.keys(); iterator.hasNext(); )
            {
                String key = (String) iterator.next();
                abbrList.add(key);
            }

            String name;
            for (String abbr : (ArrayList<String>)abbrList)
            {
                name = getKeyFromValue(countries, abbr);
                values.add(name);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return values;
    }

    /**
     * Names of the languages SamplesCountries lists for one country, in its array order and
     * unsorted. A country it does not list gives an empty list.
     */
    private ArrayList<String> getLanguagesFromSaplesCountries(String countryAbbr)
    {
        ArrayList<String> values = new ArrayList<>();
        try
        {
            JSONArray abbrArray = samplesCountries.getJSONArray(countryAbbr);
            String name;
            for (int i = 0; i < abbrArray.length(); i++)
            {
                String abbr = abbrArray.getString(i);
                name = getKeyFromValue(languages, abbr);
                values.add(name);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return values;
    }

    /**
     * Re-applies the brand colors, and through initBranding also requests the samples again.
     */
    @Override
    public void updateBranding()
    {
        super.updateBranding();
        initBranding();
    }

    private void initBranding()
    {
        RelativeLayout keyboardToolbarSearchRL = (RelativeLayout)parentView.findViewById(R.id.memberTemplatekeyboardToolbarSearchRL);
        keyboardToolbarSearchRL.setBackgroundColor(Branding.appDefaultColorAlpha50);

        Button keyboardToolbarRightEntryB = (Button)parentView.findViewById(R.id.memberTemplatekeyboardToolbarRightEntryB);
        keyboardToolbarRightEntryB.setTextColor(Branding.clientColor);

        Button keyboardToolbarRightEntryA = (Button)parentView.findViewById(R.id.memberTemplatekeyboardToolbarRightEntryA);
        keyboardToolbarRightEntryA.setTextColor(Branding.clientColor);

        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor, Branding.clientColor, Branding.clientColor);

        updateList();
    }
}
