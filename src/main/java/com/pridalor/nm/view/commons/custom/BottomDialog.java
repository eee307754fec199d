package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet dialog around a custom view, made through its Builder. The dismiss listener runs
 * only when the user closes the sheet (back key, tap outside, swipe down), not on dismiss().
 */
public class BottomDialog {
    private final Builder builder;
    private final BottomSheetDialog dialog;
    private View contentView;

    private BottomDialog(Builder builder) {
        this.builder = builder;
        dialog = new BottomSheetDialog(builder.context);
        dialog.setCancelable(builder.cancelable);
        dialog.setOnCancelListener(d -> {
            if (this.builder.listener != null) {
                this.builder.listener.onDismiss();
            }
        });
        setContent();

        Window window = dialog.getWindow();
        if (builder.isSearchable) {
            // The search box opens the keyboard: the sheet is fully expanded and resized above it.
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            dialog.getBehavior().setSkipCollapsed(true);
        }
        if (!builder.showDim && window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * The builder this dialog was made from; a view set on it later is shown by the next show().
     */
    public Builder getBuilder() {
        return builder;
    }

    public void show() {
        if (builder.customView != contentView) {
            setContent();
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private void setContent() {
        contentView = builder.customView;
        if (contentView != null) {
            dialog.setContentView(contentView);
        }
    }

    public static class Builder {
        private final Context context;
        private View customView;
        private OnDismissListener listener;
        private boolean cancelable = true;
        private boolean isSearchable;
        private boolean showDim = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public Builder setListener(OnDismissListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * false: neither the back key, a tap outside nor a swipe closes the sheet.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setIsSearchable(boolean searchable) {
            this.isSearchable = searchable;
            return this;
        }

        /**
         * false: the screen behind the sheet is not dimmed.
         */
        public Builder showDim(boolean show) {
            this.showDim = show;
            return this;
        }

        public BottomDialog build() {
            return new BottomDialog(this);
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
