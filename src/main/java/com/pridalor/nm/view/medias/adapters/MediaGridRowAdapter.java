/*
 * Shows one row of a media grid: each instance reads the row at index rowNum from its own copy of
 * the media list and makes one cell per media item, plus trailing "more" cells counted from the
 * row's categories. Regular cells load a thumbnail with Picasso into a per-holder Target whose
 * callbacks fade the hidden thumbnail area back in, and show play, PDF, delete, processing and
 * post/share marks chosen by the item's one-letter type code. Taps go by that code to a browser, a
 * PDF download, a video player, an image screen, a web page fragment or an HTML dialog. Post taps
 * may pass through credit-purchase or warning dialogs before a share chooser opens that leaves out
 * apps matched by dontPostApps. Selfie add, edit, delete and re-sort results are passed on to the
 * listener set by setListener, with the row and position of the cell. A static last-click time,
 * shared by all instances, ignores any tap within two seconds of the previous one.
 */
package com.pridalor.nm.view.medias.adapters;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.MediaCategoryItem;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.PDFUtil;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.commons.custom.CustomClientImageView;
import com.pridalor.nm.view.commons.custom.CustomClientTextView;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.medias.HTMLDialog;
import com.pridalor.nm.view.medias.MediaGridFragment;
import com.pridalor.nm.view.medias.UrlImageActivity;
import com.pridalor.nm.view.medias.VideoViewActivity;
import com.pridalor.nm.view.medias.VimeoVideoPlayerActivity;
import com.pridalor.nm.view.medias.YoukuVideoPlayerActivity;
import com.pridalor.nm.view.selfie.SelfieVideoChangeReSortFragment;
import com.pridalor.nm.view.web.WebPageFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every lookup goes through filteredMediaList.get(rowNum), so an instance serves only one row and
 * rowNum must be a valid index of the list copied in at construction. Inside the row, positions
 * are item indexes first and "more" cells after them.
 */
public class MediaGridRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType and read back in onCreateViewHolder: 0 for media items, null
     * entries and "more" cells; 1 for items whose isContent flag is false, which get the
     * selfie-add layout.
     */
    private static final int MEDIA_REGULAR = 0;
    private static final int MEDIA_ADD_SEFLIE = 1;

    /**
     * Host for every dialog, activity start and fragment transaction the adapter makes, and the
     * source of colors, strings and dp conversions.
     */
    private final FragmentActivity activity;

    // Limiting the grid to one column
    private boolean oneColumnGrid;

    /**
     * Fallback id for "more" cells: -1 from the public constructor, or the fragment's type as an
     * int. It is used only when the row has fewer than two categories.
     */
    private final int viewType;
    /**
     * Index of the row this adapter renders. It is also passed unchanged to every selfie callback
     * and to the re-sort callback.
     */
    final int rowNum;
    /**
     * Pixel width of regular cells when the grid has more than one column. It is also both the
     * width and the height of selfie-add cells, which are drawn as squares.
     */
    private final int cellMeasurement;
    /**
     * Holds the same row objects as the source list, because addAll copies references. Edits
     * inside a row's mediasArray show up here. Rows added to or removed from the source list after
     * construction do not.
     */
    private final ArrayList<MediasItem> filteredMediaList = new ArrayList<>();
    /**
     * Each entry is matched against package names when the share chooser is built. Null is
     * accepted and means no app is left out.
     */
    private final ArrayList<String> dontPostApps;
    /**
     * When non-null, a post tap shows this text in a warning dialog before sharing, unless a
     * credit-purchase dialog takes precedence.
     */
    private final String postWarning;
    /**
     * Set only by the public constructor and passed to StartupActivity.onShare. Adapters built
     * from a MediaGridFragment leave it null.
     */
    private String titleForSendView;
    /**
     * Static, so one value is shared by every adapter instance: a tap on any cell of any row
     * blocks taps everywhere for 2000 ms of elapsedRealtime. Starting at 0 lets the first tap
     * through once the device has been up for more than two seconds.
     */
    private static long mLastClickTime = 0;
    /**
     * When true, video and selfie titles get their length as a prefix, for example "1:35 Title".
     */
    private boolean showVideoLength = true;

    /**
     * Optional receiver for selfie changes. The forwarding methods drop events while it is null.
     */
    private MediaGridRowAdapterListener listener;

    /**
     * Builds the adapter from explicit values. viewType becomes -1 and oneColumnGrid stays false,
     * so regular cells get cellMeasurement as their width.
     */
    public MediaGridRowAdapter(FragmentActivity activity, int rowNum, String titleForSendView, String postWarning,
                               int cellMeasurement, ArrayList<String> dontPostApps, ArrayList<MediasItem> filteredMediaList) {
        this.activity = activity;
        this.rowNum = rowNum;
        this.viewType = -1;
        this.cellMeasurement = cellMeasurement;
        this.dontPostApps = dontPostApps;
        this.postWarning = postWarning;
        this.titleForSendView = titleForSendView;
        // The field starts empty, so clear removes nothing here. The argument must be non-null,
        // because addAll throws on null.
        this.filteredMediaList.clear();
        this.filteredMediaList.addAll(filteredMediaList);
    }

    /**
     * Reads the fragment's fields once. Later changes to the fragment's list, cell width, warning
     * text or column setting are not seen by this adapter. titleForSendView stays null on this
     * path.
     */
    MediaGridRowAdapter(FragmentActivity activity, MediaGridFragment mediaGridFragment, int rowNum) {
        this.activity = activity;
        this.rowNum = rowNum;
        this.viewType = mediaGridFragment.getTypeAsInt();
        this.cellMeasurement = mediaGridFragment.cellWidth;
        this.dontPostApps = mediaGridFragment.dontPostApps;
        this.postWarning = mediaGridFragment.postWarning;
        this.oneColumnGrid = mediaGridFragment.oneColumnGrid;
        this.filteredMediaList.clear();
        this.filteredMediaList.addAll(mediaGridFragment.filteredMediaList);
    }

    /**
     * Affects only cells bound afterwards. Visible cells keep their current title until they are
     * rebound, for example after a notify call.
     */
    public void showVideoLength(boolean isShow) {
        showVideoLength = isShow;
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to the regular layout, which also serves "more" cells and null items.
        int viewType = MEDIA_REGULAR;
        // "more" cells come after the media items
        if (position >= filteredMediaList.get(rowNum).mediasArray.size()) {
            // Returning here avoids get(position) on an index past the item list, which would
            // throw IndexOutOfBoundsException.
            return viewType;
        }
        MediaItem mediaItem = filteredMediaList.get(rowNum).mediasArray.get(position);
        // Only non-null items with isContent false switch layout. Example: a row of three items
        // plus one "more" cell checks isContent at positions 0 to 2 and returns 0 at position 3.
        if (mediaItem != null && !mediaItem.isContent) {
            viewType = MEDIA_ADD_SEFLIE;
        }
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout must match the holder class that onBindViewHolder tests with instanceof. The
        // selfie-add holder looks up only its parent, add, edit and selfie views.
        if (MEDIA_ADD_SEFLIE == viewType) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_media_selfie_add_grid_item, parent, false);
            return new MediasSelfieAddViewHolder(listItem);
        } else {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_media_grid_item, parent, false);
            return new MediasViewHolder(listItem);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches on the holder class, not on the view type. The two agree because
        // onCreateViewHolder pairs each type with exactly one holder class.
        if (holder instanceof MediasViewHolder) {
            final MediasViewHolder mediasViewHolder = (MediasViewHolder) holder;

            // A fade with duration 0 hides the thumbnail at once on every bind, so a recycled cell
            // never shows the old image. Alpha comes back only through fadeIn, from the Target
            // callbacks, the "more" cell branch or the placeholder branch below.
            fadeOut(mediasViewHolder.rlThumbParent);

            // Setting width
            int cellWidth = (!oneColumnGrid) ?  cellMeasurement : LinearLayout.LayoutParams.MATCH_PARENT;

            // One-column grids pass MATCH_PARENT, so a cell spans the row; otherwise the fixed
            // cellMeasurement width keeps all cells the same size. Height always wraps content.
            Lib.setLayoutSize(mediasViewHolder.parent, cellWidth
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            // A row with exactly one media item gets 10 dp of right padding on the cell.
            if (filteredMediaList.get(rowNum).mediasArray.size() == 1) {
                mediasViewHolder.parent.setPadding(0, 0, Lib.converDpToPixel(activity, 10), 0);
            }
            // 87 dp converted to pixels. It is reused as the minimum height of the thumbnail area
            // while loading and as the fixed height of the dark placeholder.
            final int thumbHeight = Lib.converDpToPixel(activity, 87);
            Lib.setLayoutHeight(mediasViewHolder.rlThumbParent, thumbHeight);
            // Cleared before either branch runs, so the "more" branch below builds a fresh
            // MediaItem instead of changing the previous item of a recycled holder.
            mediasViewHolder.mediaItem = null;
            // The minimum height keeps the thumbnail area from collapsing while an image loads.
            // onBitmapLoaded resets it to 0, so the bitmap's own height takes over.
            mediasViewHolder.rlThumbParent.setMinimumHeight(thumbHeight);

            // White is the default background. Only the placeholder paths switch it to the dark
            // color.
            mediasViewHolder.rlThumbParent.setBackgroundColor(Color.WHITE);
            // Cancelling both the Target request and the ImageView request stops a slow load
            // started for the previous item from landing in this recycled cell. The Target sits in
            // a holder field, which keeps it reachable while Picasso works.
            Picasso.get().cancelRequest(mediasViewHolder.target);
            Picasso.get().cancelRequest(mediasViewHolder.ivThumb);
            // Resource id 0 clears the image, so nothing from the previous item shows before the
            // new load arrives.
            mediasViewHolder.ivThumb.setImageResource(0);
            // Each optional overlay is hidden here and turned back on only by the type branch that
            // needs it, so marks from an earlier item never carry over to a recycled cell.
            mediasViewHolder.ivIconTypeParent.setVisibility(View.GONE);
            mediasViewHolder.tvTitle.setText("");
            mediasViewHolder.rlPlayParent.setVisibility(View.GONE);
            mediasViewHolder.llProgressPDFParent.setVisibility(View.GONE);
            mediasViewHolder.ivSelfieDelete.setVisibility(View.GONE);
            mediasViewHolder.processingView.setVisibility(View.GONE);
            mediasViewHolder.rlPost.setVisibility(View.GONE);
            mediasViewHolder.rlShare.setVisibility(View.GONE);

            // The title color is reset on every bind so recycled cells always start from the same
            // black text.
            mediasViewHolder.tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.black_common));

            // Positions past the item list are "more" cells. getItemCount adds one for each
            // category with a positive moreId.
            if (position >= filteredMediaList.get(rowNum).mediasArray.size()) {
                // The "more" image comes from the branding base URL through the helper, not
                // through the Target, so the cell is faded in directly.
                Lib.loadImage(mediasViewHolder.ivThumb, Branding.backgroundImgBaseUrl + "/mediagrid_more.png");
                fadeIn(mediasViewHolder.rlThumbParent);
                final ArrayList<MediaCategoryItem> mediaCategoryItems = filteredMediaList.get(rowNum).mediaCategories;
                // The id is taken from the second category when there are at least two. Example:
                // categories with moreId 0 and 12 give 12. With a single category the cell falls
                // back to viewType, which is -1 from the public constructor.
                if (mediaCategoryItems != null && mediaCategoryItems.size() >= 2) {
                    mediasViewHolder.moreId = mediaCategoryItems.get(1).moreId;
                } else {
                    try {
                        mediasViewHolder.moreId = viewType;
                    } catch (NumberFormatException e) {
                        mediasViewHolder.moreId = 0;
                    }
                }

                if (mediasViewHolder.mediaItem == null)
                    mediasViewHolder.mediaItem = new MediaItem();
                // Type "M" sends the tap to the branch that asks the fragment to show the whole
                // category.
                mediasViewHolder.mediaItem.mediaType = "M";
            } else {
                // Only positions inside the item list reach this branch, so get(position) stays in
                // range.
                mediasViewHolder.mediaItem = filteredMediaList.get(rowNum).mediasArray.get(position);
                // Hide both posts and share when designated
                mediasViewHolder.llPostShareParent.setVisibility(View.INVISIBLE);
                // INVISIBLE keeps the button row's space so cells line up. hideShareAndPost
                // collapses it with GONE instead.
                if (mediasViewHolder.mediaItem.hideShareAndPost)
                    mediasViewHolder.llPostShareParent.setVisibility(View.GONE);

                String thumbnailUrl = null;

                // A null thumbnailUrl together with localRes still at -1 selects the dark
                // placeholder further down.
                int localRes = -1;
                String showTitle = null;

                // mediaType must be non-null, because a switch on a null String throws
                // NullPointerException. Codes not listed leave both the thumbnail and the title
                // unset.
                switch (mediasViewHolder.mediaItem.mediaType) {
                    case "V":
                    case "F":
                        // Video thumbnails are tried in order: the explicit thumbnailUrl, then the
                        // id itself when it contains ".jpg" or ".png", then a YouTube still image
                        // built from the id.
                        if (mediasViewHolder.mediaItem.thumbnailUrl != null && mediasViewHolder.mediaItem.thumbnailUrl.length() > 0) {
                            thumbnailUrl = mediasViewHolder.mediaItem.thumbnailUrl;
                        } else if (mediasViewHolder.mediaItem.id != null && !mediasViewHolder.mediaItem.id.isEmpty()
                                && (mediasViewHolder.mediaItem.id.contains(".jpg") || mediasViewHolder.mediaItem.id.contains(".png"))) {
                            thumbnailUrl = mediasViewHolder.mediaItem.id;
                        } else {
                            thumbnailUrl = "http://img.youtube.com/vi/" + mediasViewHolder.mediaItem.id + "/maxresdefault.jpg";
                        }
                        // Videos show the play overlay whichever thumbnail source was picked.
                        mediasViewHolder.rlPlayParent.setVisibility(View.VISIBLE);
                        showTitle = mediasViewHolder.mediaItem.title;
                        // lengthInSec must be a numeric string, or parseDouble throws and the bind
                        // fails. Example: "3725" gives hours 1, minutes 62.08 − 60 = 2 and seconds
                        // 3725 − 120 − 3600 = 5, shown as "1:2:05 Title". Minutes are not
                        // zero-padded.
                        if (showVideoLength) {
                            int hours = (int) (Double.parseDouble(mediasViewHolder.mediaItem.lengthInSec) / 3600);
                            double minutes1 = Double.parseDouble(mediasViewHolder.mediaItem.lengthInSec) / 60;
                            int minutes = (int) (minutes1 - (hours * 60));
                            // The int casts cut off fractions. Example: "95.7" gives 0 hours, 1
                            // minute and 35 seconds, shown as "1:35 Title".
                            int seconds = (int) (Double.parseDouble(mediasViewHolder.mediaItem.lengthInSec) - (minutes * 60) - (hours * 60 * 60));
                            if (hours > 0) {
                                showTitle = hours + ":" + minutes + ":" + String.format(Locale.US,"%02d", seconds) + " "
                                + mediasViewHolder.mediaItem.title;
                            } else {
                                showTitle = minutes + ":" + String.format(Locale.US,"%02d", seconds) + " "
                                        + mediasViewHolder.mediaItem.title;
                            }
                        }
                        break;
                    // Images have no fallback thumbnail, so without thumbnailUrl they get the dark
                    // placeholder.
                    case "I":
                        if (mediasViewHolder.mediaItem.thumbnailUrl != null && mediasViewHolder.mediaItem.thumbnailUrl.length() > 0) {
                            thumbnailUrl = mediasViewHolder.mediaItem.thumbnailUrl;
                        }
                        showTitle = mediasViewHolder.mediaItem.title;
                        break;
                    case "P":
                        // With a thumbnail, a PDF badge and the play overlay mark the cell as a
                        // document. Without one, the bundled PDF icon is loaded through Picasso
                        // into the same Target.
                        if (mediasViewHolder.mediaItem.thumbnailUrl != null && mediasViewHolder.mediaItem.thumbnailUrl.length() > 0) {
                            thumbnailUrl = mediasViewHolder.mediaItem.thumbnailUrl;
                            mediasViewHolder.ivIconTypeParent.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_pdf_media));
                            mediasViewHolder.ivIconTypeParent.setVisibility(View.VISIBLE);
                            mediasViewHolder.rlPlayParent.setVisibility(View.VISIBLE);
                        } else {
                            thumbnailUrl = null;
                            localRes = R.drawable.pdf_icon;
                        }
                        showTitle = mediasViewHolder.mediaItem.title;
                        break;
                    // Text items use the bundled text icon when they have no thumbnail of their
                    // own.
                    case "T":
                        if (mediasViewHolder.mediaItem.thumbnailUrl != null && mediasViewHolder.mediaItem.thumbnailUrl.length() > 0) {
                            thumbnailUrl = mediasViewHolder.mediaItem.thumbnailUrl;
                        } else {
                            thumbnailUrl = null;
                            localRes = R.drawable.text_email_icon;
                        }
                        showTitle = mediasViewHolder.mediaItem.title;
                        break;
                    // Selfie videos show the play overlay, an optional delete button and, while
                    // processing, a processing overlay.
                    case "S":
                        if (mediasViewHolder.mediaItem.thumbnailUrl != null && mediasViewHolder.mediaItem.thumbnailUrl.length() > 0) {
                            thumbnailUrl = mediasViewHolder.mediaItem.thumbnailUrl;
                        }

                        mediasViewHolder.rlPlayParent.setVisibility(View.VISIBLE);
                        // The delete button appears only when a delete image URL is given and the
                        // item is not corporate, meaning corporate is not 1.
                        if (mediasViewHolder.mediaItem.deleteImageUrl != null && mediasViewHolder.mediaItem.corporate != 1) {
                            mediasViewHolder.ivSelfieDelete.setVisibility(View.VISIBLE);
                            Lib.loadImage(mediasViewHolder.ivSelfieDelete, mediasViewHolder.mediaItem.deleteImageUrl);

                            // Deletion asks for confirmation first. Only the YES button passes the
                            // delete on.
                            mediasViewHolder.ivSelfieDelete.setOnClickListener(new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Both dialog buttons read the Dialog from the clicked view's
                                    // tag to close it, so these listeners depend on the helper
                                    // storing the dialog there.
                                    Lib.ShowAlertDialog(activity,
                                            "",
                                            LocStringUtil.getString(activity, R.string.SURE_DELETE_SELFIE_LBL_TAG),
                                            LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                                            LocStringUtil.getString(activity, R.string.NO_LBL_TAG),
                                            new OnOneClickListener() {
                                                @Override
                                                public void onOneClick(View v) {
                                                    ((Dialog)v.getTag()).cancel();
                                                    // position is the value captured when this cell was
                                                    // bound. The listener receives it together with
                                                    // rowNum to find the item.
                                                    onSelfieDeleted(mediasViewHolder.mediaItem.selfieMediaId, rowNum, position);
                                                }
                                            },
                                            new OnOneClickListener() {
                                                @Override
                                                public void onOneClick(View v) {
                                                    ((Dialog)v.getTag()).cancel();
                                                }
                                            }
                                    );
                                }
                            });
                        }
                        showTitle = mediasViewHolder.mediaItem.title;
                        // The same length prefix as for videos. A selfie's lengthInSec must also
                        // parse as a number while showVideoLength is true.
                        if (showVideoLength) {
                            int hours = (int) (Double.parseDouble(mediasViewHolder.mediaItem.lengthInSec) / 3600);
                            double minutes1 = Double.parseDouble(mediasViewHolder.mediaItem.lengthInSec) / 60;
                            int minutes = (int) (minutes1 - (hours * 60));
                            int seconds = (int) (Double.parseDouble(mediasViewHolder.mediaItem.lengthInSec) - (minutes * 60) - (hours * 60 * 60));
                            if (hours > 0) {
                                showTitle = hours + ":" + minutes + ":" + String.format(Locale.US, "%02d", seconds) + " "
                                        + mediasViewHolder.mediaItem.title;
                            } else {
                                showTitle = minutes + ":" + String.format(Locale.US, "%02d", seconds) + " "
                                        + mediasViewHolder.mediaItem.title;
                            }
                        }

                        // isProcessing == 1 shows the processing overlay. The tap handler also
                        // ignores selfies in this state.
                        if (mediasViewHolder.mediaItem.isProcessing == 1) {
                            mediasViewHolder.processingView.setVisibility(View.VISIBLE);
                        } else
                            mediasViewHolder.processingView.setVisibility(View.GONE);

                        break;
                    // "M" entries inside the item list set nothing, so they get the dark
                    // placeholder and no title.
                    case "M":
                        break;
                }

                // Wrapping content lets a loaded bitmap decide the height. The minimum height set
                // earlier still holds the area open until the load finishes.
                Lib.setLayoutHeight(mediasViewHolder.rlThumbParent, ViewGroup.LayoutParams.WRAP_CONTENT);

                // The Target callbacks, not this method, fade the area back in once the bitmap
                // loads or fails.
                if (thumbnailUrl != null) {
                    mediasViewHolder.rlThumbParent.setVisibility(View.VISIBLE);
                    mediasViewHolder.ivThumb.setVisibility(View.VISIBLE);

                    Picasso.get()
                            .load(thumbnailUrl)
                            .into(mediasViewHolder.target);

                } else if (localRes != -1) {
                    // Bundled drawables also go through the Target, so local icons and remote
                    // thumbnails share the same fade-in and failure handling.
                    mediasViewHolder.rlThumbParent.setVisibility(View.VISIBLE);
                    mediasViewHolder.ivThumb.setVisibility(View.VISIBLE);
                    Picasso.get()
                            .load(localRes)
                            .into(mediasViewHolder.target);
                } else {
                    // No thumbnail: show a dark placeholder instead
                    mediasViewHolder.rlThumbParent.setVisibility(View.VISIBLE);
                    // With no image, the area gets the fixed 87 dp height and a dark variant of
                    // blackNight. It then fades in right away, since no Target callback will run.
                    mediasViewHolder.ivThumb.setVisibility(View.GONE);
                    try {
                        Lib.setLayoutHeight(mediasViewHolder.rlThumbParent, thumbHeight);
                        mediasViewHolder.rlThumbParent.setBackgroundColor(
                                CustomColor.make(ContextCompat.getColor(activity, R.color.blackNight)).getDarkColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fadeIn(mediasViewHolder.rlThumbParent);
                }

                // Whitespace-only titles collapse the title row instead of leaving an empty line.
                if (showTitle != null && !showTitle.trim().isEmpty()) {
                    mediasViewHolder.tvTitle.setText(showTitle);
                    mediasViewHolder.rlTitle.setVisibility(View.VISIBLE);
                } else {
                    mediasViewHolder.rlTitle.setVisibility(View.GONE);
                }

                // post and share button visibility
                if (mediasViewHolder.mediaItem.getPostDisabled() == 1 && mediasViewHolder.mediaItem.getShareDisabled() == 1) {
                    // Both post and share are disabled: the buttons are hidden and their container
                    // is INVISIBLE, or GONE when hideShareAndPost is set.
                    mediasViewHolder.rlPost.setVisibility(View.GONE);
                    mediasViewHolder.rlShare.setVisibility(View.GONE);
                    mediasViewHolder.llPostShareParent.setVisibility(View.INVISIBLE);
                    if (mediasViewHolder.mediaItem.hideShareAndPost)
                        mediasViewHolder.llPostShareParent.setVisibility(View.GONE);
                } else {
                    // Otherwise the container shows. postDisabled == 1 leaves only share,
                    // shareDisabled == 1 leaves only post, and with neither flag both buttons
                    // show.
                    mediasViewHolder.llPostShareParent.setVisibility(View.VISIBLE);
                    if (mediasViewHolder.mediaItem.getPostDisabled() == 1 || mediasViewHolder.mediaItem.getShareDisabled() == 1) {
                        if (mediasViewHolder.mediaItem.getPostDisabled() == 1) {
                            mediasViewHolder.rlShare.setVisibility(View.VISIBLE);
                            mediasViewHolder.rlPost.setVisibility(View.GONE);
                        } else if (mediasViewHolder.mediaItem.getShareDisabled() == 1) {
                            mediasViewHolder.rlPost.setVisibility(View.VISIBLE);
                            mediasViewHolder.rlShare.setVisibility(View.GONE);
                        }
                    } else {
                        mediasViewHolder.rlShare.setVisibility(View.VISIBLE);
                        mediasViewHolder.rlPost.setVisibility(View.VISIBLE);
                    }
                }

                // Listeners are replaced on every bind, so each tap reads the item the holder
                // holds at that moment.
                mediasViewHolder.rlShare.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // A MediaGridFragment on top handles the share itself. Otherwise the
                        // adapter's own onShare runs, which acts only when the host is a
                        // StartupActivity.
                        Fragment topFragment = FragmentUtil.getTop(activity);
                        if (topFragment instanceof MediaGridFragment) {
                            final MediaGridFragment matFragment = (MediaGridFragment) topFragment;
                            matFragment.keyboardWasOpen = false;
                            matFragment.onShare(mediasViewHolder.mediaItem.templateId, mediasViewHolder.mediaItem.selfieMediaId);

                        } else {
                            onShare(mediasViewHolder.mediaItem.templateId, mediasViewHolder.mediaItem.selfieMediaId);
                        }
                    }
                });

                // Post taps are resolved in a fixed order: the full credit-purchase dialog, then
                // the short credit-purchase dialog, then the post warning, then direct sharing.
                mediasViewHolder.rlPost.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        Fragment topFragment = FragmentUtil.getTop(activity);
                        MediaGridFragment matFragment = null;
                        if (topFragment instanceof MediaGridFragment) {
                            matFragment = (MediaGridFragment) topFragment;
                        }
                        if (matFragment != null) {
                            matFragment.keyboardWasOpen = false;
                        }
                        // The credit-purchase dialogs need a MediaGridFragment on top, because
                        // their texts are read from it. Without one, only the warning or direct
                        // sharing can run.
                        if (matFragment != null && matFragment.creditPurchaseOfficeMenuValue != null) {
                            onShowCreditPurchaseDialog(matFragment.creditPurchaseText, matFragment.creditPurchaseGotoButtonText,
                                    matFragment.creditPurchaseCloseButtonText,
                                    matFragment.creditPurchaseOfficeMenuValue, matFragment.creditPurchaseOfficeMenuSubActionValue);
                        } else if (matFragment != null && matFragment.creditPurchaseText != null) {
                            onShowCreditPurchaseDialog(matFragment.creditPurchaseText, matFragment.creditPurchaseCloseButtonText);
                        } else if (postWarning != null) {
                            onShowWarningDialog(mediasViewHolder, postWarning);
                        } else {
                            onPostContinue(mediasViewHolder);
                        }
                    }
                });

            }
                // Set for both regular and "more" cells, since it sits outside the item branch.
                mediasViewHolder.itemView.setOnClickListener(v -> {
                    // Every failure in the tap handler, including a null mediaType in the switch,
                    // is caught and printed. A bad item therefore leaves the tap with no effect.
                    try {
                        // prevent double tap
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                            return;
                        }
                        // The time is stored before any routing, so a tap that fails or does
                        // nothing still blocks taps for the next two seconds.
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // matFragment stays null when another fragment is on top. The "more"
                        // branch then does nothing.
                        MediaGridFragment matFragment = null;
                        Fragment topFragment = FragmentUtil.getTop(activity);
                        if (topFragment instanceof MediaGridFragment) {
                            matFragment = (MediaGridFragment) topFragment;
                            matFragment.keyboardWasOpen = false;
                        }
                        // A non-empty previewUrl overrides the media type and opens in an external
                        // browser.
                        if (mediasViewHolder.mediaItem.previewUrl != null && !mediasViewHolder.mediaItem.previewUrl.isEmpty()) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediasViewHolder.mediaItem.previewUrl));
                                activity.startActivity(browserIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Starting the browser throws when no app handles the URL. The
                                // user then sees a no-browser message.
                                Lib.ShowAlertDialog(activity,
                                        "",
                                        LocStringUtil.getString(activity, R.string.NO_BROWSER_LBL)
                                        , LocStringUtil.getString(activity, R.string.OK_LBL_TAG), null);
                            }
                        } else {
                            // M - more: show all items of the category
                            // P - download the PDF and show it
                            // V - video (YouTube, Vimeo or Youku)
                            // I - image url
                            // S - selfie video, opened in a web page
                            // T - HTML text, shown in a dialog
                            String libCode = mediasViewHolder.mediaItem.mediaType;
                            // Codes are mapped to numbers first. "F" and any unlisted code stay
                            // -1, so the tap does nothing here.
                            int mediaType = -1;

                            switch (libCode) {
                                case "M":
                                    mediaType = 0;
                                    break;
                                case "P":
                                    mediaType = 1;
                                    break;
                                case "V":
                                    mediaType = 2;
                                    break;
                                case "I":
                                    mediaType = 3;
                                    break;
                                case "S":
                                    mediaType = 4;
                                    break;
                                case "T":
                                    mediaType = 5;
                                    break;
                            }


                            switch (mediaType) {
                                case -1:
                                    break;
                                case 0:
                                    // MORE
                                    if (matFragment != null) {
                                        // The category id goes out as a string, together with the
                                        // fragment's default country and language.
                                        matFragment.sendMessage(String.valueOf(mediasViewHolder.moreId), "",
                                                matFragment.mediasDefaultCountry, matFragment.mediasDefaultLanguage, true, true);
                                    }
                                    break;
                                case 1:
                                    // PDF
                                    if (!Lib.isSDCardPresent()) {
                                        // Without external storage the download is not attempted
                                        // at all.
                                        onShowDialogForMissingExternalStorage();
                                        return;
                                    }
                                    // Dexter asks for storage write permission on each tap. Only a
                                    // full grant continues; a denial ends without any message.
                                    Dexter.withContext(activity)
                                            .withPermissions(
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            ).withListener(new MultiplePermissionsListener() {
                                        @Override
                                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                                            // check if all permissions are granted
                                            if (report.areAllPermissionsGranted()) {
                                                try {
                                                    onClickPDFContinue(mediasViewHolder);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                            // Continuing without showing a rationale asks the
                                            // system again right away.
                                            token.continuePermissionRequest();
                                        }
                                    }).check();
                                    break;
                                case 2:
                                    // videoType codes: K opens Youku, V opens Vimeo and Y opens
                                    // YouTube. Any other non-null code does nothing, and a null
                                    // code defaults to YouTube.
                                    if (mediasViewHolder.mediaItem.videoType != null) {
                                        String videoType = mediasViewHolder.mediaItem.videoType;
                                        int videoTypeValue = -1;
                                        switch (videoType) {
                                            case "K":
                                                videoTypeValue = 2;
                                                break;
                                            case "V":
                                                videoTypeValue = 1;
                                                break;
                                            case "Y":
                                                videoTypeValue = 0;
                                                break;
                                        }

                                        switch (videoTypeValue) {
                                            case 0:
                                                // YouTube starts with the in-app API player and
                                                // passes INT_HTML as the method to use when that
                                                // player fails.
                                                startVideo(mediasViewHolder.mediaItem.id, Globals.continuousLoop, Types.YouTubePlayerType.YOUTUBE_PLAYER_API,
                                                        Types.YouTubePlayerType.YOUTUBE_PLAYER_INT_HTML);
                                                break;
                                            case 1:
                                                startVimeoVideo(mediasViewHolder.mediaItem.id);
                                                break;
                                            case 2:
                                                startYoukuVideo(mediasViewHolder.mediaItem.id);
                                                break;
                                        }
                                    } else
                                        startVideo(mediasViewHolder.mediaItem.id, Globals.continuousLoop, Types.YouTubePlayerType.YOUTUBE_PLAYER_API,
                                                Types.YouTubePlayerType.YOUTUBE_PLAYER_INT_HTML);

                                    break;
                                case 3:
                                    // Image
                                    Intent intent = new Intent(activity, UrlImageActivity.class);
                                    // For images the id field holds the URL handed to the image
                                    // screen.
                                    intent.putExtra("ImageUrl", mediasViewHolder.mediaItem.id);
                                    activity.startActivity(intent);
                                    break;
                                case 4:
                                    // Selfie video is still being processed
                                    if ((mediasViewHolder.mediaItem.isProcessing == 1)) {
                                        // Taps on a selfie that is still processing are ignored.
                                        break;
                                    }

                                    String url = "";
                                    // Corporate selfies prefer their corporate URL. Otherwise the
                                    // regular selfie URL is used, and the empty string remains
                                    // when it is null.
                                    if (mediasViewHolder.mediaItem.corporate == 1 && mediasViewHolder.mediaItem.getSelfieVideoCorporateUrl() != null) {
                                        url = mediasViewHolder.mediaItem.getSelfieVideoCorporateUrl();
                                    } else {
                                        if (mediasViewHolder.mediaItem.getSelfieVideoUrl() != null)
                                            url = mediasViewHolder.mediaItem.getSelfieVideoUrl();
                                    }

                                    Bundle bundle = new Bundle();
                                    bundle.putString("webScreenLoadUrl", url);
                                    // The NOBACKBUTTON option adds the webViewDisableBack key.
                                    // webViewCanGoBack is put as false for every selfie page.
                                    if (mediasViewHolder.mediaItem.selfieVideoUrlOptions != null && mediasViewHolder.mediaItem.selfieVideoUrlOptions.equals("NOBACKBUTTON")) {
                                        bundle.putBoolean("webViewDisableBack", false);
                                    }
                                    bundle.putBoolean("webViewCanGoBack", false);
                                    WebPageFragment webPageFragment = new WebPageFragment();
                                    webPageFragment.setArguments(bundle);
                                    // The page reports selfie changes through this listener, which
                                    // relays them with this cell's row and bound position.
                                    webPageFragment.setSelfieMediaListener(new WebPageFragment.SelfieMediaListener() {

                                        @Override
                                        public void onAddSelfie(String selfieMediaId) {
                                            onSelfieAdded(selfieMediaId, rowNum, position);
                                        }

                                        @Override
                                        public void onEditSelfie(String selfieMediaId) {
                                            onSelfieEdited(selfieMediaId, rowNum, position);
                                        }

                                        @Override
                                        public void onDeleteSelfie(String selfieMediaId) {
                                            onSelfieDeleted(selfieMediaId, rowNum, position);
                                        }
                                    });
                                    // The page is added as a fragment in the current activity, not
                                    // opened in a browser.
                                    FragmentUtil.add(activity, webPageFragment, true);

                                    break;
                                case 5:

                                    // For text items templateId is handed to the dialog as its
                                    // HTML content.
                                    showHTMLPreview(mediasViewHolder.mediaItem.templateId);

                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
        } else if (holder instanceof MediasSelfieAddViewHolder) {
            MediasSelfieAddViewHolder selfieHolder = (MediasSelfieAddViewHolder) holder;
            // Selfie-add holders are created only for positions inside the item list, so this get
            // stays in range.
            final MediaItem mediaItem = filteredMediaList.get(rowNum).mediasArray.get(position);
            // assuming a square for cell size
            Lib.setLayoutSize(selfieHolder.parent, cellMeasurement, cellMeasurement);
            // Both the outer view and the inner layout are made square at cellMeasurement,
            // whatever oneColumnGrid says.
            Lib.setLayoutSize(selfieHolder.rlSelfieParent, cellMeasurement, cellMeasurement);

            // The edit icon starts hidden and shows only when the row has at least one item. Its
            // image comes from editImageUrl when that is set.
            selfieHolder.ivSelfieEdit.setVisibility(View.GONE);
            if (mediaItem.plusImageUrl != null) {
                Lib.loadImage(selfieHolder.ivSelfieAdd, mediaItem.plusImageUrl);
            }

            if (mediaItem.editImageUrl != null) {
                Lib.loadImage(selfieHolder.ivSelfieEdit, mediaItem.editImageUrl);
            }
            final ArrayList<MediaItem> selfieMediasItem = filteredMediaList.get(rowNum).mediasArray;
            if (selfieMediasItem != null && selfieMediasItem.size() > 0) selfieHolder.ivSelfieEdit.setVisibility(View.VISIBLE);
            selfieHolder.ivSelfieEdit.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (selfieMediasItem != null && selfieMediasItem.size() > 0) {
                        // The re-sort screen gets the row's current array. Its result comes back
                        // through onSelfieReSorted with this row index.
                        SelfieVideoChangeReSortFragment selfieVideoChangeReSortFragment = SelfieVideoChangeReSortFragment.newInstance(filteredMediaList.get(rowNum).mediasArray);
                        selfieVideoChangeReSortFragment.setListener(mediasArray -> onSelfieReSorted(mediasArray, rowNum));
                        FragmentUtil.add(activity, selfieVideoChangeReSortFragment, true);
                    }
                }
            });

            // Uses the same static double-tap guard as regular cells.
            selfieHolder.itemView.setOnClickListener(view -> {
                // prevent double tap
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Bundle bundle = new Bundle();

                if (mediaItem.selfieVideoUrlOptions != null && mediaItem.selfieVideoUrlOptions.equals("NOBACKBUTTON")) {
                    bundle.putBoolean("webViewDisableBack", false);
                }
                // The add page loads selfieVideoNewUrl. Selfie changes made there come back
                // through the same relay as for selfie cells.
                bundle.putString("webScreenLoadUrl", mediaItem.selfieVideoNewUrl);
                bundle.putBoolean("webViewCanGoBack", false);

                WebPageFragment webPageFragment = new WebPageFragment();
                webPageFragment.setArguments(bundle);

                webPageFragment.setSelfieMediaListener(new WebPageFragment.SelfieMediaListener() {
                    @Override
                    public void onAddSelfie(String selfieMediaId) {
                        onSelfieAdded(selfieMediaId, rowNum, position);
                    }

                    @Override
                    public void onEditSelfie(String selfieMediaId) {
                        onSelfieEdited(selfieMediaId, rowNum, position);
                    }

                    @Override
                    public void onDeleteSelfie(String selfieMediaId) {
                        onSelfieDeleted(selfieMediaId, rowNum, position);
                    }
                });

                FragmentUtil.add(activity, webPageFragment, true);
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count is the items plus one "more" cell for each category with a positive moreId.
        // Example: 4 items and categories with moreId 0, 7 and 3 give 6. A null mediasArray counts
        // as 0 items, but mediaCategories must be non-null for the loop.
        final MediasItem mediasItem = filteredMediaList.get(rowNum);
        int size = filteredMediaList.get(rowNum).mediasArray!= null ? filteredMediaList.get(rowNum).mediasArray.size() : 0;
        // one extra "more" cell for each category with a more id
        for (MediaCategoryItem obj : mediasItem.mediaCategories) {
            if (obj.moreId > 0) {
                size++;
            }
        }
        return size;
    }

    /**
     * Holds the views of a regular cell plus state for that cell: the bound item, the "more" id,
     * the PDF download flag and animator, and the Picasso Target.
     */
    static class MediasViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind. Click, post, share and download code read the item from here, not
         * from the list.
         */
        MediaItem mediaItem;
        RelativeLayout rlParent;

        View parent;
        View llPostShareParent;
        RelativeLayout rlPost, rlShare;
        CustomClientImageView ivPost, ivShare;
        RelativeLayout rlThumbParent;
        RelativeLayout rlPlayParent;
        ImageView ivSelfieDelete;
        ImageView ivIconTypeParent;
        LinearLayout llProgressPDFParent;
        CustomClientTextView tvTitle;
        View processingView;
        // For the animation loading PDF
        ObjectAnimator audioPdfLoadingA;
        ImageView ivProgressPDF;
        TextView tvProgressPDF;
        ImageView ivThumb;
        RelativeLayout rlTitle;
        /**
         * True while a PDF download runs for this cell, so further taps don't start a second
         * download. The success and error callbacks reset it.
         */
        boolean isDownloading = false;
        /**
         * Used only by "more" cells, whose tap sends it to the fragment.
         */
        int moreId;

        /**
         * Views are looked up once per holder and reused across binds.
         */
        MediasViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            rlParent = itemView.findViewById(R.id.rl_media_parent);
            llPostShareParent = itemView.findViewById(R.id.ll_post_share_parent);
            rlPost = itemView.findViewById(R.id.rl_post);
            ivPost = itemView.findViewById(R.id.iv_post);
            rlShare = itemView.findViewById(R.id.rl_share);
            ivShare = itemView.findViewById(R.id.iv_share);
            rlThumbParent = itemView.findViewById(R.id.rl_media_thumbnail_parent);
            ivThumb = itemView.findViewById(R.id.iv_media_thumbnail);
            rlPlayParent = itemView.findViewById(R.id.rl_media_play_parent);
            ivSelfieDelete = itemView.findViewById(R.id.iv_delete);
            llProgressPDFParent = itemView.findViewById(R.id.ll_progress_pdf_parent);
            tvTitle = itemView.findViewById(R.id.tv_media_title);
            ivProgressPDF = itemView.findViewById(R.id.iv_progress_pdf);
            tvProgressPDF = itemView.findViewById(R.id.tv_progress_pdf);
            rlTitle = itemView.findViewById(R.id.rl_title);
            processingView = itemView.findViewById(R.id.rl_processing);
            ivIconTypeParent = itemView.findViewById(R.id.iv_icon_type_parent);
        }

        /**
         * A static nested class has no enclosing adapter instance, so the Target needs its own
         * copies of the fade helpers.
         */
        private void fadeIn(View view) {
            try {
                animateTogether(400, ObjectAnimator.ofFloat(view, View.ALPHA, 1f));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void animateTogether(int duration, ObjectAnimator... anims) {
            try {
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(anims);
                animSet.setDuration(duration);
                animSet.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * One anonymous Target per holder. Its callbacks reveal the thumbnail area that binding
         * hid.
         */
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Dropping the minimum height lets short bitmaps shrink the area below 87 dp.
                rlThumbParent.setMinimumHeight(0);
                fadeIn(rlThumbParent);

                ivThumb.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // A failed load shows the same dark 87 dp placeholder as an item without a
                // thumbnail.
                final int thumbHeight = Lib.converDpToPixel(parent.getContext(), 87);
                try {
                    Lib.setLayoutHeight(rlThumbParent, thumbHeight);
                    rlThumbParent.setBackgroundColor(
                            CustomColor.make(ContextCompat.getColor(parent.getContext(), R.color.blackNight)).getDarkColor());
                    ivThumb.setVisibility(View.GONE);
                } catch (Exception de) {
                    de.printStackTrace();
                }
                fadeIn(rlThumbParent);
            }

            // Nothing happens before the load, so the area stays at alpha 0 until a result
            // arrives.
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
    }

    /**
     * Holds the views of a selfie-add cell. It keeps no item state, because the click listeners
     * capture the item directly.
     */
    static class MediasSelfieAddViewHolder extends RecyclerView.ViewHolder {
        View parent;
        RelativeLayout rlParent;
        ImageView ivSelfieAdd;
        ImageView ivSelfieEdit;
        RelativeLayout rlSelfieParent;

        MediasSelfieAddViewHolder(View itemView) {
            super(itemView);
            parent = itemView;
            rlParent = itemView.findViewById(R.id.rl_media_parent);
            ivSelfieAdd = itemView.findViewById(R.id.iv_add);
            ivSelfieEdit = itemView.findViewById(R.id.iv_edit);
            rlSelfieParent = itemView.findViewById(R.id.rl_selfie);
        }
    }

    // Selfie handlers

    final void onSelfieAdded(String selfieMediaId, int rowNum, int position) {
        // The three selfie forwarders pass the id, row and position on unchanged and drop them
        // while no listener is set.
        if (listener != null) listener.onSelfieAdded(selfieMediaId, rowNum, position);
    }

    final void onSelfieEdited(String selfieMediaId, int rowNum, int position) {
        if (listener != null) listener.onSelfieEdited(selfieMediaId, rowNum, position);
    }

    final void onSelfieDeleted(String selfieMediaId, int rowNum, int position) {
        if (listener != null) listener.onSelfieDeleted(selfieMediaId, rowNum, position);
    }


    /**
     * Forwards the re-sorted array with its row index. The adapter's own list is not updated here.
     */
    public void onSelfieReSorted(ArrayList<MediaItem> mediasArray, int rowNum) {
        if (listener != null) listener.onSelfieReSorted(mediasArray, rowNum);
    }

    /**
     * Replaces any earlier listener; passing null turns forwarding off.
     */
    public void setListener(MediaGridRowAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Hosts other than StartupActivity make this do nothing.
     */
    private void onShare(String templateId, String selfieMediaId) {
        if (activity instanceof StartupActivity) {
            ((StartupActivity) activity).onShare(titleForSendView, templateId, selfieMediaId,
                    null, false, true, null, true);
        }
    }

    /**
     * Routes by player type. The error method is passed on only to the in-app API player.
     */
    public void startVideo(String videoId, boolean continuousLoop,
                           Types.YouTubePlayerType youtubePlayerType, Types.YouTubePlayerType youtubePlayerErrorMethod) {
        String url;
        switch (youtubePlayerType) {
            case YOUTUBE_PLAYER_EXT_APP:
                url = "http://www.youtube.com/watch?v=" + videoId;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Both HTML types hand the id to an app that handles the vnd.youtube scheme.
            case YOUTUBE_PLAYER_EXT_HTML:
            case YOUTUBE_PLAYER_INT_HTML:
                startInExtHtml(activity, videoId);
                break;
            // The API type, and any value not listed, start the in-app player activity.
            case YOUTUBE_PLAYER_API:
            default:
                startInYouTubeAPI(videoId, continuousLoop, youtubePlayerErrorMethod);
                break;
        }

    }

    private void startInYouTubeAPI(String videoId, boolean continuousLoop, Types.YouTubePlayerType youtubePlayerErrorMethod) {
        // Set before the launch, as on the other video and share paths of this adapter.
        Globals.isOtherActivityInFront = true;
        Intent intent = new Intent(activity, VideoViewActivity.class);
        intent.putExtra("YOUTUBE_VIDEO_ID", videoId);
        intent.putExtra("YOUTUBE_CONTINUOUS_LOOP", continuousLoop);
        // The error method travels as its string form in the extras.
        intent.putExtra("YOUTUBE_ERROR_METHOD", youtubePlayerErrorMethod.getString());
        // Started for a result with request code 1, so the host activity's result handler receives
        // the player's outcome.
        activity.startActivityForResult(intent, 1);
    }

    private void startInExtHtml(final Activity activity, String videoId) {
        // Example: id abc123 becomes the URI vnd.youtube:abc123. The VIDEO_ID extra carries
        // Globals.quickVideoId, not this id.
        Uri turi = Uri.parse("vnd.youtube:" + videoId);
        final Intent intent = new Intent(Intent.ACTION_VIEW, turi);
        intent.putExtra("VIDEO_ID", Globals.quickVideoId);

        try {
            // The first launch shows an update notice. Its button stores the flag as false both in
            // Globals and in the "Preferences" file, closes the dialog, then starts the video.
            if (Globals.firstTimeYouTubeUpdateAlert) {
                Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.YOUTUBE_NEED_UPDATE_MESSAGE),
                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG), new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                SharedPreferences.Editor prefsEditor = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                                prefsEditor.putBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert", false);
                                Globals.firstTimeYouTubeUpdateAlert = false;
                                prefsEditor.apply();
                                ((Dialog) v.getTag()).cancel();
                                try {
                                    // Errors from this delayed launch are caught here and printed,
                                    // so they never reach the install message below.
                                    Globals.isOtherActivityInFront = true;
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } else {
                Globals.isOtherActivityInFront = true;
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Reached when showing the notice or starting the intent directly fails, for example
            // when no app handles vnd.youtube.
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.YOUTUBE_NEED_INSTALL_MESSAGE_ANDROID));
        }
    }

    public void startVimeoVideo(String idValue) {
        // A progress indicator is shown before the HTML is built.
        Lib.ShowProgress(activity);
        String html = null;
        try {

            String videoId;
            String apiId = "";
            // Ids may carry an app id after a question mark. Example: "12345?app_id=678" gives
            // videoId 12345 and apiId 678. If "app_id" appears without "?", parts[1] throws, html
            // stays null and the not-available dialog shows.
            if (idValue.contains("app_id")) {
                String[] parts = idValue.split("\\?");
                videoId = parts[0];
                apiId = parts[1].replace("app_id=", "");
            } else {
                videoId = idValue;
            }
            html = "https://player.vimeo.com/video/" + videoId + "?autoplay=1";
            if (!apiId.isEmpty())
                html = html + "&amp;app_id=" + apiId;

            // The URL is wrapped in a full-size iframe that also loads the Vimeo player script.
            // The player activity receives this markup in the HTML extra.
            html = "<iframe src=" + "\"" + html + "\"" + " frameborder=" + "\"0\"" + " allow=" + "\"autoplay" + ";" + " fullscreen\" " +
                    "allowfullscreen style=\"position:absolute;top:0;left:0;width:100%;height:100%;\" title=\"Sample Video\"></iframe>" +
                    "<script src=\"https://player.vimeo.com/api/player.js\"></script>";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // html is null only when building it threw, which leads to the not-available dialog.
        if (html != null) {
            Globals.isOtherActivityInFront = true;
            Intent intent = new Intent(activity, VimeoVideoPlayerActivity.class);
            intent.putExtra("HTML", html);
            activity.startActivity(intent);
        } else {
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.CONTENT_NOT_AVAILABLE_LBL_TAG));
        }
    }

    /**
     * The id is passed unchanged as the HTML the Youku player activity loads. A null id shows the
     * not-available dialog instead.
     */
    public void startYoukuVideo(String html) {
        if (html != null) {
            Globals.isOtherActivityInFront = true;
            Intent intent = new Intent(activity, YoukuVideoPlayerActivity.class);
            intent.putExtra("HTML", html);
            activity.startActivity(intent);
        } else {
            Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.CONTENT_NOT_AVAILABLE_LBL_TAG));
        }
    }

    private void onShowWarningDialog(final MediasViewHolder mediasViewHolder, final String message) {

        // Once the user has ticked the checkbox, later post taps skip the warning and share
        // directly.
        if (!Globals.creditPurchaseTextDoNotShowDialogB) {
            Lib.ShowAlertDialogWithCheckbox(null,
                    activity,
                    message,
                    LocStringUtil.getString(activity, R.string.DIALOG_DO_NOT_SHOW_AGAIN),
                    LocStringUtil.getString(activity, R.string.CONTINUE_LBL_TAG),
                    LocStringUtil.getString(activity, R.string.CANCEL_LBL2_TAG),
                    null,
                    v -> {
                        Dialog dialog = (Dialog) v.getTag();
                        CheckBox cb = dialog.findViewById(R.id.generalDialogMsgCB);
                        // The checkbox is read from the dialog, found through the view tag, before
                        // the dialog closes.
                        if (cb.isChecked()) {
                            Globals.setCreditPurchaseTextDoNotShowDialog(activity, true);
                        }
                        // Sharing starts before the dialog is cancelled. The Cancel button only
                        // closes it.
                        onPostContinue(mediasViewHolder);
                        dialog.cancel();
                    },
                    v -> ((Dialog) v.getTag()).cancel(),
                    null);
        } else {
            onPostContinue(mediasViewHolder);
        }

    }

    // Used when Buy from Web and Cancel is shown.
    private void onShowCreditPurchaseDialog(final String creditPurchaseText,
                                            final String creditPurchaseGotoButtonText, final String creditPurchaseCloseButtonText,
                                            final String creditPurchaseOfficeMenuValue, final String creditPurchaseOfficeMenuSubActionValue) {
        // The go button closes the dialog, then opens the sub-action URL in a browser when it is
        // set, or else adds a web page named by the office menu value. FragmentUtil.remove runs
        // after either branch.
        Lib.ShowAlertDialog(activity,
                null,
                creditPurchaseText,
                creditPurchaseGotoButtonText,
                creditPurchaseCloseButtonText,
                v -> {
                    ((Dialog) v.getTag()).cancel();
                    if (creditPurchaseOfficeMenuSubActionValue != null) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(creditPurchaseOfficeMenuSubActionValue));
                            activity.startActivity(browserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        // The office menu value is passed under the page-name key, not as a URL.
                        bundle.putString("webViewPageName", creditPurchaseOfficeMenuValue);
                        WebPageFragment webPageFragment = new WebPageFragment();
                        webPageFragment.setArguments(bundle);
                        FragmentUtil.add(activity, webPageFragment, true);
                    }
                    FragmentUtil.remove(activity);
                },
                v -> ((Dialog) v.getTag()).cancel());
    }

    // Used when Buy from Web and Cancel is not shown.
    private void onShowCreditPurchaseDialog(final String creditPurchaseText,
                                            final String creditPurchaseCloseButtonText) {
        // Single-button variant: closing the dialog also calls FragmentUtil.remove.
        Lib.ShowAlertDialog(activity,
                null,
                creditPurchaseText,
                creditPurchaseCloseButtonText,
                v -> {
                    ((Dialog) v.getTag()).cancel();
                    FragmentUtil.remove(activity);
                });
    }

    // Share and post

    private void onPostContinue(MediasViewHolder mediasViewHolder) {
        // Builds a plain-text ACTION_SEND intent. Items with neither postText nor postUrl produce
        // no share at all.
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");

            if (mediasViewHolder.mediaItem.postText != null || mediasViewHolder.mediaItem.postUrl != null) {

                String subject = "";

                // postText becomes both subject and title. Both are empty when it is null.
                if (mediasViewHolder.mediaItem.postText != null) {
                    subject = mediasViewHolder.mediaItem.postText;
                }

                String extraText = "";
                // The body text is the postMessage line, when present, followed by postUrl.
                // Example: message "Hi" and URL "u" give "Hi\nu". Without postUrl the body stays
                // empty even when a message exists.
                if (mediasViewHolder.mediaItem.postUrl != null) {
                    //also add the postMessage
                    if (mediasViewHolder.mediaItem.postMessage != null && !mediasViewHolder.mediaItem.postMessage.isEmpty()) {
                        extraText += mediasViewHolder.mediaItem.postMessage + "\n";
                    }
                    extraText += mediasViewHolder.mediaItem.postUrl;
                }
                // The same subject goes into EXTRA_SUBJECT and EXTRA_TITLE, so apps reading either
                // of them get it.
                share.putExtra(Intent.EXTRA_TEXT, extraText);
                share.putExtra(Intent.EXTRA_SUBJECT, subject);
                share.putExtra(Intent.EXTRA_TITLE, subject);

                // with a post message, copy it to the clipboard and show a hint before choosing the app
                if (mediasViewHolder.mediaItem.postMessage != null && !mediasViewHolder.mediaItem.postMessage.isEmpty()) {
                    // A non-empty postMessage is also copied to the clipboard and shown in a hint
                    // dialog. The chooser opens only after the user taps OK.
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", mediasViewHolder.mediaItem.postMessage);
                    if (clipboard != null) clipboard.setPrimaryClip(clip);

                    // The hint formats the chat message with the selected-app text, then adds the
                    // copied message after a blank line.
                    Lib.ShowAlertDialog(activity, null, String.format(LocStringUtil.getString(activity, R.string.SEND_TO_CHAT_DIALOG_MSG),
                                    LocStringUtil.getString(activity, R.string.SEND_TO_SELECTED_APP_MSG)) + "\n\n" + mediasViewHolder.mediaItem.postMessage,
                            LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                            new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    // Tapping OK starts the same filtered chooser as the direct
                                    // path below, then closes the hint.
                                    Globals.isOtherActivityInFront = true;
                                    Intent promptIntent = customChooserIntent(activity, share, dontPostApps, LocStringUtil.getString(activity, R.string.CHOOSE_APP_TO_SHARE_MSG));
                                    activity.startActivity(promptIntent);
                                    ((Dialog) v.getTag()).cancel();
                                }
                            });
                } else {
                    Globals.isOtherActivityInFront = true;
                    Intent promptIntent = customChooserIntent(activity, share, dontPostApps, LocStringUtil.getString(activity, R.string.CHOOSE_APP_TO_SHARE_MSG));
                    activity.startActivity(promptIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // PDF

    final void onClickPDFContinue(final MediasViewHolder mediasViewHolder) {
        // A missing or empty file name shows the not-available dialog instead of downloading.
        if (mediasViewHolder.mediaItem.postAwsS3FileName == null || mediasViewHolder.mediaItem.postAwsS3FileName.isEmpty()) {
            onShowDialogForPDFNotAvailable();
        } else if (!mediasViewHolder.isDownloading) {
            // The flag is set before the download starts, so a second tap during the download is
            // ignored.
            mediasViewHolder.isDownloading = true;
            startDownloadAnim(mediasViewHolder);
            // The progress and result callbacks update the same holder the download started from.
            PDFUtil.downloadWithTransferUtility(activity, mediasViewHolder.mediaItem.postAwsS3FileName, new PDFUtil.PDFUtilListener() {
                @Override
                public void onPDFDownloaded(Uri uri) {
                    try {
                        stopDownloadAnim(mediasViewHolder);
                        mediasViewHolder.isDownloading = false;
                        if (activity != null) {
                            final Fragment topFragment = FragmentUtil.getTop(activity);
                            // The viewer opens only when a MediaGridFragment or MainViewFragment
                            // is on top and still added. A download that finishes after the user
                            // has navigated elsewhere shows nothing.
                            if (topFragment instanceof MediaGridFragment || topFragment instanceof MainViewFragment) {
                                if (topFragment.isAdded()) {
                                    PDFUtil.showPdfViaIntent(activity, uri);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(int percentage) {
                    try {
                        mediasViewHolder.tvProgressPDF.setVisibility(View.VISIBLE);
                        // Example: 42 becomes "42%"; the doubled percent sign stands for a literal
                        // percent sign.
                        String progress = String.format(Locale.US, "%s%%", percentage);
                        mediasViewHolder.tvProgressPDF.setText(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    try {
                        // Errors stop the animation, tell the user and clear the flag, so the PDF
                        // can be tried again.
                        stopDownloadAnim(mediasViewHolder);
                        Lib.ShowSimpleAlertDialog(activity ,
                                ""
                                , LocStringUtil.getString(activity, R.string.PDF_NOT_AVAILABLE)
                                , LocStringUtil.getString(activity, R.string.OK_LBL_TAG));
                        mediasViewHolder.isDownloading = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows the progress area at 0% and spins its icon until stopDownloadAnim cancels it.
     */
    private void startDownloadAnim(MediasViewHolder mediasViewHolder) {
        try {
            Picasso.get()
                    .load(R.drawable.audio_pdf_loading)
                    .into(mediasViewHolder.ivProgressPDF);

            mediasViewHolder.llProgressPDFParent.setVisibility(View.VISIBLE);
            mediasViewHolder.tvProgressPDF.setText("0%");
            mediasViewHolder.tvProgressPDF.setShadowLayer(1, 1.5f, 1.3f, Color.BLACK);
            // The icon turns once every 4000 ms at a steady speed and restarts forever.
            mediasViewHolder.audioPdfLoadingA = ObjectAnimator.ofFloat(mediasViewHolder.ivProgressPDF, "rotation", 0f, 360f);
            mediasViewHolder.audioPdfLoadingA.setInterpolator(new LinearInterpolator());
            mediasViewHolder.audioPdfLoadingA.setDuration(4000);
            mediasViewHolder.audioPdfLoadingA.setRepeatCount(ObjectAnimator.INFINITE);
            mediasViewHolder.audioPdfLoadingA.setRepeatMode(ObjectAnimator.RESTART);
            mediasViewHolder.audioPdfLoadingA.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopDownloadAnim(MediasViewHolder mediasViewHolder) {
        try {
            if (mediasViewHolder.audioPdfLoadingA != null) {
                mediasViewHolder.audioPdfLoadingA.cancel();
                // Clearing the field lets the next download create a fresh animator.
                mediasViewHolder.audioPdfLoadingA = null;
            }
            mediasViewHolder.llProgressPDFParent.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shown when an item has no file name to download.
     */
    private void onShowDialogForPDFNotAvailable() {
        Lib.ShowAlertDialog(activity ,
                ""
                , LocStringUtil.getString(activity, R.string.PDF_NOT_AVAILABLE)
                , LocStringUtil.getString(activity, R.string.OK_LBL_TAG)
                , null);
    }

    /**
     * Shown when no external storage is present.
     */
    private void onShowDialogForMissingExternalStorage() {
        Lib.ShowAlertDialog(activity ,
                ""
                , LocStringUtil.getString(activity, R.string.PDF_NO_EXTERNAL_STORAGE)
                , LocStringUtil.getString(activity, R.string.OK_LBL_TAG)
                , null);
    }



    /**
     * On Android 7.0 (API 24) and later, builds the system chooser and leaves out unwanted
     * activities through an extra.
     */
    private Intent customChooserIntent(Context context, Intent shareIntent, ArrayList<String> dontPostApps, String chooserDialogTitle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent customChooserIntent = Intent.createChooser(shareIntent, chooserDialogTitle);
            // Resolves every activity that accepts the share intent and collects those whose
            // package name contains any dontPostApps entry. Example: the entry "com.example.chat"
            // also matches "com.example.chat.beta".
            final List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(shareIntent, 0);
            // When nothing handles the intent, the plain chooser is returned with no exclusions.
            if (resInfoList.isEmpty()) {
                return customChooserIntent;
            }
            List<ComponentName> blackList = new ArrayList<>();
            for (ResolveInfo resolveInfo : resInfoList) {
                if (dontPostApps != null) {
                    for (String dontPostApp : dontPostApps) {
                        if (resolveInfo.activityInfo.packageName.contains(dontPostApp)) {
                            blackList.add(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                            break;
                        }
                    }
                }
            }
            // EXTRA_EXCLUDE_COMPONENTS removes exactly those activities from the chooser list.
            customChooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, blackList.toArray(new Parcelable[0]));
            return customChooserIntent;
        } else {
            // Older versions build one targeted intent per allowed app instead.
            return customChooserIntentLegacy(context, shareIntent, dontPostApps, chooserDialogTitle);
        }
    }

    /**
     * Matching here is by exact package name, unlike the substring match on newer versions.
     */
    private Intent customChooserIntentLegacy(Context context, Intent shareIntent, List<String> excludedApps, String chooserDialogTitle) {
        List<Map<String, String>> resolvedApps = new ArrayList<>();
        List<Intent> targetedShareIntents = new ArrayList<>();
        // Queries with action and type only, so the share intent's extras don't affect which apps
        // resolve.
        Intent intentShare = new Intent(shareIntent.getAction());
        intentShare.setType(shareIntent.getType());
        final List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intentShare, 0);
        if (!resInfoList.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfoList) {
                // && binds tighter than ||, so an entry is skipped when it has no activityInfo, or
                // when the list is non-null and contains its package.
                if (resolveInfo.activityInfo == null || excludedApps != null &&
                        excludedApps.contains(resolveInfo.activityInfo.packageName))
                    continue;
                Map<String, String> info = new HashMap<>();
                info.put("packageName", resolveInfo.activityInfo.packageName);
                info.put("className", resolveInfo.activityInfo.name);
                info.put("simpleName",
                        String.valueOf(resolveInfo.activityInfo.loadLabel(context.getPackageManager())));
                resolvedApps.add(info);
            }

            if (!resolvedApps.isEmpty()) {
                // sorted based on simple name
                Collections.sort(resolvedApps,
                        (map1, map2) -> {
                            // Apps are sorted by the label shown to the user. A pair with a null
                            // label compares as -1.
                            String s1 = map1.get("simpleName");
                            String s2 = map2.get("simpleName");
                            if (s1 != null && s2 != null) {
                                return s1.compareTo(s2);
                            }
                            return -1;
                        });
                for (Map<String, String> map : resolvedApps) {
                    // Each clone keeps the share extras and is tied to one package and, when both
                    // names are known, to one activity.
                    Intent intent = (Intent) shareIntent.clone();
                    intent.setPackage(map.get("packageName"));
                    String packageName = map.get("packageName");
                    String className = map.get("className");
                    if (packageName != null && className != null)
                        intent.setClassName(packageName, className);
                    targetedShareIntents.add(intent);
                }

                // The chooser takes one base intent: the last sorted app becomes that base and the
                // rest go into EXTRA_INITIAL_INTENTS. Example: apps A, B and C give C as the base
                // and A and B as initial intents.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1),
                        chooserDialogTitle);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[0]));
                return chooserIntent;
            }
        }
        // When no app resolves, or every app is excluded, a plain chooser over the original intent
        // is returned.
        return Intent.createChooser(shareIntent, chooserDialogTitle);
    }

    /**
     * Receives selfie changes made in web pages or on the re-sort screen, each with its row and,
     * for add, edit and delete, the cell position.
     */
    public interface MediaGridRowAdapterListener {
        void onSelfieAdded(String selfieMediaId, int rowNum, int position);

        void onSelfieEdited(String selfieMediaId, int rowNum, int position);

        void onSelfieDeleted(String selfieMediaId, int rowNum, int position);

        void onSelfieReSorted(ArrayList<MediaItem> mediasArray, int rowNum);
    }

    private void showHTMLPreview(String htmlString) {
        HTMLDialog mHTMLDialog = HTMLDialog.newInstance(htmlString);
        // Retain instance keeps the dialog fragment across configuration changes. It is shown
        // under the tag "HTMLDialog".
        mHTMLDialog.setRetainInstance(true);
        mHTMLDialog.show(activity.getSupportFragmentManager(), "HTMLDialog");
    }

    /**
     * A duration of 0 sets alpha to 0 without a visible fade.
     */
    private void fadeOut(final View view) {
        try {
            animateTogether(0, ObjectAnimator.ofFloat(view, View.ALPHA, 0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates alpha from its current value to 1 over 400 ms.
     */
    private void fadeIn(View view) {
        try {
            animateTogether(400, ObjectAnimator.ofFloat(view, View.ALPHA, 1f));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting the duration on the set applies it to every child animator. Errors are printed, not
     * thrown.
     */
    private void animateTogether(int duration, ObjectAnimator... anims) {
        try {
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(anims);
            animSet.setDuration(duration);
            animSet.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
