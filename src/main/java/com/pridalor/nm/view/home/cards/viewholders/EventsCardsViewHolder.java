/*
 * Binds a home-screen events card. It takes the header title from the menu option's label and
 * sends the see-all tap to the option's action. It then either fills a nested vertical list with
 * at most Globals.MAX_VALUES_PER_LIST_IN_CARD events or shows an empty state with a tap hint. The
 * activity saved by bind is used later by onEventSelected, which the event adapter calls with the
 * tapped item to open its detail screen.
 */
package com.pridalor.nm.view.home.cards.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.cardshome.events.Events;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.events.adapters.EventListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsCardsViewHolder extends RecyclerView.ViewHolder implements EventListAdapter.EventListAdapterListener{
    private ImageView iviconCard;
    private TextView tvTitleCard,tvSeeAllMessage;
    private View cllayoutSeeAllParent;
    private RecyclerView rvEvents;
    private EventListAdapter adapter;
    private View emptyView;
    private TextView messageEmpty,actionEmpty;

    /**
     * Set by bind and used by onEventSelected; both the see-all tap and event taps cast it to
     * StartupActivity.
     */
    private FragmentActivity activity;

    public EventsCardsViewHolder(View itemView) {
        super(itemView);
        this.iviconCard=itemView.findViewById(R.id.icon_card);
        this.tvTitleCard=itemView.findViewById(R.id.tv_title_card);
        this.tvSeeAllMessage=itemView.findViewById(R.id.tv_see_all_message);
        this.cllayoutSeeAllParent=itemView.findViewById(R.id.layout_see_all_parent);
        this.rvEvents=itemView.findViewById(R.id.rv_events);
        this.emptyView= itemView.findViewById(R.id.rl_card_empty);
        this.messageEmpty=itemView.findViewById(R.id.tv_message_empty_Card);
        this.actionEmpty=itemView.findViewById(R.id.tv_message_get_content_card);
    }

    public void bind(Events cardEvents, Branding.MenuOption menuOption, FragmentActivity activity){
        // Only JSONException is caught. Any other exception leaves bind, for example a null
        // menuOption at the icon load or a null cardEvents when the list is read.
        try {
            this.activity=activity;
            Lib.loadImage(iviconCard, Branding.backgroundImgBaseUrl + menuOption.icon);

            String cardTitle = "";

            // The title starts as the "en" value and is replaced by a non-null entry for the
            // current language. For example, {"en":"Events","es":"Eventos"} gives "Eventos" for
            // "es". For "de" with no "KEY" entry it stays "Events". With a "KEY" entry the key is
            // looked up in LocStringUtil, then as a resource name, then used as is.
            JSONObject menuLabel = menuOption.label;
            if (menuLabel.has("en")) {
                cardTitle = menuLabel.getString("en");
            }

            String language = Lib.getLanguage();
            if (!menuLabel.isNull(language)) {
                if (menuLabel.has(language)) {
                    cardTitle = menuLabel.getString(language);
                }
            } else if (menuLabel.has("KEY")) {

                String localizable = menuLabel.getString("KEY");
                cardTitle = LocStringUtil.getString(localizable);

                if (cardTitle.equals("")) {
                    int id = activity.getResources().getIdentifier(localizable, "string", activity.getPackageName());
                    if (id != 0) {
                        cardTitle = activity.getString(id);
                    } else {
                        cardTitle = localizable;
                    }
                }

            }

            final String finalCardTitle = cardTitle;

            cllayoutSeeAllParent.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((StartupActivity)activity).goToAction(menuOption.action, null, null, finalCardTitle,null);
                }
            });

            tvTitleCard.setText(cardTitle);
            tvSeeAllMessage.setText(LocStringUtil.getString(activity, R.string.GO_LBL_TAG));
            tvSeeAllMessage.setTextColor(Branding.clientColor);

            List<EventItem> eventsList=cardEvents.getEvents();


            // The empty state shows a "tap go" hint in the client color. Any adapter is removed
            // from rvEvents in this branch.
            if (eventsList == null || eventsList.isEmpty()) {
                rvEvents.setAdapter(null);
                emptyView.setVisibility(View.VISIBLE);

                messageEmpty.setText(LocStringUtil.getString(activity, R.string.NO_EVENTS_CARD_LBL_TAG));
                actionEmpty.setTextColor(Branding.clientColor);
                actionEmpty.setText(LocStringUtil.getString(activity, R.string.TAP_GO_LBL_TAG));
            }else{

                if (eventsList.size() > Globals.MAX_VALUES_PER_LIST_IN_CARD) {
                    // Clears the tail of the list returned by getEvents in place, so only the
                    // first MAX_VALUES_PER_LIST_IN_CARD events reach the adapter.
                    eventsList.subList(Globals.MAX_VALUES_PER_LIST_IN_CARD, eventsList.size()).clear();
                }
                // Adapter and layout manager are rebuilt on each non-empty bind, replacing those
                // of any earlier bind of this reused holder.
                adapter = new EventListAdapter( activity, this);
                rvEvents.setHasFixedSize(true);
                rvEvents.setLayoutManager(new LinearLayoutManager(activity));
                rvEvents.setAdapter(adapter);
                adapter.setList(eventsList);
                emptyView.setVisibility(View.GONE);
            }



        }catch (JSONException je){je.printStackTrace();}
    }

    /**
     * There is no guard here. A tap before bind has set activity, or with an activity of another
     * type, throws out of this callback.
     */
    @Override
    public void onEventSelected(EventItem itm, EventListAdapter.Gesture gest) {
        ((StartupActivity)activity).showEventDetail(itm.eventId);
    }
}
