/*
 * A confirmation screen shown after a prospect's status changes. newInstance stores a MemberItem
 * under "MemberItem", and onCreateView reads it back, looks up the ProspectState matching the
 * member's state, and builds an uppercase sentence with the member's full name and the state
 * label, highlighted in the brand color. It also shows the state's image, points the back button
 * at FragmentUtil.remove, and calls Globals.saveFirstChangeStateProspect each time the view is
 * created. updateBranding tints the button again and rebuilds the highlighted sentence with a
 * span. Both methods depend on activity, which onAttach sets first.
 */
package com.pridalor.nm.view.prospects;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.ProspectState;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.prospects.helper.ProspectStateHelper;
import com.squareup.picasso.Picasso;

public class CongratulationProspectFragment extends ExtFragment {

    private FragmentActivity activity;
    private MemberItem detailMember;
    private ImageView ivTitleStateProspect;
    public static CongratulationProspectFragment newInstance(MemberItem memberItem){
        Bundle bundle = new Bundle();
        bundle.putParcelable("MemberItem", memberItem);
        CongratulationProspectFragment fragment = new CongratulationProspectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.parentView = inflater.inflate(R.layout.fragment_congratulation_prospect, container, false);
        Bundle bundle = getArguments();
        if (bundle != null){
            detailMember = bundle.getParcelable("MemberItem");
        }
        ivTitleStateProspect = parentView.findViewById(R.id.iv_title_state_prospect);
        TextView tvCongratulation = parentView.findViewById(R.id.tv_congratulation_prospect);
        TextView tvMessage = parentView.findViewById(R.id.tv_message_congratulations);
        TextView tvUserAction = parentView.findViewById(R.id.tv_user_action);
        Button btnBack = parentView.findViewById(R.id.btn_back_to_prospect_congratulation);

        // detailMember must have been read from the arguments above; newInstance always supplies
        // it.
        ProspectState prospectState = ProspectStateHelper.getInstance().getProspectStateByValue(detailMember.getState());

        // The format receives the full name, then the label, and the whole result is uppercased.
        // For example, "Ana Ruiz" with label "Client" comes out as a sentence containing "ANA
        // RUIZ" and "CLIENT".
        String messageUserAction = String.format(LocStringUtil.getString(activity,R.string.HAS_BEEN_SET_AS_PROSPECT_STATUS_LBL_TAG),
                detailMember.getFirstName() + " " + detailMember.getLastName(),
                prospectState.getLabel()).toUpperCase();

        // The label is uppercased again so it matches the uppercased sentence text it is
        // highlighted in.
        tvUserAction.setText(Lib.colorized(messageUserAction, prospectState.getLabel().toUpperCase(), Branding.clientColor));

        tvCongratulation.setText(LocStringUtil.getString(activity, R.string.CONGRATULATIONS_LBL_TAG));
        tvMessage.setText(LocStringUtil.getString(activity, R.string.CONGRATULATION_MESSAGE_PROSPECT_STATUS_LBL_TAG));
        setStateButton(prospectState);
        ViewCompat.setBackgroundTintList(btnBack, ColorStateList.valueOf(Branding.clientColor));
        btnBack.setText(LocStringUtil.getString(activity, R.string.BACK_TO_PROSPECTS_LBL_TAG));
        btnBack.setOnClickListener(view -> onBackPressed());
        // Runs on every view creation, not only the first.
        Globals.saveFirstChangeStateProspect(activity);
        return parentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity){
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    /**
     * Prefers the image string. Otherwise it uses the drawable resource id, where -1 means none;
     * if there is neither, the view keeps the layout's image. Load errors are only printed.
     */
    private void setStateButton(ProspectState prospectState){
        try {
            if (prospectState.getImage() != null && !prospectState.getImage().isEmpty()) {
                Lib.loadImage(ivTitleStateProspect, prospectState.getImage());
            } else if (prospectState.getImageDrawable() != -1) {
                Picasso.get()
                        .load(prospectState.getImageDrawable())
                        .into(ivTitleStateProspect);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void updateBranding() {
        super.updateBranding();

        // Views are looked up again because the fragment does not keep them in fields.
        Button btnBack = parentView.findViewById(R.id.btn_back_to_prospect_congratulation);

        ViewCompat.setBackgroundTintList(btnBack, ColorStateList.valueOf(Branding.clientColor));


        TextView tvUserAction = parentView.findViewById(R.id.tv_user_action);

        ProspectState prospectState = ProspectStateHelper.getInstance().getProspectStateByValue(detailMember.getState());

        String messageUserAction = String.format(LocStringUtil.getString(activity,R.string.HAS_BEEN_SET_AS_PROSPECT_STATUS_LBL_TAG),
                detailMember.getFirstName() + " " + detailMember.getLastName(),
                prospectState.getLabel()).toUpperCase();

        SpannableString spannableString = new SpannableString(messageUserAction);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Branding.clientColor);
        // Colors the last N characters, where N is the uppercased label length; this matches the
        // label only when the format string ends with it. Example: a 30-character sentence with
        // "CLIENT" colors characters 24 to 30.
        spannableString.setSpan(
                foregroundSpan,
                messageUserAction.length() - prospectState.getLabel().toUpperCase().length(),
                messageUserAction.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        tvUserAction.setText(spannableString);
    }
}
