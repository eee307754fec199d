/*
 * Binds a card with three tiles fed by the video, library and collection entries of a
 * VendotiGoLive model: top right, top left and bottom. It also sets the same title-and-see-all
 * header as the other home cards. Every tap handler first checks the token error message passed to
 * bind. When that message is non-null, each tap, header included, shows it in an error dialog
 * instead of navigating. Tile handlers read their entry at tap time and do nothing if it is null.
 * Texts and tile images are reset at the start of bind, before any step that could throw.
 */
package com.pridalor.nm.view.home.cards.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.cardshome.vendotiGoLive.VendotiGoLive;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;

import org.json.JSONObject;

public class GoLiveViewHolder extends RecyclerView.ViewHolder {
    private ImageView iviconCard,ivImageTopRight,ivImageTopLeft,ivImageBottom;
    private TextView tvTitleCard,tvSeeAllMessage,tvTopRight,tvTopLeft,tvBottom;
    private View cllayoutSeeAllParent;
    private View emptyView;
    private View topRightLayout,topLeftLayout,bottomLayout;
    private TextView messageEmpty,actionEmpty;
    private RecyclerView rvGoLive;
    private FragmentActivity activity;


    public GoLiveViewHolder(View itemView) {
        super(itemView);
        this.iviconCard=itemView.findViewById(R.id.icon_card);
        this.tvTitleCard=itemView.findViewById(R.id.tv_title_card);
        this.tvSeeAllMessage=itemView.findViewById(R.id.tv_see_all_message);
        this.cllayoutSeeAllParent=itemView.findViewById(R.id.layout_see_all_parent);
        this.emptyView= itemView.findViewById(R.id.rl_card_empty);
        this.messageEmpty=itemView.findViewById(R.id.tv_message_empty_Card);
        this.actionEmpty=itemView.findViewById(R.id.tv_message_get_content_card);
        this.topRightLayout=itemView.findViewById(R.id.top_right_Layout);
        this.topLeftLayout=itemView.findViewById(R.id.top_left_Layout);
        this.bottomLayout=itemView.findViewById(R.id.bottom_Layout);
        this.ivImageTopRight=itemView.findViewById(R.id.image_top_right);
        this.ivImageTopLeft=itemView.findViewById(R.id.image_top_left);
        this.ivImageBottom=itemView.findViewById(R.id.image_bottom);
        this.tvTopRight=itemView.findViewById(R.id.tv_top_right);
        this.tvTopLeft=itemView.findViewById(R.id.tv_top_left);
        this.tvBottom=itemView.findViewById(R.id.tv_bottom);
    }

    public void bind(VendotiGoLive cardGoLive, Branding.MenuOption menuOption, FragmentActivity activity, String vendotiTokenErrorMsg){
        try {
            this.activity=activity;
            // The holder is reused by RecyclerView, so the title and tile texts are emptied and
            // the tile images loaded with no URL before anything else. A later exception caught
            // below then leaves blanks instead of text from the previous bind.
            tvTitleCard.setText("");
            tvTopRight.setText("");
            tvTopLeft.setText("");
            tvBottom.setText("");
            Lib.loadImage(ivImageTopRight, null);
            Lib.loadImage(ivImageTopLeft, null);
            Lib.loadImage(ivImageBottom, null);
            Lib.loadImage(iviconCard, Branding.backgroundImgBaseUrl + menuOption.icon);

            String cardTitle = "";

            // The title order is the same as in the other cards: "en" first, then a non-null
            // current-language entry. Otherwise it goes down the "KEY" chain through LocStringUtil
            // and the string resources, ending with the key itself.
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

            // The error message is captured when the listener is built, so a different message
            // takes effect only after a new bind replaces the listeners.
            cllayoutSeeAllParent.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // A null message lets the tap navigate to the menu action under the resolved
                    // title. Otherwise only the dialog is shown and no action runs.
                    if (vendotiTokenErrorMsg == null) {
                        ((StartupActivity)activity).goToAction(menuOption.action, null, null, finalCardTitle, null);
                    } else {
                        Lib.ShowErrorAlertDialog(activity, vendotiTokenErrorMsg, false);
                    }
                }
            });

            tvTitleCard.setText(finalCardTitle);
            tvSeeAllMessage.setText(LocStringUtil.getString(activity, R.string.GO_LBL_TAG));
            tvSeeAllMessage.setTextColor(Branding.clientColor);

            // Top right tile opens the video entry's action, using its text as the title. Because
            // the null check runs at tap time, a model with no video entry gives a tile that does
            // nothing.
            topRightLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    if (vendotiTokenErrorMsg == null) {
                        if (cardGoLive.getVideo() != null) {
                            ((StartupActivity)activity).goToAction(cardGoLive.getVideo().getAction(), null, null, cardGoLive.getVideo().getText(), null);
                        }
                    } else {
                        Lib.ShowErrorAlertDialog(activity, vendotiTokenErrorMsg, false);
                    }
                }
            });
            // Top left tile follows the same rules for the library entry.
            topLeftLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    if (vendotiTokenErrorMsg == null) {
                        if (cardGoLive.getLibrary() != null) {
                            ((StartupActivity)activity).goToAction(cardGoLive.getLibrary().getAction(), null, null, cardGoLive.getLibrary().getText(), null);
                        }
                    } else {
                        Lib.ShowErrorAlertDialog(activity, vendotiTokenErrorMsg, false);
                    }
                }
            });
            // Bottom tile follows the same rules for the collection entry.
            bottomLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    if (vendotiTokenErrorMsg == null) {
                        if (cardGoLive.getCollection() != null) {
                            ((StartupActivity)activity).goToAction(cardGoLive.getCollection().getAction(), null, null, cardGoLive.getCollection().getText(), null);
                        }
                    } else {
                        Lib.ShowErrorAlertDialog(activity, vendotiTokenErrorMsg, false);
                    }
                }
            });


            // The listeners are attached before this point. If an entry is null, the exception is
            // caught here and the remaining images and texts stay blank; a tap on that tile does
            // nothing.
            Lib.loadImage(ivImageTopRight,cardGoLive.getVideo().getIcon());
            Lib.loadImage(ivImageTopLeft,cardGoLive.getLibrary().getIcon());
            Lib.loadImage(ivImageBottom,cardGoLive.getCollection().getIcon());

            // The texts come after the icons, so a null entry met while loading icons also leaves
            // all three labels empty.
            tvTopRight.setText(cardGoLive.getVideo().getText());
            tvTopLeft.setText(cardGoLive.getLibrary().getText());
            tvBottom.setText(cardGoLive.getCollection().getText());

        }catch (Exception e){e.printStackTrace();}
    }
}
