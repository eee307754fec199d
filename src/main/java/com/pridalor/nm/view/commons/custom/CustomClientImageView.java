package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.pridalor.nm.helper.Branding;

/**
 * ImageView that can be tinted with the client colour.
 */
public class CustomClientImageView extends AppCompatImageView {

    public CustomClientImageView(Context context) {
        super(context);
    }

    public CustomClientImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true tints the image with Branding.clientColor; false removes the tint, so the image shows
     * its own colours.
     */
    public void setUseClientColor(boolean use) {
        ImageViewCompat.setImageTintList(this, use ? ColorStateList.valueOf(Branding.clientColor) : null);
    }
}
