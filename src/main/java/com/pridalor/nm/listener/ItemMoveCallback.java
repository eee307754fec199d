/*
 * Adapts ItemTouchHelper to a list whose rows can be dragged up or down but not swiped, and
 * forwards each step to an ItemTouchHelperContract. onMove reports position pairs as the drag
 * passes rows, onSelectedChanged reports the row being picked up, and clearView reports when it is
 * dropped. The contract therefore sees a select, then moves, then a clear. Only MyViewHolder rows
 * reach the select and clear callbacks.
 */
package com.pridalor.nm.listener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.view.selfie.adapters.MediaItemDragAdapter;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    /**
     * With long-press start disabled, a drag begins only when ItemTouchHelper.startDrag is called
     * for a holder.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // Returning true accepts every move, and the contract must reorder its own data, since
        // ItemTouchHelper itself only moves views.
        mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // The idle state also arrives here when a drag ends, so only active states count as a
        // selection.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {

            if (viewHolder instanceof MediaItemDragAdapter.MyViewHolder) {

                MediaItemDragAdapter.MyViewHolder itemViewHolder = (MediaItemDragAdapter.MyViewHolder) viewHolder;
                mAdapter.onRowSelected(itemViewHolder);
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof MediaItemDragAdapter.MyViewHolder) {

            MediaItemDragAdapter.MyViewHolder itemViewHolder = (MediaItemDragAdapter.MyViewHolder) viewHolder;
            mAdapter.onRowClear(itemViewHolder);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    public interface ItemTouchHelperContract {

        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(MediaItemDragAdapter.MyViewHolder myViewHolder);

        void onRowClear(MediaItemDragAdapter.MyViewHolder myViewHolder);
    }
}
