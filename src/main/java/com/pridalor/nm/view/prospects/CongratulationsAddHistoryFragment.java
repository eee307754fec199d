/*
 * A confirmation screen shown after a history entry is added for a member. newInstance stores the
 * MemberItem under "MemberItem", and onCreateView reads it back. It then fills a congratulation
 * title and message, plus a line made of the member's history text, full name and history date
 * joined by spaces. The back button reads "back to" plus the full name, in the brand color, and it
 * and the back action both remove the fragment through FragmentUtil. onAttach provides the
 * activity for strings. updateBranding reapplies Branding.clientColor to the button tint and the
 * date text.
 */
package com.pridalor.nm.view.prospects;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;

public class CongratulationsAddHistoryFragment extends ExtFragment {

    private FragmentActivity activity;
    private MemberItem detailMember;

    public static CongratulationsAddHistoryFragment newInstance(MemberItem detailMember){
        CongratulationsAddHistoryFragment fragment = new CongratulationsAddHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("MemberItem", detailMember);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.parentView = inflater.inflate(R.layout.fragment_congratulation_add_history, container, false);
        // Without arguments detailMember stays null, so the name lookups below need newInstance to
        // have been used.
        if (getArguments() != null){
            this.detailMember = getArguments().getParcelable("MemberItem");
        }

        ImageView imageTitle = parentView.findViewById(R.id.iv_title_image_congratulation_history_prospect);
        TextView tvCongratulation = parentView.findViewById(R.id.tv_congratulation_history_prospect);
        TextView tvMessage = parentView.findViewById(R.id.tv_message_history);
        TextView tvDate = parentView.findViewById(R.id.tv_date_congratulations_history_prospect);
        Button btnBackToProspect = parentView.findViewById(R.id.btn_back_to_prospect_congratulation_history);

        tvCongratulation.setText(LocStringUtil.getString(activity, R.string.CONGRATULATIONS_LBL_TAG));
        tvMessage.setText(LocStringUtil.getString(activity, R.string.MESSAGE_CONGRATULATION_ADD_HISTORY_LBL_TAG));
        btnBackToProspect.setText(LocStringUtil.getString(activity, R.string.BACK_TO_LBL_TAG) + " " + detailMember.getFirstName() +
                " " + detailMember.getLastName());
        // Example: history text "Called", name "Ana Ruiz", date text "today" gives "Called Ana
        // Ruiz today".
        tvDate.setText(detailMember.getMemberHistoryText() + " " +
                detailMember.getFirstName() + " " +
                detailMember.getLastName() + " " +
                detailMember.getMemberHistoryDateText());

        ViewCompat.setBackgroundTintList(btnBackToProspect, ColorStateList.valueOf(Branding.clientColor));

        tvDate.setTextColor(Branding.clientColor);
        btnBackToProspect.setOnClickListener(view -> onBackPressed());

        // Runs on every view creation, not only the first.
        Globals.saveFirstAddHistoryProspect(activity);

        return parentView;
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity){
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void updateBranding() {
        super.updateBranding();

        // The views are looked up again because the fragment does not keep them in fields.
        Button button = parentView.findViewById(R.id.btn_back_to_prospect_congratulation_history);
        TextView tvDate = parentView.findViewById(R.id.tv_date_congratulations_history_prospect);

        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(Branding.clientColor));

        tvDate.setTextColor(Branding.clientColor);
    }
}
