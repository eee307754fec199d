package com.pridalor.nm.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets an adapter ask its owner to start an ItemTouchHelper drag of a row.
 */
public interface StartDragListener {

    void requestDrag(RecyclerView.ViewHolder viewHolder);
}
