/*
 * Drag-only ItemTouchHelper callback for the settings cards list. Rows move vertically, swiping is
 * off, and each time one row is dragged across another the pair of adapter positions is forwarded
 * to the contract. The contract hears about a card when it is picked up and again after
 * ItemTouchHelper has finished with it on drop. Holders of any other type are ignored for those
 * two callbacks.
 */
package com.pridalor.nm.listener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.view.home.cards.adapters.SettingsOptionsCardsListAdapter;

public class ItemMoveCallbackCards extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallbackCards(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * Swipe stays off here and swipeFlags is zero, which is why onSwiped has no body.
     */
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

        // Positions are read from the holders at each step, so a long drag produces several calls,
        // each from the source's current position to the target's.
        mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {

            if (viewHolder instanceof SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder) {

                SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder itemViewHolder = (SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder) viewHolder;
                mAdapter.onRowSelected(itemViewHolder);
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // super runs first so the helper's own reset of the card view is done before onRowClear is
        // told the drag is over.
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder) {

            SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder itemViewHolder = (SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder) viewHolder;
            mAdapter.onRowClear(itemViewHolder);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    public interface ItemTouchHelperContract {

        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder myViewHolder);

        void onRowClear(SettingsOptionsCardsListAdapter.SettingsOptionsCardsListViewHolder myViewHolder);
    }
}
