package com.pridalor.nm.view.chat.helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalor.nm.view.commons.custom.CustomEditText;

/* compiled from: NewChatFlowHelper.java */
public final /* synthetic */ class DisplayRepsFromRankDialogClickListener implements View.OnClickListener {
    /**
     * These are captured once at construction and kept as long as the listener is reachable.
     */
    public final /* synthetic */ NewChatFlowHelper helper;
    public final /* synthetic */ CustomEditText editText;
    public final /* synthetic */ View firstView;
    public final /* synthetic */ View secondView;
    public final /* synthetic */ TextView textView;
    public final /* synthetic */ View thirdView;
    public final /* synthetic */ ImageView imageView;

    public /* synthetic */ DisplayRepsFromRankDialogClickListener(NewChatFlowHelper newChatFlowHelper, CustomEditText customEditText, View view, View view2, TextView textView, View view3, ImageView imageView) {
        this.helper = newChatFlowHelper;
        this.editText = customEditText;
        this.firstView = view;
        this.secondView = view2;
        this.textView = textView;
        this.thirdView = view3;
        this.imageView = imageView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each click passes every captured view, plus the clicked one, to the helper unchanged.
        this.helper._lambda$displayRepsFromRankDialog$14$NewChatFlowHelper(this.editText, this.firstView, this.secondView, this.textView, this.thirdView, this.imageView, view);
    }
}
