/*
 * Item decoration that gives every item an 8 dp right offset, and gives the item at adapter
 * position 0 an extra left offset.
 */
package com.pridalor.nm.view.commons.custom;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.helper.Lib;

/**
 * 8 dp of space after every card of a horizontal list, and before the first one.
 */
public class MarginItemDecoration extends RecyclerView.ItemDecoration {
    private final int margin;

    public MarginItemDecoration(Context context) {
        margin = Lib.converDpToPixel(context, 8);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // With three cards this leaves 8 dp before the first card, between each pair of cards and
        // after the last one.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = margin;
        }
        outRect.right = margin;
    }
}
