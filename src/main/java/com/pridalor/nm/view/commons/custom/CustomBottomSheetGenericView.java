/*
 * Wraps a BottomDialog around the shared bottom-sheet layout to show a caller-supplied view, with
 * an optional title and close icon. Each constructor inflates the layout, picks the container and
 * fills it through setBottomSheetGenericViews. Only after that does it build the dialog, with the
 * filled rootView as content and dismiss as its listener. updateView refills the same rootView in
 * place, and show displays the dialog. dismiss hides the keyboard when an EditText has focus,
 * closes the dialog and calls onDestroyView, which nulls the view and dialog references, so later
 * show and dismiss calls do nothing.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.R;

import java.lang.ref.WeakReference;

public class CustomBottomSheetGenericView {
    /**
     * Held weakly so the sheet does not keep the activity reachable; every use goes through get(),
     * which returns null once the activity has been collected.
     */
    private WeakReference<FragmentActivity> context;
    private String title;
    private View genericView;
    public View rootView;
    private View closeView;
    private TextView titleView;
    private FrameLayout replaceableView;
    private BottomDialog bottomDialog;
    private boolean useCancelIcon;


    /**
     * Always uses the main container and shows the close icon. An exception during setup is
     * printed and leaves later fields unset; for example bottomDialog stays null, so show() then
     * does nothing.
     */
    public CustomBottomSheetGenericView(FragmentActivity context, String title, View genericView) {
        try {
            this.context = new WeakReference<>(context);
            this.title = title;
            this.genericView = genericView;
            rootView = View.inflate(this.context.get(), R.layout.fragment_bottom_sheet_dialog, null);

            closeView = rootView.findViewById(R.id.iv_close_bottom_sheet);
            titleView = rootView.findViewById(R.id.tv_title);

            replaceableView = rootView.findViewById(R.id.fl_replaceable_main_view);
            useCancelIcon = true;

            rootView.requestFocus();
            // Runs before the builder so the dialog is created around an already populated
            // rootView.
            setBottomSheetGenericViews();

            bottomDialog = new BottomDialog.Builder(this.context.get())
                    .setCustomView(rootView)
                    .setListener(this::dismiss)
                    .setCancelable(false)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isMainView picks fl_replaceable_main_view (true) or fl_replaceable_top_view (false) as the
     * container that receives genericView; useCancelIcon decides whether the close icon is shown
     * and wired.
     */
    public CustomBottomSheetGenericView(FragmentActivity context, String title, boolean isMainView, boolean useCancelIcon, View genericView) {
        try {
            this.context = new WeakReference<>(context);
            this.title = title;
            this.genericView = genericView;
            rootView = View.inflate(this.context.get(), R.layout.fragment_bottom_sheet_dialog, null);

            closeView = rootView.findViewById(R.id.iv_close_bottom_sheet);
            titleView = rootView.findViewById(R.id.tv_title);
            if (isMainView) {
                replaceableView = rootView.findViewById(R.id.fl_replaceable_main_view);
            } else {
                replaceableView = rootView.findViewById(R.id.fl_replaceable_top_view);
            }

            this.useCancelIcon = useCancelIcon;

            rootView.requestFocus();
            setBottomSheetGenericViews();

            bottomDialog = new BottomDialog.Builder(this.context.get())
                    .setCustomView(rootView)
                    .setListener(this::dismiss)
                    .setCancelable(false)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the five-argument form, plus isDimmerVisible, which is passed to the builder's
     * showDim.
     */
    public CustomBottomSheetGenericView(FragmentActivity context, String title, boolean isMainView, boolean useCancelIcon, boolean isDimmerVisible, View genericView) {
        try {
            this.context = new WeakReference<>(context);
            this.title = title;
            this.genericView = genericView;
            rootView = View.inflate(this.context.get(), R.layout.fragment_bottom_sheet_dialog, null);

            closeView = rootView.findViewById(R.id.iv_close_bottom_sheet);
            titleView = rootView.findViewById(R.id.tv_title);
            if (isMainView) {
                replaceableView = rootView.findViewById(R.id.fl_replaceable_main_view);
            } else {
                replaceableView = rootView.findViewById(R.id.fl_replaceable_top_view);
            }

            this.useCancelIcon = useCancelIcon;

            rootView.requestFocus();
            setBottomSheetGenericViews();

            bottomDialog = new BottomDialog.Builder(this.context.get())
                    .setCustomView(rootView)
                    .setListener(this::dismiss)
                    .setCancelable(false)
                    .showDim(isDimmerVisible)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the dialog, so it needs bottomDialog, which is null after onDestroyView or a
     * failed constructor.
     */
    public boolean isShowing() {
        return bottomDialog.isShowing();
    }

    /**
     * Reuses the inflated rootView: looks the views up again, may switch container, reapplies
     * title, icon and content, then hands rootView to the dialog's builder again. Only the newly
     * chosen container is cleared, so after a switch the previous one keeps its child.
     */
    public void updateView(String title, boolean isMainView, boolean useCancelIcon, View genericView) {
        try {
            this.title = title;
            this.genericView = genericView;

            closeView = rootView.findViewById(R.id.iv_close_bottom_sheet);
            titleView = rootView.findViewById(R.id.tv_title);
            if (isMainView) {
                replaceableView = rootView.findViewById(R.id.fl_replaceable_main_view);
            } else {
                replaceableView = rootView.findViewById(R.id.fl_replaceable_top_view);
            }

            this.useCancelIcon = useCancelIcon;

            rootView.requestFocus();
            setBottomSheetGenericViews();
            bottomDialog.getBuilder().setCustomView(rootView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        if (bottomDialog != null) {
            bottomDialog.show();
        }
    }

    /**
     * Empties the current container and nulls the references; useCancelIcon keeps its value.
     */
    public void onDestroyView() {
        replaceableView.removeAllViews();
        closeView = null;
        titleView = null;
        rootView = null;
        replaceableView = null;
        genericView = null;
        title = null;
        bottomDialog = null;
        context = null;
    }

    /**
     * The title shows only when it is non-null and non-empty: "" and null both hide it. The
     * content is replaced only when genericView is non-null, so calling updateView with null keeps
     * the previous child in place.
     */
    private void setBottomSheetGenericViews() {
        replaceableView.setVisibility(View.VISIBLE);
        if (useCancelIcon) {
            closeView.setVisibility(View.VISIBLE);
            // The close icon leads to the same dismiss path as the dialog listener.
            closeView.setOnClickListener(view -> this.dismiss());
        } else {
            closeView.setVisibility(View.GONE);
        }

        if (this.title != null && !this.title.isEmpty()) {
            titleView.setText(this.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (this.genericView != null) {
            replaceableView.removeAllViews();
            replaceableView.addView(this.genericView);
        }
    }

    public void dismiss() {
        if (bottomDialog != null) {

            try {
                // A focused EditText means the keyboard may be open. It is hidden first, and
                // closing waits 500 ms. If two dismiss calls queue two delayed tasks, the first
                // dismisses and clears, and the second then finds bottomDialog null and skips.
                if (rootView.findFocus() instanceof EditText) {
                    InputMethodManager imm = (InputMethodManager) context.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(rootView.findFocus().getWindowToken(), 0);
                    }
                    // Give the keyboard time to close before dismissing
                    Handler delayHandler = new Handler();
                    // new Handler() binds to the calling thread's Looper, so dismiss must be
                    // called on a thread that has one, such as the main thread.
                    delayHandler.postDelayed(() -> {
                        if (bottomDialog != null) {
                            bottomDialog.dismiss();
                            onDestroyView();
                        }
                    }, 500L);
                } else {
                    // No text field has focus, so the dialog closes and the references are cleared
                    // at once.
                    if (bottomDialog != null) {
                        bottomDialog.dismiss();
                    }

                    onDestroyView();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
