/*
 * Binds a home-screen media card. It sets the same header title and see-all tap as the other
 * cards, then a horizontal list of media built from the card's filtered media list. Before the
 * media list is checked, bind writes two Globals values: the shared method sequence (only when
 * present) and the continuous-loop flag. Whether the list is filled or empty depends only on the
 * first filtered entry, while the adapter receives the whole filtered list. All exceptions inside
 * bind are caught and printed.
 */
package com.pridalor.nm.view.home.cards.viewholders;

import android.util.Log;
import android.view.Display;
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
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.model.cardshome.medias.MediaCard;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.MarginItemDecoration;
import com.pridalor.nm.view.medias.adapters.MediaGridRowAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaCardsViewHolder extends RecyclerView.ViewHolder {
    private ImageView iviconCard;
    private TextView tvTitleCard,tvSeeAllMessage;
    private final View cllayoutSeeAllParent;
    private RecyclerView recyclerView;
    private View emptyView;
    private TextView messageEmpty,actionEmpty;

    public MediaCardsViewHolder(View itemView) {
        super(itemView);
        this.iviconCard=itemView.findViewById(R.id.icon_card);
        this.tvTitleCard=itemView.findViewById(R.id.tv_title_card);
        this.tvSeeAllMessage=itemView.findViewById(R.id.tv_see_all_message);
        this.cllayoutSeeAllParent=itemView.findViewById(R.id.layout_see_all_parent);
        this.recyclerView=itemView.findViewById(R.id.rv_medias);
        this.emptyView= itemView.findViewById(R.id.rl_card_empty);
        this.messageEmpty=itemView.findViewById(R.id.tv_message_empty_Card);
        this.actionEmpty=itemView.findViewById(R.id.tv_message_get_content_card);
    }

    /**
     * Returns early with only the header filled when the filtered media list is null. An empty
     * list shows the empty state.
     */
    public void bind(MediaCard cardMedia, Branding.MenuOption menuOption, FragmentActivity activity){
        try {
            Lib.loadImage(iviconCard, Branding.backgroundImgBaseUrl + menuOption.icon);

            String cardTitle = "";

            // Title order: "en" first, then a non-null entry for the current language. Otherwise a
            // "KEY" entry is looked up in LocStringUtil, then as a string resource name, then used
            // as is.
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

            tvTitleCard.setText(finalCardTitle);
            tvSeeAllMessage.setText(LocStringUtil.getString(activity, R.string.GO_LBL_TAG));
            tvSeeAllMessage.setTextColor(Branding.clientColor);
            /***********************************MEDIAS********************************************/
            JSONArray sharedMethodSequence=cardMedia.getSharedMethodSequence();
            // Only a non-null sequence overwrites the Globals value, so a card without one leaves
            // the value set by an earlier bind.
            if(sharedMethodSequence!=null){
                Globals.setMethodsSequence(sharedMethodSequence);
            }

            // True only for the exact string "1"; null, "0" or "true" give false. Unlike the
            // sequence, this flag is rewritten on every bind that reaches this line.
            Globals.continuousLoop=cardMedia.getVideoContinuousLoop() != null && cardMedia.getVideoContinuousLoop().equals("1");

            Display display = activity.getWindowManager().getDefaultDisplay();

            int screenWidth = Lib.getWidth(display) ;

            // The width given to the row adapter is 40 percent of the screen width, truncated by
            // the int cast: 1080 px gives 432.
            int width = (int) (screenWidth * .40);

                // On this early return the RecyclerView and empty view keep whatever an earlier
                // bind set.
                if (cardMedia.getFilteredMediaList() == null){
                    return;
                }

                // Only the first filtered entry decides between the filled and empty states. An
                // empty filtered list gives null here and so the empty state.
                MediasItem item=cardMedia.getFilteredMediaList().isEmpty() ? null : cardMedia.getFilteredMediaList().get(0);

                Log.d("MediasCard", String.valueOf(item));

                LinearLayoutManager llm = new LinearLayoutManager( activity, RecyclerView.HORIZONTAL, false);
                llm.setMeasurementCacheEnabled(false);

                recyclerView.setLayoutManager(llm);
                recyclerView.setHasFixedSize(false);

                // Existing decorations are removed before adding one, so repeated binds of this
                // holder don't stack margins.
                while (recyclerView.getItemDecorationCount() > 0)
                    recyclerView.removeItemDecorationAt(0);

                recyclerView.addItemDecoration(new MarginItemDecoration(activity));

                recyclerView.setNestedScrollingEnabled(false);

                if (item != null && item.mediasArray != null && !item.mediasArray.isEmpty()) {
                    emptyView.setVisibility(View.GONE);

                    // The flag becomes false as soon as one media item has share or post not equal
                    // to 1. For example, items with (share 1, post 1) and (share 1, post 0) give
                    // false.
                    boolean shareAndPostDisabled = true;

                    for (MediaItem mediaItem : item.mediasArray) {
                        if (mediaItem.getShareDisabled() != 1 || mediaItem.getPostDisabled() != 1) {
                            shareAndPostDisabled = false;
                            break;
                        }
                    }

                    // The same flag is written to every item of the first entry, so all of them
                    // carry one value.
                    for (MediaItem mediaItem : item.mediasArray) {
                        mediaItem.hideShareAndPost = shareAndPostDisabled;
                    }

                    // The adapter gets the full filtered list, not just the first entry checked
                    // above, together with the resolved title and the computed width.
                    MediaGridRowAdapter rowAdapter = new MediaGridRowAdapter(activity, 0, cardTitle, null, width, null, cardMedia.getFilteredMediaList());

                    rowAdapter.showVideoLength(false);

                    recyclerView.setAdapter(rowAdapter);
                } else {
                    recyclerView.setAdapter(null);
                    emptyView.setVisibility(View.VISIBLE);

                    // The empty message is set to an empty string, and the action text is only
                    // recolored, so its text stays as the layout or an earlier bind left it.
                    messageEmpty.setText("");
                    actionEmpty.setTextColor(Branding.clientColor);
                }


        }catch (Exception e){e.printStackTrace();}

    }
}
