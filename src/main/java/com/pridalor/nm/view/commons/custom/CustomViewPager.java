/*
 * Plain ViewPager subclass that only passes the two standard constructors to the superclass and
 * adds nothing else.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of the banner pages.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
