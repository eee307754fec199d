/*
 * A dialog that lets the user pick a prospect status from a selectable list and hands the chosen
 * index back. setProspectStates, and setListener for the save action, must be called before the
 * view is created, because onCreateView builds the list adapter from those fields. onAttach
 * supplies the activity used for localized strings and colors. Each row tap stores the index in
 * position, and validateButton enables save only when that index differs from lastPosition. Save
 * passes position to the listener and dismisses the dialog.
 */
package com.pridalor.nm.view.prospects;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter;
import com.pridalor.nm.view.commons.adapter.SelectableListAdapter.ListItemIcons;

import java.util.ArrayList;

public class ChangeStatusProspectDialog extends DialogFragment {

    private FragmentActivity activity;
    private SelectableListAdapter adapterStatus;
    private ChangeStatusProspectDialogListener listener;
    private ArrayList<String> itemLabels;
    private ArrayList<ListItemIcons> itemIcons;
    /**
     * The status index given by the caller: the adapter's initial selection, and the index for
     * which save is disabled.
     */
    private int lastPosition;
    /**
     * The index from the last row tap; it stays at 0 until the user selects a row.
     */
    private int position;
    private Button btnSaveConfig;
    /**
     * The framework creates fragments through a public no-argument constructor, so the data comes
     * in through the setters instead.
     */
    public ChangeStatusProspectDialog(){
    }


    public void setListener(ChangeStatusProspectDialogListener listener) {
        this.listener = listener;
    }

    public void setProspectStates(ArrayList<String> itemLabels, ArrayList<ListItemIcons> itemIcons, int lastPosition){
        this.itemLabels = itemLabels;
        this.itemIcons = itemIcons;
        this.lastPosition = lastPosition;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_status_prospect_dialog, container, false);
        // The transparent background lets the layout's own shape show. requestFeature has to run
        // before the dialog's content is set, which is why it is done here while the view is being
        // built.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        TextView tvClose = view.findViewById(R.id.tv_close_update_status_prospects);
        btnSaveConfig = view.findViewById(R.id.btn_save_update_status_prospects);
        RecyclerView rvStatus = view.findViewById(R.id.rv_update_status_prospects);
        TextView tvTitle = view.findViewById(R.id.tv_title_update_status_prospects);

        tvTitle.setText(LocStringUtil.getString(activity, R.string.UPDATE_STATUS_LBL_TAG));
        tvClose.setOnClickListener(view1 -> {
            dismiss();
        });

        tvClose.setText(LocStringUtil.getString(activity, R.string.CLOSE_LBL_TAG));

        // Sends the last tapped index, not lastPosition, so tapping save without a selection
        // reports 0.
        btnSaveConfig.setOnClickListener(view12 -> {
            listener.selectedStatus(position);
            dismiss();
        });

        // The adapter is built only once per dialog instance, from whatever setProspectStates
        // stored.
        if (adapterStatus == null){
            adapterStatus = new SelectableListAdapter(this.itemLabels, null, this.itemIcons, this.lastPosition);
            adapterStatus.setNewColors(
                    Branding.clientColor,
                    Branding.clientColor,
                    -1,
                    -1,
                    Branding.clientColor,
                    ContextCompat.getColor(activity, R.color.black_common),
                    Branding.clientColor
            );
            // The second callback value becomes the new selection: it is written to the adapter
            // first, then stored in position before the button state is rechecked.
            adapterStatus.setListener((currentPosition, currentSelectedPos) -> {
                adapterStatus.setSelectedPos(currentSelectedPos);
                position = currentSelectedPos;
                validateButton();
            });
            rvStatus.setHasFixedSize(true);
            rvStatus.setLayoutManager(new LinearLayoutManager(activity));
            rvStatus.setAdapter(adapterStatus);
        }
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the context is not a FragmentActivity, activity stays null for the string and color
        // lookups.
        if (context instanceof FragmentActivity){
            this.activity = (FragmentActivity) context;
        }
    }


    /**
     * Example: with lastPosition 2, tapping row 2 greys out and disables save, while tapping row 0
     * tints it with the brand color and enables it.
     */
    private void validateButton(){
        if (position != lastPosition) {
            ViewCompat.setBackgroundTintList(btnSaveConfig, ColorStateList.valueOf(Branding.clientColor));
            btnSaveConfig.setEnabled(true);
        } else {
            ViewCompat.setBackgroundTintList(btnSaveConfig, ColorStateList.valueOf(ContextCompat.getColor(activity,R.color.ltGray12)));
            btnSaveConfig.setEnabled(false);
        }
    }
    public interface ChangeStatusProspectDialogListener{
        void selectedStatus(int position);
    }
}
