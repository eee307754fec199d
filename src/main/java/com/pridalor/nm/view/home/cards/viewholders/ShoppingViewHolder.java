/*
 * Fills a RecyclerView row for a shopping card with a title, a branding icon and three tiles for
 * shop, orders and share. The constructor looks up every view once, and bind populates them from a
 * VendotiShopping and a Branding.MenuOption. bind first clears texts and images so a recycled
 * holder shows nothing stale, then resolves the title from the label JSON. It then installs click
 * listeners and finally loads the tile icons and texts. Every listener shows errorMsg in an alert
 * instead of navigating when it is non-null.
 */
package com.pridalor.nm.view.home.cards.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.cardshome.vendotiShopping.VendotiShopping;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;

import org.json.JSONObject;

public class ShoppingViewHolder  extends RecyclerView.ViewHolder {

    private ImageView iviconCard;
    private TextView tvTitleCard;
    private TextView tvSeeAllMessage;
    private View cllayoutSeeAllParent;
    private View emptyView;
    private TextView messageEmpty;
    private TextView actionEmpty;
    private View topRightLayout;
    private View topLeftLayout;
    private View bottomLayout;
    private ImageView ivImageTopRight;
    private ImageView ivImageTopLeft;
    private ImageView ivImageBottom;
    private TextView tvTopRight;
    private TextView tvTopLeft;
    private TextView tvBottom;
    private RecyclerView rvShopping;
    private  FragmentActivity activity;

    public ShoppingViewHolder(@NonNull View itemView) {
        super(itemView);

        iviconCard = itemView.findViewById(R.id.icon_card);
        tvTitleCard = itemView.findViewById(R.id.tv_title_card);
        tvSeeAllMessage = itemView.findViewById(R.id.tv_see_all_message);
        cllayoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent);
        emptyView = itemView.findViewById(R.id.rl_card_empty);
        messageEmpty = itemView.findViewById(R.id.tv_message_empty_Card);
        actionEmpty = itemView.findViewById(R.id.tv_message_get_content_card);
        topRightLayout = itemView.findViewById(R.id.top_right_Layout);
        topLeftLayout = itemView.findViewById(R.id.top_left_Layout);
        bottomLayout = itemView.findViewById(R.id.bottom_Layout);
        ivImageTopRight = itemView.findViewById(R.id.image_top_right);
        ivImageTopLeft = itemView.findViewById(R.id.image_top_left);
        ivImageBottom = itemView.findViewById(R.id.image_bottom);
        tvTopRight = itemView.findViewById(R.id.tv_top_right);
        tvTopLeft = itemView.findViewById(R.id.tv_top_left);
        tvBottom = itemView.findViewById(R.id.tv_bottom);
    }

    /**
     * activity must be a StartupActivity because the click handlers cast it, and menuOption.label
     * must be non-null or the first label lookup throws and bind stops early.
     */
    public void bind(final VendotiShopping cardShopping , Branding.MenuOption menuOption, final FragmentActivity activity, String errorMsg) {
       try {
           this.activity = activity;
           // Resetting first matters for recycled holders: if a later step throws, the row stays
           // blank rather than showing the previous card's content.
           tvTitleCard.setText("");
           tvTopRight.setText("");
           tvTopLeft.setText("");
           tvBottom.setText("");
           Lib.loadImage(ivImageTopRight, null);
           Lib.loadImage(ivImageTopLeft, null);
           Lib.loadImage(ivImageBottom, null);

           Lib.loadImage(iviconCard, Branding.backgroundImgBaseUrl + menuOption.icon);
           String name = "";
           final JSONObject label = menuOption.label;
           // English is the default title when no better entry is found.
           if (label.has("en")) {
               name = label.getString("en");
           }

           String lang = Lib.getLanguage();
           // isNull is true for a missing key as well as a JSON null. For example, with label
           // {"en":"Shop","KEY":"SHOP_LBL"} and language "fr", the KEY branch runs and the title
           // becomes SHOP_LBL or its localized string, not "Shop".
           if (!label.isNull(lang)) {
               if (label.has(lang))
                   name = label.getString(lang);
           } else if (label.has("KEY")) {
               name = label.getString("KEY");
               String temp = LocStringUtil.getString(name);
               if (temp.equals("")) {

                   // A key unknown to LocStringUtil is tried as a string resource name in the app
                   // package; getIdentifier returns 0 when none exists, leaving the raw key as the
                   // title.
                   int resourceId = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
                   if (resourceId != 0) {
                       name = activity.getString(resourceId);
                   }
               } else {
                   name = temp;
               }
           }

           // The resolved name is copied into a final local so the anonymous listener below can
           // capture it.
           final String title = name;
           cllayoutSeeAllParent.setOnClickListener(new OnOneClickListener() {
               @Override
               public void onOneClick(View v) {


                   // errorMsg is captured when bind runs, so a later rebind with null is needed
                   // before the card navigates.
                   if(errorMsg==null)
                       ((StartupActivity) activity).goToAction(menuOption.action, null, null, title, null);
                   else {
                       Lib.ShowErrorAlertDialog(activity, errorMsg, false);
                   }
               }
           });

           tvTitleCard.setText(title);
           // The link text uses the client's branding colour.
           tvSeeAllMessage.setText(LocStringUtil.getString(activity, R.string.GO_LBL_TAG));
           tvSeeAllMessage.setTextColor(Branding.clientColor);



           topRightLayout.setOnClickListener(new OnOneClickListener() {
               @Override
               public void onOneClick(View v) {
                   if(errorMsg==null) {
                      // With no error but no shop entry, a tap does nothing; the same guard exists
                      // for orders and share.
                      if (cardShopping.getShop() != null)
                         ((StartupActivity) activity).goToAction(cardShopping.getShop().getAction(), null, null, cardShopping.getShop().getText(), null);
                   } else {

                       Lib.ShowErrorAlertDialog(activity, errorMsg, false);
                   }
               }
           });

           topLeftLayout.setOnClickListener(new OnOneClickListener() {
               @Override
               public void onOneClick(View v) {

                   if(errorMsg==null) {
                     if (cardShopping.getOrders() != null)
                        ((StartupActivity) activity).goToAction(cardShopping.getOrders().getAction(), null, null, cardShopping.getOrders().getText(), null);
                   } else {
                       Lib.ShowErrorAlertDialog(activity, errorMsg, false);

                   }
               }
           });


           bottomLayout.setOnClickListener(new OnOneClickListener() {
               @Override
               public void onOneClick(View v) {

                   if(errorMsg==null) {
                   // The share text and subaction come from the card; the remaining onShare
                   // arguments are fixed here.
                   if (cardShopping.getShare() != null)
                      ((StartupActivity) activity).onShare(cardShopping.getShare().getText(), cardShopping.getShare().getSubaction(), null, null, false, true, null,true);
                   } else {
                       Lib.ShowErrorAlertDialog(activity, errorMsg, false);
                   }
               }
           });

           // getShop, getOrders and getShare must be non-null. Otherwise the exception skips the
           // remaining image and text updates, and those views stay blank.
           Lib.loadImage(ivImageTopRight,cardShopping.getShop().getIcon());
           Lib.loadImage(ivImageTopLeft,cardShopping.getOrders().getIcon());
           Lib.loadImage(ivImageBottom,cardShopping.getShare().getIcon());
           tvTopRight.setText(cardShopping.getShop().getText());
           tvTopLeft.setText(cardShopping.getOrders().getText());
           tvBottom.setText(cardShopping.getShare().getText());

       }catch (Exception e){
           // Exceptions (for example JSONException from the label) are only logged, and every view
           // updated before the failure keeps its value.
           e.printStackTrace();
       }




    }
}
