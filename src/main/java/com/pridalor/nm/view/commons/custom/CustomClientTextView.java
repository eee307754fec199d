/*
 * TextView that applies the branding font and sizes text as the branding base size plus an offset
 * cs. Because onMeasure reruns style() on every measure pass, size and typeface follow the current
 * cs and branding font.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;

public class CustomClientTextView extends AppCompatTextView {
    /**
     * A float offset, so fractional sizes are possible: base 14 with cs 1.5 gives 15.5 dip.
     */
    private float cs;

    public CustomClientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context, attrs);
    }

    public CustomClientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        style(context, attrs);
    }

    /**
     * Only stores the offset and requests layout; the new size is applied by style() during the
     * next onMeasure.
     */
    public void setCustomSize(int cs) {
        this.cs = cs;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing null attrs keeps the current cs instead of rereading the XML value. The style
        // goes first, so the measure below uses the new size.
        style(getContext(), null);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void style(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.CustomClientTextView);
            // cs is read from index 0 of the CustomClientTextView styleable, defaulting to 0.
            cs = styles.getFloat(0, 0.0f);
            styles.recycle();
        }

        try {
            // Without a branding font, the XML typeface and size stay untouched.
            if (Branding.clientFont != null) {

                float customsize = Branding.clientFont.baseFontSize + cs;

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
