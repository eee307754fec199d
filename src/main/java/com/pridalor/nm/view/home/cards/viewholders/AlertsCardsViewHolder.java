/*
 * Binds a home-screen alerts card. It takes the card title from the menu option's label and sends
 * the header's see-all tap to that option's action. It then fills a nested vertical list with at
 * most Globals.MAX_VALUES_PER_LIST_IN_CARD alerts, or shows the empty state. The list and activity
 * kept by bind are shared with onAlertSelected, which the adapter calls back, so bind must run
 * before any alert tap. Each tap opens the alert detail and marks that row read.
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
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.cardshome.alerts.Alerts;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.alerts.adapters.AlertListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class AlertsCardsViewHolder extends RecyclerView.ViewHolder implements AlertListAdapter.AlertListAdapterListener{
    private ImageView iviconCard;
    private TextView tvTitleCard,tvSeeAllMessage;
    private View cllayoutSeeAllParent;
    private RecyclerView rvAlerts;
    private AlertListAdapter adapter;
    /**
     * Alerts from the last bind, already trimmed; onAlertSelected indexes into it by adapter
     * position.
     */
    private ArrayList<AlertItem> alerts;
    private View emptyView;
    private TextView messageEmpty,actionEmpty;
    /**
     * Kept from bind so the adapter callback can cast it to StartupActivity.
     */
    private FragmentActivity activity;

    public AlertsCardsViewHolder(View itemView) {
        super(itemView);
        this.iviconCard=itemView.findViewById(R.id.icon_card);
        this.tvTitleCard=itemView.findViewById(R.id.tv_title_card);
        this.tvSeeAllMessage=itemView.findViewById(R.id.tv_see_all_message);
        this.rvAlerts=itemView.findViewById(R.id.rv_alerts);
        this.cllayoutSeeAllParent=itemView.findViewById(R.id.layout_see_all_parent);
        this.emptyView= itemView.findViewById(R.id.rl_card_empty);
        this.messageEmpty=itemView.findViewById(R.id.tv_message_empty_Card);
        this.actionEmpty=itemView.findViewById(R.id.tv_message_get_content_card);
    }

    public void bind(Alerts cardAlerts, Branding.MenuOption menuOption, FragmentActivity activity){
       this.activity=activity;
       alerts=cardAlerts.getAlerts();

        try {
            Lib.loadImage(iviconCard, Branding.backgroundImgBaseUrl + menuOption.icon);

            String cardTitle = "";

            // The "en" value is the default title, and a non-null entry for the current language
            // replaces it. Otherwise a "KEY" entry is looked up in LocStringUtil, then as a string
            // resource name, and finally used as is. For example, {"en":"Alerts","KEY":"X"} with
            // language "fr" drops "Alerts": X is looked up, and if neither lookup finds it the
            // title is "X".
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

            // Copied to a final local so the anonymous listener can capture it.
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

            // A fresh adapter is attached on every bind, including the empty case, where it is
            // given no list.
            adapter = new AlertListAdapter(activity, this);

        rvAlerts.setLayoutManager(new LinearLayoutManager(activity));
        rvAlerts.setHasFixedSize(true);
        rvAlerts.setAdapter(adapter);

        // In the empty state the message is shown and the action line is hidden.
        if (this.alerts == null || this.alerts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);

            messageEmpty.setText(LocStringUtil.getString(activity, R.string.NO_ALERTS_LBL_TAG));
            actionEmpty.setVisibility(View.GONE);
        }else{

            if (alerts.size() > Globals.MAX_VALUES_PER_LIST_IN_CARD) {
                // Clearing the tail view trims the list returned by getAlerts in place. With a
                // limit of 3 and 5 alerts, subList(3, 5).clear() leaves indices 0 to 2.
                this.alerts.subList(Globals.MAX_VALUES_PER_LIST_IN_CARD, alerts.size()).clear();
            }

            adapter.setList(alerts);
            emptyView.setVisibility(View.GONE);
        }

        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    public void onAlertSelected(AlertItem itm, int position, AlertListAdapter.Gesture gest) {
        // Any failure ends in the catch, such as a tap before bind or an activity that is not a
        // StartupActivity. An out-of-range position fails after the detail has opened but before
        // the status change.
        try {

        ((StartupActivity)activity).showAlertDetail(itm.alertId);

        // The adapter position is used as an index into the trimmed list kept by bind; setting the
        // list again pushes the READ status to the rows.
        AlertItem a = this.alerts.get(position);
        a.setStatus(Types.AlertStatusType.READ);
        adapter.setList(this.alerts);
        }catch (Exception e){e.printStackTrace();}
    }
}
