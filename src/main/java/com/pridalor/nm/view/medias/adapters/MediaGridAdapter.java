/*
 * Turns the fragment's filteredMediaList into a vertical list of rows, each with master and
 * subcategory headers above a nested horizontal RecyclerView, which gets a new MediaGridRowAdapter
 * on every bind. Row adapters call back through MediaGridRowAdapterListener when a selfie video is
 * added, edited, deleted or reordered. Each callback sends a message through ServiceApiHelper and,
 * on success, changes filteredMediaList in place, then refreshes either the row adapter remembered
 * for that position or the whole grid. Every failure ends in one generic error dialog. Expand and
 * collapse styling follows the fragment's areMediasExpanded flag, both at bind time and when
 * expandCollapse restyles every holder bound so far.
 */
package com.pridalor.nm.view.medias.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.MediaCategoryItem;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.model.message.SelfieVideoDeleteMessage;
import com.pridalor.nm.model.message.SelfieVideoEditMessage;
import com.pridalor.nm.model.message.SelfieVideoNewMessage;
import com.pridalor.nm.model.message.SelfieVideoOrderMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.commons.custom.MarginItemDecoration;
import com.pridalor.nm.view.medias.MediaGridFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class basically draws the medias in a grid view as horizontal child as well as vertical child.
 */
public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.CustomViewHolder> implements MediaGridRowAdapter.MediaGridRowAdapterListener {
    /**
     * Used to build layout managers and item decorations, resolve colors and strings, reach
     * ServiceApiHelper and FragmentUtil, and show dialogs.
     */
    private final FragmentActivity activity;

    //Data Fields
    private final MediaGridFragment mediaGridFragment;
    /**
     * Row position to the last MediaGridRowAdapter bound at that position; a later bind at the
     * same position overwrites the entry. The success handlers use it to refresh a single row
     * instead of the whole grid, and they fall back to notifyDataSetChanged when no entry exists.
     */
    private final HashMap<Integer, MediaGridRowAdapter> mediaGridRowAdapterM;
    /**
     * Width given to the subcategory collapse view while rows are collapsed, obtained from
     * Lib.converDpToPixel with 12; expanded rows set that width to 0 instead.
     */
    private final int plusButtonWidth;
    /**
     * Every holder bound so far, added once each, so expandCollapse can restyle rows without
     * rebinding them.
     */
    private final ArrayList<CustomViewHolder> views;
    /**
     * Optional; header clicks are ignored while it is null.
     */
    private MediaGridAdapterListener listener;

    /**
     * Constructor
     */
    public MediaGridAdapter(FragmentActivity activity, MediaGridFragment mediaGridFragment) {
        this.activity = activity;
        this.mediaGridFragment = mediaGridFragment;
        mediaGridRowAdapterM = new HashMap<>();
        views = new ArrayList<>();
        // Computed once here because each bind and each expandCollapse call reuses it.
        plusButtonWidth = Lib.converDpToPixel(activity, 12);
    }

    /**
     * Inflates the row (use {@link R.layout#row_item_media_grid}) and sets up its horizontal list.
     */
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_media_grid, parent, false);
        CustomViewHolder cvh = new CustomViewHolder(itemView);
        // Each holder gets its own horizontal manager. With the measurement cache off and a new
        // layout requested on every scroll event, items are measured again as they scroll in, and
        // setHasFixedSize(false) lets the row's size follow its contents.
        final LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        llm.setMeasurementCacheEnabled(false);
        cvh.recyclerView.setLayoutManager(llm);
        cvh.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                llm.requestLayout();
            }
        });
        cvh.recyclerView.setHasFixedSize(false);
        // The decoration is added once per holder at creation, so rebinding a recycled holder does
        // not stack extra margins.
        cvh.recyclerView.addItemDecoration(new MarginItemDecoration(activity));
        return cvh;
    }

    @Override
    public int getItemCount() {
        // A missing fragment or list counts as an empty grid instead of throwing.
        if (mediaGridFragment == null || mediaGridFragment.filteredMediaList == null)
            return 0;

        return mediaGridFragment.filteredMediaList.size();
    }

    /**
     * Binds the row data, its category headers and its row adapter.
     */
    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        // Reads the row straight from the fragment's list; getItemCount returned its size, so
        // position is within range for this bind.
        MediasItem mediasItem = mediaGridFragment.filteredMediaList.get(position);
        if (mediasItem.mediasArray != null) {
            // The flag stays true only if every item has both shareDisabled and postDisabled equal
            // to 1. Example: items with (share, post) = (1,1) and (0,1) give false at the second
            // item. An empty array leaves it true.
            boolean isAllDisabled = true;
            for (MediaItem mediaItem : mediasItem.mediasArray) {
                if (!(mediaItem.getShareDisabled() == 1 && mediaItem.getPostDisabled() == 1)) {
                    isAllDisabled = false;
                    break;
                }
            }
            // Stamps the row-wide result on every item, so all of a row's items hide share and
            // post together, or none do.
            for (MediaItem mediaItem : mediasItem.mediasArray) {
                mediaItem.hideShareAndPost = isAllDisabled;
            }
        }

        mediaGridFragment.getCellDimension(activity);

        holder.masterCategoryNameTV.setTextColor(ContextCompat.getColor(activity, R.color.black_common));
        holder.subCategoryNameTV.setTextColor(ContextCompat.getColor(activity, R.color.ltGray13));
        holder.ivCollapseCategory.setTextColor(Branding.clientColor);
        holder.ivCollapseSubcategory.setTextColor(Branding.clientColor);

        // The header views below are first reset to hidden because holders are recycled. The
        // category loop then shows only the headers this row's categories call for.
        Lib.setLayoutHeight(holder.recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.subCategoryNameRL.setVisibility(View.GONE);
        holder.masterCategoryNameBelowV.setVisibility(View.GONE);
        holder.masterCategoryNameRL.setVisibility(View.GONE);

        // Reports the position this row was bound at, not the holder's current adapter position.
        holder.headersView.setOnClickListener(view -> {
            if (listener != null)
                listener.onClick(position);
        });

        // First lets extract categories
        for (MediaCategoryItem categoryItem : mediasItem.mediaCategories) {

            // category name is required
            String name = categoryItem.title;
            // Categories with a null or blank title are skipped, so a row whose titles are all
            // blank keeps both headers hidden.
            if (name == null || name.trim().equals(""))
                continue;

            // A nonzero categoryId with masterCategoryId 0 is a master category; a nonzero
            // categoryId with a nonzero master is a subcategory; categoryId 0 is ignored. When
            // several categories match the same kind, the last one's title wins.
            if (categoryItem.categoryId != 0 && categoryItem.masterCategoryId == 0) {
                holder.masterCategoryNameTV.setText(name);
                holder.masterCategoryNameRL.setVisibility(View.VISIBLE);
            } else if (categoryItem.categoryId != 0) {
                holder.subCategoryNameTV.setText(name);
                holder.subCategoryNameRL.setVisibility(View.VISIBLE);
                holder.masterCategoryNameBelowV.setVisibility(View.VISIBLE);
                // indent the sub category collapse button
                if (mediaGridFragment.subCategoryLeftOffset != 0 && Branding.pixelsInSubCategory != 0) {
                    // The left margin becomes offset times pixels per level, for example 2 × 16 =
                    // 32 px; the top, right and bottom margins are kept. This only runs when both
                    // values are nonzero.
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.ivCollapseSubcategory.getLayoutParams();
                    marginParams.setMargins(mediaGridFragment.subCategoryLeftOffset * Branding.pixelsInSubCategory, marginParams.topMargin, marginParams.rightMargin, marginParams.bottomMargin);
                }
            }
        }

        // row adapter
        MediaGridRowAdapter mediaGridRowAdapter = new MediaGridRowAdapter(activity, mediaGridFragment, position);
        // The row adapter reports selfie changes back through this adapter's listener methods
        // below.
        mediaGridRowAdapter.showVideoLength(false);
        mediaGridRowAdapter.setListener(this);
        holder.recyclerView.setAdapter(mediaGridRowAdapter);
        // Remembered under the row position so the success handlers can call notifyItemChanged or
        // notifyDataSetChanged on just this row.
        mediaGridRowAdapterM.put(position, mediaGridRowAdapter);
        if (!views.contains(holder))
            views.add(holder);

        // expand collapse code
        if (mediaGridFragment.areMediasExpanded) {
            // Expanded shows the horizontal list, hides the category collapse view and shrinks the
            // subcategory collapse view to 0 width. Collapsed does the reverse, using
            // plusButtonWidth. expandCollapse applies the same styling.
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.ivCollapseCategory.setVisibility(View.GONE);
            Lib.setLayoutWidth(holder.ivCollapseSubcategory, 0);
        } else {
            holder.recyclerView.setVisibility(View.GONE);
            holder.ivCollapseCategory.setVisibility(View.VISIBLE);
            Lib.setLayoutWidth(holder.ivCollapseSubcategory, plusButtonWidth);
        }
    }

    @Override
    public void onSelfieAdded(final String selfieMediaId, final int horizontalPos, final int verticalPos) {
        // The horizontal and vertical positions are captured so the response can be applied to the
        // right row. An HTTP failure and a message failure are handled the same way.
        RequestObject requestObject = new RequestObject(SelfieVideoNewMessage.create(selfieMediaId), Constants.MsgTypeSelfieVideoNew);
        ServiceApiHelper.getInstance(activity).enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                onSelfieAddedSuccess(jsonObject, selfieMediaId, horizontalPos, verticalPos);
            }

            @Override
            public void onMsgFailure(String error) {
                onSelfieError();
            }

            @Override
            public void onHttpFailure() {
                onSelfieError();
            }
        });
    }

    @Override
    public void onSelfieEdited(final String selfieMediaId, final int horizontalPos, final int verticalPos) {
        // Edit takes the same request path as add, but its success handler updates the existing
        // item at verticalPos instead of inserting one.
        RequestObject requestObject = new RequestObject(SelfieVideoEditMessage.create(selfieMediaId), Constants.MsgTypeSelfieVideoEdit);
        ServiceApiHelper.getInstance(activity).enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                onSelfieEditedSuccess(jsonObject, horizontalPos, verticalPos);
            }

            @Override
            public void onMsgFailure(String error) {
                onSelfieError();
            }

            @Override
            public void onHttpFailure() {
                onSelfieError();
            }
        });
    }

    @Override
    public void onSelfieDeleted(final String selfieMediaId, final int horizontalPos, final int verticalPos) {
        // Unlike add and edit, delete and reorder pass true as enqueue's second argument.
        RequestObject requestObject = new RequestObject(SelfieVideoDeleteMessage.create(selfieMediaId), Constants.MsgTypeSelfieVideoDelete);
        ServiceApiHelper.getInstance(activity).enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                onSelfieDeletedSuccess(jsonObject, horizontalPos, verticalPos);
            }

            @Override
            public void onMsgFailure(String error) {
                onSelfieError();
            }

            @Override
            public void onHttpFailure() {
                onSelfieError();
            }
        });
    }

    @Override
    public void onSelfieReSorted(final ArrayList<MediaItem> reSortedMediaArray, final int position) {
        // The same list object sent in the reorder message becomes the row's mediasArray on
        // success.
        RequestObject requestObject = new RequestObject(SelfieVideoOrderMessage.create(reSortedMediaArray), Constants.MsgTypeSelfieVideoOrder);
        ServiceApiHelper.getInstance(activity).enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                onSelfieReSortedSuccess(jsonObject, reSortedMediaArray, position);
            }

            @Override
            public void onMsgFailure(String error) {
                onSelfieError();
            }

            @Override
            public void onHttpFailure() {
                onSelfieError();
            }
        });
    }

    // expand collapse section
    public void expandCollapse() {
        // Reads areMediasExpanded at call time, so the caller must set the flag before calling
        // this method. Only holders recorded in views are restyled.
        if (mediaGridFragment == null)
            return;

        if (mediaGridFragment.areMediasExpanded) {
            for (CustomViewHolder cvh : views) {
                cvh.recyclerView.setVisibility(View.VISIBLE);
                cvh.ivCollapseCategory.setVisibility(View.GONE);
                Lib.setLayoutWidth(cvh.ivCollapseSubcategory, 0);
            }
        } else {
            for (CustomViewHolder cvh : views) {
                cvh.recyclerView.setVisibility(View.GONE);
                cvh.ivCollapseCategory.setVisibility(View.VISIBLE);
                Lib.setLayoutWidth(cvh.ivCollapseSubcategory, plusButtonWidth);
            }
        }
    }

    public void setListener(MediaGridAdapterListener listener) {
        this.listener = listener;
    }

    private void onSelfieError() {
        try {
            // Removes any progress indicator first, then shows a localized error alert. Any
            // exception along the way is printed and swallowed, so the network callbacks never see
            // it.
            Lib.RemoveProgress();
            Lib.ShowAlertDialog(activity, LocStringUtil.getString(activity, R.string.ERROR_LBL_TAG)
                    , LocStringUtil.getString(activity, R.string.ERROR_MSG)
                    , LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // add the new media to the row at the given position
    private void addMediaToList(JSONObject jsonObject, String selfieMediaId, int position) {
        // -1 means no row was chosen, and the list is left untouched.
        if (position == -1)
            return;

        try {
            MediasItem mediasItem = mediaGridFragment.filteredMediaList.get(position);

            // Fields missing from the response keep MediaItem's defaults. If a JSON read throws,
            // the inner catch prints it and stops filling fields, but the partly filled item is
            // still inserted below.
            MediaItem mediaItem = new MediaItem();
            mediaItem.isContent = true;

            try {
                if (jsonObject.has("MediaType"))
                    mediaItem.mediaType = jsonObject.getString("MediaType");

                if (jsonObject.has("PostText"))
                    mediaItem.postText = jsonObject.getString("PostText");

                if (jsonObject.has("PostUrl"))
                    mediaItem.postUrl = jsonObject.getString("PostUrl");

                if (jsonObject.has("PostDisabled"))
                    mediaItem.setPostDisabled(jsonObject.getInt("PostDisabled"));
                if (jsonObject.has("ShareDisabled"))
                    mediaItem.setShareDisabled(jsonObject.getInt("ShareDisabled"));


                if (jsonObject.has("Title"))
                    mediaItem.title = jsonObject.getString("Title");

                if (jsonObject.has("LengthInSec"))
                    mediaItem.lengthInSec = jsonObject.getString("LengthInSec");

                if (jsonObject.has("Id"))
                    mediaItem.id = jsonObject.getString("Id");

                // Falls back to the id the request was sent with when the response omits
                // SelfieMediaId.
                if (jsonObject.has("SelfieMediaId"))
                    mediaItem.selfieMediaId = jsonObject.getString("SelfieMediaId");
                else
                    mediaItem.selfieMediaId = selfieMediaId;

                if (jsonObject.has("IsProcessing"))
                    mediaItem.isProcessing = jsonObject.getInt("IsProcessing");

                if (jsonObject.has("ThumbnailUrl"))
                    mediaItem.thumbnailUrl = jsonObject.getString("ThumbnailUrl");

                if (jsonObject.has("Sequence"))
                    mediaItem.sequence = jsonObject.getInt("Sequence");

                if (jsonObject.has("PreviewUrl"))
                    mediaItem.previewUrl = jsonObject.getString("PreviewUrl");

                if (jsonObject.has("TemplateId"))
                    mediaItem.templateId = jsonObject.getString("TemplateId");

                // IsCorporate takes precedence; Corporate is read only when IsCorporate is absent.
                if (jsonObject.has("IsCorporate"))
                    mediaItem.corporate = jsonObject.getInt("IsCorporate");
                else if (jsonObject.has("Corporate"))
                    mediaItem.corporate = jsonObject.getInt("Corporate");

                // URL settings the response does not carry are copied from the row's first item.
                // If the row has no first item, the get(0) throws, the rest of the copying is
                // skipped, and the item is still added with the JSON fields read so far.
                if (jsonObject.has("SelfieVideoUrlOptions"))
                    mediaItem.selfieVideoUrlOptions = jsonObject.getString("SelfieVideoUrlOptions");
                else
                    mediaItem.selfieVideoUrlOptions = mediasItem.mediasArray.get(0).selfieVideoUrlOptions;

                // These first-item values are copied whether or not the response has its own.
                mediaItem.deleteImageUrl = mediasItem.mediasArray.get(0).deleteImageUrl;
                mediaItem.setSelfieVideoPreUrl(mediasItem.mediasArray.get(0).getSelfieVideoPreUrl());
                mediaItem.setSelfieVideoUrlArgs(mediasItem.mediasArray.get(0).getSelfieVideoUrlArgs());
                mediaItem.setSelfieVideoNewCorpPreUrl(mediasItem.mediasArray.get(0).getSelfieVideoNewCorpPreUrl());
                mediaItem.setSelfieVideoNewCorpArgsUrl(mediasItem.mediasArray.get(0).getSelfieVideoNewCorpArgsUrl());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Creating the list here lets a row that had no media still receive the new item.
            if (mediasItem.mediasArray == null) {
                mediasItem.mediasArray = new ArrayList<>();
            }

            // A row with at most one item gets the new media appended. Otherwise it is inserted at index 1,
            // right after the first item, which the lines above use as the source of shared URLs:
            // [A, B, C] becomes [A, new, B, C]. An empty list gets the new media as its only item.
            if (mediasItem.mediasArray.size() <= 1)
                mediasItem.mediasArray.add(mediaItem);
            else
                mediasItem.mediasArray.add(1, mediaItem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the target row by looking one row below, then one row above, for a category whose
     * isCorporate equals "0", and falls back to horizontalPos itself. Example: with horizontalPos
     * 3, row 4 having such a category gives 4; if only row 2 has one, the result is 2; if neither
     * does, it is 3.
     */
    private void onSelfieAddedSuccess(JSONObject jsonObject, String selfieMediaId, int horizontalPos, int verticalPos) {
        // verticalPos is checked only for -1 and is not otherwise used when adding.
        if (horizontalPos == -1 || verticalPos == -1)
            return;

        try {
            int nextCategoryPos = -1;
            try {
                // At the last or first row the neighbour lookup throws IndexOutOfBounds. The inner
                // catch prints it and leaves nextCategoryPos at -1, so the search simply moves on.
                for (final MediaCategoryItem mediaCategoryItem : mediaGridFragment.filteredMediaList.get(horizontalPos + 1).mediaCategories) {
                    if (mediaCategoryItem != null && mediaCategoryItem.isCorporate != null && mediaCategoryItem.isCorporate.equals("0")) {
                        nextCategoryPos = horizontalPos + 1;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (nextCategoryPos == -1) {
                try {
                    for (final MediaCategoryItem mediaCategoryItem : mediaGridFragment.filteredMediaList.get(horizontalPos - 1).mediaCategories) {
                        if (mediaCategoryItem != null && mediaCategoryItem.isCorporate != null && mediaCategoryItem.isCorporate.equals("0")) {
                            nextCategoryPos = horizontalPos - 1;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            int position = nextCategoryPos == -1 ? horizontalPos : nextCategoryPos;

            // add media to list
            addMediaToList(jsonObject, selfieMediaId, position);
            // The whole grid is refreshed because the item may have gone into a row other than the
            // one that asked for it, and rows rebind with new row adapters.
            notifyDataSetChanged();

            // show the server message only while the grid is on top
            if (jsonObject.has("Text") && !jsonObject.getString("Text").isEmpty()
                    && FragmentUtil.getTop(activity) instanceof MediaGridFragment)
                Lib.ShowSimpleAlertDialog(activity, jsonObject.getString("Text"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onSelfieEditedSuccess(JSONObject jsonObject, int horizontalPos, int verticalPos) {
        if (horizontalPos == -1 || verticalPos == -1)
            return;

        try {
            // Both indices must match the current lists; an out-of-range index throws, the outer
            // catch prints it, and nothing is refreshed or shown.
            MediasItem mediasItem = mediaGridFragment.filteredMediaList.get(horizontalPos);
            MediaItem mediaItem = mediasItem.mediasArray.get(verticalPos);

            mediaItem.isContent = true;

            try {
                if (jsonObject.has("MediaType"))
                    mediaItem.mediaType = jsonObject.getString("MediaType");

                if (jsonObject.has("PostText"))
                    mediaItem.postText = jsonObject.getString("PostText");

                if (jsonObject.has("PostUrl"))
                    mediaItem.postUrl = jsonObject.getString("PostUrl");

                if (jsonObject.has("PostDisabled"))
                    mediaItem.setPostDisabled(jsonObject.getInt("PostDisabled"));
                if (jsonObject.has("ShareDisabled"))
                    mediaItem.setShareDisabled(jsonObject.getInt("ShareDisabled"));


                if (jsonObject.has("Title"))
                    mediaItem.title = jsonObject.getString("Title");

                if (jsonObject.has("LengthInSec"))
                    mediaItem.lengthInSec = jsonObject.getString("LengthInSec");

                if (jsonObject.has("Id"))
                    mediaItem.id = jsonObject.getString("Id");

                // Unlike addMediaToList, a missing SelfieMediaId keeps the item's current value,
                // and SelfieVideoUrlOptions is not read here.
                if (jsonObject.has("SelfieMediaId"))
                    mediaItem.selfieMediaId = jsonObject.getString("SelfieMediaId");

                if (jsonObject.has("IsProcessing"))
                    mediaItem.isProcessing = jsonObject.getInt("IsProcessing");

                if (jsonObject.has("ThumbnailUrl"))
                    mediaItem.thumbnailUrl = jsonObject.getString("ThumbnailUrl");

                if (jsonObject.has("Sequence"))
                    mediaItem.sequence = jsonObject.getInt("Sequence");

                if (jsonObject.has("PreviewUrl"))
                    mediaItem.previewUrl = jsonObject.getString("PreviewUrl");

                if (jsonObject.has("TemplateId"))
                    mediaItem.templateId = jsonObject.getString("TemplateId");

                if (jsonObject.has("IsCorporate"))
                    mediaItem.corporate = jsonObject.getInt("IsCorporate");
                else if (jsonObject.has("Corporate"))
                    mediaItem.corporate = jsonObject.getInt("Corporate");

                // Always overwritten from the row's first item; when verticalPos is 0, the item
                // copies its own value.
                mediaItem.deleteImageUrl = mediasItem.mediasArray.get(0).deleteImageUrl;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The same object is stored back, so the row list keeps this instance at verticalPos.
            mediasItem.mediasArray.set(verticalPos, mediaItem);
            // When a row adapter is remembered for this row, only the edited cell is redrawn;
            // otherwise the whole grid rebinds.
            MediaGridRowAdapter mediaGridRowAdapter = mediaGridRowAdapterM.get(horizontalPos);
            if (mediaGridRowAdapter != null)
                mediaGridRowAdapter.notifyItemChanged(verticalPos);
            else
                notifyDataSetChanged();

            if (jsonObject.has("Text") && !jsonObject.getString("Text").isEmpty()
                    && FragmentUtil.getTop(activity) instanceof MediaGridFragment)
                Lib.ShowSimpleAlertDialog(activity, jsonObject.getString("Text"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void onSelfieDeletedSuccess(JSONObject jsonObject, int horizontalPos, int verticalPos) {
        if (horizontalPos == -1 || verticalPos == -1)
            return;

        try {
            MediasItem mediasItem = mediaGridFragment.filteredMediaList.get(horizontalPos);

            // Removes the item at verticalPos only when the row is not empty; an out-of-range
            // index throws, and the outer catch skips the rest.
            if (mediasItem.mediasArray.size() > 0) {
                mediasItem.mediasArray.remove(verticalPos);
                MediaGridRowAdapter mediaGridRowAdapter = mediaGridRowAdapterM.get(horizontalPos);
                if (mediaGridRowAdapter != null)
                    mediaGridRowAdapter.notifyDataSetChanged();
                else
                    notifyDataSetChanged();
            }

            // When another fragment sits above the grid, FragmentUtil.remove is called. The Text
            // check below queries the top fragment again, so it sees the stack as that call left
            // it.
            if (!(FragmentUtil.getTop(activity) instanceof MediaGridFragment))
                FragmentUtil.remove(activity);

            if (jsonObject.has("Text") && !jsonObject.getString("Text").isEmpty()
                    && FragmentUtil.getTop(activity) instanceof MediaGridFragment)
                Lib.ShowSimpleAlertDialog(activity, jsonObject.getString("Text"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the row's media list with the reordered list and refreshes that row, or the whole
     * grid when no row adapter is remembered.
     */
    private void onSelfieReSortedSuccess(JSONObject jsonObject, ArrayList<MediaItem> reSortedMediaArray, int position) {
        if (position == -1)
            return;

        try {
            mediaGridFragment.filteredMediaList.get(position).mediasArray = reSortedMediaArray;
            MediaGridRowAdapter mediaGridRowAdapter = mediaGridRowAdapterM.get(position);
            if (mediaGridRowAdapter != null) {
                mediaGridRowAdapter.notifyDataSetChanged();
            } else
                notifyDataSetChanged();

            // Called on every successful reorder, with no check of which fragment is on top.
            FragmentUtil.remove(activity);

            // Unlike the other handlers, the server text is shown without checking that the grid
            // is the top fragment.
            if (jsonObject.has("Text") && !jsonObject.getString("Text").isEmpty())
                Lib.ShowSimpleAlertDialog(activity, jsonObject.getString("Text"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Model class, basically responsible for keep hold of the view and its childs.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder so binds reuse the references; the two collapse views are text
         * views whose color is set to Branding.clientColor on bind.
         */
        CustomClientTextView masterCategoryNameTV, subCategoryNameTV, ivCollapseCategory, ivCollapseSubcategory;
        RecyclerView recyclerView;
        RelativeLayout masterCategoryNameRL, subCategoryNameRL, rl;
        View masterCategoryNameBelowV, headersView;

        CustomViewHolder(View itemView) {
            super(itemView);
            masterCategoryNameTV = itemView.findViewById(R.id.masterCategoryNameTV);
            masterCategoryNameBelowV = itemView.findViewById(R.id.masterCategoryNameBelowV);
            subCategoryNameTV = itemView.findViewById(R.id.categoryNameTV);
            rl = itemView.findViewById(R.id.mediaListRowRL);
            recyclerView = itemView.findViewById(R.id.mediaRowRV);
            masterCategoryNameRL = itemView.findViewById(R.id.masterCategoryNameRL);
            subCategoryNameRL = itemView.findViewById(R.id.subCategoryNameRL);
            headersView = itemView.findViewById(R.id.mediaListHeaderRowRL);
            ivCollapseCategory = itemView.findViewById(R.id.iv_collapse_category);
            ivCollapseSubcategory = itemView.findViewById(R.id.iv_collapse_subcategory);
        }
    }

    /**
     * Listener interface, use this to have control on callback.
     */
    public interface MediaGridAdapterListener {

        /**
         * On parent row clicked
         */
        void onClick(int position);
    }
}
