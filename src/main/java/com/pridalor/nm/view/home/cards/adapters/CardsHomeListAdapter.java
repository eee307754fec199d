/*
 * Shows a mixed list of home-screen cards in a RecyclerView, picking each card's view holder and
 * layout from the runtime class of its data object. setCardsList replaces the card data, the
 * per-card menu options and a token error message together, then asks for a full rebind.
 * getItemViewType maps each object to one of seven view type ids. onCreateViewHolder inflates the
 * layout for that id, and onBindViewHolder casts holder and data back and calls the holder's bind
 * with the card's menu option and the activity.
 */
package com.pridalor.nm.view.home.cards.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.model.cardshome.alerts.Alerts;
import com.pridalor.nm.model.cardshome.events.Events;
import com.pridalor.nm.model.cardshome.medias.MediaCard;
import com.pridalor.nm.model.cardshome.members.Members;
import com.pridalor.nm.model.cardshome.vendotiGoLive.VendotiGoLive;
import com.pridalor.nm.model.cardshome.vendotiShopping.VendotiShopping;
import com.pridalor.nm.view.home.cards.viewholders.AlertsCardsViewHolder;
import com.pridalor.nm.view.home.cards.viewholders.EventsCardsViewHolder;
import com.pridalor.nm.view.home.cards.viewholders.GoLiveViewHolder;
import com.pridalor.nm.view.home.cards.viewholders.MediaCardsViewHolder;
import com.pridalor.nm.view.home.cards.viewholders.MembersCardsViewHolder;
import com.pridalor.nm.view.home.cards.viewholders.SampleCardsViewHolder;
import com.pridalor.nm.view.home.cards.viewholders.ShoppingViewHolder;

import java.util.ArrayList;

import org.json.JSONObject;

public class CardsHomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Card data in display order; the entries are of differing model classes, and the class of
     * each entry alone decides its view type.
     */
    private final ArrayList<Object> cardsList = new ArrayList<>();
    private final FragmentActivity activity;
    /**
     * Read by position alongside cardsList, so entry i configures card i; it needs at least as
     * many entries as cardsList, or binding a later position throws IndexOutOfBoundsException.
     */
    private final ArrayList<Branding.MenuOption> objectConfig = new ArrayList<>();
    /**
     * View type ids shared by getItemViewType, onCreateViewHolder and onBindViewHolder; an id must
     * map to the same holder class in the last two, or the casts in onBindViewHolder fail.
     */
    private final static int VIEW_TYPE_MEDIA_CARDS = 1;
    private final static int VIEW_TYPE_ALERTS_CARDS = 2;
    private final static int VIEW_TYPE_EVENTS_CARDS = 3;
    private final static int VIEW_TYPE_MEMBERS_CARDS = 4;
    private final static int VIEW_TYPE_SAMPLE_CARDS = 5;
    private final static int VIEW_TYPE_GO_LIVE_CARDS = 6;
    private final static int VIEW_TYPE_SHOPPING_CARDS = 7;
    /**
     * Passed only to the go-live and shopping holders; it is overwritten on every setCardsList
     * call.
     */
    String vendotiTokenErrorMsg;

    public CardsHomeListAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Both lists are cleared and refilled, so the adapter keeps its own lists and later changes to
     * the caller's lists are not seen until the next call; the two list arguments must line up by
     * index.
     */
    public void setCardsList(ArrayList<Object> newList, ArrayList<Branding.MenuOption> mOption, String tokenError) {
        cardsList.clear();
        objectConfig.clear();
        objectConfig.addAll(mOption);
        cardsList.addAll(newList);
        vendotiTokenErrorMsg = tokenError;
        // A full refresh, since the new list may differ in length and in the type at any position.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType; each layout is inflated without attaching to
        // parent, as RecyclerView attaches the view itself.
        if (viewType == VIEW_TYPE_MEDIA_CARDS) {
            return new MediaCardsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cards_media_views, parent, false));
        } else if (viewType == VIEW_TYPE_ALERTS_CARDS) {
            return new AlertsCardsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cards_alerts_views, parent, false));
        } else if (viewType == VIEW_TYPE_EVENTS_CARDS) {
            return new EventsCardsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cards_events_views, parent, false));
        } else if (viewType == VIEW_TYPE_MEMBERS_CARDS) {
            return new MembersCardsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cards_members_views, parent, false));
        } else if (viewType == VIEW_TYPE_SAMPLE_CARDS) {
            return new SampleCardsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cards_sample_views, parent, false));
        } else if (viewType == VIEW_TYPE_GO_LIVE_CARDS) {
            return new GoLiveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cards_go_live_video, parent, false));
        } else if (viewType == VIEW_TYPE_SHOPPING_CARDS) {
            return new ShoppingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cards_shopping, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both lookups use the same position, relying on the index pairing set up in setCardsList.
        Object mMedia = cardsList.get(position);
        Branding.MenuOption menuOption = objectConfig.get(position);

        // Switches on the holder's view type rather than testing the object again; both come from
        // getItemViewType for this position, so the casts below match.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MEDIA_CARDS:

                ((MediaCardsViewHolder) holder).bind((MediaCard) mMedia, menuOption, activity);

                break;
            case VIEW_TYPE_ALERTS_CARDS:

                ((AlertsCardsViewHolder) holder).bind((Alerts) mMedia, menuOption, activity);

                break;
            case VIEW_TYPE_EVENTS_CARDS:

                ((EventsCardsViewHolder) holder).bind((Events) mMedia, menuOption, activity);

                break;
            case VIEW_TYPE_MEMBERS_CARDS:

                ((MembersCardsViewHolder) holder).bind((Members) mMedia, menuOption, activity);

                break;
            case VIEW_TYPE_SAMPLE_CARDS:

                ((SampleCardsViewHolder) holder).bind((JSONObject) mMedia, menuOption, activity);

                break;
            case VIEW_TYPE_GO_LIVE_CARDS:

                ((GoLiveViewHolder) holder).bind((VendotiGoLive) mMedia, menuOption, activity,vendotiTokenErrorMsg);

                break;
            case VIEW_TYPE_SHOPPING_CARDS:

                ((ShoppingViewHolder) holder).bind((VendotiShopping) mMedia, menuOption, activity,vendotiTokenErrorMsg);

                break;
        }
    }

    @Override
    public int getItemCount() {
        return cardsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The tests run in this order and the first match wins; for example, a Members entry fails
        // the Alerts, Events and MediaCard tests and gets type 4. An entry of none of these
        // classes gets -1.
        if (cardsList.get(position) instanceof Alerts) {
            return VIEW_TYPE_ALERTS_CARDS;
        } else if (cardsList.get(position) instanceof Events) {
            return VIEW_TYPE_EVENTS_CARDS;
        } else if (cardsList.get(position) instanceof MediaCard) {
            return VIEW_TYPE_MEDIA_CARDS;
        } else if (cardsList.get(position) instanceof Members) {
            return VIEW_TYPE_MEMBERS_CARDS;
        } else if (cardsList.get(position) instanceof org.json.JSONObject) {
            return VIEW_TYPE_SAMPLE_CARDS;
        } else if (cardsList.get(position) instanceof VendotiShopping) {
            return VIEW_TYPE_SHOPPING_CARDS;
        } else if (cardsList.get(position) instanceof VendotiGoLive) {
            return VIEW_TYPE_GO_LIVE_CARDS;
        }
        return -1;
    }
}
