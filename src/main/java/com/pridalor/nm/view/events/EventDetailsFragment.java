/*
 * Shows one event passed in through the fragment arguments and lets the viewer act on it: owners
 * can edit it and see invitee and attendee counts, other viewers can attend or cancel attendance,
 * and anyone can invite members. onCreateView reads the arguments and calls initView, which finds
 * the views, applies branding colors and then calls setDataToViews. setDataToViews runs again
 * after an edit, after an attend response and after an invite response that carries an Event, so
 * the screen always mirrors the eventItem field. Attend and invite requests go through
 * ServiceApiHelper, and their callbacks lead to onAttendToEvent, onInviteToEvent or onFailure.
 * After an invite, the response can open SMS, email or a chat-app share sheet, or navigate through
 * StartupActivity.
 */
package com.pridalor.nm.view.events;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberSendItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.EventAttendMessage;
import com.pridalor.nm.model.message.EventInviteMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.EventCreateAttendResponse;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FacebookMessengerUtil;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.GoogleVoiceUtil;
import com.pridalor.nm.util.KakaoTalkUtil;
import com.pridalor.nm.util.LineChatUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.SmsUtil;
import com.pridalor.nm.util.TelegramAppUtil;
import com.pridalor.nm.util.ViberUtil;
import com.pridalor.nm.util.WeChatUtil;
import com.pridalor.nm.util.WhatsAppUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetGenericView;
import com.pridalor.nm.view.send.SendFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on ExtFragment for the parentView and pendingPop fields and for the onReady,
 * onBackPressed and updateBranding hooks it overrides or calls.
 */
public class EventDetailsFragment extends ExtFragment
{
    /**
     * Called with the current EventItem after an edit, after an attend or cancel response, and
     * after an invite response that carried counts, so the caller can refresh its own copy.
     */
    public interface EventDetailsListener
    {
        void onEventUpdated(EventItem item);
    }

	private TextView tvMonthDateDetailEvents;
	private TextView tvDayDateDetailEvents;
	private TextView tvDaywHours;
    private TextView tvEventTitle;
    private TextView tvEventDescription;
    private TextView tvEventCategory;
    private TextView tvDescriptionLbl;
    private TextView tvEventGlobal;
    private TextView tvEventCreatedBy;
    private TextView tvEventTelephone;
    private TextView tvEventInvitations;
    private TextView tvEventAttendees;
    private TextView tvEventAttendText;
    private TextView tvEdit;
    private TextView tvStreetEvent;
    private TextView tvCityStateCodezip;
    private View parentInvitations;
    private View parentEventAttendees;

    /**
     * Location pin icon, shown only when the event has both a city and a country.
     */
    private View ivLocationDetailEvents;

    /**
     * The four category lists are never read here except in modifyEvent, which hands them
     * unchanged to the editor fragment; they start empty so that conversion still works when no
     * arguments arrived.
     */
    private List<String> eventCategories = new ArrayList<>();
    private List<String> eventCategoriesNonRestricted = new ArrayList<>();
    private List<String> eventCategoriesRestricted = new ArrayList<>();
    /**
     * Kept as List<Boolean> here and converted to and from boolean[] because a Bundle stores
     * primitive arrays.
     */
    private List<Boolean> eventCategoriesHideRows = new ArrayList<>();
    /**
     * Date from the arguments, forwarded to the editor in modifyEvent.
     */
    private Calendar selectedDate = null;

    private FragmentActivity activity;
    private EventItem eventItem;
    /**
     * Created in onCreateView: month comes before day for English and day before month otherwise,
     * with a bullet between date and time.
     */
    private SimpleDateFormat customDf;
    private View btnBack;
    private View btnEdit;
    private View btnAttend;
    private View inviteesBtn;
    private View showMapBtn;

    private EventDetailsListener listener;
    /**
     * Both helpers are kept in fields so onDestroyView can stop a request that is still running.
     */
    private ServiceApiHelper serviceApiHelperAttendEvent;
    private ServiceApiHelper serviceApiHelperInviteToEvent;
    /**
     * Share sheet built in onInviteToEvent; its start and cancel buttons dismiss it through this
     * field.
     */
    private CustomBottomSheetGenericView bottomSheetDialog;

    /**
     * Read from the arguments and only forwarded in the data given to the send view in
     * inviteToEvent.
     */
    private boolean showProspectConsent = false;

    /**
     * The attend button carries one of these two tags so its single click handler knows which
     * action it shows; the values only need to differ. An event already attended gets tag 4, so a
     * click runs cancelAttendEvent.
     */
    private int attendBtnTag = 3;
    private int cancelAttendBtnTag = 4;

    /**
     * Copied from eventItem.eventId on every bind; it is the event id sent in attend requests and
     * in the invite send view data. It stays -1 until the first bind.
     */
    private int currentEditEventId = -1;

    /**
     * Localized screen title, set in onCreateView and public so other code can read it.
     */
    public String titleStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();

        // parentView is the inherited root field; initView and updateBranding search inside it.
        parentView = inflater.inflate(R.layout.fragment_event_details, container, false);

        // Inherited hook, run once the root view exists and before the arguments are read.
        onReady();

        if (Lib.isLanguageEN())
            customDf = new SimpleDateFormat("M/d/yyyy \u2022 h:mm a", Lib.getLocale());
        else
            customDf = new SimpleDateFormat("d/M/yyyy \u2022 h:mm a", Lib.getLocale());

        Bundle args = getArguments();
        if (args != null)
        {
            // When arguments are present, all three category string arrays must be set, since
            // Arrays.asList throws on a null array. The lists it returns have a fixed size.
            eventItem = (EventItem) args.getSerializable("EventItem");
            eventCategories = Arrays.asList(args.getStringArray("EventCategories"));
            eventCategoriesNonRestricted = Arrays.asList(args.getStringArray("EventCategoriesNonRestricted"));
            eventCategoriesRestricted = Arrays.asList(args.getStringArray("EventCategoriesRestricted"));
            eventCategoriesHideRows = Lib.convertbooleanArraytoBooleanArray(args.getBooleanArray("EventCategoriesHideRows"));
            selectedDate = (Calendar) args.getSerializable("SelectedDate");
            showProspectConsent = args.getBoolean("showProspectConsent", false);
        }

        // activity comes from onAttach, or from getActivity() above when the view is rebuilt.
        titleStr = LocStringUtil.getString(activity, R.string.EVENTS2_TAG);

        // Must come after the arguments are parsed, because setDataToViews reads eventItem and the
        // formatter right away.
        initView();

        return parentView;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Stores the host early; onCreateView then replaces it with getActivity().
        if (context instanceof FragmentActivity)
        {
        	activity = (FragmentActivity)context;
        }
    }

    @Override
    public void onDestroyView()
    {
        // Pending requests are stopped before the fields their callbacks use are set to null
        // below.
        if (serviceApiHelperAttendEvent != null)
        {
            serviceApiHelperAttendEvent.stopCall();
        }

        if (serviceApiHelperInviteToEvent != null)
        {
            serviceApiHelperInviteToEvent.stopCall();
        }

        // Dropping these references frees the views, the event and the activity once the view is
        // gone; a rebuilt view reads them again from the arguments.
        eventCategories = null;
        eventCategoriesNonRestricted = null;
        eventCategoriesRestricted = null;
        eventCategoriesHideRows = null;
        selectedDate = null;
        tvEventTitle = null;
        tvEventCategory = null;
        tvEventDescription = null;
        tvDescriptionLbl = null;
        tvEventGlobal = null;
        tvEventCreatedBy = null;
        tvEventTelephone = null;
        tvEventInvitations = null;
        tvEventAttendees = null;
        tvEventAttendText = null;
        tvCityStateCodezip = null;
        tvStreetEvent = null;
        ivLocationDetailEvents = null;
        tvEdit = null;
        inviteesBtn = null;
        btnAttend = null;
        btnBack = null;

        parentInvitations = null;
        parentEventAttendees = null;

        btnEdit = null;
        showMapBtn = null;

        eventItem = null;
        customDf = null;
        activity = null;
        // The listener is cleared as well, so the caller must call setListener again if the view
        // is rebuilt.
        listener = null;

        serviceApiHelperAttendEvent = null;
        serviceApiHelperInviteToEvent = null;
        bottomSheetDialog = null;
        parentView = null;

        tvMonthDateDetailEvents = null;
        tvDayDateDetailEvents = null;
        tvDaywHours = null;
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed()
    {
        // The system back action follows the same rule as the toolbar back button.
        onBack();
    }

    /**
     * Holds a single listener; each call replaces the previous one.
     */
    public void setListener(EventDetailsListener listener)
    {
        this.listener = listener;
    }

    /**
     * Looks up each view once and stores it in a field, applies branding colors, and then binds
     * the event data.
     */
    private void initView()
	{
        View toolbar = parentView.findViewById(R.id.toolbar);
        View navigationToolbar = parentView.findViewById(R.id.fl_navigation_toolbar);
        ImageView ivBack = (ImageView) parentView.findViewById(R.id.iv_back_icon);
        ImageView inviteButtonIV = parentView.findViewById(R.id.eventInviteButtonIV);
        tvEdit = parentView.findViewById(R.id.tv_label);
        inviteesBtn = parentView.findViewById(R.id.eventInviteButtonB);

        tvMonthDateDetailEvents = parentView.findViewById(R.id.tv_month_date_detail_events);
        tvDayDateDetailEvents = parentView.findViewById(R.id.tv_day_date_detail_events);
        tvDaywHours = parentView.findViewById(R.id.tv_dayw_hours);

        btnAttend = parentView.findViewById(R.id.eventAttendButtonB);
        tvEventAttendText  = parentView.findViewById(R.id.eventAttendButtonTV);
        showMapBtn = parentView.findViewById(R.id.eventViewMapRL);

        tvStreetEvent = parentView.findViewById(R.id.tv_street_event);
        tvCityStateCodezip = parentView.findViewById(R.id.tv_city_state_codezip);

        btnBack = parentView.findViewById(R.id.view_back);

        tvEventTitle = parentView.findViewById(R.id.titleTEId);
        tvEventDescription = parentView.findViewById(R.id.descTEId);

        tvEventGlobal = parentView.findViewById(R.id.eventGlobalTV);
        tvEventCreatedBy = parentView.findViewById(R.id.createdByTEId);
        tvEventTelephone = parentView.findViewById(R.id.telephoneTEId);

        tvEventInvitations = parentView.findViewById(R.id.inviteesTEId);
        tvEventAttendees = parentView.findViewById(R.id.attendeesTEId);
        btnEdit = parentView.findViewById(R.id.view_action);

        parentInvitations = parentView.findViewById(R.id.inviteesTRId);
        parentEventAttendees = parentView.findViewById(R.id.attendeesTRId);

        tvEventCategory = parentView.findViewById(R.id.categorySId);
        tvDescriptionLbl = parentView.findViewById(R.id.tv_description);
        ivLocationDetailEvents = parentView.findViewById(R.id.iv_location_detail_events);

        // Same tints and toolbar colors that updateBranding applies again when the branding
        // changes.
        ImageViewCompat.setImageTintList(ivBack, ColorStateList.valueOf(Branding.appNavigationFontColor));
        ImageViewCompat.setImageTintList(inviteButtonIV, ColorStateList.valueOf(Branding.clientColor));

        toolbar.setBackgroundColor(Branding.appTopToolbarColor);
        navigationToolbar.setBackgroundColor(Branding.appTopToolbarColor);

        btnBack.setVisibility(View.VISIBLE);

        setDataToViews();
	}
	
	/**
	 * Can be called many times: every branch sets both the visibility and the click listener, so a
	 * rebind after a change (for example from not attending to attending) leaves nothing stale
	 * from the last pass.
	 */
	private void setDataToViews()
	{
		// Formatters are built on each call with Lib.getLocale(), so names follow the current app
		// locale: "EEEE" gives the full weekday name and "MMMM" the full month name.
		DateFormat dfDayOfWeek = new SimpleDateFormat("EEEE", Lib.getLocale());
		DateFormat dfMonth = new SimpleDateFormat("MMMM", Lib.getLocale());
		DateFormat dfTime = new SimpleDateFormat("h:mm a", Lib.getLocale());
		
		// Kept in sync with the bound event so attend and invite requests use the id of the event
		// on screen.
		currentEditEventId = eventItem.eventId;

		tvEventTitle.setText(eventItem.title);
        tvEventTitle.setTextColor(Branding.clientColor);
		final String message = customDf.format(eventItem.getDate().getTime()).toLowerCase();

        String currentMonth = dfMonth.format(eventItem.getDate().getTime());
        String currentDayOfWeek = dfDayOfWeek.format(eventItem.getDate().getTime());
        // The day of the month is shown as a plain number with no padding, so the 7th shows as
        // "7".
        String currentDay = String.valueOf(eventItem.getDate().get(Calendar.DAY_OF_MONTH));
        String currentTime = dfTime.format(eventItem.getDate().getTime());

		tvMonthDateDetailEvents.setText(currentMonth);
		tvDayDateDetailEvents.setText(currentDay);
		tvDayDateDetailEvents.setBackground(null);
		tvDayDateDetailEvents.setPadding(0,0,0,0);
		// Weekday and time are joined, giving a line such as "Friday, 5:30 PM" from the "h:mm a"
		// pattern.
		tvDaywHours.setText(currentDayOfWeek+", "+currentTime);
		tvEventDescription.setText(eventItem.description);
		tvDescriptionLbl.setText(LocStringUtil.getString(activity, R.string.EVENT_DESC_LBL));
		Linkify.addLinks(tvEventDescription, Linkify.ALL);

        tvEventCategory.setText(eventItem.category);
		tvEventGlobal.setText(eventItem.getGlobalType().toString(activity));
		// String.format prints "null" for a missing first or last name.
		tvEventCreatedBy.setText(String.format("%s %s", eventItem.createdByFirstName, eventItem.createdByLastName));
		tvEventTelephone.setText(eventItem.telephone);
        Linkify.addLinks(tvEventTelephone, Linkify.PHONE_NUMBERS);
        tvEdit.setText(LocStringUtil.getString(activity, R.string.EDIT_LBL_TAG));

        // The address block needs both city and country; a missing street only hides the street
        // line.
        if(eventItem.city!=null && !eventItem.city.isEmpty()  && eventItem.country!=null && !eventItem.country.isEmpty())
        {
            ivLocationDetailEvents.setVisibility(View.VISIBLE);
            if(eventItem.street!=null && !eventItem.street.isEmpty()) {
                tvStreetEvent.setText(eventItem.street);
                tvStreetEvent.setVisibility(View.VISIBLE);
            }
            else
            {
                tvStreetEvent.setVisibility(View.GONE);
                tvStreetEvent.setText("");
            }
            // Builds "city, state zip, country"; a null state or zip appears as the text "null".
            tvCityStateCodezip.setText(String.format("%s, %s %s, %s",
                    eventItem.city, eventItem.state, eventItem.zipCode, eventItem.country));
            // The map button needs a location with both coordinates non-zero, so a point lying
            // exactly on the equator or the prime meridian counts as having no location.
            if(eventItem.getLocation()!=null && eventItem.getLocation().getLatitude() != 0 && eventItem.getLocation().getLongitude() != 0)
            {
                showMapBtn.setVisibility(View.VISIBLE);
                showMapBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        showMap();
                    }
                });
            }
            else
            {
                showMapBtn.setVisibility(View.GONE);
                showMapBtn.setOnClickListener(null);
            }
        }
        else
        {
            showMapBtn.setVisibility(View.GONE);
            showMapBtn.setOnClickListener(null);
            ivLocationDetailEvents.setVisibility(View.GONE);
        }

		// Only owners see the invitee and attendee counts; after an invite response without
		// counts, the value shown is -1 (see onInviteToEvent).
		if(eventItem.isOwner()) {
			parentInvitations.setVisibility(View.VISIBLE);
			parentEventAttendees.setVisibility(View.VISIBLE);
            tvEventInvitations.setText(String.valueOf(eventItem.numberOfInvitees));
            tvEventAttendees.setText(String.valueOf(eventItem.numberOfAttendees));
        }
        else {
			parentInvitations.setVisibility(View.GONE);
			parentEventAttendees.setVisibility(View.GONE);
        }

        // Inviting is open to owners and non-owners alike.
        inviteesBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view)
            {
                inviteToEvent();
            }
        });

		// Non-owners get the attend toggle and owners get the edit button; each branch hides the
		// other control.
		if(!eventItem.isOwner()) {
            btnEdit.setVisibility(View.GONE);
            btnAttend.setVisibility(View.VISIBLE);
            // The label and tag follow the current attending state. Attending gives "cancel" and
            // tag 4, not attending gives "attend" and tag 3.
            if (eventItem.isAttending())
            {
                tvEventAttendText.setText(LocStringUtil.getString(activity, R.string.CANCEL_ATTEND_LBL_TAG));
                btnAttend.setTag(cancelAttendBtnTag);
            } else
            {
                tvEventAttendText.setText(LocStringUtil.getString(activity, R.string.ATTEND_LBL_TAG));
                btnAttend.setTag(attendBtnTag);
            }

            btnAttend.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view)
                {
                    // getTag() returns a boxed Integer, and equals against the autoboxed int field
                    // compares values, so 3 matches attendBtnTag.
                    if (view.getTag().equals(attendBtnTag))
                    {
                        attendEvent();
                    } else if (view.getTag().equals(cancelAttendBtnTag))
                    {
                        cancelAttendEvent();
                    }
                }
            });
        }
		else
        {
            btnEdit.setVisibility(View.VISIBLE);
            btnAttend.setVisibility(View.GONE);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    modifyEvent();
                }
            });
		}

        ((TextView) parentView.findViewById(R.id.eventInviteButtonTV)).setText(LocStringUtil.getString(activity, R.string.INVITE_LBL_TAG));
        ((TextView) parentView.findViewById(R.id.tv_event_category)).setText(LocStringUtil.getString(activity, R.string.EVENT_CATEGORY_LBL_TAG));
		((TextView) parentView.findViewById(R.id.tv_event_global)).setText(LocStringUtil.getString(activity, R.string.EVENT_GLOBAL_LBL_TAG));
		((TextView) parentView.findViewById(R.id.tv_event_created_by)).setText(LocStringUtil.getString(activity, R.string.EVENT_CREATED_BY_LBL_TAG));
		((TextView) parentView.findViewById(R.id.tv_event_telephone)).setText(LocStringUtil.getString(activity, R.string.EVENT_TELEPHONE_LBL_TAG));
		((TextView) parentView.findViewById(R.id.tv_event_num_invitees)).setText(LocStringUtil.getString(activity, R.string.EVENT_NUM_INVITEES_LBL_TAG));
		((TextView) parentView.findViewById(R.id.tv_num_attendees)).setText(LocStringUtil.getString(activity, R.string.EVENT_NUM_ATTENDEES_LBL_TAG));

        // Uses the same onBack path as the system back action.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
               onBack();
            }
        });

        tvEventDescription.setLinksClickable(true);
        tvEventDescription.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Only wired when the location exists and both coordinates are non-zero; any exception while
	 * adding the map fragment is printed and the screen stays as it is.
	 */
	private void showMap()
    {
        try
        {
            FragmentUtil.add(activity, MapViewFragment.newInstance(eventItem.getLocation().getLatitude(), eventItem.getLocation().getLongitude()), true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes the top fragment only when that fragment is this one, so a back action while the map
     * or the editor is on top does not remove this screen.
     */
    private void onBack()
    {
        if(FragmentUtil.amITop(activity, this))
            FragmentUtil.remove(activity);
    }

    /**
     * Opens the editor with the same argument keys onCreateView reads, plus
     * EventItemReadOnly=false. When the editor reports back with an event, any server text is
     * shown first and then the returned event replaces the one on screen.
     */
    private void modifyEvent()
    {
        EventEditCreateFragment eventEditCreateFragment = new EventEditCreateFragment();
        Bundle args = new Bundle();
        args.putSerializable("EventItem", eventItem);
        args.putBoolean("EventItemReadOnly", false);
        args.putStringArray("EventCategories", eventCategories.toArray(new String[0]));
        args.putStringArray("EventCategoriesNonRestricted", eventCategoriesNonRestricted.toArray(new String[0]));
        args.putStringArray("EventCategoriesRestricted", eventCategoriesRestricted.toArray(new String[0]));
        args.putSerializable("SelectedDate", selectedDate);
        args.putBooleanArray("EventCategoriesHideRows", Lib.convertBooleanArraytobooleanArray(eventCategoriesHideRows));
        eventEditCreateFragment.setArguments(args);
        eventEditCreateFragment.setListener(new EventEditCreateFragment.EventEditCreateFragmentListener()
        {
            @Override
            public void onEvent(EventCreateAttendResponse response, EventEditCreateFragment.EventEditCreateFragmentType eventEditCreateFragmentType)
            {
                // This local shadows the eventItem field; only a non-null returned event is
                // applied through onEditEvent.
                EventItem eventItem = response.getEvent();
                if(eventItem != null)
                {
                    String message = response.getText();
                    if(message != null && !message.isEmpty())
                    {
                        Lib.ShowSimpleAlertDialog(activity, message);
                    }

                    onEditEvent(eventItem);
                }
            }
        });
        FragmentUtil.add(activity, eventEditCreateFragment, true);
    }

    /**
     * Opens the shared send view set up for event invitations with the current event id, and
     * leaves out the two prospect views. Its result map is unpacked and passed to the private
     * overload, which sends the request.
     */
    public void inviteToEvent()
    {
        JSONObject dataObj = new JSONObject();
        try
        {
            dataObj.put("memberTemplateEventId", currentEditEventId);
            dataObj.put("memberTemplateViewType", Types.SendType.EVENT.getValue());
            dataObj.put("showProspectConsent", showProspectConsent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        ArrayList<String> excludeViews = new ArrayList<>();
        excludeViews.add("prospect_entry_view");
        excludeViews.add("prospect_confirmation_view");

        Lib.showSendView(activity, LocStringUtil.getString(activity, R.string.NEW_MEMBER_LBL_TAG), excludeViews, dataObj, true,
                false, false, new SendFragment.SendViewListener()
                {
                    @Override
                    public void onSendReady(HashMap<String, Object> result, Fragment fragment)
                    {
                        // Closes the send view if it is on top before the invite request starts.
                        if (FragmentUtil.amITop(activity, fragment))
                            FragmentUtil.remove(activity);

                        int eventId = -1;
                        Calendar reminderScheduleDateTime = null;
                        int method = -1;
                        int methodApp = -1;
                        InvitationItem invitationItem = null;
                        List<MemberSendItem> membersPtr = null;

                        if (result != null)
                        {
                            // Any key that is missing keeps its default (-1 or null). eventId
                            // arrives as a String and is parsed, so non-numeric text throws
                            // NumberFormatException; method and methodApp are unboxed, so a null
                            // value under a present key throws.
                            if (result.containsKey("eventId"))
                                eventId = Integer.parseInt((String) result.get("eventId"));
                            if (result.containsKey("reminderScheduleDateTime"))
                                reminderScheduleDateTime = (Calendar) result.get("reminderScheduleDateTime");
                            if (result.containsKey("method"))
                                method = (int) result.get("method");
                            if (result.containsKey("methodApp"))
                                methodApp = (int) result.get("methodApp");
                            if (result.containsKey("invitationItem"))
                                invitationItem = (InvitationItem) result.get("invitationItem");
                            if (result.containsKey("membersPtr"))
                                membersPtr = (ArrayList<MemberSendItem>) result.get("membersPtr");
                        }

                        inviteToEvent(eventId, invitationItem, membersPtr, reminderScheduleDateTime, method, methodApp);
                    }
                });
    }

	/**
	 * Asks for confirmation. Yes marks the local item as attending before the request is sent;
	 * onAttendToEvent later overwrites that with the server's values. Each dialog button carries
	 * its Dialog as its tag, which is what the cast relies on.
	 */
	private void attendEvent()
    {
        Lib.ShowAlertDialog(activity, null,
                LocStringUtil.getString(activity, R.string.EVENT_ATTEND_MSG_TAG),
                LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v)
                    {
                        eventItem.setAttending(true);
                        attendToEvent(true);
                        ((Dialog)v.getTag()).cancel();
                    }
                },
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v)
                    {
                        ((Dialog)v.getTag()).cancel();
                    }
                }
        );
    }

    /**
     * Same flow as attendEvent, with attend=false; no listener is passed for the negative button.
     */
    private void cancelAttendEvent()
    {
        Lib.ShowAlertDialog(activity, null,
                LocStringUtil.getString(activity, R.string.EVENT_CANCEL_MSG_TAG),
                LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v)
                    {
                        eventItem.setAttending(false);
                        attendToEvent(false);
                        ((Dialog)v.getTag()).cancel();
                    }
                },
                null
        );
    }

    /**
     * Shows the progress indicator, which is removed only in onInviteToEvent or onFailure. The
     * method value from the send view is passed as sendToMethodAppTag.
     */
    private void inviteToEvent(int eventId, InvitationItem invitationItem, List<MemberSendItem> members, Calendar reminderScheduleDateTime, int sendToMethodAppTag, int methodApp)
    {
        Lib.ShowProgress(activity);

        RequestObject requestObject = new RequestObject(EventInviteMessage.create(eventId,
                                                                                  invitationItem,
                                                                                  members,
                                                                                  reminderScheduleDateTime,
                                                                                  sendToMethodAppTag,
                                                                                  methodApp),
                                                                                  Constants.MsgTypeEventInvite);

        // Replaces any earlier helper reference; only the latest one is stopped in onDestroyView.
        serviceApiHelperInviteToEvent = ServiceApiHelper.getInstance(activity);
        serviceApiHelperInviteToEvent.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>()
        {
            @Override
            public void onMsgReceive(JSONObject response)
            {
                onInviteToEvent(response);
            }

            @Override
            public void onMsgFailure(String message)
            {
                onFailure();
            }

            @Override
            public void onHttpFailure()
            {
                onFailure();
            }
        });
    }

	/**
	 * Sends the attend or cancel flag for currentEditEventId; unlike the invite request, it shows
	 * no progress indicator.
	 */
	public void attendToEvent(boolean attend)
    {
        RequestObject requestObject = new RequestObject(EventAttendMessage.create(currentEditEventId, attend),
                                                        Constants.MsgTypeEventAttend);


        serviceApiHelperAttendEvent = ServiceApiHelper.getInstance(activity);
        serviceApiHelperAttendEvent.enqueue(requestObject, true, new ServiceApiHelper.CallBack<EventCreateAttendResponse>()
        {
            @Override
            public void onMsgReceive(EventCreateAttendResponse response)
            {
                onAttendToEvent(response);
            }

            @Override
            public void onMsgFailure(String message)
            {
                onFailure();
            }

            @Override
            public void onHttpFailure()
            {
                onFailure();
            }
        });
    }

    /**
     * Replaces the whole event with the edited one, rebinds the views and then notifies the
     * listener.
     */
    private void onEditEvent(EventItem eventItem)
    {
        this.eventItem = eventItem;

        setDataToViews();

        if (listener != null)
        {
            listener.onEventUpdated(eventItem);
        }
    }

    /**
     * Copies only the attendance and reminder fields onto the existing item, so counts and other
     * details keep their current values. The rebind then flips the attend button's label and tag.
     * Server text is shown whenever it is non-null, even when empty, and any exception is printed.
     */
    private void onAttendToEvent(EventCreateAttendResponse response)
    {
        try
        {
            String text = response.getText();
            EventItem eventItem = response.getEvent();

            if(this.eventItem != null && eventItem != null)
            {
                this.eventItem.setAttending(eventItem.isAttending());
                this.eventItem.setReminder(eventItem.isReminder());
                this.eventItem.setReminderInt(eventItem.getReminderInt());
                this.eventItem.setAttendingInt(eventItem.getAttendingInt());
            }

            setDataToViews();

            if (text != null)
            {
                Lib.ShowSimpleAlertDialog(activity, null, text, LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
            }

            if (listener != null)
            {
                listener.onEventUpdated(this.eventItem);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles an invite response in order: read Text and a non-empty OnFinishedAction, apply the
     * event counts, remove the progress indicator, then take at most one of the Sms, Email or
     * plain-text branches, and finally run the navigation action if one was given.
     */
    private void onInviteToEvent(JSONObject jObj)
    {
        try
        {
            String text = null;
            String onAction = null;

            if (jObj.has("Text"))
                text = jObj.getString("Text");

            if (jObj.has("OnFinishedAction") && jObj.getString("OnFinishedAction").length() > 0)
                onAction = jObj.getString("OnFinishedAction");

            if (jObj.has("Event") && eventItem != null)
            {
                JSONObject jEvent = jObj.getJSONObject("Event");
                // Each count is reset to -1 and then overwritten only if the key exists, so a
                // missing count shows as -1 to owners.
                eventItem.numberOfInvitees = -1;
                if (jEvent.has("NumberOfInvitees"))
                    eventItem.numberOfInvitees = jEvent.getInt("NumberOfInvitees");
                eventItem.numberOfAttendees = -1;
                if (jEvent.has("NumberOfAttendees"))
                    eventItem.numberOfAttendees = jEvent.getInt("NumberOfAttendees");

                // update view
                setDataToViews();

                if (listener != null)
                    listener.onEventUpdated(eventItem);
            }

            Lib.RemoveProgress();

            // Sms takes precedence over Email. With MethodApp the message goes to a chat app
            // through a share sheet; without it, it is sent as a plain SMS.
            if (jObj.has("Sms"))
            {
                try
                {
                    if (jObj.has("MethodApp"))
                    {
                        JSONArray smsObjsArr = jObj.getJSONArray("Sms");
                        // Only the first Sms entry is used, both for the text and for the phone
                        // numbers.
                        if (smsObjsArr.length() > 0)
                        {
                            String msg = smsObjsArr.getJSONObject(0).getString("SmsText");
                            // A single trailing '#' is removed, so "Join us#" becomes "Join us".
                            // An empty SmsText makes charAt throw, and the surrounding catch
                            // prints it.
                            if (msg.charAt(msg.length() - 1) == '#')
                            {
                                msg = msg.substring(0, msg.length() - 1);
                            }

                            final String message = msg;
                            final String phoneNumber = smsObjsArr.getJSONObject(0).getString("SmsPhoneNumbers");
                            final int methodApp = jObj.getInt("MethodApp");
                            // The app's display name comes from methodApp and fills the sheet
                            // title, the start button label and the dialog message.
                            String method = SendFragment.getStringFromSendToMethodTag(activity, methodApp);

                            String sharingTitle = String.format(LocStringUtil.getString(activity, R.string.SHARE_TO_LBL_MSG), method);
                            String startLabel = LocStringUtil.getString(activity, R.string.START_LBL_TAG) + " " + method;
                            String dialogMessage = String.format(LocStringUtil.getString(activity, R.string.SEND_TO_CHAT_DIALOG_MSG), method);

                            // The message is copied to the clipboard before the sheet opens; the
                            // copy is skipped if no clipboard service is returned.
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("text", message);

                            if (clipboard != null)
                                clipboard.setPrimaryClip(clip);

                            View dialogView = activity.getLayoutInflater().inflate(R.layout.view_send_to_chat, null);

                            TextView msgText = dialogView.findViewById(R.id.send_to_chat_msg_text);
                            msgText.setText(dialogMessage);

                            TextView smsTextTV = dialogView.findViewById(R.id.send_to_chat_sms_text);
                            smsTextTV.setText(message);

                            Button startBtn = dialogView.findViewById(R.id.send_to_chat_start_btn);
                            ViewCompat.setBackgroundTintList(startBtn, ColorStateList.valueOf(Branding.clientColor));
                            startBtn.setText(startLabel);
                            startBtn.setOnClickListener(new OnOneClickListener()
                            {
                                @Override
                                public void onOneClick(View view)
                                {
                                    try
                                    {
                                        // Each case value selects the helper class it calls, and
                                        // the send runs only if that helper's exists check passes.
                                        // Only the case 3 helper also receives the phone numbers.
                                        // A value with no case sends nothing, but the sheet is
                                        // still dismissed.
                                        switch (methodApp)
                                        {
                                            case 3:
                                                if (WhatsAppUtil.exists(getActivity()))
                                                    WhatsAppUtil.sendMessage(activity, message, phoneNumber);
                                                break;
                                            case 4:
                                                if (FacebookMessengerUtil.exists(getActivity()))
                                                    FacebookMessengerUtil.sendMessage(activity, message);
                                                break;
                                            case 5:
                                                if (LineChatUtil.exists(getActivity()))
                                                    LineChatUtil.sendMessage(activity, message);
                                                break;
                                            case 6:
                                                if (WeChatUtil.exists(getActivity()))
                                                    WeChatUtil.sendMessage(activity, message);
                                                break;
                                            case 12:
                                                if (ViberUtil.exists(getActivity()))
                                                    ViberUtil.sendMessage(activity, message);
                                                break;
                                            case 8:
                                                if (KakaoTalkUtil.exists(getActivity()))
                                                    KakaoTalkUtil.sendMessage(activity, message);
                                                break;
                                            case 10:
                                                if (TelegramAppUtil.exists(getActivity()))
                                                    TelegramAppUtil.sendMessage(activity, message);
                                                break;
                                            case 9:
                                                if (GoogleVoiceUtil.exists(getActivity()))
                                                    GoogleVoiceUtil.sendMessage(activity, message);
                                                break;
                                        }

                                        // Dismisses after the launch attempt whether or not a
                                        // helper ran; an exception here or in the launch goes to
                                        // onFailure, which shows the error dialog.
                                        bottomSheetDialog.dismiss();
                                    }
                                    catch (Exception e)
                                    {
                                        onFailure();
                                    }
                                }
                            });

                            Button cancelBtn = dialogView.findViewById(R.id.send_to_chat_cancel_btn);
                            cancelBtn.setText(LocStringUtil.getString(activity, R.string.CANCEL_SHARING_LBL_TAG));
                            cancelBtn.setOnClickListener(new OnOneClickListener()
                            {
                                @Override
                                public void onOneClick(View view)
                                {
                                    try
                                    {
                                        bottomSheetDialog.dismiss();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // The sheet is created and stored after both listeners are set, and
                            // show() follows at once, so the field is assigned before either
                            // button can be tapped.
                            bottomSheetDialog = new CustomBottomSheetGenericView(activity, sharingTitle, dialogView);
                            bottomSheetDialog.show();
                        }
                    }
                    else
                    {
                        // Plain SMS path: SmsFirstTimeMsg must be present, since getString throws
                        // on a missing key and the inner catch then prints it.
                        JSONArray smsObjsArr = jObj.getJSONArray("Sms");
                        String smsFirstTimeMsg = jObj.getString("SmsFirstTimeMsg");
                        final String message = smsObjsArr.getJSONObject(0).getString("SmsText");
                        final String phoneNumber = smsObjsArr.getJSONObject(0).getString("SmsPhoneNumbers");
                        // Asks once for confirmation while Globals.firstTimeSendSms is true; No
                        // closes the dialog without sending.
                        if (Globals.firstTimeSendSms)
                        {
                            Lib.ShowAlertDialog(activity, "",
                                    smsFirstTimeMsg,
                                    LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                                    LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
                                    new OnOneClickListener()
                                    {
                                        @Override
                                        public void onOneClick(View v)
                                        {
                                            // Writes false under this preference key and clears
                                            // the in-memory flag before sending; apply() saves in
                                            // the background.
                                            SharedPreferences sharedPreferences = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
                                            preferencesEditor.putBoolean("SharedPreferencesFirstTimeSendSmsStr", false);
                                            Globals.firstTimeSendSms = false;
                                            preferencesEditor.apply();
                                            SmsUtil.sendSmsMsg(activity, phoneNumber, message);
                                            ((Dialog) v.getTag()).cancel();
                                        }
                                    },
                                    new OnOneClickListener()
                                    {
                                        @Override
                                        public void onOneClick(View v)
                                        {
                                            ((Dialog) v.getTag()).cancel();
                                        }
                                    });
                        }
                        else
                        {
                            SmsUtil.sendSmsMsg(activity, phoneNumber, message);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (!jObj.isNull("Email"))
            {
                try
                {
                    JSONObject email = jObj.getJSONObject("Email");

                    String sub = "";
                    if (email.has("EmailSubject"))
                        sub = email.getString("EmailSubject");

                    String to = "";
                    if (email.has("EmailAddress"))
                        to = email.getString("EmailAddress");

                    String body = "";
                    if (email.has("EmailText"))
                        body = email.getString("EmailText");

                    Lib.sendEmailIntent(activity, to, sub, body);

                } catch (JSONException jE) {
                    jE.printStackTrace();
                }
            }
            else if (text != null && text.length() > 0 && onAction == null)
            {
                Lib.ShowAlertDialog(activity, "", text, LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ((Dialog) v.getTag()).cancel();
                            }
                        });
            }

            // Requires the host to be a StartupActivity: it goes home first and then runs the
            // named action.
            if (onAction != null)
            {
                ((StartupActivity) activity).goHome();
                ((StartupActivity) activity).goToAction(onAction, null, null, null, null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Shared failure path for both requests. It removes progress and shows the error dialog if the
     * app is visible; otherwise it sets the inherited pendingPop flag.
     */
    private void onFailure()
    {
        try {
            Lib.RemoveProgress();
            if (NmApplication.isActivityVisible())
            {
                Lib.ShowErrorAlertDialog(activity, null, false);
            }

            else
            {
                pendingPop = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Repaints the same views that initView tinted, plus the title color, finding the icons and
     * toolbars again inside parentView.
     */
    @Override
    public void updateBranding()
    {
        super.updateBranding();

        ImageView backButtonIV = (ImageView) parentView.findViewById(R.id.iv_back_icon);
        ImageView inviteButtonIV = (ImageView) parentView.findViewById(R.id.eventInviteButtonIV);
        View toolbar = parentView.findViewById(R.id.toolbar);
        View navigationToolbar = parentView.findViewById(R.id.fl_navigation_toolbar);

        ImageViewCompat.setImageTintList(backButtonIV, ColorStateList.valueOf(Branding.appNavigationFontColor));
        ImageViewCompat.setImageTintList(inviteButtonIV, ColorStateList.valueOf(Branding.clientColor));

        toolbar.setBackgroundColor(Branding.appTopToolbarColor);
        navigationToolbar.setBackgroundColor(Branding.appTopToolbarColor);

        tvEventTitle.setTextColor(Branding.clientColor);
    }
}
