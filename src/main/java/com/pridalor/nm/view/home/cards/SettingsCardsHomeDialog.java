/*
 * Shows the saved home card configuration as a list in which entries can be toggled and
 * drag-reordered, then saved. A JSON snapshot of the configuration is taken when the view is
 * created. Every toggle or move re-serializes the current list and compares it with that snapshot.
 * The save button is enabled with the client color only when the two differ, and is grayed out and
 * disabled when they match. Saving writes the list through Globals.saveConfigCardsHome under
 * Globals.loginId, notifies the listener, and dismisses the dialog.
 */
package com.pridalor.nm.view.home.cards;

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
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.listener.ItemMoveCallbackCards;
import com.pridalor.nm.listener.StartDragListener;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.home.cards.adapters.SettingsOptionsCardsListAdapter;

import java.util.ArrayList;

public class SettingsCardsHomeDialog extends DialogFragment implements StartDragListener, SettingsOptionsCardsListAdapter.SettingsOptionsCardsListAdapterListener{

    //See: interface to notify the listener of the new cards configuration
    public interface SettingsCardsHomeFragmentListener {
        void onSaveConfigCards();
    }

    private SettingsCardsHomeFragmentListener listener;
    private String configString;
    private FragmentActivity activity;
    private Button btnSaveConfig;
    private ArrayList<Branding.MenuOption> objectConfig;
    private ItemTouchHelper touchHelper;

    //See: use newInstance() to create the dialog
    public SettingsCardsHomeDialog() {}

    public static SettingsCardsHomeDialog newInstance() {
        Bundle args = new Bundle();
        SettingsCardsHomeDialog fragment = new SettingsCardsHomeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_cards_home, container, false);

        if(getDialog() != null && getDialog().getWindow()!=null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        btnSaveConfig = view.findViewById(R.id.btn_save_settings_cards_home);

        RecyclerView rvSettingsOptions = view.findViewById(R.id.rv_settings_cards);
        TextView tvClose = view.findViewById(R.id.tv_close_card_settings);
        TextView tvTitle = view.findViewById(R.id.tv_title_settings_cards);

        tvClose.setOnClickListener((v)-> this.dismiss());
        btnSaveConfig.setOnClickListener((v)-> {
            // The listener (CardsFragment) reloads by reading the configuration again, so the save
            // has to happen before the notification.
            Globals.saveConfigCardsHome(activity,objectConfig,Globals.loginId);
            if (listener != null) listener.onSaveConfigCards();
            this.dismiss();
        });

        tvTitle.setText(LocStringUtil.getString(activity,R.string.CUSTOMIZE_CARD_LBL_TAG));
        tvClose.setText(LocStringUtil.getString(activity,R.string.CLOSE_LBL_TAG));
        btnSaveConfig.setText(LocStringUtil.getString(activity,R.string.SAVE_CARD_LAYOUT_LBL_TAG));

        Gson gson = new Gson();
        objectConfig = Globals.getConfigCardsHome(activity);

        // This is the baseline for validateChange. Turning a card off and back on produces equal
        // JSON, which disables the button again.
        configString = gson.toJson(objectConfig);
        rvSettingsOptions.setHasFixedSize(true);
        rvSettingsOptions.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets the same list instance, so ChangeSwitch edits by position the entries
        // the adapter shows. This dialog acts as both the drag starter and the change listener.
        SettingsOptionsCardsListAdapter adapter = new SettingsOptionsCardsListAdapter(objectConfig,this,this,activity);
        ItemTouchHelper.Callback callback = new ItemMoveCallbackCards(adapter);
        // touchHelper is created here; requestDrag uses it and must only be called once the view
        // exists.
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rvSettingsOptions);
        rvSettingsOptions.setAdapter(adapter);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void ChangeSwitch(Integer position, boolean isChecked) {

        Gson gson = new Gson();
        // A checked switch maps to enabled 1 and an unchecked one to 0, the values CardsFragment
        // tests when building requests and cards.
        if (isChecked) objectConfig.get(position).enabled = 1;
        else objectConfig.get(position).enabled = 0;

        validateChange(gson.toJson(objectConfig));
    }

    @Override
    public void onRowMoved(ArrayList<Branding.MenuOption> objectConfig) {
        Gson gson = new Gson();
        // The reordered list from the adapter replaces objectConfig, so a save writes the new
        // order.
        this.objectConfig = objectConfig;
        validateChange(gson.toJson(objectConfig));
    }

    void setListener(@NonNull SettingsCardsHomeFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Comparing serialized JSON picks up both enabled changes and order changes, since the list is
     * serialized in sequence.
     */
    private void validateChange(String newString) {
        if (newString.equals(configString)) {
            ViewCompat.setBackgroundTintList(btnSaveConfig,
                    ColorStateList.valueOf(ContextCompat.getColor(activity,R.color.ltGray12)));
            btnSaveConfig.setEnabled(false);
        } else {
            btnSaveConfig.setEnabled(true);
            ViewCompat.setBackgroundTintList(btnSaveConfig,
                    ColorStateList.valueOf(Branding.clientColor));
        }
    }
}
