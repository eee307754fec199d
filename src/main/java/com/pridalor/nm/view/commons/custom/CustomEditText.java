package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText (search boxes) that reports the back key, which otherwise only closes the keyboard.
 */
public class CustomEditText extends AppCompatEditText {
    private BackKeyI backKeyI;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackKeyI(BackKeyI listener) {
        this.backKeyI = listener;
    }

    /**
     * Back is seen here before the keyboard takes it; the listener runs on its release.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backKeyI != null) {
            backKeyI.onBackKey();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface BackKeyI {
        void onBackKey();
    }
}
