/*
 * Turns a card's JSON into a list of media groups (MediasItem), each holding category items and
 * media items that Gson builds from nested JSON objects. parseData is the single entry point: it
 * stores the shared method sequence, walks two wrapper levels down to the category entries and
 * refills filteredMediaList, which the getters then expose. Selfie-video URLs from a category
 * whose isSelfieVideo is 1 are copied onto the media items under it, and a placeholder item leads
 * a group whose own category asks for a plus button. When no category parses, a lone group is
 * split into one group per item, and a lone group has its items sorted.
 */
package com.pridalor.nm.model.cardshome.medias;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridalor.nm.model.MediaCategoryItem;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.MediasItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaCard {
	/**
	 * Raw inner Medias object of the last parsed card; set to null when the card has no Medias
	 * key.
	 */
	private JSONObject medias;
	/**
	 * These annotated fields are filled only when Gson builds a MediaCard; parseData never writes
	 * them.
	 */
	@SerializedName("VideoContinuousLoop")
	@Expose
	private String videoContinuousLoop;
	@SerializedName("PostShareHidden")
	@Expose
	private String postShareHidden;
	@SerializedName("RemindersEnabled")
	@Expose
	private Integer remindersEnabled;

	/**
	 * Cleared and refilled by each parseData call; the splitting step replaces the list object, so
	 * a reference fetched earlier keeps the unsplit list.
	 */
	private ArrayList<MediasItem> filteredMediaList = new ArrayList<MediasItem>();
	/**
	 * Stays null until a card with SHARED_METHOD_SEQUENCE is parsed, and is not reset when a later
	 * card lacks that key.
	 */
	private JSONArray sharedMethodSequence = null;

	public Integer getRemindersEnabled() {
		return remindersEnabled;
	}

	public String getPostShareHidden() {
		return postShareHidden;
	}

	public String getVideoContinuousLoop() {
		return videoContinuousLoop;
	}

	public void setSharedMethodSequence(JSONArray sharedMethodSequence) {
		this.sharedMethodSequence = sharedMethodSequence;
	}

	public JSONArray getSharedMethodSequence() {
		return sharedMethodSequence;
	}

	public ArrayList<MediasItem> getFilteredMediaList() {
		return filteredMediaList;
	}

	/* this is parser for medias card */

	public void parseData(JSONObject cardJson) {
		// Any failure here is printed and the method returns; a failure before the clear, such as
		// Medias lacking an inner Medias object, leaves the list from the previous call untouched.
		try {
			if (cardJson != null) {
				if (cardJson.has("SHARED_METHOD_SEQUENCE"))
					setSharedMethodSequence(cardJson.getJSONArray("SHARED_METHOD_SEQUENCE"));
				// With no Medias key, medias is null, so the walk below throws at once, the inner
				// catch prints it and the list stays empty.
				if (cardJson.has("Medias"))
					medias = cardJson.getJSONObject("Medias").getJSONObject("Medias");
				else
					medias = null;

				Gson gson = new Gson();
				// Turns false as soon as any Category object parses, which turns off the splitting
				// step later.
				boolean isNeedSelfiesSplitting = true;
				JSONObject entry;
				JSONObject subEntry;
				/* filter the Medias json */
				filteredMediaList.clear();
				// a failure while filtering is only logged; splitting and sorting still run on what was collected
				try {
					// Expected shape is medias -> {a: {b: {entry: {Category, Medias}}}}; only the
					// first key keys() yields at each of the two wrapper levels is followed, and
					// sibling keys are ignored.
					JSONObject oldFormatParent = medias.getJSONObject(medias.keys().next());
					oldFormatParent = oldFormatParent.getJSONObject(oldFormatParent.keys().next());
					Iterator<?> oldFormatKeys = oldFormatParent.keys();
					MediaCategoryItem categoryItem = null;
					String plusImageUrl = null, editImageUrl = null, deleteImageUrl = null;
					String selfieVideoEditPreUrl = null, selfieVideoEditArgsUrl = null;
					String selfieVideoNewCorpPreUrl = null, selfieVideoNewCorpArgsUrl = null;
					// Holds the current entry's selfie settings; they are reset for each entry so
					// one without a selfie category does not inherit the previous entry's URLs.
					int thumbnailVideoLengthInSec = 0;
					String selfieVideoNewUrl = null;
					String shareProductTemplateId = null;
					String shareCollectionTemplateId = null;
					String selfieVideoUrlOptions = null;
					while (oldFormatKeys.hasNext()) {
						entry = oldFormatParent.getJSONObject((String) oldFormatKeys.next());
						try {
							// A missing Category makes getJSONObject throw, which leaves
							// categoryItem null and the splitting flag as it was.
							categoryItem = gson.fromJson(entry.getJSONObject("Category").toString(), MediaCategoryItem.class);
							isNeedSelfiesSplitting = false;
						} catch (Exception e) {
							categoryItem = null;
							e.printStackTrace();
						}

						if (categoryItem != null && categoryItem.isSelfieVideo == 1) {
							plusImageUrl = categoryItem.plusImageUrl;
							editImageUrl = categoryItem.editImageUrl;
							deleteImageUrl = categoryItem.deleteImageUrl;
							selfieVideoEditPreUrl = categoryItem.selfieVideoEditPreUrl;
							selfieVideoEditArgsUrl = categoryItem.selfieVideoEditArgsUrl;

							selfieVideoNewCorpPreUrl = categoryItem.selfieVideoNewCorpPreUrl;
							selfieVideoNewCorpArgsUrl = categoryItem.selfieVideoNewCorpArgsUrl;

							thumbnailVideoLengthInSec = categoryItem.thumbnailVideoLengthInSec;
							selfieVideoNewUrl = categoryItem.selfieVideoNewUrl;
							shareProductTemplateId = categoryItem.shareProductTemplateId;
							shareCollectionTemplateId = categoryItem.shareCollectionTemplateId;
							selfieVideoUrlOptions = categoryItem.selfieVideoUrlOptions;
						} else {
							plusImageUrl = null;
							editImageUrl = null;
							deleteImageUrl = null;
							selfieVideoEditPreUrl = null;
							selfieVideoEditArgsUrl = null;

							selfieVideoNewCorpPreUrl = null;
							selfieVideoNewCorpArgsUrl = null;

							thumbnailVideoLengthInSec = 0;
							selfieVideoNewUrl = null;
							shareProductTemplateId = null;
							shareCollectionTemplateId = null;
							selfieVideoUrlOptions = null;
						}
						subEntry = entry.getJSONObject("Medias");
						Iterator<?> medias = subEntry.keys();
						int subEntryIndex = 0;
						JSONObject mediaCell = null;

						boolean isNeedAddPlusButton = false;
						MediasItem selfieMediasItem = null;
						// This local iterator named medias hides the field of the same name inside
						// the loop.
						while (medias.hasNext()) {
							mediaCell = subEntry.getJSONObject((String) medias.next());
							// A cell with its own Medias array opens a new group; a plain cell
							// instead becomes a media item itself.
							if (mediaCell.has("Medias")) {
								selfieMediasItem = new MediasItem();
								filteredMediaList.add(selfieMediasItem);

								MediaCategoryItem categoryItemTmp = null;
								try {
									categoryItemTmp = gson.fromJson(mediaCell.getJSONObject("Category").toString(), MediaCategoryItem.class);
									isNeedAddPlusButton = categoryItemTmp != null && categoryItemTmp.plusButton != null && categoryItemTmp.plusButton.equals("1") ? true : false;

									// The entry's category leads only the first group created for
									// the entry, because categoryItem is nulled after use; e.g.
									// with fresh items whose category lists start null, entry
									// category A with nested cells of categories B and C gives
									// groups [A, B] and [C].
									if (selfieMediasItem.mediaCategories == null) {
										selfieMediasItem.mediaCategories = new ArrayList<MediaCategoryItem>();
										if (categoryItem != null) {
											selfieMediasItem.mediaCategories.add(categoryItem);
										}
										categoryItem = null;
									}
									selfieMediasItem.mediaCategories.add(categoryItemTmp);
									isNeedSelfiesSplitting = false;
								} catch (JSONException e) {
									if (selfieMediasItem.mediaCategories == null) {
										selfieMediasItem.mediaCategories = new ArrayList<MediaCategoryItem>();
										if (categoryItem != null) {
											selfieMediasItem.mediaCategories.add(categoryItem);
										}
										categoryItem = null;
									}
								}

								// The placeholder goes first in the group, ahead of the cell's own
								// media, and carries the full set of selfie URLs.
								if (isNeedAddPlusButton) {
									if (selfieMediasItem.mediasArray == null) {
										selfieMediasItem.mediasArray = new ArrayList<MediaItem>();
									}

									MediaItem item = new MediaItem();
									item.setShareDisabled(1);
									item.setPostDisabled(1);
									item.selfieMediaId = null;
									item.mediaType = "S";
									item.title = "";
									item.isContent = false;
									item.plusImageUrl = plusImageUrl;
									item.editImageUrl = editImageUrl;
									item.selfieVideoUrlOptions = selfieVideoUrlOptions;
									item.deleteImageUrl = deleteImageUrl;
									item.thumbnailVideoLengthInSec = thumbnailVideoLengthInSec;

									item.selfieVideoNewUrl = selfieVideoNewUrl;
									item.shareProductTemplateId = shareProductTemplateId;
									item.shareCollectionTemplateId = shareCollectionTemplateId;
									item.setSelfieVideoPreUrl(selfieVideoEditPreUrl);
									item.setSelfieVideoUrlArgs(selfieVideoEditArgsUrl);
									item.setSelfieVideoNewCorpPreUrl(selfieVideoNewCorpPreUrl);
									item.setSelfieVideoNewCorpArgsUrl(selfieVideoNewCorpArgsUrl);

									selfieMediasItem.mediasArray.add(item);
									isNeedAddPlusButton = false;
								}

								JSONArray subMedias = mediaCell.getJSONArray("Medias");
								for (int i = 0; i < subMedias.length(); i++) {
									MediaItem item = gson.fromJson(subMedias.getJSONObject(i).toString(), MediaItem.class);
									// Only these fields are overwritten; plusImageUrl,
									// editImageUrl, thumbnailVideoLengthInSec and
									// selfieVideoNewUrl keep what Gson parsed.
									item.deleteImageUrl = deleteImageUrl;

									item.setSelfieVideoPreUrl(selfieVideoEditPreUrl);
									item.setSelfieVideoUrlArgs(selfieVideoEditArgsUrl);
									item.setSelfieVideoNewCorpPreUrl(selfieVideoNewCorpPreUrl);
									item.setSelfieVideoNewCorpArgsUrl(selfieVideoNewCorpArgsUrl);

									item.shareProductTemplateId = shareProductTemplateId;
									item.selfieVideoUrlOptions = selfieVideoUrlOptions;
									item.shareCollectionTemplateId = shareCollectionTemplateId;
									if (selfieMediasItem.mediasArray == null) {
										selfieMediasItem.mediasArray = new ArrayList<MediaItem>();
									}
									selfieMediasItem.mediasArray.add(item);
								}
							} else {
								// Only the entry's first cell opens a group here; later plain
								// cells append to the latest group, which may be one opened by a
								// nested cell. categoryItem is not cleared on this path.
								if (subEntryIndex == 0) {
									selfieMediasItem = new MediasItem();
									filteredMediaList.add(selfieMediasItem);
									if (categoryItem != null) {
										selfieMediasItem.mediaCategories = new ArrayList<MediaCategoryItem>();
										selfieMediasItem.mediaCategories.add(categoryItem);
									}
								}
								MediaItem item = gson.fromJson(mediaCell.toString(), MediaItem.class);
								if (selfieMediasItem.mediasArray == null) {
									selfieMediasItem.mediasArray = new ArrayList<MediaItem>();
								}
								selfieMediasItem.mediasArray.add(item);
							}
							subEntryIndex++;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// for new selfies links splitting
				if (isNeedSelfiesSplitting) {
					// E.g. one group holding X, Y and Z becomes three groups [X], [Y], [Z], each
					// with an empty category list; a lone group with no items leaves an empty
					// list.
					if (filteredMediaList != null && filteredMediaList.size() == 1) {
						ArrayList<MediasItem> newList = new ArrayList<MediasItem>();
						MediasItem item = filteredMediaList.get(0);
						if (item.mediasArray != null && item.mediasArray.size() > 0) {
							for (MediaItem itt : item.mediasArray) {
								MediasItem itemTmp = new MediasItem();
								itemTmp.mediasArray = new ArrayList<MediaItem>();
								itemTmp.mediasArray.add(itt);
								itemTmp.mediaCategories = new ArrayList<MediaCategoryItem>();
								newList.add(itemTmp);
							}
						}
						filteredMediaList = newList;
					}
				}

				// sorting, if have only one link for thrend
				if (filteredMediaList != null && filteredMediaList.size() == 1) {
					for (MediasItem itt : filteredMediaList) {
						if (itt.mediasArray != null) {
							Collections.sort(itt.mediasArray);
						}
					}
				}
			}
		} catch (Exception e) {
			// Also catches a SHARED_METHOD_SEQUENCE value that is not an array, which ends parsing
			// before the list is cleared.
			e.printStackTrace();
		}
	}
}
