package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import com.pridalor.nm.helper.Branding;

/**
 * Button using the client font, sized Branding.clientFont.baseFontSize plus an offset (dip). The
 * style is applied when the button is made and by setCustomSize, so a later setTextSize wins.
 * Callers tint it with a dark or brand colour, so its text is white unless set otherwise.
 */
public class CustomClientButton extends AppCompatButton {
    private int cs;

    public CustomClientButton(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        style();
    }

    public CustomClientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null) {
            setTextColor(Color.WHITE);
        }
        style();
    }

    /**
     * Offset added to the base font size: base 14 with size 4 gives 18 dip.
     */
    public void setCustomSize(int size) {
        this.cs = size;
        style();
    }

    private void style() {
        if (Branding.clientFont == null) {
            return;
        }
        Typeface current = getTypeface();
        if (current != null && current.isBold() && Branding.clientFont.fontBold != null) {
            setTypeface(Branding.clientFont.fontBold);
        } else if (Branding.clientFont.fontNormal != null) {
            setTypeface(Branding.clientFont.fontNormal);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, Branding.clientFont.baseFontSize + cs);
    }
}
