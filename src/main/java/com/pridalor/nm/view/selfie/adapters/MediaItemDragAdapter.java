/*
 * Shows media items as rows with a drag handle and keeps its own copy of their order while the
 * user drags. Pressing a handle asks the StartDragListener to start a drag. The ItemTouchHelper
 * callback then calls onRowMoved, onRowSelected and onRowClear. After each move the adapter
 * renumbers content items and hands its list to the MediaItemDragAdapterListener.
 */
package com.pridalor.nm.view.selfie.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.listener.ItemMoveCallback;
import com.pridalor.nm.listener.StartDragListener;
import com.pridalor.nm.model.MediaItem;

import java.util.ArrayList;
import java.util.Collections;

public class MediaItemDragAdapter extends RecyclerView.Adapter<MediaItemDragAdapter.MyViewHolder>
        implements ItemMoveCallback.ItemTouchHelperContract {

    /**
     * The adapter's own copy of the rows; moves reorder only this list.
     */
    private ArrayList<MediaItem> data = new ArrayList<>();
    private final StartDragListener mStartDragListener;
    private final MediaItemDragAdapterListener listener;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private ImageView ivIcon;
        private View dragView, rowView;

        MyViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            mTitle = itemView.findViewById(R.id.tv_selfie);
            dragView = itemView.findViewById(R.id.iv_drag);
            ivIcon = itemView.findViewById(R.id.iv_icon);
        }
    }

    public interface MediaItemDragAdapterListener {
        void onNewSortedSelfies(ArrayList<MediaItem> list);
    }

    /**
     * Copies the given list so the caller's list keeps its original order.
     */
    public MediaItemDragAdapter(ArrayList<MediaItem> data, MediaItemDragAdapterListener listener, StartDragListener dragListener) {
        this.data.clear();
        this.data.addAll(data);
        this.mStartDragListener = dragListener;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_item_selfie, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        MediaItem item = data.get(position);
        holder.mTitle.setText(item.title);
        // The touch listener is set again on every bind because holders are reused. ACTION_DOWN on
        // the handle starts the drag, and returning false leaves the event unconsumed.
        holder.dragView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartDragListener.requestDrag(holder);
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return null != data ? data.size() : 0;
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Moves the item one step at a time with adjacent swaps, so the rows in between shift by
        // one. Example: moving from 0 to 2 on [B, C, D] gives [C, B, D] and then [C, D, B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        // Only items with isContent get their sequence set to their new index; other items keep
        // their old value.
        for (int i = 0; i < data.size(); i++) {
            MediaItem item = data.get(i);
            if (item.isContent) {
                item.sequence = i;
            }
        }
        if (null != listener) {
            // Passes the adapter's own list rather than a copy, so a receiver that keeps it must
            // copy it.
            listener.onNewSortedSelfies(data);
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(MediaItemDragAdapter.MyViewHolder myViewHolder) {
        // Gray while the row is held; onRowClear turns it white again when the row is dropped.
        myViewHolder.rowView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onRowClear(MediaItemDragAdapter.MyViewHolder myViewHolder) {
        myViewHolder.rowView.setBackgroundColor(Color.WHITE);
    }
}
