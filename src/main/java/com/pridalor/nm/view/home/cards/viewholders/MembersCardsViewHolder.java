/*
 * Binds one home-screen card that lists members. The header shows an icon and a localized title,
 * and a "see all" link routes the card's menu action through StartupActivity. Up to
 * Globals.MAX_VALUES_PER_LIST_IN_CARD member rows go into a vertical RecyclerView, or an
 * empty-state message shows when there are none. bind must run before onMember, because bind
 * stores the activity that onMember casts to StartupActivity. If bind throws, the exception is
 * printed and the card keeps whatever was set before the failure.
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
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.cardshome.members.Members;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.prospects.adapters.MemberListAdapter;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registers itself as the listener of its own member list, so row actions come back to onMember.
 */
public class MembersCardsViewHolder extends RecyclerView.ViewHolder implements MemberListAdapter.MemberListAdapterListener {
    private View cllayoutSeeAllParent;
    private ImageView iviconCard;
    private TextView tvTitleCard, tvSeeAllMessage;
    private RecyclerView rvMembers;
    private MemberListAdapter adapter;
    private View emptyView;
    private TextView messageEmpty, actionEmpty;
    /**
     * Set by bind and read by onMember; it is null until the first bind.
     */
    private FragmentActivity activity;

    public MembersCardsViewHolder(View itemView) {
        super(itemView);
        iviconCard = itemView.findViewById(R.id.icon_card);
        tvTitleCard = itemView.findViewById(R.id.tv_title_card);
        tvSeeAllMessage = itemView.findViewById(R.id.tv_see_all_message);
        cllayoutSeeAllParent = itemView.findViewById(R.id.layout_see_all_parent);
        rvMembers = itemView.findViewById(R.id.rv_prospects);
        emptyView = itemView.findViewById(R.id.rl_card_empty);
        messageEmpty = itemView.findViewById(R.id.tv_message_empty_Card);
        actionEmpty = itemView.findViewById(R.id.tv_message_get_content_card);
    }
    public void bind(final Members members, final Branding.MenuOption menuOption, final FragmentActivity activity) {
        this.activity = activity;
        try {
            //Header
            Lib.loadImage(this.iviconCard, Branding.backgroundImgBaseUrl + menuOption.icon);
            // The title resolves in layers. The "en" label comes first. The current-language label
            // replaces it when that entry is present and not JSON null. When that entry is missing
            // or null, a "KEY" entry is looked up in the localized strings, then in the string
            // resources, and is used as-is if neither has it.
            String title = "";
            JSONObject labelsJSON = menuOption.label;
            if (labelsJSON.has("en")) title = labelsJSON.getString("en");
            String currentLang = Lib.getLanguage();
            if (!labelsJSON.isNull(currentLang)) {
                if (labelsJSON.has(currentLang)) title = labelsJSON.getString(currentLang);
            } else {
                if (labelsJSON.has("KEY")) {
                    title = labelsJSON.getString("KEY");
                    //check if it exists in the localized strings
                    String temp = LocStringUtil.getString(title);
                    if (temp.equals("")) {
                        //then, check string resources
                        int stringId = activity.getResources().getIdentifier(title, "string", activity.getPackageName());
                        // getIdentifier returns 0 when no string resource has that name, so the
                        // raw key stays as the title.
                        if(stringId != 0) title = activity.getString(stringId);
                    }else{
                        title = temp;
                    }
                }
            }
            // Copied into a final local so the click listener keeps the title as it was resolved
            // during this bind.
            final String finalTitle = title;
            this.cllayoutSeeAllParent.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((StartupActivity)activity).goToAction(menuOption.action, null, null, finalTitle, null);
                }
            });
            this.tvTitleCard.setText(title);

            this.tvSeeAllMessage.setText(LocStringUtil.getString(activity, R.string.GO_LBL_TAG));
            this.tvSeeAllMessage.setTextColor(Branding.clientColor);

            //Content
            ProspectStateHelper.init(members.getProspectStates());
            adapter = new MemberListAdapter(activity, this, true);

            rvMembers.setHasFixedSize(true);
            rvMembers.setLayoutManager(new LinearLayoutManager(activity));
            rvMembers.setAdapter(adapter);

            ArrayList<MemberItem> memberList = members.getMembers();
            if (memberList != null && !memberList.isEmpty()) {
                // subList(...).clear() trims the Members object's own list in place. For example,
                // with a cap of 3, a list of 5 keeps indices 0 to 2.
                if (memberList.size() > Globals.MAX_VALUES_PER_LIST_IN_CARD) memberList.subList(Globals.MAX_VALUES_PER_LIST_IN_CARD, memberList.size()).clear(); //show up 3 items only

                adapter.setMemberList(memberList);
                emptyView.setVisibility(View.GONE);
            } else {
                // For a null or empty list the adapter stays attached with nothing set. The action
                // text is colored and filled but stays hidden.
                emptyView.setVisibility(View.VISIBLE);

                messageEmpty.setText(R.string.ZERO_PROSPECTS_TO_DISPLAY_LBL_TAG);

                actionEmpty.setTextColor(Branding.clientColor);
                actionEmpty.setVisibility(View.GONE);
                actionEmpty.setText(LocStringUtil.getString(activity, R.string.SHARE_CONTENT_FROM_MEDIA_LBL_TAG));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onMember(MemberItem member, int position, MemberListAdapter.MemberActions memberActions) {
        // Only SHOW_DETAILS opens anything; every other action is ignored.
        if (memberActions == MemberListAdapter.MemberActions.SHOW_DETAILS) {
            ((StartupActivity)activity).showMemberDetail(member.getMemberId(), false);
        }
    }
}
