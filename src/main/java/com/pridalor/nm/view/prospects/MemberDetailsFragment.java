/*
 * Shows one prospect's details: name, state icon, country, language, follow-up reminder, editable
 * notes and a text history, plus call, text, email, share, edit and add-history actions.
 * newInstance packs the arguments, onCreateView reads them back, and initViews builds the country
 * and language lookup tables, wires the listeners, requests the history and fills the views
 * through setDataToViews. Each server call is made through a ServiceApiHelper kept in a field so
 * onDestroyView can stop it. Responses update the shared detailMember and report it to the host
 * through onModifiedMember. Editable history lines get a clickable delete label whose start offset
 * is stored on the item, so a click can be traced back to its entry.
 */
package com.pridalor.nm.view.prospects;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.HistoryItem;
import com.pridalor.nm.model.HistoryItemAdd;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.message.MemberAskForInfo;
import com.pridalor.nm.model.message.MemberHistoryAddMessage;
import com.pridalor.nm.model.message.MemberHistoryDeleteMessage;
import com.pridalor.nm.model.message.MemberHistoryMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.message.MembersMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.Countries;
import com.pridalor.nm.model.rest.response.Language;
import com.pridalor.nm.model.rest.response.MemberHistoriesResponse;
import com.pridalor.nm.model.rest.response.MemberHistory;
import com.pridalor.nm.model.rest.response.MemberUpdatedHistoriesResponse;
import com.pridalor.nm.model.rest.response.MembersResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetListView;
import com.pridalor.nm.view.commons.custom.CustomClientEditText;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen state centres on detailMember: edits, state changes, reminder picks, member-list
 * refreshes and history updates all replace or mutate it. Views are then repainted through
 * setDataToViews or initBranding.
 */
public class MemberDetailsFragment extends ExtFragment {

    /**
     * Callbacks the host receives when the shown member changes, when a reminder changes, or when
     * the member is deleted from the edit screen. The host registers it with setListener, and
     * onDestroyView clears it.
     */
    public interface MemberDetailsFragmentListener {
        void onMemberUpdated(MemberItem member);

        /**
         * Called from onMemberChangedReminder when the id is not the shown member's id. The edit
         * screen's reminder callback also calls it directly.
         */
        void onMemberUpdatedReminder(int memberId, Calendar rDate);

        /**
         * Only forwarded from the edit screen; this screen never deletes a member itself.
         */
        void onMemberDeleted(MemberItem member);
    }

    private FragmentActivity activity;
    /**
     * Each helper field holds whatever getInstance returned for the latest request of that kind.
     * onDestroyView can therefore stop only that latest call.
     */
    private ServiceApiHelper serviceApiHelperGetHistory;
    private ServiceApiHelper serviceApiHelperDeleteMemberHistory;
    private ServiceApiHelper serviceApiHelperAddMemberHistory;
    private ServiceApiHelper serviceApiHelperAddMemberNote;
    private ServiceApiHelper serviceApiHelperAskForUserDetails;
    private ServiceApiHelper serviceApiHelperModifyMembers;
    private ServiceApiHelper serviceApiHelperGetMembersList;

    /**
     * Set in initViews to the localized prospects label; it is public and is not read in this
     * class.
     */
    public String titleStr;

    private MemberItem detailMember;

    private String flagBaseUrl;

    /**
     * The list from the last history response. The delete span click handler scans it for an item
     * whose stringIndex equals the clicked span's start.
     */
    private ArrayList<HistoryItem> historyItems;
    private ArrayList<HistoryItemAdd> addHistories;
    /**
     * Set when a delete label is clicked and read by the confirm button. Both the Yes and No
     * buttons clear it.
     */
    private HistoryItem historyItemToDelete;
    /**
     * The date attached to a new history entry. It is reset to now each time the add dialog opens
     * and replaced by the date picker result.
     */
    private Calendar addHistoriesDate;
    /**
     * Chosen per language in showAddHistoryDialog and reused by the picker callback to relabel the
     * header.
     */
    private SimpleDateFormat memberHistoryAddHeaderDF;

    private ArrayList<Countries> countriesArray;
    private ArrayList<Language> languagesArray;
    /**
     * One map per language with the keys "name" and "abbr". It is null if building it threw, and
     * then getLanguageFromAbbr returns the abbreviation unchanged.
     */
    private ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
    /**
     * Maps a country abbreviation to its name. It is null if building it threw, and then
     * getCountryFromAbbr returns the abbreviation unchanged.
     */
    private HashMap<StringSerializable, StringSerializable> countries;

    private View backgroundState;
    private TextView followUpTXDate;
    private CustomClientImageView ivBell;
    private TextView tvAddHistory;
    private ImageView ivShare;
    private ImageView ivState;
    private View parentState;
    private TextView tvProspectName;
    private TextView tvCallLabel;
    private ImageView ivCall;
    private TextView tvTextLabel;
    private ImageView ivText;
    private TextView tvEmailLabel;
    private ImageView ivSendEmail;
    private RelativeLayout btnCall;
    private RelativeLayout btnText;
    private RelativeLayout btnEmail;
    private View btnShareContent;
    private View btnFollowUp;
    private Button btnAddHistory;
    private EditText etNotes;
    private TextView tvHistory;
    private TextView tvEdit;



    private MemberDetailsFragmentListener listener;

    public MemberDetailsFragment() {
    }

    /**
     * The bundle keys written here must match the ones onCreateView reads. The member and lists
     * travel as parcelables, so the fragment works on its own copies after restoring them.
     */
    public static MemberDetailsFragment newInstance(final MemberItem detailMember, final  ArrayList<HistoryItemAdd> addHistories,
                                                    final ArrayList<Language> languagesArray, final ArrayList<Countries> countriesArray,
                                                    final String flagBaseUrl, final boolean showCongratulationsAddHistory) {

        final Bundle args = new Bundle();
        args.putParcelable("MemberItem", detailMember);
        args.putString("FlagBaseURL", flagBaseUrl);
        args.putParcelableArrayList("AddHistories", addHistories);
        args.putBoolean("ShowProspectTransparency", showCongratulationsAddHistory);
        args.putParcelableArrayList("Languages", languagesArray);
        args.putParcelableArrayList("Countries", countriesArray);


        final MemberDetailsFragment fragment = new MemberDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // parentView must exist before initViews, because every view lookup there goes through it.
        parentView = inflater.inflate(R.layout.fragment_member_details, container, false);
        onReady();

        // initViews dereferences detailMember right away. The fragment therefore has to be created
        // through newInstance so that the arguments, including the member, are present.
        final Bundle args = getArguments();
        if (args != null) {
            detailMember = args.getParcelable("MemberItem");
            flagBaseUrl = args.getString("FlagBaseURL");
            addHistories = args.getParcelableArrayList("AddHistories");
            languagesArray = args.getParcelableArrayList("Languages");
            countriesArray = args.getParcelableArrayList("Countries");
        }

        // This runs only after the arguments are read, because it needs detailMember,
        // countriesArray and languagesArray.
        initViews();

        return parentView;
    }

    @Override
    public void onDestroyView() {

         // Stopping every pending call first keeps response callbacks from running against the
         // views and fields that are nulled below.
         if (serviceApiHelperGetHistory != null) {
            serviceApiHelperGetHistory.stopCall();
        }

        if (serviceApiHelperDeleteMemberHistory != null) {
            serviceApiHelperDeleteMemberHistory.stopCall();
        }

        if (serviceApiHelperAddMemberHistory != null) {
            serviceApiHelperAddMemberHistory.stopCall();
        }
        if (serviceApiHelperAddMemberNote != null) {
            serviceApiHelperAddMemberNote.stopCall();
        }

        if (serviceApiHelperAskForUserDetails != null) {
            serviceApiHelperAskForUserDetails.stopCall();
        }

        if (serviceApiHelperModifyMembers != null) {
            serviceApiHelperModifyMembers.stopCall();
        }

        if (serviceApiHelperGetMembersList != null) {
            serviceApiHelperGetMembersList.stopCall();
        }
        // Notes typed but not yet sent are copied into the member and handed to the host
        // activity's modifyMember. The cast requires the host to be a StartupActivity. This must
        // happen before etNotes and detailMember are nulled below.
        detailMember.setNotes(etNotes.getText().toString());
        ((StartupActivity)activity).modifyMember(detailMember);

        // Dropping every reference lets the destroyed view hierarchy and the data be collected
        // while the fragment instance itself may still live.
        addHistories = null;
        historyItems = null;
        flagBaseUrl = null;
        addHistoriesDate = null;
        detailMember = null;
        historyItemToDelete = null;
        activity = null;

        memberHistoryAddHeaderDF = null;

        listener = null;

        serviceApiHelperGetHistory = null;
        serviceApiHelperDeleteMemberHistory = null;
        serviceApiHelperAddMemberHistory = null;
        serviceApiHelperAddMemberNote = null;
        serviceApiHelperAskForUserDetails = null;
        serviceApiHelperModifyMembers = null;
        serviceApiHelperGetMembersList = null;

        followUpTXDate = null;
        ivBell = null;
        tvAddHistory = null;
        ivShare = null;
        ivState = null;
        backgroundState = null;
        parentState = null;
        tvProspectName = null;
        tvCallLabel = null;
        ivCall = null;
        tvTextLabel = null;
        ivText = null;
        tvEmailLabel = null;
        btnCall = null;
        btnText = null;
        btnEmail = null;
        btnShareContent = null;
        btnFollowUp = null;
        btnAddHistory = null;
        etNotes = null;
        tvHistory = null;
        ivSendEmail = null;
        tvEdit = null;

        parentView = null;

        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        // Back removes this screen through FragmentUtil using the attached activity.
        FragmentUtil.remove(activity);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // activity stays null for a context that is not a FragmentActivity, and almost every
        // method here passes activity on.
        if ((context instanceof FragmentActivity)) {
            this.activity = ((FragmentActivity) context);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Reads the current resources configuration rather than newConfig. Either night value
        // repaints the follow-up row and the state icon; an undefined night mode skips them.
        switch (this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                handleDarkMode();
            break;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Initializes UI views.
     */
    private void initViews() {
        // Finds and caches every view, localizes the static labels, builds the lookup tables and
        // wires the listeners, then loads the history and fills the views.
        final View toolTopBar = parentView.findViewById(R.id.fl_navigation_toolbar);
        final View backButton = parentView.findViewById(R.id.view_back);
        final View actionButton = parentView.findViewById(R.id.view_action);
        tvEdit = parentView.findViewById(R.id.tv_label);

        followUpTXDate = parentView.findViewById(R.id.memberDetailFollowUpTVDate);
        ivBell = parentView.findViewById(R.id.memberDetailFollowUpRemindIV);
        tvAddHistory = parentView.findViewById(R.id.img_add_history);
        ivShare = parentView.findViewById(R.id.memberDetailHeaderShareIV);
        ivState = parentView.findViewById(R.id.icon_prospect_state);
        backgroundState = parentView.findViewById(R.id.background_prospect_state);
        parentState = parentView.findViewById(R.id.parent_prospect_state);
        tvProspectName = parentView.findViewById(R.id.memberDetailHeaderNameTV);
        tvCallLabel = parentView.findViewById(R.id.memberDetailHeaderCallTV);
        ivCall = parentView.findViewById(R.id.memberDetailHeaderCallIV);
        tvTextLabel = parentView.findViewById(R.id.memberDetailHeaderTextTV);
        ivText = parentView.findViewById(R.id.memberDetailHeaderTextIV);
        tvEmailLabel = parentView.findViewById(R.id.memberDetailHeaderEmailTV);
        ivSendEmail = parentView.findViewById(R.id.memberDetailHeaderEmailIV);
        btnCall = parentView.findViewById(R.id.memberDetailHeaderCallB);
        btnText = parentView.findViewById(R.id.memberDetailHeaderTextB);
        btnEmail = parentView.findViewById(R.id.memberDetailHeaderEmailB);
        btnShareContent = parentView.findViewById(R.id.memberDetailHeaderShareB);
        btnFollowUp = parentView.findViewById(R.id.memberDetailViewFollowUpB);
        btnAddHistory = parentView.findViewById(R.id.memberDetailAddHistoryButton);
        etNotes = parentView.findViewById(R.id.memberDetailNotesTV);
        tvHistory = parentView.findViewById(R.id.memberDetailHistoryTV);

        final TextView tvFollowUpEdit = parentView.findViewById(R.id.memberDetailFollowUpEditTV);
        final TextView tvCountryTitle = parentView.findViewById(R.id.tv_title_spinner_country);
        final TextView tvLanguageTitle = parentView.findViewById(R.id.tv_title_spinner_language);

        tvCountryTitle.setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));
        tvFollowUpEdit.setText(LocStringUtil.getString(activity, R.string.REMINDER_SET_LBL));
        tvLanguageTitle.setText(LocStringUtil.getString(activity, R.string.LANGUAGE_LBL_TAG));

        // Branding colors are applied here and again in initBranding. setDarkModeColors reads
        // detailMember, which onCreateView has already set.
        toolTopBar.setBackgroundColor(Branding.appTopToolbarColor);
        ImageViewCompat.setImageTintList(ivShare, ColorStateList.valueOf(Branding.clientColor));
        setDarkModeColors();

        backButton.setVisibility(View.VISIBLE);
        tvEdit.setText(LocStringUtil.getString(activity, R.string.EDIT_LBL_TAG));

        titleStr = LocStringUtil.getString(activity, R.string.PROSPECTS_TAG);



        // Turns the country list into an abbreviation-to-name map. For example, an entry with abbr
        // "FR" and name "France" yields the key "FR" and the value "France". A null countriesArray
        // throws inside the try, which leaves countries null.
        try {
            countries = new HashMap<>();
            for (int i = 0; i < countriesArray.size(); i++) {
                countries.put(new StringSerializable(countriesArray.get(i).getAbbr()), new StringSerializable(countriesArray.get(i).getName()));
            }
        } catch (Exception e) {
            countries = null;
        }

        // Builds one two-key map per language. As with countries, any exception during the loop
        // leaves the whole field null rather than partly filled.
        try {
            languages = new ArrayList<>();
            HashMap<StringSerializable, StringSerializable> map;
            for (int i = 0; i < languagesArray.size(); i++) {
                map = new HashMap<>();
                map.put(new StringSerializable("name"), new StringSerializable(languagesArray.get(i).getName()));
                map.put(new StringSerializable("abbr"), new StringSerializable(languagesArray.get(i).getAbbr()));
                languages.add(map);
            }
        } catch (Exception e) {
            languages = null;
        }



        //
        // Buttons listeners
        //
        backButton.setOnClickListener(v -> onBackPressed());
        // The toolbar action opens the edit screen; its label is set to the localized edit text
        // above.
        actionButton.setOnClickListener(v -> {
            editMember();
        });
        // The current detailMember is passed when tapped, so the state dialog edits that very
        // object.
        parentState.setOnClickListener(v -> {
            showChangeProspectStateDialog(detailMember);
        });

        // Call and text use the same telephone field. These buttons stay clickable even when
        // setDataToViews greys them for an empty number.
        btnCall.setOnClickListener(v -> Lib.callPhoneIntent(activity, detailMember.getTelephone()));
        btnText.setOnClickListener(v -> Lib.sendTextIntent(activity, detailMember.getTelephone()));
        btnEmail.setOnClickListener(v -> Lib.sendEmailIntent(activity, detailMember.getEmail()));
        btnShareContent.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                viewMemberShare(detailMember);
            }
        });
        btnFollowUp.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Starts the picker at the existing reminder, or otherwise at the next whole hour.
                // For example, at 14:37 the code adds one hour to get 15:37, then zeroes the
                // minutes, seconds and milliseconds to get 15:00. The member's own Calendar object
                // is passed, not a copy.
                Calendar rDate = Calendar.getInstance();
                if (detailMember.getReminderScheduleDateTime() != null) {
                    rDate = detailMember.getReminderScheduleDateTime();
                } else {
                    rDate.add(Calendar.HOUR, 1);
                    rDate.set(Calendar.MINUTE, 0);
                    rDate.set(Calendar.SECOND, 0);
                    rDate.set(Calendar.MILLISECOND, 0);
                }
                showDateTimeSliderDialog(rDate);
            }
        });
        btnAddHistory.setOnClickListener(v -> showAddHistoryDialog());



        //
        // Initialize view data
        //
        getMemberHistory(detailMember.getMemberId(), true);
        setDataToViews();

    }

    /**
     * Sets data to views
     */
    private void setDataToViews() {
        // The state icon is looked up by the member's numeric state value through the shared
        // ProspectStateHelper.
        setStateButton(ProspectStateHelper.getInstance().getProspectStateByValue(detailMember.getState()));
        ((CustomClientEditText)parentView.findViewById(R.id.sp_country)).setText(getCountryFromAbbr(detailMember.getCountry()));
        setFollowUpInfo();
        tvProspectName.setText(MessageFormat.format("{0} {1}", detailMember.getFirstName(), detailMember.getLastName()));
        // A null language or null notes leaves that field showing whatever it held before, which
        // matters when this runs again after an edit.
        if (detailMember.getLanguage() != null) {
            ((CustomClientEditText)parentView.findViewById(R.id.sp_language)).setText(getLanguageFromAbbr(detailMember.getLanguage()));
        }
        if (detailMember.getNotes() != null) {
            etNotes.setText(detailMember.getNotes());
        }

        tvCallLabel.setText(LocStringUtil.getString(activity, R.string.CALL_LBL));
        tvTextLabel.setText(LocStringUtil.getString(activity, R.string.TEXT_LBL2_TAG));
        tvEmailLabel.setText(LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG));

        btnAddHistory.setText(LocStringUtil.getString(activity, R.string.ADD_HISTORY_LBL));
        btnAddHistory.setTextColor(Branding.clientColor);

        tvAddHistory.setTextColor(Branding.clientColor);

        final TextView tvShareLbl = parentView.findViewById(R.id.tv_share_content_label);
        tvShareLbl.setText(LocStringUtil.getString(activity, R.string.SHARE_LBL_TAG));

        final TextView tvNotesLbl = parentView.findViewById(R.id.memberDetailNotesLblTV);
        tvNotesLbl.setText(LocStringUtil.getString(activity, R.string.NOTES_LBL_TAG));

        final TextView tvHistoryLbl = parentView.findViewById(R.id.tv_history_label);
        tvHistoryLbl.setText(LocStringUtil.getString(activity, R.string.HISTORY_LBL_TAG));

        // A null or empty telephone greys both the call and text actions, since both use it.
        // Otherwise their labels turn black and their icons take the client color.
        final int ltGray = ContextCompat.getColor(activity, R.color.ltGray12);

        if (detailMember.getTelephone() == null || detailMember.getTelephone().length() == 0) {
            tvCallLabel.setTextColor(ltGray);
            ImageViewCompat.setImageTintList(ivCall, ColorStateList.valueOf(ltGray));

            tvTextLabel.setTextColor(ltGray);
            ImageViewCompat.setImageTintList(ivText, ColorStateList.valueOf(ltGray));
        } else {
            tvCallLabel.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
            ImageViewCompat.setImageTintList(ivCall, ColorStateList.valueOf(Branding.clientColor));

            tvTextLabel.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
            ImageViewCompat.setImageTintList(ivText, ColorStateList.valueOf(Branding.clientColor));
        }

        // Email follows the same rule using the email field alone.
        if (detailMember.getEmail() == null || detailMember.getEmail().length() == 0) {
            tvEmailLabel.setTextColor(ltGray);
            ImageViewCompat.setImageTintList(ivSendEmail, ColorStateList.valueOf(ltGray));
        } else {
            tvEmailLabel.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
            ImageViewCompat.setImageTintList(ivSendEmail, ColorStateList.valueOf(Branding.clientColor));
        }

    }

    /**
     * Must be called by the host after creating the fragment. Until then, member updates are not
     * reported anywhere.
     */
    public void setListener(final MemberDetailsFragmentListener listener) {
        this.listener = listener;
    }


    /**
     * Handle dark mode ui configuration change
     */
    private void handleDarkMode() {
        setDarkModeColors();
    }


    /**
     * Refreshes only the follow-up row and the state icon. Any exception is printed and ignored,
     * so a configuration change does not stop the fragment.
     */
    private void setDarkModeColors() {
        try {
            setFollowUpInfo();
            setStateButton(ProspectStateHelper.getInstance().getProspectStateByValue(detailMember.getState()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the member edit screen
     */
    private void editMember() {

        // Notes typed in this screen are copied into the member first, so the edit screen receives
        // them along with the other fields.
        detailMember.setNotes(etNotes.getText().toString());
        final MemberEditFragment fragment = MemberEditFragment.newInstance(detailMember, flagBaseUrl, languagesArray, countriesArray);
        // An update from the edit screen goes through onMemberChanged and then initBranding for a
        // full repaint. Reminder and delete events skip this screen and go straight to the host
        // listener.
        fragment.setListener(new MemberEditFragment.MemberEditFragmentListener() {
            @Override
            public void onMemberUpdated(MemberItem member, String successMsg) {
                onMemberChanged(member, successMsg);
                initBranding();
            }

            @Override
            public void onMemberUpdatedReminder(int memberId, Calendar rDate) {
                if (listener != null) {
                    listener.onMemberUpdatedReminder(memberId, rDate);
                }
            }

            @Override
            public void onMemberDeleted(MemberItem member) {
                if (listener != null) {
                    listener.onMemberDeleted(member);
                }
            }
        });

        FragmentUtil.add(activity, fragment, true);
    }

    /**
     * Opens the content sharing screen for the member
     *
     * @param member member
     */
    private void viewMemberShare(final MemberItem member) {
        // The share screen's callback shows progress and refetches the whole member list.
        // onGetMembers then picks this member out of it and triggers a history refresh.
        final MediaGridFragment fragment = MediaGridFragment.newInstance("1", null,
                LocStringUtil.getString(activity, R.string.SHARE_LBL_TAG),
                LocStringUtil.getString(activity, R.string.NEW_MEMBER_LBL_TAG), member, true);
        fragment.setListener(() -> {
            Lib.ShowProgress(activity);
            getMembersMessage();
        });
        FragmentUtil.add(activity, fragment, true);
    }


    /**
     * Get member history
     */
    private void getMemberHistory(int memberId, boolean showProgressFlag) {
        // A successful response goes to showMemberHistory, and any failure goes to
        // onFailureResponse. showProgressFlag is true only for the first load; refreshes after an
        // add, a delete or a member-list fetch pass false.
        final RequestObject requestObject = new RequestObject(
                MemberHistoryMessage.create(memberId),
                Constants.MsgTypeMemberHistory
        );

        serviceApiHelperGetHistory = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetHistory.enqueue(requestObject, showProgressFlag, new ServiceApiHelper.CallBack<MemberHistoriesResponse>() {
            @Override
            public void onMsgReceive(MemberHistoriesResponse model) {
                showMemberHistory( model );
            }

            @Override
            public void onMsgFailure(String message) {
               onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    /**
     * Delete member history
     */
    private void deleteMemberHistory(int historyMemberID, int memberId) {
        // A delete follows the same response path as an add. showNewMemberHistory copies the
        // latest summary into the member and then refetches the full history.
        final RequestObject requestObject = new RequestObject(
                MemberHistoryDeleteMessage.create(historyMemberID, memberId),
                Constants.MsgTypeMemberHistoryDelete
        );

        serviceApiHelperDeleteMemberHistory = ServiceApiHelper.getInstance(activity);
        serviceApiHelperDeleteMemberHistory.enqueue(requestObject, true, new ServiceApiHelper.CallBack<MemberUpdatedHistoriesResponse>() {
            @Override
            public void onMsgReceive(MemberUpdatedHistoriesResponse model) {
                showNewMemberHistory( model );
            }

            @Override
            public void onMsgFailure(String message) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }


    /**
     * Add member history
     */
    private void addMemberHistory(final HistoryItemAdd hItem, final Calendar hDate, int memberId) {
        // Progress is shown here and enqueue gets false, so the indicator spans both this call and
        // the refetch that follows. showMemberHistory or onFailureResponse removes it.
        Lib.ShowProgress(activity);

        final RequestObject requestObject = new RequestObject(
                MemberHistoryAddMessage.create(hItem, hDate, memberId),
                Constants.MsgTypeMemberHistoryAdd
        );

        serviceApiHelperAddMemberHistory = ServiceApiHelper.getInstance(activity);
        serviceApiHelperAddMemberHistory.enqueue(requestObject, false, new ServiceApiHelper.CallBack<MemberUpdatedHistoriesResponse>() {
            @Override
            public void onMsgReceive(MemberUpdatedHistoriesResponse model) {
                showNewMemberHistory( model );
            }

            @Override
            public void onMsgFailure(String message) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    /**
     * Modify member
     */
    private void modifyMember(MemberItem detailMember) {
        // Sends the whole member. Success only notifies the host through onModifiedMember, so
        // callers refresh their own views, for example with setFollowUpInfo or setStateButton. The
        // parameter shadows the field.
        final RequestObject requestObject = new RequestObject(
                MemberModifyMessage.create(detailMember),
                Constants.MsgTypeMemberModify
        );

        serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperModifyMembers.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject model) {
                    onModifiedMember();
            }

            @Override
            public void onMsgFailure(String message) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }


    /**
     * Ask for member details
     * @param memberId member id
     */
    private void askForUserDetails(int memberId) {
        // Asks the server about the member. It shows the response's "Text" value in an alert; a
        // missing key or JSON error shows nothing. Failures go to onError, which leaves the
        // screen, unlike the other calls.
        final RequestObject requestObject = new RequestObject(
                MemberAskForInfo.create(memberId),
                Constants.MsgTypeMemberAskForInfo
        );

        serviceApiHelperAskForUserDetails = ServiceApiHelper.getInstance(activity);
        serviceApiHelperAskForUserDetails.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                String infoText = null;
                if (jsonObject.has("Text")) {
                    try {
                        infoText = jsonObject.getString("Text");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (infoText != null) {
                    Lib.ShowAlertDialog(activity, null, infoText, LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
                }
            }

            @Override
            public void onMsgFailure(String s) {
                onError();
            }

            @Override
            public void onHttpFailure() {
                onError();
            }
        });
    }


    /**
     * Get all members
     */
    private void getMembersMessage() {
        // No progress flag is passed because the share callback already showed the indicator
        // before calling this.
        final RequestObject requestObject = new RequestObject(
                MembersMessage.create(),
                Constants.MsgTypeMemberList
        );

        serviceApiHelperGetMembersList = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGetMembersList.enqueue(requestObject, false, new ServiceApiHelper.CallBack<MembersResponse>() {
            @Override
            public void onMsgReceive(MembersResponse model) {
                onGetMembers( model );
            }

            @Override
            public void onMsgFailure(String message) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }


    /**
     * Shows add history dialog
     */
    private void showAddHistoryDialog() {

        // The bottom sheet lists the text of each addHistories entry under a header that shows the
        // entry date and an edit button. Picking row i adds addHistories at index i.
        final LinearLayout headerDialogView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.row_header_add_history, null);

        // The date restarts at now on every opening. English shows month first and other languages
        // show day first, both with a 12-hour clock and an AM/PM marker.
        addHistoriesDate = Calendar.getInstance();
        if (Lib.isLanguageEN())
            memberHistoryAddHeaderDF =  new SimpleDateFormat("M/dd/yyyy hh:mm a", Lib.getLocale());
        else
            memberHistoryAddHeaderDF =  new SimpleDateFormat("d/MM/yyyy hh:mm a", Lib.getLocale());

        final TextView dateLabelTextView = headerDialogView.findViewById(R.id.memberAddHistoryHeaderDateTimeTV);
        dateLabelTextView.setText(memberHistoryAddHeaderDF.format(addHistoriesDate.getTime()));

        final Button editButton = headerDialogView.findViewById(R.id.memberAddHistoryHeaderEditDateTimeB);

        editButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // The picker starts from the current addHistoriesDate. A pick replaces it and
                // rewrites the header label, and a failure there goes to onError, which leaves the
                // screen.
                Lib.showDateTimePicker(activity, addHistoriesDate, new Lib.SelectedDateListener() {
                    @Override
                    public void onSelectedDate(Calendar d) {
                        try {
                            addHistoriesDate = d;
                            final TextView dateLabelTextView = headerDialogView.findViewById(R.id.memberAddHistoryHeaderDateTimeTV);
                            dateLabelTextView.setText(memberHistoryAddHeaderDF.format(addHistoriesDate.getTime()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError();
                        }
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });


            }
        });

        ArrayList<String> listItems = new ArrayList<>();
        // listItems keeps the same order as addHistories. The selection callback depends on this,
        // because it maps the row index straight back into addHistories.
        for (HistoryItemAdd add : addHistories) {
            listItems.add(add.text);
        }

        final CustomBottomSheetListView customBottomSheetListView = new CustomBottomSheetListView(
                activity, headerDialogView, LocStringUtil.getString(activity, R.string.ADD_HISTORY_LBL),
                listItems, null, null,
                false, true, false, -1,
                index -> addMemberHistory(addHistories.get(index), addHistoriesDate, detailMember.getMemberId()));

        customBottomSheetListView.show();

    }

    /**
     * Shows member history
     *
     * @param response response
     */
    private void showMemberHistory(final MemberHistoriesResponse response) {
       // initBranding runs first and repaints the whole screen with the current member before the
       // history text is built.
       initBranding();
        try {
            final StringBuilder sb = new StringBuilder();
            historyItems = response.getMemberHistories();
            boolean hasEditables = false;
            // Joins all messages into one string with a blank line between entries and none after
            // the last. For each item, stringIndex records where its delete label starts, or -1 if
            // it is not editable.
            for (int i = 0; i < historyItems.size(); i++) {
                final HistoryItem item = historyItems.get(i);
                int si = -1;
                String str = item.getMessage();
                if (item.getIsEditable() == 1) {
                    hasEditables = true;
                    // Example: with sb empty and the message "Called", si = 0 + 6 + 1 = 7, the
                    // position just after the space. If the label is "Delete", the entry becomes
                    // "Called Delete\n\n", which is 15 characters, so the next item starts at
                    // offset 15.
                    si = sb.length() + str.length() + 1;
                    str += " " + LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG);
                }
                if (i != historyItems.size() - 1) {
                    str += "\n\n";
                }
                sb.append(str);
                item.stringIndex = si;
            }
            // Clickable spans and LinkMovementMethod are applied only when some entry is editable;
            // otherwise the plain text is set.
            if (hasEditables) {
                Spannable spannableString = Spannable.Factory.getInstance().newSpannable(sb.toString());
                for (final HistoryItem item : historyItems) {
                    if (item.stringIndex != -1) {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(final View widget) {
                                final TextView tv = (TextView) widget;
                                final Spanned s = (Spanned) tv.getText();
                                // Offsets are unique per editable entry, so matching the span's
                                // start against stringIndex finds the clicked item.
                                final int start = s.getSpanStart(this);
                                for (HistoryItem item : historyItems) {
                                    if (item.stringIndex == start) {
                                        historyItemToDelete = item;
                                        Lib.ShowAlertDialog(activity, null,
                                                LocStringUtil.getString(activity, R.string.MEMBER_HISTORY_DELETE_CONFIRM_LBL),
                                                LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                                                LocStringUtil.getString(activity, R.string.NO_LBL_TAG), new OnOneClickListener() {
                                                    @Override
                                                    public void onOneClick(View v) {
                                                        // The confirm button deletes by the stored history
                                                        // id and the shown member id. It then cancels the
                                                        // Dialog that the button carries as its view tag.
                                                        deleteMemberHistory(historyItemToDelete.memberHistoryId, detailMember.getMemberId());
                                                        historyItemToDelete = null;
                                                        Dialog dialog = (Dialog) v.getTag();
                                                        dialog.cancel();
                                                    }
                                                }, new OnOneClickListener() {
                                                    @Override
                                                    public void onOneClick(View v) {
                                                        historyItemToDelete = null;
                                                        Dialog dialog = (Dialog) v.getTag();
                                                        dialog.cancel();
                                                    }
                                                });
                                        break;
                                    }
                                }

                            }
                        };
                        // The span covers exactly the delete label, from its recorded start
                        // through the label's length.
                        spannableString.setSpan(clickableSpan, item.stringIndex, item.stringIndex + LocStringUtil.getString(activity, R.string.DELETE_LBL_TAG).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                tvHistory.setText(spannableString);
                tvHistory.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tvHistory.setText(sb.toString());
            }

            // Also turns web, email, phone and map-address patterns in the messages into links.
            Linkify.addLinks(tvHistory, Linkify.ALL);

            Lib.RemoveProgress();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Show new member history given the response
     *
     * @param response response
     */
    private void showNewMemberHistory(final MemberUpdatedHistoriesResponse response) {

        try {
            MemberHistory memberHistory =response.getMemberHistory();
            // A member id of 0 in the summary means there is nothing to copy. The summary is
            // copied only when it belongs to the shown member and its date, status and text are
            // all non-null.
            if (memberHistory.getMemberId() != 0) {
                final int memberId = memberHistory.getMemberId();
                if (detailMember.getMemberId() == memberId && memberHistory.getMemberHistoryDate() != null &&
                        memberHistory.getMemberHistoryStatus() != null && memberHistory.getMemberHistoryText() != null) {
                    final String hDate = memberHistory.getMemberHistoryDate();
                    // The placeholder date "0000-00-00 00:00" clears the stored date and sets its
                    // text to "". Any other value is parsed and shown as the local date, a space,
                    // then the local time.
                    if (!hDate.equals("0000-00-00 00:00")) {
                        detailMember.setMemberHistoryDateTime(Lib.ApiStringToDate(hDate));
                        final String localDate = Lib.DateTimeStringToLocalPrintable3(hDate);
                        final String localTime = Lib.DateTimeStringToLocalTime(hDate);
                        final String memberHistoryDateText = localDate + " " + localTime;
                        detailMember.setMemberHistoryDateText(memberHistoryDateText);
                    } else {
                        detailMember.setMemberHistoryDateTime(null);
                        detailMember.setMemberHistoryDateText("");
                    }
                    detailMember.setMemberHistoryStatusText(memberHistory.getMemberHistoryStatus());
                    detailMember.setMemberHistoryText(memberHistory.getMemberHistoryText());

                    // The host is told about the changed summary before the full history is
                    // refetched.
                    onModifiedMember();
                }
            }
            // The full history is refetched without progress after every add or delete response,
            // even when no summary was copied.
            getMemberHistory(detailMember.getMemberId(), false);
            // The congratulations screen opens whenever Globals.getFirstAddHistoryProspect returns
            // false for this activity.
            showCongratulationsFirstCongratulationsAddHistoryProspect(detailMember);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show date time slider for reminder
     *
     * @param dateTimeCal current dateTime
     */
    private void showDateTimeSliderDialog(final Calendar dateTimeCal) {

        Lib.showDateTimePicker(activity, dateTimeCal, new Lib.SelectedDateListener() {
            @Override
            public void onSelectedDate(Calendar d) {
                try {
                    Calendar currentDate = Calendar.getInstance();
                    // The pick is compared with the moment it is confirmed. Any earlier time shows
                    // the future-date alert and saves nothing, while the exact current time
                    // passes.
                    if (d.before(currentDate)) {
                        Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.NEW_DATE_FUTURE_FAIL_MSG_TAG));

                    } else {

                        // The display string is built from the chosen calendar: the local date, a
                        // space, then the local time.
                        final String dateString = Lib.DateTimeCalendarToLocalPrintable3(d) + " " + Lib.DateTimeCalendarToLocalTime2(d);
                        // The null check covers a pick that arrives after onDestroyView has
                        // cleared detailMember.
                        if (detailMember != null) {
                            detailMember.setReminderScheduleDateTime(d);
                            detailMember.setReminderScheduleDateTimeStr(dateString);
                            modifyMember(detailMember);
                            setFollowUpInfo();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });


    }

    /**
     * Sets state button
     *
     * @param prospectState prospect state
     */
    private void setStateButton(ProspectState prospectState) {
        try {
            // The oval background always takes the client color. The icon comes from a non-empty
            // remote image, or else from a drawable resource when its id is not -1. Otherwise the
            // previous icon stays, and the icons that are set are tinted white.
            final GradientDrawable background = new GradientDrawable();
            background.setColor(Branding.clientColor);
            background.setShape(GradientDrawable.OVAL);
            backgroundState.setBackground(background);

            if (prospectState.getImage() != null && !prospectState.getImage().isEmpty()) {
                Lib.loadImage(ivState, prospectState.getImage());
                ImageViewCompat.setImageTintList(ivState, ColorStateList.valueOf(Color.WHITE));

            } else {
                if (prospectState.getImageDrawable() != -1) {
                    Picasso.get().load(prospectState.getImageDrawable()).into(ivState);
                    ImageViewCompat.setImageTintList(ivState, ColorStateList.valueOf(Color.WHITE));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set follow up information
     */
    private void setFollowUpInfo() {
        // A non-empty reminder string is shown with the active bell; otherwise the localized
        // "none" text is shown with the plain bell. The text is always the client color, and the
        // leading space comes from the format.
        if (detailMember.getReminderScheduleDateTimeStr() != null && !detailMember.getReminderScheduleDateTimeStr().equals("")) {
            followUpTXDate.setText(String.format(" %s", detailMember.getReminderScheduleDateTimeStr()));
            followUpTXDate.setTextColor(Branding.clientColor);
            ivBell.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_bell_active));
            ivBell.setUseClientColor(true);
        } else {
            followUpTXDate.setText(String.format(" %s", LocStringUtil.getString(activity, R.string.NONE_LBL_TAG)));
            followUpTXDate.setTextColor(Branding.clientColor);
            ivBell.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_bell));
            ivBell.setUseClientColor(false);
        }
    }

    /**
     * Callback receiving members
     *
     * @param response response
     */
    private void onGetMembers(final MembersResponse response) {
        // Only the entry with the shown member's id replaces detailMember. The host is notified,
        // and the history refetch later repaints the views through showMemberHistory and
        // initBranding. If no id matches, nothing changes.
        for (final MemberItem member : response.getMembers()) {
            if (member.getMemberId() == detailMember.getMemberId()) {
                detailMember = member;
                onModifiedMember();
                getMemberHistory(detailMember.getMemberId(), false);
                break;
            }
        }
    }



    /**
     * Handles a reminder change for a member
     *
     * @param memberId member id
     * @param rDate    reminder date
     */
    public void onMemberChangedReminder(final int memberId, final Calendar rDate) {
        // A reminder for the shown member updates its calendar and repaints through
        // onMemberChanged. Any other member id goes straight to the host listener.
        if (detailMember != null && detailMember.getMemberId() == memberId) {
            detailMember.setReminderScheduleDateTime(rDate);
            onMemberChanged(detailMember, null);
        } else if (listener != null) {
            listener.onMemberUpdatedReminder(memberId, rDate);
        }
    }

    /**
     * Callback receiving changed member
     *
     * @param member     member
     * @param successMsg message
     */
    private void onMemberChanged(final MemberItem member, String successMsg) {
        // The passed member replaces the shown one and the views are repainted. A non-empty
        // message shows an alert, and the host is always notified.
        detailMember = member;
        setDataToViews();

        if (successMsg != null && !successMsg.isEmpty()) {
            Lib.ShowSimpleAlertDialog(activity, successMsg);
        }

        onModifiedMember();

    }

    /**
     * Callback receiving modified member
     */
    private void onModifiedMember() {
        if (listener != null) {
            listener.onMemberUpdated(detailMember);
        }
    }

    /**
     * Communicate general server call error
     */
    private void onError() {
        // The OK button cancels the Dialog that it carries as its view tag and calls backBtnCB.
        // The last callback calls backBtnCB as well.
        Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.ERROR_MSG),
                LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                        backBtnCB();
                    }
                }, dialogInterface -> backBtnCB());
    }


    /**
     * Handles generic web service calls failure
     */
    private void onFailureResponse() {
        try {
            // While the app is visible, the progress indicator is removed and the error dialog is
            // shown. Otherwise only pendingPop is set and nothing is displayed. Any exception here
            // is printed.
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Scans the entries and compares abbr with each key's string form. For example, "FR" returns
     * "France" when that entry exists, while an unmatched "XX" or a null map returns "XX".
     */
    private String getCountryFromAbbr(final String abbr)  {
        String name = abbr;
        try {

            if (countries != null) {
                for (Map.Entry<StringSerializable, StringSerializable> entry : countries.entrySet()) {
                    StringSerializable ky = entry.getKey();
                    StringSerializable vl = entry.getValue();

                    if (abbr.equals(ky.toString())) {
                        name = vl.toString();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }


    /**
     * In each map, this finds the "abbr" key, compares its value with abbr and, on a match, takes
     * the "name" value. For example, "en" with a map holding abbr "en" and name "English" returns
     * "English". The outer loop stops once the result differs from abbr.
     */
    private String getLanguageFromAbbr(String abbr)  {
        String langName = abbr;
        try {

            if (languages != null) {
                for (HashMap<StringSerializable, StringSerializable> map : languages) {
                    for (StringSerializable mapKey : map.keySet()) {
                        if (mapKey.str.equals("abbr")) {
                            StringSerializable mapValue = map.get(mapKey);
                            if (mapValue != null && mapValue.str.equals(abbr)) {
                                for (StringSerializable kk : map.keySet()) {
                                    if (kk.str.equals("name")) {
                                        StringSerializable vl = map.get(kk);
                                        if (vl != null) {
                                            langName = vl.str;
                                        }
                                        break;
                                    }
                                }
                            }

                        }
                    }
                    if (!langName.equals(abbr)) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return langName;
    }


    /**
     * Shows a dialog to change status the prospect
     *
     * @param member member
     */
    private void showChangeProspectStateDialog(final MemberItem member) {
        // Every available state adds a label. A state with no remote image and drawable -1 adds no
        // icon.
        final ArrayList<String> labels = new ArrayList<>();
        final ArrayList<SelectableListAdapter.ListItemIcons> icons = new ArrayList<>();

        ArrayList<ProspectState> prospectStates = ProspectStateHelper.getInstance().getAvailableStates();

        // Stays 0, the first state, when the member's state value matches none of the available
        // states.
        int selectedItem = 0;

        for (int i = 0; i < prospectStates.size(); i++) {
            ProspectState prospectState = prospectStates.get(i);
            labels.add(prospectState.getLabel());
            if (prospectState.getImage() != null)  {
                icons.add( new SelectableListAdapter.ListItemIcons(prospectState.getImage()));
            } else {
                if (prospectState.getImageDrawable() != -1) {
                    icons.add(new SelectableListAdapter.ListItemIcons(prospectState.getImageDrawable(), false));
                }
            }
            if (member.getState() == prospectState.getValue()) {
                selectedItem = i;
            }
        }

        final ChangeStatusProspectDialog dialog = new ChangeStatusProspectDialog();
        // The chosen index is looked up in the same prospectStates list. Picking the current state
        // does nothing; any other state is set on the member, sent to the server and shown at
        // once.
        dialog.setListener(index -> {

            ProspectState prospectState = prospectStates.get(index);
            if (member.getState() == prospectState.getValue()) {
                return;
            }

            member.setState(prospectState.getValue());
            modifyMember(member);
            setStateButton(prospectState);
        });

        dialog.setProspectStates(labels, icons, selectedItem);

        //Show dialog
        dialog.show(getChildFragmentManager(), ChangeStatusProspectDialog.class.getSimpleName());
    }


    /**
     * The parameter shadows the field, and the assignment stores the passed member as the shown
     * one before opening the congratulations screen.
     */
    private void showCongratulationsFirstCongratulationsAddHistoryProspect(final MemberItem detailMember) {
        if (!Globals.getFirstAddHistoryProspect(activity)) {
            this.detailMember = detailMember;
            final CongratulationsAddHistoryFragment fragment = CongratulationsAddHistoryFragment.newInstance(detailMember);
            FragmentUtil.add(activity, fragment, true);
        }
    }

    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }

    private void initBranding() {
        // Needs parentView and the cached views, so it must only run while the view exists.
        final View toolbar = parentView.findViewById(R.id.fl_navigation_toolbar);
        toolbar.setBackgroundColor(Branding.appTopToolbarColor);

        ImageViewCompat.setImageTintList(ivShare, ColorStateList.valueOf(Branding.clientColor));

        setDarkModeColors();
        // Text typed into the notes field is copied into the member before the repaint, so
        // setDataToViews writes it back instead of losing it.
        detailMember.setNotes(etNotes.getText().toString());
        setDataToViews();
    }
}
