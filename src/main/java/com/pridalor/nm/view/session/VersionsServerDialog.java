/*
 * A dialog that lists server strings and hands the one the user taps back to the caller. The
 * caller must call setListenerAndList before the view is built, because onCreateView gives the
 * stored list to a ServersListAdapter with this dialog as its listener. onServerSelected passes
 * the choice to the caller's listener and dismisses. Cancel dismisses without a callback, and a
 * dialog restored from saved state closes itself in onCreate.
 */
package com.pridalor.nm.view.session;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.CustomClientButton;
import com.pridalor.nm.view.session.adapters.ServersListAdapter;

import java.util.ArrayList;

public class VersionsServerDialog  extends DialogFragment implements ServersListAdapter.ServersListAdapterListener {

    /**
     * Cleared in onDetach; onServerSelected needs it to be set when a row is tapped.
     */
    private VersionServerDialogListener listener;

    /**
     * Starts empty, so the dialog shows no rows if the setter is never called.
     */
    private ArrayList<String> versionsList = new ArrayList<>();

    /**
     * Stores the list reference as it is; the adapter later reads this same list object.
     */
    public void setListenerAndList(VersionServerDialogListener listener, ArrayList<String> list) {
        this.listener = listener;
        this.versionsList = list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A dialog rebuilt by the system has lost its listener and list, so it is closed;
        // holding the version label opens it again.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();

        // Dropping the listener on detach keeps the dialog from holding the caller after it leaves
        // the activity.
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_versions_server_dialog, container, false);

        // The transparent window background lets the layout's own shape show, and the title
        // feature is turned off so no platform title bar appears.
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        CustomClientButton btnCancelDialog = view.findViewById(R.id.cancel_dialog_version);
        RecyclerView rvList = view.findViewById(R.id.sp_listVersion);
        TextView tvTitle = view.findViewById(R.id.title_servers_list);

        tvTitle.setText(LocStringUtil.getString(getActivity(), R.string.SELECT_SERVER_TAG));
        btnCancelDialog.setText(LocStringUtil.getString(getActivity(), R.string.CANCEL_LBL_TAG));

        // The cancel button takes the client brand color with white text.
        ViewCompat.setBackgroundTintList(btnCancelDialog, ColorStateList.valueOf(Branding.clientColor));
        btnCancelDialog.setTextColor(Color.WHITE);

        /* ---------------------------------------------------------------------------- */
        /*                                        Set Events                            */
        /* ---------------------------------------------------------------------------- */
        btnCancelDialog.setOnClickListener(_v->{
            this.dismiss();
        });

        // The adapter reports taps back to onServerSelected; fixed size is set because the list
        // does not change while the dialog is open.
        ServersListAdapter adapter = new ServersListAdapter(versionsList, this);
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvList.setAdapter(adapter);

        return view;
    }

    /**
     * Forwards the chosen string first, then dismisses, so the caller receives the value before
     * the dialog goes away.
     */
    @Override
    public void onServerSelected(@NonNull String server) {
        listener.onSelected(server);
        this.dismiss();
    }

    public interface VersionServerDialogListener {
        void onSelected(@NonNull  String server);
    }
}
