/*
 * Shows the home screen cards in a vertical list and reloads them from the server. getConfigCards
 * reads the saved card configuration and collects the enabled entries. getCardsHome sends those
 * entries as a home-cards request. updateCards then walks the saved configuration in order,
 * building card models and their matching config entries for the adapter. Reloads are triggered on
 * resume when the main view is on top, after the settings dialog saves, and by a local
 * "MSG_CONTENT_CHANGED" broadcast that is registered in onCreateView and unregistered in
 * onDestroyView. The listener's onViewReady runs when cards are applied, when parsing throws, and
 * when the request fails.
 */
package com.pridalor.nm.view.home.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.cardshome.alerts.Alerts;
import com.pridalor.nm.model.cardshome.events.Events;
import com.pridalor.nm.model.cardshome.medias.MediaCard;
import com.pridalor.nm.model.cardshome.members.Members;
import com.pridalor.nm.model.cardshome.vendotiGoLive.VendotiGoLive;
import com.pridalor.nm.model.cardshome.vendotiShopping.VendotiShopping;
import com.pridalor.nm.model.message.CardsHomeMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.home.cards.adapters.CardsHomeListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardsFragment extends Fragment implements SettingsCardsHomeDialog.SettingsCardsHomeFragmentListener {

    @Nullable
    private CardsFragmentListener listener;

    private FragmentActivity activity;

    private CardsHomeListAdapter adapter;

    private ServiceApiHelper serviceApiHelperLogin;

    private BroadcastReceiver onContentChanged;

    private CustomClientImageView ivSettingsCards;

    public CardsFragment() {
        // Required empty public constructor
    }

    public static CardsFragment newInstance() {
        return new CardsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_cards, container, false);

        RecyclerView rvCartsHome =  view.findViewById(R.id.rv_cards_home);
        ivSettingsCards = view.findViewById(R.id.iv_settings_card_home);
        TextView textViewCard = (TextView)view.findViewById(R.id.tv_plus_card);
        textViewCard.setText(LocStringUtil.getString(activity,R.string.CARD_LBL_TAG));

        rvCartsHome.setHasFixedSize(false);
        rvCartsHome.setNestedScrollingEnabled(false);
        rvCartsHome.setLayoutManager(new LinearLayoutManager(activity));

        //See: set margin to recyclerView items
        rvCartsHome.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

                // Every item except the last gets a 10dp bottom gap. With 3 items, positions 0 and
                // 1 get the gap and position 2 gets none.
                int pixelIndividualTabLayout = Lib.converDpToPixel(activity,10);
                int pixelIndividualTabLayout30 = Lib.converDpToPixel(activity,30);

                int totalItem=0;
                // With no adapter, totalItem stays 0, so the comparison below is made against -1.
                if (parent.getAdapter() != null) totalItem = parent.getAdapter().getItemCount();

                if (parent.getChildAdapterPosition(view) != totalItem-1)
                    outRect.bottom = pixelIndividualTabLayout;
            }
        });

        adapter = new CardsHomeListAdapter(activity);
        rvCartsHome.setAdapter(adapter);

        // The fragment registers itself as the dialog's listener, so a save calls
        // onSaveConfigCards, which reloads the cards.
        ivSettingsCards.setOnClickListener((v) ->{
            SettingsCardsHomeDialog dialog = SettingsCardsHomeDialog.newInstance();
            dialog.setListener(this);
            dialog.show(getChildFragmentManager(),SettingsCardsHomeDialog.class.getSimpleName());
        });


        //See: Add broadcast listener to refresh the cards when content changes.
        onContentChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A broadcast triggers a non-silent reload, while onResume and
                    // onSaveConfigCards pass true.
                    onRefresh(false);
                } catch (Exception e) { e.printStackTrace();}
            }
        };
        IntentFilter intentFilter = new IntentFilter("MSG_CONTENT_CHANGED");
        // The receiver is registered on the activity's LocalBroadcastManager; onDestroyView
        // unregisters it through the same activity, so it must run before activity is cleared.
        LocalBroadcastManager.getInstance(activity).registerReceiver(onContentChanged, intentFilter);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This sets activity before onCreateView runs; onCreateView then reassigns it from
        // getActivity.
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    /**
     * This needs onCreateView to have run first, because ivSettingsCards is assigned there.
     */
    public void changeColorAddCards() {
        ivSettingsCards.setColorFilter(Branding.clientColor);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only reloads when MainViewFragment is on top and the global flag is not set. The flag is
        // then reset, so a set flag skips exactly one resume.
        if (FragmentUtil.getTop(activity) instanceof MainViewFragment &&
                !Globals.isOtherActivityInFront) {
            getConfigCards(true);
        }

        Globals.isOtherActivityInFront = false;
    }

    @Override
    public void onDestroyView() {

        // The receiver is unregistered and any call in progress is stopped before the adapter and
        // activity they use are set to null below.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(onContentChanged);
        if (serviceApiHelperLogin!=null) serviceApiHelperLogin.stopCall();

        adapter =null;
        activity = null;
        serviceApiHelperLogin =null;
        onContentChanged = null;

        super.onDestroyView();
    }

    @Override
    public void onSaveConfigCards() {
        getConfigCards(true);
    }

    public void setListener(@Nullable CardsFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is requested when the saved configuration is null or empty. For entries {action
     * members, enabled 1}, {type VENDOTI_SHOPPING, enabled 1} and {action alerts, enabled 0}, the
     * list sent is ["members", "VENDOTI_SHOPPING"].
     */
    private void getConfigCards(boolean isSilent) {

        ArrayList<Branding.MenuOption> saveCards = Globals.getConfigCardsHome(activity);
        if (saveCards != null && !saveCards.isEmpty()) {

            ArrayList<String> notIncludeCards = new ArrayList<>();
            for (Branding.MenuOption saveCard : saveCards) {
                if (saveCard.enabled == 1) {
                    // Entries whose type contains "VENDOTI" are sent by type; all others are sent
                    // by action.
                    if (saveCard.type != null && saveCard.type.contains("VENDOTI")) notIncludeCards.add(saveCard.type);
                    else notIncludeCards.add(saveCard.action);
                }
            }

            getCardsHome(notIncludeCards,isSilent);
        }
    }

    /**
     * The helper is kept in a field so onDestroyView can stop the call. Its own error alerts are
     * turned off, and both failure callbacks route to onFailure, which shows a dialog.
     */
    private void getCardsHome(ArrayList<String> notIncludeCards, boolean isSilent) {
        RequestObject homeRequestObject = new RequestObject(CardsHomeMessage.create(notIncludeCards), Constants.MsgTypeHomeCards);
        serviceApiHelperLogin = ServiceApiHelper.getInstance(activity);

        serviceApiHelperLogin.enableErrorAlerts(false);
        serviceApiHelperLogin.enqueue(homeRequestObject,isSilent, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject objectJson) {
                updateCards(objectJson);
            }

            @Override
            public void onMsgFailure(String msg) {
                CardsFragment.this.onFailure();
            }

            @Override
            public void onHttpFailure() {
                CardsFragment.this.onFailure();
            }
        });
    }

    /**
     * Each saved entry matches at most one branch, checked in this order: members, alerts, events,
     * sample, media, VENDOTI_SHOPPING, VENDOTI_GO_LIVE. Disabled entries match none. When a
     * matched view is missing from "Views", an empty model is added so the card still shows. The
     * exception is sample, which adds only its config entry.
     */
    private void updateCards(JSONObject objectJson) {
        ArrayList<Object> cardsList = new ArrayList<>();
        ArrayList<Branding.MenuOption> configCards = new ArrayList<>();
        Gson gson = new Gson();
        try {
            if (objectJson.has("Views") && !objectJson.isNull("Views")) {
                ArrayList<Branding.MenuOption> saveCards = Globals.getConfigCardsHome(activity);
                // When "Views" is a JSON array, both lists stay empty, so the adapter receives no
                // cards.
                if (objectJson.get("Views")instanceof JSONObject) {
                    JSONObject views = objectJson.getJSONObject("Views");

                    for (Branding.MenuOption saveCard : saveCards) {
                        if (saveCard.action.equals("members") && saveCard.enabled == 1
                                && (saveCard.type ==null || !saveCard.type.contains("VENDOTI"))) {
                            if (views.has("members")) {
                                cardsList.add(gson.fromJson(views.getJSONObject("members").toString(), Members.class));
                            } else cardsList.add(new Members());
                            configCards.add(saveCard);
                        } else if (saveCard.action.equals("alerts") && saveCard.enabled == 1
                                && (saveCard.type ==null || !saveCard.type.contains("VENDOTI"))) {
                            if (views.has("alerts")) {
                                cardsList.add(gson.fromJson(views.getJSONObject("alerts").toString(), Alerts.class));
                            } else cardsList.add(new Alerts());
                            configCards.add(saveCard);
                        } else if (saveCard.action.equals("events") && saveCard.enabled == 1
                                && (saveCard.type ==null || !saveCard.type.contains("VENDOTI"))) {
                            if (views.has("events")) {
                                cardsList.add(gson.fromJson(views.getJSONObject("events").toString(), Events.class));
                            } else cardsList.add(new Events());
                            configCards.add(saveCard);
                        } else if (saveCard.action.equals("sample") && saveCard.enabled == 1
                                && (saveCard.type ==null || !saveCard.type.contains("VENDOTI"))) {
                            if (views.has("sample")) {
                                cardsList.add(views.getJSONObject("sample"));
                            }
                            configCards.add(saveCard);
                        } else if (gson.toJson(saveCard).contains("media") && saveCard.enabled == 1
                                && (saveCard.type ==null || !saveCard.type.contains("VENDOTI"))) {
                            if (views.has(saveCard.action)) {
                                try {
                                    JSONObject objectJ = views.getJSONObject(saveCard.action);
                                    MediaCard mediaCard = gson.fromJson(objectJ.toString(), MediaCard.class);
                                    mediaCard.parseData(objectJ);
                                    cardsList.add(mediaCard);
                                }catch (Exception e) {e.printStackTrace();}
                            } else if(saveCard.enabled == 1){
                                cardsList.add(new MediaCard());
                            }
                            configCards.add(saveCard);
                        } else if (saveCard.type != null && saveCard.type.equals("VENDOTI_SHOPPING") && saveCard.enabled == 1) {
                            if (views.has("VENDOTI_SHOPPING")) {
                                cardsList.add(gson.fromJson(views.getJSONObject("VENDOTI_SHOPPING").toString(), VendotiShopping.class));
                            } else cardsList.add(new VendotiShopping());
                            configCards.add(saveCard);
                        } else if (saveCard.type != null && saveCard.type.equals("VENDOTI_GO_LIVE") && saveCard.enabled == 1) {
                            if (views.has("VENDOTI_GO_LIVE")) {
                                cardsList.add(gson.fromJson(views.getJSONObject("VENDOTI_GO_LIVE").toString(), VendotiGoLive.class));
                            } else {
                                cardsList.add(new VendotiGoLive());
                            }
                            configCards.add(saveCard);
                        }
                    }

                    // The token error message goes to the adapter, or null when the response lacks
                    // it.
                    String vendotiTokenError = null;
                    if (objectJson.has("VendotiTokenErrorMsg")) vendotiTokenError = objectJson.getString("VendotiTokenErrorMsg");
                    adapter.setCardsList(cardsList,configCards,vendotiTokenError);
                    if (listener != null) listener.onViewReady();
                } else if (objectJson.get("Views")instanceof JSONArray) {
                    String vendotiTokenError = null;
                    if (objectJson.has("VendotiTokenErrorMsg")) vendotiTokenError = objectJson.getString("VendotiTokenErrorMsg");
                    adapter.setCardsList(cardsList,configCards,vendotiTokenError);
                    if (listener != null) listener.onViewReady();
                }
            }

            // The default prospect list is saved whichever shape "Views" has, but it is skipped if
            // an earlier step throws.
            if (objectJson.has("DefaultProspect")) {
                JSONArray defaultArray = objectJson.getJSONArray("DefaultProspect");
                Globals.saveDefaultStatusProspect(activity,defaultArray);
            }
        }catch (Exception e) { e.printStackTrace();
            if (listener!=null) listener.onViewReady();
        }
    }

    /**
     * This is the public reload entry, used by the content-changed broadcast with isSilent false.
     */
    public void onRefresh(boolean isSilent) {
        getConfigCards(isSilent);
    }

    /**
     * The progress indicator is removed and the listener notified before the generic error dialog
     * is shown.
     */
    public void onFailure() {
        try {
            Lib.RemoveProgress();
            if (listener != null) listener.onViewReady();
            Lib.ShowErrorAlertDialog(activity, null, false);
        } catch (Exception e) {e.printStackTrace();}
    }

    public interface CardsFragmentListener {
        void onViewReady();
    }
}
