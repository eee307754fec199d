/*
 * EditText styled with a gray rounded background, gray text and hint, and the branding font. Its
 * text size is the branding base size plus an offset cs read from XML or set through
 * setCustomSize.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;

public class CustomClientEditText extends AppCompatEditText {
    private int cs;

    /**
     * This form skips style(), so it gets no padding, colors, background or branding font, and cs
     * stays 0.
     */
    public CustomClientEditText(Context context) {
        super(context);
    }

    public CustomClientEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context, attrs);
    }

    public CustomClientEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        style(context, attrs);
    }

    /**
     * Stores the offset, applies the new text size when Branding.clientFont is set and requests
     * layout; style() is not rerun here.
     */
    public void setCustomSize(int cs) {
        this.cs = cs;
        if (Branding.clientFont != null) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, Branding.clientFont.baseFontSize + cs);
        }
        requestLayout();
    }

    private void style(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.CustomClientEditText);
            // cs is read from index 0 of the CustomClientEditText styleable, defaulting to 0.
            cs = styles.getInteger(0, 0);
            styles.recycle();
        }
        // 11 dp converted to pixels, used for all four sides.
        int padding = Lib.converDpToPixel(context, 11);
        setTextColor(ContextCompat.getColor(context, R.color.ltGray13));
        setHintTextColor(ContextCompat.getColor(context, R.color.ltGray13));
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.backgroud_gray_with_rounded_corners_with_border_spinner);

        try {
            if (Branding.clientFont != null) {

                // For example, a base size of 14 with cs -2 gives 12 dip.
                int customsize = Branding.clientFont.baseFontSize + cs;

                // A bold typeface gets fontBold when it exists. Otherwise, including bold with no
                // fontBold, fontNormal is used if present.
                if (getTypeface().getStyle() == Typeface.BOLD && Branding.clientFont.fontBold != null) {
                    setTypeface(Branding.clientFont.fontBold);
                } else if (Branding.clientFont.fontNormal != null) {
                    setTypeface(Branding.clientFont.fontNormal);
                }

                setTextSize(TypedValue.COMPLEX_UNIT_DIP, customsize);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
